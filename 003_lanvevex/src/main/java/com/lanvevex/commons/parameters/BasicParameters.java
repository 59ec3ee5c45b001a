/*
 * Serializable holder for one set of conversion settings, with public fields read and written
 * directly. Only quality and gamma start non-zero. equals compares the size, quality, gamma, mode
 * flags, format and directory.
 */
package com.lanvevex.commons.parameters;

import java.io.Serializable;

public class BasicParameters implements Serializable
{
	private static final long serialVersionUID = -1210610721092447538L;
	public boolean doReduce;
	public int width;
	public int height;
	public String format;
	public String directory;
	public boolean doPreserveMetadata;
	/**
	 * Starts at 75 and gamma at 1.0; every other field starts at false, 0 or null.
	 */
	public int quality = 75;
	public float gamma = 1f;
	public boolean doConvert;
	public boolean doEmbedAsJPEG;
	public boolean doMultipage;
	public int animationTime;
	public boolean is48bits;
	public boolean onlyExtractPreview;
	
	/**
	 * Fields are checked one by one and the first difference returns false. doEmbedAsJPEG,
	 * animationTime and onlyExtractPreview are not compared, so two objects that differ only in
	 * those fields count as equal.
	 */
	public boolean equals(Object aThat) 
	{
		if (this==aThat) return true;
        if ( !(aThat instanceof BasicParameters) ) return false;
        BasicParameters bps = (BasicParameters)aThat;
        if(doReduce != bps.doReduce) return false;
        if(width != bps.width) return false;
        if(height != bps.height) return false;
        if(quality != bps.quality) return false;
        // Compares floats exactly, so 1.0f and 1.0000001f count as different.
        if(gamma != bps.gamma) return false;
        if(doConvert != bps.doConvert) return false;
        if(doPreserveMetadata != bps.doPreserveMetadata) return false;
        if(doMultipage != bps.doMultipage) return false;
        if(is48bits != bps.is48bits) return false;
        // Null-safe string check: two null formats match, and a null never matches a non-null
        // value. The directory check below works the same way.
        if(format == null){
        	if(bps.format != null)
        		return false;
        }else if(!format.equals(bps.format)) return false;
        if(directory == null) {
        	if(bps.directory != null)
        		return false;
        }else if(!directory.equals(bps.directory)) return false;
        return true;
	}

}
