package com.lanvevex.commons.ui;

import com.lanvevex.commons.util.Util;
import com.trolltech.qt.gui.QFileDialog;
import com.trolltech.qt.gui.QWidget;

/**
 * Dialogs shared by the products.
 */
public class CommonDialogUI {

	/**
	 * Asks for the name of a file to create, showing only the files with the given extension. The
	 * extension is added to the chosen name when it does not already end with it, in any case:
	 * "album" becomes "album.pdf" while "album.PDF" is kept.
	 *
	 * @param parent owner of the dialog, may be null
	 * @param dir folder the dialog opens in, may be null
	 * @param extension extension or format name without the dot ("pdf", "JPEG"); null or empty for
	 *            any file
	 * @param title title of the dialog
	 * @return the path, or null when the user cancels
	 */
	public static String selectFilenameToSave(QWidget parent, String dir, String extension, String title) {
		String ext = null;
		QFileDialog.Filter filter = null;
		if (extension != null && extension.length() > 0) {
			ext = extension.toLowerCase();
			filter = new QFileDialog.Filter(extension.toUpperCase() + " (*." + ext + ")");
		}
		String path = (dir == null) ? "" : dir;

		String filename;
		// Same as SaveFileChooser: the native dialog is not used on Mac.
		if (Util.isMac()) {
			filename = QFileDialog.getSaveFileName(parent, title, path, filter,
					QFileDialog.Option.DontUseNativeDialog);
		} else {
			filename = QFileDialog.getSaveFileName(parent, title, path, filter);
		}
		if (filename == null || filename.length() == 0) {
			return null;
		}
		if (ext != null && !filename.toLowerCase().endsWith("." + ext)) {
			filename = filename + "." + ext;
		}
		return filename;
	}
}
