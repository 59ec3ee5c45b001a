/*
 * Accepts names ending in ".qrp", ".emf" or ".wmf" in any case. It is the last of the seven
 * filters consulted by AllImageFilter.accept.
 */
package com.lanvevex.commons.filter;

import java.io.File;
import java.io.FilenameFilter;

public class QRPFilter implements FilenameFilter {

	private static final String[] extension =  { 
		"qrp", "emf", "wmf"
	};
	
	public boolean accept(File file, String filename) {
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
	
	public static String[] getExtensions() {
		return extension;
	}
}
