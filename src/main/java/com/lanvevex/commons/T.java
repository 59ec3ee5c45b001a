package com.lanvevex.commons;

import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Translations. The texts of a language are read from the classpath resource
 * "&lt;language&gt;.properties" (for example "fr.properties"), one key=text line per entry; the
 * language is the code that CommonConfig stores ("en", "fr", "de", ...).
 */
public class T {

	private static final Logger logger = Logger.getLogger(T.class);

	private static volatile Properties translations = new Properties();

	private static volatile String language = "en";

	// the English texts until a language is loaded
	static {
		loadProperties("en");
	}

	/**
	 * Replaces the current texts with the ones of the given language. When the language has no
	 * translation file, the texts are emptied, so tr() gives back the keys.
	 */
	public static void loadProperties(String language) {
		Properties props = PropertyLoader.loadProperties(language + ".properties");
		if (props == null) {
			logger.warn("no translations for language " + language);
			props = new Properties();
		}
		translations = props;
		T.language = language;
	}

	/**
	 * @return the text of the key in the current language, or the key itself when it has none
	 */
	public static String tr(String key) {
		String text = translations.getProperty(key);
		if (text == null) {
			return key;
		}
		return text;
	}

	/**
	 * @return the code of the language last loaded, "en" at the start
	 */
	public static String currentLanguage() {
		return language;
	}
}
