package com.lanvevex.converter.error;

import com.lanvevex.commons.api.ConvertAPI;

/**
 * One failure of a conversion run: what went wrong and on which file. The error views show the
 * path and the message side by side.
 */
public class ConvertError {

	private ConvertAPI.ErrorCode code;

	private String path;

	public ConvertError(ConvertAPI.ErrorCode code, String path) {
		this.code = code;
		this.path = path;
	}

	public String getErrorPath() {
		return path;
	}

	/**
	 * The translated text of the error code.
	 */
	public String getErrorMessage() {
		return code.toString();
	}
}
