/*
 * Describes the Images2PDF product as a ProductInfo and makes PDF the only conversion output.
 * get() fills names, links and feature flags, then builds a file-dialog filter string and a
 * matching extension list from the FreeImage and JPEG 2000 extension sets. It then calls
 * setConvertOutput(), which overwrites the static format arrays in ConvertAPI. Because those
 * arrays are shared, the last product whose output method ran decides the formats that every later
 * conversion sees.
 */
package com.lanvevex.commons.products;

import com.lanvevex.commons.api.ConvertAPI;
import com.lanvevex.commons.filter.FreeImageFilter;
import com.lanvevex.commons.filter.JPEG2000Filter;

import java.util.ArrayList;
import java.util.List;

public class ContentaImages2PDF
{
	public static ProductInfo get()
	{
		ProductInfo productInfo = new ProductInfo();

		productInfo.name = "Contenta Images2PDF";
		productInfo.tinyurl = "photo-pdf.example";
		productInfo.trialpayURL = "http://www.trialpay.com/productpage/?c=PRODUCT_ID&tid=TRACKING_ID";
		
		productInfo.registryDir = "Contentaimages2pdf";
		
		productInfo.filters = buildFilters();
		productInfo.extensions = buildExtensions();
		
		productInfo.needBasic = false;
		productInfo.needRAWProcessing = false;
		productInfo.needRename = false;
		productInfo.needSubfolders = false;
		
		productInfo.showEffects = true;
		productInfo.showPDF = true;
		productInfo.showSharing = true;
		
		productInfo.isSpanishAvailable = true;
		productInfo.isFrenchAvailable = true;
		productInfo.isJapaneseAvailable = true;
		productInfo.isGermanAvailable = true;
		productInfo.isSwedishAvailable  = true;
		productInfo.isArabAvailable = true;
		productInfo.isItalianAvailable = true;
		productInfo.isPortugueseAvailable = true;
		productInfo.isDutchAvailable = true;

		setConvertOutput();
		return productInfo;
	}
	
	/**
	 * Public, so the PDF-only output can be restored without rebuilding the ProductInfo. Each of
	 * the two arrays holds one entry, and the entries sit at the same index.
	 */
	public static void setConvertOutput()
	{
		// Output formats
		ConvertAPI.formatAppearance = new String[] {
			"PDF", 
		};

		ConvertAPI.formatExt = new String[] {
			 "pdf"
		 };   			
	}
	
	
	/**
	 * Joins every extension as "*.ext " inside "Photos (...)", taking the groups in the same order
	 * as buildExtensions. With extensions jpg and png the result is "Photos (*.jpg *.png )", with
	 * the trailing space kept before the parenthesis.
	 */
	private static String buildFilters()
	{
		List<String> extensions = new ArrayList<String>();

		String[] en;

		String filters = "Photos (";

		for (String ext : FreeImageFilter.getCommonExtensions())
			filters += "*." + ext + " ";

		for (String ext : JPEG2000Filter.getExtensions())
		{
			// The "sid" extension is dropped here and in buildExtensions, so the filter and the
			// list agree.
			if (!"sid".equals(ext))
				filters += "*." + ext + " ";
		}
		
		en = FreeImageFilter.getNotCommonExtensions();
		for (String ext : en)
			filters += "*." + ext + " ";
		
		en = FreeImageFilter.getRareExtensions();		
		for (String ext : en)
			filters += "*." + ext + " ";

		filters += ")";

		return filters;
	}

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
		{
			if (!"sid".equals(ext))
				lExtensions.add(ext);
		}
		
		en = FreeImageFilter.getNotCommonExtensions();
		for (String ext : en)
			lExtensions.add(ext);
		
		en = FreeImageFilter.getRareExtensions();		
		for (String ext : en)
			lExtensions.add(ext);
		
		return lExtensions;
	}

}
