package com.lanvevex.commons.api.tagging;

import com.lanvevex.commons.DynamicConfig;
import com.lanvevex.commons.api.ExternalAPI;
import com.lanvevex.commons.api.ImageAPI;
import com.lanvevex.commons.api.MusicAPI;
import com.lanvevex.commons.api.VideoAPI;
import com.lanvevex.commons.metadata.AbstractMetadata;
import com.lanvevex.commons.metadata.Metadata;
import com.lanvevex.commons.metadata.MetadataMap;
import com.lanvevex.commons.util.FileUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * INTERNAL methods for Tagging: should not be used
 *
 */

public class TaggingAPI {

	/**
	 * Separator printed by exiftool before each file: ========
	 */
	final static String STR_SEPARATOR2 	= "========";

	/**
	 * Number of files passed to exiftool in one call
	 */
	final static int intSizePackets 	= 30;

	public static final String ID3		= "ID3";
	public static final String XMP		= "XMP";
	public static final String TIME		= "Create Date";
	public static final String KEYWORDS	= "Scene";
	public static final String RATING	= "Rating";

	/**
	 * Is there an error during saving or reading Metadata3D operations
	 *
	 */
	public enum ErrorCode {
		/**
		 * "No errors occured."
		 */
		OK {
			@Override
			public String toString() {
				return "No errors occured.";
			}
		},

		/**
		 * "Could not load the input image."
		 */
		NOT_LOADABLE_INPUT {
			@Override
			public String toString() {
				return "Could not load the input image.";
			}
		},

		/**
		 * "Could not load the RAW image."
		 */
		NOT_LOADABLE_RAW {
			@Override
			public String toString() {
				return "Could not load the RAW image.";
			}
		},

		/**
		 * "Could not annotate the image."
		 */
		ERROR_WHILE_LABELING {
			@Override
			public String toString() {
				return "Could not annotate the image.";
			}
		},

		/**
		 * "Could not create temp folder. \nNo disk space?"
		 */
		COULD_NOT_CREATE_TEMP {
			@Override
			public String toString() {
				return "Could not create temp folder. \nNo disk space?";
			}
		},

		/**
		 * "The file already exists in the output directory. \nCannot overwrite."
		 */
		CANNOT_OVERWRITE {
			@Override
			public String toString() {
				return "The file already exists in the output directory. \nCannot overwrite.";
			}
		},

		/**
		 * "Could not read the source file."
		 */
		CANNOT_READ {
			@Override
			public String toString() {
				return "Could not read the source file.";
			}
		},

		/**
		 * "Could not write to the destination file."
		 */
		CANNOT_WRITE {
			@Override
			public String toString() {
				return "Could not write to the destination file.";
			}
		},

		/**
		 * "Could not create the output directory."
		 */
		COULD_NOT_CREATE_DIR {
			@Override
			public String toString() {
				return "Could not create the output directory.";
			}
		},

		/**
		 * "Operations aborted."
		 */
		INTERRUPTED {
			@Override
			public String toString() {
				return "Operations aborted.";
			}
		}
	}

	/** files with this extension are unknown by exiftool */
	public static final String[] unknown_exiftool 	= {"pcx","xpm","tga"};

	/** files with this extension can have XMP information */
	public static final String[] extension_xmp 		= { "jpg","jp2","tiff","tif","png","miff","ps","pdf","psd", "dng"};

	/** files with this extension can have ID3 information */
	public static final String[] extension_id3 		= { "mp3", "aiff", "ogg", "flac", "ape" };

	protected static List<String> convertToList(String keywords) {
		List<String> list = new ArrayList<String>();

		if (keywords != null) {
			String[] arr = keywords.split(",");
			for (String s : arr) {
				list.add(s.trim());
			}
			return list;
		}
		return list;
	}
	/**
	 * Replace an element in the list of keywords
	 *
	 * Uses exiftool
	 *
	 * @param lPaths
	 * @param groupId XMP, EXIF, ID3...
	 * @param strTag "Keywords" or "Scene"
	 * @param keyword_old
	 * @param keyword_new
	 * @return true if both removal and addition succeeded
	 */
	public static boolean changeTag(List<String> lPaths, String groupId, String strTag, String keyword_old, String keyword_new) {
		boolean b1 = deleteTag(lPaths, groupId, strTag, keyword_old);
		boolean b2 = addTag(lPaths, groupId, strTag, keyword_new);

		if (b1 && b2) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Remove an element from the list of keywords
	 *
	 * Uses exiftool
	 *
	 * @param lPaths
	 * @param groupId XMP, EXIF, ID3...
	 * @param strTag "Keywords" or "Scene"
	 * @param strValue
	 * @return status
	 */
	public static boolean deleteTag(List<String> lPaths, String groupId, String strTag, String strValue) {
		String strPath = createPathStr(lPaths);
		// -Keywords-="interval 250_500":
		strTag = strTag.trim();
		strTag = strTag.replaceAll(" ", "");
		String params = " -overwrite_original -" + groupId + ":" + strTag + "-=\"" + strValue + "\" " + strPath;
		int res = ExternalAPI.executeExifTool(params);
		if (res == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Adds a value to a group
	 *
	 * @param lPaths
	 * @param groupId XMP, EXIF, ID3...
	 * @param strTag typically "Keywords" or "Scene"
	 * @param strValue
	 * @return status
	 */
	public static boolean addTag(List<String> lPaths, String groupId, String strTag, String strValue) {
		String strPath = createPathStr(lPaths);
		strTag = strTag.trim();
		strTag = strTag.replaceAll(" ", "");
		String params = " -overwrite_original -" + groupId + ":" + strTag + "+=\"" + strValue + "\" " + strPath;
		int res = ExternalAPI.executeExifTool(params);
		if (res == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 *
	 * @param lPaths list of paths to files
	 * @param groupId XMP, EXIF, ID3...
	 * @param strTag "Keywords" or "Scene"
	 * @param strValue
	 * @return status
	 */
	public static boolean writeTag(List<String> lPaths, String groupId, String strTag, String strValue) {
		String strPath = createPathStr(lPaths);

		groupId = groupId.trim();

		strTag 	= strTag.trim();
		strTag 	= strTag.replaceAll(" ", "");
		strValue 	= strValue.trim();

		String params = " -overwrite_original -" + groupId + ":" + strTag + "=\"" + strValue + "\" " + strPath;
		int res = ExternalAPI.executeExifTool(params);
		if (res == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 *
	 * @param lPaths list of paths to files
	 * @param hmData
	 * @return false if there was an error
	 */
	public static boolean writeTag(List<String> lPaths, MetadataMap hmData) {
		String strPath = createPathStr(lPaths);
		String params = createParamsStr(hmData);

		params = " -overwrite_original " + params + " " + strPath;
		int res = ExternalAPI.executeExifTool(params);
		if (res == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Read one or more tags from one or more images
	 *
	 * @param lPaths
	 * @param groupId XMP, EXIF, ID3, *...
	 * @param strTag typically "Keywords" or "Scene"
	 * @return the values
	 */
	public static String readTag(List<String> lPaths, String groupId, String strTag) {
		String value = "";
		if (lPaths.size() == 1) {
			String path = lPaths.get(0);
			try {
				value = ExternalAPI.readFromExifTool(groupId, strTag, "\"" + path + "\"");
			} catch (ExifToolException e) {
				System.out.println(e.message);
			}
		} else {
			value = robustExifTool(lPaths, groupId, strTag);
		}



		return value;
	}

	/**
	 * Reads tags from many files in packets; when a packet fails,
	 * its files are read one by one
	 * @param lPaths
	 * @param groupId
	 * @param strTag
	 * @return the concatenated exiftool output
	 */
	private static String robustExifTool(List<String> lPaths, String groupId, String strTag) {

		StringBuffer buffer = new StringBuffer();

		List<String> lRemaining = new ArrayList<String>();
		List<String> lFileList 	= new ArrayList<String>();
		lFileList.addAll(lPaths);
		int sizePackets 	= intSizePackets;

		if (lPaths.size() > (intSizePackets * 2)) {
			sizePackets = intSizePackets * 2;
		}

		while (lFileList.size() > 0) {
			lRemaining.clear();

			StringBuffer bufFilenames = new StringBuffer();

			if (lFileList.size() > 0) {
				if (lFileList.size() >= sizePackets) {
					for (int i = sizePackets-1; i >= 0; i--) {
						addToRobustPathList(lFileList, lRemaining, bufFilenames, i);
						lFileList.remove(i);
					}
				} else {
					for (int i = lFileList.size()-1; i >= 0; i--) {
						addToRobustPathList(lFileList, lRemaining, bufFilenames, i);
						lFileList.remove(i);
					}
				}

				// A. first read many
				try {
					String output = ExternalAPI.readFromExifTool(groupId, strTag, bufFilenames.toString());
					if (lRemaining.size() == 1)
						output = "======== " + lRemaining.get(0) + "\r\n" + output + "========\r\n";
					buffer.append(output);
				} catch (ExifToolException e) {
					// B. then read one file at a time
					// we have an error
					sizePackets = intSizePackets; // reset sizePackets
					for (String path : lRemaining) {
						try {
							buffer.append(ExternalAPI.readFromExifTool(groupId, strTag, "\"" + path + "\""));
						} catch (ExifToolException e1) {
							System.out.println(e1.message);
						}
					}
				}
			}
		}
		return buffer.toString();
	}

	private static void addToRobustPathList(List<String> lFileList, List<String> lRemaining, StringBuffer bufFilenames,
			int i) {
		List<String> listUnknown 	= Arrays.asList(unknown_exiftool);
		String path 				= lFileList.get(i);
		String ext 					= FileUtil.getExtension(path.toLowerCase());

		if (!listUnknown.contains(ext)) {
			bufFilenames.append(" \"");
			bufFilenames.append(path);
			bufFilenames.append("\"");
			lRemaining.add(path);
		}
	}

	/**
	 * Creates a concatenation of all paths in the format interpretable by exiftool
	 *
	 * @param batch
	 * @return a string
	 */
	public static String createPathStr(List<String> batch) {
		String strPath = "";
		for (String str : batch) {
			String strFilename = createPathStr(str);
			strPath = strFilename + " " + strPath;
		}
		return strPath;
	}

	/**
	 * Creates a path for filename in the format interpretable by exiftool
	 *
	 * @param path
	 * @return the path adapted
	 */
	public static String createPathStr(String path) {
		String strFilename = "\"" + path + "\"";
		return strFilename;
	}

	/**
	 * Prints error message to output
	 *
	 * @param strError
	 */
	protected static void error(String strError) {
		System.out.println(strError);
	}

	/**
	 * Return true if hmData[groupid][key] has a non-empty value
	 * @param hmData
	 * @param groupid
	 * @param key
	 * @return true or false
	 */
	protected static boolean hasValue(MetadataMap hmData, String groupid, String key) {
		Metadata m = hmData.get(groupid, key);
		if (m != null && m.value != null && m.value.length() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Create a String representing the params based on hmData
	 *
	 * @param hmData
	 * @return a String representing the params based on hmData
	 */
	protected static String createParamsStr(MetadataMap hmData) {
		// Photos
		String strParams = "";

		for (String tag : AbstractMetadata.PHOTO_TAGS) {
			if (hasValue(hmData, XMP, tag)) {
				strParams += "-" + XMP + ":" + tag + "=\"" + hmData.get(XMP, tag).value + "\" ";
			}
		}

		// Video
		for (String tag : AbstractMetadata.VIDEO_TAGS) {
			if (hasValue(hmData, XMP, tag)) {
				strParams += "-" + XMP + ":" + tag + "=\"" + hmData.get(XMP, tag).value + "\" ";
			}
		}

		return strParams;
	}

	/**
	 * If batch.size() == 1, then the whole output belongs to that file.
	 * Else parse the output of many files.
	 *
	 * @param batch the files that were read
	 * @param groupid - the group that is used in exiftool: XMP, ID3. Used in parseMetadatasMany
	 * @param exifToolOutput - what exiftool returned (with formatting)
	 * @return a map from path to metadata
	 */
	protected static Map<String, MetadataMap> createMapFromExifToolOutput(List<String> batch, String groupid, String exifToolOutput) {
		Map<String, MetadataMap> hmPathMusic = new HashMap<String, MetadataMap>();
		if (exifToolOutput == null || exifToolOutput.length() == 0) {
			return hmPathMusic;
		}
		if (batch.size() == 1) {
			for (String path : batch) {
				path			= path.replaceAll("\\\\", "/");
				MetadataMap hmMusic 	= parseMetadataOneFile(exifToolOutput, groupid, path);
				hmPathMusic.put(path, hmMusic);
				// Update cache
				DynamicConfig.instance().addMetadatas(path, hmMusic);
			}
		} else {
			List<MetadataMap> vMaps = parseMetadatasMany(exifToolOutput, groupid);
			for (MetadataMap hmMusic: vMaps) {
				hmPathMusic.put(hmMusic.path, hmMusic);
				// Update cache
				DynamicConfig.instance().addMetadatas(hmMusic.path, hmMusic);
			}

			// In case piece of data has not been returned (for ex. wrong exiftool): empty data
			for (String path : batch) {
				path = path.replaceAll("\\\\", "/");
				if (hmPathMusic.get(path) == null) {
					MetadataMap hmMusic = new MetadataMap();
					hmMusic.path = path;
					hmPathMusic.put(hmMusic.path, hmMusic);
				}
			}

		}
		return hmPathMusic;
	}

	/**
	 * Parses one image
	 * Used in:
	 * <li>parseMetadatasMany
	 * <li>createMapFromExifToolOutput
	 *
	 * @param strMetadata raw metadata from exif
	 * @param group the default group id
	 * @param filename the filename
	 * @return the parsed metadata, or null if strMetadata is null
	 */
	public static MetadataMap parseMetadataOneFile(String strMetadata, String group, String filename) {
		if (strMetadata == null) {
			return null;
		}

		MetadataMap map = new MetadataMap();

		StringTokenizer stline = new StringTokenizer(strMetadata, "\r\n");

		String groupid = group;
		while (stline.hasMoreTokens()) {
			String thisLine = stline.nextToken();
			if (thisLine.indexOf("----") == 0) {
				// There is a group
				groupid = thisLine.substring(4);
				groupid = groupid.substring(0, groupid.indexOf("----"));
				groupid = groupid.trim();
				continue;
			}
			StringTokenizer st = new StringTokenizer(thisLine, ":");

			String strKey = "";
			String strValue = "";

			if (st.hasMoreTokens()) {
				strKey = st.nextToken();
			}
			while (st.hasMoreTokens()) {
				strValue += st.nextToken();
				if (st.hasMoreTokens()) {
					strValue += ":";
				}
			}

			strKey = strKey.trim();
			strValue = strValue.trim();

			if (strValue.length() > 0 && strKey.length() > 0 ) {
				map.put(groupid, strKey, strValue);
			}
		}

		map.path		= filename.replaceAll("\\\\", "/");
		map = addContentaTags(filename, map);
		return map;
	}

	private static MetadataMap addContentaTags(String filename, MetadataMap prop) {
		prop.put("Contenta", "FileName", filename.replaceAll("\\\\", "/"));

		if (ImageAPI.isImage(filename)) {
			prop = setDefaultEmptyString(prop, "XMP", "Creator");
			prop = setDefaultEmptyString(prop, "XMP", "Description");
			prop = setDefaultEmptyString(prop, "XMP", "Location");
			prop = setDefaultEmptyString(prop, "XMP", "Subject");
			prop = setDefaultEmptyString(prop, "XMP", "Title");
		}

		if (MusicAPI.isMusic(filename)) {
			prop = setDefaultEmptyString(prop, "ID3", "Album");
			prop = setDefaultEmptyString(prop, "ID3", "Artist");
			prop = setDefaultEmptyString(prop, "ID3", "Genre");
			prop = setDefaultEmptyString(prop, "ID3", "Title");
			prop = setDefaultEmptyString(prop, "ID3", "Track");
			prop = setDefaultEmptyString(prop, "ID3", "Year");
		}

		if (VideoAPI.isVideo(filename)) {
			prop = setDefaultEmptyString(prop, "VIDEO", "Cast");
			prop = setDefaultEmptyString(prop, "VIDEO", "Company");
			prop = setDefaultEmptyString(prop, "VIDEO", "Director");
			prop = setDefaultEmptyString(prop, "VIDEO", "Genre");
			prop = setDefaultEmptyString(prop, "VIDEO", "Language");
			prop = setDefaultEmptyString(prop, "VIDEO", "PlotKeywords");
			prop = setDefaultEmptyString(prop, "VIDEO", "PlotOutline");
			prop = setDefaultEmptyString(prop, "VIDEO", "Title");
			prop = setDefaultEmptyString(prop, "VIDEO", "Writers");
		}

		if (prop.get("XMP", "Keywords") == null) {
			prop.put("XMP", "Keywords", "");
		}

		if (prop.get("XMP", RATING) == null) {
			prop.put("XMP", RATING, "0");
		}

		// Look at Create Date
		List<String> lKeysCreateDate = new ArrayList<String>();
		lKeysCreateDate.add("XMP|||" + TIME);
		lKeysCreateDate.add("EXIF|||" + TIME);
		lKeysCreateDate.add("ID3|||Year");
		lKeysCreateDate.add("File|||File Modification Date/Time");
		for (String keyDate : lKeysCreateDate) {
			Metadata metaCreateDate = prop.get(keyDate);
			if (metaCreateDate != null && metaCreateDate.value != null && metaCreateDate.value.length()>0) {
				prop.put("XMP", TIME, metaCreateDate.value);
				break;
			}
		}

		return prop;
	}

	private static MetadataMap setDefaultEmptyString(MetadataMap map, String strGroup, String strKey) {
		Metadata meta = map.get(strGroup, strKey);
		if (meta == null || meta.value == null) {
			map.put(strGroup, strKey, "");
		}
		return map;
	}

	/**
	 * Parse Metadata from
	 * <code>
	 * ======== /Users/user/Desktop/PortraitStudio.exe.jpg
	 * groupid:EXIF
	 * CPU 1, bus 850, rev 3 [
	 * IDENT=GENUINE
	 * ]
	 * 
	 * ======== /Users/user/Desktop/Disney's Bug's Life.mpg
	 * groupid:EXIF
	 * Detecting 10:28:20 85 [2]
	 * </code>
	 * etc. into a list of MetadataMap
	 *
	 * @param strMetadata
	 * @param group
	 * @return one MetadataMap per file
	 */
	public static List<MetadataMap> parseMetadatasMany(String strMetadata, String group) {
		List<MetadataMap> lMaps = new ArrayList<MetadataMap>();
		if (strMetadata == null) {
			return lMaps;
		}

		String strMetadataA = strMetadata;
		final String STR_SEPARATOR2 = "========";
		final String STR_SEPARATOR  = "=======";

		int pos  = 0;
		int pos2 = 0;

		while (pos >= 0) {
			pos = strMetadataA.indexOf(STR_SEPARATOR);
			pos2 = strMetadataA.indexOf("\r\n", STR_SEPARATOR.length() + 1);

			String futureStrMetadata = strMetadataA.substring(pos2+1);
			if (pos >= 0 && (pos+STR_SEPARATOR2.length()) < pos2) {
				String filename = strMetadataA.substring(pos+STR_SEPARATOR2.length(), pos2);
				filename = filename.trim();

				MetadataMap prop;

				int posEndBlock = futureStrMetadata.indexOf(STR_SEPARATOR2);
				if (posEndBlock == -1) {
					String strBlock = strMetadataA.substring(pos2);
					prop = parseMetadataOneFile(strBlock, group, filename);
					futureStrMetadata = "";
					pos = -1;
				} else {
					String strBlock = strMetadataA.substring(pos2, pos2+posEndBlock);
					strBlock = strBlock.trim();
					prop = parseMetadataOneFile(strBlock, group, filename);
					futureStrMetadata = futureStrMetadata.substring(posEndBlock);
				}
				lMaps.add(prop);
			}
			strMetadataA = futureStrMetadata;
		}

		return lMaps;
	}

	/**
	 * Reads all tags of the batch
	 *
	 * @param batch
	 * @return a map from path to metadata
	 */
	public static Map<String, MetadataMap> readAllTag(List<String> batch) {
		String exifToolOutput = readTag(batch, "*", "*");
		Map<String, MetadataMap> hm = createMapFromExifToolOutput(batch, "*", exifToolOutput);

		return hm;

	}
}
