/*
 * Runs the JUnit 3 tests for the static Segmentation routines, using hand-built groups and random
 * similarity profiles. In each group list, every group starts as a one-element list holding its
 * own index. Each colsim array has one value fewer than there are groups. setUp sets the shared
 * temp folder and creates the Random used by prepareColSim. Most tests only print what they get
 * back. Only testMergeGroups and testCreateFromSimilarityProfile assert anything.
 */
package com.lanvevex.commons.segmentation;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.collection.Doc;
import com.lanvevex.commons.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import junit.framework.TestCase;

public class SegmentationTest extends TestCase {
	/**
	 * Created again before every test in setUp; prepareColSim draws all its Gaussian values from
	 * it.
	 */
	Random rand;
	@Override
	protected void setUp() throws Exception {
		// Writes to the shared CommonConfig instance, so the setting stays in effect for any later
		// code in the same JVM.
		CommonConfig.instance().setTempFolder("C:\\VideoBrowserCache");
		super.setUp();
		rand = new Random();
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public final void testMerging(){
		
		// Fifteen single-index groups, matched by the fourteen values of original_colsim below.
		List<List<Integer>> groups = new ArrayList<List<Integer>>();
		
		List<Integer> list1 = new ArrayList<Integer>(); list1.add(0);groups.add(list1);
		List<Integer> list2 = new ArrayList<Integer>(); list2.add(1);groups.add(list2);
		List<Integer> list3 = new ArrayList<Integer>(); list3.add(2);groups.add(list3);
		List<Integer> list4 = new ArrayList<Integer>(); list4.add(3);groups.add(list4);
		List<Integer> list5 = new ArrayList<Integer>(); list5.add(4);groups.add(list5);
		List<Integer> list6 = new ArrayList<Integer>(); list6.add(5);groups.add(list6);
		List<Integer> list7 = new ArrayList<Integer>(); list7.add(6);groups.add(list7);
		List<Integer> list8 = new ArrayList<Integer>(); list8.add(7);groups.add(list8);
		List<Integer> list9 = new ArrayList<Integer>(); list9.add(8);groups.add(list9);
		List<Integer> list10 = new ArrayList<Integer>(); list10.add(9);groups.add(list10);
		List<Integer> list11 = new ArrayList<Integer>(); list11.add(10);groups.add(list11);
		List<Integer> list12 = new ArrayList<Integer>(); list12.add(11);groups.add(list12);
		List<Integer> list13 = new ArrayList<Integer>(); list13.add(12);groups.add(list13);
		List<Integer> list14 = new ArrayList<Integer>(); list14.add(13);groups.add(list14);
		List<Integer> list15 = new ArrayList<Integer>(); list15.add(14);groups.add(list15);
		
		// Runs of small values (up to 0.08) alternate with runs of values of 1.0 or more; nothing
		// here checks which groups come out.
		Double[] original_colsim = new Double[] {0.02,0.01,0.03,0.0,1.0,1.3,1.2,1.0,
				0.05,0.08,0.05,1.2,1.1,1.0};
		int index = 0;
		boolean isFinished;
		// Ends only when mergeClusters returns true; the groups list is changed in place each
		// round and printed after every call.
		do{
			
			System.out.println("******** "+index);
			if(index==4){
				System.out.println("STOP");
			}
			isFinished = Segmentation.mergeClusters(groups, original_colsim);
			Segmentation.displayGroups(groups);
			index++;
		}while(!isFinished);
		
	}
	
	public final void testMergeGroups() {
		List<List<Integer>> groups = new ArrayList<List<Integer>>();
		
		List<Integer> list1 = new ArrayList<Integer>(); list1.add(0);
		List<Integer> list2 = new ArrayList<Integer>(); list2.add(1);
		List<Integer> list3 = new ArrayList<Integer>(); list3.add(2);
		List<Integer> list4 = new ArrayList<Integer>(); list4.add(3);
		List<Integer> list5 = new ArrayList<Integer>(); list5.add(4);
		List<Integer> list6 = new ArrayList<Integer>(); list6.add(5);
		
		groups.add(list1);
		groups.add(list2);
		groups.add(list3);
		groups.add(list4);
		groups.add(list5);
		groups.add(list6);
		
		Double[] colsim = new Double[] {1.0,2.0,.5, 0.1,0.3};
		
		// A separate array equal to colsim; only colsim is checked for NaN below.
		Double[] original_colsim = new Double[] {1.0,2.0,.5, 0.1,0.3};
			
		int index_min = 3;
		// As the asserts below show, each call marks colsim[index_min] as NaN and grows the group
		// that holds that position.
		Segmentation.mergeGroups( groups, colsim, original_colsim, index_min );
		
		assertEquals(2,groups.get(3).size()); // Size of new group
		assertNotSame( Double.NaN, colsim[0] );
		assertNotSame( Double.NaN, colsim[1] );
		assertNotSame( Double.NaN, colsim[2] );
		// Double.equals treats NaN as equal to NaN, so this boxed comparison passes once the entry
		// has been set to NaN.
		assertEquals( Double.NaN, colsim[3] );
		assertNotSame( Double.NaN, colsim[4] );		
		
		index_min = 4;
		// Position 4 now joins the pair made from position 3, giving one group of three at index
		// 3.
		Segmentation.mergeGroups( groups, colsim, original_colsim, index_min );
		
		assertEquals(3,groups.get(3).size()); // Size of new group
		assertNotSame( Double.NaN, colsim[0] );
		assertNotSame( Double.NaN, colsim[1] );
		assertNotSame( Double.NaN, colsim[2] );
		assertEquals( Double.NaN, colsim[3] );
		assertEquals( Double.NaN, colsim[4] );
		
		index_min = 2;
		// Merging at position 2 brings the trio in, so index 2 now holds four elements.
		Segmentation.mergeGroups( groups, colsim, original_colsim, index_min );
		
		assertEquals(4,groups.get(2).size()); // Size of new group
		assertNotSame( Double.NaN, colsim[0] );
		assertNotSame( Double.NaN, colsim[1] );
		assertEquals( Double.NaN, colsim[2] );
		assertEquals( Double.NaN, colsim[3] );
		assertEquals( Double.NaN, colsim[4] ); 
		
		index_min = 0;
		Segmentation.mergeGroups( groups, colsim, original_colsim, index_min );
		
		// The group list has shrunk: groups 0 and 1 are now a pair followed by the group of four.
		assertEquals(2,groups.get(0).size()); // Size of new group
		assertEquals( 4 , groups.get(1).size() );
		assertEquals ( Double.NaN, colsim[0] );
		assertNotSame( Double.NaN, colsim[1] );
		assertEquals( Double.NaN, colsim[2] );
		assertEquals( Double.NaN, colsim[3] );
		assertEquals( Double.NaN, colsim[4] );
		
		index_min = 1;
		// With all five positions consumed, one group holds all six starting indexes.
		Segmentation.mergeGroups( groups, colsim, original_colsim, index_min );
		
		assertEquals(6,groups.get(0).size()); // Size of new group
		assertEquals( Double.NaN, colsim[0] );
		assertEquals( Double.NaN, colsim[1] );
		assertEquals( Double.NaN, colsim[2] );
		assertEquals( Double.NaN, colsim[3] );
		assertEquals( Double.NaN, colsim[4] );
		
	}
	
	public final void testFindBestMerge(){
		
		List<List<Integer>> groups = new ArrayList<List<Integer>>();
		
		List<Integer> list1 = new ArrayList<Integer>(); list1.add(0);groups.add(list1);
		List<Integer> list2 = new ArrayList<Integer>(); list2.add(1);groups.add(list2);
		List<Integer> list3 = new ArrayList<Integer>(); list3.add(2);groups.add(list3);
		List<Integer> list4 = new ArrayList<Integer>(); list4.add(3);groups.add(list4);
		List<Integer> list5 = new ArrayList<Integer>(); list5.add(4);groups.add(list5);
		List<Integer> list6 = new ArrayList<Integer>(); list6.add(5);groups.add(list6);
		
		Double[] colsim = new Double[] {1.0,2.0,.5, 0.1,0.3};
		
		Double[] original_colsim = new Double[] {1.0,2.0,.5, 0.1,0.3};
		
	}

	public final void testShakiraSimilarityProfile() {
	
		// Profiles (one value per second) in a folder
		String tempFolder = "C:\\VideoBrowserCache\\vids\\D\\Video\\Shakira videoanthology 1995-2009\\Shakira - La Tortura (ft. Alejandro Sanz).avi.dir";
		File dirExecution = new File( tempFolder );
		String[] files = dirExecution.list();
		// File.list returns null when the path is not a readable directory, so null is counted as
		// zero files.
		int nbFiles = files == null ? 0 : files.length;
		
		// An empty or missing folder ends the test with nothing checked.
		if( nbFiles<=0 )
			return;
		
		int counter=0;
		
		List<Doc> lDocs = new ArrayList<Doc>();
		Util.tic();
		for(String str:files){
			Doc doc = Doc.create( tempFolder+"/"+str,true,false);
			// Each file gets a one-second window [counter, counter+1] in listing order, and
			// File.list does not promise any particular order.
			doc.setTimestamps(counter,counter+1);
			lDocs.add(doc);
			counter++;
		}
		Util.toc("setTimestamps");
		
		Util.tic();
		
	}
	
	public final void testInitSegmentation(){

		int lengthsMinutes[] = {1,5,15,30,60,2*60,8*60};
		for(int length:lengthsMinutes){
			Double[] mean = new Double[] {0.0,0.1,0.0};
			Double[] var = new Double[] {0.05,0.2,0.05};
			Double[] colsim = prepareColSim(length*60, mean, var);
	
			// clone gives a new array, so writes made through one argument do not show in the
			// other.
			List<List<Integer>> lGroups = Segmentation.initialSegmentation(colsim, colsim.clone());
	
			System.out.println("reduced in "+lGroups.size()+" groups.");
			
		}
		System.out.println("done");
		
	}
	
	public final void testOptimizeClustering(){
		
		int length = 480;
		Double[] mean = new Double[] {0.0,0.1,0.0};
		Double[] var = new Double[] {0.05,0.2,0.05};
		// 480 minutes times 60 gives 28800 values; the profile is only built and printed.
		Double[] colsim = prepareColSim(length*60, mean, var);

		System.out.println("done");
		
	}
	
	public final void testCreateFromSimilarityProfile() {
	
		Double colsim[] = null;

		// A null profile must raise NullPointerException; reaching the next line fails the test.
		try{
			Segmentation.createFromSimilarityProfile(colsim);
			assertTrue(false); // Should throw an exception
		}catch(NullPointerException e){
			assertTrue(true);
		}

		int length = 1000;
		Double[] mean = new Double[] {0.0,0.1,0.0};
		Double[] var = new Double[] {0.05,0.2,0.05};
		colsim = prepareColSim(length, mean, var);
		
		// Profiles (one value per second) in a folder
		String tempFolder = "C:\\VideoBrowserCache\\vids\\D\\Video\\Le Grande Vadrouille.avi.dir";
		File dirExecution = new File( tempFolder );
		String[] files = dirExecution.list();
		
		SegmentationTree tree = Segmentation.createFromSimilarityProfile(colsim);
		
		// Returns the segmentation stored at the index last set by setOptimalNumberGroups.
		List<List<Integer>> lGroups = tree.getOptimalGroup();
		
		int index=0;
		for(List<Integer> list:lGroups){

			int sizegroup = list.size();
			
			// list.get(0) assumes that no returned group is empty.
			System.out.println("group number is "+index+". number of seconds in group is "+sizegroup+". first in group is "+list.get(0));
			index++;
		}
		
	}
	
	/**
	 * Splits the profile into mean.length equal parts, each drawn with its own mean and spread,
	 * and then adds random +1.0 spikes.
	 */
	private Double[] prepareColSim( int size, Double[] mean, Double[] var ){
		Double[] colsim = new Double[size];
		int j =0 ;
		for(int i=0;i<size;i++){
			
			// The absolute value keeps every entry non-negative; var[j] scales the standard normal
			// draw, so it acts as a standard deviation.
			colsim[i] = Math.abs(rand.nextGaussian() * var[j] + mean[j]);
			if(i>0){
				// Integer division sets the part boundaries. With size 1000 and three parts, j
				// moves to 1 after i=333 and to 2 after i=666, because each value is computed
				// before j moves. j never passes mean.length-1, because the last threshold equals
				// size.
				if( i >= (j+1)*size/mean.length)
				j++;
			}
		}
		
		int counter=0;
		for(int i=0;i<size;i++){
			double r = rand.nextGaussian();
			// A standard normal draw exceeds 0.8 about 21% of the time, so roughly a fifth of the
			// entries gain 1.0.
			if( r > 0.8 ){
				colsim[i] = colsim[i]+1.0;
				counter++;
			}
		}
		
		// size/60 is integer division, so 1000 seconds prints as 16 minutes.
		System.out.println("colsim has "+(size)+" seconds & "+(size/60)+" minutes & "+counter+" transitions.");
		return colsim;
	}
}
