/*
 * Accepts file names whose extension, matched in any letter case, is in a fixed list of video
 * formats. Instances serve as a FilenameFilter, and getExtensions returns the same list.
 */
package com.lanvevex.commons.filter;

import java.io.File;
import java.io.FilenameFilter;

public class VideoFilter implements FilenameFilter
{
  private final static String video_extension[] = {
    "avi", "asf", "flv", "mpg", "mpeg", "wmv", "mov", "mp4", 
    "3gp", "dv", "m2ts", "m2t", "mts", "tod", "bdm", "bdm", "ts", "tp",
    "divx", "xvid", "ivf", "div", "asx", "mp2", "m1v", "mpe",
    "m2v", "dat", "ifo", "vob", "vro", "mg4", "mod", "mw",
    "3gp2", "3gpp", "3gp", "3g2", "mp4", "m4v", "swf", "f4v",
    "f4p", "fli", "rm", "rv", "ram", "rmvb", "ivr",
    "mkv", "amv", "mtv", "ogv", "ogg", "ogm"};
  public boolean accept( File f, String filename )
  {
    if(filename == null || filename.length() == 0) return false;
    
    // Lowercasing first makes the match case-insensitive, and the leading dot blocks partial
    // matches: "Clip.MP4" is accepted, but "navi" is not, even though it ends in "avi".
    String filenameTemp = filename.toLowerCase();
    for(String element : video_extension) {
      if(filenameTemp.endsWith(new StringBuilder().append(".").append(element).toString()) ) {
        return true;
      }
    }
    return false;
  }

  public static String[] getExtensions()
  {
    return video_extension;
  }
}
