/*
 * Turns the user's ConvertParameters into the ConvertParams the conversion engine reads. Both
 * public builders set the watermark flag and link, then hand off to the shared private convert,
 * which copies the basic, RAW and processing settings field by field.
 */
package com.lanvevex.converter.conversion.parameters;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.api.ConvertParams;
import com.lanvevex.commons.parameters.BasicParameters;
import com.lanvevex.commons.parameters.RAWParameters;
import com.lanvevex.converter.Main;

/**
 * Builds the ConvertParams used by the conversion engine from ConvertParameters
 */
public class ParametersUtil {

    /**
     * Watermarks unless the build is free or the configuration reports it registered; for example
     * isFree false and unregistered gives doWatermark true, while either flag being true turns it
     * off.
     */
    public static ConvertParams buildConvertParams(ConvertParameters params) {
        ConvertParams p = new ConvertParams();
        p.doWatermark = !(Main.isFree || CommonConfig.instance().isRegistered());
        p.watermarkURL = Main.info.tinyURL();
        convert(params, p);
        return p;
    }

    /**
     * Same as buildConvertParams but forces doWatermark to false; the watermark link is still
     * filled in.
     */
    public static ConvertParams buildConvertParamsNoWatermark(ConvertParameters params) {
        ConvertParams p = new ConvertParams();
        p.doWatermark = false;
        p.watermarkURL = Main.info.tinyURL();
        convert(params, p);
        return p;
    }

    /**
     * params.basicParams, rawParams and processingParams are dereferenced without checks, so each
     * must be non-null or this throws NullPointerException. ConvertParams fields not assigned here
     * keep whatever the ConvertParams constructor gave them.
     */
    private static void convert(ConvertParameters params, ConvertParams p) {
        BasicParameters basicP = params.basicParams;
        RAWParameters rawP = params.rawParams;
        p.is48bits = basicP.is48bits;
        p.doPreserve = basicP.doPreserveMetadata;
        p.doReduce = basicP.doReduce;
        p.width = basicP.width;
        p.height = basicP.height;
        p.quality = basicP.quality;
        p.gamma = basicP.gamma;
        p.useBrightness = rawP.useBrightness;
        p.brightness = rawP.brightness;
        p.cameraWhiteBalance = rawP.cameraWhiteBalance;
        p.temperature = rawP.temperature;
        p.denoisingLevel = rawP.denoisingLevel;
        p.doDenoising = rawP.doDenoising;
        p.doEmbedAsJPEG = params.basicParams.doEmbedAsJPEG;
        p.lProcessings = params.processingParams.lProcessings;
        p.timeAnimation = params.basicParams.animationTime;
        p.onlyExtractPreview = params.basicParams.onlyExtractPreview;
        p.isTransparentBackground = params.basicParams.isTransparentBackground;
    }

}
