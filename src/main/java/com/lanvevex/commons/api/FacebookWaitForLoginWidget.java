/*
 * A modal prompt showing a translated message with OK and Cancel buttons, which the user confirms
 * once authorization is done. Neither button checks anything: OK accepts and Cancel rejects, so
 * the caller learns only which one was pressed.
 */
package com.lanvevex.commons.api;

import com.lanvevex.commons.T;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;

public class FacebookWaitForLoginWidget extends QDialog {
	
	public FacebookWaitForLoginWidget() {
		init();
	}

	private void init() {
		final String strOKwhenAuthorized = T.tr("OKwhenAuthorized");
		final String str_ok = T.tr("ok");
		final String str_cancel = T.tr("cancel");


		QPushButton butOK = new QPushButton();
		butOK.setIcon(new QIcon("classpath:iconshock/48/ok_48.png"));
		butOK.setText(str_ok);
		butOK.setMaximumWidth(120);
		// OK calls accept directly; no login state is checked here.
		butOK.clicked.connect(this, "accept()");

		QPushButton butCancel = new QPushButton();
		butCancel.setIcon(new QIcon("classpath:iconshock/48/cancel_48.png"));
		butCancel.setText(str_cancel);
		butCancel.setMaximumWidth(120);
		butCancel.clicked.connect(this, "reject()");

		QHBoxLayout layoutButtons = new QHBoxLayout();
		// The stretch pushes both buttons to the right edge.
		layoutButtons.addStretch();
		layoutButtons.addWidget(butOK);
		layoutButtons.addWidget(butCancel);

		QLabel lblOpen = new QLabel(strOKwhenAuthorized);
		// Word wrap lets a long translated message break across lines instead of widening the
		// dialog.
		lblOpen.setWordWrap(true);
		
		QVBoxLayout layout = new QVBoxLayout();
        layout.addWidget(lblOpen);
        layout.addLayout(layoutButtons);
		setLayout(layout);
		setWindowTitle("Facebook");
		setWindowIcon(new QIcon("classpath:iconshock/48/mypc_48.png"));		
	}
}
