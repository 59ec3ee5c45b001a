package com.lanvevex.commons.ui;

import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QCursor;
import com.trolltech.qt.gui.QProgressDialog;
import com.trolltech.qt.gui.QWidget;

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

	/**
	 * Shows a window-modal progress dialog at once, for work done on the GUI thread; a 0..0 range
	 * makes it a busy indicator and a null cancelText leaves out the cancel button. The caller
	 * closes it.
	 */
	public static QProgressDialog createProgressDialog(String text, String cancelText, int minimum, int maximum, String title, QWidget parent)
	{
		QProgressDialog dialog = new QProgressDialog(text, cancelText, minimum, maximum, parent);
		dialog.setWindowTitle(title);
		dialog.setWindowModality(Qt.WindowModality.WindowModal);
		dialog.setMinimumDuration(0);
		dialog.show();
		QApplication.processEvents();
		return dialog;
	}
}
