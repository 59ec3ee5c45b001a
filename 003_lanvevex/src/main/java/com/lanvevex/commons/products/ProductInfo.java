/*
 * Holds one product's settings as public fields (name, version, licensing flags, accepted
 * extensions, feature and language switches) and builds the product's web links and display names
 * from them. The static factories either take a preset from a per-product class's get() or build a
 * bare instance, then write the version and free flag onto it before returning it. Every link
 * method starts from url(), which prefixes the tinyurl domain, and most add source as the so=
 * parameter, so tinyurl and source must be filled in before any link is built. num2hex is a
 * standalone colour helper that uses none of the instance state.
 */
package com.lanvevex.commons.products;

import com.lanvevex.commons.T;
import com.lanvevex.commons.products.specificconverters.Contenta3FRConverter;
import com.lanvevex.commons.products.specificconverters.ContentaARWConverter;
import com.lanvevex.commons.products.specificconverters.ContentaCR2Converter;
import com.lanvevex.commons.products.specificconverters.ContentaDCRConverter;
import com.lanvevex.commons.products.specificconverters.ContentaDNGConverter;
import com.lanvevex.commons.products.specificconverters.ContentaDRFConverter;
import com.lanvevex.commons.products.specificconverters.ContentaMOSConverter;
import com.lanvevex.commons.products.specificconverters.ContentaMRWConverter;
import com.lanvevex.commons.products.specificconverters.ContentaNEFConverter;
import com.lanvevex.commons.products.specificconverters.ContentaORFConverter;
import com.lanvevex.commons.products.specificconverters.ContentaPEFConverter;
import com.lanvevex.commons.products.specificconverters.ContentaPTXConverter;
import com.lanvevex.commons.products.specificconverters.ContentaRAFConverter;
import com.lanvevex.commons.products.specificconverters.ContentaSR2Converter;
import com.lanvevex.commons.products.specificconverters.ContentaSRFConverter;
import com.lanvevex.commons.products.specificconverters.ContentaTHMConverter;
import com.lanvevex.commons.util.FileUtil;
import com.trolltech.qt.gui.QColor;

import java.util.List;

public class ProductInfo {
	
	/**
	 * Sent as the so= query parameter by every download, buy, support, comparison and
	 * tell-your-friends link; the empty default yields a bare so= with no value.
	 */
	public String source= "";
	/**
	 * When true, both getBuyURL overloads point at buy_sandis_album.php instead of buy.php.
	 */
	public boolean isSandis = false;
	public String version;
	public String name;
	
	public String tinyurl; // www.tinyurl
	public String trialpayURL= "";;
	/**
	 * Picks download2.php over download.php in getDownloadURL, and together with isFreemium
	 * chooses the BASIC or PREMIUM label and success page.
	 */
	public boolean isFree;
	/**
	 * Returned unchanged by buildFilters().
	 */
	public String filters;
	/**
	 * Lookup list for isAccepted; entries must be lowercase because the filename's extension is
	 * lowercased before the contains check, and the list must be set or isAccepted throws.
	 */
	public List<String> extensions;
	
	public boolean needRAWProcessing;
	public boolean needRename;
	public boolean needSubfolders;
	public boolean needBasic=true;
	public boolean needGhostscript =false;
	public String registryDir;
	
	/**
	 * Only when true do name() and getDownloadSuccessURL distinguish basic and premium editions.
	 */
	public boolean isFreemium=false;
	public boolean isMac= false;
	public String price1= "20";
	
	public boolean isSpanishAvailable;
	public boolean isFrenchAvailable;
	public boolean isJapaneseAvailable;
	public boolean isGermanAvailable;
	public boolean showPDF;
	public boolean isSwedishAvailable;
	
	public boolean showEffects=false;
	public boolean showSharing=false;
	public boolean showTasks=false;
	
	public boolean isArabAvailable;
	public boolean isItalianAvailable;

	public boolean isPortugueseAvailable;
	public boolean isDutchAvailable;
	public boolean isRussianAvailable;
	public boolean isChineseAvailable;

	// Formats the color as an RRGGBB hex string
	public static String num2hex(QColor fillColor) {
		String hex_alphabets="0123456789ABCDEF";
		int high_nibble, low_nibble;
		String hex="";
		high_nibble=fillColor.red()/16;
		low_nibble=fillColor.red()%16;
		hex+=hex_alphabets.charAt(high_nibble);
		hex+=hex_alphabets.charAt(low_nibble);

		high_nibble=fillColor.green()/16;
		low_nibble=fillColor.green()%16;
		hex+=hex_alphabets.charAt(high_nibble);
		hex+=hex_alphabets.charAt(low_nibble);

		high_nibble=fillColor.blue()/16;
		low_nibble=fillColor.blue()%16;
		hex+=hex_alphabets.charAt(high_nibble);
		hex+=hex_alphabets.charAt(low_nibble);

		return hex;
	}
	
	/**
	 * Builds an instance with only name and version set; tinyurl and extensions stay null, so link
	 * methods and isAccepted are not usable on it.
	 */
	public static ProductInfo createSample(){
		ProductInfo productinfo = new ProductInfo();
		productinfo.name = "Contenta Converter";
		productinfo.version = "3.0";
		return productinfo;
	}
	/**
	 * Unlike most factories below, this one keeps the caller's isFree value.
	 */
	public static ProductInfo getContentaConverter(String version, boolean isFree){
		ProductInfo productinfo = ContentaConverter.get();
		productinfo.version = version;
		productinfo.isFree = isFree;
		return productinfo;
	}

	public static ProductInfo getContentaImages2PDF(String version, boolean isFree){
		ProductInfo productinfo = ContentaImages2PDF.get();
		productinfo.version = version;
		productinfo.isFree = false;
		return productinfo;
	}
	
	public static ProductInfo getContentaRAWConverter(String version, boolean isFree){
		ProductInfo productinfo = ContentaRAWConverter.get();
		productinfo.version = version;
		productinfo.isFree = false;
		return productinfo;
	}
	public static ProductInfo getContentaNEFConverter(String version, boolean isFree){
		ProductInfo productinfo = ContentaNEFConverter.get();
		productinfo.version = version;
		productinfo.isFree = false;
		return productinfo;
	}
	public static ProductInfo getContentaORFConverter(String version, boolean isFree){
		ProductInfo productinfo = ContentaORFConverter.get();
		productinfo.version = version;
		productinfo.isFree = false;
		return productinfo;
	}
	public static ProductInfo getContentaPEFConverter(String version, boolean isFree){
		ProductInfo productinfo = ContentaPEFConverter.get();
		productinfo.version = version;
		productinfo.isFree = false;
		return productinfo;
	}
	public static ProductInfo getContentaRAFConverter(String version, boolean isFree){
		ProductInfo productinfo = ContentaRAFConverter.get();
		productinfo.version = version;
		productinfo.isFree = false;
		return productinfo;
	}
	public static ProductInfo getContentaSIDConverter(String version, boolean isFree){
		ProductInfo productinfo = ContentaSIDConverter.get();
		productinfo.version = version;
		productinfo.isFree = false;
		return productinfo;
	}
	
	public static ProductInfo getContentaCR2Converter(String version, boolean isFree){
		ProductInfo productinfo = ContentaCR2Converter.get();
		productinfo.version = version;
		productinfo.isFree = false;
		return productinfo;
	}
	public static ProductInfo getContentaMOSConverter(String version, boolean isFree){
		ProductInfo productinfo = ContentaMOSConverter.get();
		productinfo.version = version;
		productinfo.isFree = false;
		return productinfo;
	}
	public static ProductInfo getContentaPTXConverter(String version, boolean isFree){
		ProductInfo productinfo = ContentaPTXConverter.get();
		productinfo.version = version;
		productinfo.isFree = false;
		return productinfo;
	}
	public static ProductInfo getContentaDRFConverter(String version, boolean isFree){
		ProductInfo productinfo = ContentaDRFConverter.get();
		productinfo.version = version;
		productinfo.isFree = false;
		return productinfo;
	}
	public static ProductInfo getContenta3FRConverter(String version, boolean isFree){
		ProductInfo productinfo = Contenta3FRConverter.get();
		productinfo.version = version;
		productinfo.isFree = false;
		return productinfo;
	}
	public static ProductInfo getContentaARWConverter(String version, boolean isFree){
		ProductInfo productinfo = ContentaARWConverter.get();
		productinfo.version = version;
		productinfo.isFree = false;
		return productinfo;
	}
	public static ProductInfo getContentaDCRConverter(String version, boolean isFree){
		ProductInfo productinfo = ContentaDCRConverter.get();
		productinfo.version = version;
		productinfo.isFree = false;
		return productinfo;
	}
	public static ProductInfo getContentaMRWConverter(String version, boolean isFree){
		ProductInfo productinfo = ContentaMRWConverter.get();
		productinfo.version = version;
		productinfo.isFree = false;
		return productinfo;
	}
	public static ProductInfo getContentaSR2Converter(String version, boolean isFree){
		ProductInfo productinfo = ContentaSR2Converter.get();
		productinfo.version = version;
		productinfo.isFree = false;
		return productinfo;
	}
	public static ProductInfo getContentaSRFConverter(String version, boolean isFree){
		ProductInfo productinfo = ContentaSRFConverter.get();
		productinfo.version = version;
		productinfo.isFree = false;
		return productinfo;
	}
	public static ProductInfo getContentaDNGConverter(String version, boolean isFree){
		ProductInfo productinfo = ContentaDNGConverter.get();
		productinfo.version = version;
		productinfo.isFree = false;
		return productinfo;
	}

	public static ProductInfo getContentaTHMConverter(String version, boolean isFree){
		ProductInfo productinfo = ContentaTHMConverter.get();
		productinfo.version = version;
		productinfo.isFree = false;
		return productinfo;
	}

	public static ProductInfo getContentaImages2EPS(String version, boolean isFree){
		ProductInfo productinfo = ContentaImages2EPS.get();
		productinfo.version = version;
		productinfo.isFree = false;
		return productinfo;
	}
	public static ProductInfo getContentaSVGConverter(String version, boolean isFree){
		ProductInfo productinfo = ContentaSVGConverter.get();
		productinfo.version = version;
		productinfo.isFree = false;
		return productinfo;
	}
	/**
	 * Builds a fresh instance rather than using a preset, so every field other than name, version,
	 * trialpayURL and isFree keeps its declared default.
	 */
	public static ProductInfo getContentaLabeler(String versionCurrent, boolean isFree) {
		ProductInfo productinfo = new ProductInfo();
		productinfo.name = "Contenta-Labeler";
		productinfo.version = versionCurrent;
		productinfo.trialpayURL = "";
		productinfo.isFree = isFree;
		return productinfo;
	}

	public static ProductInfo getContentaImporter(String versionCurrent, boolean isFree) {
		ProductInfo productinfo = new ProductInfo();
		productinfo.name = "Contenta-Importer";
		productinfo.version = versionCurrent;
		productinfo.trialpayURL = "";
		productinfo.isFree = isFree;
		return productinfo;
	}

	public static ProductInfo getContentaSimilarity(String version, boolean isFree) {
		ProductInfo productinfo = new ProductInfo();
		productinfo.name = "Contenta-Similarity";
		productinfo.version = version;
		productinfo.isFree = isFree;
		return productinfo;
	}
	/**
	 * The name and both licence flags are written after get(), replacing whatever the preset held,
	 * so name() returns the plain name with a trailing space.
	 */
	public static ProductInfo getContentaVideoBrowser(String version) {
		ProductInfo productinfo = ContentaVideoBrowser.get();
		productinfo.name = "Contenta Video Browser";
		productinfo.version = version;
		productinfo.isFree = false;
		productinfo.isFreemium=false;
		return productinfo;
	}

	public static ProductInfo getContentaManager(String version, boolean isFree) {
		ProductInfo productinfo = new ProductInfo();
		productinfo.name = "Contenta-Manager";
		productinfo.version = version;
		productinfo.isFree = isFree;
		return productinfo;
	}

	/**
	 * Spaces around the key are trimmed and every hyphen is removed, e.g. " AB-CD-EF " becomes
	 * "ABCDEF". The email is only trimmed. Neither value is URL-encoded before being joined into
	 * the query string, and a null email or key throws NullPointerException.
	 */
	public String getRegistrationURL(String email, String key) {
		key=key.trim();
		key=key.replaceAll("-", "");
		return url() +"/registration.php"+"?email="+email.trim()+"&key="+key.trim();
	}
	
	public String getCurrentVersionUrl() {
		return url() +"/currentVersion";
	}
	
	public String url(){
		return "http://www."+ tinyurl;
	}
	
	/**
	 * The language value is appended as given; the page name alone reflects the free flag.
	 */
	public String getDownloadURL(String language){
		if (isFree)
			return url()+"/download2.php?so="+source+"&language="+language;
		else
			return url()+"/download.php?so="+source+"&language="+language;
	}

	public String getBuyURL(String language){
		if (isSandis)
			return url()+"/buy_sandis_album.php?so="+source+"&language="+language;
		else
			return url()+"/buy.php?so="+source+"&language="+language;
	}
	/**
	 * Same choice as the language overload but with no language parameter in the query.
	 */
	public String getBuyURL(){
		if (isSandis)
			return url()+"/buy_sandis_album.php?so="+source;
		else
			return url()+"/buy.php?so="+source;
	}
	public String getSupportURL(String language){
		return url()+"/support.php?so="+source+"&language="+language;
	}
	public String getTellYourFriends(String language){
		return url()+"/tellyourfriends.php?so="+source+"&language="+language;
	}
	public String getComparisonURL(String language){
		return url()+"/comparison.php?so="+source+"&language="+language;
	}
	
	/**
	 * Three outcomes: freemium and free gives the basic page, freemium and paid gives the premium
	 * page, and any non-freemium product gets download_success.php whatever isFree holds.
	 */
	public String getDownloadSuccessURL(String language){
		if (isFreemium){
			if (this.isFree)
				return url()+"/download_success_basic.php?so="+this.source+"&language="+language;
			else
				return url()+"/download_success_premium.php?so="+this.source+"&language="+language;
		}
		return url()+"/download_success.php?so="+this.source+"&language="+language;
	}

	/**
	 * Only the extension matters, compared case-insensitively against the list, e.g. "IMG.NEF"
	 * matches an entry "nef" if FileUtil returns the extension in that form.
	 */
	public boolean isAccepted(String filename) {
		String ext = FileUtil.getExtension(filename).toLowerCase();
		return extensions.contains(ext);
	}

	public String buildFilters() {
		return filters;
	}

	public boolean needRAWProcessing() {
		return needRAWProcessing;
	}

	public String tinyURL() {
		return tinyurl;
	}
	
	public String supportEmail(){
		return "support@"+this.tinyurl;
	}

	/**
	 * Drops the first nine characters, the length of "Contenta ", without checking what they are:
	 * "Contenta Converter" gives "Converter", and "Contenta-Labeler" also gives "Labeler". A name
	 * shorter than nine characters throws StringIndexOutOfBoundsException.
	 */
	public String shortName() {
		return name.substring("Contenta ".length());
	}

	/**
	 * Passes the language straight to T.loadProperties; nothing on this instance changes.
	 */
	public void setLanguage(String language) {
		T.loadProperties(language);
	}

	/**
	 * The label keeps a trailing space in every branch, e.g. a freemium, free "X" gives "X BASIC
	 * ", so callers can append text directly.
	 */
	public String name() {
		if (isFreemium){
			if (isFree)
				return name +" BASIC ";
			else
				return name +" PREMIUM ";
		} else {
			return name +" ";
		}
	}

	/**
	 * Always marks the product free, whatever isFree argument the caller passes.
	 */
	public static ProductInfo getMetadataViewer(String versioncurrent,
			boolean isFree) {
		ProductInfo productinfo = ContentaMetadataViewer.get();
		productinfo.version = versioncurrent;
		productinfo.isFree=true;
		return productinfo;
	}

}
