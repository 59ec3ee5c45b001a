package com.lanvevex.commons.imageloading.runnable;

import com.lanvevex.commons.imageloading.ImageLoaderReceiver;
import com.lanvevex.commons.imageloading.LazyPixmap;

import java.util.List;

public class LoadByFilenamesRunnable implements Runnable {

	private List<String> filenames;
	private ImageLoaderReceiver receiver;

	public LoadByFilenamesRunnable(ImageLoaderReceiver receiver, List<String> filenames){
		this.receiver = receiver;
		this.filenames = filenames;
	}

	/**
	 * Numbers the files from 0 in list order. endLoading is called even when the list is null.
	 */
	public void run() {
		if(filenames != null){
			int count = 0;
			for (String strPath : filenames) {
				LazyPixmap lz = new LazyPixmap(strPath, count);
				lz.setPriority(0);
				receiver.addPixmapToLoader(count, lz);
				count++;
			}
		}
		receiver.endLoading();
	}

}
