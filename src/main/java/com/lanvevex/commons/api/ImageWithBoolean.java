package com.lanvevex.commons.api;

import com.trolltech.qt.gui.QImage;

/**
 * An image together with a flag, as ImageAPI.extractThumbFromRaw returns its thumbnail (img is
 * null when no thumbnail could be extracted; b tells whether its orientation was handled)
 */
public class ImageWithBoolean {

	public QImage img;
	public boolean b;

	public ImageWithBoolean(QImage img, boolean b) {
		this.img = img;
		this.b = b;
	}
}
