/*
 * Keeps a running byte total per root folder by walking its files and subfolders; getSize can be
 * read at any time, so totals are partial while a walk runs. addPath walks one folder on its own
 * low-priority thread, run() re-walks every listed path from zero, removePath drops a path and its
 * total, and cancel() stops walks at their next folder.
 */
package com.lanvevex.commons.util;

import com.trolltech.qt.core.QDir;
import com.trolltech.qt.core.QDirIterator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EstimateSizeFoldersRunnable implements Runnable {

	private Map<String, Long> hmSize = Collections.synchronizedMap(new HashMap<String, Long>());

	private List<String> lpaths;
	private volatile boolean isCanceled = false;

	public EstimateSizeFoldersRunnable(List<String> listSizeEstimator) {
		lpaths = listSizeEstimator;
	}

	public void addPath(final String directory) {
		lpaths.add(directory);
		hmSize.put(directory, 0L);
		Thread t = new Thread(new Runnable() {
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

	public void run() {
		List<String> lReal = new ArrayList<String>();
		// Loops over a copy so addPath or removePath during the walk don't change the list being
		// iterated.
		lReal.addAll(lpaths);

		for (String path : lReal) {
			hmSize.put(path, 0L);
			walkFolder(path, path);
		}
	}

	private void walkFolder(String path, String originalpath) {
		if (path == null || path.length() == 0)
			return;

		if (isCanceled)
			return;

		QDir.Filters onlySubdirs = new QDir.Filters();
		onlySubdirs.set(QDir.Filter.Dirs);
		onlySubdirs.set(QDir.Filter.NoDotAndDotDot);
		onlySubdirs.set(QDir.Filter.Hidden);
		// NoSymLinks keeps the recursion out of linked folders.
		onlySubdirs.set(QDir.Filter.NoSymLinks);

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
			synchronized (hmSize) {
				// Adds only while the root still has an entry, so after removePath a running walk
				// stops counting; the whole read-add-write holds the lock so parallel walks don't
				// lose updates. Files of 100 and 50 bytes plus 25 bytes in a subfolder total 175.
				if (hmSize.get(originalpath) != null)
					hmSize.put(originalpath, size + hmSize.get(originalpath));
			}
		}

		for (String subDir : dir.entryList(onlySubdirs)) {
			walkFolder(path + "/" + subDir, originalpath);
		}
	}

	public long getSize(String path) {
		if (hmSize.get(path) == null)
			return 0;
		else
			return hmSize.get(path);
	}

	public void cancel() {
		isCanceled = true;
	}
	public void setNotCanceled() {
		isCanceled = false;
	}
}
