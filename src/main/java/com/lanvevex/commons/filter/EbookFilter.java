/*
 * Accepts file names that end, after lower-casing, in a dot plus one of twelve document and ebook
 * extensions; a null or empty name is rejected and the directory is ignored.
 */
package com.lanvevex.commons.filter;

import java.io.File;
import java.io.FilenameFilter;

public class EbookFilter implements FilenameFilter {

    private static final String[] ebook_extension = new String[]{"mobi", "epub", "chm", "cbz", "cbr", "djvu", "xps", "pdf", "ps", "txt", "doc", "docx"};

    @Override
    public boolean accept(File dir, String name) {
        if (name == null || name.length() == 0) {
            return false;
        }

        String lowercasefile = name.toLowerCase();
        for (String ebook_extension1 : ebook_extension) {
            // Because the dot is part of the suffix, a name without one, such as pdf, does not
            // match.
            if (lowercasefile.endsWith("." + ebook_extension1)) {
                return true;
            }
        }
        return false;
    }

    public static String[] getExtensions() {
        return ebook_extension;
    }
}
