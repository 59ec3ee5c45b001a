package com.lanvevex.commons.api;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.collection.ColorHisto;
import com.lanvevex.commons.collection.DocCollection;
import com.lanvevex.commons.collection.MultiScaleGrouping;
import com.lanvevex.commons.metadata.MetadataMap;
import com.lanvevex.commons.mtree.CommonKey;
import com.lanvevex.commons.util.FileUtil;
import com.trolltech.qt.gui.QImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IndexingAPI {
	private final static int MAX_ENTRIES = 2500;
	
	// cache for currently computed filenames
	protected static final Map<String, String> hmCacheNames = Collections.synchronizedMap(new LinkedHashMap<String, String>(MAX_ENTRIES, 0.75f, true) {
		// The map keeps access order (third constructor argument true), so get() moves a key to
		// the end and the entry dropped here is the least recently used one; the size never
		// exceeds 2500.
		@Override
		protected boolean removeEldestEntry(Map.Entry eldest)
		{
			if (size() > MAX_ENTRIES)
			{
				return true;
			}
			
			return false;
		}
	});
	
	private final static String DIR_SEP = "/";

	/**
	 * Compute the content analysis info for a given image file.
	 * 
	 * @param strFilename: full path to the image file.
	 * @return a CommonKey object containing the analysis results
	 */
	public static CommonKey analyzeContent(String strFilename)
	{
		// Returns null when no thumbnail can be loaded; an uncached histogram is then computed
		// from the thumbnail, not the full image.
		QImage thumbnail = ImageAPI.loadThumbnail(strFilename);
		
		if(thumbnail != null)
		{
			ColorHisto colorHisto = IndexingAPI.loadColorHisto(strFilename, thumbnail);
			CommonKey ck = new CommonKey(strFilename, colorHisto.getColorHisto());

			return ck;
		}
		
		return null;
	}

	/**
	 * Load the content collection. If it doesn't exist yet, return a new one.
	 * 
	 * @return a DocCollection object
	 */
	public static DocCollection loadCollection()
	{
		DocCollection collection = null;
		String filename = IndexingAPI.getCollectionFilename();
		// loadFromCache returns the value passed in when reading fails, so passing null lets a
		// missing or unreadable file fall through to a new empty collection.
		collection = IndexingAPI.loadFromCache(filename, collection);

		if(collection == null)
			collection = new DocCollection();

		return collection;
	}
	
	/**
	 * Cache (save) the content collection on disk.
	 * @param collection the collection to save
	 */
	public static void cacheCollection(DocCollection collection)
	{
		String filename = IndexingAPI.getCollectionFilename();
		IndexingAPI.writeToCache(filename, collection);
	}

	/**
	 * Load the colorhisto from the cache. This actually reloads the image 
	 * thumbnail and computes the colorhisto if it doesn't already exist.
	 * 
	 * @param strFilename: full path of the image to analyze.
	 * @return
	 */
	public static ColorHisto loadColorHisto(String strFilename)
	{
		String strThumbFilename = getThumbnameFromFilename(strFilename);
		
		if (FileUtil.checkIfExists(strThumbFilename)) {
			return loadColorHisto(strFilename, ImageAPI.loadImage(strThumbFilename));
		}
		
		// With a null thumbnail the two-argument overload computes from the full image at
		// strFilename when no histogram is cached.
		return loadColorHisto(strFilename, null);
		
	}
	
	/**
	 * Load the colorhisto from the cache. The image thumbnail must have 
	 * been passed.
	 * The colorhisto is computed if it doesn't already exist.
	 *  
	 * @param strFilename: full path of the image to analyze.
	 * @param thumbnail: a QImage containing the loaded image thumbnail
	 * @return a ColorHisto analysis result
	 */

	public static ColorHisto loadColorHisto(String strFilename, QImage thumbnail)
	{
		ColorHisto colorHisto = null;
		String strColorFilename = getHistoFilename(strFilename);
		
		// A missing histogram file is computed and written so later calls read it back; an
		// existing but unreadable file yields an empty ColorHisto and is not recomputed.
		if (!FileUtil.checkIfExists(strColorFilename)) {
			if (thumbnail != null) {
				colorHisto = ColorHisto.computeColorHistogram(thumbnail);
			} else {
				colorHisto = ColorHisto.computeColorHistogram(ImageAPI.loadImage(strFilename));
			}
			cacheColorHisto(strFilename, colorHisto);
		}
		else {
			colorHisto = loadFromCache(strColorFilename, colorHisto);
			if (colorHisto == null) {
				colorHisto = new ColorHisto();
			}
		}
		
		return colorHisto;
	}

	/**
	 * Save colorhisto in cache.
	 */
	protected static void cacheColorHisto(String strFilename, ColorHisto colorHisto)
	{
		String filename = getHistoFilename(strFilename);
		IndexingAPI.writeToCache(filename, colorHisto);
	}

	/**
	 * Load the multiscale grouping from the cache. 
	 * 
	 * @param strFilename: full path of the image to analyze.
	 * @return a MultiScaleGrouping object containing the analyzis result
	 *
	 */

	public static MultiScaleGrouping loadMultiScaleGrouping(String strFilename)
	{
		MultiScaleGrouping multiScale = null;
		String filename = getMultiScaleGroupingFromFilename(strFilename);
		
		// Returns null when nothing is cached; unlike the other loaders there is no empty default.
		multiScale = loadFromCache(filename, multiScale);
		
		return multiScale;
	}
	
	/**
	 * Save a MultiScaleGrouping into cache
	 */
	
	protected static void cacheMultiScaleGrouping(String strFilename, MultiScaleGrouping multiScale)
	{
		// A null grouping is not written, so no cache file is created for it.
		if(multiScale == null)
			return;
		String filename = getMultiScaleGroupingFromFilename(strFilename);
		IndexingAPI.writeToCache(filename, multiScale);
	}

	/**
	 * Check if file is indexable: image, video or music files.
	 */
	public static boolean checkIfIndexable(String filename)
	{
		if(ImageAPI.isImage(filename) || VideoAPI.isVideo(filename) || MusicAPI.isMusic(filename))
			return true;
		else
			return false;
	}
	
	/**
	 * Returns a filename without the indexed folder path
	 * For example, with the indexed folder /home/user:
	 * [/home/user/videos/footage001.mov --> videos/footage001.mov]
	 * 
	 * @param fileName
	 * @return
	 */
	public static String reducePath(String fileName){
		
		// Stays empty when fileName lies under none of the configured folders.
		String reducedFileName = "";
		Iterator<String> it = CommonConfig.instance().getFolderList().iterator();
		while(it.hasNext()){
			String folderFromList = (String)it.next();
			// Only a match at the very start counts, and the first such folder in list order wins,
			// so nested folders depend on the order of getFolderList.
			int pos = fileName.indexOf(folderFromList);
			if(pos == 0 && (fileName.length() == folderFromList.length()
					|| folderFromList.endsWith("/") || folderFromList.endsWith("\\")
					|| fileName.charAt(folderFromList.length()) == '/'
					|| fileName.charAt(folderFromList.length()) == '\\')){
				if(fileName.equals(folderFromList)){
					reducedFileName = "";
				}else{
					// A folder ending in a separator is skipped by its length alone; otherwise one
					// more character is skipped for the separator after it. E.g. /home/user with
					// /home/user/videos/a.mov gives videos/a.mov.
					if(folderFromList.charAt(folderFromList.length()-1) == '\\' ||
							folderFromList.charAt(folderFromList.length()-1) == '/'){
						reducedFileName = fileName.substring(folderFromList.length());
					}else{
						reducedFileName = fileName.substring(folderFromList.length()+1);
					}
				}
				
				break;
			}
		}
		
		return reducedFileName;
	}
	
	/** 
	 * cache (save) the metadata passed as argument for the given file.
	 * 
	 * A folder structure is computed based on the strFilename value, in order 
	 * to ensure that efficient file access is still achieved when dealing with 
	 * potentially huge collections of indexed files. 
	 * 
	 */
	public static void cacheMetadata(String strFilename, MetadataMap hmMetadata)
	{
		String filename = getMetadataFilename(strFilename);
		IndexingAPI.writeToCache(filename, hmMetadata);
	}


	/**
	 * Load metadata from the cache for the given file. An empty MetadataMap 
	 * is returned if nothing is cached yet.
	 * 
	 * A folder structure is computed based on the strPath value, in order 
	 * to ensure that efficient file access is still achieved when dealing with 
	 * potentially huge collections of indexed files. 
	 * 
	 */
	public static MetadataMap loadMetadataFromCache(String strPath)
	{
		MetadataMap hmMetadata = null;

		String filename = getMetadataFilename(strPath);
		// A missing or unreadable file gives an empty map rather than null.
		hmMetadata = loadFromCache(filename, hmMetadata);

		if(hmMetadata == null)
			hmMetadata = new MetadataMap();

		return hmMetadata;
	}



	public static void cacheAutoCompleteLists(String strFilename,
			Map<String, List<String>> hmMetadata) {
		String filename = getAutocompleteFilename(strFilename);
		IndexingAPI.writeToCache(filename, hmMetadata);
	}



	public static Map<String, List<String>> loadAutoCompleteListsFromCache(
			String strPath) {
		HashMap<String, List<String>> hmMetadata = null;

		String filename = getAutocompleteFilename(strPath);
		hmMetadata = loadFromCache(filename, hmMetadata);

		if(hmMetadata == null)
			hmMetadata = new HashMap<String, List<String>>();

		return hmMetadata;
	}
	
	
	public static void cacheMetadataKeysLists(HashMap<String, List<String[]>> hmMetadataKeys) {
		String filename = getMetadataKeysFilename();
		IndexingAPI.writeToCache(filename, hmMetadataKeys);
	}
	
	public static Map<String, List<String[]>> loadMetadataKeysFromCache(
			) {
		HashMap<String, List<String[]>> hmMetadata = null;

		String filename = getMetadataKeysFilename();
		hmMetadata = loadFromCache(filename, hmMetadata);

		if(hmMetadata == null)
			hmMetadata = new HashMap<String, List<String[]>>();

		return hmMetadata;
	}
	
	/**
	 * Generic method for saving various serializable objects into cache
	 */
	public static <T> void writeToCache(String filename, T t)
	{
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try
		{
			// Write failures are printed and swallowed; callers get no signal that nothing was
			// saved.
			fos = new FileOutputStream(filename);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(t); // Save data to cache
			oos.flush(); // Flush cache to file
			oos.close();
		} catch(FileNotFoundException e) {
			//TODO: log file access error
			e.printStackTrace();
		} catch(IOException e) {
			//TODO: log writing error
			e.printStackTrace();
		}
		finally{
			// Closing here covers the paths where an exception skipped the close above.
			try{
				if (fos!=null)
					fos.close();
				if (oos!=null)
					oos.close();
			}catch(IOException ioe){
				ioe.printStackTrace();
			}
		}
	}

	/**
	 * Generic method for loading various serializable objects from the cache
	 */
	@SuppressWarnings("unchecked")
	public static <T> T loadFromCache(String filename, T result) 
	{
		ObjectInputStream ois = null;
		FileInputStream fis = null;
		try
		{
			fis = new FileInputStream(filename);
			ois = new ObjectInputStream(fis);
			// The cast to T is unchecked, so a file holding another type is not caught here; it
			// surfaces as a ClassCastException in the caller when the result is assigned.
			result = (T)ois.readObject(); // Read data from cache
			ois.close();
		} catch(FileNotFoundException e) {
			System.out.println ("toto");
			// No data on disk yet, the passed value is returned
		} catch(IOException e) {
			e.printStackTrace();
		} catch(ClassNotFoundException e) {
			e.printStackTrace();
		}
		catch(Throwable t){
			t.printStackTrace();
		}
		finally{
			try{
				if (fis!=null)
					fis.close();
				if (ois!=null)
					ois.close();
			}catch(IOException ioe){
				ioe.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Check if the image passed as argument is indexed. The size of the cache files 
	 * is not checked, so images could possibly be considered as indexed even 
	 * though cache read operations would fail at some point.
	 * 
	 * @param strFilename: the full path to the file we want to check for caching
	 * @return
	 */
	public static boolean isAlreadyIndexed(String strFilename)
	{
		// Building these names also creates the parent directories on disk, so this check has that
		// side effect even when it returns false.
		String path1 = getHistoFilename(strFilename);
		String path2 = getThumbnameFromFilename(strFilename);
		boolean bIsColor = FileUtil.checkIfExists(path1);
		boolean bIsThumb = FileUtil.checkIfExists(path2);

		if(bIsColor && bIsThumb)
			return true;

		return false;
	}

	/**
	 * Compute the index filename base on the file path passed into the 
	 * method as argument. All files are partitioned into subdirectories 
	 * created based on the original directory structure, so a same
	 * file should be indexed only once. Computed names are kept in a cache.
	 * 
	 * The method takes an absolute path as input, and build the target filename
	 * in a cache directory. The cache directory is computed based on the filename
	 * passed into the method: backslashes are replaced by '/' and colons
	 * are removed.
	 * 
	 * @param fileName - the absolute path of the file we want to index
	 * @param subdirName - the subdirectory in the root cache where the file will 
	 * be cached (ex: samples, metadata, vision...)
	 * @param ext - filename extension to be added to the cache file
	 * @return the absolute filename of the cache file that should be used to
	 * hold the data we computed during indexing.
	 */
	protected static String getFilename(String fileName, String subdirName, String ext)
	{
		
		FileUtil.validateFilename(fileName);
		
		// Backslashes are turned into '/' first so the cache key and the prefix checks below match
		// the same file whichever separator it was given with.
		fileName = fileName.replaceAll("\\\\", DIR_SEP);

		// E.g. subdir vision, file C:/img/a.png, ext color gives the key
		// vision.C:/img/a.png.color.
		String key = subdirName+"."+fileName+"."+ext;
		
		String cacheName = hmCacheNames.get(key);
		
		// A remembered name still goes through directory creation, since the folder may have been
		// removed after the name was computed.
		if (cacheName != null)
			return returnFileNameAndCheckDir(cacheName);
		
		String tempDir = CommonConfig.instance().tempFolder(); 
		
		tempDir = tempDir.replaceAll("\\\\", DIR_SEP);
		
		String dir =  tempDir+ DIR_SEP + subdirName;
		String strVids = tempDir + "/vids/";
		
		// if the unmodified filename is already inside the cache folder, don't index it
		if(fileName.indexOf(dir) == 0)
		{
			hmCacheNames.put(key, fileName);
			return returnFileNameAndCheckDir(fileName);
		}
		
		// check if filename is contained into the special "movies folder":
		
		else if(fileName.indexOf(strVids) == 0) {
			// files of the movies folder are their own thumbnails
			if("thumbs".equals(subdirName))
			{
				hmCacheNames.put(key, fileName);
				return returnFileNameAndCheckDir(fileName);
			}
			// other cache files use the part of the name below the movies folder
			String lastPartFilename = fileName.substring(strVids.length());
			// This name is not stored in hmCacheNames, so it is rebuilt on every call. E.g. temp
			// folder /tmp, file /tmp/vids/x.mov, subdir summaries gives /tmp/summaries/x.mov.sum.
			fileName = tempDir + DIR_SEP + subdirName+ "/" + lastPartFilename + "." + ext;
			return returnFileNameAndCheckDir(fileName);
		}
		// else if it's outside of the cache folder, index it there
		else {
			// make a cache dirname out of the filename
			String tmp_filename = 	fileName.replaceAll(":", "");
			tmp_filename = tmp_filename.replaceAll("\\\\", DIR_SEP);
			fileName = 	tmp_filename;
		}	
		// E.g. temp folder /tmp, subdir vision, file C:/img/a.png gives
		// /tmp/vision/C/img/a.png.color once the colon is removed.
		fileName = dir + DIR_SEP + fileName + "." + ext;
		

		
		hmCacheNames.put(key, fileName);
		return returnFileNameAndCheckDir(fileName);

	}
	
	private static String returnFileNameAndCheckDir(String strNewFilename) {
		
		// get file's directory and make sure it exists
		createFolders(strNewFilename);

		return strNewFilename;
		
	}
	

	private static void createFolders(String strNewFilename) {
		// create the parent directories if needed
		
		final File fdir = new File(FileUtil.getPath(strNewFilename));
		if(!fdir.exists())
		{
			// The result of mkdirs is not checked; a failure shows up later when writeToCache
			// cannot open the file.
			fdir.mkdirs();
		}
	}

	public static String getVideoDirFromFilename(String fileName)
	{
		return getFilename(fileName, "vids", "dir");
	}

	public static String getMultiScaleGroupingFromFilename(String fileName)
	{
		return getFilename(fileName, "summaries", "sum");
	}
	
	public static String getThumbnameFromFilename(String fileName)
	{
		return getFilename(fileName, "thumbs", "jpg");
	}

	public static String getHistoFilename(String fileName)
	{
		return getFilename(fileName, "vision", "color");
	}
	

	public static String getMetadataFilename(String fileName)
	{
		return getFilename(fileName, "metadata", "meta");
	}

	public static String getAutocompleteFilename(String fileName)
	{
		return getFilename(fileName, "autocomp", "autocomp");
	}


	public static String getMetadataKeysFilename()
	{
		// This name bypasses getFilename, so no directory is created and nothing is stored in
		// hmCacheNames; it is null when no temp folder is configured.
		if(CommonConfig.instance().tempFolder() == null)
			return null;
		return CommonConfig.instance().tempFolder() + "/metakeys";
	}

	public static String getCollectionFilename()
	{
		if(CommonConfig.instance().tempFolder() == null)
			return null;
		return CommonConfig.instance().tempFolder() + "/collection";
	}
}
