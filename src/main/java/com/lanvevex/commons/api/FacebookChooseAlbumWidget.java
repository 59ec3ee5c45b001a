/*
 * Modal dialog that lets the user either type a name for a new album or pick one of the albums
 * passed in. The constructor runs init, which builds the layout once and fills the combo box in
 * list order, so combo indexes line up with list indexes. The existing-album row is shown only
 * when the list is non-empty. OK goes through accept2, which checks the current choice before
 * closing. After exec returns, the caller reads doCreateNewAlbum, albumName and selectedAlbum.
 */
package com.lanvevex.commons.api;

import com.lanvevex.commons.Icons;
import com.lanvevex.commons.T;
import com.restfb.types.Album;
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
	/**
	 * Kept so that selectedAlbum can map the combo index back to an Album; null or empty is
	 * allowed.
	 */
	private List<Album> lAlbums;
	private QComboBox cmbAlbumName;
	private QRadioButton radioCreateNewAlbum;
	private QRadioButton radioChooseExisting;
	
	
	public FacebookChooseAlbumWidget(List<Album> lAlbums) {
		this.lAlbums = lAlbums;
		init();
	}
	
	private void init() {
		String strCreateNewAlbum = T.tr("CreateNewAlbum");
		String strChooseExisting = T.tr("ChooseExisting");
		String strEnterAlbumName = T.tr("EnterAlbumName");
		String str_ok = T.tr("ok");
		String str_cancel = T.tr("cancel");
		
		QPushButton butCancel = new QPushButton();
		butCancel.setIcon(new QIcon("classpath:iconshock/48/cancel_48.png"));
		butCancel.setText(str_cancel);
		butCancel.setMaximumWidth(120);
		// Cancel goes straight to reject() and skips the check in accept2.
		butCancel.clicked.connect(this, "reject()");

		QPushButton butOK = new QPushButton();
		butOK.setIcon(new QIcon("classpath:iconshock/48/ok_48.png"));
		butOK.setText(str_ok);
		butOK.setMaximumWidth(120);
		// OK is routed through accept2 instead of accept, so the dialog cannot close with an empty
		// name or no chosen album.
		butOK.clicked.connect(this, "accept2()");

		
		edtAlbumName = new QLineEdit();
		cmbAlbumName = new QComboBox();
		// Null and empty lists are treated alike: no combo items and no existing-album option.
		boolean isThereAnAlbum = lAlbums != null && lAlbums.size() > 0;
		if(isThereAnAlbum) {
			// Items are added in list order, so combo index i refers to lAlbums.get(i);
			// selectedAlbum relies on this.
			for(Album a : lAlbums)
				cmbAlbumName.addItem(a.getName());
		}
		radioCreateNewAlbum = new QRadioButton(strCreateNewAlbum);
		radioChooseExisting = new QRadioButton(strChooseExisting);
		
		QHBoxLayout layoutAlbumName = new QHBoxLayout();
		layoutAlbumName.addWidget(new QLabel(strEnterAlbumName));
		layoutAlbumName.addWidget(edtAlbumName);
		
		QHBoxLayout layoutChooseAlbum = new QHBoxLayout();
		layoutChooseAlbum.addWidget(new QLabel(strEnterAlbumName));
		layoutChooseAlbum.addWidget(cmbAlbumName);
		
		QVBoxLayout layoutAlbum = new QVBoxLayout();
		layoutAlbum.addWidget(radioCreateNewAlbum);
		layoutAlbum.addLayout(layoutAlbumName);
		if(isThereAnAlbum) {
			layoutAlbum.addWidget(radioChooseExisting);
			layoutAlbum.addLayout(layoutChooseAlbum);
		}
		
		QHBoxLayout layoutButtons = new QHBoxLayout();
		layoutButtons.addStretch();
		layoutButtons.addWidget(butOK);
		layoutButtons.addWidget(butCancel);
		
		QVBoxLayout layout = new QVBoxLayout();
		layout.addLayout(layoutAlbum);
		layout.addLayout(layoutButtons);

		// New album is the default; with no existing albums it is the only option shown, so
		// accept2 then always requires a typed name.
		radioCreateNewAlbum.setChecked(true);
		
		setLayout(layout);
		setWindowTitle("Facebook");
		setWindowIcon(new QIcon(Icons.WINDOW_ICON("")));
	}
	
	
	public void accept2() {
		// The check follows the checked radio button: a non-empty name for a new album, otherwise
		// a valid combo selection.
		if(radioCreateNewAlbum.isChecked()) {
			// Only the length is checked, so whitespace such as " " counts as a name.
			if(albumName() != null && albumName().length() > 0)
				accept();
			else
				QMessageBox.information(this, "Error", "Please enter the name of the album.\r\n", QMessageBox.StandardButton.Ok);
		}
		else {
			// selectedAlbum returns null when the list is empty or the combo has no current item.
			if(selectedAlbum() != null)
				accept();
			else
				QMessageBox.information(this, "Error", "Please select an album.\r\n", QMessageBox.StandardButton.Ok);
		}
    }
	
	public boolean doCreateNewAlbum() {
		return radioCreateNewAlbum.isChecked();
	}

	public String albumName() {
		return edtAlbumName.text();
	}

	public Album selectedAlbum() {
		int currentIndex = cmbAlbumName.currentIndex();
		// Guards index -1 (empty combo) and indexes past the list end; for example, currentIndex 3
		// with 3 albums returns null.
		if(lAlbums == null || lAlbums.size() == 0 || currentIndex >= lAlbums.size() || currentIndex < 0)
			return null;
		return lAlbums.get(currentIndex);
	}
	
	

}
