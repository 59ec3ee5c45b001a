package com.lanvevex.commons.ui.video;

import com.lanvevex.commons.CommonConfig;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;

/**
 * Asks the user to type the characters of a captcha picture, when the YouTube login requires
 * one. The picture is the one YoutubeInfoPanel downloads to captcha.jpg in the temp folder just
 * before opening this dialog; the captcha URL is also given as a link to open it in a browser.
 */
public class CaptchaDialog extends QDialog {

	private QLineEdit edtAnswer;

	public CaptchaDialog(String captchaUrl) {
		setWindowTitle("Captcha");

		QLabel lblMessage = new QLabel("Type the characters you see in the picture:");
		lblMessage.setWordWrap(true);

		QLabel lblPicture = new QLabel();
		QPixmap picture = new QPixmap(CommonConfig.instance().tempFolder() + "/captcha.jpg");
		if (!picture.isNull()) {
			lblPicture.setPixmap(picture);
		}

		QLabel lblLink = new QLabel("<a href=\"" + captchaUrl + "\">" + captchaUrl + "</a>");
		lblLink.setOpenExternalLinks(true);
		lblLink.setWordWrap(true);

		edtAnswer = new QLineEdit();

		QPushButton butOk = new QPushButton("OK");
		butOk.setDefault(true);
		QPushButton butCancel = new QPushButton("Cancel");
		QHBoxLayout buttons = new QHBoxLayout();
		buttons.addStretch();
		buttons.addWidget(butOk);
		buttons.addWidget(butCancel);

		QVBoxLayout layout = new QVBoxLayout();
		layout.addWidget(lblMessage);
		layout.addWidget(lblPicture);
		layout.addWidget(lblLink);
		layout.addWidget(edtAnswer);
		layout.addLayout(buttons);
		setLayout(layout);

		butOk.clicked.connect(this, "accept()");
		butCancel.clicked.connect(this, "reject()");
	}

	/** The characters typed by the user. */
	public String answer() {
		return edtAnswer.text();
	}
}
