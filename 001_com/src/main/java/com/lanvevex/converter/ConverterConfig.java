/*
 * Keeps the converter's settings as strings and moves them to and from a QSettings store obtained
 * from CommonConfig.getSettings for a given software key. One shared instance is handed out by
 * getInstance and created on the first call. readProperties fills each field from the store, or
 * with a default when the key is absent. Setters change fields in memory, and saveProperties
 * writes the non-null ones back and syncs. Fields start out null, so readProperties has to run
 * before the getters give useful values.
 */
package com.lanvevex.converter;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.util.Util;
import com.trolltech.qt.core.QDir;
import com.trolltech.qt.core.QSettings;

import org.apache.log4j.Logger;

public class ConverterConfig {

	/**
	 * Fixed once at construction. On Mac it is the user's Pictures/ConversionOutput folder.
	 * Elsewhere it is QDir.rootPath() plus "ConversionOutput", for example "C:/" giving
	 * "C:/ConversionOutput".
	 */
	private final String STR_DEFAULT_OUTPUT;
	
	private static final Logger logger = Logger.getLogger(ConverterConfig.class);
	
	/**
	 * Settings keys shared by readProperties and saveProperties, so a saved value is read back
	 * under the same name.
	 */
	private static final String PROPERTIES_DEFAULT_OUTPUTDIR = "DEFAULT_OUTPUTDIR";
	private static final String PROPERTIES_DEFAULT_WIDTH = "DEFAULT_WIDTH";
	private static final String PROPERTIES_DEFAULT_HEIGHT = "DEFAULT_HEIGHT";
	private static final String PROPERTIES_DEFAULT_FORMAT = "DEFAULT_FORMAT";
	private static final String PROPERTIES_DEFAULT_REDUCE = "DEFAULT_REDUCE";
	private static final String PROPERTIES_DEFAULT_CONVERT = "DEFAULT_CONVERT";
	private static final String PROPERTIES_DEFAULT_PRESERVE = "DEFAULT_PRESERVE";
	
	private static ConverterConfig config;
	/**
	 * Every value, flags included, is held as text such as "1024" or "true", and stays null until
	 * readProperties or a setter assigns it.
	 */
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
		if(Util.isMac()) {
			STR_DEFAULT_OUTPUT = System.getProperty("user.home")+"/Pictures/ConversionOutput";
		} else {
			STR_DEFAULT_OUTPUT = QDir.rootPath() + "ConversionOutput";
		}
	}
	
	/**
	 * Creates the instance lazily on the first call; every later call returns that same object and
	 * the values already read into it.
	 */
	public static ConverterConfig getInstance() {
		if(config==null)
			config = new ConverterConfig();
		return config;
	}
	
	/**
	 * Returns the stored value's toString(), or def when the key is missing; the result is null
	 * only if settings.value itself yields null.
	 */
	private String getValue(QSettings settings, String key, String def) {
		Object obj = settings.value(key, def);
		String str = null;
		if(obj!=null)
			str = obj.toString();
		return str;
	}
	
	/**
	 * With an empty store this gives output dir STR_DEFAULT_OUTPUT, width "1024", height "768",
	 * format "jpg", reduce "false", preserve "true" and convert "true".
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
	 * A null field is skipped rather than written, so a value never loaded or set keeps whatever
	 * the store already holds; sync then flushes the changes to persistent storage.
	 */
	public void saveProperties(String software) {
		QSettings settings = CommonConfig.getSettings(software);

		if(getOuputDir()!=null)
			settings.setValue(PROPERTIES_DEFAULT_OUTPUTDIR, getOuputDir());
		if(getWidth()!=null)
			settings.setValue(PROPERTIES_DEFAULT_WIDTH, getWidth());
		if(getHeight()!=null)
			settings.setValue(PROPERTIES_DEFAULT_HEIGHT, getHeight());
		if(getFormat()!=null)
			settings.setValue(PROPERTIES_DEFAULT_FORMAT, getFormat());
		if(doReduce()!=null)
			settings.setValue(PROPERTIES_DEFAULT_REDUCE, doReduce());
		if(doConvert()!=null)
			settings.setValue(PROPERTIES_DEFAULT_CONVERT, doConvert());
		if(doPreserve()!=null)
			settings.setValue(PROPERTIES_DEFAULT_PRESERVE, doPreserve());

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

	/**
	 * Returns the flag as text ("true" by default), not as a boolean.
	 */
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
