/*
 * Accepts file names ending in .cr3, .fff, .iiq or .3fr in any case; none of these entries appear
 * in RawImageFilter's list, so the two filters accept different names.
 */
package com.lanvevex.commons.filter;

import java.io.File;
import java.io.FilenameFilter;

//RAW (but original) + cr3 files
public class LibRawFilter implements FilenameFilter {

    private static final String[] extension = new String[]{"cr3", "fff", "iiq", "3fr"};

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
