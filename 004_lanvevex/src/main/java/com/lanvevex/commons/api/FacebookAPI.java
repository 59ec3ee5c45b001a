/*
 * Holds fixed Facebook endpoint strings, error codes and app identifiers, and drives photo-upload
 * setup through two Qt dialogs. initFacebookForPhotos first checks the two private static session
 * fields. If either is null it runs initNewSession, whose login dialog decides whether to
 * continue. It then fetches the "me/albums" connection through the client, shows the albums in a
 * chooser dialog, and packs the client, chosen album, album name and create-new flag into a
 * FacebookAlbumClient.
 */
package com.lanvevex.commons.api;

import com.restfb.Connection;
import com.restfb.FacebookClient;
import com.restfb.exception.FacebookException;
import com.restfb.types.Album;
import com.trolltech.qt.gui.QDialog;

import java.util.List;

public class FacebookAPI {

	public static final int ALBUM_FULL = 321;
	public static final int TOO_MANY_PENDING_PHOTOS = 325;
	public static final int INVALID_PHOTO_TAG_SUBJECT = 322;
	public static final int TOO_MANY_PENDING_TAGS = 326;

	public final static String login = "https://www.facebook.com/login.php?api_key=YOUR_FACEBOOK_API_KEY&connect_display=popup&v=1.0&next=http://www.facebook.com/connect/login_success.html&cancel_url=http://www.facebook.com/connect/login_failure.html&fbconnect=true&return_session=true&session_key_only=true&req_perms=read_stream,publish_stream,offline_access";
	public final static String urlCreateSession = "https://www.image-suite.example/facebook/authenticate.php";
	/**
	 * The %s slot takes a uuid value when the string is formatted; the next template uses the same
	 * slot.
	 */
	public final static String loginurl = "https://www.image-suite.example/facebook-server/login.php?uuid=%s";
	public final static String getsessionsecreturl = "https://www.image-suite.example/facebook-server/get_session_secret.php?uuid=%s";
	/**
	 * The %s slot takes the api_key value.
	 */
	public final static String epurl = "https://www.facebook.com/connect/prompt_permissions.php?api_key=%s&v=1.0&next=http://www.facebook.com/connect/login_success.html?xxRESULTTOKENxx&display=popup&ext_perm=photo_upload";

	public final static String maxphotosperalbum = "200";
	public final static String AlbumsURL= "me/albums";
	public final static String PhotosURL= "me/photos";
	
	public static final String ClientId = "YOUR_FACEBOOK_APP_ID";
	
	public final static String Redirect_Uri = "https://www.image-suite.example/facebookgraph/gettoken.php";
	/**
	 * Built once at class load by plain concatenation, so Redirect_Uri is inserted as-is, without
	 * URL encoding.
	 */
	public final static String GetToken = "https://graph.facebook.com/oauth/authorize?client_id="+ClientId+"&redirect_uri="+Redirect_Uri+"&scope=user_photos,user_videos,publish_stream";	

	public static boolean isAlreadyAuthenticated = false; 
	
	/**
	 * Both this and session must be non-null for initFacebookForPhotos to skip the login dialog.
	 */
	private static String tempSecret = null;
	private static String session = null;

	public static FacebookClient initFacebook() {
		return null;
	}
	

	public static FacebookAlbumClient initFacebookForPhotos() throws FacebookException {
		if (tempSecret == null || session == null) {
			// A rejected login (-1) ends the call with null; any other dialog result goes on to
			// the album fetch.
			if (FacebookAPI.initNewSession() == -1)
				return null;
		}
	
		List<Album> listAlbums = null;
		FacebookClient fbclient = null;
		Connection<Album> albums = fbclient.fetchConnection("me/albums", Album.class);
		listAlbums = albums.getData();
		
		FacebookChooseAlbumWidget albumChooser = new FacebookChooseAlbumWidget(listAlbums);
		// exec() returns an int, so the Accepted enum is compared through value(); any other
		// result, such as a cancel, yields null.
		if(albumChooser.exec() == QDialog.DialogCode.Accepted.value()){
			FacebookAlbumClient res = new FacebookAlbumClient();
			res.client = fbclient;
			res.albumName = albumChooser.albumName();
			res.doCreateNewAlbum = albumChooser.doCreateNewAlbum();
			res.album = albumChooser.selectedAlbum();
			return res;
		}
		return null;
	}

	/**
	 * Returns -1 only when the login dialog is rejected; every other dialog result counts as
	 * success and gives 0.
	 */
	private static int initNewSession() throws FacebookException {
		FacebookWaitForLoginWidget login = new FacebookWaitForLoginWidget();
		
		if (login.exec() == QDialog.DialogCode.Rejected.value())
			return -1;
		
		return 0;
	}

}
