/*
 * Holds one shared, process-wide set of application options and moves them to and from Qt's
 * QSettings store. The store is keyed by the PROPERTIES_* names. readProperties fills the fields
 * from stored strings, falling back to built-in defaults when a value is missing or unparsable.
 * saveProperties writes the same fields back as strings and syncs them. instance() creates the
 * object on first use. tempFolder() works out and creates a scratch directory on demand, so
 * reading that value can touch the file system.
 */
package com.lanvevex.commons;

import com.lanvevex.commons.cache.MemoryCacheManager;
import com.lanvevex.commons.util.FileUtil;
import com.lanvevex.commons.util.TextUtil;
import com.trolltech.qt.core.QSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public final class CommonConfig
{
	/**
	 * Read once at class initialization and never refreshed afterwards.
	 */
	public static final int NB_PROCESSORS = Runtime.getRuntime().availableProcessors();
	public static final String OS_NAME = System.getProperty("os.name");
	
	// configuration options
	private MemoryCacheManager memorycache = new MemoryCacheManager();
	private static final Logger logger = Logger.getLogger(CommonConfig.class);
	/**
	 * Key names under which each option is stored in QSettings, shared by readProperties,
	 * saveProperties and the generic getProperty/setProperty.
	 */
	public static final String PROPERTIES_VERSION = "version";
	public static final String PROPERTIES_SIZE_THUMBSW = "sizeThumbsW";
	public static final String PROPERTIES_SIZE_THUMBSH = "sizeThumbsH";
	public static final String PROPERTIES_SIMILARITY_GROUPING = "similarity_grouping";
	public static final String PROPERTIES_NUMBER_SEARCH_RESULTS = "number_search_results";
	public static final String PROPERTIES_TEMP_FOLDER = "TEMP_FOLDER";
	public static final String PROPERTIES_FOLDER_LIST = "FOLDER_LIST";
	public static final String PROPERTIES_DEFAULT_CHECKAUTOUPDATE = "DEFAULT_CHECKAUTOUPDATE";
	public static final String PROPERTIES_LANGUAGE = "Language";

	// options
	private static CommonConfig gInstance;
	/**
	 * Stays null until set explicitly or until the first tempFolder() call fills in a default.
	 */
	private String tempFolder;
	private String installDir;
	private List<String> folderList = new ArrayList<String>();
	private boolean violentExit;
	private boolean bCheckAutoForUpdate;
	private boolean registered;
	
	/**
	 * These initial values only hold until readProperties runs, which may replace them with its
	 * own per-field defaults.
	 */
	private int thumbsW = 350;
	private int thumbsH = 350;
	private int similarityGrouping = 100;
	private int intNumberSearchResults = 500;
	private boolean isNewVersion;
    private int scale;
	private String strGroupId;
	private String language="en";
	private double aspectRatio;
	
	//	======================================================================
	private CommonConfig()
	{
	}
	//	======================================================================
	public static CommonConfig instance()
	{
		// The instance is created on the first call and reused after that.
		if(gInstance == null)
			gInstance = new CommonConfig();
		return gInstance;
		
	}
	//	======================================================================
	public void setTempFolder(String tempFolder)
	{
		this.tempFolder = tempFolder;
	}
	//	======================================================================
	public static String createTempString(String temp)
	{
		String str = System.getProperty("java.io.tmpdir");
		if (str.endsWith("\\") || str.endsWith("/"))
			str = str.substring(0, str.length() - 1);
		str += "/" + temp;
		str = FileUtil.correctDirectorySeparator(str);
		
		// use the LocalLow folder instead of Local under AppData
		if(str.indexOf("/AppData/Local/")>0)
		{
			str = str.replaceAll("/AppData/Local/", "/AppData/LocalLow/");
		}
		if(str.indexOf("\\AppData\\Local\\")>0)
		{
			str = str.replace("\\AppData\\Local\\", "\\AppData\\LocalLow\\");
		}
		
		return str;
	}
	//	======================================================================
	public String tempFolder()
	{
		// When no folder is set, the default is derived from the system temp directory under the
		// name "ContentaTemp".
		if(tempFolder == null)
			tempFolder = createTempString("ContentaTemp");

		File f = new File(tempFolder);
		if(!f.exists())
		{
			// The missing folder and all its missing parents are created here.
			boolean bRes = f.mkdirs();

			// If creation fails, the field is overwritten with the bare system temp directory, so
			// later calls reuse that fallback and do not retry. The fallback path is not checked
			// or created.
			if(!bRes)
			{
				tempFolder = System.getProperty("java.io.tmpdir");
				if (tempFolder.endsWith("\\") || tempFolder.endsWith("/"))
					tempFolder = tempFolder.substring(0, tempFolder.length() - 1);
			}
			
		}
		
		return tempFolder;
	}
	//	======================================================================
	public String getInstallDir()
	{
		return installDir;
	}
	//	======================================================================
	public void setInstallDir(String installDir)
	{
		this.installDir = installDir;
	}
	//	======================================================================
	public List<String> getFolderList()
	{
		// Returns the live list, not a copy, so changes made by callers show up in what
		// saveProperties writes.
		return folderList;
	}
	//	======================================================================
	public void setFolderList(List<String> folderList)
	{
		this.folderList = folderList;
	}
	//	======================================================================
	public void setViolentExit(boolean violentExit)
	{
		this.violentExit = violentExit;
	}
	//	======================================================================
	public boolean isViolentExit()
	{
		return this.violentExit;
	}
	//	======================================================================
	public boolean checkAutoForUpdate()
	{
		return bCheckAutoForUpdate;
	}
	//	======================================================================
	public void setCheckAutoUpdate(boolean checkAutoForUpdate)
	{
		this.bCheckAutoForUpdate = checkAutoForUpdate;
	}
	//	======================================================================
	public void setRegistered(boolean registered)
	{
		this.registered = registered;
	}
	//	======================================================================
	public boolean isRegistered()
	{
		return registered;
	}
	//	======================================================================
	protected void readNumberSearchResults(String strNumberSearchResults)
	{
		// The default is restored before parsing, so null, empty or non-numeric input leaves 500.
		// Any integer that parses, including zero or a negative number, is kept as is.
		intNumberSearchResults = 500;
		try
		{
			if((strNumberSearchResults != null) && (strNumberSearchResults.length() > 0))
				intNumberSearchResults = Integer.valueOf(strNumberSearchResults); 
		}
		catch(NumberFormatException e)
		{
			//default 500
		}
	}
	//	======================================================================
	public void readThumbsSize(String strThW, String strThH)
	{
		//read thumb width
		thumbsW = 200;
		// The fallback here is 200, not 350. A key missing from settings arrives as "350" through
		// readProperties, while a stored empty or non-numeric value ends up as 200.
		try
		{
			if((strThW != null) && (strThW.length() > 0))
				thumbsW = Integer.valueOf(strThW); 
		}
		catch(NumberFormatException e)
		{
			//default 200
		}

		// read thumb height
		thumbsH = 200;
		try
		{
			if((strThH != null) && (strThH.length() > 0))
				thumbsH = Integer.valueOf(strThH); 
		}
		catch(NumberFormatException e)
		{
			//default 200
		}
	}
	//	======================================================================
	public void setSimilarityGrouping(int grouping)
	{
		this.similarityGrouping = grouping;
	}
	//	======================================================================
	public void setThumbW(int thumbW)
	{
		thumbsW = thumbW;
	}
	//	======================================================================
	public void setThumbH(int thumbH)
	{
		thumbsH = thumbH;
	}
	//	======================================================================
	public boolean readProperties(String software, String versionInstalled)
	{
		boolean isLanguageDefined = false;
		QSettings settings = getSettings(software);
		

		// language option, reported whether it was already defined
		Object l = settings.value(CommonConfig.PROPERTIES_LANGUAGE);
		// Returns true whenever the key exists, even if its stored value is empty and language is
		// then forced back to "en".
		if(l==null)
		{
			language="en";
		}
		else
		{
			isLanguageDefined = true;
			language = l.toString();
		}
		if(language==null || language.length()==0)
			language="en";
		
		// folderlist values
		this.readFolderList(getValue(settings, CommonConfig.PROPERTIES_FOLDER_LIST, ""));

		//check auto update
		String strCheckUpdate = getValue(settings, CommonConfig.PROPERTIES_DEFAULT_CHECKAUTOUPDATE, "true");
		// Only the exact string "true" enables update checks. A missing key defaults to "true",
		// while values such as "TRUE" or "yes" disable them.
		if("true".equals(strCheckUpdate))
			this.bCheckAutoForUpdate = true;
		else
			this.bCheckAutoForUpdate = false;

		// search results
		this.readNumberSearchResults(getValue(settings, CommonConfig.PROPERTIES_NUMBER_SEARCH_RESULTS, "500"));	

		//read thumbs size
		this.readThumbsSize(getValue(settings, CommonConfig.PROPERTIES_SIZE_THUMBSW, "350"), getValue(settings, CommonConfig.PROPERTIES_SIZE_THUMBSH, "350"));	
		
		// setting the similarity
		int intSimilarityGrouping=100;
		try
		{
			// An empty stored string passes the null check but throws in valueOf, so it falls back
			// to 100.
			String str = getValue(settings, CommonConfig.PROPERTIES_SIMILARITY_GROUPING, "100");
			if (str != null)
				intSimilarityGrouping = Integer.valueOf(str);
		}
		catch(NumberFormatException e)
		{
			//default 100
		}
		this.setSimilarityGrouping(intSimilarityGrouping);
		
		return isLanguageDefined;
	}
	//	======================================================================
	public static QSettings getSettings(String software)
	{
		// Each call builds a fresh QSettings for a fixed organization name and the given
		// application name. Values written through one object are persisted by sync().
		return new QSettings("Jansoft", software);
	}
	//	======================================================================
	private String getValue(QSettings settings, String key, String strDefault)
	{
		// The default is returned when the key is absent. The result is null only if QSettings
		// itself yields null.
		Object obj = settings.value(key, strDefault);
		String str=null;
		if(obj!=null)
			str = obj.toString();
		return str;
	}
	//	======================================================================
	public boolean readTempFolder(String strTmp)
	{
		if(strTmp == null || strTmp.length()==0)
			return false;

		// The field is assigned before any check, so it keeps the new path even when this method
		// returns false.
		tempFolder = strTmp;
		File dirTempFolder = new File(tempFolder);

		// Returns true for an existing writable directory. An existing plain file or a read-only
		// directory gives false. A missing path gives the result of creating it with its parents.
		if(dirTempFolder.exists())
		{
			if(!dirTempFolder.isDirectory())
				return false;

			if(!dirTempFolder.canWrite())
				return false;

			return true;
		}
		else
		{
			return dirTempFolder.mkdirs();
		}
	}
	//	======================================================================
	public boolean readFolderList(String strList)
	{
		// Null or empty input returns false and leaves the previous list in place.
		if(strList == null || strList.length()==0)
			return false;

		// The parsed list replaces the old one even when it comes back empty, and in that case the
		// method returns false.
		folderList  = TextUtil.commaListToVector(strList);
		if (folderList == null || folderList.size() == 0)
			return false;

		return true;
	}
	//	======================================================================
	public void saveProperties(String software)
	{
		QSettings settings = getSettings(software);
		// folderlist values & temp values
		settings.setValue(PROPERTIES_FOLDER_LIST, TextUtil.vectorToCommaList(getFolderList()));
		// Calling tempFolder() here may create the directory or swap in the system temp fallback
		// before it is stored.
		settings.setValue(PROPERTIES_TEMP_FOLDER, tempFolder());
		
		//check auto update
		settings.setValue(PROPERTIES_DEFAULT_CHECKAUTOUPDATE, checkAutoForUpdate() + "");
		// thumbs size
		settings.setValue(PROPERTIES_SIZE_THUMBSW, Integer.toString(thumbsW));
		settings.setValue(PROPERTIES_SIZE_THUMBSH, Integer.toString(thumbsH));
		// setting the similarity
		settings.setValue(PROPERTIES_SIMILARITY_GROUPING, Integer.toString(similarityGrouping));

		// search results
		settings.setValue(PROPERTIES_NUMBER_SEARCH_RESULTS, Integer.toString(intNumberSearchResults));
		
		//language
		settings.setValue(PROPERTIES_LANGUAGE, this.language);
		
		// Pushes all the values set above to permanent storage in one go.
		settings.sync();
	}
	//	======================================================================
	protected boolean isNewVersion(String versionOnline,
			String versionInstalled)
	{
		// Any difference other than letter case counts as a new version, including an online
		// version that is older. versionInstalled must not be null. The result is also cached for
		// the no-argument isNewVersion().
		if (versionInstalled.equalsIgnoreCase(versionOnline))
			isNewVersion = false;
		else
			isNewVersion = true;
		return isNewVersion;
	}
	//	======================================================================
	public boolean isNewVersion()
	{
		return isNewVersion;
	}
	//	======================================================================
	public MemoryCacheManager getMemoryCache()
	{
		return memorycache;
	}
	//	======================================================================
	public int getThumbW()
	{
		return thumbsW;
	}
	//	======================================================================
	public int getThumbH()
	{
		return thumbsH;
	}
	//	======================================================================
	public int getSimilarityGrouping()
	{
		return similarityGrouping;
	}
	//	======================================================================
	public int getNumberSearchResults()
	{
		return intNumberSearchResults;
	}
	//	======================================================================
	public void setNumberSearchResults(int intNumberSearchResults)
	{
		this.intNumberSearchResults = intNumberSearchResults;
	}
	//	======================================================================
	public void setScale(int scale)
	{
		this.scale = scale;
	}
	//	======================================================================
	public int getScale()
	{
		return this.scale;		
	}
	//	======================================================================
	public String getGroupId()
	{
		return this.strGroupId;
	}
	//	======================================================================
	public void setGroupId(String strGroupId)
	{
		this.strGroupId = strGroupId;
	}
	//	======================================================================
	public String getProperty(String software, String key)
	{
		QSettings settings = getSettings(software);
		// Returns null when the key is absent. Otherwise the value is fetched a second time and
		// converted to a string.
		if (settings.value(key) == null)
			return null;
		
		return settings.value(key).toString();
	}
	//	======================================================================
	public void setProperty(String software, String key, String value)
	{
		QSettings settings = getSettings(software);
		settings.setValue(key, value);
		// Each call writes a single key and syncs it at once, separately from saveProperties.
		settings.sync();
	}
	//	======================================================================
	public String language()
	{
		return this.language;
	}
	//	======================================================================
	public void setLanguage(String language)
	{
		this.language = language;
	}
	//	======================================================================
	public double aspectRatio()
	{
		return aspectRatio;
	}
public void setAspectRatio(double aspectRatio) {
	this.aspectRatio = aspectRatio;
}
}
