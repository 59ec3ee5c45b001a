package com.lanvevex.commons.segmentation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps one segmentation per iteration and its mml value in two lists that share an index.
 */
public class SegmentationTree implements Serializable{

	//! groups computed in each iteration
	List<List<List<Integer>>> lindexes = new ArrayList<List<List<Integer>>>();

	//! container for the minimum mean description length of each segmentation
	List<Double> mmls = new ArrayList<Double>();

	private int optimalNumGroups;

	/**
	 * Both lists grow together, so lindexes.get(i) pairs with mmls.get(i).
	 */
	public void addSegmentation( List<List<Integer>> groups, double mml ){
		lindexes.add( groups );
		mmls.add( mml );
	}

	/** 
	 * Get the first segmentation with at most 'nbGroups' groups,
	 * or the one chosen from the mml values when 'nbGroups' is 0
	 */
	public List<List<Integer>> getSegmentation( int nbGroups ){

		if( nbGroups!=0 ){
			// Returns the earliest stored segmentation small enough. A negative nbGroups matches
			// nothing and yields null.
			for(List<List<Integer>> arr:lindexes)
				if(arr.size()<=nbGroups)
					return arr;
		}else{
			// Picks the first point where mml drops: for mmls [5, 6, 4] it returns segmentation 1.
			for(int i=0;i<mmls.size()-1;i++)
				// we got a mmle hold point
				if( (mmls.get(i+1)-mmls.get(i)) <0 )
					return lindexes.get(i);

			// we didn't get it, thus return the best one
			if( mmls.size()>0 )
				return lindexes.get(0);
		}

		return null;
	}	

	public int getMaxNumberOfGroups(){
		// Throws IndexOutOfBoundsException when nothing has been added.
		return lindexes.get(0).size();
	}

	/** Returns the groups for which the mdl criteria was able to minimize the temporal segmentation
	 */
	public List<List<Integer>> getOptimalGroup(){
		// optimalNumGroups is used as an index into lindexes and defaults to 0.
		return lindexes.get(optimalNumGroups);
	}

	/** Number of groups in the optimal clustering
	 */
	public int getOptimalNumberOfGroups(){
		return optimalNumGroups;
	}

	public void setOptimalNumberGroups( int indexMin ) {
		this.optimalNumGroups = indexMin;
	}

}
