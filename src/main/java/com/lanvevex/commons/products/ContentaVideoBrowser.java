/*
 * Builds the descriptor for a video browser product whose inputs and outputs both come from the
 * video presets. get() sets names and language flags, builds the filter text and extension list
 * from VideoAPI.getExtensions(VideoPresets.getAll()), and fills ConvertAPI's shared output arrays
 * from that same lookup. Each of the three helpers runs the lookup again, so it happens three
 * times per get().
 */
package com.lanvevex.commons.products;

import com.lanvevex.commons.api.ConvertAPI;
import com.lanvevex.commons.api.VideoAPI;
import com.lanvevex.commons.api.VideoPresets;

import java.util.ArrayList;
import java.util.List;

public class ContentaVideoBrowser {
	
	public static ProductInfo get(){
		
		// produce object
		
		ProductInfo pi = new ProductInfo();
		
		// additional info
		
		pi.name = "Contenta Video Browser";
		pi.tinyurl = "contenta-videobrowser.com";
		
		pi.itemname = "Contenta-VideoBrowser";
		pi.registryDir = "ContentaVideoBrowser";
		
		//languages
		
		pi.isSpanishAvailable = false;
		pi.isFrenchAvailable = false;
		pi.isJapaneseAvailable = false;
		pi.isGermanAvailable = false;
		pi.isSwedishAvailable = false;
		pi.isArabAvailable = false;
		pi.isItalianAvailable = false;
		
		pi.filters = buildFilters();
		pi.extensions = buildExtensions();
		
		ContentaVideoBrowser.setOutput();
		
		return pi;
		
	}
	
	public static void setOutput(){
		
		// Index c of both arrays comes from the same list entry, with the label in upper case: for
		// example, "mp4" becomes "MP4" beside the extension "mp4". An empty list gives two empty
		// arrays.
		List<String> formats = VideoAPI.getExtensions(VideoPresets.getAll());
		ConvertAPI.formatAppearance = new String[formats.size()];
		for(int c=0;c<formats.size();c++) ConvertAPI.formatAppearance[c] = formats.get(c).toUpperCase(); 
		ConvertAPI.formatExt = new String[formats.size()];
		for(int c=0;c<formats.size();c++) ConvertAPI.formatExt[c] = formats.get(c);
		
	}
	
	private static List<String> buildExtensions(){
		
		List<String> extensions = new ArrayList<String>();
		
		List<String> list = VideoAPI.getExtensions(VideoPresets.getAll());
		
		for(String str : list){
				
			extensions.add(str);
				
		}
			
		return extensions;
			
	}
	
	/**
	 * Each extension becomes "*.ext ", so an empty list yields "Video files ()".
	 */
	private static String buildFilters(){
		
		List<String> list = VideoAPI.getExtensions(VideoPresets.getAll());
		String info = "Video files (";
	    
	    	for(String str : list){
	    		
	    		info += "*." + str + " ";
	    		
	    	}
	    	
	    	info += ")";
	    	
	    	return info;
	    	
	}

}
