/*
 * Walks the files directly inside one directory and hands each one to the receiver as a
 * LazyPixmap, numbered from 0 in iteration order, then calls endLoading. endLoading runs even when
 * the directory is null, so the receiver still learns that loading ended.
 */
package com.lanvevex.commons.imageloading.runnable;

import com.lanvevex.commons.imageloading.ImageLoaderReceiver;
import com.lanvevex.commons.imageloading.LazyPixmap;
import com.trolltech.qt.core.QDir;
import com.trolltech.qt.core.QDirIterator;

public class LoadByDirectoryRunnable implements Runnable {

	private QDir directory;
	private ImageLoaderReceiver receiver;

	public LoadByDirectoryRunnable(ImageLoaderReceiver receiver, QDir directory){
		this.receiver = receiver;
		this.directory = directory;
	}
	
	public void run() {
		if(directory != null ){
			int count = 0;
			QDir.Filters onlyFiles = buildFilters();
			QDirIterator it = new QDirIterator(directory.absolutePath(), onlyFiles);
			while (it.hasNext()) {
				String strPath = it.next();
				LazyPixmap lz = new LazyPixmap(strPath, count);
				// Every pixmap gets priority 0, and count serves as both the receiver row and the
				// pixmap's own index.
				lz.setPriority(0);
				receiver.addPixmapToLoader(count, lz);
				count++;
			}
		}
		receiver.endLoading();
	}

	private QDir.Filters buildFilters() {
		QDir.Filters onlyFiles = new QDir.Filters();
		onlyFiles.set(QDir.Filter.NoDotAndDotDot);
		onlyFiles.set(QDir.Filter.Files);
		return onlyFiles;
	}

}
