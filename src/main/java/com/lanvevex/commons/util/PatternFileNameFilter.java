package com.lanvevex.commons.util;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the entries whose lower-cased name matches a regular expression, e.g. "chrome.*\\.exe".
 */
public class PatternFileNameFilter implements FilenameFilter {

	private final String pattern;

	public PatternFileNameFilter(String pattern) {
		this.pattern = pattern;
	}

	public boolean accept(File dir, String name) {
		return name.toLowerCase().matches(pattern);
	}
}
