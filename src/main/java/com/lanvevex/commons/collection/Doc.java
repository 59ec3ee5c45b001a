package com.lanvevex.commons.collection;

import com.lanvevex.commons.api.ImageAPI;
import com.lanvevex.commons.api.IndexingAPI;
import com.lanvevex.commons.api.MusicAPI;
import com.lanvevex.commons.api.VideoAPI;
import com.lanvevex.commons.metadata.Metadata;
import com.lanvevex.commons.metadata.MetadataMap;

import java.io.Serializable;

import uk.ac.shef.wit.simmetrics.similaritymetrics.AbstractStringMetric;
import uk.ac.shef.wit.simmetrics.similaritymetrics.Levenshtein;

/**
 * Only path and the two timestamps survive serialization; metadata, histogram and similarity are
 * transient and come back null.
 */
public class Doc implements Serializable{

	private static final long serialVersionUID = -2189247219222598403L;
	private transient MetadataMap hmMetadata;
	private long beginTimestamp;
	private long endTimestamp;
	protected String path;
	private transient ColorHisto colorHisto;
	private transient Double similarity;
	
	static public  Doc create(String path, boolean doLoadColor, boolean doLoadMetadata){
		Doc doc	= new Doc();
		doc.path = path;
		
		if(doLoadColor)
			doc.colorHisto = IndexingAPI.loadColorHisto(path);
		if(doLoadMetadata)
			doc.hmMetadata = IndexingAPI.loadMetadataFromCache(path);
		
		return doc;
	}
	
	

	
	public Double getSimilarity() {
		return similarity;
	}

	
	public String getPath(){
		return path;
	}


	public void setSimilarity(Double similarity) {
		this.similarity = similarity;
	}


	/**
	 * Compare metadata 
	 * - Metadata values are compared key by key with a Levenshtein similarity
	 * - Docs of a different media type get the maximum distance
	 * - Results are normalized between 0 and 1
	 * 
	 * @param other
	 * @return from 0 to 1, one minus the average similarity of common metadata 
	 */
	public Double compareMetadata(Doc other){
		boolean isVideo = VideoAPI.isVideo(this.path);
		
		
		// Both docs' media types are tested, so the result is the same in either direction.
		if(isVideo != VideoAPI.isVideo(other.path))
			return 1.0;
		
		boolean isMusic = MusicAPI.isMusic(this.path);
		if(isMusic != MusicAPI.isMusic(other.path))
			return 1.0;
		
		boolean isImage = ImageAPI.isFreeImage(this.path); 
		
		if(isImage != ImageAPI.isFreeImage(other.path))
			return 1.0;
		
		AbstractStringMetric metric = new Levenshtein();
		double sim = 0;
		// Requires hmMetadata on both docs, set only by create with doLoadMetadata. Keys absent
		// from other add nothing yet still count below: 3 keys, 2 shared at 1.0 and 0.5, give
		// 1.5/3 = 0.5, so d = 0.5.
		for(String key : hmMetadata.keySet()){
			Metadata meta1 = hmMetadata.get(key);
			Metadata meta2 = other.hmMetadata.get(key);
			if(meta2 != null){
				sim += (double)metric.getSimilarity(meta1.value, meta2.value);
			}
		}
		// An empty map leaves sim at 0, giving the maximum distance.
		if(hmMetadata.size() > 0)
			sim = sim/(double)hmMetadata.size();
		
		double d =  1 - sim;
		if(d < 0 || d > 1){
			System.out.println("doc metadata compare out of range");
		}
		
		return d;
	}//end_compareMetadata

	/**
	 * Compare color histograms 
	 * @param other
	 * @return distance between the two histograms
	 */
	public Double compareSimilarity(Doc other){
		
		// Reads the fields directly, so both histograms must already be loaded by create or
		// getColorHisto.
		double d = ColorHisto.compareHistograms(colorHisto, other.colorHisto);
		if(d < 0 || d > 1){
			System.out.println("doc metadata compare out of range");
		}
		
		return d;
	}


	/**
	 * Color histogram, loaded on first access
	 * @return
	 */
	public ColorHisto getColorHisto() {
		if(colorHisto == null)
			this.colorHisto = IndexingAPI.loadColorHisto(this.path);
		return colorHisto;
	}



	public void setTimestamps(long begin, long end) {
		this.beginTimestamp = begin;
		this.endTimestamp = end;
	}
	
	
	
	
	/**
	 * 
	 * Text representation for timestamps
	 * @return
	 */
	public String getTimeInterval() {
		return beginTimestamp+"/"+endTimestamp;
	}
	
	
	public long getFinalTime(){
		return this.endTimestamp;
	}
	
	public long getBeginTime(){
		return this.beginTimestamp;
	}
	
	/**
	 * Clone this doc's path and timestamps, without loading histogram or metadata
	 * @return
	 */
	public Doc cloneIt() {
		Doc that = Doc.create(this.path, false, false);
		that.setTimestamps(this.getBeginTime(), this.getFinalTime());
		
		return that;
	}








	
	

	
	
}
