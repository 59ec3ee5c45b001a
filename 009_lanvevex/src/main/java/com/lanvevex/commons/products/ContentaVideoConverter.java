/*
 * Builds the ProductInfo for the video converter, with feature flags, price, language
 * availability, and a filter and extension list made from the video presets alone. get() also
 * overwrites the shared ConvertAPI.formatAppearance and formatExt arrays with those video
 * extensions. The audio converter writes the same static fields, so the arrays hold whichever
 * product's get() ran last.
 */
package com.lanvevex.commons.products;

import com.lanvevex.commons.api.ConvertAPI;
import com.lanvevex.commons.api.VideoAPI;
import com.lanvevex.commons.api.VideoPresets;

import java.util.ArrayList;
import java.util.List;

public class ContentaVideoConverter {
	
	public static ProductInfo get() {

		ProductInfo info = new ProductInfo();
		info.name = "Acme Video Converter";
		info.tinyurl = "product-three.example";
		info.needRAWProcessing = false;
		info.needRename = true;
		info.needSubfolders = true;
		info.showEffects = false;
		info.isFreemium = false;
		info.needGhostscript = false;
		info.showPDF = false;
		info.showSharing = false;
		info.showTasks = false;
		info.price1 = "19.90";
		info.registryDir = "ContentaVideoConverter";
		
		info.isSpanishAvailable = true;
		info.isFrenchAvailable = true;
		info.isGermanAvailable = true;
		
		info.isSwedishAvailable = true;
		info.isRussianAvailable = true;
		info.isItalianAvailable = true;
		info.isJapaneseAvailable = false;
		info.isArabAvailable = false;
		
		info.filters =  buildFilters();
		info.extensions = buildExtensions();
		setOutput();
		return info;
	}
	
	//put video output formats
	public static void setOutput() {
		List<String> extensions = VideoAPI.getExtensions(VideoPresets.getAll());
		// Both arrays keep the same indices, so "MP4" in formatAppearance sits beside "mp4" in
		// formatExt.
		ConvertAPI.formatAppearance = new String[extensions.size()];
		for (int i = 0; i < extensions.size(); i++) {
			ConvertAPI.formatAppearance[i] = extensions.get(i).toUpperCase();
		}
		
		ConvertAPI.formatExt = new String[extensions.size()];
		for (int i = 0; i < extensions.size(); i++) {
			ConvertAPI.formatExt[i] = extensions.get(i);
		}
		
	}

	private static List<String> buildExtensions() {
		// The preset extensions are copied into a new list, so changing info.extensions later
		// leaves the list returned by VideoAPI unchanged.
		List<String> lExtensions = new ArrayList<>();
		
		List<String> extensions = VideoAPI.getExtensions(VideoPresets.getAll());
		for (String ext : extensions) {
			lExtensions.add(ext);
		}
		
		return lExtensions;
	}

	private static String buildFilters() {
		List<String> extensions = VideoAPI.getExtensions(VideoPresets.getAll());
		// For presets mp4 and avi this yields "Video files (*.mp4 *.avi )", with a trailing space
		// before the parenthesis.
		String filter = "Video files (";
		for (String ext : extensions) {
			filter += "*."+ext+" ";
		}
		
		filter += ")";
		return filter;
	}
	
}
