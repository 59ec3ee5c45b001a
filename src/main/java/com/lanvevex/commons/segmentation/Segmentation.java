package com.lanvevex.commons.segmentation;

import com.lanvevex.commons.Plot.Plot;
import com.lanvevex.commons.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * colsim[k] lies between samples k and k + 1, so n values describe n + 1 samples, indexed 0..n in
 * the groups.
 */
public class Segmentation {

	/**
	 * Segmentation based on Minimum Message Length (MML). Given an initial
	 * segmentation, minimize MML by the greedy algorithm.
	 * 
	 * @param colsim
	 * @return The tree of all segmentations with their MML.
	 */
	public static SegmentationTree createFromSimilarityProfile(Double[] colsim) {
		// initialSegmentation and mergeGroups overwrite colsim with sums and NaN marks, so costs
		// are computed from this untouched copy.
		Double[] original_colsim = colsim.clone();

		// Initial segmentation (f.e. based on a threshold)
		List<List<Integer>> groups = initialSegmentation(colsim, original_colsim);
		double mml_after;
		SegmentationTree tree = new SegmentationTree();

		// Initial groups stored to tree.
		mml_after = computeMML(groups, original_colsim, 1, 1);
		// The initial segmentation is stored first; later entries only come from merges, so group
		// counts in the tree never rise.
		tree.addSegmentation(cloneGroups(groups), mml_after);

		boolean allGroupsMerged = false;

		while (allGroupsMerged == false) {
			// Each call performs a batch of merges and adds one snapshot; the loop ends once a
			// single group remains.
			allGroupsMerged = mergeClusters(groups, colsim, original_colsim);
			mml_after = computeMML(groups, original_colsim, 1, 1);

			tree.addSegmentation(cloneGroups(groups), mml_after);
		}
		return tree;
	}

	/**
	 * Clone a list of groups. Required to keep track of history of groups when a
	 * MML-based segmentation is performed.
	 * 
	 * @param groups
	 * @return
	 */
	private static List<List<Integer>> cloneGroups(List<List<Integer>> groups) {
		List<List<Integer>> groups_tmp = new ArrayList<List<Integer>>();

		for (List<Integer> list : groups) {
			List<Integer> ll = new ArrayList<Integer>();
			ll.addAll(list);
			groups_tmp.add(ll);
		}
		return groups_tmp;
	}

	/**
	 * Merge segments until only one group is left, the accumulated change of the
	 * data cost reaches 20 or 50 iterations have passed.
	 * 
	 * @param groups
	 * @return true if all groups have been merged into one.
	 */
	private static boolean mergeClusters(List<List<Integer>> groups, Double[] colsim, Double[] original_colsim) {
		boolean isFinished = false;
		double cost_after = 0;
		double cost_diff = 0;
		// Taken once, so each term added below is the distance from the cost at entry, not from
		// the previous merge.
		double cost_before = computeDataCost(groups, original_colsim);

		if (groups.size() == 1)
			return true;

		int iterations = 0;
		do {
			int index_min = findBestMerge(groups, colsim, original_colsim);

			mergeGroups(groups, colsim, original_colsim, index_min);

			cost_after = computeDataCost(groups, original_colsim);

			cost_diff += Math.abs(cost_after - cost_before);
			System.out.println("cost_diff=" + cost_diff);
			// At most 51 merges happen per call (iterations 0 to 50).
			if (iterations == 50)
				if (groups.size() > 1) {
					return false;
				}
			iterations++;
		} while ((groups.size() != 1) && (cost_diff < 20));

		if (groups.size() == 1) {
			return true;
		}

		return false;
	}

	/**
	 * Merge the group containing 'index'+1 into the group containing 'index'.
	 * 
	 * @param groups
	 * @param colsim
	 * @param original_colsim
	 * @param index           The index of the mml group.
	 */
	protected static void mergeGroups(List<List<Integer>> groups, Double[] colsim, Double[] original_colsim, int index) {
		int index_to_be_merged = index;

		// A negative index leaves groups and colsim untouched.
		if (index_to_be_merged < 0)
			return;

		List<Integer> removed_group = null;

		// Find the group containing the sample after 'index_to_be_merged'.
		for (List<Integer> list : groups) {
			if (list.contains(index_to_be_merged + 1)) {
				removed_group = list;
				break;
			}
		}
		if (removed_group == null)
			return;

		// Both samples already share a group, so only the boundary value is set to NaN and the
		// groups stay as they are.
		if (removed_group.contains(index_to_be_merged)) {
			// Remove similarity value from series.
			colsim[index_to_be_merged] = Double.NaN;
			return;
		}

		// Remove segment 'index_to_be_merged' from series.
		groups.remove(removed_group);

		// Append it to the group containing 'index_to_be_merged'.
		for (List<Integer> list : groups) {
			if (list.contains(index_to_be_merged)) {
				// When groups are contiguous runs, the removed group starts at index + 1, so
				// appending keeps indexes ascending.
				list.addAll(removed_group);
				// Remove similarity value from series.
				colsim[index_to_be_merged] = Double.NaN;
				return;
			}
		}
	}

	private static Double sum(List<Integer> list, Double[] original_colsim) {
		Double sum = 0d;
		for (Integer i : list) {
			sum += original_colsim[i];
		}
		return sum;
	}

	/**
	 * 
	 * @param groups
	 * @param original_colsim
	 * @return
	 */
	protected static double computeDataCost(List<List<Integer>> groups, Double[] original_colsim) {
		return computeMML(groups, original_colsim, 0, 1);
	}

	/**
	 * Find the index with the smallest similarity value, where two segments are
	 * merged next.
	 * 
	 * @param groups
	 * 
	 * @return
	 */
	protected static int findBestMerge(List<List<Integer>> groups, Double[] colsim, Double[] original_colsim) {
		return Util.findmin(colsim);
	}

	/**
	 * Initial segmentation of samples defined by similarity profile.
	 * 
	 * @param colsim
	 * @return
	 */
	protected static List<List<Integer>> initialSegmentation(Double[] colsim, Double[] original_colsim) {
		int index;
		int nbsim = colsim.length;
		Double meanwindow = Util.mean(colsim);
		double alpha = 0.25;
		// Values above a quarter of the mean mark a boundary. Example: a mean of 0.42 gives a
		// threshold of 0.105.
		double threshold = alpha * meanwindow;
		boolean[] large_diss = new boolean[nbsim];
		int index_bef, index_aft;

		for (int i = 0; i < nbsim; i++) {
			if (colsim[i] > threshold) {
				large_diss[i] = true;
				System.out.println("change detected at " + (i));
			}
		}

		List<List<Integer>> groups = new ArrayList<List<Integer>>();
		List<Integer> indexes = new ArrayList<Integer>();
		for (index = 0; index < colsim.length; index++) {
			System.out.println("index=" + index);
			if (large_diss[index] == true) {
				index_bef = find_previous_large_diss(index, large_diss);

				// Values since the previous boundary are summed into this one and set to NaN, and
				// their samples join this group.
				if (index_bef != index - 1) {
					double sum = 0;
					indexes = new ArrayList<Integer>();

					for (int k = index_bef + 1; k < index; k++) {
						sum += colsim[k];
						colsim[k] = Double.NaN;
						indexes.add(k);
					}
					colsim[index] = colsim[index] + sum;
					indexes.add(index);
					// Creates a new group which is {(index_bef+1),...,index}.
					groups.add(indexes);
				} else {
					indexes = new ArrayList<Integer>();
					indexes.add(index);
					groups.add(indexes);
				}
			} else {
				// Check after index.
				index_aft = find_next_large_diss(index, large_diss);
				// Samples after the last boundary each form a singleton group.
				if (index_aft == -1) {
					indexes = new ArrayList<Integer>();
					indexes.add(index);
					groups.add(indexes);
				}
			}
		}
		// After the loop index equals colsim.length, so this adds the final sample n, which has no
		// value of its own.
		indexes = new ArrayList<Integer>();
		indexes.add(index);
		groups.add(indexes);

		return groups;
	}

	private static int find_previous_large_diss(int index, boolean[] large_diss) {

		if (index == 0)
			return -1;

		for (int ind = (index - 1); ind >= 0; ind--) {
			if (large_diss[ind] == true)
				return ind;
		}
		return -1;
	}

	private static int find_next_large_diss(int index, boolean[] large_diss) {

		if (index >= large_diss.length - 1)
			return -1;

		for (int ind = (index + 1); ind < large_diss.length; ind++) {
			if (large_diss[ind] == true)
				return ind;
		}
		return -1;
	}

	/**
	 * Final MML. Return total message length of model described by the given groups
	 * of indexes.
	 * 
	 * @param groups
	 * @param original_colsim
	 * @param lambda          weight of the hypothesis energy.
	 * @param mu              weight of the data energy.
	 * 
	 * @return mml
	 */
	private static double computeMML(List<List<Integer>> groups, Double[] original_colsim, double lambda, double mu) {
		int groupsize;
		int i;
		double totalMML = 0;
		// Compute MML for all groups.
		for (List<Integer> group : groups) {
			groupsize = group.size();
			if (groupsize > 1) {
				// Only the first groupsize - 1 indexes are read, so a group of two is costed like
				// a single sample and index n is never read from original_colsim.
				Double[] arr = new Double[groupsize - 1];

				int counter = 0;
				for (i = 0; i < groupsize - 1; i++) {
					arr[counter] = original_colsim[group.get(i)];
					counter++;
				}

				Energies E = MML.compute(arr, lambda, mu);
				if (Double.isNaN(E.eTotal)) {
					System.out.println("******************");
					for (double d : arr) {
						System.out.println(d);
					}
				}
				totalMML += E.eTotal;
			} else {
				// A length-1 array always takes the single-sample branch of MML.compute and its
				// null element is never read. With lambda 0 this adds nothing.
				Energies E = MML.compute(new Double[1], lambda, mu);
				totalMML += E.eTotal;
			}
		}

		return totalMML;
	}

	public static void main(String[] args) {
		int sampleSize = 1000;
		Double[] mean = { 0., 1., 0. };
		Double[] var = { 1., 2., 1. };
		Double[] colsim = prepareColSim(sampleSize, mean, var);

		Plot.showCurve(colsim);

		Segmentation.createFromSimilarityProfile(colsim);
	}

	/**
	 * Create similarity profile for the given means and variances. This method is
	 * used for testing purposes.
	 * 
	 * @param sampleSize The number of samples.
	 * @param mean       The list of means.
	 * @param var        The list of variance.
	 * @return
	 */
	private static Double[] prepareColSim(int sampleSize, Double[] mean, Double[] var) {
		Double[] colsim = new Double[sampleSize];
		Random rand = new Random();
		int j = 0;
		for (int i = 0; i < sampleSize; i++) {
			colsim[i] = rand.nextGaussian() * var[j] + mean[j];

			// The segment switches after sample (j + 1) * sampleSize / mean.length; with 1000
			// samples and three means, samples 334 and 667 start new segments. var scales the
			// Gaussian, so it acts as a standard deviation.
			if ((i > 0) && (i >= ((j + 1) * sampleSize / mean.length))) {
				j++;
			}
		}
		return colsim;
	}

}
