/*
 * Builds the ProductInfo for the audio converter, with fixed feature flags, price and language
 * availability, and an open-file filter and extension list that cover both audio and video
 * presets. get() also replaces the shared ConvertAPI.formatAppearance and formatExt arrays with
 * the audio extensions only. Those arrays therefore hold whichever product's get() ran last.
 */
package com.lanvevex.commons.products;

import com.lanvevex.commons.api.AudioAPI;
import com.lanvevex.commons.api.AudioPresets;
import com.lanvevex.commons.api.ConvertAPI;
import com.lanvevex.commons.api.VideoAPI;
import com.lanvevex.commons.api.VideoPresets;

import java.util.ArrayList;
import java.util.List;

public class ContentaAudioConverter {
	
	public static ProductInfo get() {

		ProductInfo info = new ProductInfo();
		info.name = "Acme Audio Converter";
		info.tinyurl = "product-one.example";
		info.needRAWProcessing = false;
		info.needRename = true;
		info.needSubfolders = true;
		info.showEffects = false;
		info.isFreemium = false;
		info.needGhostscript = false;
		info.showPDF = false;
		info.showSharing = false;
		info.showTasks = false;
		info.needMusic = true;
		info.price1 = "19.90";
		info.registryDir = "ContentaAudioConverter";
		
		info.isSpanishAvailable = true;
		info.isFrenchAvailable = true;
		info.isGermanAvailable = true;
		
		info.isSwedishAvailable = true;
		info.isRussianAvailable = true;
		info.isItalianAvailable = true;
		info.isJapaneseAvailable = false;
		info.isArabAvailable = false;
		
		// Inputs take video extensions as well as audio, while the output formats set below are
		// audio only.
		info.filters =  buildFilters();
		info.extensions = buildExtensions();
		setOutput();
		return info;
	}
	
	//put audio output formats
	public static void setOutput() {
		List<String> extensions = AudioAPI.getExtensions(AudioPresets.getAll());
		// Both arrays keep the same indices: entry i of formatAppearance is the upper-cased entry
		// i of formatExt, so "ogg" becomes "OGG".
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
		// Audio extensions come first, then video; an extension found in both lists appears twice.
		List<String> lExtensions = new ArrayList<>();
		
		List<String> extensions = AudioAPI.getExtensions(AudioPresets.getAll());
		for (String ext : extensions) {
			lExtensions.add(ext);
		}
		
		extensions = VideoAPI.getExtensions(VideoPresets.getAll());
		for (String ext : extensions) {
			lExtensions.add(ext);
		}
		
		return lExtensions;
	}

	private static String buildFilters() {
		List<String> extensions = AudioAPI.getExtensions(AudioPresets.getAll());
		// With audio mp3 and wav and video avi this gives "Audio&Video files (*.mp3 *.wav *.avi
		// )", with a trailing space before the parenthesis.
		String filter = "Audio&Video files (";
		for (String ext : extensions) {
			filter += "*."+ext+" ";
		}
		
		extensions = VideoAPI.getExtensions(VideoPresets.getAll());
		for (String ext : extensions) {
			filter += "*."+ext+" ";
		}
		
		filter += ")";
		return filter;
	}
	
	/**
	 * Prints the upper-cased video preset extensions one per line and sets no product state.
	 */
	public static void main(String[] args) {
		List<String> extensions = VideoAPI.getExtensions(VideoPresets.getAll());
		for (int i = 0; i < extensions.size(); i++) {
			System.out.println(extensions.get(i).toUpperCase());
		}
	}

}
