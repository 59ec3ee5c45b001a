package com.lanvevex.commons.filter;

import java.io.File;
import java.io.FilenameFilter;

public class JPEGFilter implements FilenameFilter {

	/**
	 * Only these two suffixes; names like "a.jpg-large" are not accepted here.
	 */
	private static final String[] extension = {"jpg", "jpeg" };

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
