/*
 * Accepts names ending in .jpg, .jpeg, .bmp or .png in any case; the extension array is
 * package-visible rather than private, and getExtensions returns that same array.
 */
package com.lanvevex.commons.filter;

import java.io.File;
import java.io.FilenameFilter;

public class QtImageFilter implements FilenameFilter {

    static final String[] extension = new String[]{"jpg", "jpeg", "bmp", "png"};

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
