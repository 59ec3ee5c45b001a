/*
 * Accepts only names ending in .psd regardless of case, such as Layer.PSD; the same extension is
 * also in FreeImageFilter's list, and the directory argument is not used.
 */
package com.lanvevex.commons.filter;

import java.io.File;
import java.io.FilenameFilter;

public class PSDFilter implements FilenameFilter {

    private static final String[] extension = new String[]{"psd"};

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
