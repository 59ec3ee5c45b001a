/*
 * Totals the bytes of all files under each registered folder, keeping one running sum per root
 * folder in a synchronized map. addPath starts a low-priority background walk at once, while run
 * re-walks every path in the caller's list from zero. getSize can be polled during a walk and then
 * returns the partial total, or 0 for an unknown path. A walk adds to its root only while that
 * entry exists, so removePath stops further counting.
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

	public EstimateSizeFoldersRunnable(List<String> listSizeEstimator) {
		lpaths = listSizeEstimator;
	}

	public void addPath(final String directory) {
		lpaths.add(directory);
		hmSize.put(directory, 0L);
		Thread t = new Thread(new Runnable(){
			public void run() {
				walkFolder(directory,directory);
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
			// Iterating over a copy keeps paths added or removed during the walk from disturbing
			// the loop.
			List<String> lReal = new ArrayList<String>();
			lReal.addAll(lpaths);
			for(String path : lReal) {
				hmSize.put(path, 0L);
				walkFolder(path,path);
			}
	}

	private void walkFolder(String path, String originalpath) {

		if(path == null || path.length() == 0) 
		{
			return;
		}

		// Subdirectory filter: directories including hidden ones, without "." and "..", and
		// without symbolic links, so linked trees are neither counted nor followed in loops.
		QDir.Filters onlySubdirs = new QDir.Filters();
		onlySubdirs.set(new QDir.Filter[] { QDir.Filter.Dirs });
		onlySubdirs.set(new QDir.Filter[] { QDir.Filter.NoDotAndDotDot });
		onlySubdirs.set(new QDir.Filter[] { QDir.Filter.Hidden });
		onlySubdirs.set(new QDir.Filter[] { QDir.Filter.NoSymLinks });

		QDir.Filters onlyFiles = new QDir.Filters();
		onlyFiles.set(new QDir.Filter[] { QDir.Filter.Files });
		onlyFiles.set(new QDir.Filter[] { QDir.Filter.NoDotAndDotDot });
		onlyFiles.set(new QDir.Filter[] { QDir.Filter.Hidden });

		QDir dir = new QDir(path);
		
		// Without a subdirectory flag the iterator lists only this folder's own files; deeper
		// levels come from the recursion below.
		QDirIterator it = new QDirIterator(path,onlyFiles);
		while (it.hasNext()) {
			String strPath = it.next();
			
			File f = new File(strPath);
			long size = f.length();

			synchronized(hmSize) {
				// Example: files of 100 and 250 bytes under a root starting at 0 leave 350.
				if(hmSize.get(originalpath)!=null) {
					hmSize.put(originalpath,size + hmSize.get(originalpath));
				}
			}
		}
		
		for(String subDir : dir.entryList(onlySubdirs)) {
			walkFolder(path+"/"+subDir,originalpath);
		}

		return;
	}
	
	public long getSize(String path) {
		if(hmSize.get(path)==null)
			return 0;
		
		return hmSize.get(path);
	}

}
