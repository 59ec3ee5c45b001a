/*
 * Builds the descriptor for an image-to-PDF product. get() fills a new ProductInfo with names,
 * feature flags and language flags. It derives the input filter text and the extension list from
 * the same four extension sources in the same order. Last, it rewrites ConvertAPI's static
 * output-format arrays so that PDF is the only output choice. Calling get() therefore changes
 * shared converter state and replaces whatever another product's get() set before.
 */
package com.lanvevex.commons.products;

import com.lanvevex.commons.api.ConvertAPI;
import com.lanvevex.commons.filter.FreeImageFilter;
import com.lanvevex.commons.filter.JPEG2000Filter;

import java.util.ArrayList;
import java.util.List;

public class ContentaImages2PDF {
	
	public static ProductInfo get(){
		
		// produce object
		
		ProductInfo pi = new ProductInfo();
		
		// additional info
		
		pi.name = "Contenta Images2PDF";
		pi.tinyurl = "contenta-images2pdf.com";
		pi.registryDir = "Contentaimages2pdf";
		
		// purchase info
		
		pi.itemname = "Contenta-Images2PDF";
		// Both builders read the same sources in the same order and skip "sid" in each, so the
		// dialog text and the accepted extension list stay in step; a change to one builder has to
		// be made in the other too.
		pi.filters = buildFilters();
		pi.extensions = buildExtensions();
		pi.needBasic = false;
		
		pi.needRAWProcessing = false;
		pi.needRename = false;
		
		pi.needSubfolders = false;
		
		pi.showEffects = true;
		pi.showPDF = true;
		pi.showSharing = false;
		pi.showWatermark = true;
		
		pi.showMetadata = false;
		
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
		
		// Side effect on shared static state; it runs last, so the returned descriptor and
		// ConvertAPI's output lists describe the same product.
		ContentaImages2PDF.setConvertOutput();
		
		return pi;
		
	}
	
	/**
	 * Replaces ConvertAPI's two parallel arrays with single-entry ones: index 0 pairs the label
	 * "PDF" with the extension "pdf", so any code indexing them must stay within length 1.
	 */
	public static void setConvertOutput(){
		
		ConvertAPI.formatAppearance = new String[1];
	    	ConvertAPI.formatAppearance[0] = "PDF";
	    	
	    	ConvertAPI.formatExt = new String[1];
	    	ConvertAPI.formatExt[0] = "pdf";
	    	
	}
	
	/**
	 * Appends "*.ext " for each extension, so with common {jpg, png} and the other sources empty
	 * the result is "Photos (*.jpg *.png )", trailing space before the parenthesis included.
	 */
	private static String buildFilters(){
		
		List<String> extensions = new ArrayList<String>();
    		String info = "Photos (";
    		
    		String[] list = FreeImageFilter.getCommonExtensions();
    		for(String str : list) info += ("*." + str + " ");
    		
    		String[] list2 = JPEG2000Filter.getExtensions();
    		for(String str : list2){ if(!"sid".equals(str)) info += ("*." + str + " ");}
    		
		String[] list3 = FreeImageFilter.getNotCommonExtensions();
		for(String str : list3) info += ("*." + str + " ");
		
		String[] list4 = FreeImageFilter.getRareExtensions();
		for(String str : list4) info += ("*." + str + " ");
		
		info += ")";
		
		return info;
		
	}
	
	private static List<String> buildExtensions(){
		
		List<String> extensions = new ArrayList<String>();
		
		String[] list = FreeImageFilter.getCommonExtensions();
		for(String str : list) extensions.add(str);
		
		String[] list2 = JPEG2000Filter.getExtensions();
		for(String str : list2){ if(!"sid".equals(str)) extensions.add(str);}
		
		String[] list3 = FreeImageFilter.getNotCommonExtensions();
		for(String str : list3) extensions.add(str);
		
		String[] list4 = FreeImageFilter.getRareExtensions();
		for(String str : list4) extensions.add(str);
		
		return extensions;
		
	}

}
