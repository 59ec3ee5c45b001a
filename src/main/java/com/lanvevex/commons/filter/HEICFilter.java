/*
 * Accepts only file names ending in .heic in any letter case, such as IMG.HEIC; null, empty or
 * dotless names like heic are rejected, and the directory argument is not consulted.
 */
package com.lanvevex.commons.filter;

import java.io.File;
import java.io.FilenameFilter;

public class HEICFilter implements FilenameFilter {

    private static final String[] extension = new String[]{"heic"};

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
