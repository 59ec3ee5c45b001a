/*
 * Holds the image-conversion defaults (output directory, width, height, format, and the reduce,
 * convert and preserve flags) as strings, stored in a QSettings store picked by a software name.
 * readProperties fills each field from its key, using a fallback when the key is missing, and the
 * setters change values only in memory. saveProperties writes the non-null values back and syncs.
 * One instance is created on first use of getInstance and shared after that; the fallback output
 * directory is fixed when it is constructed.
 */
package com.lanvevex.metadataviewer;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.util.Util;
import com.trolltech.qt.core.QDir;
import com.trolltech.qt.core.QSettings;

import org.apache.log4j.Logger;

public class ConverterConfig {

	/**
	 * Fallback output directory chosen once per instance in the constructor; readProperties uses
	 * it only when no output directory is stored.
	 */
	private final String STR_DEFAULT_OUTPUT;

	private static final Logger logger = Logger.getLogger( ConverterConfig.class );

	/**
	 * Keys under which each value is kept in QSettings; changing a key string leaves values saved
	 * under the old key unread.
	 */
	private static final String PROPERTIES_DEFAULT_OUTPUTDIR = "DEFAULT_OUTPUTDIR";
	private static final String PROPERTIES_DEFAULT_WIDTH = "DEFAULT_WIDTH";
	private static final String PROPERTIES_DEFAULT_HEIGHT = "DEFAULT_HEIGHT";
	private static final String PROPERTIES_DEFAULT_FORMAT = "DEFAULT_FORMAT";
	private static final String PROPERTIES_DEFAULT_REDUCE = "DEFAULT_REDUCE";
	private static final String PROPERTIES_DEFAULT_CONVERT = "DEFAULT_CONVERT";
	private static final String PROPERTIES_DEFAULT_PRESERVE = "DEFAULT_PRESERVE";

	/** Singleton instance */
	private static ConverterConfig config; 

	// values saved in QSettings
	private String strOuputDir;
	private String strWidth;
	private String strHeight;
	private String strFormat;

	private String strDoReduce;
	private String strDoPreserve;

	private String strQuality;
	private String strGamma;

	private String strDoConvert;

	/** Constructor */
	public ConverterConfig() {
		// QDir.rootPath() ends with a separator, so on Windows the default is, for example,
		// "C:/ConversionOutput"; on Mac it sits under the user's Pictures folder.
		if ( Util.isMac() ) {
			STR_DEFAULT_OUTPUT = System.getProperty( "user.home" ) + "/Pictures/ConversionOutput";
		} else {
			STR_DEFAULT_OUTPUT = QDir.rootPath() + "ConversionOutput";
		}
	}

	/** Singleton access */
	public static ConverterConfig getInstance() {
		// Created on the first call; every later call returns the same object.
		if ( config == null ) {
			config = new ConverterConfig();
		}
		return config;
	}

	private String getValue( QSettings settings, String key, String def ) {
		// settings.value returns the stored value, or def when the key is absent; null comes back
		// only if that result is itself null.
		Object obj = settings.value( key, def );
		String str = null;
		if ( obj != null ) {
			str = obj.toString();
		}
		return str;
	}

	/**
	 * Load configuration.
	 * 
	 * @param software
	 */
	public void readProperties( String software ) {
		QSettings settings = CommonConfig.getSettings( software );

		// Every value, flags included, is kept as a string, e.g. width "1024" and reduce "false";
		// callers must parse them.
		strOuputDir = getValue( settings, PROPERTIES_DEFAULT_OUTPUTDIR, STR_DEFAULT_OUTPUT );
		strWidth = getValue( settings, PROPERTIES_DEFAULT_WIDTH, "1024" );
		strHeight = getValue( settings, PROPERTIES_DEFAULT_HEIGHT, "768" );
		strFormat = getValue( settings, PROPERTIES_DEFAULT_FORMAT, "jpg" );
		strDoReduce = getValue( settings, PROPERTIES_DEFAULT_REDUCE, "false" );
		strDoPreserve = getValue( settings, PROPERTIES_DEFAULT_PRESERVE, "true" );
		strDoConvert = getValue( settings, PROPERTIES_DEFAULT_CONVERT, "true" );
	}

	/**
	 * Save configuration.
	 * 
	 * @param software
	 */
	public void saveProperties( String software ) {
		QSettings settings = CommonConfig.getSettings( software );

		// A null field is skipped, so the value already stored under that key stays as it was
		// instead of being erased.
		if ( getOuputDir() != null ) {
			settings.setValue( PROPERTIES_DEFAULT_OUTPUTDIR, getOuputDir() );
		}
		if ( getWidth() != null ) {
			settings.setValue( PROPERTIES_DEFAULT_WIDTH, getWidth() );
		}
		if ( getHeight() != null ) {
			settings.setValue( PROPERTIES_DEFAULT_HEIGHT, getHeight() );
		}
		if ( getFormat() != null ) {
			settings.setValue( PROPERTIES_DEFAULT_FORMAT, getFormat() );
		}
		if ( doReduce() != null ) {
			settings.setValue( PROPERTIES_DEFAULT_REDUCE, doReduce() );
		}
		if ( doConvert() != null ) {
			settings.setValue( PROPERTIES_DEFAULT_CONVERT, doConvert() );
		}
		if ( doPreserve() != null ) {
			settings.setValue( PROPERTIES_DEFAULT_PRESERVE, doPreserve() );
		}
		// Flushes the written values to persistent storage.
		settings.sync();
	}

	public String getOuputDir() {
		return strOuputDir;
	}

	public void setOuputDir( String strOuputDir ) {
		this.strOuputDir = strOuputDir;
	}

	public String getWidth() {
		return strWidth;
	}

	public void setWidth( String strWidth ) {
		this.strWidth = strWidth;
	}

	public String getHeight() {
		return strHeight;
	}

	public void setHeight( String strHeight ) {
		this.strHeight = strHeight;
	}

	public String getFormat() {
		return strFormat;
	}

	public void setFormat( String strFormat ) {
		this.strFormat = strFormat;
	}

	public String doConvert() {
		return strDoConvert;
	}

	public void setDoConvert( String strDoConvert ) {
		this.strDoConvert = strDoConvert;
	}

	public String doReduce() {
		return strDoReduce;
	}

	public void setDoReduce( String strDoReduce ) {
		this.strDoReduce = strDoReduce;
	}

	public String doPreserve() {
		return strDoPreserve;
	}

	public void setDoPreserve( String strDoPreserve ) {
		this.strDoPreserve = strDoPreserve;
	}

	/**
	 * Gamma and quality are not part of readProperties or saveProperties.
	 */
	public String getGamma() {
		return strGamma;
	}
	public String getQuality() {
		return strQuality;
	}

}
