/*
 * Describes the Metadata Viewer product. It accepts the FreeImage common, not-common and rare
 * extensions, every JPEG 2000 extension including "sid", and the RAW extensions. get() sets price,
 * links, registry folder and feature flags, including Ghostscript and the task view. It then
 * builds the dialog filter and the extension list from those same sources in the same order.
 * Finally setOutput() replaces ConvertAPI's shared static format arrays with four image formats,
 * which affects any conversion that runs after this call.
 */
package com.lanvevex.commons.products;

import com.lanvevex.commons.api.ConvertAPI;
import com.lanvevex.commons.filter.FreeImageFilter;
import com.lanvevex.commons.filter.JPEG2000Filter;
import com.lanvevex.commons.filter.RawImageFilter;

import java.util.ArrayList;
import java.util.List;

public class ContentaMetadataViewer
{
	public static ProductInfo get()
	{
		ProductInfo productInfo = new ProductInfo();

		productInfo.name = "Contenta Metadata Viewer";
		productInfo.price1 = "30";
		productInfo.tinyurl = "meta-viewer.example";
		productInfo.trialpayURL = "http://www.trialpay.com/productpage/?c=PRODUCT_ID&tid=TRACKING_ID";
		
		productInfo.filters = buildFilters();
		productInfo.extensions = buildExtensions();

		productInfo.needRAWProcessing = true;
		productInfo.needRename = true;
		productInfo.needSubfolders = true;
		productInfo.showEffects = true;
		productInfo.needSubfolders = true;
		productInfo.isFreemium = false; 

		productInfo.needGhostscript = true;
		productInfo.showPDF = true;
		productInfo.showSharing = true;
		productInfo.showTasks = true;
		productInfo.registryDir =  "ContentaMetadataviewer";

		productInfo.isSpanishAvailable = true;
		productInfo.isFrenchAvailable = true;
		productInfo.isJapaneseAvailable = true;
		productInfo.isGermanAvailable = true;
		productInfo.isSwedishAvailable  = true;
		productInfo.isArabAvailable = true;
		productInfo.isItalianAvailable = true;
		productInfo.isPortugueseAvailable = true;
		productInfo.isDutchAvailable = true;

		setOutput();
		return productInfo;
	}

	/**
	 * The two arrays are filled index by index, so JPEG pairs with jpg and TIFF with tif. Adding a
	 * format means growing both arrays and keeping their order aligned.
	 */
	public static void setOutput()
	{
		// Image formats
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
	 * Unlike Images2PDF, no JPEG 2000 extension is filtered out, and the RAW extensions follow the
	 * image ones. buildFilters must list the same groups, so the dialog shows exactly what this
	 * list accepts.
	 */
	private static List<String> buildExtensions()
	{
		List<String> lExtensions = new ArrayList<String>();
		String[] en;

		// Images
		en = FreeImageFilter.getCommonExtensions();
		for (String ext : en)
			lExtensions.add(ext);

		en = JPEG2000Filter.getExtensions();
		for (String ext : en)
			lExtensions.add(ext);
		
		en = FreeImageFilter.getNotCommonExtensions();
		for (String ext : en)
			lExtensions.add(ext);
		
		en = FreeImageFilter.getRareExtensions();		
		for (String ext : en)
			lExtensions.add(ext);

		// RAW
		en = RawImageFilter.getExtensions();
		for (String ext : en)
			lExtensions.add(ext);

		return lExtensions;
	}

	
	/**
	 * Each extension becomes "*.ext ", so the string ends with a space before the closing
	 * parenthesis.
	 */
	private static String buildFilters()
	{
		String[] en;
		String filters = "Photos (";

		for (String ext : FreeImageFilter.getCommonExtensions())
			filters += "*." + ext + " ";

		for (String ext : JPEG2000Filter.getExtensions())
			filters += "*." + ext + " ";
		
		en = FreeImageFilter.getNotCommonExtensions();
		for (String ext : en)
			filters += "*." + ext + " ";
		
		en = FreeImageFilter.getRareExtensions();		
		for (String ext : en)
			filters += "*." + ext + " ";

		en = RawImageFilter.getExtensions();
		for (String ext : en)
			filters += "*." + ext + " ";
		
		filters += ")";
		return filters;
	}
	
	
}
