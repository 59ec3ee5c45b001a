/*
 * Builds the descriptor for an image-to-SVG product. get() sets names, a few feature flags and
 * language flags on a new ProductInfo. It builds the input filter text and the extension list from
 * the same four extension sources, then points ConvertAPI's static output arrays at SVG alone.
 * Flags not assigned here keep whatever ProductInfo starts with. Because the output arrays are
 * global, the last descriptor built decides the offered formats.
 */
package com.lanvevex.commons.products;

import com.lanvevex.commons.api.ConvertAPI;
import com.lanvevex.commons.filter.FreeImageFilter;
import com.lanvevex.commons.filter.JPEG2000Filter;

import java.util.ArrayList;
import java.util.List;

public class ContentaImages2SVG {
	
	public static ProductInfo get(){
		
		// produce object
		
		ProductInfo pi = new ProductInfo();
		
		// additional info
		
		pi.name = "Contenta Images2SVG";
		pi.tinyurl = "contenta-images2svg.com";
		pi.registryDir = "Contentaimages2svg";
		
		// purchase info
		
		pi.itemname = "Contenta-Images2SVG";
		// Unlike the PDF product, every JPEG2000 extension is kept here, "sid" included, in both
		// the filter text and the list.
		pi.filters = buildFilters();
		pi.extensions = buildExtensions();
		
		pi.needRAWProcessing = false;
		pi.needRename = false;
		pi.needSubfolders = false;
		pi.showSharing = true;
		
		//languages
		
		pi.isSpanishAvailable = true;
		pi.isFrenchAvailable = true;
		pi.isJapaneseAvailable = true;
		pi.isGermanAvailable = true;
		pi.isSwedishAvailable = true;
		pi.isArabAvailable = true;
		pi.isItalianAvailable = true;
		pi.isPortugueseAvailable = true;
		pi.isDutchAvailable = true;
		pi.isRussianAvailable = true;
		pi.isChineseAvailable = true;
		
		ContentaImages2SVG.setConvertOutput();
		
		return pi;
		
	}
	
	/**
	 * Single-entry parallel arrays: the label "SVG" at index 0 matches the extension "svg" at
	 * index 0.
	 */
	public static void setConvertOutput(){
		
		ConvertAPI.formatAppearance = new String[1];
	    	ConvertAPI.formatAppearance[0] = "SVG";
	    	
	    	ConvertAPI.formatExt = new String[1];
	    	ConvertAPI.formatExt[0] = "svg";
	    	
	}
	
	/**
	 * Each extension becomes "*.ext ", so the text ends with a space before ")"; if all four
	 * sources are empty, the result is "Photos ()".
	 */
	private static String buildFilters(){
		
		String info = "Photos (";
    
	    	String[] list = FreeImageFilter.getCommonExtensions();
	    	for(String str : list) info += ("*." + str + " ");
	    
	    	String[] list2 = JPEG2000Filter.getExtensions();
	    	for(String str : list2) info += ("*." + str + " ");
	    
	    	String[] list3 = FreeImageFilter.getNotCommonExtensions();
	    	for(String str : list3) info += ("*." + str + " ");
	    
	    	String[] list4 = FreeImageFilter.getRareExtensions();
	    	for(String str : list4) info += ("*." + str + " ");
	    	
	    	info += ")";
	    	
	    	return info;
	    	
	}
	
	/**
	 * Order matches buildFilters (common, JPEG2000, not-common, rare), and extensions that appear
	 * in more than one source are added again, since nothing checks for duplicates.
	 */
	private static List<String> buildExtensions(){
		
		List<String> extensions = new ArrayList<String>();
		
		String[] list = FreeImageFilter.getCommonExtensions();
		for(String str : list) extensions.add(str);
		
		String[] list2 = JPEG2000Filter.getExtensions();
		for(String str : list2) extensions.add(str);
		
		String[] list3 = FreeImageFilter.getNotCommonExtensions();
		for(String str : list3) extensions.add(str);
		
		String[] list4 = FreeImageFilter.getRareExtensions();
		for(String str : list4) extensions.add(str);
		
		return extensions;
		
	}

}
