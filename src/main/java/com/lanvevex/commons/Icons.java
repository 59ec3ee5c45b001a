/*
 * Maps named constants to "classpath:" image locations and builds further locations at run time.
 * Four templates carry a %%%LANGUAGE%%% placeholder that imageTrialpay, upgradeBUY, imagePay and
 * upgradeTrialpay fill with the value of T.currentLanguage() on every call. shippedOr tests
 * whether a resource exists on the classpath and otherwise returns a fallback. forProduct uses it
 * to prefer a product folder's copy of an image, and the format and device lookups build file
 * names from caller text on the same basis. Nothing is cached, so each result reflects the
 * classpath and T.currentLanguage() at the moment of the call.
 */
package com.lanvevex.commons;

/**
 * Resource locations for images, all with the "classpath:" prefix. Several constants point to the
 * same file, e.g. BUY and RATE, or the SORT* entries, so replacing one image changes every
 * constant that uses it.
 */
public class Icons
{
	public final static String LOGO = "classpath:logo.png";
	
	public final static String BOX = "classpath:box.png";
	
	/**
	 * Small flag images, one per constant; only the file name decides which image loads, so US
	 * resolves to uk_small.png.
	 */
	public final static String US = "classpath:uk_small.png";
	public final static String FR = "classpath:france_small.png";
	public final static String JP = "classpath:japan_small.png";
	public final static String DE = "classpath:germany_small.png";
	public final static String ES = "classpath:spain_small.png";
	public final static String SV = "classpath:sweden_small.png";
	public final static String RU = "classpath:russia_small.png";
	public final static String CN = "classpath:china_small.png";
	public final static String NL = "classpath:netherlands_small.png";
	public final static String PR = "classpath:portugal_small.png";
	public final static String AR = "classpath:saudiarabia_small.png";
	public final static String IT = "classpath:italy_small.png";
	
	/**
	 * Animated GIF, unlike the static PNG/BMP entries.
	 */
	public final static String INPROGRESS = "classpath:roller.gif";
	public final static String CONFIG = "classpath:config.png";
	public final static String UPDATE = "classpath:update.png";
	public final static String ADVANCED = "classpath:query.png";
	
	public final static String BUY = "classpath:iconshock/48/star_48.png";
	
	public final static String CONTENTABW = "classpath:contenta-bw.png";
	/**
	 * CONTENTA and FOLDER_IMAGE resolve to the same contenta.png, while CONTENTABW is a separate
	 * file.
	 */
	public final static String CONTENTA = "classpath:contenta.png";
	public final static String MUSIC_IMAGE = "classpath:music.png";
	public final static String FOLDER_IMAGE = "classpath:contenta.png";
	public final static String UNKNOWN_IMAGE = "classpath:unknown.png";
	/**
	 * Returned unchanged by WINDOW_ICON(String) for an empty or null tinyurl, and used as the base
	 * path when looking for a product's own window icon.
	 */
	public final static String WINDOW_ICON = "classpath:iconshock/48/mypc_48.png";
	/**
	 * BMP files, not PNG; any transparency has to come from the loader.
	 */
	public final static String UNDO = "classpath:undo.bmp";
	public final static String REDO = "classpath:redo.bmp";
	public final static String CLOSE = "classpath:close.bmp";
	public final static String FILE_SYSTEM = "classpath:savelocal.bmp";
	public final static String FILETYPE = "classpath:iconshock/48/file_48.png";
	public final static String SAVED_QUERIES = "classpath:iconshock/48/file_search_48.png";
	public final static String SEARCHSIMILAR = "classpath:iconshock/48/visual_warnings_48.png";
	public final static String SEARCHSIMILARVISUAL = "classpath:iconshock/48/colors_search_48.png";
	public final static String SEARCHSIMILARMETADATA = "classpath:iconshock/48/draw_pen_search_48.png";
	public final static String CREATE = "classpath:iconshock/48/add_48.png";
	public final static String FOLDER_CREATE = "classpath:iconshock/48/folder_add_48.png";
	public final static String REPORTER_WRITE = "classpath:iconshock/48/reporter_write_48.png";
	public final static String PHOTOGRAPHER = "classpath:iconshock/48/photographer_48.png";
	public final static String IMAGE_SIZE = "classpath:iconshock/48/image_size_48.png";
	public final static String FOTO_ALBUM = "classpath:iconshock/48/foto_album_48.png";
	public final static String FLIP_HORIZONTAL = "classpath:iconshock/48/flip_horizontal_48.png";
	public final static String FLIP_VERTICAL = "classpath:iconshock/48/flip_vertical_48.png";
	public final static String CROP = "classpath:iconshock/48/crop_48.png";
	public final static String CONTRAST = "classpath:iconshock/48/contrast_48.png";
	public final static String COLORMIXER = "classpath:iconshock/48/color_mixer_48.png";
	public final static String COLORBW = "classpath:iconshock/48/colors_bw_48.png";
	public final static String COLORSEPIA = "classpath:iconshock/48/colors_sepia_48.png";
	public final static String BLUR = "classpath:iconshock/48/blur_48.png";
	public final static String BRIGHT = "classpath:iconshock/48/bright_48.png";
	/**
	 * CAPTURE and SCREENSHOT share capture_48.png, just as FILETYPE and SHELLOPEN share
	 * file_48.png.
	 */
	public final static String CAPTURE = "classpath:iconshock/48/capture_48.png";
	public final static String COLOR = "classpath:iconshock/48/colors_48.png";
	public final static String ACTUALSIZE = "classpath:iconshock/48/windows_window_reload_48.png";
	public final static String BESTFIT = "classpath:iconshock/48/windows_window_zoom_48.png";
	public final static String ZOOM = "classpath:iconshock/48/zoom_48.png";
	public final static String ZOOMIN = "classpath:iconshock/48/zoom_in_48.png";
	public final static String ZOOMOUT = "classpath:iconshock/48/zoom_out_48.png";
	public final static String SHELLOPEN = "classpath:iconshock/48/file_48.png";
	public final static String SHELLEDIT = "classpath:iconshock/48/script_editor_48.png";
	public final static String SCREENSHOT = "classpath:iconshock/48/capture_48.png";
	public final static String FILESIZE = "classpath:iconshock/48/database_48.png";
	public final static String SHOWDIALOG = "classpath:iconshock/48/progress_bar_48.png";
	public final static String EXIT = "classpath:iconshock/48/document_close_48.png";
	public final static String SELECTALL = "classpath:iconshock/48/document_add_48.png";
	public final static String SHOWTIMELINE = "classpath:iconshock/48/calendar_48.png";
	public final static String FEEDBACK = "classpath:iconshock/48/buddy_48.png";
	public final static String SUMMARY = "classpath:iconshock/48/photo_gallery_48.png";
	public final static String SHOWANNOTATION = "classpath:iconshock/48/handwrite_message_48.png";
	public final static String SHOWTABLE = "classpath:iconshock/48/profile_48.png";
	public final static String SHOWTHUMBS = "classpath:iconshock/48/thumbnail_48.png";
	public final static String RENAME = "classpath:iconshock/48/document_save_48.png";
	public final static String DELETE = "classpath:iconshock/48/trash_48.png";
	public final static String PAYMENT = "classpath:iconshock/48/unlock_48.png";
	public final static String CHECKUPDATE = "classpath:iconshock/48/hand_reload_48.png";
	public final static String KEYWORD = "classpath:iconshock/48/notepad_write_48.png";
	public final static String FRIENDS = "classpath:iconshock/48/group_48.png";
	public final static String RATE = "classpath:iconshock/48/star_48.png";
	public final static String TIME = "classpath:iconshock/48/clock_48.png";
	/**
	 * Also the fallback that getAudioFormat returns when no format image is shipped.
	 */
	public final static String MUSIC = "classpath:iconshock/48/music_48.png";
	public final static String PHOTO = "classpath:iconshock/48/photo_camera_48.png";
	/**
	 * Also the fallback that getVideoFormat returns when no format image is shipped.
	 */
	public final static String VIDEO = "classpath:iconshock/48/video_48.png";
	public final static String SEARCH = "classpath:iconshock/48/binoculares_48.png";
	/**
	 * Also the fallback that getDevice returns when no device image is shipped.
	 */
	public final static String FULLSCREEN = "classpath:iconshock/48/computer_48.png";
	public final static String PLAY = "classpath:iconshock/48/play_48.png";
	public final static String STOP = "classpath:iconshock/48/stop_48.png";
	/**
	 * BACK and PREVIOUS point to the same back_48.png, and FORWARD and NEXT to the same
	 * next_48.png.
	 */
	public final static String BACK = "classpath:iconshock/48/back_48.png";
	public final static String FORWARD = "classpath:iconshock/48/next_48.png";
	public final static String UP = "classpath:iconshock/48/up_48.png";
	public final static String DOWN = "classpath:iconshock/48/down_48.png";
	/**
	 * MUTE and VOLUME sit at the classpath root rather than in the iconshock folder.
	 */
	public final static String MUTE = "classpath:mute.png";
	public final static String VOLUME = "classpath:volume.png";
	public final static String FILTER = "classpath:iconshock/48/spam_filtering_down_48.png";
	public final static String CONFIGURE = "classpath:iconshock/48/gear_48.png";
	public final static String MAIL = "classpath:iconshock/48/web_mail_48.png";
	public final static String CUT = "classpath:iconshock/48/scissors_48.png";
	public final static String COPY = "classpath:iconshock/48/copy_48.png";
	public final static String PASTE = "classpath:iconshock/48/paste_48.png";
	public final static String HELP = "classpath:iconshock/48/help_48.png";
	public final static String TRANSFORM = "classpath:iconshock/48/paint_48.png";
	public final static String ROTATELEFT = "classpath:iconshock/48/rotate_90_cc_48.png";
	public final static String ROTATERIGHT = "classpath:iconshock/48/rotate_90_c_48.png";
	public final static String SHOWFILMSTRIP = "classpath:iconshock/48/scene_48.png";
	public final static String CANCEL = "classpath:iconshock/48/cancel_48.png";
	public final static String SAVE = "classpath:iconshock/48/save_48.png";
	/**
	 * SORTFILENAMES, SORTSIMILARITIES and ORDERBY share one image; both date sorts share another,
	 * and the type, size and directory sorts share a third.
	 */
	public final static String SORTFILENAMES = "classpath:iconshock/48/table_footer_down_48.png";
	public final static String SORTFAVORITES = "classpath:iconshock/48/table_footer_fav_48.png";
	public final static String SORTCREATIONDATES = "classpath:iconshock/48/table_footer_clock_48.png";
	public final static String SORTMODIFYDATES = "classpath:iconshock/48/table_footer_clock_48.png";
	public final static String SORTFILETYPES = "classpath:iconshock/48/table_footer_info_48.png";
	public final static String SORTFILESIZES = "classpath:iconshock/48/table_footer_info_48.png";
	public final static String SORTDIRECTORIES = "classpath:iconshock/48/table_footer_info_48.png";
	public final static String SORTSIMILARITIES = "classpath:iconshock/48/table_footer_down_48.png";
	/**
	 * The plain table_footer image, distinct from every SORT entry.
	 */
	public final static String UNSORTED = "classpath:iconshock/48/table_footer_48.png";
	public final static String ORDERBY = "classpath:iconshock/48/table_footer_down_48.png";
	public final static String RESIZE_THUMBS = "classpath:iconshock/48/views_48.png";
	public final static String GPS = "classpath:iconshock/48/world_48.png";
	public final static String AUTHOR = "classpath:iconshock/48/admin_48.png";
	/**
	 * The video transport images live at the classpath root and differ from the iconshock PLAY and
	 * STOP images.
	 */
	public final static String REWIND = "classpath:rewind.png";
	public final static String PLAYVIDEO = "classpath:play.png";
	public final static String PAUSEVIDEO = "classpath:pause.png";
	public final static String STOPVIDEO = "classpath:stop.png";
	public static String FAST_FORWARD = "classpath:fforward.png";
	public final static String PREVIOUS = "classpath:iconshock/48/back_48.png";
	public final static String NEXT = "classpath:iconshock/48/next_48.png";
	public final static String OK = "classpath:iconshock/48/ok_48.png";
	public final static String BOOK_ZOOM = "classpath:iconshock/48/book_zoom_48.png";
	public final static String PDF = "classpath:pdf.png";
	public final static String MAGICWARD = "classpath:iconshock/48/magic_ward_48.png";
	
	// language dependent icons
	public final static String UPGRADE_BUY="classpath:%%%LANGUAGE%%%/buy-upgrade.png";
	public final static String UPGRADE_TRIALPAY="classpath:%%%LANGUAGE%%%/trialpay-upgrade.png";
	/**
	 * Besides imagePay(), this template is the base that imagePay(String) passes to forProduct
	 * once the placeholder is filled.
	 */
	public final static String IMAGE_PAY="classpath:%%%LANGUAGE%%%/buy.png";
	public final static String IMAGE_TRIALPAY="classpath:%%%LANGUAGE%%%/trialpay.png";
	/**
	 * No placeholder: these two are not language dependent despite their position.
	 */
	public final static String FIRST_STEP="classpath:firststep.png";
	public final static String BUY_INFO="classpath:buyinfo.png";
	
	//======================================================================
	public static String imageTrialpay()
	{
		// replaceAll treats the replacement as a regex replacement string, so a language value
		// containing "$" or "\" would be interpreted rather than inserted literally. The same
		// applies to the three methods below.
		String path = Icons.IMAGE_TRIALPAY.replaceAll("%%%LANGUAGE%%%", T.currentLanguage());
		return path;
	}
	
	//======================================================================
	public static String upgradeBUY()
	{
		// Same substitution as imageTrialpay applied to UPGRADE_BUY; the result is rebuilt on each
		// call, so it follows whatever T.currentLanguage() returns at that moment.
		String path = Icons.UPGRADE_BUY.replaceAll("%%%LANGUAGE%%%", T.currentLanguage());
		return path;
	}
	
	//======================================================================
	public static String imagePay()
	{
		// If T.currentLanguage() returned "de", this would give "classpath:de/buy.png".
		String path = Icons.IMAGE_PAY.replaceAll("%%%LANGUAGE%%%", T.currentLanguage());
		return path;
	}
	
	//======================================================================
	public static String upgradeTrialpay()
	{
		// Same substitution applied to UPGRADE_TRIALPAY.
		String path = Icons.UPGRADE_TRIALPAY.replaceAll("%%%LANGUAGE%%%", T.currentLanguage());
		return path;
	}
	
	//======================================================================
	/**
	 * The given "classpath:" path when that image is shipped, otherwise the fallback.
	 */
	private static String shippedOr(String path, String fallback)
	{
		// The first "classpath:".length() characters are cut without checking them, so the path
		// must carry that prefix; every caller here passes one. Adding "/" makes getResource
		// resolve from the classpath root instead of the package of Icons, e.g.
		// "classpath:formats/mp4.png" is looked up as "/formats/mp4.png". A null result means the
		// image is absent and the fallback is returned.
		if (Icons.class.getResource("/" + path.substring("classpath:".length())) != null)
			return path;
		return fallback;
	}
	
	/**
	 * A product may ship its own version of a shared image in a folder named after its tinyurl,
	 * e.g. "classpath:converter-app.example/iconshock/48/mypc_48.png" for WINDOW_ICON.
	 */
	private static String forProduct(String tinyurl, String path)
	{
		// A null or empty tinyurl skips the resource lookup and keeps the shared image.
		if (tinyurl == null || tinyurl.length() == 0)
			return path;
		// The tinyurl folder is inserted directly after the prefix. replaceFirst treats its
		// replacement as a regex replacement string, so "$" or "\" in the tinyurl would be
		// interpreted rather than inserted. The fallback is the unprefixed path, so a product
		// without its own copy still gets the shared image.
		return shippedOr(path.replaceFirst("classpath:", "classpath:" + tinyurl + "/"), path);
	}
	
	//======================================================================
	/**
	 * Window icon of the product with this tinyurl; "" gives the shared WINDOW_ICON.
	 */
	public static String WINDOW_ICON(String tinyurl)
	{
		// For tinyurl "x" this checks "/x/iconshock/48/mypc_48.png" and returns WINDOW_ICON when
		// that resource is missing.
		return forProduct(tinyurl, WINDOW_ICON);
	}
	
	//======================================================================
	public static String imagePay(String tinyurl)
	{
		// The language placeholder is filled first and the product folder is inserted ahead of it,
		// giving "classpath:<tinyurl>/<language>/buy.png"; if that copy is missing, the
		// language-only path is returned.
		return forProduct(tinyurl, imagePay());
	}
	
	//======================================================================
	/**
	 * Icons of the formats and devices offered by the video and audio choosers, e.g.
	 * "classpath:formats/mp4.png" or "classpath:devices/google_android.png", with the generic
	 * video, music or device icon when none is shipped for that name.
	 */
	public static String getVideoFormat(String extension)
	{
		// Only the case of the extension is changed, so "MP4" and "mp4" both look for mp4.png,
		// while a leading dot would stay in the file name. A null extension throws.
		return shippedOr("classpath:formats/" + extension.toLowerCase() + ".png", VIDEO);
	}
	
	public static String getAudioFormat(String extension)
	{
		// Audio and video share the formats folder, so an extension with a shipped image gets the
		// same icon from both methods; only the fallback differs.
		return shippedOr("classpath:formats/" + extension.toLowerCase() + ".png", MUSIC);
	}
	
	public static String getDevice(String device)
	{
		// The name is lowercased and each space becomes an underscore, so "Google Android" looks
		// for "classpath:devices/google_android.png"; other whitespace and punctuation are kept as
		// given.
		return shippedOr("classpath:devices/" + device.toLowerCase().replace(' ', '_') + ".png", FULLSCREEN);
	}
}
