/*
 * Dialog that asks for one line of text for Twitter: a translated label, a line edit and an OK
 * button wired to accept(). The caller shows it and then reads the typed text through message().
 */
package com.lanvevex.commons.api;

import com.lanvevex.commons.T;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;

public class TwitterMessageWidget extends QDialog {

	private QLineEdit edtMessage;

	public TwitterMessageWidget() {
		String tr_txt = T.tr("twittermessage");
		String tr_ok = T.tr("ok");
		QPushButton bOk = new QPushButton();
		bOk.setIcon(new QIcon("classpath:iconshock/48/ok_48.png")); //$NON-NLS-N$
		bOk.setText(tr_ok);
		bOk.setMaximumWidth(120);
		// Clicking OK closes the dialog with the Accepted result.
		bOk.clicked.connect(this, "accept()"); //$NON-NLS-N$
		QHBoxLayout layButtons = new QHBoxLayout();
		layButtons.addStretch();
		layButtons.addWidget(bOk);

		QLabel label = new QLabel(tr_txt);
		edtMessage = new QLineEdit();
		QVBoxLayout vl = new QVBoxLayout();
		vl.addWidget(label);
		vl.addWidget(edtMessage);
		vl.addLayout(layButtons);
		setLayout(vl);
		setWindowTitle("Twitter");
		setWindowIcon(new QIcon("classpath:iconshock/48/mypc_48.png")); //$NON-NLS-N$
	}

	/**
	 * Reads the edit's current text, so it still holds the typed message after the dialog closes.
	 */
	public String message() {
		return edtMessage.text();
	}
}
