/*
 * Accepts names ending in .mpo, .jps or .pns after lower-casing; a name must contain the dot, so
 * jps on its own is rejected, and getExtensions returns the filter's own array.
 */
package com.lanvevex.commons.filter;

import java.io.File;
import java.io.FilenameFilter;

public class StereoImageFilter implements FilenameFilter {

    private static final String[] extension = new String[]{"mpo", "jps", "pns"};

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
