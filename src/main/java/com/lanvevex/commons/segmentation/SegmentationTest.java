/*
 * JUnit 3 tests for the MML segmentation, run in the same package so they can call its protected
 * static helpers directly. The first four tests feed small hand-built profiles to
 * initialSegmentation, computeDataCost, mergeGroups and findBestMerge, and check group sizes and
 * NaN marks written in place into the colsim array. The last test runs the whole pipeline on a
 * synthetic three-segment profile and checks the size and number of the chosen groups. setUp
 * recreates the shared Random before each test, and prepareColSim draws from it.
 */
package com.lanvevex.commons.segmentation;

import com.lanvevex.commons.Plot.Plot;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import junit.framework.TestCase;

public class SegmentationTest extends TestCase {
	/**
	 * Unseeded and recreated in setUp, so the data in testComputeDataCost and
	 * testCreateFromSimilarityProfile differs on every run.
	 */
	Random rand;

	protected void setUp() throws Exception {
		super.setUp();
		rand = new Random();
	}

	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public final void testInitialSegmentation() {
		// The mean is about 0.42, so the threshold is 0.25 × 0.42 ≈ 0.105 and indexes 0, 3, 4, 7
		// and 8 exceed it. Gaps 1–2 and 5–6 fold into the next large value, giving
		// {0},{1,2,3},{4},{5,6,7},{8}, then {9} and {10}; only the first five groups are checked.
		Double[] colsim = { 0.5, 0., 0., 0.4, 0.3, 1E-7, 1E-6, 1., 2., 1E-10 };
		Double[] original_colsim = { 0.5, 0., 0., 0.4, 0.3, 1E-7, 1E-6, 1., 2., 1E-10 };

		List<List<Integer>> lgroups = Segmentation.initialSegmentation(colsim, original_colsim);

		System.out.println("Colsim after");
		for (double d : colsim) {
			System.out.println(d);
		}

		// Sizes of the groups.
		assertEquals(1, lgroups.get(0).size());
		assertEquals(3, lgroups.get(1).size());
		assertEquals(1, lgroups.get(2).size());
		assertEquals(3, lgroups.get(3).size());
		assertEquals(1, lgroups.get(4).size());

		// Values summed into the next large dissimilarity become NaN.
		assertEquals((Double) 0.5, colsim[0]);
		// assertEquals on Double objects uses Double.equals, which treats NaN as equal to NaN, so
		// these checks hold where == would not.
		assertEquals(Double.NaN, colsim[1]);
		assertEquals(Double.NaN, colsim[2]);
		assertEquals(0.4, colsim[3]);
		assertEquals(0.3, colsim[4]);
		assertEquals(Double.NaN, colsim[5]);
		assertEquals(Double.NaN, colsim[6]);
		// 1.0 plus the folded 1E-7 and 1E-6.
		assertEquals(1.0000011, colsim[7]);
		assertEquals(2.0, colsim[8]);
	}

	public final void testComputeDataCost() {
		List<List<Integer>> groups = new ArrayList<List<Integer>>();
		List<Integer> list;

		list = new ArrayList<Integer>();
		list.add(0);
		list.add(1);
		list.add(2);
		list.add(3);
		list.add(4);
		list.add(5);
		groups.add(list);

		// Data has no variance.
		Double[] original_colsim = { 1., 1., 1., 1., 1. };

		// Cost should be zero as the standard deviation of the residuals is zero.
		double datacost = Segmentation.computeDataCost(groups, original_colsim);
		// Lambda is 0, so only data energy counts; five equal values leave no residual spread, the
		// SD ≤ 1e-10 branch sets eDat to 0, and the total is 0.
		assertEquals((Double) 0.0d, datacost);

		original_colsim = new Double[] { 1., 2., 3., 4., 5. };

		datacost = Segmentation.computeDataCost(groups, original_colsim);

		list = new ArrayList<Integer>();
		list.add(6);
		list.add(7);
		list.add(8);
		list.add(9);
		list.add(10);
		list.add(11);
		groups.add(list);

		// computeMML reads only the first size−1 indexes of each group, so group {6..11} reads
		// 6..10 and an 11-element array is enough.
		original_colsim = new Double[11];
		for (int i = 0; i < 6; i++) {
			original_colsim[i] = rand.nextGaussian() - 3.;
		}
		for (int i = 6; i < 11; i++) {
			original_colsim[i] = rand.nextGaussian() * 3.;
		}

		datacost = Segmentation.computeDataCost(groups, original_colsim);
		// Besides the spread terms, each of the five samples read per group adds −log(0.001) ≈ 6.9
		// to the data energy.
		assertTrue(datacost > 0);
	}

	/**
	 * Generate single-sample groups, then merge them step by step and check the
	 * group sizes and the NaN marks in the similarity profile.
	 * 
	 */
	public final void testMergeGroups() {
		List<List<Integer>> groups = new ArrayList<List<Integer>>();
		List<Integer> list1 = new ArrayList<Integer>();
		list1.add(0);
		List<Integer> list2 = new ArrayList<Integer>();
		list2.add(1);
		List<Integer> list3 = new ArrayList<Integer>();
		list3.add(2);
		List<Integer> list4 = new ArrayList<Integer>();
		list4.add(3);
		List<Integer> list5 = new ArrayList<Integer>();
		list5.add(4);
		List<Integer> list6 = new ArrayList<Integer>();
		list6.add(5);

		groups.add(list1);
		groups.add(list2);
		groups.add(list3);
		groups.add(list4);
		groups.add(list5);
		groups.add(list6);

		Double[] colsim = { 1., 2., 0.5, 0.1, 0.3 };
		Double[] original_colsim = { 1., 2., 0.5, 0.1, 0.3 };
		int index_min = 3;
		// The group holding 4 is appended to the group holding 3, leaving {0},{1},{2},{3,4},{5}
		// with colsim[3] NaN.
		Segmentation.mergeGroups(groups, colsim, original_colsim, index_min);

		assertEquals(2, groups.get(3).size());
		assertNotSame(Double.NaN, colsim[0]);
		assertNotSame(Double.NaN, colsim[1]);
		assertNotSame(Double.NaN, colsim[2]);
		assertEquals(Double.NaN, colsim[3]);
		assertNotSame(Double.NaN, colsim[4]);

		index_min = 4;
		// {5} joins {3,4}, so index 3 still holds the growing group.
		Segmentation.mergeGroups(groups, colsim, original_colsim, index_min);
		assertEquals(3, groups.get(3).size());
		assertNotSame(Double.NaN, colsim[0]);
		assertNotSame(Double.NaN, colsim[1]);
		assertNotSame(Double.NaN, colsim[2]);
		assertEquals(Double.NaN, colsim[3]);
		assertEquals(Double.NaN, colsim[4]);

		index_min = 2;
		// {3,4,5} moves onto {2}, leaving three groups.
		Segmentation.mergeGroups(groups, colsim, original_colsim, index_min);
		assertEquals(4, groups.get(2).size());
		assertNotSame(Double.NaN, colsim[0]);
		assertNotSame(Double.NaN, colsim[1]);
		assertEquals(Double.NaN, colsim[2]);
		assertEquals(Double.NaN, colsim[3]);
		assertEquals(Double.NaN, colsim[4]);

		index_min = 0;
		// {1} joins {0}, leaving {0,1} and {2,3,4,5}.
		Segmentation.mergeGroups(groups, colsim, original_colsim, index_min);
		assertEquals(2, groups.get(0).size());
		assertEquals(4, groups.get(1).size());
		assertEquals(Double.NaN, colsim[0]);
		assertNotSame(Double.NaN, colsim[1]);
		assertEquals(Double.NaN, colsim[2]);
		assertEquals(Double.NaN, colsim[3]);
		assertEquals(Double.NaN, colsim[4]);

		index_min = 1;
		// The group holding 2 joins the group holding 1, giving one group of six, and every colsim
		// entry is now NaN.
		Segmentation.mergeGroups(groups, colsim, original_colsim, index_min);
		assertEquals(6, groups.get(0).size());
		assertEquals(Double.NaN, colsim[0]);
		assertEquals(Double.NaN, colsim[1]);
		assertEquals(Double.NaN, colsim[2]);
		assertEquals(Double.NaN, colsim[3]);
		assertEquals(Double.NaN, colsim[4]);
	}

	public final void testFindBestMerge() {
		List<List<Integer>> groups = new ArrayList<List<Integer>>();
		List<Integer> list1 = new ArrayList<Integer>();
		list1.add(0);
		List<Integer> list2 = new ArrayList<Integer>();
		list2.add(1);
		List<Integer> list3 = new ArrayList<Integer>();
		list3.add(2);
		List<Integer> list4 = new ArrayList<Integer>();
		list4.add(3);
		List<Integer> list5 = new ArrayList<Integer>();
		list5.add(4);
		List<Integer> list6 = new ArrayList<Integer>();
		list6.add(5);

		groups.add(list1);
		groups.add(list2);
		groups.add(list3);
		groups.add(list4);
		groups.add(list5);
		groups.add(list6);

		Double[] colsim = { 1., 2., 0.5, 0.1, 0.3 };
		Double[] original_colsim = { 1., 2., 0.5, 0.1, 0.3 };
		// Only colsim reaches Util.findmin; the group lists built above do not change the result.
		int index = Segmentation.findBestMerge(groups, colsim, original_colsim);

		// Smallest similarity value, which is 0.1.
		assertEquals(3, index);
	}

	/**
	 * Test conditions required for this creating a similarity profile.
	 */
	public final void testCreateFromSimilarityProfile() {

		Double[] colsim = null;
		try {
			// Cloning the null profile throws NullPointerException at once; assertTrue(false)
			// throws AssertionFailedError, which this catch does not take, so the test fails if
			// nothing is thrown.
			Segmentation.createFromSimilarityProfile(colsim);
			assertTrue(false);
		} catch (NullPointerException e) {
			assertTrue(true);
		}

		// Create colsim of three segments with the given means and variances.
		Double[] mean = { 0., 1., 0. };
		Double[] var = { 1., 2., 1. };
		int sampleSize = 1000;
		colsim = prepareColSim(sampleSize, mean, var);

		Plot.showCurve(colsim);

		SegmentationTree tree = Segmentation.createFromSimilarityProfile(colsim);

		// Check whether all segments lie between 7/30 and 13/30 of the sample size.
		int min = (int) (7. * sampleSize / 30.);
		int max = (int) (13. * sampleSize / 30.);
		int index = 0;

		// getOptimalNumberOfGroups also prints every stored MML and group count; a nonzero count
		// makes getSegmentation return the first stored segmentation with at most that many
		// groups.
		List<List<Integer>> lGroups = tree.getSegmentation(tree.getOptimalNumberOfGroups());

		for (List<Integer> list : lGroups) {
			int sizegroup = list.size();
			System.out.println("group is " + sizegroup);
			assertTrue("group too small=" + index + " - " + sizegroup + " <= " + min, min <= sizegroup);
			assertTrue("group too large=" + index + " - " + sizegroup + " >= " + max, max >= sizegroup);

			index++;
		}

		// Check whether number of groups corresponds to groups sequentially defined in
		// prepareColSim.
		assertEquals(mean.length, tree.getOptimalNumberOfGroups());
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
	private Double[] prepareColSim(int sampleSize, Double[] mean, Double[] var) {
		Double[] colsim = new Double[sampleSize];

		int j = 0;
		for (int i = 0; i < sampleSize; i++) {
			// Math.abs keeps every sample non-negative.
			colsim[i] = Math.abs(rand.nextGaussian() * var[j] + mean[j]);
			// Integer division puts the boundaries at 1000/3 = 333 and 2000/3 = 666, and j
			// advances after the sample is written, so segments span 0..333, 334..666 and 667..999
			// (334, 333 and 333 samples). 3000/3 = 1000 is never reached, so j stays within the
			// arrays.
			if ((i > 0) && (i >= ((j + 1) * sampleSize / mean.length))) {
				j++;
			}
		}
		return colsim;
	}

}
