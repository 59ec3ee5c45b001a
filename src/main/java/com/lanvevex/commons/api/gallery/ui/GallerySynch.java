/*
 * Callbacks that GalleryManager calls for logout, resync after album creation, and album
 * selection.
 */
package com.lanvevex.commons.api.gallery.ui;

public interface GallerySynch {

	public void logout();

	public void synch();

	public void embed(String username, String password, String albumName);

}
