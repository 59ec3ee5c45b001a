package com.lanvevex.commons.collection;

import com.lanvevex.commons.metadata.MetadataMap;
import com.lanvevex.commons.segmentation.SegmentationTree;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * This structure implements a multiscale structure <br/>
 * Each one of its levels is a list of groups <br/>
 *
 */
public class MultiScaleGrouping implements Serializable  {
	

	
	
	private static final long serialVersionUID = -6978647708350580242L;
	private String versionNumber = "0.1";
	private String originVideo;
	private MetadataMap hmMeta;
	/**
	 * Cache of groups per scale, serialized with the object; the Docs inside lose their transient
	 * histograms and metadata.
	 */
	private Map<Integer,List<Group>> hmGroups;
	private int duration;
	
	
	public MultiScaleGrouping(String originVideo, int duration, MetadataMap hmMeta){
		this.duration = duration;
		this.originVideo = originVideo;
		this.hmMeta = hmMeta;
		hmGroups = new HashMap<Integer,List<Group>>();
	}
	
	/**
	 * Returns null for a scale not yet computed.
	 */
	public List<Group> getGroupAtScale(int scale) {
		return hmGroups.get(scale);
	}

	/**
	 * Groups of a computed scale whose span overlaps the period from begin to end, in the units of
	 * the doc timestamps (seconds of the video); null for a scale not yet computed.
	 */
	public List<Group> getGroupAtScale(int scale, long begin, long end) {
		List<Group> groups = hmGroups.get(scale);
		if(groups == null)
			return null;
		List<Group> inPeriod = new ArrayList<Group>();
		for(Group group : groups){
			Doc centroid = group.getCentroid();
			if(centroid.getFinalTime() >= begin && centroid.getBeginTime() <= end)
				inPeriod.add(group);
		}
		return inPeriod;
	}

	/**
	 * Computes and caches the groups for every scale from 0 to 99
	 * @param tree
	 * @param docs
	 */
	public void  preCalculate(SegmentationTree tree, List<? extends Doc> docs){
		
		// Scale 100 is not precomputed here; it is still built on demand.
		for(int scale=0; scale<100; scale++)
			getGroupAtScale(tree, docs, scale);
	}

	/**
	 * Scale from 0 to 100 <br/>
	 * 0 one group 100 many groups
	 * @param tree
	 * @param scale
	 * @return
	 */
	public List<Group> getGroupAtScale(SegmentationTree tree, List<? extends Doc> docs, int scale) {
		//compute the groups for this scale once
		
		if(hmGroups.get(scale) == null){
			// Cached by scale alone, so later calls ignore the tree and docs passed in. Integer
			// division: max 40 at scale 50 gives 20, at scale 1 gives 0.
			int max = tree.getMaxNumberOfGroups();
			int nbgroup = max*scale/100;
			
			//get groups at a certain level
			List<Group> groups = createGroupsFromTree(tree, docs, nbgroup);
			hmGroups.put(scale, groups);
		}
		
		return hmGroups.get(scale);
	}

	/**
	 * Builds the groups of docs for one segmentation of the tree
	 * @param tree
	 * @param docs
	 * @param scale
	 */
	public List<Group> createGroupsFromTree(SegmentationTree tree, List<? extends Doc> docs, int scale){
		// The scale argument here is the group count nbgroup, handed to getSegmentation. Every
		// index must lie within docs; the same Doc may sit in groups of several scales.
		List<Group> groups = new ArrayList<Group>();
		//get groups at a certain level
		List<List<Integer>> arr = tree.getSegmentation(scale);
		
		//build groups with docs with the help of docs
		for(List<Integer> indexes : arr){
			Group group = new Group();
			for(Integer _index : indexes){
				int index = _index.intValue();
				Doc doc = docs.get(index);
				group.add(doc);
			}
			//compute centroid
			group.computeCentroid();
			groups.add(group);
		}
		
		return groups;	
	}

	/**
	 * Paths of the centroids of the groups at every scale computed so far, each path once: the
	 * frames a summary can show.
	 */
	public List<String> listCentroids(){
		List<String> paths = new ArrayList<String>();
		for(List<Group> groups : hmGroups.values()){
			for(Group group : groups){
				String path = group.getCentroidPath();
				if(path != null && !paths.contains(path))
					paths.add(path);
			}
		}
		return paths;
	}

	/**
	 * Readback
	 * @param aInputStream
	 * @throws InvalidClassException
	 * @throws ClassNotFoundException
	 * @throws IOException
	 */
	private void readObject(ObjectInputStream aInputStream) throws InvalidClassException, ClassNotFoundException, IOException{
		aInputStream.defaultReadObject(); 
	}
	/**
	 * Writeout
	 * @param aOutputStream
	 * @throws IOException
	 */
	private void writeObject(ObjectOutputStream aOutputStream) throws IOException{
		aOutputStream.defaultWriteObject();
	}

	/**
	 * @return the originVideo
	 */
	public String getOriginVideo() {
		return originVideo;
	}

	/**
	 * @return the hmMeta
	 */
	public MetadataMap getHmMeta() {
		return hmMeta;
	}

	public String getVersionNumber() {
		return versionNumber;
	}

	public void setVersionNumber(String versionNumber) {
		this.versionNumber = versionNumber;
	}

	/**
	 * Returns the duration of the timeline
	 * @return
	 */
	public int duration() {
		return duration;
	}
	
	
}
