/*
 * Accepts names whose lower-cased form ends in a dot plus any of the listed raw extensions,
 * checking them in list order until one matches. Only the last suffix counts, so a.cr2.bak is
 * rejected while b.tar.NEF is accepted.
 */
package com.lanvevex.commons.filter;

import java.io.File;
import java.io.FilenameFilter;

public class RawImageFilter implements FilenameFilter {

    private static final String[] raw_extension = new String[]{"mrw", "crw", "cr2", "orf", "dcr", "arw", "dng","erf","kdc","sr2","raf","x3f","nef","pef","raw","drf","mef","mos","ptx","srf","thm","nrw","rw2","rwl","srw"};

    @Override
    public boolean accept(File dir, String name) {
        if (name == null || name.length() == 0) {
            return false;
        }

        String lowercasefile = name.toLowerCase();
        for (String extension1 : raw_extension) {
            if (lowercasefile.endsWith("." + extension1)) {
                return true;
            }
        }
        return false;
    }

    public static String[] getExtensions() {
        return raw_extension;
    }
}
