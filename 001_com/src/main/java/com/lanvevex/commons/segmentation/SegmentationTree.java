package com.lanvevex.commons.segmentation;

import com.lanvevex.commons.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Contains all groups defined by MML model selection.
 * 
 */
public class SegmentationTree implements Serializable {

	/**
	 * Parallel lists: entry i of mmls is the MML of segmentation i in lindexes, and
	 * addSegmentation keeps them in step.
	 */
	List<List<List<Integer>>> lindexes = new ArrayList<List<List<Integer>>>();
	List<Double> mmls = new ArrayList<Double>();

	/**
	 * For given list of groups, associate segmentation with its MML.
	 * 
	 * @param groups
	 * @param mml
	 */
	public void addSegmentation(List<List<Integer>> groups, double mml) {
		lindexes.add(groups);
		mmls.add(mml);
	}

	/**
	 * Get the first stored segmentation with at most nbGroups groups. This is
	 * useful in case minimum MML is not related to the number of groups.
	 * 
	 * @param nbGroups The fixed number of groups.
	 * @return The groups
	 */
	public List<List<Integer>> getSegmentation(int nbGroups) {
		if (nbGroups == 0) {
			for (int i = 0; i < mmls.size() - 1; i++) {
				if ((mmls.get(i + 1) - mmls.get(i)) < 0) {
					return lindexes.get(i);
				}
			}
			if (!lindexes.isEmpty()) {
				return lindexes.get(0);
			}
		} else {
			// When entries come from Segmentation, group counts never rise along the list, so the
			// first match has the largest count not above nbGroups. Returns null if none matches.
			for (List<List<Integer>> arr : lindexes) {
				if (arr.size() <= nbGroups) {
					return arr;
				}
			}
		}
		return null;
	}

	/**
	 * @return The number of groups with the maximum number of groups.
	 */
	public int getMaxNumberOfGroups() {
		// The first entry is the initial, largest segmentation; an empty tree throws
		// IndexOutOfBoundsException.
		return lindexes.get(0).size();
	}

	/**
	 * Get optimal segmentation according to minimum MML.
	 * 
	 * @return
	 */
	public List<List<Integer>> getOptimalGroup() {
		int index_min_mml = Util.findmin((Double[]) mmls.toArray(new Double[0]));
		return lindexes.get(index_min_mml);
	}

	/**
	 * Get number of groups associated to the optimal segmentation.
	 * 
	 * @return
	 */
	public int getOptimalNumberOfGroups() {
		int i = 0;
		for (double mml : mmls) {
			System.out.println("mml=" + mml);
			System.out.println("nbgroups=" + lindexes.get(i).size());
			i++;
		}

		int index_min_mml = Util.findmin((Double[]) mmls.toArray(new Double[0]));
		return lindexes.get(index_min_mml).size();
	}
}
