/*
 * Accepts file names ending in a dot and one of the extension entries, in any case, and sorts
 * those entries into three groups using the commonExt and rareExt lists. Each grouping method
 * walks extension in order and keeps an entry according to which list it belongs to, so every
 * result follows extension's order.
 */
package com.lanvevex.commons.filter;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FreeImageFilter implements FilenameFilter {
    
    static final String[] commonExt = new String[]{"jpg", "jpeg", "png", "gif", "tiff","tif","bmp","exr","hdr","jif","jxr","webp"};
    /**
     * pic is listed here but not in extension, so getRareExtensions never returns it.
     */
    static final String[] rareExt = new String[]{"koa", "g3",  "iff", "cut", "dds", "sgi",  "ras", "pict", "pct", "pic", "pictclipping", "jpe",  "wdp", "hdp"};
    
    private static final String[] extension = new String[]{"jpg", "jpeg","png","gif","tiff","tif","bmp","exr","hdr","jif","jxr","webp","psd", "iff", 
        "pcx", "pbm", "pcd", "pgm", "ppm", "pnm", "tga", "targa", "wbmp", "wbm", "xbm", "xpm", "ico", "jng", "mng", "koa", "g3", "cut", "dds", "sgi",  "ras", "pict", "pct", "pictclipping", "jpe",  "wdp", "hdp"};

    @Override
    public boolean accept(File dir, String name) {
        if (name == null || name.length() == 0) {
            return false;
        }

        String lowercasefile = name.toLowerCase();
        for (String extension1 : extension) {
            if (lowercasefile.endsWith("." + extension1)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the array itself rather than a copy, so altering it alters accept.
     */
    public static String[] getExtensions() {
        return extension;
    }
    
    /**
     * Every commonExt entry is also in extension, so this returns the twelve common entries in
     * extension's order, from jpg through webp.
     */
    public static String[] getCommonExtensions() {
        List<String> list=new ArrayList<>();
        List<String> common= Arrays.asList(commonExt);
        for(String ext:getExtensions()){
            ext=ext.toLowerCase();
            if(common.contains(ext)){
                list.add(ext); 
            }
        }
        return list.toArray(new String[0]);
    }
    
    /**
     * Keeps entries found in neither list, so the result starts psd, pcx, pbm; iff and koa are
     * dropped because they are rare.
     */
    public static String[] getNotCommonExtensions() {
        List<String> list=new ArrayList<>();
        List<String> common= Arrays.asList(commonExt);
        List<String> rare= Arrays.asList(rareExt);
        for(String ext:getExtensions()){
            ext=ext.toLowerCase();
            if(! (common.contains(ext) || rare.contains(ext))){
                list.add(ext); 
            }
        }
        return list.toArray(new String[0]);
    }
    
    public static String[] getRareExtensions() {
        List<String> list=new ArrayList<>();
        List<String> rare= Arrays.asList(rareExt);
        for(String ext:getExtensions()){
            ext=ext.toLowerCase();
            if(rare.contains(ext)){
                list.add(ext); 
            }
        }
        return list.toArray(new String[0]);
    }
}
