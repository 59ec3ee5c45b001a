/*
 * Describes the converter product. get() returns a filled ProductInfo, and as a side effect
 * setOutput() replaces the output format tables that ConvertAPI holds in static fields. The input
 * extension list and the open-dialog filter string are built from the same extension sources in
 * the same order, so the two stay in step. Calling get() of another product class afterwards
 * overwrites those static tables, so the last get() call decides the output formats.
 */
package com.lanvevex.commons.products;

import com.lanvevex.commons.api.ConvertAPI;
import com.lanvevex.commons.filter.FreeImageFilter;
import com.lanvevex.commons.filter.JPEG2000Filter;
import com.lanvevex.commons.filter.RawImageFilter;

import java.util.ArrayList;
import java.util.List;

public class ContentaConverter {
    /**
     * Builds a new ProductInfo on each call. The only shared state it changes is through
     * setOutput().
     */
    public static ProductInfo get() {
        ProductInfo info = new ProductInfo();
        info.name = "Contenta Converter";
        info.price1 = "30";
        info.tinyurl = "app-gamma.example";
        info.trialpayURL = "http://www.trialpay.com/productpage/?c=PRODUCT_ID_B&tid=TRACKING_ID_B";

        info.filters = buildFilters();
        info.extensions = buildExtensions();
        info.needRAWProcessing = true;
        info.needRename = true;
        info.needSubfolders = true;
        info.showEffects = true;
        info.needSubfolders = true;

        info.isFreemium = true;

        info.needGhostscript = true;

        info.showPDF = true;
        info.showSharing = true;
        info.showTasks = true;

        info.registryDir = "ContentaConverter";

        info.isSpanishAvailable = true;
        info.isFrenchAvailable = true;
        info.isJapaneseAvailable = true;
        info.isGermanAvailable = true;
        info.isSwedishAvailable = true;
        info.isArabAvailable = true;
        info.isItalianAvailable = true;
        info.isPortugueseAvailable = true;
        info.isDutchAvailable = true;

        // Runs after the ProductInfo is filled. The global ConvertAPI tables change even if the
        // caller ignores the returned object.
        setOutput();

        return info;
    }

    /**
     * Public, so callers can restore this product's output tables without building a new
     * ProductInfo.
     */
    public static void setOutput() {
        // formatAppearance and formatExt are parallel arrays of length 17: the entry at an index
        // in one pairs with the same index in the other. For example, index 1 pairs "JPEG 2000"
        // with "jp2" and index 8 pairs "TARGA" with "tga". Both arrays must keep the same length
        // and order.
        ConvertAPI.formatAppearance = new String[17];
        ConvertAPI.formatAppearance[0] = "JPEG";
        ConvertAPI.formatAppearance[1] = "JPEG 2000";
        ConvertAPI.formatAppearance[2] = "PNG";
        ConvertAPI.formatAppearance[3] = "TIFF";
        ConvertAPI.formatAppearance[4] = "GIF";
        ConvertAPI.formatAppearance[5] = "BMP";
        ConvertAPI.formatAppearance[6] = "WBMP";
        ConvertAPI.formatAppearance[7] = "ICO";
        ConvertAPI.formatAppearance[8] = "TARGA";
        ConvertAPI.formatAppearance[9] = "PPM";
        ConvertAPI.formatAppearance[10] = "PGM";
        ConvertAPI.formatAppearance[11] = "PBM";
        ConvertAPI.formatAppearance[12] = "XPM";
        ConvertAPI.formatAppearance[13] = "SVG";
        ConvertAPI.formatAppearance[14] = "EPS";
        ConvertAPI.formatAppearance[15] = "PS";
        ConvertAPI.formatAppearance[16] = "PDF";

        ConvertAPI.formatExt = new String[17];
        ConvertAPI.formatExt[0] = "jpg";
        ConvertAPI.formatExt[1] = "jp2";
        ConvertAPI.formatExt[2] = "png";
        ConvertAPI.formatExt[3] = "tif";
        ConvertAPI.formatExt[4] = "gif";
        ConvertAPI.formatExt[5] = "bmp";
        ConvertAPI.formatExt[6] = "wbmp";
        ConvertAPI.formatExt[7] = "ico";
        ConvertAPI.formatExt[8] = "tga";
        ConvertAPI.formatExt[9] = "ppm";
        ConvertAPI.formatExt[10] = "pgm";
        ConvertAPI.formatExt[11] = "pbm";
        ConvertAPI.formatExt[12] = "xpm";
        ConvertAPI.formatExt[13] = "svg";
        ConvertAPI.formatExt[14] = "eps";
        ConvertAPI.formatExt[15] = "ps";
        ConvertAPI.formatExt[16] = "pdf";
    }

    /**
     * Appends the extension groups in this order: FreeImage common, JPEG 2000, FreeImage less
     * common, FreeImage rare, RAW, then four fixed vector and document types. Duplicates across
     * groups are kept.
     */
    private static List<String> buildExtensions() {
        List<String> lExtensions = new ArrayList<String>();

        String[] extensions = FreeImageFilter.getCommonExtensions();
        for (String ext : extensions)
            lExtensions.add(ext);

        extensions = JPEG2000Filter.getExtensions();
        for (String ext : extensions)
            lExtensions.add(ext);

        extensions = FreeImageFilter.getNotCommonExtensions();
        for (String ext : extensions)
            lExtensions.add(ext);

        extensions = FreeImageFilter.getRareExtensions();
        for (String ext : extensions)
            lExtensions.add(ext);

        extensions = RawImageFilter.getExtensions();
        for (String ext : extensions)
            lExtensions.add(ext);

        // These four extensions are added literally because no filter class supplies them. The
        // same four appear, in the same order, at the end of buildFilters().
        lExtensions.add("svg");
        lExtensions.add("ps");
        lExtensions.add("eps");
        lExtensions.add("pdf");

        return lExtensions;
    }

    /**
     * Walks the same groups as buildExtensions(), turning each extension into a "*.ext " pattern.
     */
    private static String buildFilters() {
        String filter = "Photos (";
        String[] extensions = FreeImageFilter.getCommonExtensions();
        // Each pattern ends with a space, so the text closes as "... *.pdf )". With only jpg and
        // png, the result would be "Photos (*.jpg *.png )".
        for (String ext : extensions)
            filter += "*." + ext + " ";

        extensions = JPEG2000Filter.getExtensions();
        for (String ext : extensions)
            filter += "*." + ext + " ";

        extensions = FreeImageFilter.getNotCommonExtensions();
        for (String ext : extensions)
            filter += "*." + ext + " ";

        extensions = FreeImageFilter.getRareExtensions();
        for (String ext : extensions)
            filter += "*." + ext + " ";

        extensions = RawImageFilter.getExtensions();
        for (String ext : extensions)
            filter += "*." + ext + " ";

        filter += "*.svg ";
        filter += "*.ps ";
        filter += "*.eps ";
        filter += "*.pdf ";

        filter += ")";

        return filter;
    }

}
