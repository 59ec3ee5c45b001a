package com.lanvevex.commons.util;

import java.util.Locale;

/**
 * A C printf format applied to one number: new PrintfFormat("%08d").sprintf(12) gives "00000012".
 * The format may carry text around the conversion, e.g. "img%05d.png".
 */
public class PrintfFormat {

	private final String format;

	public PrintfFormat(String format) {
		this.format = format;
	}

	public String sprintf(int value) {
		return String.format(Locale.ROOT, format, value);
	}
}
