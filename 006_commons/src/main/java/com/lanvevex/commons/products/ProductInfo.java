/*
 * Describes one desktop product: its identity, price, feature switches, accepted file extensions
 * and available languages, all held in public mutable fields. Static factories either start from a
 * preset returned by a per-format class's get() or build a bare instance, then set the version and
 * free flag. Most of them pass the caller's flag through, while a block of image and RAW factories
 * forces it false and the metadata viewer forces it true. Instance methods build the product's web
 * addresses from tinyurl, the source tag and a language code, with isFreemium, isFree and isSandis
 * choosing the page. A dollar base price becomes a euro, krona or krone display string through a
 * fixed table plus rounding, and static helpers give social links, guess the product kind from a
 * domain and turn a Qt color into hex.
 */
package com.lanvevex.commons.products;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.T;
import com.lanvevex.commons.products.specificaudios.ContentaAC3Converter;
import com.lanvevex.commons.products.specificaudios.ContentaFLACConverter;
import com.lanvevex.commons.products.specificaudios.ContentaM4AConverter;
import com.lanvevex.commons.products.specificaudios.ContentaMP2Converter;
import com.lanvevex.commons.products.specificaudios.ContentaMP3Converter;
import com.lanvevex.commons.products.specificaudios.ContentaOGGConverter;
import com.lanvevex.commons.products.specificaudios.ContentaWAVConverter;
import com.lanvevex.commons.products.specificaudios.ContentaWMAConverter;
import com.lanvevex.commons.products.specificconverters.Contenta3FRConverter;
import com.lanvevex.commons.products.specificconverters.ContentaARWConverter;
import com.lanvevex.commons.products.specificconverters.ContentaCR2Converter;
import com.lanvevex.commons.products.specificconverters.ContentaDNGConverter;
import com.lanvevex.commons.products.specificconverters.ContentaMRWConverter;
import com.lanvevex.commons.products.specificconverters.ContentaNEFConverter;
import com.lanvevex.commons.products.specificconverters.ContentaORFConverter;
import com.lanvevex.commons.products.specificconverters.ContentaPCDConverter;
import com.lanvevex.commons.products.specificconverters.ContentaPEFConverter;
import com.lanvevex.commons.products.specificconverters.ContentaPTXConverter;
import com.lanvevex.commons.products.specificconverters.ContentaRAFConverter;
import com.lanvevex.commons.products.specificconverters.ContentaRW2Converter;
import com.lanvevex.commons.products.specificconverters.ContentaSR2Converter;
import com.lanvevex.commons.products.specificconverters.ContentaTHMConverter;
import com.lanvevex.commons.products.specificvideos.Contenta3GPConverter;
import com.lanvevex.commons.products.specificvideos.ContentaAVIConverter;
import com.lanvevex.commons.products.specificvideos.ContentaDVConverter;
import com.lanvevex.commons.products.specificvideos.ContentaFLVConverter;
import com.lanvevex.commons.products.specificvideos.ContentaM4VConverter;
import com.lanvevex.commons.products.specificvideos.ContentaMOVConverter;
import com.lanvevex.commons.products.specificvideos.ContentaMP4Converter;
import com.lanvevex.commons.products.specificvideos.ContentaMPGConverter;
import com.lanvevex.commons.products.specificvideos.ContentaWMVConverter;
import com.lanvevex.commons.util.FileUtil;
import com.trolltech.qt.gui.QColor;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Callers and the factories below write the fields directly, and the instance methods read them at
 * call time, so a later change to tinyurl, source or a flag shows up in every URL built
 * afterwards.
 */
public class ProductInfo {
	public String versionViewer = "1.0";
	/**
	 * Passed unchanged as the itemname parameter of the registration URL.
	 */
	public String itemname="ItemName";

	public static final double rate_USD_EUR=0.78;
	/** Internet source tracking*/
	public String source="";
	/**
	 * Base price as text in dollars. getPriceByLanguage parses it with Double.valueOf for the
	 * euro, krona and krone languages, so it must hold plain numeric text such as "29.90".
	 */
	public String price1 = "29.90";
	/**
	 * When true, both getBuyURL variants point to buy_sandis_album.php instead of buy.php.
	 */
	public boolean isSandis = false;
	
	public String version;
	public String name;
	/**
	 * The url website (Without http:// prefix)
	 */
	public String tinyurl;
	public String trialpayURL;
	public boolean isFree;
	public String filters;
	/**
	 * isAccepted lowercases the file's extension and compares it with equals, so entries must be
	 * stored in lowercase and the list must be set before that call.
	 */
	public List<String> extensions;
	public boolean needRAWProcessing;
	public boolean needRename;
	public boolean needSubfolders;
	public boolean needMusic=false;
	public boolean needBasic=true;
	public boolean needGhostscript=false;
	
	/** The name of in Registry and look and feel directory. */
	public String registryDir;
	/**
	 * Together with isFree, this selects the BASIC/PREMIUM suffix in name() and the basic or
	 * premium pages in the download-success and welcome URLs. When it is false, isFree has no
	 * effect in those methods.
	 */
	public boolean isFreemium =false;
	public boolean isMac=true;
	/** Create PDF from images. */
	public boolean showPDF;
	public boolean showEffects=false;
	public boolean showSharing=false;
	public boolean showTasks=false;
	public boolean isFFmpeg=false;

	
	/**
	 * Only name, version and tinyurl are set. extensions, filters and registryDir stay null, so
	 * isAccepted cannot be used on this instance.
	 */
	public static ProductInfo createSample(){
		ProductInfo p = new ProductInfo();
		p.name="Sampleco Converter";
		p.version="3.0";
		p.tinyurl="sampleco-converter.example";
		return p;
	}
	
	/**
	 * Each factory of this kind takes the preset descriptor from the matching class's get(), then
	 * sets the caller's version and free flag, so those two fields reflect the arguments rather
	 * than the preset.
	 */
	public static ProductInfo getContentaConverter(String version,boolean isFree){
		ProductInfo p = ContentaConverter.get();
		p.version=version;
		p.isFree=isFree;
		return p;
	}
	
	public static ProductInfo getContentaVideoConverter(String versioncurrent, boolean isFree) {
		ProductInfo p = ContentaVideoConverter.get();
		p.version=versioncurrent;
		p.isFree=isFree;
		return p;
	}

	public static ProductInfo getContentaAudioConverter(String versioncurrent, boolean isFree) {
		ProductInfo p = ContentaAudioConverter.get();
		p.version=versioncurrent;
		p.isFree=isFree;
		return p;
	}
	//AUDIO SPECIFIC
	public static ProductInfo getContentaAC3Converter(String versioncurrent, boolean isFree) {
		ProductInfo p = ContentaAC3Converter.get();
		p.version=versioncurrent;
		p.isFree=isFree;
		return p;
	}

	public static ProductInfo getContentaFLACConverter(String versioncurrent, boolean isFree) {
		ProductInfo p = ContentaFLACConverter.get();
		p.version=versioncurrent;
		p.isFree=isFree;
		return p;
	}

	public static ProductInfo getContentaM4AConverter(String versioncurrent, boolean isFree) {
		ProductInfo p = ContentaM4AConverter.get();
		p.version=versioncurrent;
		p.isFree=isFree;
		return p;
	}

	public static ProductInfo getContentaMP2Converter(String versioncurrent, boolean isFree) {
		ProductInfo p = ContentaMP2Converter.get();
		p.version=versioncurrent;
		p.isFree=isFree;
		return p;
	}

	public static ProductInfo getContentaMP3Converter(String versioncurrent, boolean isFree) {
		ProductInfo p = ContentaMP3Converter.get();
		p.version=versioncurrent;
		p.isFree=isFree;
		return p;
	}

	public static ProductInfo getContentaOGGConverter(String versioncurrent, boolean isFree) {
		ProductInfo p = ContentaOGGConverter.get();
		p.version=versioncurrent;
		p.isFree=isFree;
		return p;
	}

	public static ProductInfo getContentaWAVConverter(String versioncurrent, boolean isFree) {
		ProductInfo p = ContentaWAVConverter.get();
		p.version=versioncurrent;
		p.isFree=isFree;
		return p;
	}

	public static ProductInfo getContentaWMAConverter(String versioncurrent, boolean isFree) {
		ProductInfo p = ContentaWMAConverter.get();
		p.version=versioncurrent;
		p.isFree=isFree;
		return p;
	}

	//VIDEO SPECIFIC
	public static ProductInfo getContenta3GPConverter(String versioncurrent, boolean isFree) {
		ProductInfo p = Contenta3GPConverter.get();
		p.version=versioncurrent;
		p.isFree=isFree;
		return p;
	}

	public static ProductInfo getContentaAVIConverter(String versioncurrent, boolean isFree) {
		ProductInfo p = ContentaAVIConverter.get();
		p.version=versioncurrent;
		p.isFree=isFree;
		return p;
	}

	public static ProductInfo getContentaDVConverter(String versioncurrent, boolean isFree) {
		ProductInfo p = ContentaDVConverter.get();
		p.version=versioncurrent;
		p.isFree=isFree;
		return p;
	}

	public static ProductInfo getContentaFLVConverter(String versioncurrent, boolean isFree) {
		ProductInfo p = ContentaFLVConverter.get();
		p.version=versioncurrent;
		p.isFree=isFree;
		return p;
	}

	public static ProductInfo getContentaM4VConverter(String versioncurrent, boolean isFree) {
		ProductInfo p = ContentaM4VConverter.get();
		p.version=versioncurrent;
		p.isFree=isFree;
		return p;
	}

	public static ProductInfo getContentaMOVConverter(String versioncurrent, boolean isFree) {
		ProductInfo p = ContentaMOVConverter.get();
		p.version=versioncurrent;
		p.isFree=isFree;
		return p;
	}

	public static ProductInfo getContentaMP4Converter(String versioncurrent, boolean isFree) {
		ProductInfo p = ContentaMP4Converter.get();
		p.version=versioncurrent;
		p.isFree=isFree;
		return p;
	}

	public static ProductInfo getContentaMPGConverter(String versioncurrent, boolean isFree) {
		ProductInfo p = ContentaMPGConverter.get();
		p.version=versioncurrent;
		p.isFree=isFree;
		return p;
	}

	public static ProductInfo getContentaWMVConverter(String versioncurrent, boolean isFree) {
		ProductInfo p = ContentaWMVConverter.get();
		p.version=versioncurrent;
		p.isFree=isFree;
		return p;
	}
	
	/**
	 * From here through getContentaSVGConverter, the free flag is set to false whatever isFree is
	 * passed, so the result's isFree is always false for these products.
	 */
	public static ProductInfo getContentaImages2PDF(String version, boolean isFree) {
		ProductInfo p = ContentaImages2PDF.get();
		p.version=version;
		p.isFree=false;
		return p;
	}
	
	public static ProductInfo getContentaRAWConverter(String version, boolean isFree) {
		ProductInfo p = ContentaRAWConverter.get();
		p.version=version;
		p.isFree=false;
		return p;
	}
	public static ProductInfo getContentaNEFConverter(String version, boolean isFree) {
		ProductInfo p = ContentaNEFConverter.get();
		p.version=version;
		p.isFree=false;
		return p;
	}

	public static ProductInfo getContentaORFConverter(String version, boolean isFree) {
		ProductInfo p = ContentaORFConverter.get();
		p.version=version;
		p.isFree=false;
		return p;
	}
	public static ProductInfo getContentaPEFConverter(String version, boolean isFree) {
		ProductInfo p = ContentaPEFConverter.get();
		p.version=version;
		p.isFree=false;
		return p;
	}
	
	public static ProductInfo getContentaRAFConverter(String version, boolean isFree) {
		ProductInfo p = ContentaRAFConverter.get();
		p.version=version;
		p.isFree=false;
		return p;
	}
	public static ProductInfo getContentaSIDConverter(String version, boolean isFree) {
		ProductInfo p = ContentaSIDConverter.get();
		p.version=version;
		p.isFree=false;
		return p;
	}	
	public static ProductInfo getContentaCR2Converter(String version, boolean isFree) {
		ProductInfo p = ContentaCR2Converter.get();
		p.version=version;
		p.isFree=false;
		return p;
	}	
	public static ProductInfo getContentaPTXConverter(String version, boolean isFree) {
		ProductInfo p = ContentaPTXConverter.get();
		p.version=version;
		p.isFree=false;
		return p;
	}	
	public static ProductInfo getContentaRW2Converter(String version, boolean isFree) {
		ProductInfo p = ContentaRW2Converter.get();
		p.version=version;
		p.isFree=false;
		return p;
	}	
	public static ProductInfo getContenta3FRConverter(String version, boolean isFree) {
		ProductInfo p = Contenta3FRConverter.get();
		p.version=version;
		p.isFree=false;
		return p;
	}	
	
	public static ProductInfo getContentaARWConverter(String version, boolean isFree) {
		ProductInfo p = ContentaARWConverter.get();
		p.version=version;
		p.isFree=false;
		return p;
	}	
	public static ProductInfo getContentaPCDConverter(String version, boolean isFree) {
		ProductInfo p = ContentaPCDConverter.get();
		p.version=version;
		p.isFree=false;
		return p;
	}	
	public static ProductInfo getContentaMRWConverter(String version, boolean isFree) {
		ProductInfo p = ContentaMRWConverter.get();
		p.version=version;
		p.isFree=false;
		return p;
	}	
	public static ProductInfo getContentaSR2Converter(String version, boolean isFree) {
		ProductInfo p = ContentaSR2Converter.get();
		p.version=version;
		p.isFree=false;
		return p;
	}	
	public static ProductInfo getContentaDNGConverter(String version, boolean isFree) {
		ProductInfo p = ContentaDNGConverter.get();
		p.version=version;
		p.isFree=false;
		return p;
	}	
	public static ProductInfo getContentaTHMConverter(String version, boolean isFree) {
		ProductInfo p = ContentaTHMConverter.get();
		p.version=version;
		p.isFree=false;
		return p;
	}	
	public static ProductInfo getContentaImages2EPS(String version, boolean isFree) {
		ProductInfo p = ContentaImages2EPS.get();
		p.version=version;
		p.isFree=false;
		return p;
	}
	public static ProductInfo getContentaImages2SVG(String version, boolean isFree) {
		ProductInfo p = ContentaImages2SVG.get();
		p.version=version;
		p.isFree=false;
		return p;
	}
	public static ProductInfo getContentaSVGConverter(String version, boolean isFree) {
		ProductInfo p = ContentaSVGConverter.get();
		p.version=version;
		p.isFree=false;
		return p;
	}
	/**
	 * Built from scratch rather than from a preset, and only name, version and free flag are set.
	 * tinyurl stays null, so the caller has to set it before using any URL method.
	 */
	public static ProductInfo getContentaLabeler(String versionCurrent, boolean isFree) {
		ProductInfo p = new ProductInfo();
		p.name="Sampleco-Labeler";
		p.version=versionCurrent;
		p.isFree=isFree;
		return p;
	}
	public static ProductInfo getContentaImporter(String versionCurrent, boolean isFree) {
		ProductInfo p = new ProductInfo();
		p.name="Sampleco-Importer";
		p.version=versionCurrent;
		p.isFree=isFree;
		return p;
	}
	/**
	 * Unlike the labeler and importer, this one also sets tinyurl and registryDir, so its URLs and
	 * registry location are usable as returned.
	 */
	public static ProductInfo getContentaPhotoBrowser(String version, boolean isFree) {
		ProductInfo p = new ProductInfo();
		p.name="Sampleco-PhotoBrowser";
		p.tinyurl="sampleco-photobrowser.example";
		p.registryDir="Contentaphotobrowser";
		p.version=version;
		p.isFree=isFree;
		return p;
	}
	public static ProductInfo getContentaSimilarity(String version, boolean isFree) {
		ProductInfo p = new ProductInfo();
		p.name="Sampleco-Similarity";
		p.tinyurl="sampleco-similarity.example";
		p.registryDir="Contentasimilarity";
		p.version=version;
		p.isFree=isFree;
		return p;
	}
	/**
	 * The preset's name is overwritten here and both free flags are forced false, so name()
	 * returns "Sampleco Video Browser " with its trailing space.
	 */
	public static ProductInfo getContentaVideoBrowser(String version) {
		ProductInfo p = ContentaVideoBrowser.get();
		p.name="Sampleco Video Browser";
		p.version=version;
		p.isFree=false;
		p.isFreemium = false;
		return p;
	}
	public static ProductInfo getContentaManager(String version,
			boolean isFree) {
		ProductInfo p = new ProductInfo();
		p.name="Sampleco-Manager";
		p.version=version;
		p.isFree=isFree;
		return p;
	}

	/**
	 * Trims email, key and version, and removes every dash from the key, so "AB-CD-EF" is sent as
	 * key=ABCDEF. version must already be set by a factory because trim is called on it, and the
	 * language is read from the shared CommonConfig instance at call time.
	 */
	public String getRegistrationURL(String email, String key) {
		key=key.trim();
		key=key.replaceAll("-","");
		return "http://www."+robotURL()+"/registration.php?email="+email.trim()+"&key="+key.trim()+"&version="+version.trim()+"&itemname="+itemname+"&language="+CommonConfig.instance().language();
	}

	/**
	 * Queries the fixed services host with this product's domain; unlike url(), it does not prefix
	 * tinyurl with "www".
	 */
	public String getCurrentVersionUrl () {
		return "http://www.sampleco-services.example/currentVersion.php?tinyurl="+tinyurl;
	}
	
	public String url() {
		return "http://www."+tinyurl ;
	}
	
	public String getDownloadURL(String language) {
		if (isFree)
			return url() + "/index.php?so="+source+"&language="+language;
		else
			return url() + "/index.php?so="+source+"&language="+language;
	}

	/**
	 * isSandis picks the album purchase page, and fromsoft=1 plus the source tag are sent in both
	 * cases. For example, source "abc" and language "fr" give
	 * ".../buy.php?fromsoft=1&so=abc&language=fr".
	 */
	public String getBuyURL(String language) {
		if (this.isSandis){
			return url()+"/buy_sandis_album.php?fromsoft=1&so="+source+"&language="+language;
		}else{
			String url = url()+"/buy.php?fromsoft=1&so="+source+"&language="+language;
			return url;
		}
	}
	/**
	 * Makes the same page choice as the overload above, but without the language parameter.
	 */
	public String getBuyURL() {
		if (this.isSandis){
			return url()+"/buy_sandis_album.php?fromsoft=1&so="+source;
		}else{
			String url = url()+"/buy.php?fromsoft=1&so="+source;
			return url;
		}
	}

	public String getSupportURL(String language) {
		return url()+"/support.php?so="+source+"&language="+language;
	}

	public String getTellYourFriends(String language) {
		return url()+"/tellyourfriends.php?so="+source+"&language="+language;
	}
	
	public String getComparisonURL(String language) {
		return url()+"/comparison.php?so="+source+"&language="+language;
	}

	public String getAboutUs(String language) {
		return url()+"/about_us.php?so="+source+"&language="+language;
	}

	/**
	 * Unlike the other page links, no source parameter is added here.
	 */
	public String getCustomerAreaURL(String language) {
		return url()+"/customer.php?language="+language;
	}
	
	public String getDownloadSuccessURL(String language) {
		// The inner else binds to "if (isFree)" and the outer else to "if (isFreemium)". A free
		// freemium copy gets the basic page without source, a paid freemium copy gets the premium
		// page, and non-freemium products get download_success.php whatever isFree is.
		if (isFreemium)
		if (isFree)
			return url()+"/download_success_basic.php?language="+language;
		else
			return url()+"/download_success_premium.php?so="+source+"&language="+language;
		else
			return url()+"/download_success.php?so="+source+"&language="+language;
	}
	/**
	 * A free freemium copy goes to the basic download-success page. Every other case, paid
	 * freemium or not freemium at all, lands on welcome_premium.php.
	 */
	public String getWelcomeURL(String language) {
		if (isFreemium)
			if (isFree)
				return url()+"/download_success_basic.php?language="+language;
			else
				return url()+"/welcome_premium.php?so="+source+"&language="+language;
		else
			return url()+"/welcome_premium.php?so="+source+"&language="+language;
	}
	/**
	 * Paid freemium copies get welcome3.php with the extra v=B parameter. Non-freemium products
	 * get the plain welcome.php, and free freemium copies get the basic download-success page.
	 */
	public String getWelcomeURL2(String language) {
		if (isFreemium)
			if (isFree)
				return url()+"/download_success_basic.php?language="+language;
			else{
				String ver = "&v=B";
				return url()+"/welcome3.php?so="+source+"&language="+language+ver;
			}
		else
			return url()+"/welcome.php?so="+source+"&language="+language;
	}

	/** Returns whether the file's extension is one of the accepted extensions. */
	public boolean isAccepted(String filename) {
		// Whatever FileUtil.getExtension returns is lowercased before the lookup, so file names
		// that differ only in the case of their extension give the same answer.
		String ext = FileUtil.getExtension(filename);
		ext = ext.toLowerCase();
		return  extensions.contains(ext);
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

	/**
	 * The support mailbox is on the product's own domain, e.g.
	 * "support@sampleco-converter.example".
	 */
	public String supportEmail() {
		return "support@"+tinyurl;
	}

	/**
	 * Drops the first nine characters, the length of "Sampleco " including its space, so "Sampleco
	 * Converter" becomes "Converter" and "Sampleco-Manager" becomes "Manager". A name shorter than
	 * nine characters throws StringIndexOutOfBoundsException.
	 */
	public String shortName() {
		return name.substring(("Sampleco ").length());
	}
	/**
	 * Only delegates to T.loadProperties; this object keeps no language of its own.
	 */
	public void setLanguage(String language){
		T.loadProperties(language);
	}
	/**
	 * The first ten language flags default to false and the last six to true, so any of the first
	 * group must be switched on by a preset or a caller.
	 */
	public boolean isSpanishAvailable;
	public boolean isFrenchAvailable;
	public boolean isJapaneseAvailable;
	public boolean isGermanAvailable;
	public boolean isSwedishAvailable;
	public boolean isArabAvailable;
	public boolean isItalianAvailable;
	public boolean isPortugueseAvailable;
	public boolean isDutchAvailable;
	public boolean isRussianAvailable;
	public boolean isChineseAvailable=true;
	public boolean isTradChineseAvailable=true;
	public boolean isNorwegianAvailable=true;
	public boolean isKoreanAvailable=true;
	public boolean isDanishAvailable=true;
	public boolean isFinnishAvailable=true;
	
	/**
	 * Every result ends with a space. For example, a free freemium product named "Sampleco
	 * Converter" gives "Sampleco Converter BASIC ", and a non-freemium one gives "Sampleco
	 * Converter ".
	 */
	public String name() {
		if (isFreemium)
			if (isFree)
				return name +" BASIC ";
			else
				return name +" PREMIUM ";
		else
			return name +" ";
	}

	public static ProductInfo getContentaMultiPageTIFF(String versioncurrent, boolean isFree) {
		ProductInfo p = ContentaMultipageTIFF.get();
		p.version=versioncurrent;
		p.isFree=isFree;
		return p;
	}


	/**
	 * The free flag is forced to true regardless of the isFree argument.
	 */
	public static ProductInfo getMetadataViewer(String versioncurrent, boolean isFree) {
		ProductInfo p = ContentaMetadataViewer.get();
		p.version=versioncurrent;
		p.isFree=true;
		return p;
	}	
	
	/**
	 * True when the value has no fractional part: 15.0 minus round(15.0) is 0, while 29.9 minus 30
	 * is not. convertTo uses this on the input price to choose between rounding to a multiple of 5
	 * and decimal output.
	 */
	public static boolean isRounded(double price) {
		boolean result=false;
		if (price-Math.round(price)==0)
			result=true;
		return result;
	}
	/**
	 * French, German, Spanish, Italian and Dutch get euros, "sv"/"se" get Swedish krona and
	 * "da"/"dk" get Danish krone, each with its unit appended. Any other code, null included, gets
	 * the dollar price with a leading "$". For example, "fr" with price1 "29.90" gives "24.90€",
	 * and "en" gives "$29.90".
	 */
	public String getPriceByLanguage(String lang){
		String price = this.price1;
		 if ("fr".equals(lang) || "de".equals(lang) || "es".equals(lang) || "it".equals(lang) || "nl".equals(lang) )			
			price = convertTo(Double.valueOf(price),"EUR")+"€";
		else if ("sv".equals(lang)|| "se".equals(lang))			
			price = convertTo(Double.valueOf(price),"SEK")+"SEK";
		else if ("da".equals(lang)|| "dk".equals(lang))				
			price = convertTo(Double.valueOf(price),"DKK")+"DKK";
		else
			price="$"+price;
		return price;		
	}
	/**
	 * Looks up a fixed table of display prices per currency by exact double equality. This works
	 * because Double.valueOf("29.90") yields the same double as the literal 29.90. An unlisted
	 * price keeps its value, so 19.90 to EUR gives "19.90", and an unknown currency code leaves
	 * the price unconverted.
	 */
	public static String convertTo(double price,String curr) {
		String result="";
		double factor=1;
		double converted=price*factor;
		if ("EUR".equals(curr)){
			factor=0.78;
			if (price==14.90)
				converted = 9.90;
			if (price==24.90)
				converted = 19.90;
			if (price==29.90)
				converted = 24.90;
			if (price==34.90)
				converted = 24.90;
			if (price==34.95)
				converted = 24.90;
			if (price==39.90)
				converted = 29.9;
			if (price==44.90)
				converted = 34.9;
			if (price==44.95)
				converted = 34.9;
			if (price==49.90)
				converted = 39.9;
			if (price==59.90)
				converted = 44.9;
			if (price==69.90)
				converted = 49.9;
			if (price==69.95)
				converted = 49.9;
			if (price==99.90)
				converted=79.90;
			if (price==44.90)
				converted = 34.9;
			if (price==15)
				converted = 10;
		}
		// The SEK and DKK tables list only three base prices each. For example, 44.9 becomes 299
		// kronor, printed as "299.00" because the input price is not whole.
		if ("SEK".equals(curr)){
			if (price==29.90)
				converted=249;
			if (price==44.9)
				converted=299;
			if (price==99.9)
				converted=649;
		}
		if ("DKK".equals(curr)){				
			if (price==29.90)
				converted=199;
			if (price==44.9)
				converted=249;
			if (price==99.9)
				converted=569;
		}
		
		// whole prices are rounded to the nearest multiple of 5
		if (isRounded(price))
			result=""+(long)(Math.round(converted/5.0))*5;
		else{
			// The pattern "0.00##" keeps at least two and at most four decimals, so 24.9 prints as
			// "24.90" and 79.9 as "79.90".
			DecimalFormat df = new DecimalFormat("0.00##");
			result=df.format(converted);
		}
        
		return  result;
	}
	public static String getGooglePlus() {
		return "https://plus.google.com/b/100000000000000000000/100000000000000000000/";
	}
	public static String getTwitter() {
		return "http://twitter.com/examplevendor";
	}
	public static String getFacebook() {
		return "http://www.facebook.com/examplevendor";
	}
	/**
	 * Returns true on the first audio keyword found inside the domain, so
	 * "sampleco-mp3-converter.example" matches "mp3".
	 */
	public static boolean isContentaAudioConverter(String tinyurl) {
		String [] arr = new String []{"audio","ac3","flac","mp2","mp3","ogg","m4a","wav","wma"};
		String [] keywords   =   arr; 
		String extext = tinyurl;
		for (String s: keywords)
		if (extext.indexOf(s)>0)
			return true;
		return false;
	}
	/**
	 * Applies the same substring test with video keywords; "sampleco-avi-converter.example"
	 * matches "avi".
	 */
	public static boolean isContentaVideoConverter(String tinyurl) {
		String [] arr = new String []{"video","avi","mp4","mov","flv","mpg","dv","m4v","wmv","3gp"};
		String [] keywords   =   arr; 
		String extext = tinyurl;
		for (String s: keywords)
		if (extext.indexOf(s)>0)
			return true;
		return false;
	}
	/**
	 * Each channel, 0 to 255, is split into a high digit by dividing by 16 and a low digit from
	 * the remainder, giving two uppercase hex characters per channel with no "#" prefix. For
	 * example, red 200, green 16 and blue 5 give "C8", "10" and "05", so "C81005".
	 */
	public static String num2hex(QColor c){
		String hex_alphabets ="0123456789ABCDEF";
		String hex="";
		int quotient=c.red();
		int temp=(int)(quotient/16);
		int remainder=(int)(quotient%16);
		hex=hex+hex_alphabets.charAt(temp)+hex_alphabets.charAt(remainder);
		quotient=c.green();
		temp=(int)(quotient/16);
		remainder=(int)(quotient%16);
		hex=hex+hex_alphabets.charAt(temp)+hex_alphabets.charAt(remainder);
		quotient=c.blue();
		temp=(int)(quotient/16);
		remainder=(int)(quotient%16);
		hex=hex+hex_alphabets.charAt(temp)+hex_alphabets.charAt(remainder);
		return hex;
	}
	/**
	 * The v=B parameter is always appended; the Windows variant below differs only in the page
	 * name.
	 */
	public String getHelpMacURL(String language) {
		String ver="";
	
		ver = "&v=B";
		return url()+"/guidedtour_mac.php?language="+language+ver;
	}
	public String getHelpWinURL(String language) {
		String ver="";
		
		ver = "&v=B";
		return url()+"/guidedtour_win.php?language="+language+ver;
	}
	public String robotURL(){
		return "sampleco-services.example";
	}
	
}
