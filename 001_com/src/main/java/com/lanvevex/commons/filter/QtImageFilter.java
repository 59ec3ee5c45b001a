/*
 * Accepts a file name when its lower-cased form ends with a dot followed by one of the listed
 * extensions; the directory argument is not used.
 */
package com.lanvevex.commons.filter;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts file names ending with one of the listed extensions
 */
public class QtImageFilter implements FilenameFilter {
	
	final static String[] extension = {
		"jpg",
		"jpeg",
		"bmp"};
	
	public boolean accept(final File file, final String filename) {
		if(filename == null || filename.length() == 0)
			return false;
		// Lower-casing lets "PHOTO.JPG" match the entry "jpg".
		final String filenameTemp = filename.toLowerCase();
		for (String element : extension) {
			// The dot is prepended, so "file.xjpg" does not match, while "file.jpg" does.
			if (filenameTemp.endsWith("."+element))
				return true;
		}
		return false;
	}

	public static String[] getExtensions() {
		return extension;
	}	
}
