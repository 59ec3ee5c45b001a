package com.lanvevex.commons.collection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Basic structure for the Group
 *
 */
public class Group implements Serializable {
	
	
	private static final long serialVersionUID = 3871683919253514800L;
	private List<Doc> list;
	private Doc centroid;
	
	/**
	 * Constructor
	 */
	public Group(){
		list = new ArrayList<Doc>();
	}
	
	/**
	 * Look for the Doc whose color histogram is closest to the mean histogram of the group <br/>
	 * The centroid spans the timestamps of the first and last docs
	 */
	public void computeCentroid(){
		
		//centroid histo
		ColorHisto mean = new ColorHisto();
		// Needs at least one doc; with an empty list, list.get(0) below throws.
		for(Doc doc : list)
			mean.add(doc.getColorHisto());
		
		mean.divide(new Double(list.size()));
		
		Double M = Double.MAX_VALUE;
		for(Doc doc : list){
			ColorHisto histo = doc.getColorHisto();
			Double S = ColorHisto.compareHistograms(histo, mean);
			// Strict < keeps the first doc on ties. The centroid is a copy, so resetting its
			// timestamps leaves the member doc untouched.
			if(S < M){
				M = S;
				centroid = doc.cloneIt();
			}
		}
		
		// recompute timestamps
		long begin = list.get(0).getBeginTime();
		// The span runs from the first added doc's begin to the last added doc's end, following
		// insertion order.
		long end = list.get(list.size()-1).getFinalTime();
		centroid.setTimestamps(begin, end);
	}
	
	public Doc getCentroid(){
		return centroid;
	}
	
	public String getCentroidPath(){
		// Path of the frame chosen as centroid; null before computeCentroid.
		if(getCentroid() == null)
			return null;
		else
			return centroid.getPath();
	}
	
	
	public String getTimeInterval(){
		if(getCentroid() == null)
			return "";
		else
			return centroid.getBeginTime()+"/"+centroid.getFinalTime();
	}
	
	
	public boolean isCentroid(Doc doc){
		if(getCentroid() == null)
			return false;
		else if(doc == null || doc.getPath() == null)
			return false;
		else
			return doc.getPath().equals(getCentroid().getPath());
	}


	public void add(Doc doc) {
		this.list.add(doc);
		
	}

	public long getBeginTime() {
		if(getCentroid() == null)
			return 0;
		else
			return this.centroid.getBeginTime();
	}
	
	public long getCentroidTime(){
		// Midpoint of the centroid span: 20/50 gives 35; 0 before computeCentroid.
		if(getCentroid() == null)
			return 0;
		else
			return this.centroid.getBeginTime() + (centroid.getFinalTime() - centroid.getBeginTime())/2;
	}
	
}
