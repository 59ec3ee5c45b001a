/*
 * Accepts file names whose lower-cased form ends with a dot plus one of five extensions, jp2, j2k,
 * sid, jpf or jpx; a null or empty name returns false before any lower-casing.
 */
package com.lanvevex.commons.filter;

import java.io.File;
import java.io.FilenameFilter;

public class JPEG2000Filter implements FilenameFilter {

    private static final String[] extension = new String[]{"jp2", "j2k", "sid", "jpf", "jpx"};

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
