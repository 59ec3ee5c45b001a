package com.lanvevex.commons.parameters;

import com.trolltech.qt.gui.QColor;

import java.io.Serializable;

/**
 * Background of the album pages: a plain colour, or an image laid out by ImageAPI.createBackground
 * (modeBackground 0 tile, 1 stretch, 2 center). The colour is kept as its components because
 * QColor is not serializable.
 */
public class PDFBackgroundParameters implements Serializable {

	private static final long serialVersionUID = 1L;

	/** true: plain colour, false: background image */
	public boolean isColorOrImage = true;
	public String backgroundFilename;
	public int modeBackground;

	private int red = 255;
	private int green = 255;
	private int blue = 255;
	private int alpha = 255;

	public QColor color() {
		return new QColor(red, green, blue, alpha);
	}

	public void setColor(QColor color) {
		red = color.red();
		green = color.green();
		blue = color.blue();
		alpha = color.alpha();
	}

}
