package com.lanvevex.commons;

import com.lanvevex.commons.cache.MemoryCacheManager;
import com.lanvevex.commons.util.FileUtil;
import com.lanvevex.commons.util.TextUtil;
import com.trolltech.qt.core.QSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Contains common configuration for Engine and Converter
 */
public final class CommonConfig
{
	
	/**
	 * Cached number of processors.
	 */
	public static final int NB_PROCESSORS = Runtime.getRuntime().availableProcessors();

	/**
	 *	Cached OS name
	 */
	public static final String OS_NAME = System.getProperty("os.name");
	
	/**
	 * Keeps a cache on QImages throughout all the session. 
	 */
	private MemoryCacheManager memorycache = new MemoryCacheManager();

	// Logger
	private static final Logger logger = Logger.getLogger(CommonConfig.class);

	// Constants for properties keys
	/**
	 * Properties "version".
	 */
	public static final String PROPERTIES_VERSION = "version";
	/**
	 * Properties "sizeThumbsW".
	 */
	public static final String PROPERTIES_SIZE_THUMBSW = "sizeThumbsW";
	/**
	 * Properties "sizeThumbsH".
	 */
	public static final String PROPERTIES_SIZE_THUMBSH = "sizeThumbsH";
	/**
	 * Properties "similarity_grouping".
	 */
	public static final String PROPERTIES_SIMILARITY_GROUPING = "similarity_grouping";
	/**
	 * Properties "number_search_results".
	 */
	public static final String PROPERTIES_NUMBER_SEARCH_RESULTS = "number_search_results";
	/**
	 * Properties "TEMP_FOLDER".
	 */
	public static final String PROPERTIES_TEMP_FOLDER = "TEMP_FOLDER";
	/**
	 * Properties "FOLDER_LIST".
	 */
	public static final String PROPERTIES_FOLDER_LIST = "FOLDER_LIST";
	/**
	 * Properties "DEFAULT_CHECKAUTOUPDATE".
	 */
	public static final String PROPERTIES_DEFAULT_CHECKAUTOUPDATE = "DEFAULT_CHECKAUTOUPDATE";
	/**
	 * Properties "Language".
	 */
	public static final String PROPERTIES_LANGUAGE = "Language";

	/**
	 * Held for the whole process; instance() creates it on first call without any locking, and
	 * every later call returns that same object.
	 */
	private static CommonConfig gInstance; // singleton
	private String tempFolder; // temp folder
	private String installDir;
	private List<String> folderList = new ArrayList<String>(); // favorite folder
	private boolean violentExit; // indicates if last exit was violent
	// default is no exit
	private boolean bCheckAutoForUpdate; // bool to check auto for updates
	private boolean registered; // bool to indicate the product is registered
	private int thumbsW = 350; // thumb width
	private int thumbsH = 350; // thumb height
	private int similarityGrouping = 100; // grouping factor
	private int intNumberSearchResults = 500; // number of search results
	private boolean isNewVersion; // if the current version is the newer one
	private int scale;
	private String strGroupId;
	private String language = "en";

	/**
	 * Default constructor
	 */
	private CommonConfig()
	{
		super();
	}

	/**
	 * Singleton access
	 * @return the single instance
	 */
	public static CommonConfig instance() {
		if (gInstance == null) {
			gInstance = new CommonConfig();
		}
		return gInstance;
	}

	/**
	 * Initiates the temp folder
	 * @param strTempFolder The string to set temp folder to
	 * 
	 */
	public void setTempFolder(String strTempFolder) {
		tempFolder = strTempFolder;
	}
	
	/**
	 * Example: with a system temp dir of "C:/Users/u/AppData/Local/Temp/" and "ContentaTemp", the
	 * trailing separator is dropped, the name is appended, and the path becomes
	 * "C:/Users/u/AppData/LocalLow/Temp/ContentaTemp".
	 */
	public static String createTempString(String strTempFolder)
	{
		// generate the temp_folder
		String str = System.getProperty("java.io.tmpdir");
		// Only one trailing separator is removed, so the join below does not produce a doubled
		// separator.
		if (str.endsWith("\\") || str.endsWith("/")) {
			str = str.substring(0, str.length() - 1);
		}
		str = str + "/" + strTempFolder;
		str = FileUtil.correctDirectorySeparator(str);

		// The check is "> 0", so a match at the very start of the path is not rewritten. Both
		// separator styles are checked.
		if(str.indexOf("/AppData/Local/") > 0)
		{
			str = str.replaceAll("/AppData/Local/", "/AppData/LocalLow/");
		}
		if(str.indexOf("\\AppData\\Local\\") > 0)
		{
			str = str.replace("\\AppData\\Local\\", "\\AppData\\LocalLow\\");
		}

		return str;
		
	}

	/**
	 * Access to the temp folder
	 * 
	 */
	public String tempFolder() // on demand temp folder
	{
		// Built only on the first call when nothing was set. A value from setTempFolder or
		// readTempFolder is used as is.
		if (tempFolder == null) {
			// generate the temp_folder
			tempFolder = createTempString("ContentaTemp");
		}
		// create directory if it does not exist
		File f = new File(tempFolder);
		// If the directory cannot be created, the system temp dir without its trailing separator
		// is stored instead, so later calls return the fallback without trying again.
		if (!f.exists()) {
			boolean b = f.mkdirs();
			if (!b) { // has not succeeded to create the folder
				tempFolder = System.getProperty("java.io.tmpdir"); // back to
				// temp
				if (tempFolder.endsWith("\\") || tempFolder.endsWith("/")) {
					tempFolder = tempFolder
							.substring(0, tempFolder.length() - 1);
				}
			}
		}
		return tempFolder;
	}

	/**
	 * Access to the install directory
	 * 
	 * @return the folder
	 */
	public String getInstallDir() {
		return installDir;
	}

	/**
	 * Access to the install directory
	 * 
	 */
	public void setInstallDir(String installDir) {
		this.installDir = installDir;
	}

	/**
	 * Access to the list of folders
	 * 
	 * @return the list
	 */
	public List<String> getFolderList() {
		// Returns the field itself, so changes made by callers are written by saveProperties.
		return folderList;
	}

	/**
	 * Replace the list of folders
	 * 
	 * @param folderList
	 *            the folder list
	 */
	public void setFolderList(List<String> folderList) {
		this.folderList = folderList;
	}

	/**
	 * Change the violent exit state
	 * 
	 * @param bCancel
	 *            the boolean to change the state
	 */
	public void setViolentExit(boolean bCancel) {
		violentExit = bCancel;
	}

	/**
	 * Tell if the last exit was violent
	 * 
	 * @return if the last exit was violent
	 */
	public boolean isViolentExit() {
		return violentExit;
	}

	/**
	 * Return a boolean telling if the produce must check for update
	 * 
	 * @return
	 */
	public boolean checkAutoForUpdate() {
		return bCheckAutoForUpdate;
	}

	/**
	 * Set whether the product must check automatically for updates
	 * 
	 * @param checked
	 *            value of the property
	 */
	public void setCheckAutoUpdate(boolean checked) {
		bCheckAutoForUpdate = checked;
	}

	/**
	 * Sets the registered bool
	 * 
	 * @param bRegistered
	 *            registeres
	 */
	public void setRegistered(boolean bRegistered) {
		registered = bRegistered;
	}

	/**
	 * Indicates if the application is already registered
	 * 
	 * @return the bool value
	 */
	public boolean isRegistered() {
		return this.registered;
	}
	


	/**
	 * Configure the number of search results.
	 * @param str the String with the number range
	 */
	protected void readNumberSearchResults(String str)
	{
		// set default
		intNumberSearchResults = 500;
		// A null, empty or non-numeric value keeps 500. Negative or zero numbers are stored
		// unchanged.
		try
		{
			if (str != null && str.length() > 0)
			{
				intNumberSearchResults = Integer.valueOf(str);
			}
		} catch (NumberFormatException ex1)
		{
			// use default then
		}
	}
	
	/**
	 * Parse the thumbnail size, accordingly attribute the size of the thumbnails
	 * @param str the width value
	 * @param str2 the height value
	 */
	public void readThumbsSize(String str, String str2) {
		// set default size
		thumbsW = 200;
		// The fallback here is 200, not the 350 of the field defaults. A stored but empty or
		// non-numeric value therefore gives 200, while a missing key gives 350 through
		// readProperties.
		try {
			if (str != null && str.length() > 0) {
				thumbsW = Integer.valueOf(str);
			}
		} catch (NumberFormatException ex1) {
			// use default then
		}
		
		// set default size
		thumbsH = 200;
		try {
			if (str2 != null && str2.length() > 0) {
				thumbsH = Integer.valueOf(str2);
			}
		} catch (NumberFormatException ex1) {
			// use default then
		}
	}

	/**
	 * Configure the similarity grouping of the PhotoEngine
	 */
	public void setSimilarityGrouping(int grouping)
	{
			similarityGrouping = grouping;
	}

	/**
	 * Configure the thumb width
	 */
	public void setThumbW(int tw)
	{
			thumbsW = tw;
	}

	/**
	 * Configure the thumb height
	 */
	public void setThumbH(int tw)
	{
			thumbsH = tw;
	}

	/**
	 * Read the stored settings of the given software
	 * @param software The software name the settings belong to
	 * @param versionInstalled The version installed on the user's computer
	 * @return a boolean to answer: Is the language defined in the settings?
	 */
	public boolean readProperties(String software, String versionInstalled)
	{
		boolean isLanguageDefined = false;
		QSettings settings = getSettings(software);
		// language
		Object valueObj = settings.value(PROPERTIES_LANGUAGE);
		if(valueObj == null)
		{
			language = "en";
		}
		else
		{
			// The result is true whenever the key exists, even if its stored text is empty and the
			// language falls back to "en" below.
			isLanguageDefined = true;
			language = valueObj.toString();
		}
		if(language == null || language.length() == 0)
		{
			language = "en";
		}
		// A missing or empty entry makes readFolderList return false and keeps the current list.
		readFolderList(getValue(settings, PROPERTIES_FOLDER_LIST, ""));
		String strCheckUpdate = getValue(settings, PROPERTIES_DEFAULT_CHECKAUTOUPDATE, "true");
		// Only the exact lowercase text "true" enables the check. A missing key defaults to
		// enabled.
		if ("true".equals(strCheckUpdate))
		{
			bCheckAutoForUpdate = true;
		} else
		{
			bCheckAutoForUpdate = false;
		}
		// number of search results
		readNumberSearchResults(getValue(settings, PROPERTIES_NUMBER_SEARCH_RESULTS, "500"));
				
		// thumbnails size
		readThumbsSize(getValue(settings, PROPERTIES_SIZE_THUMBSW, "350"), getValue(settings, PROPERTIES_SIZE_THUMBSH, "350"));

		// grouping
		int intSimilarityGrouping = 100;
		try
		{
			String str = getValue(settings, PROPERTIES_SIMILARITY_GROUPING, "100");
			// An empty stored value throws NumberFormatException here and so keeps 100.
			if(str != null)
			{
				intSimilarityGrouping = Integer.valueOf(str);
			}
		} catch (NumberFormatException ex1)
		{
			// use default then
		}
		this.setSimilarityGrouping(intSimilarityGrouping);
		
		return isLanguageDefined;
	}

	public static QSettings getSettings(String software)
	{
		// The organization name is fixed, so only the software argument separates one program's
		// stored settings from another's. Each call creates a new settings object.
		return new QSettings("Jansoft", software);
	}
	
	private String getValue(QSettings settings, String key, String defaultValue)
	{
		// The default is returned when the key is absent. The result is null only if a null value
		// is stored.
		Object value = settings.value(key, defaultValue);
		String valueString = null;
		if(value != null)
		{
			valueString = value.toString();
		}
		return valueString;
	}

	/**
	 * Set the temp folder and accordingly test if it is good (exists writable),
	 * creating it if it does not exist
	 * @param tf The temp folder path
	 * @return a boolean to answer: Is the property well read?
	 */
	public boolean readTempFolder(String tf)
	{
		if (tf == null || tf.length() == 0) {
			return false;
		}
		// Stored before validation, so a failed check still leaves this path in place for
		// tempFolder() and saveProperties.
		tempFolder = tf;
		File dirTempFolder = new File(tempFolder);
		if (dirTempFolder.exists())
		{
			if (!dirTempFolder.isDirectory())
			{
				return false;
			}
			if (!dirTempFolder.canWrite())
			{
				return false;
			}
			return true;
		}
		else
		{
			return dirTempFolder.mkdirs();
		}
	}

	/**
	 * Parse the comma separated folder list and accordingly fill the favorite folder list
	 * @param fl The comma separated folder list
	 * @return a boolean to answer: Is the property well read?
	 */
	public boolean readFolderList(String fl) {
		if (fl == null || fl.length() == 0) {
			return false;
		}
		// The parsed result replaces the list even when it is null or empty, before false is
		// returned.
		folderList = TextUtil.commaListToVector(fl);
		if (folderList == null || folderList.size() == 0) {
			return false;
		}
		return true;
	}

	/**
	 * Save all the settings of the given software
	 */
	public void saveProperties(String software)
	{
		QSettings settings = getSettings(software);
		// Save properties

			settings.setValue(PROPERTIES_FOLDER_LIST, TextUtil.vectorToCommaList(getFolderList()));
			// Calling tempFolder() here can create the directory or switch to the system temp dir
			// as a side effect of saving.
			settings.setValue(PROPERTIES_TEMP_FOLDER, tempFolder());
			// Written as "true" or "false", which matches the exact "true" test in readProperties.
			settings.setValue(PROPERTIES_DEFAULT_CHECKAUTOUPDATE, checkAutoForUpdate() + "");
			settings.setValue(PROPERTIES_SIZE_THUMBSW, Integer.toString(thumbsW));
			settings.setValue(PROPERTIES_SIZE_THUMBSH, Integer.toString(thumbsH));
			settings.setValue(PROPERTIES_SIMILARITY_GROUPING, Integer.toString(similarityGrouping));
			settings.setValue(PROPERTIES_NUMBER_SEARCH_RESULTS, Integer.toString(intNumberSearchResults));
			settings.setValue(PROPERTIES_LANGUAGE, language);
			settings.sync();
	}

	/**
	 * Compares the two strings in parameter to know if they mean that the on
	 * represents a newer version if yes, update the member value
	 * @param versionOnline The version found online
	 * @param versionInstalled The version installed previously
	 */
	/* ============== NEW VERSION ================ */
	protected boolean isNewVersion(String versionOnline, String versionInstalled) {
		// Any difference counts as new, including an online version that is older. The comparison
		// ignores case, and a null versionInstalled throws.
		if (versionInstalled.equalsIgnoreCase(versionOnline)) {
			isNewVersion = false;
		} else {
			isNewVersion = true;
		}
		return isNewVersion;
	}

	/**
	 * @return if the version checked is newer
	 */
	public boolean isNewVersion() {
		return isNewVersion;
	}

	/* ================ GETTERS ================== */

	/**
	 * Get the session memory cache for QImages
	 * @return the memory cache
	 */
	public MemoryCacheManager getMemoryCache() {
		return memorycache;
	}


	/**
	 * @return the thumbsW
	 */
	public int getThumbW()
	{
		return thumbsW;
	}

	/**
	 * @return the thumbsH
	 */
	public int getThumbH()
	{
		return thumbsH;
	}

	/**
	 * @return the similarityGrouping
	 */
	public int getSimilarityGrouping()
	{
		return similarityGrouping;
	}
	
	/**
	 * @return the intNumberSearchResults
	 */
	public int getNumberSearchResults()
	{
		return intNumberSearchResults;
	}

	/**
	 * @param intNumberSearchResults the intNumberSearchResults to set
	 */
	public void setNumberSearchResults(int intNumberSearchResults)
	{
		this.intNumberSearchResults = intNumberSearchResults;
	}

	public void setScale(int value){
		scale = value;
	}
	public int getScale(){
		return scale;
	}
	
	public String getGroupId() {
		return strGroupId;
	}
	
	public void setGroupId(String strGroupId) {
		this.strGroupId = strGroupId;
	}
	
	public String getProperty(String software, String key)
	{
		QSettings settings = getSettings(software);
		return (settings.value(key) != null) ? settings.value(key).toString() : null;
	}
	
	public void setProperty(String software, String key, String value)
	{
		QSettings settings = getSettings(software);
		// Flushed on every call, unlike saveProperties, which flushes once after all keys.
		settings.setValue(key, value);
		settings.sync();
	}

	public String language()
	{
		return language;
	}
	
	public void setLanguage(String l)
	{
		language = l;
	}
}
