/*
 * Modal error dialog for the video player that shows a message followed by a hint about codecs.
 * Its OK button closes it, and its Install codecs button closes it and opens a CodecInstall
 * window. Callers use the static warning, which builds, fills and runs the dialog.
 */
package com.lanvevex.commons.ui.videoplayer;

import com.lanvevex.commons.help.CodecInstall;
import com.trolltech.qt.gui.QApplication;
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
		this.lblMessage.setWordWrap(true);
		QPushButton butInstallCodecs = new QPushButton("Install codecs");
		QPushButton butClose = new QPushButton("OK");
		QHBoxLayout hlayout = new QHBoxLayout();
		hlayout.addStretch();
		hlayout.addWidget(butInstallCodecs);
		hlayout.addWidget(butClose);
		hlayout.addStretch();
				
		QVBoxLayout layout = new QVBoxLayout();
		layout.addWidget(this.lblMessage);
		layout.addLayout(hlayout);
		this.setLayout(layout);
		butInstallCodecs.clicked.connect(this,"installCodecs()");
		butClose.clicked.connect(this,"close()");
	}
	/**
	 * Closes the dialog first, which ends its modal exec, and then shows the codec window.
	 */
	public void installCodecs()
	{
		this.close();
		CodecInstall ci = new CodecInstall();
		ci.show();
		
	}
 	/**
 	 * Blocks until the dialog is closed; w may be null, as main shows.
 	 */
 	public static void warning(QWidget w, String title, String message) {
		 
		VideoPlayerErrorWidget err = new VideoPlayerErrorWidget(w);
		err.setWindowIcon(new QIcon("classpath:iconshock/48/mypc_48.png"));
		err.setWindowTitle(title);
		err.setMessage(message);
		err.exec();
	}

	private void setMessage(String message) {
		// The text is the message, a blank line, a line of underscores, another blank line, and
		// then the codec hint.
		String newMessage = message + "\n\n______\n" + "\n"
		+ "Maybe you need to install some audio or video codecs, try to install codecs if you are not sure.";
		this.lblMessage.setText(newMessage);		
	}
	public static void main(String[] args) {
		QApplication.initialize(args);
		VideoPlayerErrorWidget.warning(null,"title", "error message");
		QApplication.exec();
	}
}
