package com.lanvevex.commons.parameters;

import java.io.Serializable;

/**
 * Optional title page of the album: an image laid out by ImageAPI.createBackground (modeTitle 0
 * tile, 1 stretch, 2 center).
 */
public class PDFTitleParameters implements Serializable {

	private static final long serialVersionUID = 1L;

	public boolean doTitle;
	public String titleFilename;
	public int modeTitle;

}
