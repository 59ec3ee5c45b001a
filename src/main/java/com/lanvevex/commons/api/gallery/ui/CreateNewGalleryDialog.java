/*
 * Modal form that collects a title and caption for a new album. The constructor keeps the caller's
 * Album and lays out two input fields above right-aligned OK and Cancel buttons. Those buttons are
 * wired to accept() and reject(), so exec() returns the matching dialog code. After an accepted
 * exec(), getAlbum() copies the typed text into that same Album and returns it.
 */
package com.lanvevex.commons.api.gallery.ui;

import com.lanvevex.commons.api.gallery.model.Album;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QGridLayout;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QTextEdit;
import com.trolltech.qt.gui.QVBoxLayout;

public class CreateNewGalleryDialog extends QDialog {

	/**
	 * The caller supplies this album, and getAlbum() fills it in place; the field holds the
	 * caller's reference, not a new object.
	 */
	private Album newAlbum;

	private QLineEdit edtTitle;

	private QTextEdit edtCaption;

	public CreateNewGalleryDialog(Album newAlbum) {

		this.newAlbum = newAlbum;
		final String TITLE = com.lanvevex.commons.T.tr("create_new_gallery");
		setWindowTitle(TITLE);

		setWindowIcon(new QIcon("classpath:iconshock/48/mypc_48.png"));

		edtTitle = new QLineEdit();
		edtCaption = new QTextEdit();

		QGridLayout glayout = new QGridLayout();
		glayout.addWidget(new QLabel("Title:"), 0, 0, 1, 1);
		glayout.addWidget(edtTitle, 0, 1, 1, 1);
		glayout.addWidget(new QLabel("Caption:"), 1, 0, 1, 1);
		glayout.addWidget(edtCaption, 1, 1, 1, 1);

		QPushButton butOk = new QPushButton(com.lanvevex.commons.T.tr("ok"));
		butOk.setMaximumWidth(120);
		butOk.setIcon(new QIcon("classpath:iconshock/48/ok_48.png"));

		QPushButton butCancel = new QPushButton(com.lanvevex.commons.T
				.tr("cancel"));
		butCancel.setMaximumWidth(120);
		butCancel.setIcon(new QIcon("classpath:iconshock/48/cancel_48.png"));

		QHBoxLayout hButtonLayout = new QHBoxLayout();
		hButtonLayout.addStretch();
		hButtonLayout.addWidget(butOk);
		hButtonLayout.addWidget(butCancel);

		QVBoxLayout layout = new QVBoxLayout();
		layout.addLayout(glayout);
		layout.addLayout(hButtonLayout);

		layout.addStretch();
		setLayout(layout);

		butOk.clicked.connect(this, "accept()");
		butCancel.clicked.connect(this, "reject()");

	}

	/**
	 * Writes the current field contents on every call, replacing any title or caption the album
	 * already had.
	 */
	public Album getAlbum() {
		newAlbum.setTitle(edtTitle.text());
		newAlbum.setCaption(edtCaption.toPlainText());

		return newAlbum;
	}
}
