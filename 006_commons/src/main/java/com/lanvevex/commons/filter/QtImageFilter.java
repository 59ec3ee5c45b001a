package com.lanvevex.commons.filter;

import java.io.File;
import java.io.FilenameFilter;

public class QtImageFilter implements FilenameFilter {

    /**
     * The suffixes with a hyphen and an underscore match as whole extensions, for example
     * "a.jpg-large". This field is package-visible, not private.
     */
    final static String[] extension = {
        "jpg", "jpeg",
        "bmp",
        "png",
        "gif",
        "jpg-large",
        "jpg_large"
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
        for (String element : extension) {
            // Matched against the lowercased name, so "A.JPG_LARGE" is accepted.
            if (filenameTemp.endsWith("." + element)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the shared internal array, not a copy.
     */
    public static String[] getExtensions() {
        return extension;
    }

}
