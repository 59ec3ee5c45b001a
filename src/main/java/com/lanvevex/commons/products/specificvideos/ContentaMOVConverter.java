/*
 * Builds the ProductInfo for a video converter product and points ConvertAPI's shared output
 * format arrays at the video preset extensions. get() sets fixed flags and languages, derives the
 * filter text and input extension list from the video presets, then calls setOutput. That last
 * step overwrites static fields that other product classes also write, so the output formats are
 * those of whichever get() or setOutput() call ran most recently.
 */
package com.lanvevex.commons.products.specificvideos;

import com.lanvevex.commons.api.ConvertAPI;
import com.lanvevex.commons.api.VideoAPI;
import com.lanvevex.commons.api.VideoPresets;
import com.lanvevex.commons.products.ProductInfo;

import java.util.ArrayList;
import java.util.List;

public class ContentaMOVConverter 
{
	public static ProductInfo get()
	{
		ProductInfo pi = new ProductInfo();
		pi.name = "Acme MOV Converter";
		pi.tinyurl = "acme-mov.example";
		pi.itemname = "Contenta-MOVConverter";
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
		
		pi.registryDir = "ContentaMOVConverter";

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
		// Acts on static ConvertAPI state, not on pi, and runs after pi is complete.
		setOutput();
		
		return pi;
	}
	
	public static void setOutput()
	{
		// One list supplies both arrays, keeping them equal in length and aligned by index: "mov"
		// gives "MOV" in formatAppearance and "mov" in formatExt.
		List<String> extensions = VideoAPI.getExtensions(VideoPresets.getAll());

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
		
		// Only the video preset extensions are copied, in the order returned.
		for (String ext : VideoAPI.getExtensions(VideoPresets.getAll()))
		{
			list.add(ext);
		}
		
		return list;
	}
	
	private static String buildFilters()
	{
		List<String> extensions = VideoAPI.getExtensions(VideoPresets.getAll());
		String filtersText;
		
		// The trailing space after every pattern gives, for "mov" and "mp4", "Video files (*.mov
		// *.mp4 *.mkv )".
		filtersText = "Video files (";
		for (String ext : extensions)
		{
			filtersText += "*." + ext + " ";
		}

		// "*.mkv" is always appended to the filter but never added to pi.extensions.
		filtersText += "*.mkv ";
		
		filtersText += ")";
		
		return filtersText;
	}
}
