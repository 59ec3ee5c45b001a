/*
 * Builds a MultiScaleGrouping fixture from the test photo paths. Each path becomes a Doc with
 * nothing loaded, and a SegmentationTree gets one segmentation per doc. preCalculate then builds
 * and caches the groups for scales 0 to 99.
 */
package com.lanvevex.commons.collection;

import com.lanvevex.commons.api.ImageAPITest;
import com.lanvevex.commons.metadata.MetadataMap;
import com.lanvevex.commons.segmentation.SegmentationTree;

import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

public class MultiScaleGroupingTest extends TestCase {

	protected void setUp() throws Exception {
		super.setUp();
	}

	protected void tearDown() throws Exception {
		super.tearDown();
	}

	
	
	public static MultiScaleGrouping getTestMultiScaleGrouping(){
		
		return prepareData();
	}

	private static MultiScaleGrouping prepareData() {
		MetadataMap meta = new MetadataMap();
		// A null origin video and zero duration are enough here, since only the cached groups are
		// built.
		MultiScaleGrouping grouping = new MultiScaleGrouping(null, 0, meta);
		
		List<String> lPaths = ImageAPITest.getAllTestPhotoFilenames();
		List<Doc> docs = new ArrayList<Doc>();
		for( String path : lPaths){
			// No histograms or metadata are loaded for these docs.
			Doc doc = Doc.create(path,false, false);
			docs.add(doc);
		}
		
		SegmentationTree tree = new SegmentationTree();
		// Segmentation i holds one group of the indices divisible by i+1: with 6 docs, i=1 gives
		// [0,2,4]. Its mml is random, so runs differ.
		for(int i=0; i<docs.size(); i++){
			double mml = Math.random();
			List<List<Integer>> groups = new ArrayList<List<Integer>>();
			List<Integer> list = new ArrayList<Integer>();
			for(int j=0; j<docs.size(); j++)
				if(j%(i+1)==0)
					list.add(j);
			
			groups.add(list);
			tree.addSegmentation(groups, mml);
		}
		
		// Each computeCentroid loads the member docs' histograms from their paths through
		// getColorHisto. An empty doc list leaves every segmentation with one empty group, and
		// computeCentroid then throws on list.get(0).
		grouping.preCalculate(tree,docs);
		
		return grouping;
	}

	public final void testMultiScaleGrouping() {
		fail("Not yet implemented");
	}

	public final void testGetGroupAtScale() {
		fail("Not yet implemented");
	}

	public final void testCreateGroupsFromTree() {
		fail("Not yet implemented");
	}

}
