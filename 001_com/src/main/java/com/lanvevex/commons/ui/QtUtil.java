package com.lanvevex.commons.ui;

import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QCursor;

public class QtUtil
{
	/**
	 * Qt stacks override cursors, so every waitCursor() needs one matching normalCursor().
	 */
	public static void waitCursor()
	{
		QApplication.setOverrideCursor(new QCursor(Qt.CursorShape.WaitCursor));

	}

	public static void normalCursor()
	{
		QApplication.restoreOverrideCursor();

	}
}
