/*
 * Builds the descriptor for the CR2 converter. get() fills a new ProductInfo with display strings,
 * a non-empty trialpayURL, a folder name, a filter and extension list covering two RAW suffixes,
 * and feature and language flags that are all true. It then calls setOutput, which replaces the
 * static output-format arrays on ConvertAPI. Since those arrays are shared, the last converter
 * whose get() ran determines the output formats ConvertAPI holds.
 */
package com.lanvevex.commons.products.specificconverters;

import com.lanvevex.commons.api.ConvertAPI;
import com.lanvevex.commons.products.ProductInfo;

import java.util.ArrayList;
import java.util.List;

public class ContentaCR2Converter {

    /**
     * Every call yields a fresh ProductInfo and, through setOutput, fresh ConvertAPI arrays.
     */
    public static ProductInfo get() {
        ProductInfo info = new ProductInfo();
        info.name = "Imagix CR2 Converter";
        info.tinyurl = "imagix-cr2.example";
        info.trialpayURL = "http://www.trialpay.com/productpage/?c=YOUR_TRIALPAY_C&tid=YOUR_TRIALPAY_TID";
        info.registryDir = "Contentacr2converter";
        info.filters = buildFilters();
        info.extensions = buildExtensions();
        info.needRAWProcessing = true;
        info.needRename = true;
        info.needSubfolders = true;
        info.showEffects = true;
        info.showSharing = true;
        info.showPDF = true;
        info.isSpanishAvailable = true;
        info.isFrenchAvailable = true;
        info.isJapaneseAvailable = true;
        info.isGermanAvailable = true;
        info.isSwedishAvailable = true;
        info.isArabAvailable = true;
        info.isItalianAvailable = true;
        info.isPortugueseAvailable = true;
        info.isDutchAvailable = true;

        // Touches only ConvertAPI's static fields, not info.
        setOutput();

        return info;
    }

    private static void setOutput() {
        // available output types
        ConvertAPI.formatAppearance = new String[8];
        // The labels here and the extensions below are parallel. The entry at index 7 is "PDF" and
        // "pdf", so the two arrays must grow and shrink together at matching positions.
        ConvertAPI.formatAppearance[0] = "JPEG";
        ConvertAPI.formatAppearance[1] = "JPEG 2000";
        ConvertAPI.formatAppearance[2] = "PNG";
        ConvertAPI.formatAppearance[3] = "TIFF";
        ConvertAPI.formatAppearance[4] = "GIF";
        ConvertAPI.formatAppearance[5] = "BMP";
        ConvertAPI.formatAppearance[6] = "PPM";
        ConvertAPI.formatAppearance[7] = "PDF";

        // Assigning a new array means code still holding the old one sees the old entries.
        ConvertAPI.formatExt = new String[8];
        ConvertAPI.formatExt[0] = "jpg";
        ConvertAPI.formatExt[1] = "jp2";
        ConvertAPI.formatExt[2] = "png";
        ConvertAPI.formatExt[3] = "tif";
        ConvertAPI.formatExt[4] = "gif";
        ConvertAPI.formatExt[5] = "bmp";
        ConvertAPI.formatExt[6] = "ppm";
        ConvertAPI.formatExt[7] = "pdf";
    }

    private static String buildFilters() {
        // Covers both "cr2" and "crw" plus the JPEG and TIFF spellings, matching the six entries
        // of buildExtensions in the same order.
        return "Canon RAW (*.cr2 *.crw *.jpg *.jpeg *.tif *.tiff)";
    }

    private static List<String> buildExtensions() {
        // Two RAW suffixes come first, then the JPEG and TIFF spellings. All are lower case and
        // carry no dot.
        List<String> lExtensions = new ArrayList<String>();
        lExtensions.add("cr2");
        lExtensions.add("crw");
        lExtensions.add("jpg");
        lExtensions.add("jpeg");
        lExtensions.add("tif");
        lExtensions.add("tiff");
        return lExtensions;
    }
}
