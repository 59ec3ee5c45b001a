/*
 * Accepts names ending in ".ps" or ".eps" regardless of case. isEPS narrows the test to ".eps"
 * alone.
 */
package com.lanvevex.commons.filter;

import java.io.File;
import java.io.FilenameFilter;

public class PSFilter implements FilenameFilter {

	private static final String[] extension = {
		"ps", "eps"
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
	
	public boolean isEPS(String filename) {
		if ((filename == null) || (filename.length() == 0)) {
			return false;
		}

		String filenameTemp = filename.toLowerCase();
		// accept also takes ".eps", so any name passing isEPS passes accept. "plot.PS" passes
		// accept but not isEPS.
		if (filenameTemp.endsWith(".eps")) {
			return true;
		}		
		
		return false;
	}
	
	public static String[] getExtensions() {
		return extension;
	}	
}
