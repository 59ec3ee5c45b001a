/*
 * Placeholder page type whose help message is null, with no widgets added.
 */
package com.lanvevex.converter.conversion.page;

import com.lanvevex.commons.ui.commonpages.Page;
import com.trolltech.qt.gui.QWidget;

public class ColorPage extends QWidget implements Page {

	@Override
	public String helpMessage()
	{
		return null;
	}

}
