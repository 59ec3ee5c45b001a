/*
 * Combines seven extension-based filename filters into one. accept asks each held filter instance
 * in turn and stops at the first that matches. The static getExtensions collects the extension
 * lists of the same seven filter classes. The two methods stay in step only while both name the
 * same classes.
 */
package com.lanvevex.commons.filter;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A filename filter that accepts any file accepted by one of the
 * image filters.
 */

public class AllImageFilter implements FilenameFilter {

	/**
	 * Each of these filters keeps its extensions in a static final array and has no per-call
	 * state, so one instance per field serves every call.
	 */
	private final FreeImageFilter imagef = new FreeImageFilter();
	private final RawImageFilter rawimagef = new RawImageFilter();
	private final SVGFilter svgf = new SVGFilter();
    private final PSFilter psf = new PSFilter();
    private final PDFFilter pdff = new PDFFilter();
    private final JPEG2000Filter jp2f = new JPEG2000Filter();
    private final QRPFilter qrpf = new QRPFilter();

    public boolean accept(File file, String filename) {

        // Short-circuit OR: the order only changes how many filters run. For example, "scan.PDF"
        // is lowercased by each filter, fails the first four and matches pdff. A null or empty
        // name is rejected by every filter, so the result is false.
        if ( imagef.accept(file, filename)
                ||  rawimagef.accept(file, filename)
            	||  svgf.accept(file, filename) 
        		||	psf.accept(file, filename)
                ||  pdff.accept(file, filename)
                ||	jp2f.accept(file, filename)
                ||	qrpf.accept(file, filename)) {
            return true;
        }

        return false;
    }

    /**
     * The extensions are concatenated in call order, and each call returns a new array. All seven
     * filters that accept reads contribute.
     */
    public static String[] getExtensions() {

    	List<String> lExtension = new ArrayList<String>();

        lExtension.addAll(Arrays.asList(FreeImageFilter.getExtensions()));
        lExtension.addAll(Arrays.asList(RawImageFilter.getExtensions()));
        lExtension.addAll(Arrays.asList(SVGFilter.getExtensions()));
        lExtension.addAll(Arrays.asList(PSFilter.getExtensions()));
        lExtension.addAll(Arrays.asList(PDFFilter.getExtensions()));
        lExtension.addAll(Arrays.asList(JPEG2000Filter.getExtensions()));
        lExtension.addAll(Arrays.asList(QRPFilter.getExtensions()));

        // Entries are copied into the list without removing duplicates, so an extension shared by
        // two filters would appear twice.
        return lExtension.toArray(new String[0]);
    }
}
