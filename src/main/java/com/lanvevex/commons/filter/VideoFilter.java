/*
 * Accepts file names ending, case-insensitively, in a dot plus any of the listed video extensions;
 * null or empty names return false and the directory is ignored.
 */
package com.lanvevex.commons.filter;

import java.io.File;
import java.io.FilenameFilter;

public class VideoFilter implements FilenameFilter {

    /**
     * bdm, 3gp and mp4 each appear twice; accept is unaffected, but getExtensions returns the
     * repeated entries. ogg, mp2 and ram also appear in AudioFilter.
     */
    private static final String[] video_extension = new String[]{"avi", "asf", "flv", "mpg", "mpeg", "wmv", "mov", "mp4", "3gp", "dv",
        "m2ts", "m2t", "mts", "tod", "bdm", "bdm","ts","tp",
        "divx", "xvid", "ivf", "div", "asx", "mp2", "m1v", "mpe", "m2v", "dat", "ifo", "vob", "vro", "mg4", "mod", "mw",
        "3gp2", "3gpp", "3gp", "3g2", "mp4", "m4v",
        "swf", "f4v", "f4p", "fli", "rm", "rv", "ram", "rmvb", "ivr", "mkv", "amv", "mtv", "ogv", "ogg", "ogm"
    };

    @Override
    public boolean accept(File dir, String name) {
        if (name == null || name.length() == 0) {
            return false;
        }

        String lowercasefile = name.toLowerCase();
        for (String video_extension1 : video_extension) {
            if (lowercasefile.endsWith("." + video_extension1)) {
                return true;
            }
        }
        return false;
    }

    public static String[] getExtensions() {
        return video_extension;
    }
}
