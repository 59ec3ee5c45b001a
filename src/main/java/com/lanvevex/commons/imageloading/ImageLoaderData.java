package com.lanvevex.commons.imageloading;

import java.util.ArrayList;
import java.util.List;

/**
 * Lightweight data holder of the pixmaps read by the ImageLoader, with no
 * interface with the View.
 * 
 * 
 */
public class ImageLoaderData {

	/** List of lazypixmap read by the imageloader. */
	private List<LazyPixmap> pixmaps = null;

	/**
	 * @return the number of images read
	 */
	public int size() {
		// pixmaps stays null until init, add or insert. Readers treat null as empty: size 0, an
		// empty path list, a null pixmap and "" for fullpath.
		if (pixmaps == null) {
			return 0;
		}
		return pixmaps.size();
	}

	/**
	 * @return a list of the full path identifying each image read
	 */
	public List<String> fullpaths() {
		List<String> ret = new ArrayList<String>();
		if (pixmaps == null) {
			return ret;
		}
		for (int i = 0; i < size(); i++) {
			ret.add(pixmaps.get(i).fullpath());
		}
		return ret;
	}

	/**
	 * @param i
	 * @return the pixmap, null if no data has been initialized
	 */
	public LazyPixmap pixmap(int i) {
		if (pixmaps == null) {
			return null;
		}
		return pixmaps.get(i);
	}

	/**
	 * @param row
	 * @return the full path
	 */
	public String fullpath(int row) {
		if (pixmaps == null) {
			return "";
		}
		return pixmaps.get(row).fullpath();
	}

	/**
	 * @param path
	 * @return the first row holding this full path, -1 if none
	 */
	public int findrow(String path) {
		for (int i = 0; i < size(); i++) {
			if (pixmaps.get(i).fullpath().equals(path)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Replace the pixmap of an existing row
	 * 
	 * @param row
	 * @param value
	 */
	public void set(int row, LazyPixmap value) {
		pixmaps.set(row, value);
	}

	/**
	 * Reset pixmaps to a new empty list
	 */
	protected void init() {
		// Replaces the list, so every row index from before is invalid afterwards.
		pixmaps = new ArrayList<LazyPixmap>();
	}

	/**
	 * Remove row from the data
	 * 
	 * @param i
	 */
	protected void remove(int i) {
		if (pixmaps == null) {
			return;
		}
		// Index-based removal, so later rows move down by one. An index out of range throws
		// IndexOutOfBoundsException.
		pixmaps.remove(i);
	}

	/**
	 * Add row to the data
	 * 
	 * @param row
	 * @param value
	 */
	protected void insert(int row, LazyPixmap value) {
		if (pixmaps == null) {
			init();
		}
		// Later rows move up by one; row may equal size() to append.
		pixmaps.add(row, value);
	}

	/**
	 * Add a new value to the data
	 * 
	 * @param value
	 */
	protected void add(LazyPixmap value) {
		if (pixmaps == null) {
			init();
		}
		pixmaps.add(value);
	}
}
