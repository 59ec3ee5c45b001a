/*
 * Copies audio tags from source files onto output files using jaudiotagger. tagWithDefaultCopy
 * pairs inputs with outputs by index and reads the source tag. It then asks doTag for six text
 * fields, where a value from hmData under the "ID3|||" key wins over the source's value. Finally
 * it copies the source's first artwork and commits each output. addMusicParam formats one metadata
 * entry as command-option text.
 */
package com.lanvevex.commons.api.tagging;

import com.lanvevex.commons.metadata.Metadata;
import com.lanvevex.commons.metadata.MetadataMap;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldDataInvalidException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.KeyNotFoundException;
import org.jaudiotagger.tag.Tag;

public class MusicTaggingAPI extends TaggingAPI
{

	/**
	 * Prefix for hmData keys: the title value is looked up as "ID3|||Title".
	 */
	private static final String ID3_ = "ID3|||";
	
	public static int tag( List<String> batch, MetadataMap hmData )
	{
		return 0;
	}
	

	/**
	 * For param "Title" with value X, this appends ` -Title="X"`, but only when md.isOn reports
	 * the parameter as enabled.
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


	/**
	 * Copies the tags and cover of each input onto its output, the values of hmData (may be null)
	 * replacing the copied ones. Returns the number of outputs tagged.
	 */
	public static int tagWithDefaultCopy( List<String> listIn, List<String> listOut, MetadataMap hmData )
	{
		int count = 0;
		// The loop stops at the shorter list, so any extra entries in the longer one are ignored.
		for (int i = 0; i < listIn.size() && i < listOut.size(); i++) {
			// a source the library cannot read has no tags to copy; the typed ones are still written
			Tag fileMusic = null;
			try {
				fileMusic = AudioFileIO.read(new File(listIn.get(i))).getTag();
			} catch (Exception e) {
				System.out.println("MusicTaggingAPI.tagWithDefaultCopy " + listIn.get(i) + ": " + e);
			}
			try {
				AudioFile out = AudioFileIO.read(new File(listOut.get(i)));
				// Creates a default tag when the output file has none, so the fields can still be
				// set.
				Tag tag = out.getTagOrCreateAndSetDefault();
				doTag(hmData, "Title", FieldKey.TITLE, tag, fileMusic);
				doTag(hmData, "Artist", FieldKey.ARTIST, tag, fileMusic);
				doTag(hmData, "Album", FieldKey.ALBUM, tag, fileMusic);
				doTag(hmData, "Year", FieldKey.YEAR, tag, fileMusic);
				doTag(hmData, "Genre", FieldKey.GENRE, tag, fileMusic);
				doTag(hmData, "Track", FieldKey.TRACK, tag, fileMusic);
				// Existing artwork is cleared first so the output ends up with the source's first
				// picture. With no source artwork, the output's own artwork is left alone.
				if (fileMusic != null && fileMusic.getFirstArtwork() != null) {
					tag.deleteArtworkField();
					tag.setField(fileMusic.getFirstArtwork());
				}
				// The count rises only after a successful commit; a failure in any field or in the
				// commit skips that pair and the loop moves on.
				out.commit();
				count++;
			} catch (Exception e) {
				System.out.println("MusicTaggingAPI.tagWithDefaultCopy " + listOut.get(i) + ": " + e);
			}
		}
		return count;
	}


	private static void doTag( MetadataMap hmData, String hmKey, FieldKey fieldKey, Tag tag, Tag fileMusic)
			throws KeyNotFoundException, FieldDataInvalidException
	{
		// A present hmData entry blocks the fallback even when its value is empty; in that case
		// nothing is written and the output's existing field stays.
		Metadata md = hmData == null ? null : hmData.get(ID3_ + hmKey);
		String value = md != null ? md.value : (fileMusic == null ? null : fileMusic.getFirst(fieldKey));
		if (value != null && value.length() > 0)
			tag.setField(fieldKey, value);
	}
	
}
