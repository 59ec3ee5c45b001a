/*
 * Accepts a file name when any one of nine format filters accepts it, and gathers the extension
 * lists of the same nine filters into one array.
 */
package com.lanvevex.commons.filter;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AllImageFilter implements FilenameFilter {

    /**
     * Each AllImageFilter keeps one instance of each filter and reuses it for every accept call.
     */
    private final FreeImageFilter imagef = new FreeImageFilter();
    private final RawImageFilter rawimagef = new RawImageFilter();
    private final SVGFilter svgf = new SVGFilter();
    private final PSFilter psf = new PSFilter();
    private final PDFFilter pdff = new PDFFilter();
    private final JPEG2000Filter jp2f = new JPEG2000Filter();
    private final QRPFilter qrpf = new QRPFilter();
    private final HEICFilter heicf = new HEICFilter();
    private final LibRawFilter cr3f = new LibRawFilter();
    
    
    @Override
    public boolean accept(File dir, String name) {
        // The checks short-circuit in the order written, so a name is accepted by the first filter
        // that matches and the remaining filters are skipped.
        return imagef.accept(dir, name) || rawimagef.accept(dir, name) || svgf.accept(dir, name) || psf.accept(dir, name) 
                || pdff.accept(dir, name) || jp2f.accept(dir, name)|| qrpf.accept(dir, name)|| heicf.accept(dir, name)|| cr3f.accept(dir, name);
    }
    
    /**
     * Concatenates the lists in the same order that accept checks them, with no duplicates
     * removed, and builds a new array on each call.
     */
    public static String[] getExtensions(){
        List<String> list=new ArrayList<>();
        list.addAll(Arrays.asList(FreeImageFilter.getExtensions()));
        list.addAll(Arrays.asList(RawImageFilter.getExtensions()));
        list.addAll(Arrays.asList(SVGFilter.getExtensions()));
        list.addAll(Arrays.asList(PSFilter.getExtensions()));
        list.addAll(Arrays.asList(PDFFilter.getExtensions()));
        list.addAll(Arrays.asList(JPEG2000Filter.getExtensions()));
        list.addAll(Arrays.asList(QRPFilter.getExtensions()));
        list.addAll(Arrays.asList(HEICFilter.getExtensions()));
        list.addAll(Arrays.asList(LibRawFilter.getExtensions()));
        return list.toArray(new String[0]);
    }
}
