/*
 * Builds the descriptor for a video converter product. get() sets names, feature flags and
 * language flags. It builds the input filter text and extension list from the video preset
 * extensions plus four extra container extensions. It then fills ConvertAPI's shared output arrays
 * from the preset extensions alone, so mkv, mts, m2ts and m2t are accepted as input without being
 * added to the output list.
 */
package com.lanvevex.commons.products;

import com.lanvevex.commons.api.ConvertAPI;
import com.lanvevex.commons.api.VideoAPI;
import com.lanvevex.commons.api.VideoPresets;

import java.util.ArrayList;
import java.util.List;

public class ContentaVideoConverter {
	
	public static ProductInfo get(){
		
		// produce object
		
		ProductInfo pi = new ProductInfo();
		
		// additional info
		
		pi.name = "Contenta Video Converter";
		pi.tinyurl = "contenta-videoconverter.com";
		pi.itemname = "Contenta-VideoConverter";
		
		pi.needRAWProcessing = false;
		pi.needRename = true;
		pi.needSubfolders = true;
		
		pi.showEffects = false;
		pi.showWatermark = false;
		pi.showMetadata = false;
		pi.isFreemium = false;
		pi.needGhostscript = false;
		pi.showPDF = false;
		pi.showSharing = false;
		pi.showTasks = false;
		
		pi.registryDir = "ContentaVideoConverter";
		
		//languages
		
		pi.isSpanishAvailable = true;
		pi.isFrenchAvailable = true;
		pi.isGermanAvailable = true;
		pi.isSwedishAvailable = true;
		pi.isRussianAvailable = true;
		pi.isItalianAvailable = true;
		pi.isJapaneseAvailable = true;
		pi.isArabAvailable = true;
		
		pi.filters = buildFilters();
		pi.extensions = buildExtensions();
		
		ContentaVideoConverter.setOutput();
		
		return pi;
		
	}
	
	/**
	 * Same pairing as the browser: formatAppearance[c] is the upper-case form of formatExt[c], for
	 * example "MP4" beside "mp4", and both arrays have the length of the preset list.
	 */
	public static void setOutput(){
		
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
		
		// Input-only extensions come after the preset ones, and buildFilters appends the same four
		// in the same order, so the two must change together; if a preset already lists one of
		// them, it appears twice.
		extensions.add("mkv");
		extensions.add("mts");
		extensions.add("m2ts");
		extensions.add("m2t");
		
		return extensions;
			
	}
	
	private static String buildFilters(){
		
		List<String> list = VideoAPI.getExtensions(VideoPresets.getAll());
		String info = "Video files (";
	    
	    	for(String str : list){
	    		
	    		info += "*." + str + " ";
	    		
	    	}
	    	
	    	// These four entries must match those added in buildExtensions, or the dialog would
	    	// show files the list does not accept, or hide files it does.
	    	info += "*.mkv ";
	    	
	    	info += "*.mts ";
		    
	    	info += "*.m2ts ";
		    
	    	info += "*.m2t ";
	    	
	    	info += ")";
	    	
	    	return info;
	    	
	}

}
