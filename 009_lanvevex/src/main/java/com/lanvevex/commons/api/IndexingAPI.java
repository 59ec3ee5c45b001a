package com.lanvevex.commons.api;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.collection.ColorHisto;
import com.lanvevex.commons.collection.DocCollection;
import com.lanvevex.commons.collection.MultiScaleGrouping;
import com.lanvevex.commons.metadata.MetadataMap;
import com.lanvevex.commons.util.FileUtil;
import com.trolltech.qt.gui.QImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * This class allows cache and retrieve objects from file system.
 * The class is able to create and provide info to the files stored in the cache directory.
 */
public class IndexingAPI {
	private static final int MAX_ENTRIES = 2500;
	
	/**
	 * Maps a "subdir.path.ext" key to its resolved cache path so getFilename can skip rebuilding
	 * it. The third constructor argument (true) makes the map access-ordered, so each get() also
	 * marks the entry as recently used. synchronizedMap guards single get and put calls, but not
	 * iteration.
	 */
	protected static final Map<String, String> hmCacheNames = Collections.synchronizedMap(new LinkedHashMap<String, String>(MAX_ENTRIES, .75F, true) {
		// This method is called just after a new entry has been added
		@Override
		protected boolean removeEldestEntry(java.util.Map.Entry eldest) {
			// Runs after each put and drops one least recently used entry, so the map never holds
			// more than MAX_ENTRIES.
			if(size() > MAX_ENTRIES)
				return true;
			return false;
		}
	});

	private static final String DIR_SEP = "/";
	

	/**
	 * Load the collection (data container) from the cache.
	 * @return the collection or a new collection if not found
	 */
	public static DocCollection loadCollection(){
		DocCollection collection = null;

		// file path to the cached collection
		String filename = getCollectionFilename();

		// loadFromCache hands back its second argument (null here) when the file is missing or
		// unreadable, or when the temp folder is unset and the path is null. Either way a fresh
		// collection is returned.
		collection = IndexingAPI.loadFromCache(filename, collection );
		if(collection==null) collection = new DocCollection();

		return collection;
	}
	
	/**
	 * Cache the collection to the disk.
	 * @param collection
	 */
	public static void cacheCollection(DocCollection collection){
		// file path to the cached collection
		String filename = getCollectionFilename();
		IndexingAPI.writeToCache(filename, collection);
	}


	/**
	 * Try to load ColorHisto from cache. If it doesn't exist, compute it from the
	 * source file (thumbnail or input file if thumb is not available).
	 * @param strFilename
	 * @return
	 */
	public static ColorHisto loadColorHisto(String strFilename){
		// The cached thumbnail is used as the histogram source when it exists. Otherwise the
		// overload loads the original file.
		String strThumbFilename = getThumbnameFromFilename(strFilename);
		if(FileUtil.checkIfExists(strThumbFilename) ){
			return loadColorHisto(strFilename, ImageAPI.loadImage(strThumbFilename));
		}
		return loadColorHisto(strFilename, null);
	}

	/**
	 * Like loadColorHisto(String strFilename), but reuse an existing (and already loaded)
	 * QImage object.
	 * @param strFilename
	 * @return
	 */
	public static ColorHisto loadColorHisto(String strFilename, QImage thumbnail){
		ColorHisto colorHisto = null;

		// file path to the image histo properties
		String strColorFilename = getHistoFilename(strFilename);
		// A cached histogram always wins, and the thumbnail argument is then ignored.
		if(! FileUtil.checkIfExists(strColorFilename) ){
			// not cached yet, so compute it
			if(thumbnail!=null)
				colorHisto = ColorHisto.computeColorHistogram(thumbnail);
			else
				colorHisto = ColorHisto.computeColorHistogram(ImageAPI.loadImage(strFilename));

			// The result is written at once, so the next call for this file reads it from the
			// cache.
			cacheColorHisto(strFilename, colorHisto);
		}else{
			colorHisto = IndexingAPI.loadFromCache(strColorFilename, colorHisto );
			// An unreadable cache file yields an empty ColorHisto, not null. The file is left in
			// place and read again next time.
			if(colorHisto==null) colorHisto = new ColorHisto();
		}

		return colorHisto;
	}

	
	protected static void cacheColorHisto(String strFilename, ColorHisto colorHisto){
		// file path to the color histo
		String filename = getHistoFilename(strFilename);
		IndexingAPI.writeToCache(filename, colorHisto);
	}



	/**
	 * Try to load MultiscaleGrouping from the cache. If not found, it is not computed.
	 * @param strFilename
	 * @return
	 */
	public static MultiScaleGrouping loadMultiScaleGrouping(String strFilename){
		MultiScaleGrouping multiScale = null;

		String filename = getMultiScaleGroupingFromFilename(strFilename);		
		// Returns null when no summary is cached. Nothing is computed here, so callers must handle
		// null.
		multiScale = IndexingAPI.loadFromCache(filename, multiScale);
		return multiScale;
	}

	protected static void cacheMultiScaleGrouping( String strFilename, MultiScaleGrouping multiScale){
		// A null grouping is never written, so any existing cache file stays as it is.
		if(multiScale==null) return;

		String filename = getMultiScaleGroupingFromFilename(strFilename);
		IndexingAPI.writeToCache(filename, multiScale);
	}


	/**
	 * 
	 * @param filename
	 * @return true if file is an image, video or music type, then it can be
	 * indexed.
	 */
	public static boolean checkIfIndexable(String filename){
		if(ImageAPI.isImage(filename) == false
				&& VideoAPI.isVideo(filename) == false
				&& MusicAPI.isMusic(filename) == false
		)
			return false;

		return true;
	}


	/**
	 * Remove the path accordingly with the folder list retrived from CommonConfig singleton.
	 * @param fileName
	 * @return the reduced filename, e.g., C:/Home/folder/subfolder/file.txt => subfolder/file.txt
	 */
	public static String reducePath(String fileName){
		// Stays "" when the file lies under none of the configured folders.
		String reducedFileName = "";

		Iterator<String> it = CommonConfig.instance().getFolderList().iterator();
		while (it.hasNext()) {
			String folderFromList = (String)it.next();

			// The prefix only counts when it ends at a path separator.
			int pos = fileName.indexOf(folderFromList);
			int len = folderFromList.length();
			if(pos==0 && (fileName.length() == len || isSeparator(folderFromList.charAt(len - 1))
					|| isSeparator(fileName.charAt(len)))){//filename starts with current path passed
				if(fileName.equals(folderFromList) ){
					reducedFileName = "";
				}else{

					// Without a trailing separator, one extra character is skipped. For example,
					// folder "C:/Home/folder" and file "C:/Home/folder/sub/f.txt" give
					// "sub/f.txt".
					if(!(folderFromList.charAt(folderFromList.length() - 1) == '\\'
						|| folderFromList.charAt(folderFromList.length() - 1) == '/' )){
						reducedFileName = fileName.substring(folderFromList.length() + 1);
					}else{
						reducedFileName = fileName.substring(folderFromList.length());
					}
				}
				// The first matching folder wins, so list order decides the result when folders
				// are nested.
				break;
			}
		}
		return reducedFileName;
	}

	private static boolean isSeparator(char c){
		return c == '/' || c == '\\';
	}

	public static void cacheMetadata(String strFilename, MetadataMap hmMetadata){
		// file path to the image metadata
		String filename = getMetadataFilename(strFilename);
		IndexingAPI.writeToCache(filename, hmMetadata);
	}

	public static MetadataMap loadMetadataFromCache(String strPath){
		MetadataMap hmMetadata = null;

		// file path to the image metadata
		String filename = getMetadataFilename(strPath);
		hmMetadata = IndexingAPI.loadFromCache(filename, hmMetadata);
		if(hmMetadata==null) hmMetadata = new MetadataMap();

		return hmMetadata;
	}


	public static void cacheAutoCompleteLists(String strFilename, Map<String, List<String>> hmMetadata){
		// file path to the autocomplete cache info
		String filename = getAutocompleteFilename(strFilename);
		IndexingAPI.writeToCache(filename, hmMetadata);
	}

	public static Map<String, List<String>> loadAutoCompleteListsFromCache(String strPath){
		// Declared as HashMap, so a cached object that is some other Map type raises
		// ClassCastException at this assignment, outside loadFromCache's catch blocks.
		HashMap<String, List<String>> hmMetadata = null;

		// file path to the autocomplete cache info
		String filename = getAutocompleteFilename(strPath);
		hmMetadata = IndexingAPI.loadFromCache(filename, hmMetadata);
		if(hmMetadata == null) 
			hmMetadata = new HashMap<String, List<String>>();

		return hmMetadata;
	}

	public static void cacheMetadataKeysLists(HashMap<String, List<String[]>> hmMetadataKeys){
		// file path to the metadata keys cache info
		String filename = getMetadataKeysFilename();
		IndexingAPI.writeToCache(filename, hmMetadataKeys);
	}

	public static Map<String, List<String[]>> loadMetadataKeysFromCache(){
		// As above, a non-HashMap object in the file raises ClassCastException here.
		HashMap<String, List<String[]>> hmMetadata = null;

		// file path to the metadata keys cache info
		String filename = getMetadataKeysFilename();
		hmMetadata = IndexingAPI.loadFromCache(filename, hmMetadata);
		if(hmMetadata == null) 
			hmMetadata = new HashMap<String, List<String[]>>();

		return hmMetadata;
	}


	/**
	 * The main method to cache objects to files.
	 * @param filename
	 * @param t
	 */
	public static <T> void writeToCache(String filename, T t){
		// Parent directories must exist first, or FileOutputStream throws FileNotFoundException.
		createFolders(filename);

		FileOutputStream fos = null;
		ObjectOutputStream oos = null;

		// Every I/O error is printed and swallowed. Callers get no signal that the write failed.
		try {
			fos = new FileOutputStream(filename) ;
			oos = new ObjectOutputStream(fos) ;

			oos.writeObject(t);
			oos.flush();
			oos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			try {
				if(fos!=null)
					fos.close();
				if(oos!=null)
					oos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The main method to load cached objects from files. The objects are previously 
	 * saved using writeToCache(String filename, T t).
	 * @param filename
	 * @param t
	 */	
	@SuppressWarnings("unchecked")
	public static <T> T loadFromCache(String filename, T t){
		// The argument t is the fallback: it is returned unchanged whenever reading fails.
		ObjectInputStream oos = null;
		FileInputStream fos = null;

		// A missing file is silent. Every other failure, including Errors caught as Throwable, is
		// printed and also falls back to t.
		try {
			fos = new FileInputStream(filename) ;
			oos = new ObjectInputStream(fos) ;
			
			// The cast is erased at run time. A wrong type only surfaces as ClassCastException
			// where the caller assigns the result.
			t = (T)oos.readObject();
			
			oos.close();
		}catch(FileNotFoundException e){
		}catch(InvalidClassException e){
			// the cached object is not in the format we are trying to read
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}catch( ClassNotFoundException e){
			e.printStackTrace();
		}catch (Throwable e) {
			e.printStackTrace();
		}finally{
			try {
				if(fos!=null)
					fos.close();
				if(oos!=null)
					oos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return t;
	}

	/**
	 * Counts as indexed only when both the histogram and the thumbnail files exist. Metadata and
	 * summaries are not checked.
	 */
	public static boolean isAlreadyIndexed(String strFilename) {
		String path1 = getHistoFilename(strFilename);
		String path2 = getThumbnameFromFilename(strFilename);

		boolean bIsColor = FileUtil.checkIfExists(path1);
		boolean bIsThumb = FileUtil.checkIfExists(path2);

		if(bIsColor && bIsThumb)
			return true;

		return false;
	}


	/**
	 * Get the path of the cached file related to the given file.
	 * @param fileName the complete path + file name
	 * @param subdirName the cache subdirectory
	 * @param ext the extension of the cached file
	 * @return the cached file name
	 */
	protected static String getFilename(String fileName, String subdirName, String ext) {
		FileUtil.validateFilename(fileName);

		// The regex matches one backslash, so "C:\a\b.jpg" and "C:/a/b.jpg" share one key.
		String newfileName = fileName.replaceAll("\\\\", DIR_SEP);
		// Subdir and ext are part of the key, so each cache kind of a file has its own entry, e.g.
		// "thumbs.C:/a/b.jpg.jpg".
		String key = subdirName + "." + newfileName + "." + ext;
		String cacheName = hmCacheNames.get(key); // previously computed name, if any

		if (cacheName != null){
			return cacheName;
		}

		String tempDir    = CommonConfig.instance().tempFolder();   //C:/temp.contenta/
		tempDir = tempDir.replaceAll("\\\\", DIR_SEP); 
		String dir        = tempDir+DIR_SEP+subdirName;             //C:/temp.contenta/thumbs
		String strVids = tempDir + DIR_SEP + "vids" + DIR_SEP;
		
		// A path already inside this subdir's cache folder is returned as it is, so it is never
		// nested a second time.
		if(newfileName.indexOf(dir)==0){
			hmCacheNames.put(key, newfileName);
			return newfileName;
		}else if(newfileName.indexOf(strVids)==0){
			// Files under the vids folder count as their own thumbnail.
			if("thumbs".equals(subdirName) ){
				hmCacheNames.put(key, newfileName);
				return newfileName;
			}else{
				String lastPartFilename = newfileName.substring( strVids.length() );
				// Maps to the same relative name under the other subdir, e.g.
				// "<tempDir>/vids/x/f.jpg" with "summaries" and "jpg" gives
				// "<tempDir>/summaries/x/f.jpg.jpg". This result is not stored in hmCacheNames.
				newfileName = tempDir+DIR_SEP+subdirName+DIR_SEP+lastPartFilename+"."+ext;
				return newfileName;
			}
		}
		
		// remove every ':' from file path, e.g.: C:/pictures => C/pictures
		String tmp_filename = fileName.replaceAll(":", "");
		tmp_filename = tmp_filename.replaceAll("\\\\", DIR_SEP);

		// Example: "C:\pictures\a.jpg" with "thumbs" and "jpg" gives
		// "<tempDir>/thumbs/C/pictures/a.jpg.jpg".
		newfileName = dir + DIR_SEP + tmp_filename+"."+ext; 

		hmCacheNames.put(key, newfileName);
		return newfileName;
	}


	private static void createFolders(String strNewFilename) {
		File fdir = new File(FileUtil.getPath(strNewFilename));
		if(fdir.exists()==false){
			// The mkdirs result is not checked. If it fails, writeToCache then reports
			// FileNotFoundException.
			fdir.mkdirs(); //create the full structure on the disk
		}
	}

	
	/**
	 * Calculate and return the file path to the cached preview files related to the given file
	 * @param fileName
	 * @return preview files directory
	 */
	public static String getPreviewDirFromFilename(String fileName) {
		return getFilename(fileName, "previews", "dir" );
	}


	/**
	 * Calculate and return the file path to the cached thumb files related to the given video
	 * @param fileName
	 * @return thumb files of the video preview
	 */
	public static String getVideoDirFromFilename(String fileName) {
		return getFilename(fileName, "vids", "dir");
	}

	public static String getMultiScaleGroupingFromFilename(String fileName){
		// Shares the "summaries" folder with getVideoPreviewFromFilename. Only the extension,
		// ".sum" or ".jpg", keeps the two apart.
		return getFilename(fileName, "summaries", "sum");
	}

	public static String getThumbnameFromFilename(String fileName) {
		return getFilename(fileName, "thumbs", "jpg");
	}

	public static String getHistoFilename(String fileName) {
		String name = getFilename(fileName, "vision", "color");
		return name;
	}

	/**
	 * get metadata from a desired file
	 * @param filename complete path
	 * @return
	 */
	public static String getMetadataFilename(String fileName) {
		return getFilename(fileName, "metadata", "meta");
	}

	/**
	 * get autocomplete info from a desired file
	 * @param filename complete path
	 * @return
	 */
	public static String getAutocompleteFilename(String fileName) {
		return getFilename(fileName, "autocomp", "autocomp");
	}

	// path to the cached metadata keys
	public static String getMetadataKeysFilename() {
		// Returns null when no temp folder is configured. Loaders then fall back to empty objects,
		// because opening a null path throws and is caught.
		if(CommonConfig.instance().tempFolder() == null)
			return null;
		return CommonConfig.instance().tempFolder()+"/"+"metakeys";
	}

	// path to the cached collection
	public static String getCollectionFilename() {
		if(CommonConfig.instance().tempFolder() == null)
			return null;
		return CommonConfig.instance().tempFolder()+"/"+"collection";
	}

	static public String getVideoPreviewFromFilename(String fileName) {
		return getFilename(fileName, "summaries", "jpg");
	}
}
