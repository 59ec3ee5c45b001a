/*
 * Describes the Multipage TIFF product, which reads ten fixed photo extensions and offers seven
 * image output formats. get() fills the ProductInfo with hard-coded filter and extension values
 * and leaves RAW, rename and subfolder support off. It then calls setOutput(), which overwrites
 * ConvertAPI's shared static format arrays.
 */
package com.lanvevex.commons.products;

import com.lanvevex.commons.api.ConvertAPI;

import java.util.ArrayList;
import java.util.List;

public class ContentaMultipageTIFF
{
	public static ProductInfo get()
	{
		ProductInfo productInfo = new ProductInfo();

		productInfo.name = "Contenta Multipage TIFF";
		productInfo.tinyurl = "tiff-pages.example";
		productInfo.trialpayURL = "http://www.trialpay.com/productpage/?c=PRODUCT_ID&tid=TRACKING_ID";
		
		productInfo.registryDir = "Contentamultipagetiff";
		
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


		setOutput();
		return productInfo;
	}
	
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
			"PPM"
		};

		// Sized 7 to match the seven names above. Each slot carries the extension for the name at
		// the same index.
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
		// Hard-coded, so it must be edited together with buildExtensions. Both list the same ten
		// extensions in the same order.
		return "Photos (*.jpg *.jpeg *.jp2 *.j2k *.png *.tiff *.tif *.gif *.bmp *.ppm)";
	}
	
	private static List<String> buildExtensions()
	{
		List<String> lExtensions = new ArrayList<String>();
		lExtensions.add("jpg");
		lExtensions.add("jpeg");
		lExtensions.add("jp2");
		lExtensions.add("j2k");
		lExtensions.add("png");
		lExtensions.add("tiff");
		lExtensions.add("tif");
		lExtensions.add("gif");
		lExtensions.add("bmp");
		lExtensions.add("ppm");
		return lExtensions;
	}

}
