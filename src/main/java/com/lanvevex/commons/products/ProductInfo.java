/*
 * Holds the settings for one product of a family of converters and viewers: display name, version
 * string, web domain (tinyurl), accepted file extensions, feature flags and a set of
 * language-availability flags. Most static factories take a preconfigured instance from a
 * per-product class's get() and then overwrite version with the caller's string; a few build a
 * bare instance and fill in only the name and a few other fields. Instance methods turn tinyurl,
 * source and the caller's language into website, help, registration and version-check links.
 * tinyurl and version must be set before those URL methods are used, or "null" appears in the
 * links (or trim throws).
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class ProductInfo {
	/**
	 * Fixed at "1.0" unless a caller overwrites it.
	 */
	public String versionViewer = "1.0";

	public String itemname = "ItemName";
	/**
	 * A fixed conversion factor of 1.0, so any amount multiplied by it is unchanged.
	 */
	public static final double rate_USD_EUR = 1.0;

	/**
	 * Appended without encoding as the so= parameter of most site links; the empty default gives
	 * "so=&language=...".
	 */
	public String source = "";
	/**
	 * Kept as text, not a number, so it can be shown as written.
	 */
	public String price1 = "29.90";
	public boolean isSandis = false;
	public boolean isFree;

	public String version;

	public String name;

	public String tinyurl;
	public String trialpayURL;
	public String filters;
	/**
	 * isAccepted matches a lowercased extension against this list, so entries must be lowercase to
	 * match, and the list must be non-null before isAccepted is called.
	 */
	public List<String> extensions;

	public boolean needRAWProcessing;
	public boolean needRename;
	public boolean needSubfolders;
	public boolean needMusic = false;
	public boolean needBasic = true;
	public boolean needGhostscript = false;

	public String registryDir;

	/**
	 * Selects premium pages in getDownloadSuccessURL and getWelcomeURL2 and adds " PREMIUM " in
	 * name().
	 */
	public boolean isFreemium = false;

	public boolean isMac = true;

	// concretes
	public boolean showPDF = false;
	public boolean showEffects = false;
	public boolean showWatermark = false;
	public boolean showMetadata = false;
	public boolean showSharing = false;
	public boolean showTasks = false;

	public boolean isFFmpeg = false;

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
	public boolean isChineseAvailable = true;
	public boolean isTradChineseAvailable = true;
	public boolean isNorwegianAvailable = true;
	public boolean isKoreanAvailable = true;
	public boolean isDanishAvailable = true;
	public boolean isFinnishAvailable = true;

	/**
	 * Builds a six-digit uppercase RRGGBB string by splitting each channel into its high digit
	 * (value / 16) and low digit (value % 16) and looking both up in the digit table. Example: red
	 * 255 gives 15,15 "FF", green 128 gives 8,0 "80", blue 10 gives 0,10 "0A", so the result is
	 * "FF800A". QColor channels run 0 to 255, so each index stays within 0 to 15.
	 */
	public static String num2hex(QColor myColor) {
		String str1 = "0123456789ABCDEF";
		String cadena = "";

		int i = myColor.red() / 16;
		int j = myColor.red() % 16;

		cadena += str1.charAt(i);
		cadena += str1.charAt(j);

		i = myColor.green() / 16;
		j = myColor.green() % 16;

		cadena += str1.charAt(i);
		cadena += str1.charAt(j);

		i = myColor.blue() / 16;
		j = myColor.blue() % 16;

		cadena += str1.charAt(i);
		cadena += str1.charAt(j);

		return cadena;
	}

	/**
	 * Only name, version and tinyurl are set; every other field keeps its declared default, and
	 * extensions stays null.
	 */
	public static ProductInfo createSample() {
		ProductInfo info = new ProductInfo();
		info.name = "Contenta Converter";
		info.version = "3.0";
		info.tinyurl = "converter-app.example";
		return info;
	}

	/**
	 * Each get...(MacWin, onLine) factory below follows this shape: fetch the product's instance
	 * from its own get(), replace version with MacWin, return it. Whatever version get() had set
	 * is lost; onLine has no effect on the result.
	 */
	public static ProductInfo getContentaConverter(String MacWin, boolean onLine) {
		ProductInfo info = ContentaConverter.get();
		info.version = MacWin;
		return info;
	}

	public static ProductInfo getContentaVideoConverter(String MacWin, boolean onLine) {
		ProductInfo info = ContentaVideoConverter.get();
		info.version = MacWin;
		return info;
	}

	public static ProductInfo getContentaAudioConverter(String MacWin, boolean onLine) {
		ProductInfo info = ContentaAudioConverter.get();
		info.version = MacWin;
		return info;
	}

	public static ProductInfo getContentaAC3Converter(String MacWin, boolean onLine) {
		ProductInfo info = ContentaAC3Converter.get();
		info.version = MacWin;
		return info;
	}

	public static ProductInfo getContentaFLACConverter(String MacWin, boolean onLine) {
		ProductInfo info = ContentaFLACConverter.get();
		info.version = MacWin;
		return info;
	}

	public static ProductInfo getContentaM4AConverter(String MacWin, boolean onLine) {
		ProductInfo info = ContentaM4AConverter.get();
		info.version = MacWin;
		return info;
	}

	public static ProductInfo getContentaMP2Converter(String MacWin, boolean onLine) {
		ProductInfo info = ContentaMP2Converter.get();
		info.version = MacWin;
		return info;
	}

	public static ProductInfo getContentaMP3Converter(String MacWin, boolean onLine) {
		ProductInfo info = ContentaMP3Converter.get();
		info.version = MacWin;
		return info;
	}

	public static ProductInfo getContentaOGGConverter(String MacWin, boolean onLine) {
		ProductInfo info = ContentaOGGConverter.get();
		info.version = MacWin;
		return info;
	}

	public static ProductInfo getContentaWAVConverter(String MacWin, boolean onLine) {
		ProductInfo info = ContentaWAVConverter.get();
		info.version = MacWin;
		return info;
	}

	public static ProductInfo getContentaWMAConverter(String MacWin, boolean onLine) {
		ProductInfo info = ContentaWMAConverter.get();
		info.version = MacWin;
		return info;
	}

	public static ProductInfo getContenta3GPConverter(String MacWin, boolean onLine) {
		ProductInfo info = Contenta3GPConverter.get();
		info.version = MacWin;
		return info;
	}

	public static ProductInfo getContentaAVIConverter(String MacWin, boolean onLine) {
		ProductInfo info = ContentaAVIConverter.get();
		info.version = MacWin;
		return info;
	}

	public static ProductInfo getContentaDVConverter(String MacWin, boolean onLine) {
		ProductInfo info = ContentaDVConverter.get();
		info.version = MacWin;
		return info;
	}

	public static ProductInfo getContentaFLVConverter(String MacWin, boolean onLine) {
		ProductInfo info = ContentaFLVConverter.get();
		info.version = MacWin;
		return info;
	}

	public static ProductInfo getContentaM4VConverter(String MacWin, boolean onLine) {
		ProductInfo info = ContentaM4VConverter.get();
		info.version = MacWin;
		return info;
	}

	public static ProductInfo getContentaMOVConverter(String MacWin, boolean onLine) {
		ProductInfo info = ContentaMOVConverter.get();
		info.version = MacWin;
		return info;
	}

	public static ProductInfo getContentaMP4Converter(String MacWin, boolean onLine) {
		ProductInfo info = ContentaMP4Converter.get();
		info.version = MacWin;
		return info;
	}

	public static ProductInfo getContentaMPGConverter(String MacWin, boolean onLine) {
		ProductInfo info = ContentaMPGConverter.get();
		info.version = MacWin;
		return info;
	}

	public static ProductInfo getContentaWMVConverter(String MacWin, boolean onLine) {
		ProductInfo info = ContentaWMVConverter.get();
		info.version = MacWin;
		return info;
	}

	public static ProductInfo getContentaImages2PDF(String MacWin, boolean onLine) {
		ProductInfo info = ContentaImages2PDF.get();
		info.version = MacWin;
		return info;
	}

	public static ProductInfo getContentaRAWConverter(String MacWin, boolean onLine) {
		ProductInfo info = ContentaRAWConverter.get();
		info.version = MacWin;
		return info;
	}

	public static ProductInfo getContentaNEFConverter(String MacWin, boolean onLine) {
		ProductInfo info = ContentaNEFConverter.get();
		info.version = MacWin;
		return info;
	}

	public static ProductInfo getContentaORFConverter(String MacWin, boolean onLine) {
		ProductInfo info = ContentaORFConverter.get();
		info.version = MacWin;
		return info;
	}

	public static ProductInfo getContentaPEFConverter(String MacWin, boolean onLine) {
		ProductInfo info = ContentaPEFConverter.get();
		info.version = MacWin;
		return info;
	}

	public static ProductInfo getContentaRAFConverter(String MacWin, boolean onLine) {
		ProductInfo info = ContentaRAFConverter.get();
		info.version = MacWin;
		return info;
	}

	public static ProductInfo getContentaSIDConverter(String MacWin, boolean onLine) {
		ProductInfo info = ContentaSIDConverter.get();
		info.version = MacWin;
		return info;
	}

	public static ProductInfo getContentaCR2Converter(String MacWin, boolean onLine) {
		ProductInfo info = ContentaCR2Converter.get();
		info.version = MacWin;
		return info;
	}

	public static ProductInfo getContentaPTXConverter(String MacWin, boolean onLine) {
		ProductInfo info = ContentaPTXConverter.get();
		info.version = MacWin;
		return info;
	}

	public static ProductInfo getContentaRW2Converter(String MacWin, boolean onLine) {
		ProductInfo info = ContentaRW2Converter.get();
		info.version = MacWin;
		return info;
	}

	public static ProductInfo getContenta3FRConverter(String MacWin, boolean onLine) {
		ProductInfo info = Contenta3FRConverter.get();
		info.version = MacWin;
		return info;
	}

	public static ProductInfo getContentaARWConverter(String MacWin, boolean onLine) {
		ProductInfo info = ContentaARWConverter.get();
		info.version = MacWin;
		return info;
	}

	public static ProductInfo getContentaPCDConverter(String MacWin, boolean onLine) {
		ProductInfo info = ContentaPCDConverter.get();
		info.version = MacWin;
		return info;
	}

	public static ProductInfo getContentaMRWConverter(String MacWin, boolean onLine) {
		ProductInfo info = ContentaMRWConverter.get();
		info.version = MacWin;
		return info;
	}

	public static ProductInfo getContentaSR2Converter(String MacWin, boolean onLine) {
		ProductInfo info = ContentaSR2Converter.get();
		info.version = MacWin;
		return info;
	}

	public static ProductInfo getContentaDNGConverter(String MacWin, boolean onLine) {
		ProductInfo info = ContentaDNGConverter.get();
		info.version = MacWin;
		return info;
	}

	public static ProductInfo getContentaTHMConverter(String MacWin, boolean onLine) {
		ProductInfo info = ContentaTHMConverter.get();
		info.version = MacWin;
		return info;
	}

	public static ProductInfo getContentaImages2EPS(String MacWin, boolean onLine) {
		ProductInfo info = ContentaImages2EPS.get();
		info.version = MacWin;
		return info;
	}

	public static ProductInfo getContentaImages2SVG(String MacWin, boolean onLine) {
		ProductInfo info = ContentaImages2SVG.get();
		info.version = MacWin;
		return info;
	}

	public static ProductInfo getContentaSVGConverter(String MacWin, boolean onLine) {
		ProductInfo info = ContentaSVGConverter.get();
		info.version = MacWin;
		return info;
	}

	public static ProductInfo getContentaLabeler(String MacWin) {
		ProductInfo info = new ProductInfo();
		info.name = "Contenta-Labeler";
		info.version = MacWin;
		return info;
	}

	public static ProductInfo getContentaImporter(String MacWin) {
		ProductInfo info = new ProductInfo();
		info.name = "Contenta-Importer";
		info.version = MacWin;
		return info;
	}

	/**
	 * Unlike the labeler, this sets tinyurl and registryDir, so its site links and support address
	 * resolve to a real domain.
	 */
	public static ProductInfo getContentaPhotoBrowser(String MacWin) {
		ProductInfo info = new ProductInfo();
		info.name = "Contenta-PhotoBrowser";
		info.tinyurl = "photobrowser-app.example";
		info.registryDir = "Contentaphotobrowser";
		info.version = MacWin;
		return info;
	}

	public static ProductInfo getContentaSimilarity(String MacWin) {
		ProductInfo info = new ProductInfo();
		info.name = "Contenta-Similarity";
		info.tinyurl = "similarity-app.example";
		info.registryDir = "Contentasimilarity";
		info.version = MacWin;
		return info;
	}

	/**
	 * Starts from ContentaVideoBrowser.get() but then forces the display name and turns isFreemium
	 * off, so name() never adds " PREMIUM " and the non-premium download page is chosen.
	 */
	public static ProductInfo getContentaVideoBrowser(String MacWin) {
		ProductInfo info = ContentaVideoBrowser.get();
		info.name = "Contenta Video Browser";
		info.version = MacWin;
		info.isFreemium = false;
		return info;
	}

	public static ProductInfo getContentaManager(String MacWin) {
		ProductInfo info = new ProductInfo();
		info.name = "Contenta-Manager";
		info.version = MacWin;
		return info;
	}

	public String getRegistrationURL(String email, String key) {
		// Dashes are stripped after trimming, so " AB-CD-EF " becomes "ABCDEF" before encoding.
		key = key.trim().replaceAll("-", "");
		// email, key and version are trimmed and then encoded, so version (and email) must be
		// non-null or trim throws; itemname and the configured language go through encodeParam,
		// which turns null into an empty value.
		return "http://www." + robotURL() + "/registration.php?email=" + encodeParam(email.trim()) + "&key=" + encodeParam(key.trim()) + "&version=" + encodeParam(version.trim())
				+ "&itemname=" + encodeParam(itemname) + "&language=" + encodeParam(CommonConfig.instance().language());
	}

	/**
	 * URL-encodes one query value as UTF-8, for example "a b@c" becomes "a+b%40c". A null value
	 * yields "" so the parameter appears empty instead of as the text "null".
	 */
	private static String encodeParam(String value) {
		if (value == null)
			return "";
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 support is required on every Java platform, so this wrap into an unchecked
			// exception only lets the method avoid declaring a checked one.
			throw new IllegalStateException(e);
		}
	}

	// ************************************************************
	// **** versioning
	// **************************************************************************

	public String getCurrentVersionUrl() {
		// tinyurl is appended as is, without encoding, and this link uses http like the
		// registration link.
		return "http://www." + robotURL() + "/currentVersion.php?tinyurl=" + this.tinyurl;
	}

	// ************************************************************
	// *************** links
	// *******************************************************
	public String url() {
		return "https://www." + this.tinyurl;
	}

	public String getDownloadURL(String language) {
		// source and language are concatenated as given, without the encoding that
		// getRegistrationURL applies, so values containing & or spaces pass through unchanged.
		return url() + "/index.php" + "?so=" + source + "&language=" + language;
	}

	public String getBuyURL(String language) {
		// fromsoft=1 comes first in the query, before the so and language parameters.
		return url() + "/buy.php" + "?fromsoft=1&" + "so=" + source + "&language=" + language;
	}

	public String getSupportURL(String language) {
		return url() + "/support.php" + "?so=" + source + "&language=" + language;
	}

	public String getTellYourFriends(String language) {
		return url() + "/tellyourfriends.php" + "?so=" + source + "&language=" + language;
	}

	public String getComparisonURL(String language) {
		return url() + "/comparison.php" + "?so=" + source + "&language=" + language;
	}

	public String getAboutUs(String language) {
		return url() + "/about_us.php" + "?so=" + source + "&language=" + language;
	}

	public String getCustomerAreaURL(String language) {
		// Carries only language, with no so parameter.
		return url() + "/customer.php" + "?language=" + language;
	}

	public String getDownloadSuccessURL(String language) {
		// isFreemium picks download_success_premium.php; otherwise download_success.php, with the
		// same query.
		if (isFreemium)
			return url() + "/download_success_premium.php?so=" + source + "&language=" + language;
		else
			return url() + "/download_success.php?so=" + source + "&language=" + language;
	}

	public String getWelcomeURL(String language) {
		if (isFreemium)
			return url() + "/welcome_premium.php" + "?so=" + source + "&language=" + language;
		else
			return url() + "/welcome_premium.php" + "?so=" + source + "&language=" + language;
	}

	public String getWelcomeURL2(String language) {
		// The freemium case goes to welcome3.php and appends v=B; the other case goes to
		// welcome.php with no v parameter.
		if (isFreemium)
			return url() + "/welcome3.php" + "?so=" + source + "&language=" + language + "&v=B";
		else
			return url() + "/welcome.php" + "?so=" + source + "&language=" + language;
	}

	// *****************************************************
	// *************** HELP *******************************
	public String getHelpMacURL(String language) {
		String view = "";
		// The help link carries only language and a fixed v=B; source is not included.
		return url() + "/guidedtour_mac.php?language=" + language + "&v=B";
	}

	public String getHelpWinURL(String language) {
		String view = "";
		return url() + "/guidedtour_win.php?language=" + language + "&v=B";
	}

	public boolean isAccepted(String shortname) {
		// Whatever FileUtil.getExtension returns is lowercased, so "PHOTO.NEF" and "photo.nef"
		// match the same list entry.
		String ext = FileUtil.getExtension(shortname).toLowerCase();
		return extensions.contains(ext);
	}

	public String buildFilters() {
		// Returns the stored filters string as is; nothing is assembled here.
		return filters;
	}

	public boolean needRAWProcessing() {
		return needRAWProcessing;
	}

	public String tinyURL() {
		return this.tinyurl;
	}

	public String supportEmail() {
		return "support@" + tinyURL();
	}

	public String shortName() {
		// Drops the first 9 characters, the length of "Contenta ". "Contenta Converter" gives
		// "Converter"; "Contenta-Manager" gives "Manager" too, since only the count matters. A
		// name shorter than 9 characters throws StringIndexOutOfBoundsException.
		return this.name.substring("Contenta ".length());
	}

	public void setLanguage(String language) {
		// Only passes the language to T.loadProperties; no field of this object changes.
		T.loadProperties(language);
	}

	public String robotURL() {
		// Host used by both the registration and the current-version links.
		return "registration-robot.example";
	}

	public String name() {
		// The result always ends with a space, for example "Contenta Converter PREMIUM " or
		// "Contenta Converter ".
		String n = "";
		if (isFreemium)
			n = this.name + " PREMIUM ";
		else
			n = this.name + " ";
		return n;
	}

	public static ProductInfo getContentaMultiPageTIFF(String MacWin, boolean onLine) {
		ProductInfo info = ContentaMultipageTIFF.get();
		info.version = MacWin;
		return info;
	}

	public static ProductInfo getMetadataViewer(String MacWin, boolean onLine) {
		ProductInfo info = ContentaMetadataViewer.get();
		info.version = MacWin;
		return info;
	}

	public static boolean isRounded(double n) {
		// Compares n with Math.round(n): 3.0 gives true and 2.5 gives false. NaN rounds to 0 and
		// NaN - 0 is NaN, so it gives false. Values beyond the long range are clamped by
		// Math.round, so 1e19 also gives false.
		if ((n - Math.round(n)) == 0.0) return true;
        return false;
	}

    public static String getTwitter() {
        // The four social links are fixed strings and do not depend on any product field.
        return "https://x.com/example_vendor";
    }

    public static String getYoutube() {
        return "https://www.youtube.com/channel/CHANNEL_ID/videos";
    }

    public static String getFacebook() {
        return "https://www.facebook.com/example.vendor";
    }

    public static String getGooglePlus() {
        return "https://plus.google.com/b/100000000000000000000/100000000000000000000/";
    }

	public static boolean isContentaAudioConverter(String text) {
		String display = text;
		// Matching is case-sensitive, so "MP3" does not match "mp3".
		String[] parts = { "audio", "ac3", "flac", "mp2", "mp3", "ogg", "m4a", "wav", "wma" };
		for (String part : parts) {
			// Only a match after the first character counts: "Contenta mp3" gives true, but "mp3
			// tool" gives false because indexOf returns 0 there. A null text throws a
			// NullPointerException.
			if (display.indexOf(part) > 0) return true;
		}
        return false;
	}

	public static boolean isContentaVideoConverter(String text) {
		String display = text;
		// Short tokens match inside longer words; "dv" is found in "advanced", so that text gives
		// true.
		String[] parts = { "video", "avi", "mp4", "mov", "flv", "mpg", "dv", "m4v", "wmv", "3gp" };
		for (String part : parts) {
			// As in the audio check, a token at index 0 is not counted and the comparison is
			// case-sensitive.
			if (display.indexOf(part) > 0) return true;
		}
        return false;
	}
}
