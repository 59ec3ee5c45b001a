/*
 * Holds application-wide settings in a lazily created singleton, plus static A/B fields, and moves
 * them to and from Qt QSettings storage. readProperties loads the persisted keys, parsing numbers
 * with fallback defaults and validating the temp folder and folder-list entries. saveProperties
 * writes the current values back and syncs. The temp folder is resolved on demand by tempFolder(),
 * which probes candidate directories, creating them if needed, until one is writable.
 */
package com.lanvevex.commons;

import com.lanvevex.commons.cache.MemoryCacheManager;
import com.lanvevex.commons.util.FileUtil;
import com.lanvevex.commons.util.TextUtil;
import com.lanvevex.commons.util.Util;
import com.trolltech.qt.core.QSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public final class CommonConfig {
	/**
	 * abExperience and abVersion are concatenated into the ABTesting request query; abVersion
	 * stays null until readProperties finds a stored value, and while it is null ABTesting sends
	 * nothing.
	 */
	public static String abExperience = "1";
	public static boolean abExperienceStarted = true;
	public static String abVersion;

	/* Number of CPU cores on the machine */
	public static final int NB_PROCESSORS = Runtime.getRuntime()
			.availableProcessors();
	/* Operating system on the users machine */
	public static final String OS_NAME = System.getProperty("os.name");
	private MemoryCacheManager memorycache = new MemoryCacheManager();
	private static final Logger logger = Logger
			.getLogger(CommonConfig.class);
	// Properties
	public static final String PROPERTIES_VERSION = "version";
	public static final String PROPERTIES_SIZE_THUMBSW = "sizeThumbsW";
	public static final String PROPERTIES_SIZE_THUMBSH = "sizeThumbsH";
	public static final String PROPERTIES_SIMILARITY_GROUPING = "similarity_grouping";
	public static final String PROPERTIES_NUMBER_SEARCH_RESULTS = "number_search_results";
	public static final String PROPERTIES_TEMP_FOLDER = "TEMP_FOLDER";
	public static final String PROPERTIES_FOLDER_LIST = "FOLDER_LIST";
	public static final String PROPERTIES_DEFAULT_CHECKAUTOUPDATE = "DEFAULT_CHECKAUTOUPDATE";
	public static final String PROPERTIES_LANGUAGE = "Language";
	public static final String PROPERTIES_NB = "SysWHNb";
	public static final String PROPERTIES_AB = "N2drteb";

	/**
	 * Shared instance, created on the first instance() call and reused afterwards.
	 */
	private static CommonConfig gInstance;
	private String tempFolder;
	private String installDir;
	private List<String> folderList = new ArrayList<String>();
	private boolean violentExit;
	private boolean bCheckAutoForUpdate;
	private boolean registered;
	/**
	 * These field defaults apply only until readProperties or readThumbsSize overwrites them.
	 */
	private int thumbsW = 350;
	private int thumbsH = 350;
	private int similarityGrouping = 100;
	private int intNumberSearchResults = 500;
	private boolean isNewVersion;
	private int scale;
	private String strGroupId;

	private String language = "en";
	private double aspectRatio;
	private long beginning;
	private long end;
	/**
	 * Remaining-file counter: set from storage, lowered by decrementNbFiles, and read through
	 * nbFiles, which floors it at zero.
	 */
	private int numberFiles = 10;
	private String email;
	
	public static final int numberFilesDefault = 10;
	
	private CommonConfig() {
	}

	public static CommonConfig instance() {
		if (gInstance == null)
			gInstance = new CommonConfig();
		return gInstance;
	}

	public void setTempFolder(final String folder) {
		tempFolder = folder;
	}

	/**
	 * On Mac, tries user.home first, then java.io.tmpdir, then a fixed fallback name under
	 * user.home; on other systems java.io.tmpdir comes first. Each candidate is checked with
	 * isTempOK, which may create it. If every candidate fails, the final block retries the
	 * user.home candidates and returns the last one even if it is still unusable.
	 */
	public static String createTempString(final String applicationName) {
		String strTemp = null;
		if (Util.isMac()) {
			// *** Priority 1, user.home
			strTemp = generateTempString(applicationName,
					System.getProperty("user.home"));
			if (!isTempOK(strTemp)) {
				strTemp = generateTempString(applicationName,
						System.getProperty("java.io.tmpdir"));
				if (!isTempOK(strTemp))
					strTemp = generateTempString("contenta",
							System.getProperty("user.home"));
			}
		} else {
			strTemp = generateTempString(applicationName,
					System.getProperty("java.io.tmpdir"));
			if (!isTempOK(strTemp)) {
				strTemp = generateTempString(applicationName,
						System.getProperty("user.home"));
				if (!isTempOK(strTemp))
					strTemp = generateTempString("contenta",
							System.getProperty("user.home"));
			}
		}
		if (!isTempOK(strTemp)) {
			strTemp = generateTempString(applicationName,
					System.getProperty("user.home"));
			if (!isTempOK(strTemp))
				strTemp = generateTempString("contenta",
						System.getProperty("user.home"));
		}
		return strTemp;
	}

	/**
	 * Returns true only when the folder exists, created with mkdirs if absent, and FileUtil
	 * reports it writable; the folder is still created even when the write check then fails.
	 */
	private static boolean isTempOK(final String temp) {
		boolean bExists = true;
		boolean bCanWrite = true;
		File fileTemp = new File(temp);
		if (!fileTemp.exists())
			bExists = fileTemp.mkdirs();
		bCanWrite = FileUtil.canWriteInFolder(temp);

		return bExists && bCanWrite;
	}

	/**
	 * Drops one trailing separator, appends a dot-prefixed application name, and normalises
	 * separators via FileUtil; for example, '/home/u/' with 'app' becomes '/home/u/.app' before
	 * normalisation.
	 */
	private static String generateTempString(final String applicationName,
			final String newTemp) {
		String newNewTemp = newTemp;
		if (newTemp.endsWith("\\") || newTemp.endsWith("/"))
			newNewTemp = newNewTemp.substring(0, newNewTemp.length() - 1);

		String result = FileUtil.correctDirectorySeparator(newNewTemp + "/."
				+ applicationName);
		// A Windows path under AppData/Local is redirected to AppData/LocalLow; the check indexOf
		// > 0 ignores a match at position 0. The replaceAll pattern contains no regex
		// metacharacters, so it matches literally.
		if (result.indexOf("/AppData/Local/") > 0)
			result = result.replaceAll("/AppData/Local/",
					"/AppData/LocalLow/");
		if (result.indexOf("\\AppData\\Local\\") > 0)
			result = result.replace("\\AppData\\Local\\",
					"\\AppData\\LocalLow\\");

		return result;
	}
	
	/**
	 * Re-validates the cached folder on every call, so a deleted folder is recreated or replaced
	 * by a fresh createTempString result.
	 */
	public String tempFolder() {
		if (tempFolder == null || !isTempOK(tempFolder))
			tempFolder = createTempString("contenta");

		return tempFolder;
	}

	public String getInstallDir() {
		return installDir;
	}

	public void setInstallDir(String newValue) {
		installDir = newValue;
	}

	public List<String> getFolderList() {
		return folderList;
	}

	public void setFolderList(List<String> folders) {
		folderList = folders;
	}

	public void setViolentExit(boolean newValue) {
		violentExit = newValue;
	}

	public boolean isViolentExit() {
		return violentExit;
	}

	public boolean checkAutoForUpdate() {
		return bCheckAutoForUpdate;
	}

	public void setCheckAutoUpdate(boolean newValue) {
		bCheckAutoForUpdate = newValue;
	}

	public void setRegistered(boolean newValue) {
		registered = newValue;
	}

	public boolean isRegistered() {
		return registered;
	}

	/**
	 * Resets to 500 first, so a null, empty or non-numeric value gives 500 rather than the
	 * previous count.
	 */
	protected void readNumberSearchResults(final String property) {
		intNumberSearchResults = 500;
		try {
			if (property != null && property.length() > 0)
				intNumberSearchResults = Integer.valueOf(property);
		} catch (NumberFormatException e) {
			// *** Do nothing
		}
	}

	/**
	 * Each dimension is reset to 200 before parsing, so blank or unparseable input gives 200;
	 * readProperties passes a default of '350', so a missing key yields 350 instead.
	 */
	public void readThumbsSize(String width, String height) {
		thumbsW = 200;
		try {
			if (width != null && width.length() > 0)
				thumbsW = Integer.valueOf(width);
		} catch (NumberFormatException e) {
			// *** Do nothing
		}
		thumbsH = 200;
		try {
			if (height != null && height.length() > 0)
				thumbsH = Integer.valueOf(height);
		} catch (NumberFormatException e) {
			// *** Do nothing
		}
	}

	public void setSimilarityGrouping(int similarity) {
		similarityGrouping = similarity;
	}

	public void setThumbW(int thumbW) {
		thumbsW = thumbW;
	}

	public void setThumbH(int thumbH) {
		thumbsH = thumbH;
	}

	/**
	 * Loads the persisted settings into this instance and the static abVersion. The local language
	 * flag is set only when the language key exists, so the method returns true only when a stored
	 * language value was found.
	 */
	public boolean readProperties(final String applicationName,
			final String properties) {
		int language = -1;
		QSettings settings = CommonConfig.getSettings(applicationName);

		// *** Get A/B version
		Object oValue = settings.value(CommonConfig.PROPERTIES_AB);
		// abVersion is cleared when the key is absent, so an earlier value does not survive a
		// reload.
		if (oValue != null)
			abVersion = oValue.toString();
		else
			abVersion = null;

		// *** Get language
		oValue = settings.value(CommonConfig.PROPERTIES_LANGUAGE);
		if (oValue == null)
			this.language = "en";
		else {
			language = 1;
			this.language = oValue.toString();
		}
		// A stored empty string falls back to 'en' but still counts as found for the return value.
		if (this.language == null || this.language.length() == 0)
			this.language = "en";

		// *** Get Temp Folder
		readTempFolder(getValue(settings, CommonConfig.PROPERTIES_TEMP_FOLDER,
				""));

		// *** Folder List
		readFolderList(getValue(settings, CommonConfig.PROPERTIES_FOLDER_LIST,
				""));

		// *** CheckAuto for Update
		String strProperty = getValue(settings,
				CommonConfig.PROPERTIES_DEFAULT_CHECKAUTOUPDATE, "true");
		// Only the exact lowercase string 'true' enables update checks; 'TRUE' or any other text
		// disables them.
		if ("true".equals(strProperty))
			bCheckAutoForUpdate = true;
		else
			bCheckAutoForUpdate = false;

		// *** Number of search results by default
		readNumberSearchResults(getValue(settings,
				CommonConfig.PROPERTIES_NUMBER_SEARCH_RESULTS, "500"));
		// *** Read the Thumbs Size
		readThumbsSize(getValue(settings,
				CommonConfig.PROPERTIES_SIZE_THUMBSW, "350"), getValue(
				settings, CommonConfig.PROPERTIES_SIZE_THUMBSH, "350"));
		// *** Read the slider grouping position
		int intValue = 100;
		try {
			strProperty = getValue(settings,
					CommonConfig.PROPERTIES_SIMILARITY_GROUPING, "100");
			if (strProperty != null)
				intValue = Integer.valueOf(strProperty);
		} catch (NumberFormatException e) {
			// *** Do nothing
		}
		setSimilarityGrouping(intValue);


		// Starts at 0, not 10: a missing key yields the default '10', but an unparseable stored
		// value leaves 0 files.
		intValue = 0;
		try {
			strProperty = getValue(settings,
					CommonConfig.PROPERTIES_NB, "10");
			if (strProperty != null)
				intValue = Integer.valueOf(strProperty);
		} catch (NumberFormatException e) {
			// *** Do nothing
		}
		setNumberFiles(intValue);
		return language != -1;
	}

	public static QSettings getSettings(final String applicationName) {
		QSettings set = new QSettings("Jansoft", applicationName);
		return set;
	}

	/**
	 * settings.value returns defaultValue when the key is absent; the result is null only if
	 * settings.value itself returns null.
	 */
	private String getValue(QSettings settings, String field, String defaultValue) {
		Object oTemp = settings.value(field, defaultValue);
		String result = null;
		if (oTemp != null)
			result = oTemp.toString();

		return result;
	}

	/**
	 * Stores the folder before validating it, so tempFolder keeps even a path this check rejects;
	 * tempFolder() re-checks it later. Returns true when an existing path is a writable directory
	 * or when mkdirs creates it.
	 */
	public boolean readTempFolder(final String folder) {
		boolean ret = false;
		if (folder == null || folder.length() == 0)
			return ret;

		tempFolder = folder;

		File f = new File(tempFolder);
		if (f.exists()) {
			ret = f.isDirectory();
			if (!ret)
				return ret;
			ret = FileUtil.canWriteInFolder(tempFolder);
		} else {
			ret = f.mkdirs();
		}

		return ret;
	}

	/**
	 * folderList is replaced by the parsed result even when that result is null or empty; false
	 * means no usable list was read.
	 */
	public boolean readFolderList(final String folders) {
		if (folders == null || folders.length() == 0)
			return false;

		folderList = TextUtil.commaListToVector(folders);

		if (folderList == null || folderList.size() == 0)
			return false;

		return true;
	}

	/**
	 * Calling tempFolder() here may create a folder on disk. abVersion is written only when set,
	 * so any stored value is otherwise left as it is; sync flushes the writes.
	 */
	public void saveProperties(String applicationName) {
		QSettings settings = getSettings(applicationName);
		settings.setValue(CommonConfig.PROPERTIES_FOLDER_LIST, TextUtil.vectorToCommaList(getFolderList()));
		settings.setValue(CommonConfig.PROPERTIES_TEMP_FOLDER, tempFolder());
		settings.setValue(CommonConfig.PROPERTIES_DEFAULT_CHECKAUTOUPDATE, checkAutoForUpdate() + "");
		settings.setValue(CommonConfig.PROPERTIES_SIZE_THUMBSW, Integer.toString(thumbsW));
		settings.setValue(CommonConfig.PROPERTIES_SIZE_THUMBSH, Integer.toString(thumbsH));
		settings.setValue(CommonConfig.PROPERTIES_SIMILARITY_GROUPING, Integer.toString(similarityGrouping));
		settings.setValue(CommonConfig.PROPERTIES_NUMBER_SEARCH_RESULTS, Integer.toString(intNumberSearchResults));
		settings.setValue(CommonConfig.PROPERTIES_LANGUAGE, language);
		
		// numberFiles is stored as an int, while the other numbers are stored as strings.
		settings.setValue(CommonConfig.PROPERTIES_NB, numberFiles);
		
		if (abVersion != null)
			settings.setValue(CommonConfig.PROPERTIES_AB, abVersion);
		settings.sync();
	}

	/**
	 * Compares case-insensitively and caches the outcome for isNewVersion(); newVersion must be
	 * non-null. For example, '1.2A' against '1.2a' counts as not new.
	 */
	protected boolean isNewVersion(final String version,
			final String newVersion) {
		if (newVersion.equalsIgnoreCase(version))
			isNewVersion = false;
		else
			isNewVersion = true;
		return isNewVersion;
	}

	public boolean isNewVersion() {
		return isNewVersion;
	}

	public MemoryCacheManager getMemoryCache() {
		return memorycache;
	}

	public int getThumbW() {
		return thumbsW;
	}

	public int getThumbH() {
		return thumbsH;
	}

	public int getSimilarityGrouping() {
		return similarityGrouping;
	}

	public int getNumberSearchResults() {
		return intNumberSearchResults;
	}

	public void setNumberSearchResults(int numberSearchResults) {
		intNumberSearchResults = numberSearchResults;
	}

	public void setBeginning(long beginningDate) {
		beginning = beginningDate;
	}

	public long getBeginning() {
		return beginning;
	}

	public void setEnd(long endDate) {
		end = endDate;
	}

	public long getEnd() {
		return end;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public int getScale() {
		return scale;
	}

	public String getGroupId() {
		return strGroupId;
	}

	public void setGroupId(String groupId) {
		strGroupId = groupId;
	}

	/**
	 * Opens a fresh QSettings on each call; returns null when the key is missing, otherwise the
	 * value's string form.
	 */
	public String getProperty(String applicationName, String field) {
		QSettings settings = getSettings(applicationName);
		if (settings.value(field) == null)
			return null;
		return settings.value(field).toString();
	}

	public void setProperty(String applicationName, String field, String value) {
		QSettings settings = getSettings(applicationName);
		settings.setValue(field, value);
		settings.sync();
	}

	public String language() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public double aspectRatio() {
		return aspectRatio;
	}

	public void setAspectRatio(double aspectRatio) {
		this.aspectRatio = aspectRatio;
	}

	public void setNumberFiles(int numberFiles) {
		this.numberFiles = numberFiles;
	}

	/**
	 * Can go below zero; nbFiles clamps the value and stores 0 on the next read.
	 */
	public void decrementNbFiles() {
		numberFiles--;
	}
	public int nbFiles() {
		// For example, a count of -3 is reset to 0 and 0 is returned.
		if (numberFiles <= 0)
			numberFiles = 0;
		return numberFiles;
	}

	public String email() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
