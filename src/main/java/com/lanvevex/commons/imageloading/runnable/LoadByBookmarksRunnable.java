package com.lanvevex.commons.imageloading.runnable;

import com.lanvevex.commons.collection.Bookmark;
import com.lanvevex.commons.imageloading.ImageLoaderReceiver;
import com.lanvevex.commons.imageloading.LazyPixmap;

import java.util.List;

public class LoadByBookmarksRunnable implements Runnable {

	private List<Bookmark> bookmarks;
	private ImageLoaderReceiver receiver;

	public LoadByBookmarksRunnable(ImageLoaderReceiver receiver, List<Bookmark> bookmarks){
		this.receiver = receiver;
		this.bookmarks = bookmarks;
	}

	/**
	 * One row per bookmark, numbered from 0 in list order. endLoading is called even when the
	 * list is null.
	 */
	public void run() {
		if(bookmarks != null){
			int count = 0;
			for (Bookmark bookmark : bookmarks) {
				LazyPixmap lz = new LazyPixmap(bookmark, count);
				lz.setPriority(0);
				receiver.addPixmapToLoader(count, lz);
				count++;
			}
		}
		receiver.endLoading();
	}

}
