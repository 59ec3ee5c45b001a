/*
 * Holds the image-output settings as public fields that callers read and write directly, and lets
 * the whole object go through Java serialization. The equals method judges sameness from a subset
 * of the fields: primitives by value, and the two strings by a null-safe equals.
 */
package com.lanvevex.commons.parameters;

import java.io.Serializable;

public class BasicParameters implements Serializable{
	private static final long serialVersionUID = -1210610721092447538L;
	public int width;
	public int height;
	public String directory;
	public String format;
	public boolean doReduce;
	public int quality=90;
	public float gamma=1;
	public boolean doConvert;
	public boolean doEmbedAsJPEG;
	public boolean doPreserveMetadata;
	public boolean doSingleMultipage;
	public boolean doManyMultipage;
	public boolean is48bits;
	public boolean isAnimated;
	public int animationTime;
	public boolean onlyExtractPreview;
	public boolean isTransparentBackground;
	public String ffmpegParams;
	public boolean autorotate;
	public boolean doSimpleImage;
	public int percentoforiginal =50;
	public boolean doReducePercentoforiginal;
	public boolean doDpiResolution;
	public int dpiresolution = 300;
	public int widthHeightUnit;
    public boolean doAdvancedResize;
    public boolean scaleDoFitWithColor;
	public boolean scaleDoFitIn;
	public boolean scaleDoCrop;
	public boolean scaleDoStretch;
	public boolean scaleDoAspectRatio;
	public int aspectRatioX;
	public int aspectRatioY;
	public int scaleCropAlign;
	/**
	 * The fit colour starts as components 255, 255, 255 with scaleColorA at 0; numeric fields
	 * without an initializer start at 0, and booleans start at false.
	 */
	public int scaleColorR = 255;
	public int scaleColorG = 255;
	public int scaleColorB = 255;
	public int scaleColorA = 0;
	   
	public boolean equals (Object aThat){
		//check for self-comparison
		if ( this == aThat ) return true;
		//instanceof also rejects null
		if ( !(aThat instanceof BasicParameters) ) return false;

        //Cast to the appropriate type.      
	    BasicParameters params = (BasicParameters)aThat;
	    // Only the eleven fields checked from here on take part in equality, so a change to any
	    // other field, such as doEmbedAsJPEG or the scale settings, leaves two instances equal.
	    if(doReduce!=params.doReduce) return false;
	    if(width!=params.width) return false;
	    if(height!=params.height) return false;
	    if(quality!=params.quality) return false;
	    if(gamma!=params.gamma) return false;
	    if(doConvert!=params.doConvert ) return false;
	    if(doPreserveMetadata!=params.doPreserveMetadata ) return false;
	    if(doSingleMultipage!=params.doSingleMultipage) return false;
	    if(is48bits!=params.is48bits) return false;
	    // Two null formats count as equal, while a null on only one side makes the result false;
	    // directory below follows the same rule.
	    if(!(format==null? params.format==null : format.equals(params.format))) return false;
	    if(!(directory==null? params.directory==null : directory.equals(params.directory))) return false;
	    return true;
	}
}
