package com.lanvevex.commons.util;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the folders whose lower-cased name matches a regular expression, e.g. "program files.*".
 */
public class PatternFileFilter implements FileFilter {

	private final String pattern;

	public PatternFileFilter(String pattern) {
		this.pattern = pattern;
	}

	public boolean accept(File file) {
		return file.isDirectory() && file.getName().toLowerCase().matches(pattern);
	}
}
