/*
 * Describes the RAW Converter product, which accepts camera RAW extensions plus JPEG and TIFF and
 * offers eight output formats including PDF. get() fills the ProductInfo and builds the filter and
 * the extension list. It then calls the private setOutput(), which replaces ConvertAPI's static
 * format arrays for all later conversions.
 */
package com.lanvevex.commons.products;

import com.lanvevex.commons.api.ConvertAPI;
import com.lanvevex.commons.filter.RawImageFilter;

import java.util.ArrayList;
import java.util.List;

public class ContentaRAWConverter
{
	public static ProductInfo get()
	{
		ProductInfo productInfo = new ProductInfo();

		productInfo.name = "Contenta RAW Converter";
		productInfo.price1 = "30";
		productInfo.tinyurl = "raw-convert.example";
		productInfo.trialpayURL = "http://www.trialpay.com/productpage/?c=PRODUCT_ID&tid=TRACKING_ID";
		
		productInfo.registryDir = "Contentarawconverter";
		
		productInfo.filters = buildFilters();
		productInfo.extensions = buildExtensions();
			
		productInfo.showSharing = true;
		productInfo.needRAWProcessing = true;
		productInfo.needRename = true;
		productInfo.showEffects = true;
		
		productInfo.showPDF = true;
		productInfo.needSubfolders = true;

		productInfo.isSpanishAvailable = true;
		productInfo.isFrenchAvailable = true;
		productInfo.isJapaneseAvailable = true;
		productInfo.isGermanAvailable = true;
		productInfo.isSwedishAvailable = true;
		productInfo.isArabAvailable = true;
		productInfo.isItalianAvailable = true;
		productInfo.isPortugueseAvailable = true;
		productInfo.isDutchAvailable = true;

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
			"PPM",
			"PDF"
		};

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
	
	/**
	 * Appends "*.ext " for each RAW extension, then a fixed tail that starts with its own space.
	 * With RAW extensions a and b the result is "RAW (*.a *.b  *.jpg *.jpeg *.tif *.tiff)".
	 */
	private static String buildFilters()
	{
		String filters = "RAW (";
		for (String ext : RawImageFilter.getExtensions())
			filters += "*." + ext + " ";
		
		filters += " *.jpg *.jpeg *.tif *.tiff)";
		
		return filters;
	}

	/**
	 * The four fixed extensions added after the RAW ones must stay in step with the literal tail
	 * in buildFilters.
	 */
	private static List<String> buildExtensions()
	{
		List<String> lExtensions = new ArrayList<String>();
		String[] en;

		// RAW
		en = RawImageFilter.getExtensions();
		for (String ext : en)
			lExtensions.add(ext);

		// Others
		lExtensions.add("jpg");
		lExtensions.add("jpeg");
		lExtensions.add("tif");
		lExtensions.add("tiff");

		return lExtensions;
	}
	
}
