/*
 * Describes the animated ICO product. It matches the animated GIF product except that ico is also
 * accepted as input. get() fills a ProductInfo and installs seven raster output formats into the
 * static ConvertAPI tables. The filter text and the extension list are literals kept in step by
 * hand.
 */
package com.lanvevex.commons.products;

import com.lanvevex.commons.api.ConvertAPI;

import java.util.ArrayList;
import java.util.List;

public class ContentaAnimatedICO {
    /**
     * Builds a new ProductInfo for each call, with seven language flags enabled.
     */
    public static ProductInfo get() {
        ProductInfo info = new ProductInfo();
        info.name = "Contenta Animated ICO";
        info.tinyurl = "app-beta.example";
        info.trialpayURL = "http://www.trialpay.com/productpage/?c=PRODUCT_ID_A&tid=TRACKING_ID_A";
        info.registryDir = "Contentaanimatedico";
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

        // Changes global state: later format lookups in ConvertAPI see these seven entries until
        // another product replaces them.
        setOutput();

        return info;
    }

    /**
     * The parallel arrays hold seven formats, and ICO is not among them. So ico files can be read,
     * but this table offers no way to write them.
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
     * Matches buildExtensions() entry for entry. "*.ico" comes last here and "ico" comes last
     * there.
     */
    private static String buildFilters() {
        return "Photos (*.jpg *.jpeg *.jp2 *.j2k *.png *.tiff *.tif *.gif *.bmp *.ppm *.ico)";
    }

    /**
     * Returns eleven extensions, including the alias spellings jpeg, j2k and tiff.
     */
    private static List<String> buildExtensions() {
        List<String> lExtensions = new ArrayList<String>();
        lExtensions.add("jpg");
        lExtensions.add("jpeg");

        lExtensions.add("jp2");
        lExtensions.add("j2k");

        lExtensions.add("png");

        lExtensions.add("tiff");
        lExtensions.add("tif");

        lExtensions.add("gif");
        lExtensions.add("bmp");
        lExtensions.add("ppm");
        lExtensions.add("ico");

        return lExtensions;
    }

}
