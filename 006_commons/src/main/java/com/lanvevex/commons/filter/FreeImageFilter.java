/*
 * Accepts names that end in a dot plus one entry of extension, after lowercasing the name. It also
 * splits that same list into common, rare and remaining groups. The three grouping methods walk
 * getExtensions in its order and keep entries by membership in commonExt or rareExt. Each result
 * therefore follows the order of extension, and an entry found only in commonExt or rareExt never
 * appears.
 */
package com.lanvevex.commons.filter;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FreeImageFilter implements FilenameFilter {

	/**
	 * accept never reads commonExt or rareExt; they serve only to classify entries of extension.
	 */
	final static String[] commonExt = {"jpg", "jpeg", "png", "gif", "tiff", "tif", "bmp"};

	final static String[] rareExt = {
		"koa", "g3", "iff",
		"cut", "dds", "sgi", "ras", "pict", "pct", "pictclipping"
	};

	private static final String[] extension = {
		"jpg", "jpeg",
		"png",
		"gif",
		"tiff", "tif",
		"bmp",
		"psd",
		"iff",
		"pcx",
		"pbm",
		"pcd",
		"pgm",
		"ppm", "pnm",
		"tga", "targa",
		"wbmp",
		"xbm",
		"xpm",
		"ico",
		"jng",
		"mng",
		"koa", "g3",
		"cut",
		"dds",
		"sgi",
		"ras",
		"pict",
        "pct", //mac
        "pictclipping" //mac
	};

	/**
	 * Tests if a specified file should be included in a file list.
	 *
	 * @param    file      the directory in which the file was found.
	 * @param    filename  the name of the file.
	 * @return   <code>true</code> if the file name ends with one of the extensions
	 */
	public boolean accept(File file, String filename) {

		if (filename == null || filename.length() == 0)
			return false;

		String filenameTemp = filename.toLowerCase();
		for (String element : extension) {
			// The leading dot makes "photo.jpg" match but not "photojpg". "x.tiff" matches through
			// "tiff" and not through "tif".
			if (filenameTemp.endsWith("." + element))
				return true;
		}

		return false;
	}

	public static String[] getExtensions() {
		// This is the internal array itself, so writing into it changes what accept matches.
		return extension;
	}

	public static String[] getCommonExtensions() {
        List<String> lExtension = new ArrayList<String>();

        List<String> lCommon = Arrays.asList(commonExt);

        for (String ext : getExtensions()) {
            // Only the extension side is lowercased; commonExt and rareExt entries are compared
            // exactly as written.
            String str = ext.toLowerCase();
            if (lCommon.contains(str)) {
                lExtension.add(str);
            }
        }

        return lExtension.toArray(new String[0]);
	}

	public static String[] getNotCommonExtensions() {
        List<String> lExtension = new ArrayList<String>();

        List<String> lCommon = Arrays.asList(commonExt);
        List<String> lRare = Arrays.asList(rareExt);

        for (String ext : getExtensions()) {
            String str = ext.toLowerCase();
            // With the current lists this keeps 15 of the 32 entries, such as psd, pcx and ico.
            // These are the entries that are neither among the 7 common nor among the 10 rare
            // ones.
            if (!lCommon.contains(str) && !lRare.contains(str)) {
                lExtension.add(str);
            }
        }

        return lExtension.toArray(new String[0]);
	}

	public static String[] getRareExtensions() {
        List<String> lExtension = new ArrayList<String>();

        List<String> lRare = Arrays.asList(rareExt);

        for (String ext : getExtensions()) {
            String str = ext.toLowerCase();
            if (lRare.contains(str)) {
                lExtension.add(str);
            }
        }

        return lExtension.toArray(new String[0]);
	}	
}
