package com.lanvevex.commons.filter;

import java.io.File;
import java.io.FilenameFilter;

public class RawImageFilter implements FilenameFilter {

    /**
     * Entries must stay lowercase because accept lowercases the name. The trailing comma adds no
     * element.
     */
    private static final String[] raw_extension = {
        "mrw", //Minolta
        "crw", "cr2", //Canon
        "orf", //Olympus
        "dcr", //Kodak
        "arw", //Sony
        "dng",
        "3fr",
        "erf",
        "kdc",
        "sr2",
        "raf", // Fuji Film
        "x3f", //Sigma
        "nef", "pef",
        "raw", "drf", "mef", "mos",
        "ptx", "srf",
        "thm", "nrw",
        "rw2", "rwl",
        "srw", //Samsung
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
        for (String element : raw_extension) {
            // Requires a dot before the extension: "img.cr2" matches, while "cr2" alone does not.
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
        return raw_extension;
    }

}
