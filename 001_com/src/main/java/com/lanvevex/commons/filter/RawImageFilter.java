/*
 * Accepts a file name when its lower-cased form ends with a dot and one of the listed extensions;
 * the directory is not used. getExtensions hands back the array itself, so callers see the same
 * list accept checks.
 */
package com.lanvevex.commons.filter;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts file names ending with one of the listed extensions
 */
public class RawImageFilter implements FilenameFilter {
	
	private final static String[] raw_extension = {
		"mrw",
		"crw",
		"cr2",
		"orf",
		"dcr",
		"arw",
		"dng",
		"3fr",
		"erf",
		"kdc",
		"sr2",
		"raf",
		"x3f",
		"nef",
		"pef",
		"raw",
		"drf",
		"mef",
		"mos",
		"ptx",
		"srf",
		"thm",
	};
	
	public boolean accept(final File file, final String filename) {
		// Null or empty names are rejected before any lower-casing.
		if(filename == null || filename.length() == 0)
			return false;
		final String filenameTemp = filename.toLowerCase();
		for (String element : raw_extension) {
			// For example "IMG_01.CR2" becomes "img_01.cr2", which ends with ".cr2" and is
			// accepted.
			if (filenameTemp.endsWith("."+element))
				return true;
		}
		return false;
	}

	public static String[] getExtensions() {
		return raw_extension;
	}	
}
