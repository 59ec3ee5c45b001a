/*
 * Describes the annotation product. It accepts only svg files as input and offers seven raster
 * output formats. get() fills a ProductInfo and, through setOutput(), replaces the static format
 * tables in ConvertAPI.
 */
package com.lanvevex.commons.products;

import com.lanvevex.commons.api.ConvertAPI;

import java.util.ArrayList;
import java.util.List;

public class ContentaImageAnnotation {
    /**
     * The name, tinyurl and purchase link values are the same as those set by
     * ContentaAnimatedGIF.get(); only registryDir differs.
     */
    public static ProductInfo get() {
        ProductInfo info = new ProductInfo();
        info.name = "Contenta Animated GIF";
        info.tinyurl = "app-alpha.example";
        info.trialpayURL = "http://www.trialpay.com/productpage/?c=PRODUCT_ID_A&tid=TRACKING_ID_A";
        info.registryDir = "Contentaimageannotation";
        info.filters = buildFilters();
        info.extensions = buildExtensions();
        info.needRAWProcessing = false;
        info.needRename = false;
        info.needSubfolders = false;

        info.isSpanishAvailable = true;
        info.isFrenchAvailable = true;
        info.isJapaneseAvailable = true;
        info.isGermanAvailable = true;
        info.isSwedishAvailable = true;
        info.isArabAvailable = true;
        info.isItalianAvailable = true;

        // Overwrites the ConvertAPI tables that any earlier get() call installed.
        setOutput();

        return info;
    }

    /**
     * Seven parallel name and extension pairs, the same as the animated products. Index 4 pairs
     * "GIF" with "gif".
     */
    private static void setOutput() {
        ConvertAPI.formatAppearance = new String[7];
        ConvertAPI.formatAppearance[0] = "JPEG";
        ConvertAPI.formatAppearance[1] = "JPEG 2000";
        ConvertAPI.formatAppearance[2] = "PNG";
        ConvertAPI.formatAppearance[3] = "TIFF";
        ConvertAPI.formatAppearance[4] = "GIF";
        ConvertAPI.formatAppearance[5] = "BMP";
        ConvertAPI.formatAppearance[6] = "PPM";

        ConvertAPI.formatExt = new String[7];
        ConvertAPI.formatExt[0] = "jpg";
        ConvertAPI.formatExt[1] = "jp2";
        ConvertAPI.formatExt[2] = "png";
        ConvertAPI.formatExt[3] = "tif";
        ConvertAPI.formatExt[4] = "gif";
        ConvertAPI.formatExt[5] = "bmp";
        ConvertAPI.formatExt[6] = "ppm";
    }

    /**
     * One pattern only, so the open dialog shows nothing but svg files.
     */
    private static String buildFilters() {
        return "SVG (*.svg)";
    }

    /**
     * A single-element list that must match the filter above.
     */
    private static List<String> buildExtensions() {
        List<String> lExtensions = new ArrayList<String>();
        lExtensions.add("svg");

        return lExtensions;
    }
}
