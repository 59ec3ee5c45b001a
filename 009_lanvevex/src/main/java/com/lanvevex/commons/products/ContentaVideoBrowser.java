/*
 * Supplies the ProductInfo for the video browser: its name, link, price and registry folder, with
 * each language flag it sets turned off.
 */
package com.lanvevex.commons.products;

public class ContentaVideoBrowser {
	
	public static ProductInfo get() {

		ProductInfo info = new ProductInfo();
		info.name = "Acme Video Browser";
		info.tinyurl = "product-two.example";
		info.price1 = "29.90";
		info.registryDir = "ContentaVideoBrowser";
		info.isSpanishAvailable = false;
		info.isFrenchAvailable  = false;
		info.isJapaneseAvailable = false;
		info.isGermanAvailable = false;
		info.isSwedishAvailable = false;
		info.isArabAvailable = false;
		info.isItalianAvailable = false;
		
		return info;
		
	}
	
}
