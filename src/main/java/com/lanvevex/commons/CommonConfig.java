/*
 * Holds the application's preferences in one shared instance and moves them to and from a
 * QSettings store named by the caller's software string. The preferences cover the browser, the
 * temp folder, folder lists, thumbnail size, search limits, language, view flags and gallery and
 * author text. readProperties fills the fields from the store and also sets ABTesting.abVersion,
 * and saveProperties writes the fields back and syncs. Missing or unparsable values fall back to
 * fixed defaults. A static helper builds a writable temp directory by trying several home and
 * system temp locations in turn, creating folders as it tests them.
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
    public static final int NB_PROCESSORS = Runtime.getRuntime().availableProcessors();

    public static final String OS_NAME = System.getProperty("os.name");    

    /**
     * One cache per configuration object, handed out by getMemoryCache().
     */
    private MemoryCacheManager memorycache = new MemoryCacheManager();
    

    private static final Logger logger = Logger.getLogger(CommonConfig.class);
    
	public static final String PROPERTIES_VERSION = "version";
	public static final String PROPERTIES_SIZE_THUMBSW = "sizeThumbsW";
	public static final String PROPERTIES_SIZE_THUMBSH = "sizeThumbsH"; 
	public static final String PROPERTIES_SIMILARITY_GROUPING = "similarity_grouping";
	public static final String PROPERTIES_NUMBER_SEARCH_RESULTS = "number_search_results";
	
	public static final String PROPERTIES_BROWSER = "BROWSER";
	public static final String PROPERTIES_TEMP_FOLDER = "TEMP_FOLDER";
	public static final String PROPERTIES_FOLDER_LIST = "FOLDER_LIST";
	public static final String PROPERTIES_DEFAULT_CHECKAUTOUPDATE = "DEFAULT_CHECKAUTOUPDATE";
	public static final String PROPERTIES_LANGUAGE = "Language";
	public static final String PROPERTIES_NB = "nb";
	/**
	 * The same key that ABTesting.set writes; readProperties copies its value into
	 * ABTesting.abVersion and clears that field when the key is absent.
	 */
	public static final String PROPERTIES_AB = "ab";
	public static final String PROPERTIES_CURRENTFOLDER = "currentfolder";
	public static final String PROPERTIES_RECENTFOLDER = "recentfolder";
	
	private static final String PROPERTIES_SHOWTHUMBNAILS = "showthumbnails";
	
	/**
	 * These values match the literal marker keys that ABTesting checks to send each event only
	 * once.
	 */
	public static final String PROPERTIES_ABSHARES = "abshares";
	public static final String PROPERTIES_ABSTARTS = "abstarts";
    public static final String PROPERTIES_ABADDSELECTION = "abselect";
    public static final String PROPERTIES_ABCONTEXTUALHELP = "abcontext";
    public static final String PROPERTIES_ABHELP = "abhelp";
	
	private static final String PROPERTIES_VIEWCONTEXTUAL = "viewcontext";
	
	
	private static final String PROPERTIES_VIEWMETA = "viewmeta";
	
	public static final String PROPERTIES_GalleryName = "GalleryName";
	public static final String PROPERTIES_GalleryDescr = "GalleryDescr";
	public static final String PROPERTIES_Authorname = "Authorname";
	public static final String PROPERTIES_Authorbio = "Authorbio";
	public static final String PROPERTIES_Authoremail = "Authoremail";
	public static final String PROPERTIES_Authorurl = "Authorurl";
	
	/**
	 * Created by instance() on first use and never replaced afterwards.
	 */
	private static CommonConfig gInstance;
	private String browser;
    private String tempFolder;
	private String installDir;
    private List<String> folderList = new ArrayList<>();
    private boolean violentExit;
    private boolean bCheckAutoForUpdate;
    private boolean registered;
    /**
     * 350 holds only until readThumbsSize runs, which sets 200 whenever its input is empty or not
     * a number.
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
     * May go negative through decrementNbFiles; nbFiles() clamps it back to zero when read.
     */
    private int numberFiles = 10;
    private String email;
    private String currentFolder;
    private List<String> recentFolders = new ArrayList<String>();
    
    public static final int numberFilesDefault = 10;
    
    private boolean showThumbnails = false;

    public boolean isViewContextual() {
		return viewContextual;
	}



	public void setViewContextual(boolean viewContextual) {
		this.viewContextual = viewContextual;
	}



	public boolean isShowThumbnails() {
		return showThumbnails;
	}



	public void setShowThumbnails(boolean showThumbnails) {
		this.showThumbnails = showThumbnails;
	}


	private boolean viewMeta = false;
	private boolean viewContextual = false;
 
	
	private String galleryName;
	private String galleryDescr;
	
	private String authorname;
	private String authorbio;
	private String authoremail;
	private String authorurl;

    private CommonConfig() {
    }

    /**
     * Creates the object on the first call and returns that same object on every later call.
     */
    public static CommonConfig instance() {
        if (gInstance == null) {
        	gInstance = new CommonConfig();
        }
        return gInstance;
    }

	/**
	 * Tries candidate folders in order and keeps the first one that isTempOK accepts. On macOS the
	 * order is a fixed folder under the home Application Support directory, then home/.name, then
	 * the system temp/.name. On other systems the order is temp/.name, then home/.name, then home
	 * with the fixed fallback name. Each test may create the folder on disk.
	 */
	public static String createTempString(String name) 
	{
		String temp;

		if (Util.isMac()) {
			temp = System.getProperty("user.home")+"/Library/Application Support/ContentaConverter";
			if (isTempOK(temp) == false) {
				temp = generateTempString(name,System.getProperty("user.home"));
				if (isTempOK(temp) == false)
		        	temp = generateTempString(name,System.getProperty("java.io.tmpdir"));	
			}
		}
		else {
			temp = generateTempString(name,System.getProperty("java.io.tmpdir"));
			if (isTempOK(temp) == false) {
	        	temp = generateTempString(name, System.getProperty("user.home"));
	        	if (isTempOK(temp) == false)
	        		temp = generateTempString("contenta", System.getProperty("user.home"));	
			}
		}
		// Last retry of the home-based candidates; if these fail too, the last path is returned
		// without another check.
		if (isTempOK(temp) == false) {
			temp = generateTempString(name, System.getProperty("user.home"));
	        if (isTempOK(temp) == false)
	        	temp = generateTempString("contenta", System.getProperty("user.home"));	
		}
		
		return temp;
	}
	
	
	/**
	 * Returns true only when the folder exists or mkdirs creates it, and FileUtil reports it
	 * writable; any exception counts as failure.
	 */
	private static boolean isTempOK(final String temp) 
	{
		boolean flagCreationOK = true;
		boolean flagWriteOK = true;
		try {
			File f = new File(temp);
			if (f.exists() == false)
				flagCreationOK = f.mkdirs();
			
			boolean b = FileUtil.canWriteInFolder(temp);
			if (b == false)
				flagWriteOK = false;
		}catch (Throwable t)
		{
			flagCreationOK = false;
			flagWriteOK = false;
		}
		
		if (flagCreationOK == true && flagWriteOK)
			return true;
		
		return false;
	}
	
	
	private static String generateTempString(String name,final String temp) 
	{
		String tmp2 = temp;
		if (temp.endsWith("\\") || temp.endsWith("/"))
			tmp2 = temp.substring(0, temp.length()-1);
		tmp2 = tmp2 + "/." + name;
		tmp2 = FileUtil.correctDirectorySeparator(tmp2);
		if (tmp2.indexOf("/AppData/Local/") > 0)
			tmp2 = tmp2.replaceAll("/AppData/Local/", "/AppData/LocalLow/");
		if (tmp2.indexOf("\\AppData\\Local\\") > 0)
			tmp2 = tmp2.replace("\\AppData\\Local\\", "\\AppData\\LocalLow\\");
		return tmp2;
	}
    
    public String tempFolder()
    {
    	// The folder is rebuilt whenever the stored path no longer passes isTempOK, so this getter
    	// can create directories and can change the value.
    	if (tempFolder == null || isTempOK(tempFolder)==false) {
    		tempFolder = createTempString("contenta");
    	}
    	
    	return tempFolder;
    }
    
    
    public String getInstallDir()
	{
		return installDir;
	}

	public void setInstallDir(final String installFolder)
	{
		this.installDir = installFolder;
	}

	public List<String> getFolderList()
  {
  return folderList;
  }

  public void setFolderList(final List<String> list)
  {
  folderList=list;
  }

    public void setViolentExit(final boolean violentExit) {
        this.violentExit = violentExit;
    }

    public boolean isViolentExit() {
        return violentExit;
    }

	public boolean checkAutoForUpdate()
	{
		return bCheckAutoForUpdate;
	}

	public void setCheckAutoUpdate(boolean checked)
	{
		bCheckAutoForUpdate = checked;
	}
	
	public void setRegistered(boolean b)
	{
		registered = b;
	}
	
	public boolean isRegistered()
	{
		return registered;
	}
	
	/**
	 * Resets the count to 500 first, so null, empty or non-numeric text such as "abc" leaves it at
	 * 500.
	 */
	protected void readNumberSearchResults(String value)
	{
		intNumberSearchResults = 500;
		try
		{
			if (value != null && value.length()>0)
				intNumberSearchResults = Integer.valueOf(value);
		} catch (NumberFormatException nfe)
		{}
	}	
	
	/**
	 * Each dimension is handled on its own: "400" and "x" give 400 by 200.
	 */
	public void readThumbsSize(final String value1, final String value2)
	{
		thumbsW = 200;//default
		try
		{
			if (value1 != null && value1.length()>0)
				thumbsW = Integer.valueOf(value1);
		}
		catch (NumberFormatException nfe)
		{}
		
		thumbsH = 200;//default
		try
		{
			if (value2 != null && value2.length()>0)
				thumbsH = Integer.valueOf(value2);
		}
		catch (NumberFormatException nfe)
		{}
	}
	
	public void setSimilarityGrouping(int value)
	{
		similarityGrouping = value;
	}
	
	public void setThumbW(final int value)
	{
		thumbsW = value;
	}
	public void setThumbH(final int value)
	{
		thumbsH = value;
	}
	
	/**
	 * Returns true only when a Language key is stored, even if its value is empty and falls back
	 * to "en". The versionInstalled parameter is not read here.
	 */
	public boolean readProperties(final String software, final String versionInstalled) {
		
		boolean isLanguageDefined = false;
		QSettings settings = getSettings(software);
		
		Object valueAB = settings.value(PROPERTIES_AB);
		if (valueAB != null)
			ABTesting.abVersion = valueAB.toString();
		else
			ABTesting.abVersion = null;
		
		Object value = settings.value(PROPERTIES_LANGUAGE);
		if (value == null) {
			language = "en";
		}else {
			isLanguageDefined = true;
			language = value.toString();
		}
		if (language == null || language.length()==0)
			language = "en";
		
		readBrowser(getValue(settings,PROPERTIES_BROWSER,""));
		readTempFolder(getValue(settings,PROPERTIES_TEMP_FOLDER,""));
		readRecentFolders(getValue(settings,PROPERTIES_RECENTFOLDER,""));
		readFolderList(getValue(settings,PROPERTIES_FOLDER_LIST,""));
		
	    // Only the exact lowercase text "true" enables the check; saveProperties writes the
	    // boolean as text, so the value survives a save and reload.
	    String strCheckUpdate = getValue(settings,	PROPERTIES_DEFAULT_CHECKAUTOUPDATE,	"false");
		if ("true".equals(strCheckUpdate))
	         bCheckAutoForUpdate = true;
	   else
	         bCheckAutoForUpdate = false;
		
		readNumberSearchResults(getValue(settings,PROPERTIES_NUMBER_SEARCH_RESULTS,"500"));
		readThumbsSize(getValue(settings,PROPERTIES_SIZE_THUMBSW,"350"),getValue(settings,PROPERTIES_SIZE_THUMBSH,"350"));
		
		int intSimilarityGrouping = 100;//default
		try {
			String str = getValue(settings,PROPERTIES_SIMILARITY_GROUPING,"100");
			if (str != null)
				intSimilarityGrouping = Integer.valueOf(str);
		}
		catch (NumberFormatException nfe) 
		{}
		setSimilarityGrouping(intSimilarityGrouping);
		
		// Starts at 0 rather than 10, so a stored non-numeric value gives 0 files, while a missing
		// key gives the "10" default.
		int intNbFiles = 0;
		try {
			String str = getValue(settings,PROPERTIES_NB,"10");
			if (str != null)
				intNbFiles = Integer.valueOf(str);
		}
		catch (NumberFormatException nfe)
		{}
		setNumberFiles(intNbFiles);
		
		// Boolean.valueOf returns true only for "true" in any letter case; every other text gives
		// false.
		showThumbnails = false;
		try {
			String str = getValue(settings,PROPERTIES_SHOWTHUMBNAILS,"false");
			if (str != null)
				showThumbnails = Boolean.valueOf(str);
		}
		catch (NumberFormatException nfe)
		{}
		
		viewContextual =  false;
		try {
			String str = getValue(settings,PROPERTIES_VIEWCONTEXTUAL,"false");
			if (str != null)
				viewContextual = Boolean.valueOf(str);
		}
		catch (NumberFormatException nfe)
		{}
		
		viewMeta =  false;
		try {
			String str = getValue(settings,PROPERTIES_VIEWMETA,"false");
			if (str != null)
				viewMeta = Boolean.valueOf(str);
		}
		catch (NumberFormatException nfe)
		{}
		
		// Each text field is cleared before the read, so a key absent from the store leaves null
		// rather than the previous value.
		currentFolder = null;
		String str = getValue(settings,PROPERTIES_CURRENTFOLDER,null);
		if (str != null)
			currentFolder = str;
		
		
		galleryName = null;
		str = getValue(settings,PROPERTIES_GalleryName,null);
		if (str != null)
			galleryName = str;
		
		galleryDescr = null;
		str = getValue(settings,PROPERTIES_GalleryDescr,null);
		if (str != null)
			galleryDescr = str;
		
		galleryName = null;
		str = getValue(settings,PROPERTIES_GalleryName,null);
		if (str != null)
			galleryName = str;
		
		authorname = null;
		str = getValue(settings,PROPERTIES_Authorname,null);
		if (str != null)
			authorname = str;
		
		authorbio = null;
		str = getValue(settings,PROPERTIES_Authorbio,null);
		if (str != null)
			authorbio = str;
		
		authoremail = null;
		str = getValue(settings,PROPERTIES_Authoremail,null);
		if (str != null)
			authoremail = str;
		
		authorurl = null;
		str = getValue(settings,PROPERTIES_Authorurl,null);
		if (str != null)
			authorurl = str;
		
		return isLanguageDefined;
	}
	
    /**
     * Builds a new settings object on each call, with a fixed organisation name and the caller's
     * software string as the application name.
     */
    public static QSettings getSettings(final String software) 
    {
    	return new QSettings("contentasoftware",software);
    }
	
    /**
     * Returns the stored value as text, or def when the key is absent; it yields null only when
     * def is null and nothing is stored.
     */
    private String getValue(QSettings settings,final String key, final String def)
    {
    	Object obj = settings.value(key,def);
    	String str= null;
		if (obj != null)
			str = obj.toString();
		
		return str;
    }
	
	/**
	 * The field is assigned before any check, so even a path that fails here replaces tempFolder;
	 * a missing folder is created with mkdirs.
	 */
	public boolean readTempFolder(final String value)
	{
		if (value == null || value.length()==0)
		{
			return false;
		}
		
		tempFolder = value;
		File dirTempFolder = new File(tempFolder);
		if (dirTempFolder.exists()) 
		{
			if (dirTempFolder.isDirectory() == false)
			{
				return false;
			}
			
			boolean flagCanWriteFolder = FileUtil.canWriteInFolder(tempFolder);
			if(flagCanWriteFolder == false)
			{			
				return false;
			}
			
			return true;
		}
		else //does not exist
		{
			return dirTempFolder.mkdirs();
		}
	}
	
	public boolean readBrowser(final String value)
	{
	  if (value == null || value.length()==0)
	  {
		  return false;
	  }
	  browser = value;
	  
	  return true;
	}

	public boolean readFolderList(final String value)
	{
		 if (value == null || value.length()==0)
		 {
			 return false;
		 }
	  	
		 // The field is replaced by the parsed result before it is checked, so an empty parse
		 // still overwrites the previous list.
		 folderList = TextUtil.commaListToVector(value);
		 if (folderList == null || folderList.size()==0)
		 {
			 return false;
		 }
	  	
		 return true;
	}
	
	public boolean readRecentFolders(final String value)
	{
		 if (value == null || value.length()==0)
		 {
			 return false;
		 }
	  	
		 recentFolders = TextUtil.commaListToVector(value);
		 if (recentFolders == null || recentFolders.size()==0)
		 {
			 return false;
		 }
	  	
		 return true;
	}
	
    /**
     * Calls tempFolder(), so saving can create or replace the temp directory. The file count, view
     * flags and thumbnail flag are stored as their native types, while the other numbers are
     * stored as text.
     */
    public void saveProperties(final String software) {
    	
    	QSettings settings = getSettings(software);
        
        String commaFolderList = TextUtil.vectorToCommaList(getFolderList());
		settings.setValue(PROPERTIES_FOLDER_LIST,commaFolderList);
		
		settings.setValue(PROPERTIES_BROWSER,browser());
		settings.setValue(PROPERTIES_TEMP_FOLDER,tempFolder());

	    settings.setValue(PROPERTIES_DEFAULT_CHECKAUTOUPDATE,""+checkAutoForUpdate());
	    
	    settings.setValue(PROPERTIES_SIZE_THUMBSW,Integer.toString(thumbsW));
	    settings.setValue(PROPERTIES_SIZE_THUMBSH,Integer.toString(thumbsH));
	    
	    settings.setValue(PROPERTIES_SIMILARITY_GROUPING,Integer.toString(similarityGrouping));
	    settings.setValue(PROPERTIES_NUMBER_SEARCH_RESULTS,Integer.toString(intNumberSearchResults));
	    
	    settings.setValue(PROPERTIES_LANGUAGE,language);
	    
	    settings.setValue(PROPERTIES_NB,numberFiles);
	    
	    settings.setValue(PROPERTIES_VIEWMETA,viewMeta);
	    settings.setValue(PROPERTIES_VIEWCONTEXTUAL,viewContextual);
	    
	    settings.setValue(PROPERTIES_SHOWTHUMBNAILS,showThumbnails);
	    
	    settings.setValue(PROPERTIES_CURRENTFOLDER,currentFolder);
	    
	    settings.setValue(PROPERTIES_GalleryName,galleryName);
	    settings.setValue(PROPERTIES_GalleryDescr,galleryDescr);
	    
	    settings.setValue(PROPERTIES_Authorname,authorname);
	    settings.setValue(PROPERTIES_Authorbio,authorbio);
	    settings.setValue(PROPERTIES_Authoremail,authoremail);
	    settings.setValue(PROPERTIES_Authorurl,authorurl);
	    
		settings.setValue(PROPERTIES_RECENTFOLDER,TextUtil.vectorToCommaList(recentFolders));
	    
		// Written only when a group is assigned, so saving while abVersion is null leaves any
		// stored group as it is.
		if ( ABTesting.abVersion != null)
			settings.setValue(PROPERTIES_AB,ABTesting.abVersion);
	    
		settings.sync();
    }

	/**
	 * Compares as text, ignoring case, so any difference counts as new, including "1.10" against
	 * "1.1"; the result is also cached for the getter below.
	 */
	protected boolean isNewVersion(final String versionOnline, final String versionInstalled)
	{
		if (versionInstalled.equalsIgnoreCase(versionOnline))
			isNewVersion = false;
		else
			isNewVersion = true;
		
		return isNewVersion;
	}
	
	public boolean isNewVersion()
	{
		return isNewVersion;
	}

	public MemoryCacheManager getMemoryCache()
	{
		return memorycache;
	}

	public int getThumbW()
	{
		return thumbsW;
	}
	public int getThumbH()
	{
		return thumbsH;
	}
	
	public int getSimilarityGrouping()
	{
		return similarityGrouping;
	}

	public int getNumberSearchResults()
	{
		return intNumberSearchResults;
	}
	
	public void setNumberSearchResults(int d)
	{
		intNumberSearchResults = d;
	}

	public void setBeginning(final long l)
	{
		beginning = l;
	}

	public long getBeginning()
	{
		return beginning;
	}

	public void setEnd(final long l)
	{
		end = l;
	}

	public long getEnd()
	{
		return end;
	}


	public void setScale(int i)
	{
		this.scale = i;
	}

	public int getScale()
	{
		return scale;
	}

	public String getGroupId()
	{
		return strGroupId;
	}


	public void setGroupId(String strGroupId)
	{
		this.strGroupId = strGroupId;
	}


	/**
	 * Returns null for a missing key; otherwise it returns the text of the value it reads from the
	 * store.
	 */
	public String getProperty(final String software, final String key)
	{
		 QSettings settings = getSettings(software);
		 if (settings.value(key) == null)
			 return null;
		
		 return settings.value(key).toString();
	}


	public void setProperty(final String software,final String key, final String value)
	{
		QSettings settings = getSettings(software);
		settings.setValue(key,value);
		settings.sync();
	}


	public String language()
	{
		return language;
	}
	
	public void setLanguage(String lang)
	{
		language = lang;
	}


	public double aspectRatio()
	{
		return aspectRatio;
	}


	public void setAspectRatio(final double d)
	{
		aspectRatio = d;
	}

	public void setNumberFiles(final int nbFiles)
	{
		numberFiles = nbFiles;
	}

	public void decrementNbFiles()
	{
		numberFiles--;
	}

	/**
	 * Writes the clamp back, so after a value of -2 both this and later reads give 0.
	 */
	public int nbFiles()
	{
		if (numberFiles <= 0)
			numberFiles = 0;
		
		return numberFiles;
	}

	
	public String email()
	{
		return this.email;
	}


	public void setEmail(String email)
	{
		this.email = email;
	}


	public String currentFolder()
	{
		return currentFolder;
	}


	/**
	 * Also moves the folder to the front of the recent list.
	 */
	public void setCurrentFolder(final String folderName)
	{
		this.currentFolder = folderName;
		addToRecentFolders(folderName);
	}

  /**
   * Keeps the most recent folders first and trims a new entry's list back to five. For example,
   * adding f to [a,b,c,d,e] gives [f,a,b,c,d]. Re-adding c to that list gives [c,f,a,b,d] without
   * trimming.
   */
  private void addToRecentFolders(final String folderName) {
    int indexOf = this.recentFolders.indexOf(folderName);
    if(indexOf==-1)
    {
      this.recentFolders.add(0, folderName);
      if(this.recentFolders.size()>5)
      {
        this.recentFolders.remove(5);
      }
    }
    else
    {
      this.recentFolders.remove(indexOf);
      this.recentFolders.add(0, folderName);
    }
  }
  
  public void clearRecentFolders()
  {
    this.recentFolders.clear();
  }


	/**
	 * Returns the live list, so caller changes affect what saveProperties writes.
	 */
	public List<String> recentFolders()
	{
		return this.recentFolders;
	}

	public boolean isViewMeta()
	{
		return viewMeta;
	}


	public void setViewMeta(boolean viewMeta)
	{
		this.viewMeta = viewMeta;
	}


	public void setTempFolder(String directory) {
		this.tempFolder = directory;
	}



	public String browser()
	{
		return browser;
	}


	public void setBrowser(String browser) {
		this.browser = browser;
	}

	
	public String galleryName() {
		return galleryName;
	}
	public String galleryDescr() {
		return galleryDescr;
	}
	public String authorName() {
		return authorname;
	}
	public String authorBio() {
		return authorbio;
	}
	public String authorEmail() {
		return authoremail;
	}
	public String authorURL() {
		return authorurl;
	}
}
