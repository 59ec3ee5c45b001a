/*
 * Builds the settings record for one audio converter product. get fills a new ProductInfo with
 * fixed names, feature flags and language switches, then derives its file-dialog filter and
 * accepted extensions from the audio and video preset lists. As its last step, get calls
 * setOutput, which replaces the static output format arrays in ConvertAPI, so whichever product's
 * get runs last decides the output choices. Nothing is cached: each call rebuilds the data from
 * the presets.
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

public class ContentaAC3Converter {
	public static ProductInfo get(){
		ProductInfo newprod=new ProductInfo();
		newprod.name="Contenta AC3 Converter";
		newprod.tinyurl="contenta-ac3converter.example";
		newprod.itemname="Contenta-AC3Converter";
		newprod.needRAWProcessing=false;
		newprod.needRename=true;
		newprod.needSubfolders=true;
		newprod.showEffects=false;
		newprod.showWatermark=false;
		newprod.showMetadata=false;
		newprod.isFreemium=false;
		newprod.needGhostscript=false;
		newprod.showPDF=false;
		newprod.showSharing=false;
		newprod.showTasks=false;
		newprod.needMusic=true;
		
		newprod.registryDir="ContentaAC3Converter";
		
		newprod.isSpanishAvailable=true;
		newprod.isFrenchAvailable=true;
		newprod.isGermanAvailable=true;
		newprod.isSwedishAvailable=true;
		newprod.isRussianAvailable=true;
		newprod.isItalianAvailable=true;
		newprod.isJapaneseAvailable=true;
		newprod.isArabAvailable=true;
		
		newprod.filters=buildFilters();
		newprod.extensions=buildExtensions();

		// This only changes shared ConvertAPI state, not newprod, so the returned object is
		// already complete before this call.
		setOutput();
		return newprod;
	}
	
	/**
	 * Puts the upper-cased audio extensions into formatAppearance and the unchanged ones into
	 * formatExt. The two arrays have equal length and matching indexes: "mp3" and "MP3" share a
	 * position. Video extensions never become output formats here.
	 */
	public static void setOutput(){
		List<String> output=AudioAPI.getExtensions(AudioPresets.getAll());
		ConvertAPI.formatAppearance=new String[output.size()];
		for(int i=0;i<output.size();i++)
			ConvertAPI.formatAppearance[i]=output.get(i).toUpperCase();
		ConvertAPI.formatExt=new String[output.size()];
		for(int i=0;i<output.size();i++)
			ConvertAPI.formatExt[i]=output.get(i);

	}
	
	private static List<String> buildExtensions(){
		List<String> list=new ArrayList();
		
		List<String> output=AudioAPI.getExtensions(AudioPresets.getAll());
		for(String ext:output)
			list.add(ext);
		output=VideoAPI.getExtensions(VideoPresets.getAll());
		for(String ext:output)
			list.add(ext);
		
		return list;
	}
	
	/**
	 * Lists audio extensions, then video ones, then a fixed mkv entry, each as "*.ext " inside one
	 * parenthesised label. With audio [mp3] and video [avi] the result is "Audio&Video files
	 * (*.mp3 *.avi *.mkv )".
	 */
	private static String buildFilters(){
		List<String> output=AudioAPI.getExtensions(AudioPresets.getAll());
		String filter="Audio&Video files (";
		for(String ext:output){
			filter+="*."+ext+" ";
		}
		List<String> video=VideoAPI.getExtensions(VideoPresets.getAll());
		for(String ext:video){
			filter+="*."+ext+" ";
		}
		filter+="*.mkv ";
		filter+=")";

		return filter;
	}


	public static void main(String[] args){
		List<String> output=VideoAPI.getExtensions(VideoPresets.getAll());
		for(int i=0;i<output.size();i++)
			System.out.println(output.get(i).toUpperCase());		
	}	

}
