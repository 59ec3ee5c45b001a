/*
 * Builds the descriptor for a RAW converter product. get() fills a new ProductInfo with names,
 * feature flags and language flags. It builds the input filter text and extension list from the
 * RAW extensions plus four fixed JPEG and TIFF extensions. It then sets eight output formats in
 * ConvertAPI's shared static arrays. Here the output setup is private, so get() is the only way to
 * apply it.
 */
package com.lanvevex.commons.products;

import com.lanvevex.commons.api.ConvertAPI;
import com.lanvevex.commons.filter.RawImageFilter;

import java.util.ArrayList;
import java.util.List;

public class ContentaRAWConverter {
	
	public static ProductInfo get(){
		
		// produce object
		
		ProductInfo pi = new ProductInfo();
		
		// additional info
		
		pi.name = "Contenta RAW Converter";
		pi.tinyurl = "product-d.example";
		pi.registryDir = "Contentarawconverter";
		
		pi.filters = buildFilters();
		pi.extensions = buildExtensions();
		
		// purchase info
		
		pi.itemname = "Contenta-RAWConverter";
		pi.showSharing = true;
		
		pi.needRAWProcessing = true;
		pi.needRename = true;
		pi.showEffects = true;
		pi.showWatermark = true;
		pi.showMetadata = true;
		pi.showPDF = true;
		
		pi.needSubfolders = true;
		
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
		
		ContentaRAWConverter.setOutput();
		
		return pi;
		
	}
	
	/**
	 * Eight index-aligned label/extension pairs with PDF at index 7; any new format must go into
	 * both arrays at the same index so the pairs stay matched.
	 */
	private static void setOutput(){
		
		ConvertAPI.formatAppearance = new String[8];
		ConvertAPI.formatAppearance[0] = "JPEG";
		ConvertAPI.formatAppearance[1] = "JPEG 2000";
		ConvertAPI.formatAppearance[2] = "PNG";
		ConvertAPI.formatAppearance[3] = "TIFF";
		ConvertAPI.formatAppearance[4] = "GIF";
		ConvertAPI.formatAppearance[5] = "BMP";
		ConvertAPI.formatAppearance[6] = "PPM";
		ConvertAPI.formatAppearance[7] = "PDF";
		
		ConvertAPI.formatExt = new String[8];
		ConvertAPI.formatExt[0] = "jpg";
		ConvertAPI.formatExt[1] = "jp2";
		ConvertAPI.formatExt[2] = "png";
		ConvertAPI.formatExt[3] = "tif";
		ConvertAPI.formatExt[4] = "gif";
		ConvertAPI.formatExt[5] = "bmp";
		ConvertAPI.formatExt[6] = "ppm";
		ConvertAPI.formatExt[7] = "pdf";
		
	}
	
	private static String buildFilters(){
		
		String info = "RAW (";
   
		String[] list = RawImageFilter.getExtensions();
		for(String str : list) info += ("*." + str + " ");
   
		// This text starts with a space after the loop's own trailing space, so RAW {cr2} gives
		// "RAW (*.cr2  *.jpg *.jpeg *.tif *.tiff)" with two spaces, and no RAW extensions gives
		// "RAW ( *.jpg *.jpeg *.tif *.tiff)".
		info += " *.jpg *.jpeg *.tif *.tiff)";
		  
		return info;
		  
	}
	
	private static List<String> buildExtensions(){
		
		List<String> extensions = new ArrayList<String>();
		
		String[] list = RawImageFilter.getExtensions();
		for(String str : list) extensions.add(str);
		
		// The same four fixed extensions appear in buildFilters, so the two lists must be edited
		// together.
		extensions.add("jpg");
		extensions.add("jpeg");
		extensions.add("tif");
		extensions.add("tiff");
		
		return extensions;
		
	}

}
