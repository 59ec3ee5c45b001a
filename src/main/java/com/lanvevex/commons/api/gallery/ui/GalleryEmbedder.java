/*
 * Read-only panel that shows an HTML snippet, a slideshow script tag plus a "View all" link, for
 * embedding an album in another site. setData(albumName) puts the album name into both item-id
 * slots. It then escapes the markup so it is displayed as text rather than rendered, and puts it
 * in the box. The textChanged-to-selectAll connection then selects all of it for copying.
 */
package com.lanvevex.commons.api.gallery.ui;

import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QTextEdit;
import com.trolltech.qt.gui.QTextOption;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

public class GalleryEmbedder extends QWidget {

	private QTextEdit browserTemplate;
	private QLabel lblCopyPaste;
	private QPushButton butConfigureCode;

	/**
	 * The newline between the script tags is the only one in the template, so after setData it
	 * becomes a visible line break in the box.
	 */
	private static final String EMBED_JS_CODE = "<script type=\"text/javascript\" "
			+ " src=\"http://www.photo-gallery.example/gallery/slideshow.js.php?"
			+ "g2_itemId=%%%GALLERY%%%\""
			+ ">\n</script>"
			+"<a href=\"http://www.photo-gallery.example/gallery/main.php?"
			+ "g2_itemId=%%%GALLERY%%%\">View all</a>";

	public GalleryEmbedder() {

		final String strCopyPaste = "Copy/Paste this HTML code to embed the selected album into your website";
		final String strConfigure = "Configure";
		final String str_login_first = "Login first";

		lblCopyPaste = new QLabel(strCopyPaste);

		browserTemplate = new QTextEdit();

		browserTemplate.setReadOnly(true);
		browserTemplate.setWordWrapMode(QTextOption.WrapMode.NoWrap);
		browserTemplate.setMaximumHeight(60);
		browserTemplate.setText(str_login_first);

		butConfigureCode = new QPushButton(strConfigure);

		QHBoxLayout layoutCode = new QHBoxLayout();
		layoutCode.addStretch();
		layoutCode.addWidget(lblCopyPaste);
		layoutCode.addWidget(butConfigureCode);

		QVBoxLayout layout = new QVBoxLayout();
		layout.addLayout(layoutCode);
		layout.addWidget(browserTemplate);
		layout.addStretch();

		this.setLayout(layout);
		browserTemplate.textChanged.connect(browserTemplate,
				"selectAll()");

	}

	/**
	 * Shows the embedding code for the given album.
	 * 
	 * @param albumName
	 */
	public void setData(String albumName) {

		String template = EMBED_JS_CODE;
		String text = template.replaceAll("%%%GALLERY%%%", albumName);

		// some basic html escaping
		text = text.replaceAll("<", "&lt;");
		// Example: the stored text "&lt;/script&gt;" displays as the characters </script> instead
		// of being parsed as a tag.
		text = text.replaceAll(">", "&gt;");
		text = text.replaceAll("\n", "<br>");

		browserTemplate.setText(text);
	}

}
