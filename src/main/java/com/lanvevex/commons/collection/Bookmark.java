package com.lanvevex.commons.collection;

/**
 * A bookmarked item of the collection: the title shown under it and the image file of its
 * thumbnail.
 */
public class Bookmark {

	private final String title;

	private final String thumbnail;

	public Bookmark(String title, String thumbnail) {
		this.title = title;
		this.thumbnail = thumbnail;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * @return the path of the image used as thumbnail
	 */
	public String getThumbnail() {
		return thumbnail;
	}
}
