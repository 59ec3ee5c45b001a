/*
 * Builds three groups from the test photo file names and checks that computing a centroid sets it,
 * yields a slash-separated interval and gives a positive begin time.
 */
package com.lanvevex.commons.collection;

import com.lanvevex.commons.TestHandler;
import com.lanvevex.commons.api.ImageAPITest;
import com.trolltech.qt.core.QCoreApplication;

import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

public class GroupTest extends TestCase {

	protected void setUp() throws Exception {
		super.setUp();
		TestHandler.initTests();
	}

	protected void tearDown() throws Exception {
		super.tearDown();
		QCoreApplication.quit();
	}

	public static List<Group> getTestGroups(){
		
		return prepareData();
		
	}

	private static List<Group> prepareData() {
		
		List<Group> lgroups = new ArrayList<Group>();
		List<String> lPaths = ImageAPITest.getAllTestPhotoFilenames();
		
		
		int step = 3;
		
		// With 10 paths, division is 3, so the groups draw on index blocks 0–2, 3–5 and 6–8.
		int division = lPaths.size()/step;
		for(int i=0; i<step; i++){
			Group group = new Group();
			// The bound stops one short of each block, so each group holds division-1 docs: with
			// 10 paths, indices 0–1, 3–4 and 6–7.
			for(int j=i*division; j<i*division+division-1; j++){
				System.out.println(j);
				Doc doc = Doc.create(lPaths.get(j), false, false);
				// Group i spans 20+20i to 50+20i, e.g. 20–50, 40–70, 60–90, so every begin time is
				// at least 20.
				doc.setTimestamps(20+20*i, 50+20*i);
				group.add(doc);
			}
			lgroups.add(group);
		}
		return lgroups;
	}

	public final void testResetCentroid() {
		List<Group> lGroups = prepareData();
		
		for(Group group : lGroups){
			// A fresh group has no centroid until computeCentroid runs.
			assertNull(group.getCentroid());
			group.computeCentroid();
			assertNotNull(group.getCentroid());
			
			assertTrue(group.getTimeInterval().indexOf("/")>0);
			// Positive because the centroid takes the first doc's begin time, never below 20 here.
			assertTrue(group.getBeginTime()>0);
		}
		
		
	}

}
