/*
 * Describes the image effects product. It takes svg input and writes one of seven raster formats.
 * get() fills a ProductInfo and, through setOutput(), installs the output tables into the static
 * fields of ConvertAPI. Each call replaces whatever tables were there before.
 */
package com.lanvevex.commons.products;

import com.lanvevex.commons.api.ConvertAPI;

import java.util.ArrayList;
import java.util.List;

public class ContentaImageEffects {
    /**
     * Apart from registryDir, the values written here are the same as those in
     * ContentaImageAnnotation.get().
     */
    public static ProductInfo get() {
        ProductInfo info = new ProductInfo();
        info.name = "Contenta Animated GIF";
        info.tinyurl = "app-alpha.example";
        info.trialpayURL = "http://www.trialpay.com/productpage/?c=PRODUCT_ID_A&tid=TRACKING_ID_A";
        info.registryDir = "Contentasvgconverter";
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

        // Runs after the ProductInfo fields are set, and leaves the global format tables changed
        // after returning.
        setOutput();

        return info;
    }

    /**
     * Parallel arrays of seven entries. Changing one array without the other would mismatch
     * display names and extensions.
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
     * The same single svg pattern that buildExtensions() returns.
     */
    private static String buildFilters() {
        return "SVG (*.svg)";
    }

    /**
     * Holds just "svg", so any other extension is absent from this product's input list.
     */
    private static List<String> buildExtensions() {
        List<String> lExtensions = new ArrayList<String>();
        lExtensions.add("svg");

        return lExtensions;
    }

}
