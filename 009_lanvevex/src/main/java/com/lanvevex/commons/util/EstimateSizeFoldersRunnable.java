/*
 * Tracks the total byte size of a set of root folders in a shared concurrent map keyed by root
 * path. addPath registers a root and scans it on its own low-priority thread, run rescans every
 * listed root in turn from zero, and removePath forgets a root. walkFolder recurses through
 * sub-folders and credits each file's length to the root it started from, while getSize reads the
 * running total during a scan.
 */
package com.lanvevex.commons.util;

import com.trolltech.qt.core.QDir;
import com.trolltech.qt.core.QDirIterator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * this class makes it possible to track the size of a few folder over time.
 * When some are added, then we start a thread to explore the content and
 * sub-folders.
 */
public class EstimateSizeFoldersRunnable implements Runnable {

	/**
	 * hashtable of (path,sizeInBytes)
	 */
	private Map<String, Long> hmSize = new ConcurrentHashMap<String, Long>();

	/**
	 * list of paths
	 */
	private List<String> lpaths;

	/**
	 * The list is stored as given, not copied, so additions and removals here also show in the
	 * caller's list.
	 */
	public EstimateSizeFoldersRunnable(List<String> listSizeEstimator) {
		this.lpaths = listSizeEstimator;
	}

	public void addPath(String directory) {
		lpaths.add(directory);
		hmSize.putIfAbsent(directory, 0L);
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				walkFolder(directory, directory);
			}
		});
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();

	}

	public void removePath(String path) {
		hmSize.remove(path);
		lpaths.remove(path);
	}

	@Override
	public void run() {
		List<String> lReal = new ArrayList<String>();
		lReal.addAll(lpaths);
		// Iterates a copy so that an addPath or removePath on another thread does not disturb the
		// loop.
		for (String path : lReal) {
			hmSize.put(path, 0L);
			walkFolder(path, path);
		}

	}

	private void walkFolder(String path, String originalpath) {

		if (path == null || path.length() == 0) {
			return;
		}
		// directories - find sub-directories
		QDir.Filters onlySubdirs = new QDir.Filters();
		onlySubdirs.set(QDir.Filter.Dirs);
		onlySubdirs.set(QDir.Filter.NoDotAndDotDot);
		onlySubdirs.set(QDir.Filter.Hidden);
		// Symbolic links to folders are excluded, so the recursion does not descend through them.
		onlySubdirs.set(QDir.Filter.NoSymLinks);

		// files
		QDir.Filters onlyFiles = new QDir.Filters();
		onlyFiles.set(QDir.Filter.Files);
		onlyFiles.set(QDir.Filter.NoDotAndDotDot);
		onlyFiles.set(QDir.Filter.Hidden);

		QDir dir = new QDir(path);

		QDirIterator it = new QDirIterator(path, onlyFiles);
		while (it.hasNext()) {
			String strPath = it.next();
			File f = new File(strPath);
			long size = f.length();
			// computeIfPresent only adds while the root is still in the map, so a scan that
			// outlives removePath stops counting instead of recreating the entry.
			hmSize.computeIfPresent(originalpath, (k, v) -> v + size);
		}

		for (String subDir : dir.entryList(onlySubdirs)) {
			// Sizes are credited to originalpath, so a root holding a 100-byte file and a
			// sub-folder with a 50-byte file ends at 150.
			walkFolder(path + "/" + subDir, originalpath);
		}
	}

	public long getSize(String path) {
		if (hmSize.get(path) == null) {
			return 0;
		}
		return hmSize.get(path);
	}

}
