/*
 * Describes the EPS product. get() fills a ProductInfo whose inputs are the FreeImage and JPEG
 * 2000 extension groups, and setConvertOutput() narrows the shared ConvertAPI output tables to EPS
 * alone. buildFilters() and buildExtensions() read the same four groups in the same order, so the
 * filter text matches the extension list.
 */
package com.lanvevex.commons.products;

import com.lanvevex.commons.api.ConvertAPI;
import com.lanvevex.commons.filter.FreeImageFilter;
import com.lanvevex.commons.filter.JPEG2000Filter;

import java.util.ArrayList;
import java.util.List;

public class ContentaImages2EPS {
    /**
     * RAW processing, renaming and subfolders are turned off here. Sharing is turned on.
     */
    public static ProductInfo get() {
        ProductInfo info = new ProductInfo();
        info.name = "Contenta Images2EPS";
        info.tinyurl = "app-delta.example";
        info.trialpayURL = "http://www.trialpay.com/productpage/?c=PRODUCT_ID_C&tid=TRACKING_ID_C";
        info.registryDir = "Contentaimages2eps";
        info.filters = buildFilters();
        info.extensions = buildExtensions();
        info.needRAWProcessing = false;
        info.needRename = false;
        info.needSubfolders = false;

        info.showSharing = true;

        info.isSpanishAvailable = true;
        info.isFrenchAvailable = true;
        info.isJapaneseAvailable = true;
        info.isGermanAvailable = true;
        info.isSwedishAvailable = true;
        info.isArabAvailable = true;
        info.isItalianAvailable = true;
        info.isPortugueseAvailable = true;
        info.isDutchAvailable = true;

        // Replaces the static ConvertAPI tables, overwriting whatever tables another product set
        // earlier.
        setConvertOutput();

        return info;
    }

    /**
     * Uses one-element parallel arrays, so index 0 is the only output choice: "EPS" paired with
     * "eps".
     */
    public static void setConvertOutput() {
        ConvertAPI.formatAppearance = new String[1];
        ConvertAPI.formatAppearance[0] = "EPS";

        ConvertAPI.formatExt = new String[1];
        ConvertAPI.formatExt[0] = "eps";
    }

    /**
     * Leaves out the RAW group and the vector and document types that the converter product
     * includes. The four groups are read in the same order as in buildExtensions().
     */
    private static String buildFilters() {
        String filter = "Photos (";
        String[] extensions = FreeImageFilter.getCommonExtensions();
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

        filter += ")";

        return filter;
    }

    /**
     * Must list the same groups as buildFilters(); adding a group in one method without the other
     * would let the filter and the accepted extensions disagree.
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

        return lExtensions;
    }

}
