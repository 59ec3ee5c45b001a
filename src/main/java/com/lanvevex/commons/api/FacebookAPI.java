/*
 * Holds the Facebook endpoint URLs and constants, and runs an interactive flow for choosing a
 * target photo album. initFacebookForPhotos first shows a login wait dialog through initNewSession
 * when the static tempSecret or session field is null. It then fetches the user's albums from the
 * me/albums connection and hands them to FacebookChooseAlbumWidget. If that dialog is accepted,
 * its choices are copied into a new FacebookAlbumClient. A cancelled login or a rejected album
 * dialog yields null instead of a client.
 */
package com.lanvevex.commons.api;

import com.restfb.Connection;
import com.restfb.FacebookClient;
import com.restfb.exception.FacebookException;
import com.restfb.types.Album;
import com.trolltech.qt.gui.QDialog;

import java.util.List;

public class FacebookAPI {



      public static final String login="http://www.facebook.com/login.php?api_key=YOUR_API_KEY&connect_display=popup&v=1.0&next=http://www.facebook.com/connect/login_success.html&cancel_url=http://www.facebook.com/connect/login_failure.html&fbconnect=true&return_session=true&session_key_only=true&req_perms=read_stream,publish_stream,offline_access";
      public static final String urlCreateSession="http://www.albumsync.example/facebook/authenticate.php";
      /**
       * These are format strings: the %s in loginurl and getsessionsecreturl fills the uuid query
       * value, and the %s in epurl fills the api_key.
       */
      public static final String loginurl="http://www.albumsync.example/facebook-server/login.php?uuid=%s";
      public static final String getsessionsecreturl="http://www.albumsync.example/facebook-server/get_session_secret.php?uuid=%s";
      public static final String epurl="http://www.facebook.com/connect/prompt_permissions.php?api_key=%s&v=1.0&next=http://www.facebook.com/connect/login_success.html?xxRESULTTOKENxx&display=popup&ext_perm=photo_upload";
      /**
       * Held as a String rather than an int, so callers that need a count must parse it.
       */
      public static final String maxphotosperalbum="200";
   
      public static final String AlbumsURL="me/albums";
      public static final String PhotosURL="me/photos";
      public static final String ClientId="YOUR_CLIENT_ID";
      public static final String Redirect_Uri="http://www.albumsync.example/facebookgraph/gettoken.php";

      /**
       * Built by concatenating ClientId and Redirect_Uri, with the redirect URI inserted
       * unencoded; the requested scope is user_photos, user_videos and publish_stream.
       */
      public static final String GetToken="https://graph.facebook.com/oauth/authorize?client_id="+ClientId+"&redirect_uri="+Redirect_Uri+"&scope=user_photos,user_videos,publish_stream";
   
      
   
      public static FacebookClient initFacebook()
      {
    	  return null;
      }
      
      public static FacebookAlbumClient initFacebookForPhotos() throws FacebookException
      { 
    	  // Either missing value triggers the login dialog, and a cancelled dialog (-1) returns
    	  // null before any album is fetched.
    	  if(tempSecret == null || session == null)
    	  {
    		  if(initNewSession() == -1)
    			  return null;
    	  }
    	  
    	  FacebookClient client = null;
		
		// retrieve all photo albums which are allowed to be accessed by the current app user
		Connection<Album> myAlbums = client.fetchConnection(AlbumsURL, Album.class);
		
		
		// getData gives only the page of albums held in this connection; further pages are not
		// followed here.
		List<Album> lAlbums = myAlbums.getData();
		
		 // exec blocks until the dialog closes, and the dialog only accepts once its own check in
		 // accept2 has passed.
		 FacebookChooseAlbumWidget facebookwidget  = new FacebookChooseAlbumWidget(lAlbums);
		 if (facebookwidget.exec() == QDialog.DialogCode.Accepted.value()) {
			 
			 // The fields are read after the dialog has closed, so they reflect the final radio
			 // choice, typed text and combo selection.
			 FacebookAlbumClient facebook = new FacebookAlbumClient();
			 facebook.client = client;
			 facebook.albumName = facebookwidget.albumName();
			 facebook.doCreateNewAlbum = facebookwidget.doCreateNewAlbum();
			 facebook.album =  facebookwidget.selectedAlbum();
			 return facebook;
		 }
		 else
		 {
			 return null;
		 }
		
      }




	/**
	 * Shows the dialog that waits for the user to log in.
	 * @return -1 if the user cancelled the dialog, 0 otherwise
	 * @throws FacebookException 
	 */
	private static int initNewSession() throws FacebookException {
	  FacebookClient client = null;
	  FacebookWaitForLoginWidget facebookwidget  = new FacebookWaitForLoginWidget();
		
		// Only an explicit rejection maps to -1; any other result code counts as success.
		if (facebookwidget.exec() == QDialog.DialogCode.Rejected.value()) {
			return -1;
		}
		return 0;
		
	}




	public static boolean isAlreadyAuthenticated = false;
	/**
	 * Login state checked by initFacebookForPhotos; while either value is null, each call shows
	 * the login dialog again.
	 */
	private static String tempSecret;
	private static String session;




	public static final int ALBUM_FULL=321;
	public static final int INVALID_PHOTO_TAG_SUBJECT=322;
	public static final int TOO_MANY_PENDING_PHOTOS=325;
	public static final int TOO_MANY_PENDING_TAGS=326;


}
