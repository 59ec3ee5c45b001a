package com.lanvevex.commons.ui.printing;

/**
 * Result of the crop wizard: the aspect ratio X:Y to crop to, and which part of the photo is kept.
 */
public class CropInfo {
	/** aspect ratio, for example 8 and 10 for 8x10 */
	public int X = 1;
	public int Y = 1;
	/**
	 * Part of the photo that is kept, encoded as x + 3 * y where x and y are 0, 1 or 2
	 * (left/top, center, right/bottom): 4 is the center.
	 */
	public int alignment = 4;
}
