package com.lanvevex.commons.collection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This class encapsulates a group of docs; it also gives the
 * doc that is the average so it can be used as Group leader
 */
public class Group implements Serializable {
	
	private static final long serialVersionUID = 3871683919253514800L;
	private List<Doc> list = new ArrayList<Doc>();
	private Doc centroid;
	
	/**
	 * Needs at least one doc: on an empty list, list.get(0) below throws. When two docs are
	 * equally close to the mean, the earlier one is kept.
	 */
	public void computeCentroid() {
		ColorHisto mean = new ColorHisto();
		for(Doc doc: list) {
			mean.add(doc.getColorHisto());
		}
		mean.divide(new Double(list.size()));
		
		// find one doc that minimizes the distance to the mean
		Double M = Double.MAX_VALUE;
		for(Doc doc: list) {
			ColorHisto histo = doc.getColorHisto();
			Double S = ColorHisto.compareHistograms(histo, mean);
			if (S < M) {
				M = S;
				centroid = doc.cloneIt();
			}
		}
		
		// compute min,max time for this group
		// note this centroid doc can be anyone of the list
		// so it is safer to compute its time stamps
		long begin = list.get(0).getBeginTime();
		// The span runs from the first added doc's begin to the last added doc's final time, so
		// docs must be added in time order.
		long end = list.get(list.size()-1).getFinalTime();
		centroid.setTimestamps(begin, end);
	}
	
	public Doc getCentroid() {
		return centroid;
	}
	
	public String getTimeInterval() {
		if (getCentroid()==null) {
			return "";
		}
		return centroid.getBeginTime() + "/" + centroid.getFinalTime();
	}
	
	/**
	 * Matches by path rather than by reference, since centroid holds what cloneIt returned.
	 */
	public boolean isCentroid(Doc doc) {
		if (getCentroid()==null) {
			return false;
		}
		if(doc==null || doc.getPath()==null) {
			return false;
		}
		return doc.getPath().equals(getCentroid().getPath());
	}

	public void add(Doc doc) {
		list.add(doc);
	}

	public long getBeginTime() {
		if (getCentroid()==null) {
			return 0;
		}
		return centroid.getBeginTime();
	}
}
