/*
 * Describes the SVG Converter product, which reads SVG and JPEG files and offers seven image
 * output formats without PDF. get() fills the ProductInfo and leaves RAW, rename and subfolder
 * support off. It then calls setOutput(), which overwrites ConvertAPI's static format arrays used
 * by later conversions.
 */
package com.lanvevex.commons.products;

import com.lanvevex.commons.api.ConvertAPI;

import java.util.ArrayList;
import java.util.List;

public class ContentaSVGConverter
{
	public static ProductInfo get()
	{
		ProductInfo productInfo = new ProductInfo();

		productInfo.name = "Contenta SVG Converter";
		productInfo.tinyurl = "svg-convert.example";
		productInfo.trialpayURL = "http://www.trialpay.com/productpage/?c=PRODUCT_ID&tid=TRACKING_ID";
		
		productInfo.registryDir = "Contentasvgconverter";
		
		productInfo.filters = buildFilters();
		productInfo.extensions = buildExtensions();
			
		productInfo.needRAWProcessing = false;
		productInfo.needRename = false;
		productInfo.needSubfolders = false;
		
		productInfo.isSpanishAvailable = true;
		productInfo.isFrenchAvailable = true;
		productInfo.isJapaneseAvailable = true;
		productInfo.isGermanAvailable = true;
		productInfo.isSwedishAvailable  = true;
		productInfo.isArabAvailable = true;
		productInfo.isItalianAvailable = true;
		productInfo.isPortugueseAvailable = true;
		productInfo.isDutchAvailable = true;

		productInfo.showSharing = true;

		setOutput();
		return productInfo;
	}

	/**
	 * The trailing comma after "PPM" is allowed in Java array initializers and adds no element. So
	 * formatAppearance has seven entries, matching the seven slots of formatExt.
	 */
	private static void setOutput()
	{
		// Image formats
		ConvertAPI.formatAppearance = new String[] {
			"JPEG", 
			"JPEG 2000", 
			"PNG", 
			"TIFF",
			"GIF",
			"BMP",
			"PPM",
		};

		ConvertAPI.formatExt = new String[7];
		ConvertAPI.formatExt[0] = "jpg";
		ConvertAPI.formatExt[1] = "jp2";
		ConvertAPI.formatExt[2] = "png";
		ConvertAPI.formatExt[3] = "tif";
		ConvertAPI.formatExt[4] = "gif";
		ConvertAPI.formatExt[5] = "bmp";
		ConvertAPI.formatExt[6] = "ppm";
	}
	
	
	private static String buildFilters()
	{
		// Must list the same extensions as buildExtensions: svg, jpg and jpeg.
		return "SVG (*.svg *.jpg *.jpeg)";
	}

	private static List<String> buildExtensions()
	{
		List<String> lExtensions = new ArrayList<String>();

		lExtensions.add("svg");
		lExtensions.add("jpg");
		lExtensions.add("jpeg");
		
		return lExtensions;
	}
}
