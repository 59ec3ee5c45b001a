package com.lanvevex.commons.imageloading;

/**
 * A model that shows the pixmaps of an ImageLoader and is told of their changes.
 */
public interface ImageLoaderModel {

	/**
	 * The loader's data has been replaced: everything is to be shown again.
	 */
	void resetIt();

	/**
	 * The pixmap of the row has been loaded.
	 */
	void updateRow(int row);

	/**
	 * The row has been removed from the loader's data.
	 */
	boolean removeRow(int row);
}
