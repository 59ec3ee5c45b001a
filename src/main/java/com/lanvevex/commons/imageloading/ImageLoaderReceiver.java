package com.lanvevex.commons.imageloading;

/**
 * Receives the pixmaps that a loading runnable creates, in row order, and then the end of the
 * loading.
 */
public interface ImageLoaderReceiver {

	void addPixmapToLoader(int position, LazyPixmap lazypixmap);

	void endLoading();
}
