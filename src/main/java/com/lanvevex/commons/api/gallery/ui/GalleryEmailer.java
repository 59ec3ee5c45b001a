/*
 * Read-only panel that shows an HTML link to an album for the user to copy. It starts with a login
 * prompt. setData(albumName) fills the link template with the album name, escapes it for display
 * and replaces the text, which then gets fully selected.
 */
package com.lanvevex.commons.api.gallery.ui;

import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QTextEdit;
import com.trolltech.qt.gui.QTextOption;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

public class GalleryEmailer extends QWidget {

	private QTextEdit browserTemplate;
	private QLabel lblCopyPaste;

	private static final String EMAIL_JS_CODE = "<a href=\"http://www.photo-gallery.example/gallery/main.php?"
			+ "g2_itemId=%%%GALLERY%%%\">Visit my photo gallery</a>";

	public GalleryEmailer() {

		final String strCopyPaste = "Email this link to your friends";
		final String str_login_first = "Login first";

		lblCopyPaste = new QLabel(strCopyPaste);

		browserTemplate = new QTextEdit();

		browserTemplate.setReadOnly(true);
		browserTemplate.setWordWrapMode(QTextOption.WrapMode.NoWrap);
		browserTemplate.setMaximumHeight(60);
		// This is set before the selectAll connection below, so the placeholder is not
		// auto-selected.
		browserTemplate.setText(str_login_first);

		QHBoxLayout layoutCode = new QHBoxLayout();
		layoutCode.addStretch();
		layoutCode.addWidget(lblCopyPaste);

		QVBoxLayout layout = new QVBoxLayout();
		layout.addLayout(layoutCode);
		layout.addWidget(browserTemplate);
		layout.addStretch();

		this.setLayout(layout);
		browserTemplate.textChanged.connect(browserTemplate,
				"selectAll()");

	}

	/**
	 * Shows the link code for the given album.
	 * 
	 * @param albumName
	 */
	public void setData(String albumName) {

		String template = EMAIL_JS_CODE;
		// replaceAll treats the album name as a regex replacement string, so a backslash or dollar
		// sign in it has special meaning.
		String text = template.replaceAll("%%%GALLERY%%%", albumName);

		// some basic html escaping
		text = text.replaceAll("<", "&lt;");
		text = text.replaceAll(">", "&gt;");
		// This runs after the angle brackets are escaped, so the inserted <br> stays real markup;
		// if it ran first, the <br> would show as literal text.
		text = text.replaceAll("\n", "<br>");

		browserTemplate.setText(text);
	}

}
