/*
 * Builds the settings for the ORF converter and sets the program's output formats. get() fills a
 * new ProductInfo with names, the file-dialog filter, the accepted input extensions and the
 * feature and language switches. It then calls setOutput(), which replaces two static arrays on
 * ConvertAPI. These arrays are shared with the sibling converter classes, so the last get() call
 * decides which output formats are offered.
 */
package com.lanvevex.commons.products.specificconverters;

import com.lanvevex.commons.api.ConvertAPI;
import com.lanvevex.commons.products.ProductInfo;

import java.util.ArrayList;
import java.util.List;

public class ContentaORFConverter {
	/**
	 * ProductInfo object configuration; also sets the output formats
	 * @return the configured product info
	 */
	public static ProductInfo get(){
		ProductInfo info = new ProductInfo();
		info.name = "Contenta ORF Converter";
		info.tinyurl = "orf-converter.example";
		info.trialpayURL = "http://www.trialpay.com/productpage/?c=CAMPAIGN_ID&tid=TRACKING_ID";
		info.registryDir = "Contentaorfconverter";
		info.filters = buildFilters();
		info.extensions = buildExtensions();

		info.showSharing = true;
        info.needRAWProcessing = true;
        info.needRename = true;
        info.needSubfolders = true;
        info.showEffects = true;
        info.showPDF = true; 
        info.isSpanishAvailable = true;
        info.isFrenchAvailable = true;
        info.isJapaneseAvailable = true;
        info.isGermanAvailable = true;
        info.isSwedishAvailable = true;
        info.isArabAvailable = true;
        info.isItalianAvailable = true; 
        info.isPortugueseAvailable = true; 
        info.isDutchAvailable = true;
        
        // Because setOutput() writes to ConvertAPI rather than info, this step has an effect
        // beyond the object returned.
        setOutput();
        
		return info;
	}

 	/**
 	 * Puts fresh eight-element arrays in place of ConvertAPI.formatAppearance and formatExt, kept
 	 * index-aligned. For example, index 3 pairs "TIFF" with "tif". Code that still holds the
 	 * earlier array objects keeps their old contents, since new arrays are assigned rather than
 	 * edited.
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
 	 	
	/**
	 * Returns the filter text as a label followed by space-separated wildcard patterns. The
	 * patterns mirror the five extensions from buildExtensions() and must be changed in step with
	 * them.
	 */
	private static String buildFilters(){
		String filters[] = new String[1];
		filters[0] = "ORF (*.orf *.jpg *.jpeg *.tif *.tiff)";
		return filters[0];
	}
	
	/**
	 * Each call returns a new, mutable ArrayList: the ORF extension, then jpg, jpeg, tif and tiff,
	 * in lower case and without dots.
	 */
	private static List<String> buildExtensions(){
		List<String> lExtensions = new ArrayList<String>();
		lExtensions.add("orf");
		lExtensions.add("jpg");
		lExtensions.add("jpeg");
		lExtensions.add("tif");
		lExtensions.add("tiff");
		return lExtensions;
	}
}
