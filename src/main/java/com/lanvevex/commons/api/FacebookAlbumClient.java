package com.lanvevex.commons.api;

import com.restfb.FacebookClient;
import com.restfb.types.Album;

/**
 * The result of the album chooser: the connected client, and either the name of a new album to
 * create (doCreateNewAlbum) or the existing album chosen.
 */
public class FacebookAlbumClient {

	public FacebookClient client;
	public String albumName;
	public boolean doCreateNewAlbum;
	public Album album;
}
