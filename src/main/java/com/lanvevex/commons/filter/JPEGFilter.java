/*
 * Accepts names ending in .jpg or .jpeg regardless of case, so a.JPEG matches while a.jpe and a
 * bare jpg do not; the directory argument plays no part.
 */
package com.lanvevex.commons.filter;

import java.io.File;
import java.io.FilenameFilter;

public class JPEGFilter implements FilenameFilter {

    private static final String[] extension = new String[]{"jpg", "jpeg"};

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
