/*
 * Turns line-oriented metadata text into Properties keyed "group|||key". Multi-file text is cut at
 * "========" header lines into one block per file name; each block is parsed into groups and key:
 * value pairs, then gains a FileName entry, empty defaults for the image, music or video tags the
 * name implies and a derived create date. Helpers also build small MetadataMaps, compare a value
 * across maps and copy tags between files via ExternalAPI.executeExifTool.
 */
package com.lanvevex.commons.util;

import com.lanvevex.commons.api.ExternalAPI;
import com.lanvevex.commons.api.ImageAPI;
import com.lanvevex.commons.api.MusicAPI;
import com.lanvevex.commons.api.VideoAPI;
import com.lanvevex.commons.metadata.MetadataMap;

import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;

public class MetadataUtil {
	
	/**
	 * As a tokenizer delimiter set, \r and \n each split on their own, so blank lines vanish.
	 */
	public static final String LINE_SEPARATOR = "\r\n";
	static final int intSizePackets = 30;
	
	protected static final Logger logger = Logger.getLogger(MetadataUtil.class);
	
	public static boolean isUniqueMetadata(List<MetadataMap> lMaps, String strGroupid, String strKey) {
		// Needs a non-empty list whose maps all hold the entry; any value unlike the first makes
		// the result false.
		MetadataMap meta = lMaps.get(0);
		boolean isUnique = true;
		String strUnique = meta.get(strGroupid, strKey).value;
		for(int i = 1; i < lMaps.size(); i++) {
			meta = lMaps.get(i);
			String str = meta.get(strGroupid, strKey).value;
			if(!str.equals(strUnique)) isUnique = false;
		}
		return isUnique;
	}
	
	public static List<MetadataMap> loadMetadatas(List<String> lz) {
		return null;
    }
	
	public static Vector<Properties> parseMetadatasMany(String strMetadata) {
		return parseMetadatasMany(strMetadata, "");
	}

	public static Vector<Properties> parseMetadatasMany(String strMetadata, String tag) {
		Vector<Properties> vProperties = new Vector<Properties>();
		// Null gives an empty vector, as does text with no header or no \r\n after index 8.
		if(strMetadata == null) return vProperties;
		String strMetadataA = strMetadata;
		
		final String STR_SEPARATOR2 = "========";
		final String STR_SEPARATOR = "=======";
		int pos = 0, pos2 = 0;
		while(pos>=0) {
			pos = strMetadataA.indexOf(STR_SEPARATOR);
			// For "======== a.jpg\r\n...", pos is 0 and pos2 is 14, so the name between the
			// 8-character header and pos2 trims to "a.jpg".
			pos2 = strMetadataA.indexOf(LINE_SEPARATOR, (STR_SEPARATOR.length()+1));
			if(pos2 < 0) break;
			
			// Begins at pos2 + 1, so pos2 + posEndBlock below ends one character before the next
			// header.
			String futureStrMetadata = strMetadataA.substring(pos2 + 1);
			
			// A header with no text after its 8 characters is skipped and the loop moves past that
			// line.
			if(pos >= 0 && pos + STR_SEPARATOR2.length() < pos2) {
				String filename = strMetadataA.substring(pos + STR_SEPARATOR2.length(), pos2);
				filename = filename.trim();
				
				String strBlock;
				Properties prop;
				int posEndBlock = futureStrMetadata.indexOf(STR_SEPARATOR2);
				// The last block runs to the end, and pos = -1 ends the loop.
				if(posEndBlock == -1) { // if no more file after this one
					strBlock = strMetadataA.substring(pos2);
					prop = parseMetadataOneFile(strBlock, tag, filename);
					futureStrMetadata = "";
					pos = -1;
				}
				else {
					strBlock = strMetadataA.substring(pos2, pos2 + posEndBlock);
					strBlock = strBlock.trim();
					prop = parseMetadataOneFile(strBlock, tag, filename);
					futureStrMetadata = futureStrMetadata.substring(posEndBlock);
				}
			
				vProperties.add(prop);
			}
			strMetadataA = futureStrMetadata;
		}
		return vProperties;
	}

	
	public static Properties parseMetadataOneFile(String strMetadata, String filename) {
		return parseMetadataOneFile(strMetadata, "", filename);
	}
	
	/**
	 * Lines starting "----" set the group, "---- EXIF ----" giving "EXIF"; before one appears the
	 * group is tag, and a group line lacking a closing "----" throws.
	 */
	public static Properties parseMetadataOneFile(String strMetadata, String tag, String filename) {
		if(strMetadata == null) return null;
		Properties prop = new Properties();

		StringTokenizer stline = new StringTokenizer(strMetadata, LINE_SEPARATOR);
		String currentTitle = tag;
		while (stline.hasMoreTokens()) {
			String thisLine = stline.nextToken();
			String strKey, strValue;
			if (thisLine.indexOf("----") == 0) {
				currentTitle = thisLine.substring(4);
				currentTitle = currentTitle.substring(0, currentTitle.indexOf("----"));
				currentTitle = currentTitle.trim();
			} else {
				// The first colon-separated piece is the key and the rest is rejoined with ":", so
				// "Time : 10:20:30" gives "Time" and "10:20:30"; repeated colons collapse, and an
				// empty key or value drops the line.
				StringTokenizer st = new StringTokenizer(thisLine, ":");
				strKey = "";
				strValue = "";
				if (st.hasMoreTokens())
					strKey = st.nextToken();
				while (st.hasMoreTokens()) {
					strValue += st.nextToken();
					if (st.hasMoreTokens())
						strValue += ":";
				}
				strKey = strKey.trim();
				strValue = strValue.trim();
				if (strValue.length() > 0 && strKey.length() > 0)
					prop.put(currentTitle + "|||" + strKey, strValue);

			}

		}
		prop = addContentaTags(filename, prop);
		prop = filterUnuseful(prop);
		return prop;
	}

	private static Properties addContentaTags(String filename, Properties prop) {
		// The regex matches one backslash, so C:\a\b.jpg is stored as C:/a/b.jpg.
		prop.setProperty("Contenta|||FileName", filename.replaceAll("\\\\", "/"));
		
		// The type checks are independent, so a name passing several gets each set of defaults;
		// existing values are kept.
		if(ImageAPI.isImage(filename)) {
			prop = setDefaultEmptyString(prop, "XMP", "Creator");
			prop = setDefaultEmptyString(prop, "XMP", "Description");
			prop = setDefaultEmptyString(prop, "XMP", "Location");
			prop = setDefaultEmptyString(prop, "XMP", "Subject");
			prop = setDefaultEmptyString(prop, "XMP", "Title");
		}
		
		if(MusicAPI.isMusic(filename)) {
			prop = setDefaultEmptyString(prop, "ID3", "Album");
			prop = setDefaultEmptyString(prop, "ID3", "Artist");
			prop = setDefaultEmptyString(prop, "ID3", "Genre");
			prop = setDefaultEmptyString(prop, "ID3", "Title");
			prop = setDefaultEmptyString(prop, "ID3", "Track");
			prop = setDefaultEmptyString(prop, "ID3", "Year");
		}
		
		if(VideoAPI.isVideo(filename)) {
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
		
		if(prop.getProperty("XMP|||Keywords") == null) prop.setProperty("XMP|||Keywords", "");
		if(prop.getProperty("XMP|||Rating") == null) prop.setProperty("XMP|||Rating", "0");
		
		String strXmpCreateDate = prop.getProperty("XMP|||Create Date");
		
		// Fallback order: existing XMP date, EXIF Create Date, ID3 Year, file modification time;
		// with none the key stays absent.
		if (strXmpCreateDate == null) {
			String strDate = prop.getProperty("EXIF|||Create Date");
			if (strDate == null) {
				strDate = prop.getProperty("ID3|||Year");
				if (strDate == null) {
					strDate = prop.getProperty("File|||File Modification Date/Time");
					if (strDate != null) {
						prop.setProperty("XMP|||Create Date", strDate);
					}
				} else
					prop.setProperty("XMP|||Create Date", strDate);
			} else
				prop.setProperty("XMP|||Create Date", strDate);
		}

		return prop;
	}
	
	private static Properties setDefaultEmptyString(Properties prop, String strGroup, String strKey) {
		String key = strGroup + "|||" + strKey;
		if(prop.getProperty(key) == null) prop.setProperty(key, "");
		return prop;
	}
	
	private static Properties filterUnuseful(Properties prop) {
		String[] arrUnusefulKeys = {};
		for(String s : arrUnusefulKeys) {
		}
		return prop;
	}
	
	public static MetadataMap getMetadataFilename(String filename) {
		MetadataMap hm = new MetadataMap();
		hm.put("File", "File Name", filename);
		return hm;
	}
	
	/**
	 * File name tag of the output file: the extension becomes the output format, unless the
	 * format keeps the original one ("Same", null or empty).
	 */
	public static MetadataMap getMetadataFilename(String filename, String format) {
		// The extension plus the one character before it is cut and "." + format appended; an
		// empty extension only appends.
		if(format != null && format.length() > 0 && !"Same".equals(format)) {
			String ext = FileUtil.getExtension(filename);
			if(ext.length() > 0) filename = filename.substring(0, filename.length() - ext.length() - 1);
			filename += "." + format;
		}
		return getMetadataFilename(filename);
	}
	
	public static MetadataMap getMetadataCounter(int counter, int nbDigits) {
		MetadataMap hm = new MetadataMap();
		// Both numbers are stored as decimal strings in the File group.
		hm.put("File", "Counter", "" + counter);
		hm.put("File", "Nbdigits", "" + nbDigits);
		return hm;
	}
	
	public static int copyMetadata(String strIn, String strOut) {
		// Paths are quoted; -tagsFromFile copies strIn's tags into strOut and -overwrite_original
		// rewrites strOut without a backup.
		String cmd = " -overwrite_original -tagsFromFile \"" + strIn + "\" \"" + strOut + "\"";
		return ExternalAPI.executeExifTool(cmd);
	}

}
