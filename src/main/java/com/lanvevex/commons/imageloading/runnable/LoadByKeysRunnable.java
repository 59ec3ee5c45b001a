package com.lanvevex.commons.imageloading.runnable;

import com.lanvevex.commons.imageloading.ImageLoaderReceiver;
import com.lanvevex.commons.imageloading.LazyPixmap;
import com.lanvevex.commons.mtree.CommonKey;

import java.util.List;

public class LoadByKeysRunnable implements Runnable {

	private List<CommonKey> keys;
	private ImageLoaderReceiver receiver;

	public LoadByKeysRunnable(ImageLoaderReceiver receiver, List<CommonKey> keys){
		this.receiver = receiver;
		this.keys = keys;
	}

	/**
	 * One row per search result, numbered from 0 in list order, carrying the key's distance to
	 * the query. endLoading is called even when the list is null.
	 */
	public void run() {
		if(keys != null){
			int count = 0;
			for (CommonKey key : keys) {
				LazyPixmap lz = new LazyPixmap(key.path, count);
				lz.setDistanceToQuery(key.distanceToQuery());
				lz.setPriority(0);
				receiver.addPixmapToLoader(count, lz);
				count++;
			}
		}
		receiver.endLoading();
	}

}
