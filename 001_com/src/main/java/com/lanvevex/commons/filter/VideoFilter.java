/*
 * Accepts a file name when its lower-cased form ends with a dot and one of the listed extensions.
 * The directory argument plays no part.
 */
package com.lanvevex.commons.filter;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts file names ending with one of the listed extensions
 */
public class VideoFilter implements FilenameFilter {
	
	private final static String[] video_extension = {
		"avi",
		"asf",
		"flv",
		"mpg",
		"mpeg", 
		"wmv", 
		"mov",
		"mp4"
		};
	
	public boolean accept(final File file, final String filename) {
		if(filename == null || filename.length() == 0)
			return false;
		
		// Lower-casing first means "clip.MP4" matches the entry "mp4".
		final String filenameTemp = filename.toLowerCase();
		
		for (String element : video_extension) {
			// Requiring the dot keeps "myavi" from matching "avi"; "clip.avi" does match.
			if (filenameTemp.endsWith("."+element))
				return true;
		}
		
		return false;
	}

	public static String[] getExtensions() {
		return video_extension;
	}	
}
