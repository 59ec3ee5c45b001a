package com.lanvevex.commons.imageloading.runnable;

import com.lanvevex.commons.collection.Group;
import com.lanvevex.commons.imageloading.ImageLoaderReceiver;
import com.lanvevex.commons.imageloading.LazyPixmap;

import java.util.List;

public class LoadByGroupsRunnable implements Runnable {

	private List<Group> groups;
	private ImageLoaderReceiver receiver;

	public LoadByGroupsRunnable(ImageLoaderReceiver receiver, List<Group> groups){
		this.receiver = receiver;
		this.groups = groups;
	}

	/**
	 * One row per group, numbered from 0 in list order; each row shows the group's centroid.
	 * endLoading is called even when the list is null (no summary loaded).
	 */
	public void run() {
		if(groups != null){
			int count = 0;
			for (Group group : groups) {
				LazyPixmap lz = new LazyPixmap(group, count);
				lz.setPriority(0);
				receiver.addPixmapToLoader(count, lz);
				count++;
			}
		}
		receiver.endLoading();
	}

}
