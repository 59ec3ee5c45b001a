/*
 * Builds the product description for a converter that accepts RW2 raw files plus JPEG and TIFF
 * inputs, and replaces the shared output-format tables in ConvertAPI as a side effect. get() fills
 * a new ProductInfo from the two builders and a set of feature and language flags, then calls
 * setOutput before returning.
 */
package com.lanvevex.commons.products.specificconverters;

import com.lanvevex.commons.api.ConvertAPI;
import com.lanvevex.commons.products.ProductInfo;

import java.util.ArrayList;
import java.util.List;

public class ContentaRW2Converter {

	static public ProductInfo get()
	{
		ProductInfo info = new ProductInfo();
		info.name = "Contenta RW2 Converter";
		info.tinyurl = "rw2converter.example";
		info.registryDir = "Contentarw2converter";

		info.filters = buildFilters();
		info.extensions = buildExtensions();

		info.showSharing = true;
		info.needRAWProcessing = true;
		info.needRename = true;
		info.needSubfolders = true;
		info.showEffects = true;
		info.showPDF = true;
		
		// Languages
		info.isSpanishAvailable = true;
		info.isFrenchAvailable = true;
		info.isJapaneseAvailable = true;
		info.isGermanAvailable = true;
		info.isSwedishAvailable = true;
		info.isArabAvailable = true;
		info.isItalianAvailable = true;
		info.isPortugueseAvailable = true;
		info.isDutchAvailable = true;

		// setOutput writes ConvertAPI's static fields rather than info, so its effect outlasts
		// this call and is replaced by any later code that assigns those fields.
		setOutput();

		return info;
	}
	
	/**
	 * The two arrays are parallel: index 3 pairs the label "TIFF" with the extension "tif". Both
	 * hold eight entries in the same order.
	 */
	private static void setOutput() {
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
	 * Names, as glob patterns, the same five extensions that buildExtensions returns.
	 */
	private static String buildFilters()
	{
		return "RW2 (*.rw2 *.jpg *.jpeg *.tif *.tiff)";
	}
	
	private static List<String> buildExtensions()
	{
		// A new list on each call, holding lowercase extensions without a leading dot.
		List<String> lExtensions = new ArrayList<String>();

		lExtensions.add("rw2");
		lExtensions.add("jpg");
		lExtensions.add("jpeg");
		lExtensions.add("tif");
		lExtensions.add("tiff");
		return lExtensions;
	}
}
