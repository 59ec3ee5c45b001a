/*
 * Accepts only names ending in .pcd in any case, for example SCAN.PCD; null and empty names return
 * false and the directory argument is ignored. FreeImageFilter's list also includes pcd.
 */
package com.lanvevex.commons.filter;

import java.io.File;
import java.io.FilenameFilter;

public class PCDFilter implements FilenameFilter {

    private static final String[] extension = new String[]{"pcd"};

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
