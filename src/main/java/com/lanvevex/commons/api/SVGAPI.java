package com.lanvevex.commons.api;

import com.trolltech.qt.gui.QImage;

/**
 * API for loading an SVG from a filename
 */
public class SVGAPI
{

	public static void main(String[] args)
	{
		// Manual check only. The guards skip saving when loading yields no image.
		QImage img = loadSVG("C:/MediaApp/Test Data/svg/dom1.svg");
		if (img != null && !img.isNull())
			img.save("C:/toto.png");
	}

	// SVG loading is not supported yet, always returns null
	private static QImage loadSVG(String filename)
	{
		return null;
	}

}
