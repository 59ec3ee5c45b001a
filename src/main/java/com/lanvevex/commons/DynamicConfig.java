package com.lanvevex.commons;

import com.lanvevex.commons.metadata.MetadataMap;
import com.trolltech.qt.core.QSize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shared runtime state: the set of known paths and metadata per file path. Only the metadata map
 * is synchronized.
 */
public class DynamicConfig
{
	private static DynamicConfig config = null;
	/**
	 * True while TaggingAPI reads the tags of a batch of files.
	 */
	public static volatile boolean isMetadataLoading = false;
	List<String> lPaths = new ArrayList<String>();
	
	Map<String, MetadataMap> hmMetadatas = Collections.synchronizedMap(new HashMap<String, MetadataMap>());
	//	======================================================================
	public static DynamicConfig instance()
	{
		if(config==null)
			config = new DynamicConfig();
		return config;
	}
	//	======================================================================
	public List<String> getPaths()
	{
		return lPaths;
	}
	//	======================================================================
	public void setPaths(List<String> lPaths)
	{
		this.lPaths = lPaths;
	}
	//	======================================================================
	public void addMetadatas(String path, MetadataMap hmMap)
	{
		// Backslashes become forward slashes so "C:\a\b.jpg" and "C:/a/b.jpg" share one key.
		// getMetadatas applies the same rule. A null path throws.
		path = path.replaceAll("\\\\", "/");
		hmMetadatas.put(path, hmMap);	
	}
	//	======================================================================
	public MetadataMap getMetadatas(String path)
	{
		path = path.replaceAll("\\\\", "/");
		return hmMetadatas.get(path);
	}
	//	======================================================================
	/**
	 * Pixel sizes of the known paths whose metadata is loaded and gives a width and a height.
	 */
	public List<QSize> getImageSizes()
	{
		List<QSize> sizes = new ArrayList<QSize>();
		if(lPaths==null)
			return sizes;
		for(String path: lPaths)
		{
			MetadataMap map = getMetadatas(path);
			if(map==null)
				continue;
			try
			{
				sizes.add(new QSize(Integer.parseInt(map.getImageWidth().trim()), Integer.parseInt(map.getImageHeight().trim())));
			}
			catch(NumberFormatException e)
			{
				// size unknown for this file
			}
		}
		return sizes;
	}
	//	======================================================================
	/**
	 * Only adds new paths that are not in arraylist so far.
	 * @param list paths to add
	 * @return the paths that were actually added
	 */
	public List<String> addPaths(List<String> list)
	{
		if(lPaths==null)
			lPaths=new ArrayList<String>();
		
		List<String> lUnique = new ArrayList<String>();
		
		// Each path added here is checked again by contains, so duplicates inside the input list
		// are also dropped. Lookup is linear in the stored list.
		for(String path: list)
		{
			if(!lPaths.contains(path))
			{
				lPaths.add(path);
				lUnique.add(path);
			}
		}
		return lUnique;
	}
}
