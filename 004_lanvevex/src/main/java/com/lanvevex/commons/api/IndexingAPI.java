/*
 * Maps each media file to derived cache files under the configured temp folder, and reads and
 * writes them with Java serialization. The get*Filename helpers all go through getFilename, which
 * builds one path per kind (thumbs, vision, summaries, metadata, autocomp) and remembers it in an
 * LRU name cache. The load* methods read through loadFromCache and fall back to an empty object
 * when the file is missing or unreadable. The cache* methods write through writeToCache, which
 * creates parent folders first. Color histograms are computed and stored on first request, and
 * multi-scale groupings are also kept in a small in-memory LRU map.
 */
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IndexingAPI {

	private static final int MAX_ENTRIESSummary = 25;
	private static final int MAX_ENTRIES = 2500;
	/**
	 * The access-ordered LinkedHashMap (third argument true) plus removeEldestEntry makes an LRU
	 * cache: once a put pushes size past 25, the least recently read or written entry is dropped.
	 * The synchronized wrapper guards single calls, not get-then-put sequences.
	 */
	protected final static Map<String, MultiScaleGrouping> hmCacheSummary = Collections.synchronizedMap(new LinkedHashMap<String, MultiScaleGrouping>(MAX_ENTRIESSummary, 0.75f, true) {
		protected boolean removeEldestEntry(Map.Entry<String, MultiScaleGrouping> eldest) {
			return size() > MAX_ENTRIESSummary;
		}
	});
	/**
	 * The same LRU scheme for computed cache paths, capped at 2500 entries; entries keep the temp
	 * folder that was configured when they were built.
	 */
	protected final static Map<String, String> hmCacheNames = Collections.synchronizedMap(new LinkedHashMap<String, String>(MAX_ENTRIES, 0.75f, true) {
		protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
			return size() > MAX_ENTRIES;
		}
	});
	private static final String DIR_SEP = "/";

	/**
	 * A missing file, or a null filename when no temp folder is set, ends in a fresh empty
	 * DocCollection, because loadFromCache returns its null default on any failure.
	 */
	public static DocCollection loadCollection() {
		DocCollection coll = loadFromCache(getCollectionFilename(), null);
		if (coll == null)
			coll = new DocCollection();
		return coll;
	}
	public static void cacheCollection(DocCollection coll) {
		writeToCache(getCollectionFilename(), coll);
	}
	public static ColorHisto loadColorHisto(String filename) {
		// When a thumbnail already exists it is the image the histogram is computed from, so the
		// full-size file is not opened.
		String summaryfilename = getThumbnameFromFilename(filename);
		if(FileUtil.checkIfExists(summaryfilename)) {
			return loadColorHisto(filename, ImageAPI.loadImage(summaryfilename, false));
		}
		return loadColorHisto(filename, null);
	}

	public static ColorHisto loadColorHisto(String filename, QImage dbg_image) {
		ColorHisto visu = null;
		String lowcasefilename = getHistoFilename(filename);
		// The histogram is computed and written only when its cache file is missing; an existing
		// but unreadable file gives an empty ColorHisto and is not recomputed.
		if (FileUtil.checkIfExists(lowcasefilename) == false) {
			if (dbg_image != null)
				visu = ColorHisto.computeColorHistogram(dbg_image);
			else
				visu = ColorHisto.computeColorHistogram(ImageAPI.loadImage(filename, false));
			cacheColorHisto(filename, visu);
		} else {
			visu = loadFromCache(lowcasefilename, null);
			if (visu == null) {
				visu = new ColorHisto();
			}
		}
		return visu;
	}
	protected static void cacheColorHisto(String filename, ColorHisto coll) {
		writeToCache(getHistoFilename(filename), coll);
	}
	public static MultiScaleGrouping loadMultiScaleGrouping(String filename) {
		// A null read from disk is stored too, and because get still returns null the next call
		// tries the disk again; the stored null still takes one of the 25 slots.
		if (hmCacheSummary.get(filename) == null) {
			MultiScaleGrouping mss = loadFromCache(getMultiScaleGroupingFromFilename(filename), null);
			hmCacheSummary.put(filename, mss);
		}
		return hmCacheSummary.get(filename);
	}
	protected static void cacheMultiScaleGrouping(String filename, MultiScaleGrouping coll) {
		if (coll == null) return;
		writeToCache(getMultiScaleGroupingFromFilename(filename), coll);
	}
	public static boolean checkIfIndexable(String filename) {
		if (ImageAPI.isImage(filename))
			return true;
		if (VideoAPI.isVideo(filename))
			return true;
		if (MusicAPI.isMusic(filename))
			return true;
		return false;
	}
	/**
	 * Returns the path relative to the first configured folder that holds filename, or "" if
	 * none does. Example: folder "C:/pics" or "C:/pics/" with file
	 * "C:/pics/a/b.jpg" gives "a/b.jpg".
	 */
	public static String reducePath(String filename) {
		String removePath = "";
		for (String folder : CommonConfig.instance().getFolderList()) {
			// The folder must be a whole path prefix: a match needs equal length, a folder ending
			// in a separator, or a separator right after it, so "C:/pic" does not match
			// "C:/pics/a.jpg". charAt is reached only when filename is longer than folder, so it
			// stays in range.
			if (filename.indexOf(folder) == 0 && (filename.length() == folder.length()
					|| folder.endsWith("/") || folder.endsWith("\\")
					|| filename.charAt(folder.length()) == '/' || filename.charAt(folder.length()) == '\\')) {
				if (filename.equals(folder))
					removePath = "";
				else if (folder.charAt(folder.length()-1) == '\\' || folder.charAt(folder.length()-1) == '/')
					removePath = filename.substring(folder.length());
				else
					removePath = filename.substring(folder.length()+1);
				// The first matching folder wins, so list order decides the result when configured
				// folders nest.
				break;
			}
		}
		return removePath;
	}
	public static void cacheMetadata(String filename, MetadataMap metadataMap) {
		writeToCache(getMetadataFilename(filename), metadataMap);
	}
	public static MetadataMap loadMetadataFromCache(String filename) {
		MetadataMap metadata = loadFromCache(getMetadataFilename(filename), null);
		if (metadata == null) {
			metadata = new MetadataMap();
		}
		return metadata;
	}
	public static void cacheAutoCompleteLists(String filename, Map<String, List<String>> metadataMap) {
		writeToCache(getAutocompleteFilename(filename), metadataMap);
	}
	public static Map<String, List<String>> loadAutoCompleteListsFromCache(String filename) {
		HashMap<String, List<String>> metadata = loadFromCache(getAutocompleteFilename(filename), null);
		if (metadata == null) {
			metadata = new HashMap<String, List<String>> ();
		}
		return metadata;
	}
	public static void cacheMetadataKeysLists(HashMap<String, List<String[]>> metadataKeysMap) {
		writeToCache(getMetadataKeysFilename(), metadataKeysMap);
	}
	public static Map<String, List<String[]>> loadMetadataKeysFromCache() {
		HashMap<String, List<String[]>> metadata = loadFromCache(getMetadataKeysFilename(), null);
		if (metadata == null) {
			metadata = new HashMap<String, List<String[]>> ();
		}
		return metadata;
	}
	/**
	 * Any existing file is overwritten; write errors are printed and swallowed, so callers never
	 * learn that a write failed.
	 */
	public static <T> void writeToCache(String filename, T object){
		createFolders(filename);

		FileOutputStream fos = null;
		ObjectOutputStream oos= null;

		try {
			fos = new FileOutputStream(filename);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(object);
			oos.flush();
			oos.close();
		} catch (FileNotFoundException fnfe) {
			fnfe.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) fos.close();
				if (oos != null) oos.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		return;
	}

	/**
	 * Returns the passed object as a default whenever reading fails; a missing file is silent and
	 * other errors are printed. The cast is unchecked, so a stored object of the wrong type fails
	 * with ClassCastException at the caller's assignment, not here.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T loadFromCache(String filename, T object) {
		ObjectInputStream ois = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(filename);
			ois = new ObjectInputStream(fis);
			object = (T) ois.readObject();
			ois.close();
		} catch (FileNotFoundException fnfe) {
		} catch (InvalidClassException ice) {
			ice.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();			
		} catch (ClassNotFoundException cnfe) {
			cnfe.printStackTrace();
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			try {
				if (fis != null) fis.close();
				if (ois != null) ois.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		return object;
	}
	public static boolean isAlreadyIndexed(String filename) {
		// Despite the variable names, this checks the color histogram file and the thumbnail; both
		// must exist.
		String lowcasefilename = getHistoFilename(filename);
		String summaryfilename = getThumbnameFromFilename(filename);

		boolean thumbExists = FileUtil.checkIfExists(lowcasefilename);
		boolean summaryExists = FileUtil.checkIfExists(summaryfilename);

		return thumbExists && summaryExists;
	}
	protected static String getFilename(String filename, String subfolder, String ext) {
		// Backslashes are normalized first, so "a\b" and "a/b" share one cache key and one path.
		filename = filename.replaceAll("\\\\", DIR_SEP);
		String keyValue = subfolder + "." + filename + "." + ext;
		String res = hmCacheNames.get(keyValue);

		if (res != null)
			return res;

		String tempfolder = CommonConfig.instance().tempFolder();
		tempfolder = tempfolder.replaceAll("\\\\", DIR_SEP);
		String tempfolderForSubfolder = tempfolder + DIR_SEP + subfolder;
		String tmpVids =  tempfolder + DIR_SEP + "vids" + DIR_SEP;

		// A file already inside this kind's temp subfolder is its own cache path.
		if (filename.indexOf(tempfolderForSubfolder) == 0) {
			hmCacheNames.put(keyValue, filename);
			return filename;
		}
		// For files under the temp vids folder, thumbs keep the file itself and other kinds move
		// the vids-relative part under their own subfolder. For example, "C:/tmp/vids/clip/f1"
		// with summaries/jpg gives "C:/tmp/summaries/clip/f1.jpg". This result is not stored in
		// hmCacheNames and is rebuilt on each call.
		if (filename.indexOf(tmpVids) == 0) {
			if ("thumbs".equals(subfolder)) {
				hmCacheNames.put(keyValue, filename);
				return filename;
			}
			res =  tempfolder + DIR_SEP + subfolder + DIR_SEP + filename.substring(tmpVids.length()) + "." + ext;
			return res;
		}

		// Colons are dropped so a drive letter becomes a folder: temp "C:\tmp", file
		// "D:\pics\a.jpg" and thumbs/jpg give "C:/tmp/thumbs/D/pics/a.jpg.jpg".
		res = tempfolderForSubfolder + DIR_SEP + filename.replaceAll(":", "").replaceAll("\\\\", DIR_SEP) + "." + ext;
		hmCacheNames.put(keyValue, res);

		return res;
	}
	private static void createFolders(String cachefilename) {
		File file= new File(FileUtil.getPath(cachefilename));
		if (!file.exists()) {
			file.mkdirs();
		}
	}
	public static String getPreviewDirFromFilename(String filename) {
		return getFilename(filename, "previews", "dir"); 
	}

	public static String getVideoDirFromFilename(String filename) {
		return getFilename(filename, "vids", "dir"); 
	}

	public static String getMultiScaleGroupingFromFilename(String filename) {
		return getFilename(filename, "summaries", "sum"); 
	}

	public static String getThumbnameFromFilename(String filename) {
		return getFilename(filename, "thumbs", "jpg"); 
	}

	public static String getHistoFilename(String filename) {
		return getFilename(filename, "vision", "color"); 
	}
	public static String getMetadataFilename(String filename) {
		return getFilename(filename, "metadata", "meta"); 
	}
	public static String getAutocompleteFilename(String filename) {
		return getFilename(filename, "autocomp", "autocomp"); 
	}
	/**
	 * Returns null when no temp folder is set; unlike getFilename, separators are not normalized
	 * here.
	 */
	public static String getMetadataKeysFilename() {
		if (CommonConfig.instance().tempFolder() == null)
			return null;
		return CommonConfig.instance().tempFolder() + DIR_SEP + "metakeys"; 
	}
	public static String getCollectionFilename() {
		if (CommonConfig.instance().tempFolder() == null)
			return null;
		return CommonConfig.instance().tempFolder() + DIR_SEP + "collection"; 
	}
	/**
	 * Shares the summaries folder with getMultiScaleGroupingFromFilename; only the jpg extension
	 * keeps the two files apart.
	 */
	public static String getVideoPreviewFromFilename(String filename) {
		return getFilename(filename, "summaries", "jpg"); 
	}

}
