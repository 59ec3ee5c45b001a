/*
 * Turns the UI-side ConvertParameters into the ConvertParams the conversion uses. Each public
 * builder fills a fresh ConvertParams with watermark settings, copies every option through
 * convert, and then, on macOS, drops a processing step named "noisy" from the copied list. The
 * image builder starts from the no-watermark result and also replaces each crop step with a copy
 * whose coordinates are scaled to the preview width. The result's step list is its own list, so
 * these removals and replacements leave the source list's order and contents as they were.
 */
package com.lanvevex.converter.conversion.parameters;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.api.ConvertParams;
import com.lanvevex.commons.parameters.BasicParameters;
import com.lanvevex.commons.parameters.Processing;
import com.lanvevex.commons.parameters.RAWParameters;
import com.lanvevex.commons.util.Util;
import com.lanvevex.converter.Main;

import java.util.ArrayList;
import java.util.HashMap;

public class ParametersUtil {

    /**
     * The watermark is applied only when CommonConfig reports the app as unregistered; the
     * watermark URL is set either way.
     */
    public static ConvertParams buildConvertParams(ConvertParameters params) {
        ConvertParams convertParams = new ConvertParams();
        convertParams.doWatermark = !CommonConfig.instance().isRegistered();
        convertParams.watermarkURL = Main.info.tinyURL();
        convert(params, convertParams);
        // The step is remembered during the loop and removed after it, because removing from an
        // ArrayList inside a for-each loop makes the iterator throw
        // ConcurrentModificationException. Only one reference is kept, so at most one step is
        // removed per call even if several are named "noisy".
        Processing noisy = null;
        for (Processing processing : convertParams.lProcessings) {
            if (Util.isMac()) {
                if ("noisy".equals(processing.getName())) {
                    noisy = processing;
                }
            }
        }
        if (noisy != null) {
            convertParams.lProcessings.remove(noisy);
        }
        return convertParams;
    }

    /**
     * Same as buildConvertParams except that doWatermark is always false, whatever the
     * registration state.
     */
    public static ConvertParams buildConvertParamsNoWatermark(ConvertParameters params) {
        ConvertParams convertParams = new ConvertParams();
        convertParams.doWatermark = false;
        convertParams.watermarkURL = Main.info.tinyURL();
        convert(params, convertParams);
        Processing noisy = null;
        for (Processing processing : convertParams.lProcessings) {
            if (Util.isMac()) {
                if ("noisy".equals(processing.getName())) {
                    noisy = processing;
                }
            }
        }
        if (noisy != null) {
            convertParams.lProcessings.remove(noisy);
        }
        return convertParams;
    }

    /**
     * Rescales crop coordinates from the full image to a preview previewWidth pixels wide.
     * Example: w=4000 and previewWidth=800 give coef=5, so x=1000 becomes 200 and w becomes 800.
     * The crop values must be decimal strings, or Integer.valueOf throws NumberFormatException;
     * a crop step without a map is left as it is.
     */
    public static ConvertParams buildConvertParamsNoWatermarkForImage(int previewWidth, ConvertParameters params) {
        // On macOS the starting list has already lost one "noisy" step; this loop can remove one
        // more if there were several.
        ConvertParams convertParams = buildConvertParamsNoWatermark(params);
        Processing noisy = null;
        for (Processing processing : convertParams.lProcessings) {
            if ("crop".equals(processing.getName()) && processing.getParams() != null) {
                Processing crop = Processing.clone(processing);
                // ArrayList.set replaces the element in place without a structural change, so the
                // running for-each iterator keeps going; indexOf finds the first element equal to
                // the original step.
                convertParams.lProcessings.set(convertParams.lProcessings.indexOf(processing), crop);
                HashMap param = crop.getParams();
                int x = Integer.valueOf((String) param.get("x"));
                int y = Integer.valueOf((String) param.get("y"));
                int w = Integer.valueOf((String) param.get("w"));
                int h = Integer.valueOf((String) param.get("h"));
                // The ratio comes from the crop width itself, and all four values are divided by
                // it and truncated toward zero by the int cast.
                float coef = (float) w / (float) previewWidth;
                // When w is 0, coef is 0 and the values are written back unscaled.
                if (coef > 0) {
                    x = (int) (x / coef);
                    y = (int) (y / coef);
                    w = (int) (w / coef);
                    h = (int) (h / coef);
                }
                // The rescaled values go to a copy of the step, so the source parameters keep
                // their crop.
                param.put("x", "" + x);
                param.put("y", "" + y);
                param.put("w", "" + w);
                param.put("h", "" + h);
            } else {
                if (Util.isMac()) {
                    if ("noisy".equals(processing.getName())) {
                        noisy = processing;
                    }
                }
            }
        }
        // The removal waits until after the loop for the same iterator reason as in
        // buildConvertParams.
        if (noisy != null) {
            convertParams.lProcessings.remove(noisy);
        }
        return convertParams;
    }

    /**
     * lProcessings is handed over as a copy of the list: removing "noisy" or adding steps leaves
     * params.processingParams.lProcessings as it is, though both lists hold the same steps.
     */
    private static void convert(ConvertParameters params, ConvertParams convertParams) {
        // basicParams, rawParams and processingParams are all dereferenced below, so none of them
        // may be null.
        final BasicParameters basic = params.basicParams;
        final RAWParameters rawParams = params.rawParams;

        convertParams.is48bits = basic.is48bits;
        convertParams.doDpiResolution = basic.doDpiResolution;
        convertParams.dpi = basic.dpiresolution;
        convertParams.doPreserve = basic.doPreserveMetadata;
        convertParams.doReduce = basic.doReduce;
        convertParams.autorotate = basic.autorotate;
        convertParams.width = basic.width;
        convertParams.height = basic.height;
        convertParams.quality = basic.quality;
        convertParams.gamma = basic.gamma;

        convertParams.password = basic.password;

        convertParams.useBrightness = rawParams.useBrightness;
        convertParams.brightness = rawParams.brightness;
        convertParams.cameraWhiteBalance = rawParams.cameraWhiteBalance;
        convertParams.temperature = rawParams.temperature;
        convertParams.denoisingLevel = rawParams.denoisingLevel;

        convertParams.doDenoising = rawParams.doDenoising;

        convertParams.doEmbedAsJPEG = params.basicParams.doEmbedAsJPEG;

        convertParams.lProcessings = new ArrayList<Processing>(params.processingParams.lProcessings);
        // watermarkParams, and ffmpegParams below, are assigned by reference, so the result shares
        // those objects with params.
        convertParams.watermarkParams = params.watermarkParams;

        convertParams.timeAnimation = params.basicParams.animationTime;

        convertParams.onlyExtractPreview = params.basicParams.onlyExtractPreview;
        convertParams.isTransparentBackground = params.basicParams.isTransparentBackground;

        convertParams.doReducePercentoforiginal = basic.doReducePercentoforiginal;
        convertParams.percentoforiginal = basic.percentoforiginal;

        convertParams.boostContrast = rawParams.contrastBoosting;
        convertParams.boostColor = rawParams.colorBoosting;
        convertParams.boostSharpness = rawParams.sharpnessBoosting;
        
        convertParams.ffmpegParams = basic.ffmpegParams;
        
        convertParams.scaleDoFitWithColor = basic.scaleDoFitWithColor;
        convertParams.scaleDoFitIn = basic.scaleDoFitIn;
        convertParams.scaleDoCrop = basic.scaleDoCrop;
        convertParams.scaleDoStretch = basic.scaleDoStretch;
        convertParams.doAdvancedResize = basic.doAdvancedResize;
        convertParams.scaleDoAspectRatio = basic.scaleDoAspectRatio;
        convertParams.aspectRatioX = basic.aspectRatioX;
        convertParams.aspectRatioY = basic.aspectRatioY;
        convertParams.scaleCropAlign = basic.scaleCropAlign;
        convertParams.scaleColorR = basic.scaleColorR;
        convertParams.scaleColorG = basic.scaleColorG;
        convertParams.scaleColorB = basic.scaleColorB;
        convertParams.scaleColorA = basic.scaleColorA;
    }
}
