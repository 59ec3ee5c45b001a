/*
 * Stores tag values, each a Metadata, in a hash map keyed by group id and tag name joined with
 * "|||", and derives facts about a media file from them. put(group, key, value) builds that joined
 * key, and every getter looks up fixed joined keys, so stored keys must match that spelling. Text
 * getters mostly return "" for an absent tag; numeric ones fall back to 0 or 30.
 */
package com.lanvevex.commons.metadata;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MetadataMap implements Serializable {
	/**
	 * Joins group and tag, e.g. "EXIF" and "ISO" become "EXIF|||ISO"; the tag arrays below spell
	 * this out literally, so both must change together.
	 */
	private static final String HASHSEPARATOR = "|||";
	public String path;
	public String docid;

	private Map<String, Metadata> hm = new HashMap<String, Metadata>();

	public void put(String key, Metadata value) {
		hm.put(key, value);
	}

	public void putAll(MetadataMap metadatas) {
		this.hm.putAll(metadatas.hm);
	}

	public Set<String> keySet() {
		return hm.keySet();
	}

	public int size() {
		return hm.size();
	}

	/**
	 * Keeps only entries whose groupid equals strGroupId, under their original keys; the Metadata
	 * objects are shared, not copied, so a change to one shows in both maps.
	 */
	public MetadataMap cloneForGroupId(String strGroupId) {
		MetadataMap hmRes = new MetadataMap();
		for (String key : keySet()) {
			Metadata meta = this.get(key);
			if (strGroupId.equals(meta.groupid)) {
				hmRes.put(key, meta);
			}
		}
		return hmRes;
	}

	/**
	 * Appends every value followed by one space, e.g. "a" and "b" give "a b " in HashMap order; a
	 * null value is appended as "null".
	 */
	public static String convertMapToString(MetadataMap metadatas) {
		StringBuffer bufMetadatas = new StringBuffer(512);
		for (String key : metadatas.keySet()) {
			Metadata metadata = metadatas.get(key);

			bufMetadatas.append(metadata.value);
			bufMetadatas.append(" ");
		}
		return bufMetadatas.toString();
	}
	
	// TODO method is inexact -> two metadata blocks could have
	// "XMP, "Create Date" information.
	public String getTime() {
		Metadata meta = get("XMP", "Create Date");
		if (meta == null) {
			return "";
		} else {
			return meta.value;
		}
	}
	
	public String getKeywords() {
		Metadata meta = get("XMP", "Scene");
		if (meta == null) {
			return "";
		} else {
			return meta.value;
		}
	}
	
	public double getRating() {
		Metadata meta = get("XMP", "Rating");
		if (meta == null) {
			return 0.0;
		}
		String strRating = meta.value;
		if (strRating == null) {
			return 0.0;
		}
		if (strRating.length() == 0) {
			return 0.0;
		}

		double rating = 0.0;
		try {
			rating = Double.valueOf(strRating);
		} catch (NumberFormatException e) {
			// nothing to do
		}
		return rating;
	}
	
	/**
	 * Tags in priority order: the getters loop over the array first and the map second, so an
	 * earlier tag wins whenever it is present.
	 */
	static final String[] arrFrameRateTags = new String[] {
		"RIFF|||Frame Rate",
		"RIFF|||Video Frame Rate",
		"QuickTime|||Video Frame Rate",
		"MPEG|||Frame Rate"
	};
	
	static final String[] arrDurationTags = new String[] {
		"Composite|||Duration",
		"QuickTime|||Duration",
		"QuickTime|||Track Duration",
		"ASF|||Play Duration"
	};
	
	static final String[] arrAspectRatioTags = new String[] {
		"Composite|||Image Size"
	};
	
	static final String[] arrBitrateTags = new String[] {
		"MPEG|||Video Bitrate"
	};
	
	public String getDuration() {
		String strDuration = "";
		// An entry with a null value is passed over, so the search moves on to the next tag.
		for (String showing : arrDurationTags) {
			for (String key : keySet()) {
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
		double duration = 0;
		if ("".equals(strDuration)) {
			// no duration tag: estimate from file size and bitrate
			long bitrate = 0;
			long filesize = 0;
			// With one bitrate tag, a missing or unparsable bitrate leaves 0, the estimate is
			// skipped and 0 is returned.
			for (String tag : arrBitrateTags) {
				if (this.get(tag) != null) {
					try {
						bitrate = Long.valueOf(this.get(tag).value);
					} catch (NumberFormatException e) {
						//nothing to do
					}
				}
			}
			if (bitrate != 0) {
				Metadata meta = this.get("File", "File Size");
				try {
					filesize = Long.valueOf(meta == null ? "" : meta.value);
				} catch (NumberFormatException e) {
					//nothing to do
				}
				// Long division, e.g. file size 1000000 and bitrate 300000 give 3, not 3.33; a
				// missing or unparsable file size gives 0.
				duration = filesize / bitrate;
			}
			return duration;
		}
		// "12.5 s" loses its two-character suffix, and "12.5 s (approx)" its eleven-character " s
		// (approx)"; both give 12.5.
		if (strDuration.endsWith(" s")) {
			strDuration = strDuration.substring(0, strDuration.length() - 2);
			duration = parseDouble(strDuration);
		}
		else if (strDuration.endsWith(" s (approx)")) {
			strDuration = strDuration.substring(0, strDuration.length() - 11);
			duration = parseDouble(strDuration);
		}
		else {
			// "2:30" gives 2*60+30 = 150 and "1:02:03" gives 3600+120+3 = 3723; any other part
			// count or form yields 0.
			String[] blocks = strDuration.split(":");
			if (blocks.length == 2) {
				duration = parseDouble(blocks[0]) * 60;
				duration += parseDouble(blocks[1]);
			}
			else if (blocks.length == 3) {
				duration = parseDouble(blocks[0]) * 60 * 60;
				duration += parseDouble(blocks[1]) * 60;
				duration += parseDouble(blocks[2]);
			}
		}
		return duration;
	}
	
	/**
	 * The first present tag is cut at "fps", then at the first "s"; e.g. "29.97 fps" becomes
	 * "29.97 ", which parseDouble accepts since surrounding spaces are ignored. With no tag the
	 * result is 30.
	 */
	public double getFrameRate() {
		String strFrameRate = "30";
		for (String showing : arrFrameRateTags) {
			for (String key : keySet()) {
				if (showing.equals(key) && get(key).value != null) {
					Metadata val = get(key);
					strFrameRate = val.value;
					int indexFps = strFrameRate.indexOf("fps");
					if (indexFps > 0) {
						strFrameRate = strFrameRate.substring(0, indexFps);
					}
					int indexS = strFrameRate.indexOf("s");
					if (indexS > 0) {
						strFrameRate = strFrameRate.substring(0, indexS);
					}
					return parseDouble(strFrameRate);
				}
			}
		}
		return parseDouble(strFrameRate);
	}

	/**
	 * Text that Double.parseDouble rejects gives 0 and only prints the message, so callers never
	 * see the exception.
	 */
	private static double parseDouble(String strDuration) {
		double duration = 0;
		try {
			duration = Double.parseDouble(strDuration);
		}
		catch (NumberFormatException e) {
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

	/**
	 * Unlike getFirstValue, an entry present with a null value is returned as null rather than "".
	 */
	public String getFileSize() {
		Metadata val = get("File" + HASHSEPARATOR + "File Size");
		if (val == null) {
			return "";
		}
		return val.value;
	}

	public String getImageWidth() {
		Metadata val = get("File" + HASHSEPARATOR + "Image Width");
		if (val == null) {
			return "";
		}
		return val.value;
	}

	public String getImageHeight() {
		Metadata val = get("File" + HASHSEPARATOR + "Image Height");
		if (val == null) {
			return "";
		}
		return val.value;
	}

	public String getFileType() {
		Metadata val = get("File" + HASHSEPARATOR + "File Type");
		if (val == null) {
			return "";
		}
		return val.value;
	}

	/**
	 * Value of the first of the "group|||key" tags that is present, in the order given, or "" when
	 * none is.
	 */
	private String getFirstValue(String... keys) {
		for (String key : keys) {
			Metadata val = get(key);
			if (val != null && val.value != null) {
				return val.value;
			}
		}
		return "";
	}

	/**
	 * As exiftool prints it, one of PhotoTaggingAPI.Orientations, e.g. "Rotate 90 CW".
	 */
	public String getImageOrientation() {
		return getFirstValue("EXIF|||Orientation");
	}

	public String getImageMime() {
		return getFirstValue("File|||MIME Type");
	}

	public String getImageBps() {
		return getFirstValue("File|||Bits Per Sample", "EXIF|||Bits Per Sample", "PNG|||Bit Depth");
	}

	public String getImagePixelFormat() {
		return getFirstValue("EXIF|||Photometric Interpretation", "PNG|||Color Type", "File|||Color Components");
	}

	public String getImageCameraMake() {
		return getFirstValue("EXIF|||Make");
	}

	public String getImageCameraModel() {
		return getFirstValue("EXIF|||Camera Model Name");
	}

	public String getImageCameraLens() {
		return getFirstValue("Composite|||Lens ID", "EXIF|||Lens Model", "EXIF|||Lens");
	}

	public String getImageFocalLength() {
		return getFirstValue("EXIF|||Focal Length");
	}

	public String getImageExposureTime() {
		return getFirstValue("EXIF|||Exposure Time");
	}

	public String getImageAperture() {
		return getFirstValue("EXIF|||F Number", "Composite|||Aperture");
	}

	public String getImageISO() {
		return getFirstValue("EXIF|||ISO");
	}

	public String getImageCreateDate() {
		return getFirstValue("EXIF|||Create Date", "EXIF|||Date/Time Original", "XMP|||Create Date");
	}
}
