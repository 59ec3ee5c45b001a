package com.lanvevex.commons.api.tagging;

import com.lanvevex.commons.metadata.Metadata;
import com.lanvevex.commons.metadata.MetadataMap;

import java.util.List;
import java.util.Map;

import org.jaudiotagger.tag.FieldDataInvalidException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.KeyNotFoundException;
import org.jaudiotagger.tag.Tag;

public class MusicTaggingAPI extends TaggingAPI
{

	private static final String ID3_ = "ID3|||";
	
	public static int tag( List<String> batch, MetadataMap hmData )
	{
		return 0;
	}
	

	/**
	 * Appends ` -param="value"` only when md has param switched on. For example, a param named
	 * artist adds ` -artist="…"` with the value placed between the quotes as given.
	 */
	private static void addMusicParam(	StringBuffer buffer, 
									    String param, 
									    Metadata md) 
	{
		if( md.isOn( param ) )
				buffer.append(" -" + param + "=\"" + md.param(param) + "\"");
		
	}


	public static Map<String, MetadataMap> readTag( List<String> filename )
	{
		return null;
	}


	public static boolean isTaggable( String filename )
	{
		return false;
	}


	public static int tagWithDefaultCopy( List<String> listIn, List<String> listOut, MetadataMap hmData )
	{
		return 0;
	}


	private static void doTag( MetadataMap hmData, String hmKey, FieldKey fieldKey, Tag tag, Tag fileMusic)
			throws KeyNotFoundException, FieldDataInvalidException
	{

	}
	
}
