/*
 * Adds, removes, replaces and writes metadata tags on files by building exiftool command lines,
 * and reads tags back as text that is parsed into one MetadataMap per file. Each write method
 * quotes the paths with createPathStr and reports success only when the exiftool call returns 0.
 * readTag reads one file directly, or several in packets through robustExifTool, which retries a
 * failing packet file by file. createMapFromExifToolOutput splits that text into per-file blocks,
 * fills default tags and registers each parsed map with DynamicConfig; readAllTag wraps this in
 * the DynamicConfig.isMetadataLoading flag.
 */
package com.lanvevex.commons.api.tagging;

import com.lanvevex.commons.DynamicConfig;
import com.lanvevex.commons.api.ExternalAPI;
import com.lanvevex.commons.api.ImageAPI;
import com.lanvevex.commons.api.MusicAPI;
import com.lanvevex.commons.api.VideoAPI;
import com.lanvevex.commons.metadata.AbstractMetadata;
import com.lanvevex.commons.metadata.Metadata;
import com.lanvevex.commons.metadata.MetadataMap;
import com.lanvevex.commons.util.FileUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class TaggingAPI {
  static final String STR_SEPARATOR2 = "========";
  /**
   * Largest number of paths passed to a single exiftool call in robustExifTool; 250 paths are read
   * as packets of 100, 100 and 50.
   */
  static final int intSizePackets = 100;
  public static final String ID3 = "ID3";
  public static final String XMP = "XMP";
  public static final String TIME = "Create Date";
  public static final String KEYWORDS = "Scene";
  public static final String RATING = "Rating";
  private static final Logger logger = Logger.getLogger(TaggingAPI.class);

  /**
   * Paths with these extensions are left out of packet reads by addToRobustPathList, though they
   * still count as consumed.
   */
  public static final String[] unknown_exiftool = { "pcx", "xpm", "tga" };
  public static final String[] extension_xmp = { "jpg", "jp2", "tiff", "tif", "png", "miff", "ps", "pdf", "psd",
      "dng" };
  public static final String[] extension_id3 = { "mp3", "aiff", "ogg", "flac", "ape" };

  /**
   * Splits on commas and trims each part, so "a, b" gives ["a", "b"]; null gives an empty list,
   * while an empty string gives a list holding one empty string.
   */
  protected static List<String> convertToList(String s) {
    List list = new ArrayList();
    if (s != null) {
      String[] parts = s.split(",");
      for (String str : parts)
        list.add(str.trim());
    }
    return list;
  }

  /**
   * Both steps always run, even when the delete fails, and the result is true only if both
   * exiftool calls returned 0; the old value is removed with -= and the new one appended with +=.
   */
  public static boolean changeTag(List<String> lstrPaths, String strGroup, String strTagName, String strOldValue,
      String strNewValue) {
    boolean bln1 = deleteTag(lstrPaths, strGroup, strTagName, strOldValue);
    boolean bln2 = addTag(lstrPaths, strGroup, strTagName, strNewValue);
    return bln1 && bln2;
  }

  /**
   * Spaces are stripped from the tag name, so "Create Date" becomes -Group:CreateDate-="value";
   * the value is inserted between quotes as given.
   */
  public static boolean deleteTag(List<String> lstrPaths, String strGroup, String strTagName, String strValue) {
    String str = createPathStr(lstrPaths);
    int i = ExternalAPI.executeExifTool("-overwrite_original -" + strGroup + ":"
        + strTagName.trim().replaceAll(" ", "") + "-=\"" + strValue + "\" " + str);
    return i == 0;
  }

  /**
   * Same command form as deleteTag but with +=, which appends the value instead of removing it.
   */
  public static boolean addTag(List<String> lstrPaths, String strGroup, String strTagName, String strValue) {
    String str = createPathStr(lstrPaths);
    int i = ExternalAPI.executeExifTool("-overwrite_original -" + strGroup + ":"
        + strTagName.trim().replaceAll(" ", "") + "+=\"" + strValue + "\" " + str);
    return i == 0;
  }

  /**
   * Uses = to set the value outright; unlike addTag and deleteTag, the group and the value are
   * also trimmed.
   */
  public static boolean writeTag(List<String> lstrPaths, String strGroup, String strMetadataName, String strValue) {
    String str = createPathStr(lstrPaths);
    int i = ExternalAPI.executeExifTool("-overwrite_original -" + strGroup.trim() + ":"
        + strMetadataName.trim().replaceAll(" ", "") + "=\"" + strValue.trim() + "\" " + str);
    return i == 0;
  }

  /**
   * Writes every non-empty photo, video and music tag of the map to all paths in a single exiftool
   * call.
   */
  public static boolean writeTag(List<String> lstrPaths, MetadataMap map) {
    String str = createPathStr(lstrPaths);
    int i = ExternalAPI.executeExifTool("-overwrite_original " + createParamsStr(map) + " " + str);
    return i == 0;
  }

  /**
   * One path is read directly and a failure leaves the result as ""; any other count goes through
   * robustExifTool, so an empty list also yields "".
   */
  public static String readTag(List<String> lstrPaths, String strGroup, String strMetadataName) {
    String str = "";
    if (lstrPaths.size() == 1) {
      String strPath = lstrPaths.get(0);
      try {
        logger.debug("TaggingAPI readFromExifTool start");
        str = ExternalAPI.readFromExifTool(strGroup, strMetadataName, "\"" + strPath + "\"");
      } catch (ExifToolException e) {
        logger.debug("TaggingAPI readTag:" + e.message);
        System.out.println(e.message);
      }
    } else {
      logger.debug("TaggingAPI robustExifTool start");
      str = robustExifTool(lstrPaths, strGroup, strMetadataName);
    }
    return str;
  }

  // Reads the tags in packets of files; if a packet fails, its files are read one by one.
  private static String robustExifTool(List<String> lstrPaths, String strGroup, String strMetadataName) {
    // Collects the output of all packets, each file's part opened by a header line naming its
    // path.
    StringBuffer buffResult = new StringBuffer();
    List remainingPaths = new ArrayList();
    remainingPaths.addAll(lstrPaths);
    List packetPaths = new ArrayList();

    int packetSize = intSizePackets;
    while (remainingPaths.size() > 0) {
      logger.debug("TaggingAPI robustExifTool " + remainingPaths.size());
      packetPaths.clear();
      StringBuffer buffPacket = new StringBuffer();
      // Takes the first packetSize paths, removing from the highest index down so lower indices
      // stay valid; the packet string therefore lists them in reverse order.
      if (remainingPaths.size() >= packetSize) {
        for (int j = packetSize - 1; j >= 0; j--) {
          addToRobustPathList(remainingPaths, packetPaths, buffPacket, j);
          remainingPaths.remove(j);
        }
      } else
        for (int j = remainingPaths.size() - 1; j >= 0; j--) {
          addToRobustPathList(remainingPaths, packetPaths, buffPacket, j);
          remainingPaths.remove(j);
        }
      try {
        String strOutput = ExternalAPI.readFromExifTool(strGroup, strMetadataName, buffPacket.toString());
        // A one-path packet gets an explicit header and closing separator so parseMetadatasMany
        // can still tie its output to the path.
        if (packetPaths.size() == 1)
          strOutput = "======== " + packetPaths.get(0) + "\r\n" + strOutput + "========\r\n";
        buffResult.append(strOutput);
      } catch (ExifToolException e) {
        packetSize = intSizePackets;
        Iterator iterator = packetPaths.iterator();
        while (iterator.hasNext()) {
          String strPath = (String) iterator.next();
          try {
            buffResult.append("======= " + strPath + "\r\n");
            buffResult.append(ExternalAPI.readFromExifTool(strGroup, strMetadataName, "\"" + strPath + "\""));
            buffResult.append("========\r\n");
          } catch (ExifToolException e2) {
            System.out.println(e2.message);
            logger.debug("TaggingAPI robustExifTool " + e2.message);
          }
        }
      }
    }
    return buffResult.toString();
  }

  /**
   * Appends the path quoted and preceded by a space to the packet string and records it in the
   * packet list, unless the extension of the lowercased path is in unknown_exiftool.
   */
  private static void addToRobustPathList(List<String> lstrPaths, List<String> lstrUnmodifiablePaths, StringBuffer p_buffPaths, int p_intIndex) {
    List unknownExtensions = Arrays.asList(unknown_exiftool);
    String strPath = lstrPaths.get(p_intIndex);
    if (!unknownExtensions.contains(FileUtil.getExtension(strPath.toLowerCase()))) {
      p_buffPaths.append(" \"");
      p_buffPaths.append(strPath);
      p_buffPaths.append("\"");
      lstrUnmodifiablePaths.add(strPath);
    }
  }

  /**
   * Each quoted path is put in front of the string built so far, so ["a", "b"] gives "\"b\" \"a\"
   * " with a trailing space; an empty list gives "".
   */
  public static String createPathStr(List<String> lstrPaths) {
    String str = "";
    for (Iterator iterator = lstrPaths.iterator(); iterator.hasNext();) {
      String strPath = (String) iterator.next();
      str = createPathStr(strPath) + " " + str;
    }
    return str;
  }

  public static String createPathStr(String strPath) {
    return "\"" + strPath + "\"";
  }

  protected static void error(String strMessage) {
    System.out.println(strMessage);
  }

  /**
   * True only if the tag exists and holds a non-empty value.
   */
  protected static boolean hasValue(MetadataMap metadataMap, String strGroup, String strMetadataName) {
    Metadata metadata = metadataMap.get(strGroup, strMetadataName);
    return (metadata != null) && (metadata.value != null) && (metadata.value.length() > 0);
  }

  /**
   * Emits -XMP:Name="value" for each non-empty photo or video tag and -ID3:Name="value" for each
   * non-empty music tag, each followed by a space; names are used as listed, without removing
   * spaces.
   */
  protected static String createParamsStr(MetadataMap metadataMap) {
    String str = "";
    for (String strMetadataName : AbstractMetadata.PHOTO_TAGS) {
      if (hasValue(metadataMap, "XMP", strMetadataName)) {
        String strValue = (metadataMap.get("XMP", strMetadataName)).value;
        str = str + "-XMP:" + strMetadataName + "=\"" + strValue + "\" ";
      }
    }
    for (String strMetadataName : AbstractMetadata.VIDEO_TAGS) {
      if (hasValue(metadataMap, "XMP", strMetadataName)) {
        String strValue = (metadataMap.get("XMP", strMetadataName)).value;
        str = str + "-XMP:" + strMetadataName + "=\"" + strValue + "\" ";
      }
    }

    for (String strMetadataName : AbstractMetadata.MUSIC_TAGS) {
      if (hasValue(metadataMap, "ID3", strMetadataName)) {
        String strValue = (metadataMap.get("ID3", strMetadataName)).value;
        str = str + "-ID3:" + strMetadataName + "=\"" + strValue + "\" ";
      }
    }

    return str;
  }

  /**
   * Null or empty output gives an empty map; keys are paths with backslashes turned into slashes,
   * so "C:\x\a.jpg" becomes "C:/x/a.jpg".
   */
  protected static Map<String, MetadataMap> createMapFromExifToolOutput(List<String> lstrPaths, String strGroup, String p_exifToolOutput) {
    Map mapResult = new HashMap();
    if ((p_exifToolOutput == null) || (p_exifToolOutput.length() == 0)) {
      return mapResult;
    }
    // With one path the whole output belongs to that file, so no header splitting is needed.
    if (lstrPaths.size() == 1) {
      for (Iterator iterator = lstrPaths.iterator(); iterator.hasNext();) {
        String str = (String) iterator.next();
        String strPath = str.replaceAll("\\\\", "/");
        MetadataMap metadataMap = parseMetadataOneFile(p_exifToolOutput, strGroup, strPath);
        mapResult.put(strPath, metadataMap);
        DynamicConfig.instance().addMetadatas(strPath, metadataMap);
      }
    } else {
      List metadataMaps = parseMetadatasMany(p_exifToolOutput, strGroup);
      for (Iterator iterator = metadataMaps.iterator(); iterator.hasNext();) {
        MetadataMap metadataMap = (MetadataMap) iterator.next();
        mapResult.put(metadataMap.path, metadataMap);
        DynamicConfig.instance().addMetadatas(metadataMap.path, metadataMap);
      }
      // Any requested path that produced no block still gets an empty MetadataMap, so the result
      // has an entry per path; these placeholders are not passed to DynamicConfig.
      for (Iterator iterator = lstrPaths.iterator(); iterator.hasNext();) {
        String str = ((String) iterator.next()).replaceAll("\\\\", "/");
        if (mapResult.get(str) == null) {
          MetadataMap emptyMap = new MetadataMap();
          emptyMap.path = str;

          mapResult.put(emptyMap.path, emptyMap);
        }
      }
    }
    return mapResult;
  }

  /**
   * Tags seen before the first "---- Group ----" line are stored under strGroup, such as "*" when
   * called through readAllTag.
   */
  public static MetadataMap parseMetadataOneFile(String p_strExifToolOutput, String strGroup, String strPath) {
    if (p_strExifToolOutput == null)
      return null;
    MetadataMap metadataMap = new MetadataMap();
    // Both CR and LF act as delimiters, so empty lines never appear as tokens.
    StringTokenizer lineTokenizer = new StringTokenizer(p_strExifToolOutput, "\r\n");
    String strCurrentGroup = strGroup;
    while (lineTokenizer.hasMoreTokens()) {
      String strLine = lineTokenizer.nextToken();
      // a line "---- Group ----" starts the tags of a new group
      if (strLine.indexOf("----") == 0) {
        // For "---- EXIF ----" the text after the first four dashes is cut at the next "----" and
        // trimmed to "EXIF"; a header line must therefore contain a closing "----".
        String strHeader = strLine.substring(4);
        strHeader = strHeader.substring(0, strHeader.indexOf("----"));
        strCurrentGroup = strHeader.trim();
      } else {
        StringTokenizer tagTokenizer = new StringTokenizer(strLine, ":");
        String strName = "";
        String strValue = "";
        if (tagTokenizer.hasMoreTokens())
          strName = tagTokenizer.nextToken();
        // Parts after the name are joined again with ":" so colons inside a value survive: "Ratio
        // : 4:3" gives name "Ratio" and value "4:3".
        while (tagTokenizer.hasMoreTokens()) {
          strValue = strValue + tagTokenizer.nextToken();
          if (tagTokenizer.hasMoreTokens())
            strValue = strValue + ":";
        }
        strName = strName.trim();
        strValue = strValue.trim();
        // Lines with no name or no value are dropped, which also discards separator lines such as
        // "========".
        if ((strValue.length() > 0) && (strName.length() > 0))
          metadataMap.put(strCurrentGroup, strName, strValue);
      }
    }
    // The stored path uses forward slashes, while addContentaTags still receives the path as
    // given.
    metadataMap.path = strPath.replaceAll("\\\\", "/");
    metadataMap = addContentaTags(strPath, metadataMap);

    return metadataMap;
  }

  /**
   * Adds a Contenta FileName entry, empty defaults for the tags of each media type the path
   * matches, Keywords "" and Rating "0" when absent, and finally a derived XMP Create Date.
   */
  private static MetadataMap addContentaTags(String strPath, MetadataMap par_metadataMap) {
    MetadataMap metadataMap = par_metadataMap;
    metadataMap.put("Contenta", "FileName", strPath.replaceAll("\\\\", "/"));

    if (ImageAPI.isImage(strPath)) {
      metadataMap = setDefaultEmptyString(metadataMap, "XMP", "Creator");
      metadataMap = setDefaultEmptyString(metadataMap, "XMP", "Description");
      metadataMap = setDefaultEmptyString(metadataMap, "XMP", "Location");
      metadataMap = setDefaultEmptyString(metadataMap, "XMP", "Subject");
      metadataMap = setDefaultEmptyString(metadataMap, "XMP", "Title");
    }

    if (MusicAPI.isMusic(strPath)) {
      metadataMap = setDefaultEmptyString(metadataMap, "ID3", "Album");
      metadataMap = setDefaultEmptyString(metadataMap, "ID3", "Artist");
      metadataMap = setDefaultEmptyString(metadataMap, "ID3", "Genre");
      metadataMap = setDefaultEmptyString(metadataMap, "ID3", "Title");
      metadataMap = setDefaultEmptyString(metadataMap, "ID3", "Track");
      metadataMap = setDefaultEmptyString(metadataMap, "ID3", "Year");
    }

    if (VideoAPI.isVideo(strPath)) {
      metadataMap = setDefaultEmptyString(metadataMap, "VIDEO", "Cast");
      metadataMap = setDefaultEmptyString(metadataMap, "VIDEO", "Company");
      metadataMap = setDefaultEmptyString(metadataMap, "VIDEO", "Director");
      metadataMap = setDefaultEmptyString(metadataMap, "VIDEO", "Genre");
      metadataMap = setDefaultEmptyString(metadataMap, "VIDEO", "Language");
      metadataMap = setDefaultEmptyString(metadataMap, "VIDEO", "PlotKeywords");
      metadataMap = setDefaultEmptyString(metadataMap, "VIDEO", "PlotOutline");
      metadataMap = setDefaultEmptyString(metadataMap, "VIDEO", "Title");
      metadataMap = setDefaultEmptyString(metadataMap, "VIDEO", "Writers");
    }

    if (metadataMap.get("XMP", "Keywords") == null) {
      metadataMap.put("XMP", "Keywords", "");
    }

    if (metadataMap.get("XMP", "Rating") == null) {
      metadataMap.put("XMP", "Rating", "0");
    }

    // the first non-empty of these tags becomes the creation date
    List dateSources = new ArrayList();
    // Keys combine group and tag name with "|||" for the one-argument get; the first one found
    // with a non-empty value is copied, so an existing XMP Create Date is kept, otherwise EXIF
    // Create Date, ID3 Year or the file modification time, and none of them leaves the tag unset.
    dateSources.add("XMP|||Create Date");
    dateSources.add("EXIF|||Create Date");
    dateSources.add("ID3|||Year");
    dateSources.add("File|||File Modification Date/Time");
    Iterator iterator = dateSources.iterator();
    while (iterator.hasNext()) {
      String strKey = (String) iterator.next();
      Metadata metadata = metadataMap.get(strKey);
      if ((metadata != null) && (metadata.value != null) && (metadata.value.length() > 0)) {
        metadataMap.put("XMP", "Create Date", metadata.value);
        break;
      }
    }
    return metadataMap;
  }

  /**
   * Only an absent tag or a null value is replaced; an existing empty string is left as it is.
   */
  private static MetadataMap setDefaultEmptyString(MetadataMap par_metadataMap, String strGroup, String strMetadataName) {
    MetadataMap metadataMap = par_metadataMap;
    Metadata metadata = metadataMap.get(strGroup, strMetadataName);
    if ((metadata == null) || (metadata.value == null))
      metadataMap.put(strGroup, strMetadataName, "");
    return metadataMap;
  }

  /**
   * Splits output of the form "======== a.jpg\r\nX: 1\r\n========\r\n" into blocks: here the path
   * is "a.jpg", the block passed to parseMetadataOneFile is "X: 1", and the closing separator has
   * no text after its first eight characters, so it adds no map.
   */
  public static List<MetadataMap> parseMetadatasMany(String p_strExifToolOutput, String strGroup) {
    List metadataMaps = new ArrayList();
    if (p_strExifToolOutput == null) {
      return metadataMaps;
    }
    int i = 0;
    int j = 0;
    String strRemaining = p_strExifToolOutput;

    // each file's output starts with a "======= path" line
    while (j >= 0) {
      j = strRemaining.indexOf("=======");
      // The line end is searched from offset 8 of the remaining text, so a header is expected at
      // its start, which cutting the text at each separator keeps true.
      i = strRemaining.indexOf("\r\n", "======= ".length());
      String strRest = strRemaining.substring(i + 1);
      if ((j >= 0) && (j + "======= ".length() < i)) {
        String strPath = strRemaining.substring(j + "======= ".length(), i).trim();
        MetadataMap metadataMap;
        int k = strRest.indexOf("========");
        // With no further separator, everything after this header belongs to the last file and the
        // loop stops.
        if (k == -1) {
          metadataMap = parseMetadataOneFile(strRemaining.substring(i), strGroup, strPath);
          strRest = "";
          j = -1;
        } else {
          metadataMap = parseMetadataOneFile(strRemaining.substring(i, i + k).trim(), strGroup, strPath);
          strRest = strRest.substring(k);
        }
        metadataMaps.add(metadataMap);
      }
      strRemaining = strRest;
    }

    return metadataMaps;
  }

  /**
   * Reads every group and tag with "*" and sets DynamicConfig.isMetadataLoading while the read and
   * the parsing run.
   */
  public static Map<String, MetadataMap> readAllTag(List<String> lstrPaths) throws Throwable {
    DynamicConfig.isMetadataLoading = true;
    String exifString = readTag(lstrPaths, "*", "*");
    Map metadata = createMapFromExifToolOutput(lstrPaths, "*", exifString);
    DynamicConfig.isMetadataLoading = false;
    return metadata;
  }

  /**
   * Each constant overrides toString with a message for the user; two of them contain a line
   * break.
   */
  public static enum ErrorCode {
    OK {
      @Override
      public String toString() {
        return "No errors occured.";
      }
    },
    NOT_LOADABLE_INPUT {
      @Override
      public String toString() {
        return "Could not load the input image.";
      }
    },
    NOT_LOADABLE_RAW {
      @Override
      public String toString() {
        return "Could not load the RAW image.";
      }
    },
    ERROR_WHILE_LABELING {
      @Override
      public String toString() {
        return "Could not annotate the image.";
      }
    },
    COULD_NOT_CREATE_TEMP {
      @Override
      public String toString() {
        return "Could not create temp folder. \nNo disk space?";
      }
    },
    CANNOT_OVERWRITE {
      @Override
      public String toString() {
        return "The file already exists in the output directory. \nCannot overwrite.";
      }
    },
    CANNOT_READ {
      @Override
      public String toString() {
        return "Could not read the source file.";
      }
    },
    CANNOT_WRITE {
      @Override
      public String toString() {
        return "Could not write to the destination file.";
      }
    },
    COULD_NOT_CREATE_DIR {
      @Override
      public String toString() {
        return "Could not create the output directory.";
      }
    },
    INTERRUPTED {
      @Override
      public String toString() {
        return "Operations aborted.";
      }
    };
  }
}
