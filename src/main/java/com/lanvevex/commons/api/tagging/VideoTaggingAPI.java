package com.lanvevex.commons.api.tagging;

import com.lanvevex.commons.metadata.MetadataMap;

import java.util.List;
import java.util.Map;

public class VideoTaggingAPI extends TaggingAPI
{
	/**
	 * Reads every tag of the videos with exiftool, one MetadataMap per path. The maps are also
	 * cached in DynamicConfig.
	 */
	public static Map<String, MetadataMap> readTag(List<String> batch)
	{
		String exifToolOutput = readTag(batch, "*", "*");
		return createMapFromExifToolOutput(batch, "*", exifToolOutput);
	}
}
