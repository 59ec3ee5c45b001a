/*
 * Builds the descriptor for a metadata viewer product. Its input extensions come from the
 * common-image, JPEG2000, RAW, video and music filters. get() sets names, feature flags and
 * language flags on a new ProductInfo, builds the filter text and extension list from those five
 * sources, then sets four image output formats in ConvertAPI's shared static arrays. Unlike the
 * image-to-PDF and image-to-SVG products, it turns on RAW processing, renaming, subfolders and
 * Ghostscript. Calling get() overwrites the output formats chosen by any other product's get().
 */
package com.lanvevex.commons.products;

import com.lanvevex.commons.api.ConvertAPI;
import com.lanvevex.commons.filter.FreeImageFilter;
import com.lanvevex.commons.filter.JPEG2000Filter;
import com.lanvevex.commons.filter.MusicFilter;
import com.lanvevex.commons.filter.RawImageFilter;
import com.lanvevex.commons.filter.VideoFilter;

import java.util.ArrayList;
import java.util.List;

public class ContentaMetadataViewer {
	
	public static ProductInfo get(){
		
		// produce object
		
		ProductInfo pi = new ProductInfo();
		
		// additional info
		
		pi.itemname = "Contenta-MetadataViewer";
		
		pi.name = "Contenta Metadata Viewer";
		pi.tinyurl = "product-c.example";
		pi.trialpayURL = "http://www.trialpay.com/productpage/?c=PRODUCT_ID&tid=TRACKING_ID";
		
		// The filter text and the extension list are built by separate methods, so a source added
		// to or removed from one must be mirrored in the other.
		pi.filters = buildFilters();
		pi.extensions = buildExtensions();
		
		pi.needRAWProcessing = true;
		pi.needRename = true;
		pi.needSubfolders = true;
		
		pi.showEffects = true;
		pi.showWatermark = false;
		pi.showMetadata = true;
		pi.needSubfolders = true;
		pi.isFreemium = false;
		pi.needGhostscript = true;
		pi.showPDF = true;
		pi.showSharing = true;
		pi.showTasks = true;
		
		pi.registryDir = "ContentaMetadataviewer";
		
		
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
		
		// This call is what makes the output arrays match this product; it happens as a side
		// effect of get(), not through the caller.
		ContentaMetadataViewer.setOutput();
		
		// return object
			
		return pi;
		
	}
	
	/**
	 * Four index-aligned pairs: JPEG/jpg, JPEG 2000/jp2, PNG/png and TIFF/tif. A label and its
	 * extension must share an index, so entries are added or removed in both arrays at the same
	 * position.
	 */
	public static void setOutput(){
		
		ConvertAPI.formatAppearance = new String[4];
		ConvertAPI.formatAppearance[0] = "JPEG";
		ConvertAPI.formatAppearance[1] = "JPEG 2000";
		ConvertAPI.formatAppearance[2] = "PNG";
		ConvertAPI.formatAppearance[3] = "TIFF";
		
		ConvertAPI.formatExt = new String[4];
		ConvertAPI.formatExt[0] = "jpg";
		ConvertAPI.formatExt[1] = "jp2";
		ConvertAPI.formatExt[2] = "png";
		ConvertAPI.formatExt[3] = "tif";
			
	}
	
	/**
	 * Appends common, JPEG2000, RAW, video and music extensions in that order and keeps any
	 * extension that appears in more than one source.
	 */
	private static List<String> buildExtensions(){
			
		List<String> extensions = new ArrayList<String>();
		
		String[] list = FreeImageFilter.getCommonExtensions();
		for(String str : list) extensions.add(str);
		
		String[] list2 = JPEG2000Filter.getExtensions();
		for(String str : list2) extensions.add(str);
		
		String[] list3 = RawImageFilter.getExtensions();
		for(String str : list3) extensions.add(str);
		
		String[] list4 = VideoFilter.getExtensions();
		for(String str : list4) extensions.add(str);
		
		String[] list5 = MusicFilter.getExtensions();
		for(String str : list5) extensions.add(str);
		
		return extensions;
			
	}
	
	/**
	 * One label, "Photos", covers every source, video and music included. For example, RAW {cr2}
	 * and music {mp3} with the other sources empty give "Photos (*.cr2 *.mp3 )".
	 */
	private static String buildFilters(){
		
		String info = "Photos (";
	    
	    	String[] list = FreeImageFilter.getCommonExtensions();
	    	for(String str : list) info += ("*." + str + " ");
	    
	    	String[] list2 = JPEG2000Filter.getExtensions();
	    	for(String str : list2) info += ("*." + str + " ");
	    
	    	String[] list3 = RawImageFilter.getExtensions();
	    	for(String str : list3) info += ("*." + str + " ");
	    
	    	String[] list4 = VideoFilter.getExtensions();
	    	for(String str : list4) info += ("*." + str + " ");
	    
	    	String[] list5 = MusicFilter.getExtensions();
	    	for(String str : list5) info += ("*." + str + " ");
	    	
	    	info += ")";
	    	
	    	return info;
	    	
	}

}
