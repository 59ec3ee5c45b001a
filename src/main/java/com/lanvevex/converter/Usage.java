/*
 * Gathers statistics about one conversion run (output format, enabled options, registration state,
 * image count, and the extension of one randomly chosen input) and sends them as two HTTP form
 * posts from a background thread. The constructor copies everything from ConvertParameters and the
 * input list; post then reads the sampled file's tags, posts the option summary, and after that
 * posts the metadata. Network errors are only printed, and the responses are read but not used.
 */
package com.lanvevex.converter;

import com.lanvevex.commons.ABTesting;
import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.api.ClientHttpRequest;
import com.lanvevex.commons.api.tagging.PhotoTaggingAPI;
import com.lanvevex.commons.help.RegistrationUtil;
import com.lanvevex.commons.metadata.MetadataMap;
import com.lanvevex.commons.util.FileUtil;
import com.lanvevex.commons.util.Util;
import com.lanvevex.converter.conversion.parameters.ConvertParameters;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

public class Usage {

  /**
   * Computed when the object is built, so Main.info must already be set.
   */
  public int days_spent = RegistrationUtil.nbDaysSinceFirstUse(Main.info);
  private static final boolean doPostUsage = true;
  public boolean facebook;
  public boolean twitter;
  public boolean online;

  private static final String POST_USAGE = "https://www.usage-stats.example/usage.php";
  private static final String POST_METADATA = "https://www.usage-stats.example/insert_metadata.php";

  public String output;
  public boolean rename;
  public boolean subfolder;
  public boolean watermark;
  public boolean dpi;
  public boolean reduce;
  public boolean effect;
  public boolean annotation;
  public boolean pdfalbum;
  public boolean haspaid;
  private String input;
  private int nbimages;
  private String tinyurl;

  private String mime;
  private String bitpersample;
  private String height;
  private String width;
  private String model;
  private String make;
  private String pixelformat;
  private String filename;

  public Usage(ConvertParameters param, List<String> inputList, final boolean facebook,
      final boolean twitter, final boolean online) {
    this.facebook = facebook;
    this.twitter = twitter;
    this.online = online;
    output = param.basicParams.format;
    rename = param.renameParams.doRename;
    subfolder = param.subfoldersParams.doSubfolders;

    reduce = param.basicParams.doReduce;
    // True only when a processing list exists and holds at least one entry.
    effect =
        (param.processingParams.lProcessings != null && param.processingParams.lProcessings.size() > 0);
    watermark = param.watermarkParams.isDoWatermark();
    annotation =
        (param.metadataParams.asProcessings() != null && param.metadataParams.asProcessings().size() > 0);
    dpi = param.basicParams.doDpiResolution;
    pdfalbum = param.pdfParams.doPDFAlbum;

    this.haspaid=CommonConfig.instance().isRegistered();
    this.tinyurl=Main.info.tinyurl;

    // With a null or empty list, nbimages stays 0 and input and filename stay null, which are
    // later sent as "null".
    if (inputList != null && !inputList.isEmpty()) {
      // a random input file is used as the sample for the metadata
      final int rand_int = ThreadLocalRandom.current().nextInt(0, inputList.size());
      this.nbimages = inputList.size();
      this.input = FileUtil.getExtension(inputList.get(rand_int));
      this.filename = inputList.get(rand_int);
    }

    if (this.filename != null) {
      // Backslashes become forward slashes, e.g. "C:\img\a.CR2" becomes "C:/img/a.CR2"; this
      // normalized path is what the metadata lookup uses.
      this.filename=this.filename.replaceAll("\\\\","/");
    }

    if (this.output != null) {
      // Upper-cased so "jpg" and "JPG" are reported the same way.
      this.output = this.output.toUpperCase();
    }
    if (this.input != null) {
      this.input = this.input.toUpperCase();
    }

  }

  /**
   * Flat array of alternating field names and values, so entries must stay in pairs; every value
   * is turned into a string with ""+, so null fields are sent as "null".
   */
  public Object[] getPostObject() {

    return new Object[] {"action", "create", "days_spent", ""+days_spent,

    "facebook", ""+facebook,
    "twitter", ""+twitter,
    "online", ""+online,

    "output", ""+output,
    "rename", ""+rename,
    "subfolder", ""+subfolder,

    "reduce", ""+reduce,
    "effect", ""+effect,
    "watermark", ""+watermark,
    "annotation", ""+annotation,
    "pdfalbum", ""+pdfalbum,
    "haspaid", ""+haspaid,

    "nbimages", ""+nbimages,
    "input", ""+input,

    "tinyurl", ""+tinyurl,
    "os", ""+Util.OS_NAME,
    "experience", ""+ABTesting.abExperience,
    "version", ""+ABTesting.abVersion,

    "secret", "SECRET_PLACEHOLDER"};
  }

  /**
   * Same paired layout as getPostObject; the metadata fields are filled only after
   * loadMetadataFromFilename has run.
   */
  public Object[] getPostObjectContentUserGenerated() {
    return new Object[] {
    "secret", "SECRET_PLACEHOLDER",
    "make", ""+make,
    "model", ""+model,
    "input", ""+input,
    "output", ""+output,
    "width", ""+width,
    "height", ""+height,
    "bitpersample", ""+bitpersample,
    "mime", ""+mime,
    "pixelformat", ""+pixelformat,
    "number", ""+nbimages};
  }

  /**
   * Joins lines with no separator; a read error stops the loop and returns what was read up to
   * that point.
   */
  static private String readInput(final InputStream inputstream) {
    final BufferedReader rd = new BufferedReader(new InputStreamReader(inputstream));
    String line = "";
    final StringBuffer buffer = new StringBuffer();
    while (line != null) {
      try {
        line = rd.readLine();
        if (line != null) {
          buffer.append(line);
        }
      }
      catch (final IOException e) {
        e.printStackTrace();
        break;
      }
    }
    return buffer.toString();
  }

  /**
   * Returns immediately; the thread loads metadata first because the second post depends on it,
   * and sends the two posts one after the other.
   */
  public void post() {

    final Thread t = new Thread(new Runnable() {

      public void run() {
        try {
          // tag reading
          loadMetadataFromFilename(filename);

          final Object[] usageobject = getPostObject();

          final InputStream in = ClientHttpRequest.post(new URL(POST_USAGE), usageobject);

          final String retourUsage = readInput(in);
          in.close();

          final Object[] metadataobject = getPostObjectContentUserGenerated();

          final InputStream inMetadata = ClientHttpRequest.post(new URL(POST_METADATA), metadataobject);
          final String retourMetadata = readInput(inMetadata);
          inMetadata.close();

        }
        catch (final IOException e) {
          System.out.println(e.getMessage());
        }
      }
    });
    t.start();
  }


/**
 * PhotoTaggingAPI.readTag returns a map keyed by the given path, so each lookup must use exactly
 * the same string.
 */
protected void loadMetadataFromFilename(final String _filename) {

  final List<String> filetaggingList = new ArrayList<String>();
  filetaggingList.add(_filename);

  final Map<String, MetadataMap> taggingMap =
  PhotoTaggingAPI.readTag(filetaggingList);

  mime = taggingMap.get(_filename).getImageMime();

  bitpersample = taggingMap.get(_filename).getImageBps();
  height = taggingMap.get(_filename).getImageHeight();
  width = taggingMap.get(_filename).getImageWidth();
  model = taggingMap.get(_filename).getImageCameraModel();
  make = taggingMap.get(_filename).getImageCameraMake();
  pixelformat = taggingMap.get(_filename).getImagePixelFormat();
}

}
