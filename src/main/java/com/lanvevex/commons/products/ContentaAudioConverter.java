/*
 * Describes the audio converter product as a ProductInfo with feature flags and language
 * availability. Its file-dialog filter and accepted-extension list are both built from the audio
 * and video presets plus m4b and mkv. Building it also overwrites the static output-format arrays
 * in ConvertAPI with the audio preset extensions, so whichever product setup runs last decides the
 * conversion targets.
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
		ProductInfo pi = new ProductInfo();
		pi.name = "Contenta Audio Converter";
		pi.tinyurl = "contenta-audioconverter.com";
		pi.itemname = "Contenta-AudioConverter";
		pi.needRAWProcessing = false;
		pi.needRename = true;
		pi.needSubfolders = true;
		pi.showEffects = false;
		
		pi.showWatermark = false;
		pi.showMetadata = false;
		pi.isFreemium = false;
		pi.needGhostscript = false;
		pi.showPDF = false;
		pi.showSharing = false;
		pi.showTasks = false;
		pi.needMusic = true;
		pi.registryDir = "ContentaAudioConverter";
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
		setOutput();
		return pi;
	}
	
	/**
	 * Fills formatAppearance and formatExt at matching indices from the audio preset extensions;
	 * for example "mp3" becomes "MP3" in formatAppearance and stays "mp3" in formatExt.
	 */
	public static void setOutput() {
		java.util.List<String> formats;
		formats = AudioAPI.getExtensions(AudioPresets.getAll());
		ConvertAPI.formatAppearance = new String[formats.size()];
		for (int i=0; i<formats.size(); i++) {
			ConvertAPI.formatAppearance[i] = formats.get(i).toUpperCase();
		}
		ConvertAPI.formatExt = new String[formats.size()];
		for (int i=0; i<formats.size(); i++) {
			ConvertAPI.formatExt[i] = formats.get(i);
		}
	}
	
	private static List<String> buildExtensions() {
		List<String> formats = new ArrayList<String>();
		List<String> list = AudioAPI.getExtensions(AudioPresets.getAll());
		for (String s : list) {
			formats.add(s);
		}
		list = VideoAPI.getExtensions(VideoPresets.getAll());
		for (String s : list) {
			formats.add(s);
		}
		formats.add("m4b");
		formats.add("mkv");
		return formats;
	}
	
	/**
	 * Builds one label string; with audio extensions mp3 and wav and video extension avi, the
	 * result is "Audio&Video files (*.mp3 *.wav *.avi *.m4b *.mkv )", with each pattern followed
	 * by a space.
	 */
	private static String buildFilters() {
		String filters = "";
		List<String> list = AudioAPI.getExtensions(AudioPresets.getAll());
		filters += "Audio&Video files (";
		for (String s : list) {
			filters += "*." + s + " ";
		}
		list = VideoAPI.getExtensions(VideoPresets.getAll());
		for (String s : list)
			filters += "*." + s + " ";
		filters += "*.m4b ";
		filters += "*.mkv ";
		filters += ")";
		return filters;
	}
	
	/**
	 * Prints each video preset extension in upper case, one per line.
	 */
	public static void main(String[] args) {
		java.util.List<String> formats;
		formats = VideoAPI.getExtensions(VideoPresets.getAll());
		for (int i=0; i<formats.size(); i++) {
			System.out.println(formats.get(i).toUpperCase());
		}
	}
}
