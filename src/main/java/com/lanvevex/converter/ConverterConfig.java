/*
 * Holds the image converter's settings as strings and persists them through the QSettings store
 * that CommonConfig.getSettings returns for a software name. getInstance lazily creates one shared
 * instance, whose constructor fixes a platform-dependent default output directory. readProperties
 * fills the fields from the store, falling back to defaults for missing keys. Callers can then
 * change the in-memory values through the setters, and saveProperties writes them back. Until
 * readProperties runs, every getter returns null.
 */
package com.lanvevex.converter;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.util.Util;
import com.trolltech.qt.core.QDir;
import com.trolltech.qt.core.QSettings;

import org.apache.log4j.Logger;

public class ConverterConfig {
	
	private static final Logger logger = Logger.getLogger(ConverterConfig.class);
	
	/**
	 * Fallback output directory, fixed once per instance in the constructor and used only when the
	 * store has no output directory key.
	 */
	private final String STR_DEFAULT_OUTPUT;
	private static final String PROPERTIES_DEFAULT_OUTPUTDIR = "DEFAULT_OUTPUTDIR";
		
	private static final String PROPERTIES_DEFAULT_WIDTH 	= "DEFAULT_WIDTH";
	private static final String PROPERTIES_DEFAULT_HEIGHT	= "DEFAULT_HEIGHT";
	private static final String PROPERTIES_DEFAULT_FORMAT 	= "DEFAULT_FORMAT";
	
	private static final String PROPERTIES_DEFAULT_REDUCE 	= "DEFAULT_REDUCE";
	private static final String PROPERTIES_DEFAULT_CONVERT 	= "DEFAULT_CONVERT";
	private static final String PROPERTIES_DEFAULT_PRESERVE	= "DEFAULT_PRESERVE";
	
	/**
	 * Shared instance, created on the first getInstance call and returned unchanged after that.
	 */
	private static ConverterConfig config;
	
	private String strOuputDir;		
	private String strWidth;
	private String strHeight;
	private String strFormat;
	private String strDoReduce;
	private String strDoPreserve;
	private String strQuality;
	private String strGamma;
	
	private String strDoConvert;
	
	public ConverterConfig() {
		// On a Mac the folder goes under the user's Pictures directory; elsewhere it goes under
		// QDir.rootPath(), giving for example "C:/ConversionOutput" on Windows or
		// "/ConversionOutput" on Unix-like systems.
		if (Util.isMac()) {
			STR_DEFAULT_OUTPUT = System.getProperty("user.home")+"/Pictures/ConversionOutput";
		} else {
			STR_DEFAULT_OUTPUT = QDir.rootPath()+"ConversionOutput";
		}	
	}
	
	public static ConverterConfig getInstance() {
		if (config == null) config = new ConverterConfig();
		return config;
	}
	
	/**
	 * Turns whatever the store returns into text with toString, so the result is the stored value
	 * or the given default as a string, and null only if the store returns null.
	 */
	private String getValue(QSettings settings, String key, String def) {
		Object value = settings.value(key, def);
		String result = null;
		if (value != null) result = value.toString();
		return result;
	}
	
	/**
	 * The built-in defaults are 1024 by 768 pixels in jpg, with reduce off and preserve and
	 * convert on; the flags are kept as the strings "true" or "false".
	 */
	public void readProperties(String software) {
		QSettings settings = CommonConfig.getSettings(software);
		
		strOuputDir = getValue(settings, PROPERTIES_DEFAULT_OUTPUTDIR, STR_DEFAULT_OUTPUT);
		strWidth = getValue(settings, PROPERTIES_DEFAULT_WIDTH, "1024");
		strHeight = getValue(settings, PROPERTIES_DEFAULT_HEIGHT, "768");
		strFormat = getValue(settings, PROPERTIES_DEFAULT_FORMAT, "jpg");
		
		strDoReduce = getValue(settings, PROPERTIES_DEFAULT_REDUCE, "false");
		strDoPreserve = getValue(settings, PROPERTIES_DEFAULT_PRESERVE, "true");
		strDoConvert = getValue(settings, PROPERTIES_DEFAULT_CONVERT, "true");
	}
	
	/**
	 * Only non-null fields are written, so a key whose field was never loaded or set keeps its
	 * stored value; sync then flushes the changes to persistent storage.
	 */
	public void saveProperties(String software) {
		QSettings settings = CommonConfig.getSettings(software);

		if (getOuputDir() != null) settings.setValue(PROPERTIES_DEFAULT_OUTPUTDIR, getOuputDir());
		if (getWidth() != null) settings.setValue(PROPERTIES_DEFAULT_WIDTH, getWidth());
		if (getHeight() != null) settings.setValue(PROPERTIES_DEFAULT_HEIGHT, getHeight());
		if (getFormat() != null) settings.setValue(PROPERTIES_DEFAULT_FORMAT, getFormat());
		
		if (doReduce() != null) settings.setValue(PROPERTIES_DEFAULT_REDUCE, doReduce());
		if (doConvert() != null) settings.setValue(PROPERTIES_DEFAULT_CONVERT, doConvert());
		if (doPreserve() != null) settings.setValue(PROPERTIES_DEFAULT_PRESERVE, doPreserve());
				
		settings.sync();
	}
	
	public String getOuputDir() {
		return strOuputDir;
	}
	
	public void setOuputDir(String strOuputDir) {
		this.strOuputDir = strOuputDir;
	}
	
	public String getWidth() {
		return strWidth;
	}
	
	public void setWidth(String strWidth) {
		this.strWidth = strWidth;
	}
	
	public String getHeight() {
		return strHeight;
	}
	
	public void setHeight(String strHeight) {
		this.strHeight = strHeight;
	}
	
	public String getFormat() {
		return strFormat;
	}
	
	public void setFormat(String strFormat) {
		this.strFormat = strFormat;
	}
	
	public String doConvert() {
		return strDoConvert;
	}
	
	public void setDoConvert(String strDoConvert) {
		this.strDoConvert = strDoConvert;
	}
	
	public String doReduce() {
		return strDoReduce;
	}
	
	public void setDoReduce(String strDoReduce) {
		this.strDoReduce = strDoReduce;
	}
	
	public String doPreserve() {
		return strDoPreserve;
	}
	
	public void setDoPreserve(String strDoPreserve) {
		this.strDoPreserve = strDoPreserve;
	}

	public String getGamma() {
		return strGamma;
	}

	public String getQuality() {
		return strQuality;
	}

}
