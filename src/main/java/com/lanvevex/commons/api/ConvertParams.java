/*
 * Mutable holder of conversion settings that callers read and write through public fields.
 * Defaults set in the declarations include quality 90, gamma 1.0, 50 percent of original, a scale
 * fill colour of 255,255,255 with alpha 0, and 300 dpi. generateForTest randomizes a subset of the
 * fields, and toString joins a subset into one dotted string.
 */
package com.lanvevex.commons.api;

import com.lanvevex.commons.parameters.Processing;
import com.lanvevex.commons.parameters.WatermarkParameters;

import java.util.ArrayList;
import java.util.List;

public class ConvertParams {
	public boolean doReduce;
	public int	width;
	public int	height;
	
	public boolean doPreserve;
	
	public int	quality = 90;
	
	public float gamma=1.0f;
	public int     	cameraWhiteBalance;
	public double 	temperature;
	
	public boolean useBrightness;
	
	public double 	brightness;
	
	public int		denoisingLevel;	
	public boolean	doDenoising;
	
	public boolean doWatermark;
	public String 	watermarkURL;	
	public boolean  doEmbedAsJPEG;
	
	public List<Processing>	lProcessings = new ArrayList<Processing>();

	public int		timeAnimation;
	public boolean	is48bits;
	
	public boolean	onlyExtractPreview;
	
	// scaling, as in BasicParameters
	public boolean	doReducePercentoforiginal;
	public int		percentoforiginal = 50;
	public boolean	doAdvancedResize;
	public boolean	scaleDoAspectRatio;
	public int		aspectRatioX;
	public int		aspectRatioY;
	public int		scaleCropAlign;
	public boolean	scaleDoFitIn;
	public boolean	scaleDoFitWithColor;
	public int		scaleColorR = 255;
	public int		scaleColorG = 255;
	public int		scaleColorB = 255;
	public int		scaleColorA = 0;
	public boolean	scaleDoCrop;
	public boolean	scaleDoStretch;
	
	// boosts, as in RAWParameters
	public boolean	boostContrast;
	public boolean	boostColor;
	public boolean	boostSharpness;
	
	// resolution
	public int		dpi = 300;
	public boolean	doDpiResolution;
	
	public String	ffmpegParams;
	public WatermarkParameters watermarkParams;
	public boolean	isTransparentBackground;
	public boolean	autorotate;
	public String	password;
	
	/**
	 * Each boolean is true with even odds. Ranges: width and height 100 to 599, quality 0 to 99,
	 * gamma from 0 up to 1, white balance 0 to 2, temperature whole numbers 2000 to 4999,
	 * brightness from 0 up to 3, denoising level 100 to 999.
	 */
	public static ConvertParams generateForTest(){
		ConvertParams p=new ConvertParams();
		
		if (Math.random()>.5){
			p.doReduce=true;
		}
		p.width=(int)(100+500*Math.random());
		p.height=(int)(100+500*Math.random());
		
		if (Math.random()>.5){
			p.doPreserve=true;
		}		
		
		p.quality=(int)(100*Math.random());		
		
		p.gamma=(float) Math.random();
		p.cameraWhiteBalance=(int)(3*Math.random());
		p.temperature=(int)(2000+3000*Math.random());
		
		if (Math.random()>.5){
			p.useBrightness=true;
		}
		p.brightness=3*Math.random();
		
		if (Math.random()>.5){
			p.doDenoising=true;
		}
		p.denoisingLevel=(int)(100+900*Math.random());
		
		return p;
	}
	
	@Override
	public String toString(){
		StringBuffer buf=new StringBuffer();
		
		buf.append(doReduce+"."+width+"."+height);
		buf.append("."+doPreserve+"."+quality+"."+gamma);
		buf.append("."+cameraWhiteBalance+"."+temperature+"."+useBrightness);
		
		buf.append("."+doDenoising);
		
		return buf.toString();
		
	}
}
