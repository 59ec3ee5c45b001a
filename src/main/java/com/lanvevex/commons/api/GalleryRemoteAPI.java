/*
 * Gives a static front end to the gallery model classes: each call builds a fresh Gallery with the
 * fixed site address and the given credentials. Work is reported through the shared UploadProgress
 * up. init loads properties once as a read-only defaults file, and main calls it before listing
 * album names and titles.
 */
package com.lanvevex.commons.api;

import com.lanvevex.commons.api.gallery.UploadProgress;
import com.lanvevex.commons.api.gallery.model.Album;
import com.lanvevex.commons.api.gallery.model.Gallery;
import com.lanvevex.commons.api.gallery.prefs.PropertiesFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryRemoteAPI {
	private static final String GALLERY = "https://www.converter-site.example/gallery";
	public static PropertiesFile properties;
	public static UploadProgress up = new UploadProgress();

	public static void init() {
		if (properties == null) {
			properties = new PropertiesFile("defaults", "defaults");
			properties.setReadOnly();
		}
	}

	public static void main(String[] args) {
		init();
		List<Album> lAlbums = GalleryRemoteAPI.getAlbums("demo_user", "YOUR_PASSWORD", false);
		if (lAlbums == null) {
			return;
		}

		for (Album alb : lAlbums) {
			System.out.println(alb.getName() + " - " + alb.getTitle());
		}

	}

	/**
	 * The server may assign another name, so the album takes that name before its properties are
	 * fetched. The returned object then refers to the album that was created.
	 */
	public static Album createAlbum(String username, String password, Album newAlbum) {
		final Gallery gall = getGallery(username, password, up);

		final String newAlbumName = gall.doNewAlbum(newAlbum, up);
		if (!newAlbumName.equals(newAlbum.getName())) {
			newAlbum.setName(newAlbumName);
		}
		newAlbum.fetchAlbumProperties(up);

		return newAlbum;
	}

	/**
	 * Returns writable albums, each with its images fetched first. When includeRoot is set, it
	 * also returns non-writable albums at depth 1. Gives null when fetching produced no list.
	 */
	public static List<Album> getAlbums(final String username, final String password, final boolean includeRoot) {

		final Gallery gall = getGallery(username, password, up);

		gall.doFetchAlbums(up, false);

		final List<Album> flatList = gall.getFlatAlbumList();
		if (flatList == null) {
			return null;
		}
		final List<Album> lAlbums = new ArrayList<Album>();
		for (Album alb : gall.getFlatAlbumList()) {
			if (alb.getCanWrite()) {
				alb.fetchAlbumImages(up, false, 1, false);
				lAlbums.add(alb);
			}
			else if (includeRoot && alb.getAlbumDepth() == 1) {
				lAlbums.add(alb);
			}
		}
		return lAlbums;
	}

	/**
	 * Builds a local Album named albumId from the file paths, places it under a new root album,
	 * and uploads its files; the album is not fetched from the server first.
	 */
	public static void uploadPictures(final String username, final String password, final String albumId, final List<String> lPictures) {
		final Gallery gall = getGallery(username, password, up);

		Album album = new Album(gall);
		album.setName(albumId);
		int nbPictures = lPictures.size();
		File[] arrFs = new File[nbPictures];
		for (int i = 0; i < nbPictures; i++) {
			arrFs[i] = new File(lPictures.get(i));
		}
		album.addPictures(arrFs);
		gall.createRootAlbum().add(album);

		gall.doUploadFiles(up, false);
	}

	public static Gallery getGallery(String username, String password, UploadProgress up) {
		Gallery gall = new Gallery(up);
		gall.setStUrlString(GALLERY);
		gall.setUsername(username);
		gall.setPassword(password);
		return gall;
	}

}
