/*
 * Reads, writes and thumbnails image files in many formats through one set of static methods. The
 * is-predicates ask shared filter instances about a file name, and loadImageWithNullReturn uses
 * them in a fixed order to pick a loader. Most loaders run an external tool into a uniquely named
 * temp file, read it back into a QImage and delete it. saveImage mirrors this by choosing a writer
 * from the output extension. The thumbnail methods either reuse the file named by
 * IndexingAPI.getThumbnameFromFilename or load, orient and shrink the image to fit the requested
 * box, while the remaining helpers compose images with QPainter.
 */
package com.lanvevex.commons.api;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.T;
import com.lanvevex.commons.api.tagging.PhotoTaggingAPI;
import com.lanvevex.commons.filter.AllImageFilter;
import com.lanvevex.commons.filter.FreeImageFilter;
import com.lanvevex.commons.filter.HEICFilter;
import com.lanvevex.commons.filter.JPEG2000Filter;
import com.lanvevex.commons.filter.JPEGFilter;
import com.lanvevex.commons.filter.LibRawFilter;
import com.lanvevex.commons.filter.MultipageFilter;
import com.lanvevex.commons.filter.PCDFilter;
import com.lanvevex.commons.filter.PDFFilter;
import com.lanvevex.commons.filter.PSDFilter;
import com.lanvevex.commons.filter.PSFilter;
import com.lanvevex.commons.filter.QRPFilter;
import com.lanvevex.commons.filter.QtImageFilter;
import com.lanvevex.commons.filter.RawImageFilter;
import com.lanvevex.commons.filter.SVGFilter;
import com.lanvevex.commons.filter.StereoImageFilter;
import com.lanvevex.commons.filter.VideoFilter;
import com.lanvevex.commons.filter.WEBPFilter;
import com.lanvevex.commons.metadata.MetadataMap;
import com.lanvevex.commons.parameters.PDFBackgroundParameters;
import com.lanvevex.commons.parameters.PDFForegroundParameters;
import com.lanvevex.commons.util.FileUtil;
import com.lanvevex.commons.util.TextUtil;
import com.lanvevex.commons.util.Util;
import com.trolltech.qt.core.QRect;
import com.trolltech.qt.core.QRectF;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QBrush;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QFont;
import com.trolltech.qt.gui.QFontMetrics;
import com.trolltech.qt.gui.QImage;
import com.trolltech.qt.gui.QImageWriter;
import com.trolltech.qt.gui.QMatrix;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QTextOption;
import com.trolltech.qt.svg.QSvgGenerator;
import com.trolltech.qt.svg.QSvgRenderer;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import javax.imageio.ImageIO;

import jj2000.j2k.decoder.Decoder;
import jj2000.j2k.encoder.Encoder;
import jj2000.j2k.util.ParameterList;
import jj2000.j2k.util.StringFormatException;

import org.apache.log4j.Logger;

/**
 * Loading, saving and thumbnail helpers for the supported image formats.
 */
public final class ImageAPI {

  /**
   * Edge limit in pixels for thumbnails saved by createAndSaveThumbnail, and the square size
   * readSvgSize falls back to when an SVG's dimensions cannot be read.
   */
  public static final int MAX_SIZE_THUMBS = 350;
  private static final Logger logger = Logger.getLogger(ImageAPI.class);
  /**
   * Each filter is created once and shared by every call of its predicate; every predicate passes
   * null as the first argument, so the decision rests on the file name alone.
   */
  private static final AllImageFilter allFilter = new AllImageFilter();
  private static final FreeImageFilter pif = new FreeImageFilter();
  private static final RawImageFilter rawFilter = new RawImageFilter();
  private static final JPEG2000Filter jpeg2000Filter = new JPEG2000Filter();
  private static final JPEGFilter jpegFilter = new JPEGFilter();
  private static final WEBPFilter webpFilter = new WEBPFilter();
  private static final SVGFilter svgFilter = new SVGFilter();
  private static final PSFilter psFilter = new PSFilter();
  private static final QtImageFilter qtFilter = new QtImageFilter();
  private static final PSDFilter psdFilter = new PSDFilter();
  private static final PCDFilter pcdFilter = new PCDFilter();
  private static final PDFFilter pdfFilter = new PDFFilter();
  private static final QRPFilter qrpFilter = new QRPFilter();
  private static final HEICFilter heicFilter = new HEICFilter();
  private static final LibRawFilter librawFilter = new LibRawFilter();
  private static final StereoImageFilter mpoFilter = new StereoImageFilter();

  /**
   * @return true if any image format
   * @param filename filename
   */
  public static boolean isImage(String filename) {
    return allFilter.accept(null, filename);
  }
  /**
   * @return true if any RAW format
   * @param filename filename
   */
  public static boolean isRAW(String filename) {
    return rawFilter.accept(null, filename);
  }
  /**
   * @return true if JPEG or JPG
   * @param filename filename
   */
  public static boolean isJPEG(String filename) {
    return jpegFilter.accept(null, filename);
  }
  /**
   * @return true if JPEG2000
   * @param filename filename
   */
  public static boolean isJPEG2000(String filename) {
    return jpeg2000Filter.accept(null, filename);
  }

  /**
   * @return true if HEIC
   * @param filename filename
   */
  public static boolean isHEIC(String filename) {
    return heicFilter.accept(null, filename);
  }

  /**
   * @return true if format supported by LibRaw
   * @param filename filename
   */
  public static boolean isLibRaw(String filename) {
    return librawFilter.accept(null, filename);
  }

  /**
   * @return true if WEBP
   * @param filename filename
   */
  public static boolean isWEBP(String filename) {
    return webpFilter.accept(null, filename);
  }
  /**
   * @return true if accepted by the FreeImage filter
   * @param filename filename
   */
  public static boolean isFreeImage(String filename) {
    // Used by loadImageWithNullReturn and loadThumbnailIfAvailable to send a file through the
    // fastc conversion path.
    return pif.accept(null, filename);
  }

  /** @return true if SVG */
  public static boolean isSVG(String filename) {
    return svgFilter.accept(null, filename);
  }

  /** @return true if QRP file */
  public static boolean isQRP(String filename) {
    return qrpFilter.accept(null, filename);
  }
  /** @return true if MPO file */
  public static boolean isMPO(String filename) {
    return mpoFilter.accept(null, filename);
  }

  public static boolean isPS(String filename) {
    return psFilter.accept(null, filename);
  }

  public static boolean isPDF(String filename) {
    return pdfFilter.accept(null, filename);
  }

  public static boolean isEPS(String filename) {
    // Uses the PS filter's own EPS check rather than accept, so saveImage can treat EPS apart from
    // plain PS.
    return psFilter.isEPS(filename);
  }


  //-----------------------------------------------------------------------
  /** @return true if suitable for Qt processing */
  public static boolean isQt(String filename) {
    return qtFilter.accept(null, filename);
  }
  /** @return true if PSD */
  public static boolean isPSD(String filename) {
    return psdFilter.accept(null, filename);
  }
  public static boolean isPCD(String filename) {
    return pcdFilter.accept(null, filename);
  }

  /**
   * Load an image and apply the effects of the given parameters.
   * @param filename image file name
   * @param executeConvertParams use convert params (resize, rotate, crop, etc.)
   * @param doAutorotation execute a autorotation
   * @return QImage object
   */
  public static QImage loadImageWithEffect(String filename, ConvertParams executeConvertParams, boolean doAutorotation) {

    // The load uses fresh default parameters so that only autorotation affects it; the caller's
    // parameters reach ImageEffectsAPI.doAll afterwards, and the preprocess step inside the loader
    // sees only defaults.
    ConvertParams cp = new ConvertParams();
    cp.autorotate = doAutorotation;
    QImage img = ImageAPI.loadImageWithNullReturn(filename, cp);
    if (img == null) {
      return null;
    }
    return ImageEffectsAPI.doAll(img, executeConvertParams, filename);
  }

  /**
   * Try to get image extension name for file without extension
   * @param filename file name
   * @return string file extension
   */
  public static String findTypeFromMimeInfo(String filename) {
    // Only files without an extension are inspected; a file that has one, or a MIME type not
    // listed below, yields the empty string.
    String type = "";
    if ("".equals(FileUtil.getExtension(filename))) {
      List<String> photos = new ArrayList<String>();
      photos.add(filename);
      // The tag reader takes a list, so a one-element list is built and the result is looked up
      // under the same filename key.
      Map<String, MetadataMap> info = PhotoTaggingAPI.readTag(photos);
      MetadataMap minfo = info.get(filename);
      String mime = minfo.getImageMime();
      // Three MIME types are mapped to extension names; for example image/x-canon-cr2 gives CR2.
      if ("image/x-nikon-nef".equals(mime)) {
        type = "NEF";
      }
      else if ("image/x-canon-cr2".equals(mime)) {
        type = "CR2";
      }
      else if ("image/jpeg".equals(mime)) {
        type = "JPG";
      }
    }
    return type;
  }

  /**
   * @param filename image file name
   * @param executeConvertParams load parameters
   * @return loaded image or null
   */
  public static QImage loadImageWithNullReturn(String filename, ConvertParams executeConvertParams) {
    // The branches are tried in order and a name accepted by several filters goes to the first
    // match, so RAW wins over FreeImage and FreeImage over every later loader; moving a branch
    // changes which loader handles shared extensions.
    QImage img = null;
    if (ImageAPI.isRAW(filename)) {
      img = ImageAPI.processRAW(filename, executeConvertParams);
    }
    else if (ImageAPI.isFreeImage(filename)) {
      img = ImageAPI.loadFreeImage(filename);
      // Orientation is applied only to a non-empty image, and an empty result is just reported on
      // standard output.
      if (img != null && !img.isNull() && img.width() != 0 && img.height() != 0) {
        if (executeConvertParams.autorotate) {
          img = applyOrientation(filename, img);
        }
      }else{
          System.out.println("ImageAPI::loadImageWithNullReturn1: qimage null");
      }
    }
    else if (ImageAPI.isPS(filename)) {
      img = PSAPI.loadPS(filename);
    }
    else if (ImageAPI.isPDF(filename)) {
      try {
        // PDF pages are rasterised at the dpi held in the parameters, and the password is passed
        // through; an IOException is printed and leaves img null.
        img = PDFAPI.loadPDF(filename, executeConvertParams.dpi, executeConvertParams.password);
      }
      catch (IOException e) {
        e.printStackTrace();
      }
    }
    else if (ImageAPI.isJPEG2000(filename)) {
      img = ImageAPI.loadJPEG2000(filename);
      if (img != null && !img.isNull() && img.width() != 0 && img.height() != 0) {
        if (executeConvertParams.autorotate) {
          img = applyOrientation(filename, img);
        }
      }else{
          System.out.println("ImageAPI::loadImageWithNullReturn2: qimage null");
      }
    }
    else if (ImageAPI.isWEBP(filename)) {
      img = ImageAPI.loadWEBP(filename);
    }
    else if (ImageAPI.isHEIC(filename)) {
      img = ImageAPI.loadHEIC(filename);
    }
    else if (ImageAPI.isLibRaw(filename)) {
      img = ImageAPI.loadLibRaw(filename);
    }
    else if (ImageAPI.isSVG(filename)) {
      img = loadSVG(filename, executeConvertParams);
    }
    else if (ImageAPI.isQRP(filename)) {
      img = QRPAPI.loadQRP(filename);
    }
    else if (ImageAPI.isMPO(filename)) {
        // An MPO holds several images, and only the first one in the returned list is kept.
        img = StereoImageAPI.loadMPO(filename).get(0);
    }
    else if (ImageAPI.isSVG(filename)) {
      img = loadSVG(filename, executeConvertParams);
    }
    else if (VideoAPI.isVideo(filename)) {
      // Video and music files are turned into a still image by their own APIs.
      img = VideoAPI.extractThumbFromVideo(filename);
    }
    else if (MusicAPI.isMusic(filename)) {
        img = MusicAPI.extractThumbFromMusic(filename);
    }
    // The parameters are applied only to a usable image; null or empty results are returned as
    // they are, so callers must test for null and for empty images themselves.
    if (img != null && !img.isNull() && img.width() != 0 && img.height() != 0) {
      // check for resizing of the image
      img = ImageEffectsAPI.preprocess(img, executeConvertParams);
    }else{
        System.out.println("ImageAPI::loadImageWithNullReturn3: qimage null");
    }

    return img;
  }

  protected static QImage loadFreeImage(String filename) {
    // fastc is run with quality 0 into a temp PNG, and success is judged by whether that file
    // exists afterwards, not by the tool's return value.
    String temp = ImageAPI.generateTempFilename("png");
    ExternalAPI.executeFastc(filename, temp, 0);
    File f = new File(temp);
    QImage ret = null;
    if (!f.exists()) {
      if (ImageAPI.isPSD(filename)) { // fallback for PSD files fastc could not convert
        ExternalAPI.executePsd2png(filename, temp);
      }
    }
    // The image is decoded into memory before the temp file is deleted; if neither tool produced a
    // file, null is returned.
    if (f.exists()) {
        ret = new QImage(temp);
        if(ret == null || ret.isNull() || ret.width() == 0 || ret.height() == 0){
            System.out.println("ImageAPI::loadFreeImage: qimage null");
        }
        if (!FileUtil.deleteFile(temp)) {
            System.out.println("problem to delete " + temp);
        }
    }
    return ret;
  }

  /**
   * depending on the file type
   * @return true if the file extension belongs to a format supporting transparency
   */
  public static boolean hasAlphaChannel(String filename) {
    // The decision uses only the lower-cased extension, so 'x.PNG' gives true while the file's
    // contents are never examined.
    String[] formatSupportingTransparency = new String[]{"psd", "png", "gif", "ico", "j2k", "jp2", "tga", "targa"};
    String ext = FileUtil.getExtension(filename).toLowerCase();
    for (String s : formatSupportingTransparency) {
      if (ext.equals(s)) {
        return true;
      }
    }
    return false;
  }

  public static int saveFreeImage(QImage img, String outputFilename, int quality, float gamma) {

    // Three routes: PNG is written by Qt directly; Qt-writable formats and any extension beginning
    // with 'tif' go through QImageWriter; everything else passes through a temp file converted by
    // fastc.
    if (isPNG(outputFilename)) {
      if (!img.save(outputFilename)) {
        System.out.println("saveFreeImage: Cannot save QImage");
        return -1;
      }
      else {
        return 0;
      }
    }
    else {
      String ext = FileUtil.getExtension(outputFilename).toLowerCase();
      if (isQt(outputFilename) || ext.indexOf("tif") == 0) {// tif extensions are written by Qt
        return saveQtImage(img, outputFilename, quality, gamma);
      }
      else {

        //Icon
        if (outputFilename.toLowerCase().endsWith(".ico")) {
          // ICO output is first padded onto a square transparent canvas of a standard icon size by
          // resizeToIcon.
          img = resizeToIcon(img);
        }

        String filenameTemp;
        // A PNG intermediate keeps transparency for targets listed in hasAlphaChannel; other
        // targets go through BMP.
        if (hasAlphaChannel(outputFilename)) {
          filenameTemp = ImageAPI.generateTempFilename("png");
        }
        else {
          filenameTemp = ImageAPI.generateTempFilename("bmp");
        }

        int returnExe = 0;
        logger.debug("img.save(in) " + filenameTemp);

        boolean success = img.save(filenameTemp);
        if (success) {
          logger.debug("ExternalAPI.executeFastc " + outputFilename);
          // fastc's return value becomes the result, while a failed intermediate save gives -1
          // without running the tool.
          returnExe = ExternalAPI.executeFastc(filenameTemp, outputFilename, quality);
        }
        else {
          logger.debug("img.save(in) FAIL");
          returnExe = -1;
        }

        // The intermediate is removed on the success and failure paths alike.
        if (!FileUtil.deleteFile(filenameTemp)) {
          System.out.println("problem to delete " + filenameTemp);
        }
        return returnExe;
      }
    }
  }

  
  /**
   * Unlike the filter-based predicates, this checks only for a lower-cased '.png' suffix; null or
   * empty names give false.
   */
  public static boolean isPNG(String filename) {
    if (filename == null || filename.length() == 0) {
      return false;
    }
      if (filename.toLowerCase().endsWith(".png")) {
          return true;
      } else {
          return false;
      }
  }

  public static QImage loadWEBP(String filename) {
    String temp = ImageAPI.generateTempFilename("png");
    // The tool's status is not checked; if it writes nothing, the QImage read from the missing
    // file is a null image, which callers detect with isNull.
    ExternalAPI.executeWebpLoad(filename, temp);
    QImage img = new QImage(temp);
    FileUtil.deleteFile(temp);
    return img;
  }

  public static QImage loadHEIC(String filename) {
    String temp = ImageAPI.generateTempFilename("jpg");
    // HEIC is dumped to a temp JPEG at quality 95 and read back, and the temp file is deleted
    // after decoding.
    ExternalAPI.executeHeicDump(filename, temp, 95);
    QImage img = new QImage(temp);
    FileUtil.deleteFile(temp);
    return img;
  }

  public static QImage loadLibRaw(String filename) {
    QImage img = null;
    // dcraw is run with the true flag, and the code then looks next to the source for
    // name.thumb.jpg and name.thumb.ppm, reading and deleting each one that exists.
    ExternalAPI.executeDcraw(filename, true);
    String extractName = FileUtil.getPath(filename) + "/" + FileUtil.getName(filename) + ".thumb.jpg";
    String extractName2 = FileUtil.getPath(filename) + "/" + FileUtil.getName(filename) + ".thumb.ppm";
    File f = new File(extractName);
    if (f.exists()) {
      img = new QImage(extractName);
      FileUtil.deleteFile(extractName);
    }
    // The PPM is checked second, so when both files exist the image from the PPM is returned.
    f = new File(extractName2);
    if (f.exists()) {
      img = new QImage(extractName2);
      FileUtil.deleteFile(extractName2);
    }
    return img;
  }

  public static QImage loadJPEG2000(String filename) {
    String temp = ImageAPI.generateTempFilename("jpg");

    // If file is very BIG -> extract a 1400x1400 area
    File inputFile = new File(filename);
    if (inputFile.length() > 5000000L) { // 5 megabytes
      // Files over the limit are only partly decoded: the region passed starts at 700,700 and is
      // 1400 by 1400 pixels.
      ExternalAPI.executeMrsidLimited(filename, temp, new QRect(700, 700, 1400, 1400));
    }
    else {
      String filenameJpeg = temp;
      // MrSID is tried first, and its success is judged only by whether the JPEG exists.
      ExternalAPI.executeMrsid(filename, filenameJpeg);
      File f = new File(filenameJpeg);
      if (!f.exists()) { // fall back to the JJ2000 decoder
        // The fallback writes PPM, so temp is reassigned and the image read at the end comes from
        // the PPM file instead.
        temp = ImageAPI.generateTempFilename("ppm");
        String filenameInPnm = filename;
        String filenameOutPnm = temp;

        String[] args = new String[]{"-i", filenameInPnm, "-o", filenameOutPnm};

        // Create default parameters
        ParameterList defpl = new ParameterList();
        String[][] param = Decoder.getAllParameters();
        // Decoder defaults are gathered from every parameter row whose fourth entry is non-null,
        // keyed by the row's first entry; the -i and -o arguments parsed below override them.
        for (int i = param.length - 1; i >= 0; i--) {
          if (param[i][3] != null) {
            defpl.put(param[i][0], param[i][3]);
          }
        }

        // Check of list of arguments
        ParameterList plist = new ParameterList(defpl); // Use defpl as default values
        try {
          plist.parseArgs(args);
        }
        catch (StringFormatException e) {
          logger.error("An error occured while parsing the arguments:\n" + e.getMessage());

          return null;
        }

        // Instantiate decoder
        Decoder dec = new Decoder(plist);
        dec.setChildProcess(true);

        // Check errors
        if (dec.getExitCode() != 0) {
          logger.error("Error while creating JPEG2000 decoder" + dec.getExitCode());
          return null;
        }

        // Run the decoder
        dec.run();

        // Check errors
        if (dec.getExitCode() != 0) {
          logger.error("Error while running JPEG2000 decoder" + dec.getExitCode());
          dec.exit();
          return null;
        }
        dec.exit();
      }
    }

    // Every successful route ends here with temp naming the JPEG or PPM produced, which is decoded
    // and then deleted.
    QImage img = new QImage(temp);
    if (!FileUtil.deleteFile(temp)) {
      System.out.println("loadJPEG2000: Problem to delete " + temp);
    }
    return img;
  }

  public static int saveJPEG2000(QImage img, String filename, double quality) {
    // The intermediate PPM sits next to the target with the same base name, so a .ppm of that name
    // in the output folder is overwritten and then deleted.
    String outputFilenameTemp = FileUtil.getPath(filename) + "/" + FileUtil.getNameNoExtension(filename) + ".ppm";
    boolean success = img.save(outputFilenameTemp);
    if (!success) {
      System.out.println("Could not convert image " + filename);
      return -1;
    }

    String filenameInPnm = outputFilenameTemp;
    String filenameOutPnm = filename;

    // -rate gets the fraction computed in saveImage; for example quality 80 arrives as 0.8 and is
    // written as "0.8".
    String[] args = new String[]{"-i", filenameInPnm, "-o", filenameOutPnm, "-file_format", "on", "-rate", Double.toString(quality)};

    // Create default parameters
    ParameterList defpl = new ParameterList();
    String[][] param = Encoder.getAllParameters();
    for (int i = param.length - 1; i >= 0; i--) {
      if (param[i][3] != null) {
        defpl.put(param[i][0], param[i][3]);
      }
    }

    // Check of list of arguments
    ParameterList plist = new ParameterList(defpl); // Use defpl as default values
    try {
      plist.parseArgs(args);
    }
    catch (StringFormatException e) {
      logger.error("An error occured while parsing the arguments:\n" + e.getMessage());
      // Every failure path deletes the intermediate PPM before returning -1.
      FileUtil.deleteFile(outputFilenameTemp);
      return -1;
    }

    // Instantiate encoder
    Encoder enc = new Encoder(plist);

    // Check errors
    if (enc.getExitCode() != 0) {
      logger.error("Error while creating JPEG2000 encoder" + enc.getExitCode());
      FileUtil.deleteFile(outputFilenameTemp);
      return -1;
    }

    // Run the encoder
    enc.run();

    // Check errors
    if (enc.getExitCode() != 0) {
      logger.error("Error while running JPEG2000 encoder" + enc.getExitCode());
      FileUtil.deleteFile(outputFilenameTemp);
      return -1;
    }
    if (!FileUtil.deleteFile(outputFilenameTemp)) {
      System.out.println("saveJPEG2000: Problem to delete " + outputFilenameTemp);
    }
    return 0;
  }

  public static int saveWEBP(QImage image, String filename, int quality) {
    // written through an external tool from a temporary PNG
    String temp = ImageAPI.generateTempFilename("png");
    if (!image.save(temp)) {
      System.out.println("saveWEBP: Cannot save QImage");
      return -1;
    }
    // The tool's return value is passed through unchanged as the result.
    int res = ExternalAPI.executeWebpSave(temp, filename, quality);
    FileUtil.deleteFile(temp);
    return res;
  }

  private static int saveHEIC(QImage img, String outputFilename, int quality) {
    // Like WEBP, but different tools
    String temp = ImageAPI.generateTempFilename("png");
    if (!img.save(temp)) {
      System.out.println("saveHEIC: Cannot save QImage");
      return -1;
    }
    // Unlike saveWEBP, the tool's status is discarded and 0 is returned once the PNG intermediate
    // was written.
    ExternalAPI.executeHeicSave(temp, outputFilename, quality);
    FileUtil.deleteFile(temp);
    return 0; // status for now is not available
  }

  public static int saveQtImage(QImage img, String filename, int quality, float gamma) {
    // QImageWriter chooses the format from the file name, and quality and gamma are set before the
    // single write.
    QImageWriter imageWriter = new QImageWriter(filename);
    imageWriter.setQuality(quality);
    imageWriter.setGamma(gamma);

    boolean success = imageWriter.write(img);
    if (!success) {
      System.out.println("Could not convert image " + filename + imageWriter.errorString());
      int code = imageWriter.error().ordinal();
      imageWriter.dispose();
      // On failure the writer's error ordinal is returned, or -1 when that ordinal is 0, so a
      // failed write never returns 0; the writer is disposed on both paths.
      return code != 0 ? code : -1;
    }
    imageWriter.dispose();
    return 0;
  }

  /**
   * Loads with default parameters except for autorotation and applies the placeholder fallbacks of
   * the overload below.
   */
  public static QImage loadImage(String filename, boolean doAutorotation) {
    ConvertParams cp = new ConvertParams();
    cp.autorotate = doAutorotation;
    return loadImage(filename, cp);
  }

  public static QImage loadImage(String filename, ConvertParams executeConvertParams) {
    QImage img = loadImageWithNullReturn(filename, executeConvertParams);

    // A null or non-positive-size result is replaced per type: PS and PDF get a bundled pdf icon,
    // video a video icon, and unknown types a square icon, while QRP and MPO are loaded again
    // through their own APIs.
    if (img == null || img.width() <= 0 || img.height() <= 0) {
      if (ImageAPI.isPS(filename)) {
        img = new QImage("classpath:pdf.png");
      }
      else if (ImageAPI.isPDF(filename)) {
        img = new QImage("classpath:pdf.png");
      }
      else if (ImageAPI.isQRP(filename)) {
        img = QRPAPI.loadQRP(filename);
      }
      else if (ImageAPI.isMPO(filename)) {
          img = StereoImageAPI.loadMPO(filename).get(0);
      }
      else if (VideoAPI.isVideo(filename)) {
        img = new QImage("classpath:iconshock/48/video_48.png");
      }
      else if (T.tr("No_results").equals(filename)) {
        img = new QImage("classpath:iconshock/48/ok_48.png");
      }
      else {
        img = new QImage("classpath:iconshock/48/square_48.png");
      }
    }

    return img;
  }

  protected static QImage loadSVG(String filename, ConvertParams executeConvertParams) {
    // The canvas size comes from readSvgSize, which gives a MAX_SIZE_THUMBS square when the size
    // cannot be parsed.
    QSize size = readSvgSize(filename);

    int width = size.width();
    int height = size.height();

    QImage img = new QImage(new QSize(width, height),
            QImage.Format.Format_ARGB32_Premultiplied);

    // With doReduce and a positive box, an oversized canvas is shrunk keeping aspect ratio before
    // rendering, so the vector data is drawn at the reduced size rather than scaled later; for
    // example 2000x1000 into 500x500 gives 500x250.
    if (executeConvertParams.doReduce && executeConvertParams.width > 0 && executeConvertParams.height > 0 && (width > executeConvertParams.width || height > executeConvertParams.height)) {
      img = img.scaled(executeConvertParams.width, executeConvertParams.height, Qt.AspectRatioMode.KeepAspectRatio);
      width = img.width();
      height = img.height();
    }
    try {
      QPainter painter = new QPainter(img);
      // The viewport matches the final canvas so the renderer fills it, and eraseRect clears the
      // buffer, since a QImage created by size starts with uninitialised pixels.
      painter.setViewport(0, 0, width, height);
      painter.eraseRect(0, 0, width, height);
      QSvgRenderer svgRenderer;

      svgRenderer = new QSvgRenderer();
      svgRenderer.setFramesPerSecond(0);
      svgRenderer.load(filename);
      svgRenderer.render(painter);
      painter.end();
      svgRenderer.dispose();
    }
    catch(Throwable ex) {
      img = null;
    }
    return img;
  }

  /**
   * Rewrites the first width= and height= after the '<svg ' tag with the image's pixel size,
   * keeping the text from the next space onward. For example width="100mm" height="50mm" on a
   * 354x177 image becomes width="354" height="177". The search is case-sensitive, unlike
   * readSvgSize.
   */
  private static void fixSVGWidthHeight(QImage img, String filename) {
    try {
      String svgContent = TextUtil.readTextFile(filename);
      int posSvg = svgContent.indexOf("<svg ");
      // The search starts inside the '<svg ' tag, so only attributes after the tag's opening are
      // found.
      int posWidth = svgContent.indexOf("width=", posSvg + 4);
      int posWidthEnd = svgContent.indexOf(" ", posWidth+7);
      StringBuffer sb = new StringBuffer();
      sb.append(svgContent.substring(0, posWidth+6));
      sb.append("\""+img.width()+"\"");
      sb.append(svgContent.substring(posWidthEnd));

      svgContent = sb.toString();

      posWidth = svgContent.indexOf("height=", posSvg + 4);
      posWidthEnd = svgContent.indexOf(" ", posWidth+8);
      sb = new StringBuffer();
      sb.append(svgContent.substring(0, posWidth+7));
      sb.append("\""+img.height()+"\"");
      sb.append(svgContent.substring(posWidthEnd));

      svgContent = sb.toString();

      TextUtil.saveTextFile(svgContent, filename);
    } catch (FileNotFoundException ex) {
      ex.printStackTrace();
    } catch (IOException ex) {
      ex.printStackTrace();
    }catch (Throwable ex) {
      ex.printStackTrace();
    }
  }

  /**
   * The content is lower-cased and cut down to the opening <svg ...> tag, so width and height
   * attributes of nested elements are never read.
   */
  private static QSize readSvgSize(String filename) {
    try {
      String content = TextUtil.readTextFile(filename);
      content = content.toLowerCase();
      int posSvg = content.indexOf("<svg");
      if (posSvg < 0) {
        return new QSize(MAX_SIZE_THUMBS, MAX_SIZE_THUMBS);
      }
      int posSvgEnd = content.indexOf(">", posSvg+4);
      if (posSvgEnd <= posSvg) {
        return new QSize(MAX_SIZE_THUMBS, MAX_SIZE_THUMBS);
      }
      content = content.substring(posSvg, posSvgEnd+1);
      int posWidth = content.indexOf("width=");
      // The value is taken from just past the opening quote up to the next space, or up to '>'
      // when none follows. For example width="200px" height="100px"> gives 200px" and 100px", and
      // the quotes are stripped below.
      int posWidthEnd = content.indexOf(" ", posWidth+7);
      if (posWidthEnd == -1) {
        posWidthEnd = content.indexOf(">", posWidth+7);
      }
      String widthStr = content.substring(posWidth+7, posWidthEnd);

      posWidth = content.indexOf("height=");
      posWidthEnd = content.indexOf(" ", posWidth+8);
      if (posWidthEnd == -1) {
        posWidthEnd = content.indexOf(">", posWidth+8);
      }
      String heightStr = content.substring(posWidth+8, posWidthEnd);


      widthStr = widthStr.toLowerCase();
      heightStr = heightStr.toLowerCase();
      widthStr = widthStr.replaceAll("'", "");
      widthStr = widthStr.replaceAll("\\\"", "");
      heightStr = heightStr.replaceAll("'", "");
      heightStr = heightStr.replaceAll("\\\"", "");

      // px counts as one unit per pixel; once quotes and px are removed, the units below are
      // checked in order.
      widthStr = widthStr.replaceAll("px", "");
      heightStr = heightStr.replaceAll("px", "");

      // The first unit found in either value picks one factor for both values. For example
      // width="10mm" gives 10 times 3.543307, which is 35.43 and rounds to 35.
      String[] measures = new String[] { "pt",  "pc",  "mm",       "cm",      "in"      };
      Double[] factors =  new Double[] { 1.25,  15.0,  3.543307,     35.43307,  90.0  };
      int factorsIdx = 0;
      for(String measure:measures) {
        if ( (widthStr.indexOf(measure) >= 0) || (heightStr.indexOf(measure) >= 0) ) {
          widthStr = widthStr.replaceAll(measure, "");
          heightStr = heightStr.replaceAll(measure, "");

          Double width = Double.valueOf(widthStr).doubleValue();
          Double height = Double.valueOf(heightStr).doubleValue();

          width = width * factors[factorsIdx];
          height = height * factors[factorsIdx];

          int w = (int)Math.round(width);
          int h = (int)Math.round(height);

          return new QSize(w, h);
        }
        factorsIdx++;
      }

      // Values without a unit are just rounded; for example 199.6 becomes 200.
      int w = (int)Math.round(Double.valueOf(widthStr).doubleValue());
      int h = (int)Math.round(Double.valueOf(heightStr).doubleValue());


      return new QSize(w, h);
    } catch (FileNotFoundException ex) {
      ex.printStackTrace();
    } catch (IOException ex) {
      ex.printStackTrace();
    }catch(NumberFormatException ex) {
      ex.printStackTrace();
    }catch (Throwable ex) {
      ex.printStackTrace();
    }
    return new QSize(MAX_SIZE_THUMBS, MAX_SIZE_THUMBS);
  }

  // The rotation matrix is applied to the thumbnail
  public static ImageWithBoolean extractThumbFromRaw(String filename, int maxWidth, int maxHeight, boolean doAutorotation) {
    // returnedOrientation never changes in this method; when rotation is requested it is applied
    // to the pixels.
    boolean returnedOrientation = true;

    String temp = ImageAPI.generateTempFilename("jpg");

    ConvertParams cp = new ConvertParams();
    cp.doReduce = true;
    cp.width = maxWidth;
    cp.height = maxHeight;

    // freeimageConvert writes a reduced JPEG bounded by maxWidth x maxHeight into a temp file; its
    // status is not checked, only whether the file exists.
    ConvertAPI.freeimageConvert(filename, temp, cp);
    // read thumbnail
    QImage thumb = null;

    File tempFile = new File(temp);
    if (tempFile.exists()) {
      thumb = new QImage(temp);
    }

    if (thumb != null && !thumb.isNull() && thumb.width() != 0 && thumb.height() != 0) {
      if (doAutorotation) {
        //Apply autorotation
        if (thumb != null) {
          // The orientation is looked up with the temp JPEG's name, not the RAW source's, so this
          // must run before the temp file is deleted below.
          thumb = applyOrientation(temp, thumb);
        }
      }
    }
    if (tempFile.exists()) {
      FileUtil.deleteFile(temp);
    }
    ImageWithBoolean ret = null;

    // An empty thumbnail comes back as a null image inside the wrapper rather than a null wrapper,
    // so a caller can read the img field directly, as loadThumbnailIfAvailable does.
    if (thumb == null || thumb.width() == 0 || thumb.height() == 0) {
      ret = new ImageWithBoolean(null, returnedOrientation);
    }
    else {
      ret = new ImageWithBoolean(thumb, returnedOrientation);
    }
    return ret;
  }

  public static QImage rotate(QImage img, double deg) {
    // QImage.transformed sizes the result to the rotated bounds, so 90 or 270 degrees swaps width
    // and height; null or empty images are returned as given.
    QMatrix matrix = new QMatrix();
    matrix.rotate(deg);
    QImage rot = img;
    if (img != null && !img.isNull() && img.width() != 0 && img.height() != 0) {
      rot = img.transformed(matrix);
    }
    return rot;
  }

  private static QImage applyRotation(String orientation, QImage rec) {

    // Orientations 1 to 7 each map to a transform, while index 0 and any other string, null
    // included, leave the image unchanged.
    if (PhotoTaggingAPI.Orientations[1].equals(orientation)) {
      // horizontal mirror
      rec = rec.mirrored(true);
    }
    else if (PhotoTaggingAPI.Orientations[2].equals(orientation)) {
      // rotate 180°
      rec = rotate(rec, 180);
    }
    else if (PhotoTaggingAPI.Orientations[3].equals(orientation)) {
      // vertical mirror
      rec = rec.mirrored(false, true);
    }
    else if (PhotoTaggingAPI.Orientations[4].equals(orientation)) {
      // mirror horizontally and rotate 270°
      rec = rotate(rec.mirrored(true), 270);
    }
    else if (PhotoTaggingAPI.Orientations[5].equals(orientation)) {
      // rotate 90°
      rec = rotate(rec, 90);
    }
    else if (PhotoTaggingAPI.Orientations[6].equals(orientation)) {
      // mirror horizontally and rotate 90°
      rec = rotate(rec.mirrored(true), 90);
    }
    else if (PhotoTaggingAPI.Orientations[7].equals(orientation)) {
      // rotate 270°
      rec = rotate(rec, 270);
    }
    return rec;
  }

  /**
   *
   * @param filename filename
   * @param options extractor options
   * @return extracted thumbnail
   */
  protected static QImage extractRAW(String filename, String options) {
    // THM files are copied to a temp .jpg and read as they are; every other input is developed by
    // fastc into a temp TIFF using the option string. A failed copy skips loading, but the temp
    // path is still deleted.
    boolean fallthrough = false;
    String ext = FileUtil.getExtension(filename);
    String outputFilename;
    if (ext != null && "thm".equals(ext.toLowerCase())) {
      outputFilename = ImageAPI.generateTempFilename("jpg");
      try {
        FileUtil.copyFiles(filename, outputFilename);
      }
      catch (IOException e) {
        fallthrough = true;
      }
    }
    else {
      outputFilename = ImageAPI.generateTempFilename("tiff");
      ExternalAPI.executeFastcEffect(filename, outputFilename, options);
    }

    QImage img = null;
    if (!fallthrough) {
        // If the tool produced nothing, this gives a null QImage rather than null.
        img = new QImage(outputFilename);
    }
    if (!FileUtil.deleteFile(outputFilename)) {
      System.out.println("extractRAW: problem delete " + outputFilename);
    }
    return img;
  }

  protected static QImage processRAW(String filename, ConvertParams executeConvertParams) {
    // The parameters are turned into a finished command-line fragment first, because extractRAW
    // passes options through unparsed.
    String options = interpretRAWParameters(filename, executeConvertParams);
    return extractRAW(filename, options);
  }

  protected static String interpretRAWParameters(String filename, ConvertParams cp) {
    String ext = FileUtil.getExtension(filename).toLowerCase();
    String options = "";
    // cameraWhiteBalance 0 adds -w except for kdc and crw, 1 replaces the options with -a, and
    // other values add nothing. For example a CR2 with value 0 and denoising level 100 gives " -w
    // -n 100.0 ", since the level is printed as a double.
    if (cp.cameraWhiteBalance == 0) {  // from camera
      if ("kdc".equals(ext) || "crw".equals(ext)) {
        options = "" + options + "";
      }
      else {
        options += " -w ";
      }
    }
    else if (cp.cameraWhiteBalance == 1) {
      options = " -a ";
    }
    if (cp.useBrightness) {
      options += " -b " + cp.brightness + " ";
    }
    if (cp.doDenoising) {
      options += " -n " + (double) cp.denoisingLevel + " ";
    }
    if (cp.onlyExtractPreview) {
      options += " -e";
    }
    return options;
  }

  /**
   * @param filename image file name
   * @param maxWidth maximum thumbnail width
   * @param maxHeight maximum thumbnail height
   * @param doAutorotation apply the stored orientation
   * @return thumbnail image
   */
  public static QImage createThumbnail(String filename, int maxWidth, int maxHeight, boolean doAutorotation) {
    // The thumbnail cache is neither read nor written here; createAndSaveThumbnail and
    // createAndCacheThumbnail do that.
    FileUtil.validateFilenameAndCheckIfExists(filename);
    return loadThumbnailIfAvailable(filename, maxWidth, maxHeight, doAutorotation);
  }

  /**
   * Thumbnail shown upright, as for display: the stored orientation is applied
   */
  public static QImage createThumbnail(String filename, int maxWidth, int maxHeight) {
    return createThumbnail(filename, maxWidth, maxHeight, true);
  }

  /**
   * creates the thumbnail for the supplied filename AND saves it under its thumbnail name
   * @param filename image file name
   * @param autorotate apply the stored orientation
   */
  public static QImage createAndSaveThumbnail(String filename, boolean autorotate) {

    FileUtil.validateFilenameAndCheckIfExists(filename);

    // Double slashes are collapsed before the thumbnail name is derived, so both spellings of a
    // path give the same name.
    filename = filename.replace("//", "/");

    String output = IndexingAPI.getThumbnameFromFilename(filename);

    // The saved thumbnail is bounded by MAX_SIZE_THUMBS and is written only if the folder of the
    // thumbnail path exists.
    QImage img = loadThumbnailIfAvailable(filename, MAX_SIZE_THUMBS, MAX_SIZE_THUMBS, autorotate);

    if (null != img && new File(FileUtil.getPath(output)).exists()) {
      img.save(output);
    }
    return img;
  }

  public static QImage createAndCacheThumbnail(String filename, int maxWidth, int maxHeight, boolean autorotate) {
    FileUtil.validateFilenameAndCheckIfExists(filename);

    QImage img = null;

    filename = filename.replace("//", "/");

    String output = IndexingAPI.getThumbnameFromFilename(filename);

    // An existing thumbnail file is returned as it is, without checking it against maxWidth and
    // maxHeight.
    if (new File(output).exists()) {
        img = new QImage(output);
    }
    else {
          img = loadThumbnailIfAvailable(filename, maxWidth, maxHeight, autorotate);

          // the placeholder icon is not cached
          QImage vanishImage= new QImage("classpath:iconshock/48/square_48.png");

        // The placeholder is recognised only by an equal byteCount, so any image with the icon's
        // byte count is also left unsaved.
        if (img != null && img.byteCount() != vanishImage.byteCount() && new File(FileUtil.getPath(output)).exists()) {
          img.save(output);
        }
    }
    return img;
  }

  //--------------------------------------------------------------------------
  protected static QImage resizeToIcon(QImage img) {
    // Picks the largest standard size that either dimension reaches and centres the scaled image
    // on a transparent square of that size. For example 300x150 picks 256 and draws a 256x128
    // image at 0,64; images under 16 pixels on both sides are returned unchanged.
    if (img == null) {
      return null;
    }
    int w = img.width();
    int h = img.height();

    int[] sizes = new int[]{256, 128, 64, 48, 32, 24, 16};
    for (int size : sizes) {
      if (w >= size || h >= size) {
        QImage newImage = img.scaled(new QSize(size, size), Qt.AspectRatioMode.KeepAspectRatio, Qt.TransformationMode.SmoothTransformation);

        // set image transparent
        QImage transparentImage = new QImage(size, size, QImage.Format.Format_ARGB32);
        transparentImage.fill(QColor.transparent.rgba());

        QPainter painter = new QPainter(transparentImage);
        painter.drawImage(size / 2 - newImage.width() / 2, size / 2 - newImage.height() / 2, newImage);
        painter.end();

        return transparentImage;
      }
    }
    return img;
  }

  /**
   * Resize image taking care about size to a thumbnail
   * @param img image to resize
   * @param maxWidth maximum width
   * @param maxHeight maximum height
   * @return the image, reduced if larger than the limits
   * @throws InvalidParameterException if a limit is not positive
   */
  protected static QImage resizeToThumbnail(QImage img, int maxWidth, int maxHeight) {
    // Null passes through before the limits are checked; only reduction happens, so for example
    // 1000x500 into 350x350 gives 350x175.
    if (img == null) {
      return null;
    }
    if (maxWidth <= 0 || maxHeight <= 0) {
      throw new InvalidParameterException("width and height should be >0");
    }

    int width = img.width();
    int height = img.height();

    if (width <= maxWidth && height <= maxHeight) // the resize will only reduce the image
    {
      return img;
    }
    else {
      img = img.scaled(new QSize(maxWidth, maxHeight), Qt.AspectRatioMode.KeepAspectRatio, Qt.TransformationMode.SmoothTransformation);
    }
    return img;
  }

  protected static QImage loadThumbnailIfAvailable(String filename, int maxWidth, int maxHeight, boolean doAutorotation) {

    QImage img = null;
    // The JPEG branch tests the extension exactly, jpg or jpeg in any case, rather than asking the
    // JPEG filter.
    if ("jpg".equals(FileUtil.getExtension(filename).toLowerCase())
            || "jpeg".equals(FileUtil.getExtension(filename).toLowerCase())) {
      // The external thumbnail builder writes the cache file; a null path means it failed and the
      // full image is loaded instead.
      String output = loadJPEGThumbnail(filename);
      if (output == null) {
        img = loadImage(filename, doAutorotation);
      }
      else {
        // The generated file is loaded without rotation, and the orientation is then looked up
        // with the original filename, not the generated one.
        img = loadImage(output, false);
        if (img != null && !img.isNull() && img.width() != 0 && img.height() != 0) {
          if (doAutorotation) {
            img = applyOrientation(filename, img);
          }
        }
      }
    }
    else if (isRAW(filename)) {
        img = extractThumbFromRaw(filename, maxWidth, maxHeight, doAutorotation).img;
    }
    else if (VideoAPI.isVideo(filename)) {
      img = VideoAPI.extractThumbFromVideo(filename);
    }
    else if (ImageAPI.isFreeImage(filename)) {
      ConvertParams cp = new ConvertParams();
      cp.doReduce = true;
      cp.width = maxWidth;
      cp.height = maxHeight;

      String temp;
      // A PNG temp file keeps transparency for formats in hasAlphaChannel, while others use a
      // smaller JPEG.
      if (hasAlphaChannel(filename)) {
        temp = ImageAPI.generateTempFilename("png");
      }
      else {
          temp = ImageAPI.generateTempFilename("jpg");
      }
      ConvertAPI.ErrorCode conversionResult = ConvertAPI.freeimageConvert(filename, temp, cp);

      // If the conversion fails, img stays null; applyOrientation returns null for it and the
      // final size check is skipped.
      if (ConvertAPI.ErrorCode.OK.equals(conversionResult)) {
        // paint transparent images on a white background
        if (hasAlphaChannel(filename)) {
          // The same test that picked the PNG temp name picks this branch, so only PNG
          // intermediates are flattened.
          QImage toFix = new QImage(temp);
          img = new QImage(toFix.width(), toFix.height(), toFix.format());
          img.fill(QColor.white.rgb());
          QPainter painter = new QPainter(img);
          painter.drawImage(0, 0, toFix);
          painter.end();
        }
        else {
          img = new QImage(temp);
        }
      }
      if (doAutorotation) {
        img = applyOrientation(filename, img);
      }
      // The temp file is deleted whether or not the conversion succeeded.
      FileUtil.deleteFile(temp);
    }
    else {
      img = loadImage(filename, doAutorotation);
    }

    if (img != null) {
      // Only oversized results are reduced; smaller ones keep their size.
      if (img.width() > maxWidth || img.height() > maxHeight) {
        img = resizeToThumbnail(img, maxWidth, maxHeight);
      }
    }
    return img;
  }

  /**
   * Applies the orientation stored for the file to the image.
   */
  public static QImage applyOrientation(String filename, QImage result) {
    // The orientation is looked up by file name through ConvertAPI and applied by applyRotation,
    // and null or null-image input is returned untouched.
    if (result != null && !result.isNull()) {
      String orientation = ConvertAPI.getOrientation(filename);
      result = applyRotation(orientation, result);
    }
    return result;
  }

  protected static String loadJPEGThumbnail(String filename) {
    String output = IndexingAPI.getThumbnameFromFilename(filename);

    // Both paths are quoted into one argument string for the builder, and the thumbnail folder is
    // created before the builder runs.
    java.lang.String cmd = " \"" + filename + "\" \"" + output + "\"";

    File outputFile = new File(FileUtil.getPath(output));
    outputFile.mkdirs();

    int result = ExternalAPI.executeThumbnailbuilder(cmd);

    // Exit code 0 makes the cache path the result, and any other code gives null.
    if (result == 0) {
      return output;
    }
    return null;
  }

  public static List<String> getFilters() {
    // Builds '*.ext' patterns from four extension lists in order, so an extension found in more
    // than one list appears more than once.
    List<String> filters = new ArrayList<String>();

    for (String ext : RawImageFilter.getExtensions()) {
      filters.add("*." + ext);
    }
    for (String ext : VideoFilter.getExtensions()) {
      filters.add("*." + ext);
    }
    for (String ext : AllImageFilter.getExtensions()) {
      filters.add("*." + ext);
    }
    for (String ext : JPEG2000Filter.getExtensions()) {
      filters.add("*." + ext);
    }
    return filters;
  }

  /**
   * Create Temp filename with correct path to temp folder
   * @param extension extension of the file
   * @return correct absolute file path
   */
  public static String generateTempFilename(String extension) {
    // The name joins the configured temp folder, a unique id and the extension, which lets calls
    // that run at the same time avoid sharing a temp file as long as the ids differ.
    return (FileUtil.correctDirectorySeparator(CommonConfig.instance().tempFolder() + "/" + Util.generateUniqueId() + "." + extension));
  }

  /**
   * Create an image for the screen
   * Resize it to fit the current screen
   * @param filename image file name
   * @return QImage object with correct size
   */
  public static QImage createImageForScreen(String filename)
  {
    // The image is loaded without autorotation and bounded by the screen size reported by AWT's
    // default toolkit.
    FileUtil.validateFilenameAndCheckIfExists(filename);
    
    Dimension currentScreenResolution = Toolkit.getDefaultToolkit().getScreenSize();

    QImage img = loadImage(filename, false); //DO NOT AUTO ROTATE

    if (img == null) {
      return null;
    }

    int width = img.width();
    int height = img.height();

    if (width <= currentScreenResolution.width && height <= currentScreenResolution.height) // the resize will only reduce the image
    {
      // A fitting image is returned as a copy, and larger ones are scaled down keeping aspect
      // ratio.
      return img.copy();
    }

    return img.scaled(new QSize(currentScreenResolution.width, currentScreenResolution.height), Qt.AspectRatioMode.KeepAspectRatio, Qt.TransformationMode.SmoothTransformation);
  }

  public static QImage loadThumbnail(String filename, boolean doAutorotation) {
    FileUtil.validateFilenameAndCheckIfExists(filename);

    filename = filename.replace("//", "/");

    String output = IndexingAPI.getThumbnameFromFilename(filename);

    File outputFile = new File(output);
    // Only a missing thumbnail file triggers creation at MAX_SIZE_THUMBS, with saving; an existing
    // one is read back as it is.
    if (!FileUtil.checkIfExists(output)) { //thumbnail may not yet have been created
      return ImageAPI.createAndSaveThumbnail(filename, doAutorotation);
    }

    return new QImage(output);
  }

  //-------------------------------------------------------------------------
  public static int saveSVG(QImage img, String filename) {

    // The raster is embedded into an SVG document by QSvgGenerator, and the result is always 0.
    QSvgGenerator gen = new QSvgGenerator();
    gen.setFileName(filename);
    gen.setSize(new QSize(img.width(), img.height()));


    QPainter painter = new QPainter();
    painter.begin(gen);
    painter.drawImage(0, 0, img);
    painter.end();
    gen.dispose();

    // This must follow painter.end and dispose, because the file is read back and its width and
    // height attributes are rewritten to the pixel size.
    fixSVGWidthHeight(img, filename);

    return 0;
  }

  public static int saveImage(QImage img, String filename) {
    return saveImage(img, filename, new ConvertParams());
  }
  public static int saveImage(QImage img, String filename, ConvertParams params) {
    int result;
    int quality = params.quality;
    float gamma = params.gamma;
    File f = new File(FileUtil.getPath(filename));
    // The output folder is created before any writer runs, so writers may assume it exists.
    f.mkdirs();

    if (isJPEG2000(filename)) {
      // quality 1..100 is mapped to a rate of 0.01..1.0
      double quality2 = 0.01;
      double quality3 = (double) (quality);

      // Out-of-range quality falls back to 0.01; for example 85 gives 0.85, while 0 or 150 give
      // 0.01.
      if (quality3 > 0 && quality3 <= 100) {
        quality2 = quality3 / 100.0;
      }
      result = saveJPEG2000(img, filename, quality2);
    }
    else if(isWEBP(filename)) {
      result = saveWEBP(img, filename, quality);
    }
    else if(isHEIC(filename)) {
      result = saveHEIC(img, filename, quality);
    }
    else if(isPS(filename)) {
      // EPS targets are embedded as JPEG only when doEmbedAsJPEG is set; otherwise PS and EPS both
      // go through savePS.
      if (isEPS(filename) && params.doEmbedAsJPEG) {
        result = PSAPI.embedAsJPEG(img, filename);
      }
      else {
        result = PSAPI.savePS(img, filename);
      }
    }
    else if (isSVG(filename)) {
      result = saveSVG(img, filename);
    }
    else {
      // Every extension not matched above, PNG and Qt formats included, is handled by
      // saveFreeImage.
      result = saveFreeImage(img, filename, quality, gamma);
    }

    return result;
  }

  public static QImage convertSwingToQImage(BufferedImage bi) {
    QImage res = null;
    // The conversion round-trips through a temp PNG written by ImageIO and read by Qt.
    String temp = ImageAPI.generateTempFilename("png");
    try {

      boolean hasWritten = ImageIO.write(bi, "png", new File(temp));
      if (hasWritten) {
        res = new QImage(temp);
        if (!FileUtil.deleteFile(temp)) {
          System.out.println("convertSwingToQImage: problem delete " + temp);
        }
      }
    }
    catch (IOException ex) {
      ex.printStackTrace();
    }
    // A failed write or an IOException gives the square placeholder icon instead of null.
    if (res == null) {
      res = new QImage("classpath:iconshock/48/square_48.png");
    }
    return res;
  }

  public static BufferedImage convertQImageToSwing(QImage img) {
    BufferedImage bufferedImage = null;
    // Qt writes a temp PNG that ImageIO reads back, the reverse of convertSwingToQImage.
    String temp = ImageAPI.generateTempFilename("png");
    boolean isOK = true;
    isOK = img.save(temp);
    if (isOK) {
      File f = new File(temp);
      try {
        bufferedImage = ImageIO.read(f);
      }
      catch (IOException ex) {
        System.out.println("cant access file" + f);
        ex.printStackTrace();
      }
      if (!FileUtil.deleteFile(temp)) {
        System.out.println("convertQImageToSwing: problem delete " + temp);
      }
    }
    // If either step fails, a blank TYPE_INT_RGB image of the same size is returned, so the method
    // never returns null.
    if (bufferedImage == null) {
      bufferedImage = new BufferedImage(img.width(), img.height(), BufferedImage.TYPE_INT_RGB);
    }
    return bufferedImage;
  }

  /**
   * Scale image to fit rect with keep aspect ratio and fill empty space with white
   * @param img image to scale to fit rect
   * @param rect rect to paint image
   * @return copy of the image with or without changes
   */
  public static QImage fitInRectWithWhiteBackground(QImage img, QRect rect) {
    // The image is scaled to fit inside the rect keeping aspect ratio and drawn on a white canvas
    // of the rect's size at the half-gap minus one, clamped at 0. For example a 400x200 image in a
    // 300x300 rect becomes 300x150 drawn at 0,74.
    int w = rect.width();
    int h = rect.height();
    QImage newImg = img.scaled(w, h, Qt.AspectRatioMode.KeepAspectRatio, Qt.TransformationMode.SmoothTransformation);

    int x = (w - newImg.width()) / 2 - 1;
    int y = (h - newImg.height()) / 2 - 1;
    if (x < 0) {
      x = 0;
    }
    if (y < 0) {
      y = 0;
    }
    
    QImage newImage = new QImage(new QSize(w, h), QImage.Format.Format_ARGB32_Premultiplied);
    QPainter p = new QPainter(newImage);
    p.fillRect(0, 0, w, h, new QBrush(new QColor(255, 255, 255)));
    p.drawImage(x, y, newImg);
    p.end();
    // The scaled copy is disposed only after the painter has ended, because drawImage has already
    // copied its pixels into the canvas.
    newImg.dispose();
    return newImage;
  }
  
  public static QImage fitInRect(QImage img, QRect rect) {
    int w = rect.width();
    int h = rect.height();
    // Same placement and white fill as fitInRectWithWhiteBackground, using the QColor.white
    // constant.
    QImage newImg = img.scaled(w, h, Qt.AspectRatioMode.KeepAspectRatio, Qt.TransformationMode.SmoothTransformation);

    int x = (w - newImg.width()) / 2 - 1;
    int y = (h - newImg.height()) / 2 - 1;
    if (x < 0) {
      x = 0;
    }
    if (y < 0) {
      y = 0;
    }

    QImage newImage = new QImage(new QSize(w, h), QImage.Format.Format_ARGB32_Premultiplied);
    QPainter p = new QPainter(newImage);
    p.fillRect(0, 0, w, h, new QBrush(QColor.white));
    p.drawImage(x, y, newImg);
    p.end();
    newImg.dispose();
    return newImage;
  }

  public static QImage fitInRect(QImage img, QRect rect, QColor background) {
    int w = rect.width();
    int h = rect.height();
    QImage newImg = img.scaled(w, h, Qt.AspectRatioMode.KeepAspectRatio, Qt.TransformationMode.SmoothTransformation);

    int x = (w - newImg.width()) / 2 - 1;
    int y = (h - newImg.height()) / 2 - 1;
    if (x < 0) {
      x = 0;
    }
    if (y < 0) {
      y = 0;
    }

    QImage newImage = new QImage(new QSize(w, h), QImage.Format.Format_ARGB32_Premultiplied);
    QPainter p = new QPainter(newImage);
    QBrush brush;
    // A null background falls back to white; placement matches the other two overloads.
    if (background != null) {
      brush = new QBrush(background);
    }
    else {
      brush = new QBrush(QColor.white);
    }
    p.fillRect(0, 0, w, h, brush);
    p.drawImage(x, y, newImg);
    p.end();
    newImg.dispose();
    return newImage;
  }

  //-------------------------------------------------------------------------
  public static void addFilename(QPainter p,
                                 String filename,
                                 QRect targetBounds,
                                 PDFForegroundParameters fbpp) {
    // Black and the built-in pattern are used when fbpp or its colour or pattern is null.
    QColor foreColor = QColor.black;
    String pattern = "%%%name%%%";
    if (fbpp != null) {
      if (fbpp.color() != null) {
        foreColor = fbpp.color();
      }
      if (fbpp.pattern != null) {
        pattern = fbpp.pattern;
      }
    }
    
    String name = interpretFilenamePattern(filename, pattern);
    int nbCaracters = name.length();
    QFontMetrics fm = new QFontMetrics(p.font());
    QRect rect = fm.boundingRect(name);
    int w = rect.width();
    int allowable = targetBounds.width() - 1;
    // Over-wide names are cut from the front: nb estimates by proportion how many characters fit,
    // and toCut leaves room for the ellipsis. For example 40 characters measuring 400 px in a 201
    // px wide box give nb 20 and toCut 24, so '...' plus the last 16 characters is drawn.
    if (w > allowable) {
      // cut the beginning of the name so that the rest fits
      int nb = nbCaracters * allowable / w;
      int toCut = nbCaracters + 4 - nb;
      if (toCut > 0 && toCut < name.length()) {
        name = "..." + name.substring(toCut);
      }
    }

    int hh = targetBounds.height();
    int x = targetBounds.x();
    int y = targetBounds.y();


    // The text box starts at the bottom edge of targetBounds and is one font line tall, so the
    // caption sits below the area, centred on its width.
    QRectF filenameRect = new QRectF(x, y + hh, allowable, fm.height());
    QTextOption opt = new QTextOption();
    opt.setAlignment(Qt.AlignmentFlag.AlignHCenter, Qt.AlignmentFlag.AlignTop);

    p.setPen(foreColor);
    p.drawText(filenameRect, name, opt);
  }

  //-------------------------------------------------------------------------
  public static void addWatermark(QPainter painter,
                                  int w,
                                  int h,
                                  String filename,
                                  PDFBackgroundParameters bpp) {
    // Non-positive sizes return before the painter is touched.
    if (w <= 0 || h <= 0) {
      return;
    }
    addWatermarkNew(painter, w, h, filename, bpp);
  }

  //-------------------------------------------------------------------------
  public static void addWatermarkNew(QPainter painter,
                                     int width,
                                     int height,
                                     String filename,
                                     PDFBackgroundParameters bpp) {
    // Painter state is saved here and restored on both exits. If the area is smaller than the logo
    // in either direction, the logo is reduced into a square of the smaller side. If it is wider,
    // the logo is scaled to the full width keeping its ratio; otherwise, when the widths are
    // equal, it is scaled to the full height.
    painter.save();
    QImage image = new QImage("classpath:transparency-logo-watermark.png");

    int windowWidth = image.width();
    int windowHeight = image.height();
    QImage image2 = null;
    int w2 = 0;
    int h2 = 0;
    if (width < windowWidth || height < windowHeight) {
      int size = width < height ? width : height;
      image2 = resizeToThumbnail(image, size, size);
      if (image2 == null) {
        painter.restore();
        return;
      }
      w2 = image2.width();
      h2 = image2.height();
    }
    else if (width > windowWidth) {
      // For example a 400x100 logo on an 800x600 area gives r = 4, so it is scaled to 800x200 and
      // drawn at y = 200.
      float r = windowWidth / (float) windowHeight;
      image2 = image.scaled(width, (int) (width / r));
      w2 = image2.width();
      h2 = image2.height();
    }
    else {
      float r = windowWidth / (float) windowHeight;
      image2 = image.scaled((int) (height * r), height);
      w2 = image2.width();
      h2 = image2.height();
    }

    // vertically centered, left aligned
    int y = (height - h2) / 2;
    int x = 0;
    // y is clamped when the scaled logo is taller than the area, so the top of the logo stays
    // visible.
    if (y < 0) {
      y = 0;
    }
    if (x < 0) {
      x = 0;
    }
    QRectF rect = new QRectF(x, y, w2, h2);
    painter.drawImage(rect, image2);
    painter.restore();
  }

  //-------------------------------------------------------------------------
  private static QFont getLargeFont() {
    // Bold Verdana at 22 pixels with antialiasing preferred; the two variants below differ only in
    // pixel size, 14 and 9.
    QFont font = new QFont();
    font.setFamily("Verdana");
    font.setBold(true);
    font.setPixelSize(22);
    font.setStyleStrategy(QFont.StyleStrategy.PreferAntialias);
    return font;
  }

  private static QFont getSmallFont() {
    QFont font = new QFont();
    font.setFamily("Verdana");
    font.setBold(true);
    font.setPixelSize(14);
    font.setStyleStrategy(QFont.StyleStrategy.PreferAntialias);
    return font;
  }

  private static QFont getSmallerFont() {
    QFont font = new QFont();
    font.setFamily("Verdana");
    font.setBold(true);
    font.setPixelSize(9);
    font.setStyleStrategy(QFont.StyleStrategy.PreferAntialias);
    return font;
  }

  private static QTextOption getWatermarkTextOption() {
    QTextOption res = new QTextOption();
    res.setAlignment(Qt.AlignmentFlag.AlignRight, Qt.AlignmentFlag.AlignBottom);
    return res;
  }

  //-------------------------------------------------------------------------
  public static QTextOption getCenteredTextOption() {
    QTextOption res = new QTextOption();
    res.setAlignment(Qt.AlignmentFlag.AlignHCenter, Qt.AlignmentFlag.AlignCenter);
    return res;
  }

  //-------------------------------------------------------------------------

  public static QImage createBackground(int originalWidth, int originalHeight, QImage img, int mode, QRect targetRect) {
    // Composes on a white canvas of targetRect's size, then stretches the result to originalWidth
    // x originalHeight, ignoring aspect ratio, when the sizes differ. Mode 1 stretches img over
    // the canvas, 2 centres it without enlarging, and any other value tiles it.
    int w = targetRect.width();
    int h = targetRect.height();

    QImage newImg = new QImage(w, h, QImage.Format.Format_ARGB32_Premultiplied);
    QPainter painter = new QPainter(newImg);

    painter.fillRect(0, 0, w, h, new QBrush(QColor.white));

    int newWidth = img.width();
    int newHeight = img.height();

    int counterW;
    int counterH;

    switch (mode) {
      case 1: // stretch
        painter.drawImage(new QRect(0, 0, w, h), img);
        break;

      case 2: // center

        int x = 0;
        int y = 0;
        int width = w;
        int height = h;
        // A dimension at least as large as the canvas is drawn at canvas size from 0, so it is
        // squeezed, not cropped; for example a 500x100 image on a 300x300 canvas is drawn 300x100
        // at 0,100.
        if (newWidth < w) {
          width = newWidth;
          x = (w - width) / 2;
        }
        if (newHeight < h) {
          height = newHeight;
          y = (h - height) / 2;
        }
        painter.drawImage(new QRect(x, y, width, height), img);

        break;

      default: // tile
        // Tiles step by the image size until they pass the canvas plus one tile, and the zero-size
        // guards keep the loops from running forever on an empty image.
        for (counterW = 0; newWidth > 0 && counterW < w + newWidth; counterW = counterW + newWidth) {
          for (counterH = 0; newHeight > 0 && counterH < h + newHeight; counterH = counterH + newHeight) {
            painter.drawImage(new QRect(counterW, counterH, newWidth, newHeight), img);
          }
        }
        break;
    }

    painter.end();

    if (w != originalWidth || h != originalHeight) {
      newImg = newImg.scaled(originalWidth, originalHeight, Qt.AspectRatioMode.IgnoreAspectRatio, Qt.TransformationMode.SmoothTransformation);
    }
    return newImg;
  }

  public static QImage createImageFromColor(int width, int height, QColor foreColor) {
    // The fill covers the whole canvas, so none of the uninitialised pixels of the new image
    // remain.
    QImage img = new QImage(width, height, QImage.Format.Format_ARGB32_Premultiplied);
    QPainter p = new QPainter(img);
    p.fillRect(0, 0, width, height, new QBrush(foreColor));
    p.end();
    return img;
  }

  public static boolean isPotentiallyMultipage(String filename) {
    // A new filter is built on every call instead of being shared like the filters above.
    return new MultipageFilter().accept(null, filename);
  }

  public static QImage createTextFromColor(int w, int h, String filename, PDFForegroundParameters fbp) {
    // The canvas is 20 pixels taller than asked, leaving room for the caption addFilename draws
    // below the w x h box; with a null filename or fbp it is returned unfilled.
    QImage img = new QImage(w, h + 20, QImage.Format.Format_ARGB32_Premultiplied);

    if (filename == null || fbp == null) {
      return img;
    }

    // The fill is white, so text drawn in fbp's colour stands out, or black when fbp's colour is
    // white.
    QColor textColor = QColor.white;
    if (QColor.white.equals(fbp.color())) {
      textColor = QColor.black;
    }

    QPainter p = new QPainter(img);
    p.fillRect(0, 0, w, h + 20, new QBrush(textColor));

    if (filename != null && fbp != null) {
      QRect newRect = new QRect(0, 0, w, h);
      addFilename(p, filename, newRect, fbp);
      p.end();
    }
    else {
      p.end();
    }
    return img;
  }

  /**
   * Create a file name string based on a pattern
   * @param filename filename with path
   * @param pattern pattern template for the file name
   * @return created file name string
   */
  private static String interpretFilenamePattern(String filename, String pattern) {
    // Replacements run in order as regular expressions, so 'name.ext' gets the full file name
    // before 'name' gets the name without extension, and 'none' is removed; quoteReplacement keeps
    // $ and backslashes in file names literal.
    String renamed = pattern.
            replaceAll("name.ext", Matcher.quoteReplacement(FileUtil.getName(filename))).
            replaceAll("name", Matcher.quoteReplacement(FileUtil.getNameNoExtension(filename))).
            replaceAll("none", "");

    return renamed;
  }

  public static QColor determineBackground(QImage imageToTest) {
    if (imageToTest == null || imageToTest.isNull()) {
      return null;
    }
    // Only the top-left and bottom-right pixels are compared; if they are equal, their ARGB value
    // becomes the background colour, and otherwise the result is null.
    int[] indexOfCorners = new int[]{0, 0, imageToTest.width() - 1, imageToTest.height() - 1};
    QColor res = null;
    int rgb = imageToTest.pixel(indexOfCorners[0], indexOfCorners[1]);
    int rgb2 = imageToTest.pixel(indexOfCorners[2], indexOfCorners[3]);
    if (rgb == rgb2) {
      res = new QColor(rgb);
    }
    return res;
  }
}
