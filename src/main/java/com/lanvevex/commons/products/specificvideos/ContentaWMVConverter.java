/*
 * Builds the ProductInfo record for a video converter and, each time get() runs, refills
 * ConvertAPI's static output format arrays. Input filters, accepted extensions and output formats
 * all come from VideoAPI.getExtensions over every VideoPresets entry, so they follow the same
 * preset set.
 */
package com.lanvevex.commons.products.specificvideos;

import com.lanvevex.commons.api.ConvertAPI;
import com.lanvevex.commons.api.VideoAPI;
import com.lanvevex.commons.api.VideoPresets;
import com.lanvevex.commons.products.ProductInfo;

import java.util.ArrayList;
import java.util.List;

public class ContentaWMVConverter {

	public static ProductInfo get() {
		ProductInfo pi = new ProductInfo();
		pi.name = "Contenta WMV Converter";
		pi.tinyurl = "contenta-wmvconverter.example";
		pi.needRAWProcessing = false;
		pi.needRename = true;
		pi.needSubfolders = true;
		pi.showEffects = false;
		pi.isFreemium = false;
		pi.needGhostscript = false;
		pi.showPDF = false;
		pi.showSharing = false;
		pi.showTasks = false;
		pi.registryDir = "ContentaWMVConverter";
		pi.isSpanishAvailable = true;
		pi.isFrenchAvailable = true;
		pi.isGermanAvailable = true;
		pi.isSwedishAvailable = true;
		pi.isRussianAvailable = true;
		pi.isItalianAvailable = true;
		pi.isJapaneseAvailable = true;
		pi.isArabAvailable = true;
		pi.filters = buildFilters();
		pi.extensions = buildExtensions();
		
		// Called on every get(), replacing ConvertAPI.formatAppearance and formatExt each time.
		setOutput();
		
		return pi;
	}
	
	/**
	 * Fills two parallel arrays of the same length: index i holds the uppercased display name and
	 * the raw extension, e.g. "wmv" gives "WMV" and "wmv".
	 */
	public static void setOutput() {
		List<String> extensions = VideoAPI.getExtensions(VideoPresets.getAll());
		ConvertAPI.formatAppearance = new String[extensions.size()];
		for (int i=0; i<extensions.size(); i++) {
			ConvertAPI.formatAppearance[i] = extensions.get(i).toUpperCase();
		}
		ConvertAPI.formatExt = new String[extensions.size()];
		for (int i=0; i<extensions.size(); i++) {
			ConvertAPI.formatExt[i] = extensions.get(i);
		}
	}
	
	private static List<String> buildExtensions() {
		List<String> lExtensions = new ArrayList<String>();
		List<String> extensions = VideoAPI.getExtensions(VideoPresets.getAll());
		for (String ext:extensions) {
			lExtensions.add(ext);
		}
		return lExtensions;
	}	

	/**
	 * For extensions [avi, wmv] this yields "Video files (*.avi *.wmv *.mkv )"; *.mkv is added
	 * whether or not the presets list it.
	 */
	private static String buildFilters() {
		List<String> extensions = VideoAPI.getExtensions(VideoPresets.getAll());
		//add video files
		String filter = "Video files (";
		for (String ext:extensions) {
			filter = filter + "*." + ext + " ";
		}
		filter = filter + "*.mkv ";
		filter = filter + ")";
		return filter;
	}
}
