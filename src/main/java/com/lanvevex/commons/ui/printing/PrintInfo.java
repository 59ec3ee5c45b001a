package com.lanvevex.commons.ui.printing;

import com.trolltech.qt.gui.QColor;

/**
 * Result of the print wizard: the size in pixels to resize the photos to, the resolution, how
 * the photo is fitted into that size and where it is placed.
 */
public class PrintInfo {
	/** target size, in pixels */
	public int X;
	public int Y;
	/** dots per inch */
	public int resolution = 300;
	/**
	 * Placement of the photo, encoded as x + 3 * y where x and y are 0, 1 or 2
	 * (left/top, center, right/bottom): 4 is the center.
	 */
	public int alignment = 4;
	/** fit the whole photo and fill the rest with colorFill */
	public boolean isFill;
	/** crop the photo to the target aspect ratio */
	public boolean isCrop;
	/** stretch the photo, not keeping its aspect ratio */
	public boolean isStretch;
	public QColor colorFill = QColor.white;
}
