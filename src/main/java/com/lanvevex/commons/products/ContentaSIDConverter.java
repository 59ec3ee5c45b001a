/*
 * Describes the SID Converter product, which reads MrSID files plus JPEG and offers eight output
 * formats including PDF. get() fills the ProductInfo and enables renaming, effects, subfolders and
 * sharing. It then calls setOutput(), which overwrites ConvertAPI's static format arrays that all
 * later conversions share.
 */
package com.lanvevex.commons.products;

import com.lanvevex.commons.api.ConvertAPI;

import java.util.ArrayList;
import java.util.List;

public class ContentaSIDConverter
{
	public static ProductInfo get()
	{
		ProductInfo productInfo = new ProductInfo();

		productInfo.name = "Contenta SID Converter";
		productInfo.tinyurl = "sid-convert.example";
		productInfo.trialpayURL = "http://www.trialpay.com/productpage/?c=PRODUCT_ID&tid=TRACKING_ID";
		
		productInfo.registryDir = "Contentasidconverter";
		
		productInfo.filters = buildFilters();
		productInfo.extensions = buildExtensions();

		productInfo.needRAWProcessing = false;
		productInfo.needRename = true;
		productInfo.showEffects = true;
		
		productInfo.showPDF = false;
		productInfo.needSubfolders = true;
		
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

	private static void setOutput()
	{
		// Image formats
		ConvertAPI.formatAppearance = new String[] 
		{
			"JPEG", 
			"JPEG 2000", 
			"PNG", 
			"TIFF",
			"GIF",
			"BMP",
			"PPM",
			"PDF"
		};
	
		// Kept in the same order as formatAppearance, so "PDF" at index 7 lines up with "pdf".
		ConvertAPI.formatExt = new String[] {
			 "jpg",
			 "jp2",
			 "png",
			 "tif",
			 "gif",
			 "bmp",
			 "ppm",
			 "pdf"
		 };   			
	}
	
	private static String buildFilters()
	{
		// The three extensions here are the ones buildExtensions returns, so change both together.
		return "MrSID (*.sid *.jpg *.jpeg)";
	}

	private static List<String> buildExtensions()
	{
		List<String> lExtensions = new ArrayList<String>();

		lExtensions.add("sid");
		lExtensions.add("jpg");
		lExtensions.add("jpeg");

		return lExtensions;
	}
}
