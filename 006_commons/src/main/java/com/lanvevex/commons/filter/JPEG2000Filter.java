package com.lanvevex.commons.filter;

import java.io.File;
import java.io.FilenameFilter;

public class JPEG2000Filter implements FilenameFilter {

	/**
	 * The trailing comma is allowed by Java and adds no element.
	 */
	private static final String[] extension = {
		"jp2",
		"j2k",
		"sid",
		"jpf",
		"jpx",
	};

	/**
	 * Tests if a specified file should be included in a file list.
	 *
	 * @param    file      the directory in which the file was found.
	 * @param    filename  the name of the file.
	 * @return   <code>true</code> if the file name ends with one of the extensions
	 */
	public boolean accept(File file, String filename) {

		// A null or empty name is never accepted. Matching is case-insensitive and needs a dot
		// before the extension.
		if (filename == null || filename.length() == 0)
			return false;

		String filenameTemp = filename.toLowerCase();

		for (String element : extension) {
			if (filenameTemp.endsWith("." + element))
				return true;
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
