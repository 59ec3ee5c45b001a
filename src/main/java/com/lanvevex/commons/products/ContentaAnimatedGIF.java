/*
 * Describes the animated GIF product with hand-written input lists. Its filter string and
 * extension list are literals that must be edited together. get() also installs seven output
 * formats into ConvertAPI's static tables through setOutput(). Fewer languages are enabled here
 * than in the converter product.
 */
package com.lanvevex.commons.products;

import com.lanvevex.commons.api.ConvertAPI;

import java.util.ArrayList;
import java.util.List;

public class ContentaAnimatedGIF {
    /**
     * Leaves the other language flags at their ProductInfo defaults, because only seven are set to
     * true.
     */
    public static ProductInfo get() {
        ProductInfo info = new ProductInfo();
        info.name = "Contenta Animated GIF";
        info.tinyurl = "app-alpha.example";
        info.trialpayURL = "http://www.trialpay.com/productpage/?c=PRODUCT_ID_A&tid=TRACKING_ID_A";
        info.registryDir = "Contentaanimatedgif";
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

        // Overwrites the shared ConvertAPI output tables on every call.
        setOutput();

        return info;
    }

    /**
     * Seven parallel entries: each display name pairs with the extension at the same index. For
     * example, index 6 is "PPM" with "ppm".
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
     * Lists the same ten extensions, in the same order, as buildExtensions(). Aliases such as
     * jpeg, j2k and tiff are accepted on input.
     */
    private static String buildFilters() {
        return "Photos (*.jpg *.jpeg *.jp2 *.j2k *.png *.tiff *.tif *.gif *.bmp *.ppm)";
    }

    /**
     * Returns ten entries, and the alias spellings are kept as separate items. Output uses only
     * one extension per format, from formatExt.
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

        return lExtensions;
    }

}
