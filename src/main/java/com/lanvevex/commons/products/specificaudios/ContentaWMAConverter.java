/*
 * Builds the ProductInfo for an audio converter product and, as a side effect of get(), sets the
 * shared static ConvertAPI output format arrays to the audio preset extensions. On the input side
 * both the filter text and the extension list merge audio and then video preset extensions, while
 * the output choices come from audio presets alone. Other product classes write the same
 * ConvertAPI fields, so the output formats are whatever the last get() or setOutput() call wrote.
 */
package com.lanvevex.commons.products.specificaudios;

import com.lanvevex.commons.api.AudioAPI;
import com.lanvevex.commons.api.AudioPresets;
import com.lanvevex.commons.api.ConvertAPI;
import com.lanvevex.commons.api.VideoAPI;
import com.lanvevex.commons.api.VideoPresets;
import com.lanvevex.commons.products.ProductInfo;

import java.util.ArrayList;
import java.util.List;

public class ContentaWMAConverter 
{
	public static ProductInfo get()
	{
		ProductInfo pi = new ProductInfo();
		
		pi.name = "Acme WMA Converter";
		pi.tinyurl = "acme-wma.example";
		pi.itemname = "Contenta-WMAConverter";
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
		// Among the product classes in this document, only this one sets needMusic.
		pi.needMusic = true;
		
		pi.registryDir = "ContentaWMAConverter";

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
		// setOutput runs after pi is filled and changes static state outside pi, so the new output
		// formats are in effect as soon as get() returns.
		setOutput();
		
		return pi;
	}
	
	public static void setOutput()
	{
		// Both arrays are filled from this one list, so they have equal length and index i names
		// the same format in each: "wma" becomes "WMA" in formatAppearance and stays "wma" in
		// formatExt. An empty list gives two zero-length arrays.
		List<String> extensions = AudioAPI.getExtensions(AudioPresets.getAll());

		ConvertAPI.formatAppearance = new String[extensions.size()];
		for (int i = 0; i < extensions.size(); i++)
		{
			ConvertAPI.formatAppearance[i] = extensions.get(i).toUpperCase();
		}

		ConvertAPI.formatExt = new String[extensions.size()];
		for (int i = 0; i < extensions.size(); i++)
		{
			ConvertAPI.formatExt[i] = extensions.get(i);			
		}		
	}

	private static List<String> buildExtensions()
	{
		List<String> list = new ArrayList<String>();
		
		// Audio extensions come first, then video ones; an extension found in both preset lists is
		// added twice.
		for (String ext : AudioAPI.getExtensions(AudioPresets.getAll()))
		{
			list.add(ext);
		}	
		
		for (String ext : VideoAPI.getExtensions(VideoPresets.getAll()))
		{
			list.add(ext);
		}
		
		return list;
	}
	
	private static String buildFilters()
	{
		List<String> extensions = AudioAPI.getExtensions(AudioPresets.getAll());
		String filtersText;
		
		// Each pattern is followed by a space, including the last one before ")": with "mp3" and
		// "avi" the result is "Audio&Video files (*.mp3 *.avi *.mkv )".
		filtersText = "Audio&Video files (";
		for (String ext : extensions)
		{
			filtersText += "*." + ext + " ";
		}
		
		List<String> videos = VideoAPI.getExtensions(VideoPresets.getAll());
		for (String ext : videos)
		{
			filtersText += "*." + ext + " ";
		}
		
		// "*.mkv" is appended whatever the presets hold, but it is not added to pi.extensions by
		// buildExtensions.
		filtersText += "*.mkv ";
		
		filtersText += ")";
		
		return filtersText;
	}
	
	/**
	 * Prints each video preset extension in upper case, one per line, without touching ProductInfo
	 * or ConvertAPI.
	 */
	public static void main(String[] args)
	{
		List<String> extensions = VideoAPI.getExtensions(VideoPresets.getAll());
		for (int i = 0; i < extensions.size(); i++)
		{
			System.out.println(extensions.get(i).toUpperCase());	
		}
	}
}
