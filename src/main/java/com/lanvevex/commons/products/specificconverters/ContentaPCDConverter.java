package com.lanvevex.commons.products.specificconverters;

import com.lanvevex.commons.api.ConvertAPI;
import com.lanvevex.commons.products.ProductInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Product descriptor for Kodak Photo CD (PCD) conversion. It takes PCD files plus JPEG and TIFF
 * input and offers eight output formats. PCD is read like the other common image formats, not
 * through the RAW decoder, so the product has no RAW page.
 */
public class ContentaPCDConverter {
	
	public static ProductInfo get(){
		
		// produce object
		
		ProductInfo pi = new ProductInfo();
		
		// additional info
		
		pi.name = "Contenta PCD Converter";
		pi.tinyurl = "pcdconverter.example";
		pi.registryDir = "Contentapcdconverter";
		
		pi.filters = buildFilters();
		pi.extensions = buildExtensions();
		
		// purchase info
		
		pi.itemname = "Contenta-PCDConverter";
		pi.showSharing = true;
		
		pi.needRAWProcessing = false;
		pi.needRename = true;
		pi.showEffects = true;
		pi.showWatermark = true;
		pi.showMetadata = true;
		pi.showPDF = true;
		
		pi.needSubfolders = true;
		
		//languages
		
		pi.isSpanishAvailable = true;
		pi.isFrenchAvailable = true;
		pi.isJapaneseAvailable = true;
		pi.isGermanAvailable = true;
		pi.isSwedishAvailable = true;
		pi.isArabAvailable = true;
		pi.isItalianAvailable = true;
		pi.isPortugueseAvailable = true;
		pi.isDutchAvailable = true;
		
		// Overwrites the shared ConvertAPI output tables, so the product whose get ran last
		// decides them.
		ContentaPCDConverter.setOutput();
		
		return pi;
		
	}
	
	private static void setOutput(){
		
		// Parallel arrays: the label at index i pairs with the extension at index i.
		ConvertAPI.formatAppearance = new String[8];
		ConvertAPI.formatAppearance[0] = "JPEG";
		ConvertAPI.formatAppearance[1] = "JPEG 2000";
		ConvertAPI.formatAppearance[2] = "PNG";
		ConvertAPI.formatAppearance[3] = "TIFF";
		ConvertAPI.formatAppearance[4] = "GIF";
		ConvertAPI.formatAppearance[5] = "BMP";
		ConvertAPI.formatAppearance[6] = "PPM";
		ConvertAPI.formatAppearance[7] = "PDF";
		
		ConvertAPI.formatExt = new String[8];
		ConvertAPI.formatExt[0] = "jpg";
		ConvertAPI.formatExt[1] = "jp2";
		ConvertAPI.formatExt[2] = "png";
		ConvertAPI.formatExt[3] = "tif";
		ConvertAPI.formatExt[4] = "gif";
		ConvertAPI.formatExt[5] = "bmp";
		ConvertAPI.formatExt[6] = "ppm";
		ConvertAPI.formatExt[7] = "pdf";
		
	}
	
	private static String buildFilters(){
		
		// Names the same extensions as buildExtensions, so change the two together.
		return "PCD (*.pcd *.jpg *.jpeg *.tif *.tiff)";
		  
	}
	
	private static List<String> buildExtensions(){
		
		List<String> extensions = new ArrayList<String>();
		
		extensions.add("pcd");
		extensions.add("jpg");
		extensions.add("jpeg");
		extensions.add("tif");
		extensions.add("tiff");
		
		return extensions;
		
	}

}
