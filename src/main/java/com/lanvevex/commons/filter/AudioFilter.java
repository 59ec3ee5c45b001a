/*
 * Accepts file names whose lower-cased form ends with a dot and one of the listed audio
 * extensions, so song.MP3 matches through mp3; the directory argument is not used.
 */
package com.lanvevex.commons.filter;

import java.io.File;
import java.io.FilenameFilter;

public class AudioFilter implements FilenameFilter {

    private static final String[] audio_extension = new String[]{"wav", "wma", "m4a", "m4r", "aac", "amr", "mp2", "fla", "au", "mp3", "ac3", "ogg", "ape",
        "flac", "pcm", "adpcm", "ram", "ra", "tta", "aiff", "gsm"};

    @Override
    public boolean accept(File dir, String name) {
        if (name == null || name.length() == 0) {
            return false;
        }

        String lowercasefile = name.toLowerCase();
        for (String audio_extension1 : audio_extension) {
            if (lowercasefile.endsWith("." + audio_extension1)) {
                return true;
            }
        }
        return false;
    }

    public static String[] getExtensions() {
        // Returns the filter's own array, so changing it changes what accept matches.
        return audio_extension;
    }
}
