package com.lanvevex.commons.parameters;

import java.io.Serializable;

/**
 * Whether the selected images also go into one PDF (or PostScript) album, and where.
 */
public class PDFParameters implements Serializable {

	private static final long serialVersionUID = 1L;

	public boolean doPDFAlbum;
	/** "pdf" or "ps", the extension of the album file */
	public String format = "pdf";
	/** Path of the album file, chosen by the user when the conversion starts. */
	public String output;

}
