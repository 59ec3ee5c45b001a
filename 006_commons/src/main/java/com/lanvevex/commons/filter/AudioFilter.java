package com.lanvevex.commons.filter;

import java.io.File;
import java.io.FilenameFilter;

public class AudioFilter implements FilenameFilter {

    /**
     * accept compares against a lowercased name, so entries must be lowercase.
     */
    private static final String[] audio_extension =  {
        "wav", "wma", "m4a", "m4r", "aac", "amr", "mp2", "fla", "au", "mp3", "ac3", "ogg", "ape", "flac", "pcm", "adpcm", "ram", "ra", "tta", "aiff", "gsm"
    };

    /**
     * Tests if a specified file should be included in a file list.
     *
     * @param    file      the directory in which the file was found.
     * @param    filename  the name of the file.
     * @return   <code>true</code> if the file name ends with one of the extensions
     */
    public boolean accept(File file, String filename) {

        // A null or empty name is never accepted. The directory argument is not used.
        if ((filename == null) || (filename.length() == 0)) {
            return false;
        }
        
        String filenameTemp = filename.toLowerCase();
        for (String element : audio_extension) {
            // Requires a dot before the extension: "song.mp3" matches, "mp3" alone does not.
            if (filenameTemp.endsWith("." + element)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Returns the internal array itself, so changing an element changes what accept matches.
     */
    public static String[] getExtensions() {
        return audio_extension;
    }

}
