package com.lanvevex.commons.cache;

import com.lanvevex.commons.imageloading.LazyPixmap;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory cache of the loaded thumbnails (LazyPixmap), keyed by file path. It is shared by the
 * loader threads, so every access is synchronized.
 */
public class MemoryCacheManager {

	private final Map<String, LazyPixmap> imageCache = new HashMap<String, LazyPixmap>();

	/**
	 * @return the cached pixmap of the path, null when none
	 */
	public synchronized LazyPixmap getImageCache(String path) {
		return imageCache.get(path);
	}

	public synchronized void putImageCache(String path, LazyPixmap pixmap) {
		imageCache.put(path, pixmap);
	}

	/**
	 * Forgets every cached pixmap.
	 */
	public synchronized void clearImageCache() {
		imageCache.clear();
	}

	/**
	 * Forgets the cached pixmap of one path.
	 */
	public synchronized void clearImageCache(String path) {
		imageCache.remove(path);
	}

	/**
	 * Drops the cached pixmap of one path, so its thumbnail is built again on the next load.
	 */
	public synchronized void resetImageCache(String path) {
		imageCache.remove(path);
	}
}
