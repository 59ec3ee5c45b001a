package com.lanvevex.commons.metadata;

/**
 * The metadata names the application edits, per kind of file, and the exiftool groups it shows.
 */
public abstract class AbstractMetadata {

	/**
	 * XMP tags of photos.
	 */
	public static final String[] PHOTO_TAGS = { "Creator", "Description", "Location", "Subject", "Title" };

	/**
	 * Tags of videos.
	 */
	public static final String[] VIDEO_TAGS = { "Cast", "Company", "Director", "Genre", "Language", "PlotKeywords",
			"PlotOutline", "Title", "Writers" };

	/**
	 * ID3 tags of music.
	 */
	public static final String[] MUSIC_TAGS = { "Album", "Artist", "Genre", "Title", "Track", "Year" };

	/**
	 * Groups as exiftool names them ("---- EXIF ----"), plus the VIDEO group of the video tags,
	 * in the order they are offered; the first is shown by default.
	 */
	private static final String[] GROUP_IDS = { "EXIF", "XMP", "IPTC", "File", "Composite", "MakerNotes", "ID3", "MPEG",
			"VIDEO", "QuickTime", "RIFF", "JFIF", "ICC_Profile", "Photoshop", "PNG", "GIF", "PDF" };

	public static String[] getArrGroupIds() {
		return GROUP_IDS.clone();
	}
}
