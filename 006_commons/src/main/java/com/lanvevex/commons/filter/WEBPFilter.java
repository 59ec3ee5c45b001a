/*
 * Accepts file names ending in ".webp" in any letter case, matched the same way as the video
 * filter but with a one-entry list.
 */
package com.lanvevex.commons.filter;

import java.io.File;
import java.io.FilenameFilter;

public class WEBPFilter implements FilenameFilter
{
  private final static String extension[] = {
    "webp"};
  
  public WEBPFilter()
  {
  }

  public boolean accept( File f, String filename )
  {
  	// Null or empty names are rejected before lowercasing, so accept never throws on them.
  	if(filename == null || filename.length() == 0) return false;
  	
    String filenameTemp = filename.toLowerCase();
    for(String element : extension) {
      if( filenameTemp.endsWith(new StringBuilder().append(".").append(element).toString()) ) {
        return true;
      }
    }
    return false;
  }

  public static String[] getExtensions()
  {
    return extension;
  }
}
