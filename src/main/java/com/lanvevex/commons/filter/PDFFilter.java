/*
 * Accepts only names ending in .pdf in any case; a null or empty name returns false at once, and
 * getExtensions hands back the filter's own one-entry array.
 */
package com.lanvevex.commons.filter;

import java.io.File;
import java.io.FilenameFilter;

public class PDFFilter implements FilenameFilter {

    private static final String[] extension = new String[]{"pdf"};

    @Override
    public boolean accept(File dir, String name) {
        if (name == null || name.length() == 0) {
            return false;
        }

        String lowercasefile = name.toLowerCase();
        for (String extension1 : extension) {
            if (lowercasefile.endsWith("." + extension1)) {
                return true;
            }
        }
        return false;
    }

    public static String[] getExtensions() {
        return extension;
    }
}
