/*
 * Photo-specific entry points over TaggingAPI: writing a MetadataMap to a batch of files, reading
 * all tags or just the EXIF orientation, and checking whether a file's extension allows tagging.
 * Reads go through readTag for raw exiftool output and then createMapFromExifToolOutput, which
 * yields one MetadataMap per file.
 */
package com.lanvevex.commons.api.tagging;

import com.lanvevex.commons.filter.AllImageFilter;
import com.lanvevex.commons.metadata.MetadataMap;
import com.lanvevex.commons.util.FileUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class PhotoTaggingAPI extends TaggingAPI	
{
	
	
	/**
	 * An empty batch returns true without calling writeTag; otherwise the result is writeTag's.
	 */
	public static boolean tag(List<String> batch , MetadataMap hmData)
	{
		boolean bRes = true;
		if (batch.size() > 0)
		{
			bRes = bRes && writeTag(batch, hmData);
		}
		
		return bRes;
	}
	
	/**
	 * Orientation texts in EXIF order, codes 1 to 8; index 0 is the fallback that readOrientation
	 * returns.
	 */
	public static String[] Orientations = {
		"Horizontal (normal)",
		"Mirror horizontal",
		"Rotate 180",
		"Mirror vertical",
		"Mirror horizontal and rotate 270 CW",
		"Rotate 90 CW",
		"Mirror horizontal and rotate 90 CW",
		"Rotate 270 CW"
	};
	
	
	@SuppressWarnings("unchecked")
	public static String readOrientation(String filename)
	{	
		 
		
		List<String> batch = new ArrayList<String>();
		batch.add(filename);
		String exifToolOutput = readTag(
				batch, "EXIF", "Orientation");
		
		Map<String, MetadataMap> hm = 
		createMapFromExifToolOutput(batch, "EXIF", exifToolOutput);
		
		// Falls back to Horizontal (normal) when parsing yields no map or no entry for this
		// filename.
		String orientation = Orientations[0];
		if ((hm != null) && (hm.get(filename) != null))
		{
			orientation = hm.get(filename).getImageOrientation();
		}
		return orientation;
	}
	
	
	@SuppressWarnings("unchecked")
	public static Map<String, MetadataMap> readTag(List<String> batch)
	{
			// Asks for every group and tag with "*" and parses the output for all files in the
			// batch.
			String exifToolOutput = 
						readTag(batch, "*", "*");
			
			return createMapFromExifToolOutput(
												batch, "*", exifToolOutput);

	}
 
	
	/**
	 * 
	 * @param filename - file to check
	 * @return a boolean whether .. the file can be taged..
	 * i.e. its extension is both an XMP extension and a known image extension
	 */
	public static boolean isTaggable(String filename)
	{
		String ext = FileUtil.getExtension(filename);
		List<String> lXMPsExtensions = Arrays.asList(extension_xmp);
		List<String> lImagesExtensions = Arrays.asList(AllImageFilter.getExtensions()); 
		
		// Only the file's extension is lowercased before lookup; the lists are compared as they
		// are.
		if (lXMPsExtensions.contains(ext.toLowerCase())
			&& lImagesExtensions.contains(ext.toLowerCase())
			)
			return true;
		
		return false;
	}


	
}
