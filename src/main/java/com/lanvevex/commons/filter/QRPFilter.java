/*
 * Accepts names ending in .qrp, .emf or .wmf after lower-casing, so CHART.EMF matches; null or
 * empty names return false and the directory is never read.
 */
package com.lanvevex.commons.filter;

import java.io.File;
import java.io.FilenameFilter;

public class QRPFilter implements FilenameFilter {

    private static final String[] extension = new String[]{"qrp","emf","wmf"};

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
