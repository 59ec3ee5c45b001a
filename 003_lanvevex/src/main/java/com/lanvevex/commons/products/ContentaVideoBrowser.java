/*
 * Describes the Video Browser product using only a name, a link, a registry folder and seven
 * language flags. It sets no filters, extensions or ConvertAPI formats, so ConvertAPI keeps
 * whatever formats a previous product set.
 */
package com.lanvevex.commons.products;

public class ContentaVideoBrowser
{
	public static ProductInfo get()
	{
		ProductInfo productInfo = new ProductInfo();

		productInfo.name = "Contenta Video Browser";
		productInfo.tinyurl = "video-browse.example";
		productInfo.trialpayURL = "";
		
		productInfo.registryDir = "ContentaVideoBrowser";

		productInfo.isSpanishAvailable = true;
		productInfo.isFrenchAvailable = true;
		productInfo.isJapaneseAvailable = true;
		productInfo.isGermanAvailable = true;
		productInfo.isSwedishAvailable  = true;
		productInfo.isArabAvailable = true;
		productInfo.isItalianAvailable = true;

		return productInfo;
	}
}
