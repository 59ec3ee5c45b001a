/*
 * Shows a modal error dialog with a word-wrapped message, an "Install codecs" button and an OK
 * button. Callers use the static warning(), which builds the dialog, sets icon and title, appends
 * a codec hint to the message and blocks in exec() until the dialog closes.
 */
package com.lanvevex.commons.ui.videoplayer;

import com.lanvevex.commons.Icons;
import com.lanvevex.commons.help.CodecInstall;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

public class VideoPlayerErrorWidget extends QDialog {

	QLabel lblMessage = new QLabel();
	
	public VideoPlayerErrorWidget(QWidget parent) {
		super(parent);
		lblMessage.setWordWrap(true);
		QPushButton butInstallCodecs = new QPushButton("Install codecs");
		QPushButton butClose = new QPushButton("OK");

		QHBoxLayout hlayout = new QHBoxLayout();
		hlayout.addStretch();
		hlayout.addWidget(butInstallCodecs);
		hlayout.addWidget(butClose);
		hlayout.addStretch();
		
		QVBoxLayout layout = new QVBoxLayout();
		layout.addWidget(lblMessage);
		layout.addLayout(hlayout);
		setLayout(layout);
		
		// Slots are looked up from these name strings, so renaming installCodecs means changing
		// the string too.
		butInstallCodecs.clicked.connect(this, "installCodecs()");
		butClose.clicked.connect(this, "close()");
	}
	
	public void installCodecs() {
		// The dialog is dismissed before the separate install window is created and shown.
		close();
		CodecInstall ci = new CodecInstall();
		ci.show();
	}
	
	public static void warning(QWidget w, String title, String message) {
		VideoPlayerErrorWidget err = new VideoPlayerErrorWidget(w);
		err.setWindowIcon(new QIcon(Icons.WINDOW_ICON("")));
		err.setWindowTitle(title);
		err.setMessage(message);
		err.exec();		
	}
	
	private void setMessage(String message) {
		lblMessage.setText(message + "\n\n______\n\n" 
				+ "Maybe you need to install some audio or video codecs," +
			    " try to install codecs if you are not sure.");
	}
}
