/*
 * Dialog for entering a Twitter PIN: it shows a clickable link to the given URL, a PIN field, and
 * OK and Cancel buttons wired to accept() and reject(). A caller runs it with exec(), checks for
 * Accepted, then reads pin(); main does exactly this as a standalone demo.
 */
package com.lanvevex.commons.api;

import com.lanvevex.commons.T;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;

public class TwitterPINWidget extends QDialog {


	private QLineEdit edtPin;

	public TwitterPINWidget(String webResourceUrl) {
		String goToUrl = T.tr("OpenURLGrantAccess");
		String pinTxt = T.tr("EnterPin");
		String tr_ok = T.tr("ok");
		String tr_cancel = T.tr("cancel");
		QPushButton bOk = new QPushButton();
		bOk.setIcon(new QIcon("classpath:iconshock/48/ok_48.png")); //$NON-NLS-N$
		bOk.setText(tr_ok);
		bOk.setMaximumWidth(120);
		bOk.clicked.connect(this, "accept()"); //$NON-NLS-N$

		QPushButton bCancel = new QPushButton();
		bCancel.setIcon(new QIcon("classpath:iconshock/48/cancel_48.png")); //$NON-NLS-N$
		bCancel.setText(tr_cancel);
		bCancel.setMaximumWidth(120);
		bCancel.clicked.connect(this, "reject()"); //$NON-NLS-N$

		QHBoxLayout layButtons = new QHBoxLayout();
		layButtons.addStretch();
		layButtons.addWidget(bOk);
		layButtons.addWidget(bCancel);

		// The URL goes into an HTML anchor so the label renders as rich text; setOpenExternalLinks
		// makes a click open it in the system browser instead of only emitting a signal.
		QLabel label = new QLabel("<html><a href='"+webResourceUrl+"'>"+goToUrl+"</a></html>");
		label.setOpenExternalLinks(true);
		QLabel labelPin = new QLabel(pinTxt);
		edtPin = new QLineEdit();
		QHBoxLayout layPin = new QHBoxLayout();
		layPin.addWidget(labelPin);
		layPin.addWidget(edtPin);
		QVBoxLayout vl = new QVBoxLayout();
		vl.addWidget(label);
		vl.addLayout(layPin);
		vl.addLayout(layButtons);
		setLayout(vl);
		setWindowTitle("Twitter");
		setWindowIcon(new QIcon("classpath:iconshock/48/mypc_48.png")); //$NON-NLS-N$
	}

	public String pin() {
		return edtPin.text();
	}

	public static void main(String[] args) {
		QApplication.initialize(args);
		TwitterPINWidget w = new TwitterPINWidget("http://www.yahoo.com");
		// exec() blocks until OK or Cancel is pressed; only an accepted dialog prints the PIN.
		if (w.exec() == DialogCode.Accepted.value()) {
			System.out.println(w.pin());
		}
		QApplication.exec();
	}

}
