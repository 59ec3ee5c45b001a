package com.lanvevex.commons.parameters;

import com.trolltech.qt.gui.QColor;

import java.io.Serializable;

/**
 * Caption written under each image of the album: its colour and its pattern, where "name" stands
 * for the file name without extension, "name.ext" for the full file name and "none" for nothing.
 * The colour is kept as its components because QColor is not serializable.
 */
public class PDFForegroundParameters implements Serializable {

	private static final long serialVersionUID = 1L;

	public String pattern = "name";

	private int red = 0;
	private int green = 0;
	private int blue = 0;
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
