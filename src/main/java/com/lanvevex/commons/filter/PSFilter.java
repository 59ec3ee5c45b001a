/*
 * Accepts names ending in .ps or .eps, ignoring case, and isEPS picks out the .eps case alone
 * using the same null and empty checks.
 */
package com.lanvevex.commons.filter;

import java.io.File;
import java.io.FilenameFilter;

public class PSFilter implements FilenameFilter {

    private static final String[] extension = new String[]{"ps", "eps"};

    @Override
    public boolean accept(File dir, String name) {
        if (name == null || name.length() == 0) {
            return false;
        }

        String lowercasefile = name.toLowerCase();
        for (String extension1 : extension) {
            // x.eps does not end with .ps, because the character before ps is e, so it matches
            // only through the eps entry.
            if (lowercasefile.endsWith("." + extension1)) {
                return true;
            }
        }
        return false;
    }

    public boolean isEPS(String name) {
        if (name == null || name.length() == 0) {
            return false;
        }
        String lowercasefile = name.toLowerCase();
        return lowercasefile.endsWith(".eps");
    }

    public static String[] getExtensions() {
        return extension;
    }
}
