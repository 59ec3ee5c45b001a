package com.lanvevex.commons.filter;

import java.io.File;
import java.io.FilenameFilter;

public class EbookFilter implements FilenameFilter {

	/**
	 * "pdf" and "ps" overlap with the PDF and PS filters. Entries must be lowercase.
	 */
	private static final String[] ebook_extension =  { "mobi", "epub", "chm", "cbz", "cbr", "djvu", "xps", "pdf", "ps", "txt", "doc", "docx" };

	/**
	 * Tests if a specified file should be included in a file list.
	 *
	 * @param    file      the directory in which the file was found.
	 * @param    filename  the name of the file.
	 * @return   <code>true</code> if the file name ends with one of the extensions
	 */
	public boolean accept(File file, String filename) {

		if ( (filename == null) || (filename.length() == 0) ) {
			return false;
		}

		String filenameTemp = filename.toLowerCase();
		for (String element : ebook_extension) {
			// The dot prefix means "x.eps" does not match "ps".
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
		return ebook_extension;
	}

}
