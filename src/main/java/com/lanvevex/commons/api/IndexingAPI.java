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
 * Handles details of indexing and different caches.<p>
 */
public class IndexingAPI
{
	/**
	 * Capacity of the in-memory summary cache. The 26th distinct file evicts the least recently
	 * used grouping.
	 */
	private static final int MAX_ENTRIESSummary = 25;
	
	/**
	 * Capacity of the map of remembered cache paths. Past 2500 keys, the least recently used path
	 * is dropped and rebuilt on its next use.
	 */
	private static final int MAX_ENTRIES = 2500;
	/** Map of Image Summary/collage by filename */
	protected static final Map<String, MultiScaleGrouping> hmCacheSummary = Collections
			.synchronizedMap(new LinkedHashMap<String, MultiScaleGrouping>(MAX_ENTRIESSummary,
					0.75F, true)
			{
				// The third constructor argument (true) selects access order, which makes this an
				// LRU. Every get moves its entry to the end, so even reads change the map, and the
				// synchronized wrapper has to guard get as well.
				@Override
				protected boolean removeEldestEntry(Map.Entry eldest)
				{
					if (size() > MAX_ENTRIESSummary)
					{
						return true;
					}
					return false;
				}

			});
	
	/** Map of short filename to cache filename */
	protected static final Map<String, String> hmCacheNames = Collections
	.synchronizedMap(new LinkedHashMap<String, String>(MAX_ENTRIES,
			0.75F, true)
	{
		// Same LRU rule as the summary cache, keyed by the subdir.path.ext strings built in
		// getFilename.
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
	
	private static final String DIR_SEP = "/";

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
		QImage thumbnail = ImageAPI.loadThumbnail(strFilename, false);
		
		if(thumbnail != null)
		{
			ColorHisto colorHisto = IndexingAPI.loadColorHisto(strFilename, thumbnail);
			return new CommonKey(strFilename, colorHisto.getColorHisto());
		}
		
		return null;
	}

	/**
	 * Any failure to read the cache file yields a new empty collection, including when no file
	 * exists yet.
	 */
	public static DocCollection loadCollection()
	{
		DocCollection collection = null;
		String filename = getCollectionFilename();
		collection = loadFromCache(filename, collection);
		if (collection == null)
			collection = new DocCollection();
		
		return collection;
	}

	public static void cacheCollection(DocCollection collection)
	{
		String filename = getCollectionFilename();
		writeToCache(filename, collection);
	}
	
	public static ColorHisto loadColorHisto(String strFilename)
	{
		String strThumbFilename = getThumbnameFromFilename(strFilename);
		if (FileUtil.checkIfExists(strThumbFilename))
			return loadColorHisto(strFilename, ImageAPI.loadImage(strThumbFilename, false));
		else
			return loadColorHisto(strFilename, null);
	}
	/** loads color histogram from cache file, 
	 * if not available computes a new one from the thumbnail or the photo<p>
	 * @param strFilename
	 *            the photo filename
	 * @param thumbnail
	 *            the photo thumbnail (optional)
	 * @return the color histogram
	 */
	public static ColorHisto loadColorHisto(String strFilename, QImage thumbnail)
	{
		// Only a missing cache file triggers a new computation. A file that exists but cannot be
		// read yields an empty histogram and is not recomputed.
		ColorHisto colorHisto = null;
		String strColorFilename = getHistoFilename(strFilename);
		if (!FileUtil.checkIfExists(strColorFilename))
		{
			// A given thumbnail is used instead of loading the photo itself.
			if (thumbnail!=null)
				colorHisto = ColorHisto.computeColorHistogram(thumbnail);
			else
				colorHisto = ColorHisto.computeColorHistogram(ImageAPI.loadImage(strFilename, false));
			// Writing the result lets the next call read it from disk and lets isAlreadyIndexed
			// find the histogram file.
			cacheColorHisto(strFilename, colorHisto);
		} else
		{
			colorHisto = loadFromCache(strColorFilename, colorHisto);
			if (colorHisto == null)
				colorHisto = new ColorHisto();
		}
		return colorHisto;
	}

	protected static void cacheColorHisto(String strFilename, ColorHisto colorHisto)
	{
		String filename = getHistoFilename(strFilename);
		writeToCache(filename, colorHisto);
	}
	
	/**
	 * Loads an image grouping from the in-memory cache or, failing that,
	 * from the appropriate cache file
	 * @param strFilename the original image file
	 * @return the grouping, or null if no cache file is available
	 * @see MultiScaleGrouping
	 */
	public static MultiScaleGrouping loadMultiScaleGrouping(String strFilename)
	{
		// A missing cache file stores null, which this check treats as absent. Each call for such
		// a file reads the disk again, and the null entry still takes an LRU slot.
		if (hmCacheSummary.get(strFilename) == null)
		{
			MultiScaleGrouping multiScale = null;
			String filename = getMultiScaleGroupingFromFilename(strFilename);
			multiScale = loadFromCache(filename, multiScale);
			hmCacheSummary.put(strFilename, multiScale);
		}

		return hmCacheSummary.get(strFilename);
	}

	protected static void cacheMultiScaleGrouping(String strFilename, MultiScaleGrouping multiScale)
	{
		// A null grouping is not written, so any existing cache file stays as it is.
		if (multiScale == null)
		{
			return;
		}
		// Only the file is written. Any entry already in hmCacheSummary for this name is left
		// unchanged.
		String filename = getMultiScaleGroupingFromFilename(strFilename);
		writeToCache(filename, multiScale);
	}

	static public boolean checkIfIndexable(String filename)
	{
		if (!ImageAPI.isImage(filename) && !VideoAPI.isVideo(filename) && !MusicAPI.isMusic(filename))
		{
			return false;
		} else
			return true;
	}

	public static String reducePath(String fileName)
	{
		String reducedFileName = "";
		// Folders are tried in list order and the first one that prefixes fileName wins. With no
		// match the result is an empty string.
		Iterator<String> it = CommonConfig.instance().getFolderList().iterator();
		while (it.hasNext())
		{
			String folderFromList = it.next();
			int pos = fileName.indexOf(folderFromList);
			if (pos == 0 && (fileName.length() == folderFromList.length()
					|| folderFromList.endsWith("/") || folderFromList.endsWith("\\")
					|| fileName.charAt(folderFromList.length()) == '/'
					|| fileName.charAt(folderFromList.length()) == '\\'))
			{
				if (fileName.equals(folderFromList))
				{
					reducedFileName = "";
				} else if (folderFromList.charAt(folderFromList.length() - 1) != '\\'
						&& folderFromList.charAt(folderFromList.length() - 1) != '/')
				{
					// A folder without a trailing separator needs one more character skipped, e.g.
					// folder "C:/pics" and "C:/pics/a.jpg" give "a.jpg".
					reducedFileName = fileName.substring(folderFromList.length() + 1);
				} else
				{
					// The folder already ends in '/' or a backslash, so its length alone reaches
					// the first character of the name.
					reducedFileName = fileName.substring(folderFromList.length());
				}
				break;
			}
		}
		return reducedFileName;
	}



	/**
	 * Caches the metadata to file based on the filename<br>
	 * 
	 * @param strFilename
	 *            photo or video filename
	 * @param hmMetadata
	 *            structured metadata array
	 */
	static public void cacheMetadata(String strFilename, MetadataMap hmMetadata)
	{
		String filename = getMetadataFilename(strFilename);
		writeToCache(filename, hmMetadata);
	}

	/**
	 * Caches the autocomplete to file based on the filename<br>
	 * 
	 * @param strFilename
	 *            photo or video filename
	 * @param hmMetadata
	 *            structured metadata array
	 */
	static public void cacheAutoCompleteLists(String strFilename, Map<String, List<String>> hmMetadata)
	{
		String filename = getAutocompleteFilename(strFilename);
		writeToCache(filename, hmMetadata);
	}

	/**
	 * Loads the metadata from cache if available<br>
	 * 
	 * @param strPath
	 *            photo/video filename for which to load metadata
	 * @return structured metadata array
	 */
	@SuppressWarnings("unchecked")
	static public MetadataMap loadMetadataFromCache(String strPath)
	{
		MetadataMap hmMetadata = null;
		String filename = getMetadataFilename(strPath);
		hmMetadata = loadFromCache(filename, hmMetadata);
		if (hmMetadata == null)
			hmMetadata = new MetadataMap();
		return hmMetadata;
	}

	/**
	 * Loads the autocomplete lists from cache if available<br>
	 * 
	 * @param strPath
	 *            photo/video filename for which to load metadata
	 * @return structured metadata array
	 */
	@SuppressWarnings("unchecked")
	static public Map<String, List<String>> loadAutoCompleteListsFromCache(String strPath)
	{
		HashMap<String, List<String>> hmMetadata = null;
		String filename = getAutocompleteFilename(strPath);
		hmMetadata = loadFromCache(filename, hmMetadata);
		if (hmMetadata == null)
			hmMetadata = new HashMap<String, List<String>>();
		return hmMetadata;
	}


	static public void cacheMetadataKeysLists(HashMap<String, List<String[]>> hmMetadataKeys)
	{
		String filename = getMetadataKeysFilename();
		writeToCache(filename, hmMetadataKeys);
	}

	@SuppressWarnings("unchecked")
	static public Map<String, List<String[]>> loadMetadataKeysFromCache()
	{
		HashMap<String, List<String[]>> hmMetadata = null;
		String filename = getMetadataKeysFilename();
		hmMetadata = loadFromCache(filename, hmMetadata);
		if (hmMetadata == null)
			hmMetadata = new HashMap<String, List<String[]>>();
		return hmMetadata;
	}


	public static <T> void writeToCache(String filename, T object)
	{
		// Parent folders are made first because FileOutputStream cannot create a file inside a
		// folder that does not exist.
		createFolders(filename);
		
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		// Failures are only printed, never thrown, so callers cannot tell that the cache file was
		// not written.
		try
		{
			fos = new FileOutputStream(filename);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(object);
			oos.flush();
			oos.close();
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		} finally
		{
			// These closes matter when an exception skipped the close inside the try.
			try
			{
				if (fos != null)
					fos.close();
				if (oos != null)
					oos.close();
			} catch (IOException ex)
			{
				ex.printStackTrace();
			}
		}

	}

	/**
	 * load an object from cache file
	 * @param filename cache file
	 * @param result the default object, returned if loading fails
	 * @return the loaded object, if loading was successful, default object otherwise
	 */
	@SuppressWarnings("unchecked")
	public static <T> T loadFromCache(String filename, T result)
	{
		// Every failure, from a missing file up to any Throwable, returns the caller's default.
		// Callers here pass null and then replace it with an empty object.
		ObjectInputStream ois = null;
		FileInputStream fis = null;
		try
		{
			fis = new FileInputStream(filename);
			ois = new ObjectInputStream(fis);
			// The cast is unchecked because of type erasure. A cached object of the wrong type is
			// not caught here; it fails with ClassCastException where the caller assigns it.
			result = (T) ois.readObject();
			ois.close();
		} catch (FileNotFoundException e)
		{
			// no cache file yet, keep the default object
		} catch (InvalidClassException e)
		{
			// cached with another class version, use default object
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		} catch (ClassNotFoundException e)
		{
			// a major error occured here
			e.printStackTrace();
		} catch (Throwable e)
		{
			// a major error occured here
			e.printStackTrace();
		} finally
		{
			try
			{
				if (fis != null)
					fis.close();
				if (ois != null)
					ois.close();
			} catch (IOException ex)
			{
				ex.printStackTrace();
			}
		}
		return result;
	}


	/**
	 * Checks if already indexed (based on existence of 2 files)
	 * 
	 * @param strFilename
	 *            the photo filename
	 * @return true if already indexed, false otherwise
	 */
	public static boolean isAlreadyIndexed(String strFilename)
	{
		// Only the histogram and thumbnail files count. Metadata, summary and autocomplete caches
		// are not checked.
		String path1 = IndexingAPI.getHistoFilename(strFilename);
		String path2 = IndexingAPI.getThumbnameFromFilename(strFilename);
		boolean bIsColor = FileUtil.checkIfExists(path1);
		boolean bIsThumb = FileUtil.checkIfExists(path2);
		if (!bIsColor || !bIsThumb)
		{
			return false;
		} else
			return true;
	}

	/**
	 * Extracts the cache filename from the media file name and the extension.<br>
	 * <p>
	 * For cache files, everything is stored within the cache folder.<br>
	 * Files already inside the cache subfolder are returned unchanged.<br>
	 * <p>
	 * From the files folders, for example:<br>
	 * F:/folder/blah.ext => (temp folder)/(subdir)/F/folder/blah.ext.(ext)<br>
	 * <p>
	 * @param fileName file path of the RAW URL as loaded is the media file
	 * @param subdirName where to put the cache result
	 * @param ext target extension for the cache file
	 * @return the cache filename
	 */
	protected static String getFilename(String fileName, String subdirName, String ext)
	{
		// Backslashes become '/' first, so a file written with either separator shares one key and
		// one cache path.
		String newfileName = fileName.replaceAll("\\\\", "/");
		// Key example: subdir thumbs, file C:/x/a.jpg and ext jpg give "thumbs.C:/x/a.jpg.jpg".
		String key = subdirName + "." + newfileName+"."+ext;
		String cacheName = hmCacheNames.get(key);
		if (cacheName != null)
			return cacheName;
		String tempDir = CommonConfig.instance().tempFolder();
		tempDir = tempDir.replaceAll("\\\\", "/");
		String dir = tempDir + "/" + subdirName;
		String strVids = tempDir + "/" +"vids/";
		// A path already under tempDir/subdirName is itself a cache file and is returned as is, so
		// calling this twice does not nest folders.
		if (newfileName.indexOf(dir) == 0)
		{
			hmCacheNames.put(key, newfileName);
			return newfileName;
		}
		// For paths under tempDir/vids/, thumbs returns the path unchanged, while other kinds
		// place the part after vids/ under the subdir. This branch stores nothing in hmCacheNames,
		// so it is rebuilt on every call.
		if (newfileName.indexOf(strVids) == 0)
		{
			if ("thumbs".equals(subdirName))
			{
				hmCacheNames.put(key, newfileName);
				return newfileName;
			}
			String lastPartFilename = newfileName.substring(strVids.length());
			newfileName = tempDir + "/" + subdirName + "/" + lastPartFilename + "." + ext;
			return newfileName;
		}
		// Removing ':' turns the drive letter into a folder. With tempDir /tmp,
		// "F:\folder\blah.ext" for thumbs and jpg becomes "/tmp/thumbs/F/folder/blah.ext.jpg".
		String tmp_filename = fileName.replaceAll(":", "");
		tmp_filename = tmp_filename.replaceAll("\\\\", "/");
		newfileName = dir + "/" + tmp_filename + "." + ext;
		hmCacheNames.put(key, newfileName);
		return newfileName;
	}

	/**
	 * creates necessary folders
	 * @param strNewFilename the path of the new file for which we might need to create folders
	 */
	private static void createFolders(String strNewFilename)
	{
		// The result of mkdirs is ignored. If the folders cannot be made, the later write fails
		// and is only printed.
		File fdir = new File(FileUtil.getPath(strNewFilename));
		if (!fdir.exists())
			fdir.mkdirs();
	}

	/**
	 * Builds the cache filename for the video preview.<br>
	 * This links to a folder with images.
	 * 
	 * @param fileName the media filename
	 * @return the cache filename for the video preview
	 */
	public static String getPreviewDirFromFilename(String fileName)
	{
		// The "dir" extension names a folder path rather than a file.
		return getFilename(fileName, "previews", "dir");
	}

	/**
	 * Builds the cache filename for the video vids folder.<br>
	 * 
	 * @param fileName the media filename
	 * @return the cache filename for the vids folder
	 */
	public static String getVideoDirFromFilename(String fileName)
	{
		return getFilename(fileName, "vids", "dir");
	}
	/**
	 * Builds the cache filename for the image summary/keyword file.
	 * @param fileName the media filename
	 * @return the cache filename for the image summary/keyword
	 */
	public static String getMultiScaleGroupingFromFilename(String fileName)
	{
		return getFilename(fileName, "summaries", "sum");
	}

	/**
	 * extracts the thumbnail file name
	 * 
	 * @param fileName
	 *            file path of the RAW URL as loaded is the media
	 * @return the cache filename of the thumbnail
	 */
	public static String getThumbnameFromFilename(String fileName)
	{
		return getFilename(fileName, "thumbs", "jpg");
	}

	/**
	 * extracts the histogram file name
	 * 
	 * @param fileName
	 *            file path of the RAW URL as loaded is the media
	 * @return the cache filename of the color histogram
	 */
	public static String getHistoFilename(String fileName)
	{
		return getFilename(fileName, "vision", "color");
	}

	/**
	 * extracts the metadata file name
	 * 
	 * @param fileName
	 *            file path of the RAW URL as loaded is the media
	 * @return the cache filename of the metadata
	 */
	public static String getMetadataFilename(String fileName)
	{
		return getFilename(fileName, "metadata", "meta");
	}

	/**
	 * extracts the autocomplete file name
	 * 
	 * @param fileName
	 *            file path of the RAW URL as loaded is the media
	 * @return the cache filename of the autocomplete lists
	 */
	public static String getAutocompleteFilename(String fileName)
	{
		return getFilename(fileName, "autocomp", "autocomp");
	}

	/**
	 * @return the cache filename for the list of metadata keys for autocomplete for example
	 */
	public static String getMetadataKeysFilename()
	{
		// This fixed name sits directly in the temp folder instead of going through getFilename.
		// Null means no temp folder is configured; loading from a null name ends in the catch-all
		// and returns the default.
		if (CommonConfig.instance().tempFolder() == null)
			return null;
		else
			return CommonConfig.instance().tempFolder() + DIR_SEP + "metakeys";
	}

	/**
	 * Builds the cache filename for the document collection.<br>
	 * 
	 * @return the cache filename for the collection, or null if there is no temp folder
	 */
	public static String getCollectionFilename()
	{
		// Same null rule as getMetadataKeysFilename. loadCollection then returns an empty
		// collection.
		if (CommonConfig.instance().tempFolder() == null){
			return null;
		}
		else 
			return CommonConfig.instance().tempFolder() + DIR_SEP + "collection";
	}

	
	
	/**
	 * Builds the cache filename for the video preview.<br>
	 * This links to an image with a collage of video frames
	 * 
	 * @param fileName
	 *            the media filename
	 * @return the cache filename for the video preview
	 */
	public static String getVideoPreviewFromFilename(String fileName)
	{
		// Shares the summaries folder with getMultiScaleGroupingFromFilename. The jpg versus sum
		// extension keeps the two files apart.
		return getFilename(fileName, "summaries", "jpg");
	}
}
