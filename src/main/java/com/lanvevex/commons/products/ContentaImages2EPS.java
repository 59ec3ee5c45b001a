/*
 * Describes the Images2EPS product as a ProductInfo whose input filter and extension list come
 * from FreeImageFilter and JPEG2000Filter. It also sets the global ConvertAPI output to EPS as its
 * single target.
 */
package com.lanvevex.commons.products;

import com.lanvevex.commons.api.ConvertAPI;
import com.lanvevex.commons.filter.FreeImageFilter;
import com.lanvevex.commons.filter.JPEG2000Filter;

import java.util.ArrayList;
import java.util.List;

public class ContentaImages2EPS {
	public static ProductInfo get() {
		ProductInfo pi = new ProductInfo();
		pi.name = "Contenta Images2EPS";
		pi.tinyurl = "contenta-images2eps.com";
		pi.registryDir = "Contentaimages2eps";
		pi.itemname = "Contenta-Images2EPS";
		pi.filters = buildFilters();
		pi.extensions = buildExtensions();
		pi.needRAWProcessing = false;
		pi.needRename = false;
		pi.needSubfolders = false;
		pi.showSharing = true;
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
		setConvertOutput();
		return pi;
	}
	/**
	 * Replaces both ConvertAPI arrays with one-element arrays, so index 0 is the only format:
	 * "EPS" for display and "eps" for the file extension.
	 */
	public static void setConvertOutput() {
		int format = 0;
		ConvertAPI.formatAppearance = new String[1];
		ConvertAPI.formatAppearance[format++] = "EPS";

		format = 0;
		ConvertAPI.formatExt = new String[1];
		ConvertAPI.formatExt[format++] = "eps";
	}
	/**
	 * Extensions appear in a fixed order: common, JPEG 2000, less common, then rare. Each one is
	 * written as "*.ext " inside "Photos ( ... )"; with only jpg and jp2 the result would be
	 * "Photos (*.jpg *.jp2 )".
	 */
	private static String buildFilters() {
		String filters = "Photos (";
		for (String s : FreeImageFilter.getCommonExtensions())
			filters += "*." + s + " ";
		for (String s : JPEG2000Filter.getExtensions())
			filters += "*." + s + " ";
		for (String s : FreeImageFilter.getNotCommonExtensions())
			filters += "*." + s + " ";
		for (String s : FreeImageFilter.getRareExtensions())
			filters += "*." + s + " ";
		filters += ")";
		return filters;
	}
	/**
	 * Collects the same four groups in the same order as buildFilters, so the list matches the
	 * filter text.
	 */
	private static List<String> buildExtensions() {
		List<String> formats = new ArrayList<String>();
		String[] s = FreeImageFilter.getCommonExtensions();
		for (String st : s)
			formats.add(st);
		s = JPEG2000Filter.getExtensions();
		for (String st : s)
			formats.add(st);
		s = FreeImageFilter.getNotCommonExtensions();
		for (String st : s)
			formats.add(st);
		s = FreeImageFilter.getRareExtensions();
		for (String st : s)
			formats.add(st);
		return formats;
	}
}
