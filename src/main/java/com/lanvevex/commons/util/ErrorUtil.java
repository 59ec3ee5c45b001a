/*
 * Reports warnings and errors to the console and to a log4j logger supplied by the caller;
 * warnings also show a message box, and fatalError ends the program.
 */
package com.lanvevex.commons.util;

import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QMessageBox;

import org.apache.log4j.Logger;

public class ErrorUtil {
	private static final Logger logger = Logger.getLogger(ErrorUtil.class);

	private static final String STR_THANKS_FOR_HELPING_US = "Thanks for helping us to improve the quality of Contenta.\n"
			+ " The file contenta.log will be attached to this report message to help us in the analysis of the problem.\n\n";

	private static final String PLEASE_HELP_US_IMPROVING = "Do you accept to send us a report email about this error? This will help us improving the quality of Contenta.";

	private static final String STR_CONTENTA_ERROR = "[Contenta Error]";

	public static void warning(final Logger logger, String message) {
		warning(logger, "Warning", message);
	}

	public static void warning(final Logger logger, final String title, final String message) {
		// The box is posted to the GUI thread, so warning may be called from any thread; since
		// QMessageBox.warning blocks, the console line and debug log come only after the user
		// dismisses it.
		QCoreApplication.invokeLater(new Runnable() {
			public void run() {
				QMessageBox.warning(null, title, message,
						new QMessageBox.StandardButtons(QMessageBox.StandardButton.Ok));
				System.out.println(title + " - " + message);
				logger.debug(title + " - " + message);
			}
		});

	}

	public static void error(final Logger logger, final String string) {
		error(logger, "Error", string);
	}

	public static void error(final Logger logger, final Exception ex) {
		// A null exception message is printed as "Error - null".
		error(logger, "Error", ex.getMessage());
	}

	/**
	 * No dialog here: errors reach only the console and the logger at error level.
	 */
	public static final void error(Logger logger, final String title, final String message) {
		System.out.println(title + " - " + message);
		logger.error(title + " - " + message);
	}

	public static final void fatalError(Logger logger, final String title, final String message) {
		System.out.println(title + " - " + message);
		logger.fatal(title + " - " + message);

		// Windows are closed first, then the JVM ends with status 1 and this call never returns.
		QApplication.closeAllWindows();
		System.exit(1);
	}

	public static final void askIfMail(final String message) {
	}
}
