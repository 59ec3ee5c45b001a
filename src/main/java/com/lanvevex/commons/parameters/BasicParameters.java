/*
 * Holds conversion settings as public mutable fields that callers set directly, and serializes
 * them as one object. Equality looks at only eleven of the fields (doReduce, width, height,
 * quality, gamma, doConvert, doPreserveMetadata, doSingleMultipage, is48bits, format, directory),
 * so two instances that differ only in, say, password, ffmpegParams or the scale options compare
 * equal.
 */
package com.lanvevex.commons.parameters;

import java.io.Serializable;

public class BasicParameters implements Serializable {

	/**
	 * Changing this breaks reading instances that were serialized with the current value.
	 */
	private static final long serialVersionUID = -1210610721092447538L;

	public boolean doReduce;
	public int width;
	public int height;
	public String format;
	public String directory;
	public boolean doPreserveMetadata;
	/**
	 * Defaults are quality 90, gamma 1, 50 percent of original, and 300 dpi.
	 */
	public int quality = 90;
	public float gamma = 1f;
	public boolean doConvert;
	public boolean doEmbedAsJPEG;
	public boolean doSingleMultipage;
	/**
	 * Older name of the multipage choice, still set by converter.conversion.page.BasicPage.
	 */
	public boolean doMultipage;
	public boolean isAnimated;
	public int animationTime;
	public boolean is48bits;
	public boolean onlyExtractPreview;
	public boolean doManyMultipage;
	public boolean isTransparentBackground;
	public String ffmpegParams;
	public boolean autorotate;
	public boolean doSimpleImage;
	public int percentoforiginal = 50;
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
	 * The fill color starts with R, G and B at 255 and A at 0.
	 */
	public int scaleColorR = 255;
	public int scaleColorG = 255;
	public int scaleColorB = 255;
	public int scaleColorA = 0;
        public String password;

        @Override
	public boolean equals(Object obj) {
		if (this == obj){
            return true;
        }
        // The instanceof test also returns false for a null argument, and it lets subclass
        // instances through to the field checks.
        if (!(obj instanceof BasicParameters)){
            return false;
        }
        BasicParameters b = (BasicParameters)obj;
        if (this.doReduce!=b.doReduce) return false;
        if (this.width!=b.width) return false;
        if (this.height!=b.height) return false;
        if (this.quality!=b.quality) return false;
        // Gamma is compared with != and so must match exactly. A NaN gamma makes two distinct
        // instances unequal even when every other field agrees, because NaN != NaN is true.
        if (this.gamma!=b.gamma) return false;
        if (this.doConvert!=b.doConvert) return false;
        if (this.doPreserveMetadata!=b.doPreserveMetadata) return false;
        if (this.doSingleMultipage!=b.doSingleMultipage) return false;
        if (this.is48bits!=b.is48bits) return false;
        // Two null formats count as equal, and null against a non-null value is unequal in either
        // direction; directory below follows the same rule.
        if (format==null) {
            if (b.format!=null)
                return false;
        } else if (!format.equals(b.format))
                return false;
        if (directory==null) {
            if (b.directory!=null)
                return false;
        } else if (!directory.equals(b.directory))
                return false;
        return true;
    }

}
