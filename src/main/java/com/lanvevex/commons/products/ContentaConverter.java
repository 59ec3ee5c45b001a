/*
 * Describes the Contenta Converter product by filling a ProductInfo with its name, feature
 * switches, language flags, accepted input extensions and file-picker filter. Calling get also
 * runs setOutput, so besides returning a new object it replaces the static ConvertAPI output
 * arrays with 22 image formats. The input list built here is much wider than that output list and
 * includes entries such as pdf, wmf and emf that have no output entry.
 */
package com.lanvevex.commons.products;

import com.lanvevex.commons.api.ConvertAPI;
import com.lanvevex.commons.filter.FreeImageFilter;
import com.lanvevex.commons.filter.HEICFilter;
import com.lanvevex.commons.filter.JPEG2000Filter;
import com.lanvevex.commons.filter.LibRawFilter;
import com.lanvevex.commons.filter.RawImageFilter;
import com.lanvevex.commons.filter.WEBPFilter;

import java.util.ArrayList;
import java.util.List;

public class ContentaConverter {
	public static ProductInfo get() {
		ProductInfo pi = new ProductInfo();
		pi.name = "Contenta Converter";
		pi.itemname = "Contenta-Converter";
		pi.tinyurl = "contenta-converter.com";
		pi.trialpayURL = "https://www.trialpay.com/productpage/?c=YOUR_CAMPAIGN_ID&tid=YOUR_TRACKING_ID";
		pi.filters = buildFilters();
		pi.extensions = buildExtensions();
		pi.needRAWProcessing = true;
		pi.needRename = true;
		pi.needSubfolders = true;
		pi.showEffects = true;

		pi.showWatermark = true;
		pi.showMetadata = true;
		pi.needSubfolders = true;
		pi.isFreemium = true;
		pi.needGhostscript = true;
		pi.showPDF = true;
		pi.showSharing = true;
		pi.showTasks = true;
		pi.registryDir = "ContentaConverter";
		pi.isSpanishAvailable = true;
		pi.isFrenchAvailable = true;
		pi.isJapaneseAvailable = true;
		pi.isGermanAvailable = true;
		pi.isSwedishAvailable = true;
		// Arabic is the only language flag this method sets to false.
		pi.isArabAvailable = false;
		pi.isItalianAvailable = true;
		pi.isPortugueseAvailable = true;
		pi.isDutchAvailable = true;
		pi.isRussianAvailable = true;
		pi.isChineseAvailable = true;

		// This replaces the shared static ConvertAPI arrays, so calling another product's get
		// later overwrites this output list.
		setOutput();
		return pi;
	}

	/**
	 * The two arrays are parallel, and position i pairs a display name with its extension, as
	 * "JPEG-XR" goes with "jxr". Adding a format means growing both sizes past 22 and inserting at
	 * the same index in each. A 23rd entry without that throws ArrayIndexOutOfBoundsException.
	 */
	public static void setOutput() {
		// format is the next free index. Each assignment writes at it and then advances it, so
		// after the 22 entries it equals 22, the array length.
		int format = 0;
		ConvertAPI.formatAppearance = new String[22];
		ConvertAPI.formatAppearance[format++] = "JPEG";
		ConvertAPI.formatAppearance[format++] = "JPEG 2000";
		ConvertAPI.formatAppearance[format++] = "PNG";
		ConvertAPI.formatAppearance[format++] = "HEIC";
		ConvertAPI.formatAppearance[format++] = "WebP";
		ConvertAPI.formatAppearance[format++] = "TIFF";
		ConvertAPI.formatAppearance[format++] = "GIF";
		ConvertAPI.formatAppearance[format++] = "BMP";
		ConvertAPI.formatAppearance[format++] = "EXR";
		ConvertAPI.formatAppearance[format++] = "HDR";
		ConvertAPI.formatAppearance[format++] = "JIF";
		ConvertAPI.formatAppearance[format++] = "JPEG-XR";
		ConvertAPI.formatAppearance[format++] = "WBMP";
		ConvertAPI.formatAppearance[format++] = "ICO";
		ConvertAPI.formatAppearance[format++] = "TARGA";
		ConvertAPI.formatAppearance[format++] = "PPM";
		ConvertAPI.formatAppearance[format++] = "PGM";
		ConvertAPI.formatAppearance[format++] = "PBM";
		ConvertAPI.formatAppearance[format++] = "XPM";
		ConvertAPI.formatAppearance[format++] = "SVG";
		ConvertAPI.formatAppearance[format++] = "EPS";
		ConvertAPI.formatAppearance[format++] = "PS";

		// The index is reset so that formatExt is filled from 0 in the same order as
		// formatAppearance.
		format = 0;
		ConvertAPI.formatExt = new String[22];
		ConvertAPI.formatExt[format++] = "jpg";
		ConvertAPI.formatExt[format++] = "jp2";
		ConvertAPI.formatExt[format++] = "png";
		ConvertAPI.formatExt[format++] = "heic";
		ConvertAPI.formatExt[format++] = "webp";
		ConvertAPI.formatExt[format++] = "tif";
		ConvertAPI.formatExt[format++] = "gif";
		ConvertAPI.formatExt[format++] = "bmp";
		ConvertAPI.formatExt[format++] = "exr";
		ConvertAPI.formatExt[format++] = "hdr";
		ConvertAPI.formatExt[format++] = "jif";
		ConvertAPI.formatExt[format++] = "jxr";
		ConvertAPI.formatExt[format++] = "wbmp";
		ConvertAPI.formatExt[format++] = "ico";
		// Display names are not always the upper-cased extension. Index 14 pairs TARGA with tga
		// and index 5 pairs TIFF with tif, so a lookup must go by position, not by transforming
		// the name.
		ConvertAPI.formatExt[format++] = "tga";
		ConvertAPI.formatExt[format++] = "ppm";
		ConvertAPI.formatExt[format++] = "pgm";
		ConvertAPI.formatExt[format++] = "pbm";
		ConvertAPI.formatExt[format++] = "xpm";
		ConvertAPI.formatExt[format++] = "svg";
		ConvertAPI.formatExt[format++] = "eps";
		ConvertAPI.formatExt[format++] = "ps";
	}

	/**
	 * The filter groups are appended in a fixed order, followed by the literal extensions.
	 * Duplicates are not removed.
	 */
	private static List<String> buildExtensions() {
		List<String> formats = new ArrayList<String>();
		// s is reused for each group, and each loop copies that group's array into formats in the
		// order it is returned.
		String s[] = FreeImageFilter.getCommonExtensions();
		for (String st : s)
			formats.add(st);
		s = JPEG2000Filter.getExtensions();
		for (String st : s)
			formats.add(st);
		s = LibRawFilter.getExtensions();
		for (String st : s)
			formats.add(st);
		s = HEICFilter.getExtensions();
		for (String st : s)
			formats.add(st);
		s = WEBPFilter.getExtensions();
		for (String st : s)
			formats.add(st);
		s = FreeImageFilter.getNotCommonExtensions();
		for (String st : s)
			formats.add(st);
		s = FreeImageFilter.getRareExtensions();
		for (String st : s)
			formats.add(st);
		s = RawImageFilter.getExtensions();
		for (String st : s)
			formats.add(st);
		// Vector and document formats come after all filter groups. pdf is accepted as input here
		// even though setOutput offers no pdf output.
		formats.add("svg");
		formats.add("ps");
		formats.add("eps");
		formats.add("pdf");

		formats.add("qrp");
		formats.add("wmf");
		formats.add("emf");
		formats.add("emz");
		formats.add("mpo");
		formats.add("jps");  
		formats.add("pns");
		formats.add("jpf");
		formats.add("jpx");
		formats.add("pct");
		formats.add("pict");
		formats.add("pictclipping");
		// Both spellings are listed as separate literal entries, because neither string covers the
		// other.
		formats.add("jpg_large");
		formats.add("jpg-large");
		
		return formats;
	}

	/**
	 * Unlike buildExtensions, this filter lists no extensions and matches every file name.
	 */
	private static String buildFilters() {
		return "Photos (*.*)";
	}
}
