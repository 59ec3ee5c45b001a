package com.lanvevex.commons.api.tagging;

/**
 * Thrown when an external tool (exiftool, ffmpeg) could not be run or reported an error
 */
public class ExifToolException extends Exception {

	private static final long serialVersionUID = 1L;

	public String message;

	public ExifToolException(String message) {
		super(message);
		this.message = message;
	}
}
