/*
 * A modal dialog for choosing the Facebook album to use: the user either types a name for a new
 * album or picks one from the supplied album list. OK runs accept2, which closes the dialog only
 * when the chosen option has a usable value. After the dialog closes, the caller reads
 * doCreateNewAlbum, then albumName or selectedAlbum. Combo entries are added in list order, so a
 * combo index is also an index into lAlbums, which selectedAlbum relies on.
 */
package com.lanvevex.commons.api;

import com.lanvevex.commons.T;
import com.google.code.facebookapi.schema.Album;
import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QRadioButton;
import com.trolltech.qt.gui.QVBoxLayout;

import java.util.List;

public class FacebookChooseAlbumWidget extends QDialog {
	private QLineEdit edtAlbumName;
	private QComboBox cmbAlbumName;
	/**
	 * May be null or empty; its order must match the combo items, since selectedAlbum maps the
	 * combo index straight back into this list.
	 */
	private List<Album> lAlbums;
	private QRadioButton radioCreateNewAlbum;
	private QRadioButton radioChooseExisting;

	public FacebookChooseAlbumWidget(List<Album> lAlbums) {
		this.lAlbums = lAlbums;
		init();
	}

	private void init() {
		final String strCreateNewAlbum = T.tr("CreateNewAlbum");
		final String strChooseExisting = T.tr("ChooseExisting");
		final String strEnterAlbumName = T.tr("EnterAlbumName");
		final String str_ok = T.tr("ok");
		final String str_cancel = T.tr("cancel");

		QPushButton butCancel = new QPushButton();
		butCancel.setIcon(new QIcon("classpath:iconshock/48/cancel_48.png"));
		butCancel.setText(str_cancel);
		butCancel.setMaximumWidth(120);
		// Cancel closes the dialog with no validation.
		butCancel.clicked.connect(this, "reject()");

		QPushButton butOK = new QPushButton();
		butOK.setIcon(new QIcon("classpath:iconshock/48/ok_48.png"));
		butOK.setText(str_ok);
		butOK.setMaximumWidth(120);
		// OK is routed to accept2 rather than accept, so an empty name or missing selection keeps
		// the dialog open.
		butOK.clicked.connect(this, "accept2()");

		edtAlbumName = new QLineEdit();
		cmbAlbumName = new QComboBox();
		// A null or empty list hides the existing-album radio button and combo, leaving only the
		// new-album option.
		final boolean isThereAnAlbum = lAlbums!=null && lAlbums.size()>0;
		if (isThereAnAlbum) {
			for (Album a:lAlbums) {
				cmbAlbumName.addItem(a.getName());
			}
		}

		// Once setLayout gives both buttons the dialog as parent, Qt's default auto-exclusivity
		// lets only one be checked.
		radioCreateNewAlbum = new QRadioButton(strCreateNewAlbum);
		radioChooseExisting = new QRadioButton(strChooseExisting);
		
		final QHBoxLayout layoutAlbumName = new QHBoxLayout();
		layoutAlbumName.addWidget(new QLabel(strEnterAlbumName));
		layoutAlbumName.addWidget(edtAlbumName);

		final QHBoxLayout layoutChooseAlbum = new QHBoxLayout();
		layoutChooseAlbum.addWidget(new QLabel(strEnterAlbumName));
		layoutChooseAlbum.addWidget(cmbAlbumName);
		
		final QVBoxLayout layoutAlbum = new QVBoxLayout();
		layoutAlbum.addWidget(radioCreateNewAlbum);
		layoutAlbum.addLayout(layoutAlbumName);
		if (isThereAnAlbum) {
			layoutAlbum.addWidget(radioChooseExisting);
			layoutAlbum.addLayout(layoutChooseAlbum);
		}
		
		QHBoxLayout layoutButtons = new QHBoxLayout();
		layoutButtons.addStretch();
		layoutButtons.addWidget(butCancel);
		layoutButtons.addWidget(butOK);
				
		
		QVBoxLayout layout = new QVBoxLayout();
        layout.addLayout(layoutAlbum);
        layout.addLayout(layoutButtons);
		// Starting on the new-album option keeps accept2 out of the existing-album branch when
		// that option was never shown.
		radioCreateNewAlbum.setChecked(true);
		setLayout(layout);
		setWindowTitle("Facebook");
		setWindowIcon(new QIcon("classpath:iconshock/48/mypc_48.png"));		
	}

	public void accept2() {
		
		if (radioCreateNewAlbum.isChecked()) {
			// Only an empty field is rejected: "" fails the length test, but a single space passes
			// because the text is not trimmed.
			if (albumName()!=null && albumName().length()>0) {
				accept();
			}
			else {
				QMessageBox.information(this, "Error", "Please enter the name of the album.\r\n", QMessageBox.StandardButton.Ok);
			}
		}
		else {
			if (selectedAlbum()!=null) {
				accept();
			}
			else {
				QMessageBox.information(this, "Error", "Please select an album.\r\n", QMessageBox.StandardButton.Ok);
			}
		}
	}

	public boolean doCreateNewAlbum() {
		return radioCreateNewAlbum.isChecked();
	}
	
	public String albumName() {
		return edtAlbumName.text();
	}
	
	/**
	 * Returns null when there are no albums or the index is out of range; an empty combo reports
	 * -1. With three albums and index 2, the third album is returned.
	 */
	public Album selectedAlbum() {
		int currentIndex = cmbAlbumName.currentIndex();
		if (lAlbums==null || lAlbums.size()==0 || currentIndex>=lAlbums.size() || currentIndex<0) {
			return null;
		}
		return lAlbums.get(currentIndex);
	}	
}
