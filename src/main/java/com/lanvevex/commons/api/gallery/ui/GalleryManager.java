/*
 * Shows an account's albums side by side: a list for choosing the upload target, with a thumbnail
 * strip of the selected album to its left. setInfo supplies the credentials and albums, takes out
 * the depth-1 root album and lists the rest. Changing the selection calls the GallerySynch
 * parent's embed and redraws the thumbnails. The create button runs CreateNewGalleryDialog,
 * creates the album under the root through GalleryRemoteAPI and asks the parent to synch.
 * Credentials, albums and rootAlbum are set by setInfo and read by the other actions.
 */
package com.lanvevex.commons.api.gallery.ui;

import com.lanvevex.commons.api.GalleryRemoteAPI;
import com.lanvevex.commons.api.gallery.model.Album;
import com.lanvevex.commons.api.gallery.model.Gallery;
import com.lanvevex.commons.api.gallery.model.Picture;
import com.lanvevex.commons.util.Util;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QListWidget;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;
import com.trolltech.qt.webkit.QWebView;

import java.net.URL;
import java.util.List;

public class GalleryManager extends QWidget {

	private GallerySynch parent;
	private QLabel lblGalleries;
	private QListWidget listGalleries;
	private QPushButton butCreateGallery;
	/**
	 * Indices match the rows of listGalleries, which getSelectedAlbum relies on.
	 */
	private List<Album> albums;
	private Album rootAlbum;
	private String username;
	private String password;
	private QPushButton butLogout;
	private QPushButton butViewGallery;
	private QWebView lblAlbum;

	public GalleryManager(GallerySynch parent) {

		this.parent = parent;

		final String strGalleryWhere = "Gallery where to upload:";
		final String str_login_first = "Login first";
		final String strCreateNew = "Create new gallery";
		final String strLogout = "Log out";
		final String strViewgallery = "View gallery";

		lblAlbum = new QWebView();

		lblGalleries = new QLabel(strGalleryWhere);
		listGalleries = new QListWidget();
		listGalleries.addItem(str_login_first);
		butLogout = new QPushButton(strLogout);
		butViewGallery = new QPushButton(strViewgallery);
		butCreateGallery = new QPushButton(strCreateNew);

		QHBoxLayout layoutBut = new QHBoxLayout();
		layoutBut.addStretch();
		layoutBut.addWidget(butCreateGallery);

		QHBoxLayout layoutBut2 = new QHBoxLayout();
		layoutBut2.addStretch();
		layoutBut2.addWidget(butLogout);
		layoutBut2.addWidget(butViewGallery);
		
		QVBoxLayout layout = new QVBoxLayout();
		layout.addLayout(layoutBut2);
		layout.addWidget(lblGalleries);
		layout.addWidget(listGalleries);
		layout.addLayout(layoutBut);
		layout.addStretch();
		
		QHBoxLayout finalLayout = new QHBoxLayout();
		finalLayout.addWidget(lblAlbum);
		finalLayout.addLayout(layout);
		
		setLayout(finalLayout);

		listGalleries.currentRowChanged.connect(this,
				"selectedGalleryChanged(int)");
		butLogout.clicked.connect(parent, "logout()");
		butCreateGallery.clicked.connect(this, "createNewGallery()");
		butViewGallery.clicked.connect(this, "viewGallery()");
		lblAlbum.setMaximumWidth(176);

	}

	/**
	 * Uses the album name as the item id in the page link and opens it with Util.openLink; returns
	 * without doing anything when no album is selected.
	 */
	public void viewGallery() {
		
		Album alb = getSelectedAlbum();
		if(alb==null) return;
		
		 String link = "http://www.photo-gallery.example/gallery/main.php?g2_itemId=%%%GALLERY%%%";
		 link = link.replaceAll("%%%GALLERY%%%", alb.getName());
		 	Util.openLink(link);
		
	}

	/**
	 * The row argument is ignored; the album is read back through getSelectedAlbum from the
	 * widget's current index.
	 */
	public void selectedGalleryChanged(int row) {

		Album alb = getSelectedAlbum();
		if(alb==null) return;
		
		String albName = getSelectedAlbum().getName();
		parent.embed(username, password, albName);

		String link = "http://www.photo-gallery.example/gallery/main.php?g2_view=imageblock.External&g2_blocks=randomAlbum&g2_show=specificItem&g2_itemId=%%%GALLERY%%%";	
		link = link.replaceAll("%%%GALLERY%%%", albName);
		
	    String html = "<html><body>";
		// Each thumbnail URL is escaped before it goes into the single-quoted src attribute, so a
		// quote in it cannot end the attribute early.
		for (Picture pict : alb.getPicturesList()){
			URL url = pict.getUrlThumbnail();
			html+="<img src='"+escapeAttribute(url.toString())+"' border=0/> ";
		}
		html += "</body></html>";
		lblAlbum.setHtml(html);
		
	}

	/**
	 * Single pass per character, so inserted entities are never escaped again. Example: a&b'c
	 * becomes a&amp;b&#39;c.
	 */
	private static String escapeAttribute(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 
	 * @param user
	 * @param pass
	 * @param albums
	 */
	public void setInfo(String user, String pass, List<Album> albums) {
		
		username = user;
		password = pass;
		this.albums = albums;

		// The widget is cleared before the null check, so a null album list leaves it empty, and
		// getSelectedAlbum then returns null.
		listGalleries.clear();
		
		if(albums==null) return;
		
		// the root album is not listed, it only serves as parent for new ones
		for (int i = albums.size()-1;i>=0;i--) { 
			final Album alb = albums.get(i);
			
			if (alb.getAlbumDepth() == 1) {
				rootAlbum = alb;
				albums.remove(alb); 
			}
		};

		for (Album alb : albums) {
			listGalleries.addItem(alb.getTitle());
		}

		// Moving from the cleared state to row 0 changes the current row, so
		// selectedGalleryChanged runs for the first album.
		listGalleries.setCurrentRow(0);

		// enabling all the buttons
		setEnabled(true);
		
	}

	public void createNewGallery() {

		Gallery gallery = GalleryRemoteAPI.getGallery(username, password,
				GalleryRemoteAPI.up);

		Album newAlbum = new Album(gallery);

		CreateNewGalleryDialog d = new CreateNewGalleryDialog(newAlbum);
		// exec() blocks until OK or Cancel is pressed; only on OK is the album given its parent,
		// created remotely and the parent resynced.
		if (d.exec() == QDialog.DialogCode.Accepted.value()) {
			Album a = d.getAlbum();
			a.setParent(rootAlbum);
			GalleryRemoteAPI.createAlbum(username, password, a);
			parent.synch();
		}
	}

	/**
	 * 
	 * @return the album selected in the list, or null if there is none
	 */
	public Album getSelectedAlbum() {

		if(albums==null) return null;
		if(listGalleries==null) return null;
		
		int row;
		// A missing current index counts as row 0; a row of -1 (no selection) or a row past the
		// end yields null.
		if(listGalleries.currentIndex()==null){
			row = 0;
		}else{
			row = listGalleries.currentIndex().row();
		}
		
		if(row < 0 || row >= albums.size()) return null;
		
		return albums.get(row);
	}

}
