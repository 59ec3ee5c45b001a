/*
 * Holds Metadata entries in a HashMap whose key is the group id, the "|||" separator and the tag
 * key. put(groupid, key, value) builds that composite key and get(groupid, key) rebuilds it, while
 * put(key, value) and get(key) take an already composed key. The typed getters read fixed
 * composite keys and return "" or 0 when the tag is absent. getDuration and getFrameRate scan tag
 * lists in array order, and getDurationInSeconds builds on getDuration.
 */
package com.lanvevex.commons.metadata;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * It's a wrapper around a map that stores the metadatas.
 * 
 * The key is groupid|||key.
 */
public class MetadataMap implements Serializable {

	/** Constant representing the separator in the hashmap */
	private static final String HASHSEPARATOR = "|||";

	/**
	 * Frame rate tags
	 */
	static final String[] arrFrameRateTags = new String[]{"RIFF" + HASHSEPARATOR + "Frame Rate", "RIFF" + HASHSEPARATOR + "Video Frame Rate",
		"QuickTime" + HASHSEPARATOR + "Video Frame Rate", "MPEG" + HASHSEPARATOR + "Frame Rate"};
	/**
	 * The order of this array sets priority: getDuration returns the first tag here that has a
	 * non-null value, whatever the map's iteration order.
	 */
	static final String[] arrDurationTags = new String[]{"Composite" + HASHSEPARATOR + "Duration", "QuickTime" + HASHSEPARATOR + "Duration",
		"QuickTime" + HASHSEPARATOR + "Track Duration", "ASF" + HASHSEPARATOR + "Play Duration"};
	static final String[] arrBitrateTags = new String[]{"MPEG" + HASHSEPARATOR + "Video Bitrate"};
	/**
	 * The id of the document.
	 */
	public String docid;
	/**
	 * With the path of the document.
	 */
	public String path;
	/**
	 * It has a hashmap inside where:<br/>
	 * Its key is the groupid|||key and the value is the actual metadata.
	 */
	private Map<String, Metadata> hm = new HashMap<String, Metadata>();

	/**
	 * The key must already be in groupid|||key form; an existing entry with the same key is
	 * replaced.
	 */
	public void put(String key, Metadata value) {
		hm.put(key, value);
	}

	/**
	 * Entries from metadatas overwrite equal keys here, and the Metadata objects are shared rather
	 * than copied.
	 */
	public void putAll(MetadataMap metadatas) {
		hm.putAll(metadatas.hm);
	}

	public Set<String> keySet() {
		return hm.keySet();
	}

	public int size() {
		return hm.size();
	}

	/**
	 * Returns a MetadataMap but only with the metadata of the specified
	 * <code>strGroupId</code>.
	 * 
	 * @param strGroupId
	 * @return can be empty.
	 */
	public MetadataMap cloneForGroupId(String strGroupId) {
		MetadataMap hmRes = new MetadataMap();
		for (String key : keySet()) {
			Metadata meta = get(key);
			// A null strGroupId throws NullPointerException here. Entries whose groupid is null
			// are skipped. Matching Metadata objects are shared with the result.
			if (strGroupId.equals(meta.groupid)) {
				hmRes.put(key, meta);
			}
		}
		return hmRes;
	}

	/**
	 * Only the values are written, each followed by a space, in HashMap order. The order is
	 * therefore unspecified and the text ends with a space. An empty map gives "".
	 */
	public static String convertMapToString(MetadataMap metadatas) {
		StringBuffer bufMetadatas = new StringBuffer(512);
		for (String key : metadatas.keySet()) {
			Metadata metadata = metadatas.get(key);
			bufMetadatas.append(metadata.value);
			bufMetadatas.append(" ");
		}
		String strMetadatas = bufMetadatas.toString();
		return strMetadatas;
	}

	public String getTime() {
		Metadata meta = get("XMP", "Create Date");
		if (meta == null) {
			return "";
		}
		return meta.value;
	}

	public String getKeywords() {
		Metadata meta = get("XMP", "Scene");
		if (meta == null) {
			return "";
		}
		return meta.value;
	}

	/**
	 * A missing, empty or unparsable value gives 0, for example "4.5" gives 4.5 and "abc" gives 0.
	 */
	public double getRating() {
		Metadata meta = get("XMP", "Rating");
		if (meta == null) {
			return 0;
		}
		String strRating = meta.value;
		if (strRating == null || strRating.length() == 0) {
			return 0;
		}
		double rating = 0;
		try {
			rating = Double.valueOf(strRating);
		} catch (NumberFormatException e) {

		}
		return rating;
	}

	public String getDuration() {
		String strDuration = "";

		for (String showing : arrDurationTags) {
			for (Object obj : keySet()) {
				String key = (String) obj;
				if (showing.equals(key)) {
					Metadata val = get(key);
					if (val.value != null) {
						strDuration = val.value;
						return strDuration;
					}
				}
			}
		}
		return strDuration;
	}

	public double getDurationInSeconds() {
		String strDuration = getDuration();
		double duration = 0.0d;
		// With no duration tag, the duration is estimated as file size divided by bitrate. If no
		// bitrate tag parses to a non-zero value, it stays 0.
		if ("".equals(strDuration)) {
			long filesize = 0L;
			long bitrate = 0L;
			// Could not find the duration
			for (String tag : arrBitrateTags) {
				if (get(tag) != null) {
					try {
						bitrate = Long.valueOf(get(tag).value);
					} catch (NumberFormatException e) {
					}
				}
			}
			if (bitrate != 0L) {
				// Try to compute the duration from the file size
				Metadata meta = get("File", "File Size");
				if (meta != null) {
					try {
						filesize = Long.valueOf(meta.value);
					} catch (NumberFormatException e) {
					}
				}
				// This is integer division, so 8500000 / 1000000 gives 8. A missing file size
				// gives 0.
				long nbits = filesize / bitrate;

				duration = nbits;
			}

			return duration;
		}

		// "7.9 s" is cut to "7.9", giving 7.9. "3.60 s (approx)" does not end with " s", so it
		// reaches the next branch, which drops 11 characters to give 3.60.
		if (strDuration.endsWith(" s")) {
			// 7.9 s
			strDuration = strDuration.substring(0, strDuration.length() - 2);
			duration = parseDouble(strDuration);
		} else if (strDuration.endsWith(" s (approx)")) {
			// 3.60 s (approx)
			strDuration = strDuration.substring(0, strDuration.length() - 11);
			duration = parseDouble(strDuration);
		} else {
			// mm:ss or hh:mm:ss
			String[] blocks = strDuration.split(":");
			if (blocks.length == 2) {
				duration = parseDouble(blocks[0]) * 60.0d;
				duration += parseDouble(blocks[1]);
			} else if (blocks.length == 3) {
				duration = parseDouble(blocks[0]) * 60.0d * 60.0d;
				duration += parseDouble(blocks[1]) * 60.0d;
				duration += parseDouble(blocks[2]);
			}
		}

		return duration;
	}

	public double getFrameRate() {
		// 30 is returned when no frame rate tag has a non-null value.
		String strFrameRate = "30";
		for (String showing : arrFrameRateTags) {
			for (Object obj : keySet()) {
				String key = (String) obj;
				if (showing.equals(key)) {
					Metadata val = get(key);
					if (val.value == null) {
						continue;
					}

					// "23.98 fps"
					strFrameRate = val.value;
					// "23.98 fps" is cut to "23.98 " and "23 s" to "23 ". parseDouble ignores the
					// trailing space.
					int index = strFrameRate.indexOf("fps");
					if (index > 0) {
						strFrameRate = strFrameRate.substring(0, index);
					}
					// "23 s"
					index = strFrameRate.indexOf("s");
					if (index > 0) {
						strFrameRate = strFrameRate.substring(0, index);
					}
					return parseDouble(strFrameRate);
				}
			}
		}
		return parseDouble(strFrameRate);
	}

	/**
	 * An unparsable string prints the exception message and gives 0.
	 */
	private static double parseDouble(String strDuration) {
		double duration = 0.0d;
		try {
			duration = Double.parseDouble(strDuration);
		} catch (NumberFormatException e) {
			System.out.println(e.getMessage());
		}
		return duration;
	}

	public void put(String groupid, String key, String value) {
		Metadata meta = new Metadata();
		meta.groupid = groupid;
		meta.key = key;
		meta.value = value;
		put(groupid + HASHSEPARATOR + key, meta);
	}

	public Metadata get(String groupid, String key) {
		return hm.get(groupid + HASHSEPARATOR + key);
	}

	public boolean isEmpty() {
		return hm.isEmpty();
	}

	public Metadata get(String key) {
		return hm.get(key);
	}

	public String getFileSize() {
		// This literal equals the key that put("File", "File Size", value) composes.
		Metadata val = get("File|||File Size");
		if (val == null) {
			return "";
		}
		return val.value;
	}

	public String getImageWidth() {
		Metadata val = get("File|||Image Width");
		if (val == null) {
			return "";
		}
		return val.value;
	}

	public String getImageHeight() {
		Metadata val = get("File|||Image Height");
		if (val == null) {
			return "";
		}
		return val.value;
	}

	public String getFileType() {
		Metadata val = get("File|||File Type");
		if (val == null) {
			return "";
		}
		return val.value;
	}
}
