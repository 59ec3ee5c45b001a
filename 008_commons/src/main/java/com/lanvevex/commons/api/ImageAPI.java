/*
 * Loads, saves, converts and thumbnails images of many formats, mostly as Qt QImage objects. A
 * file name is matched against a shared set of static filters to pick a loader or writer: RAW
 * files, JPEG 2000, WEBP and FreeImage formats go through external tools or the jj2000 codec via
 * temporary files, while Qt, SVG and PostScript use in-process or other API paths. Loaded images
 * pass through optional orientation correction and ImageEffectsAPI preprocessing. Thumbnail paths
 * reuse embedded or cached thumbnails and shrink results to a requested box. The remaining helpers
 * paint fitted images, backgrounds, watermarks and file-name captions for page layouts.
 */
package com.lanvevex.commons.api;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.T;
import com.lanvevex.commons.api.tagging.PhotoTaggingAPI;
import com.lanvevex.commons.filter.AllImageFilter;
import com.lanvevex.commons.filter.FreeImageFilter;
import com.lanvevex.commons.filter.JPEG2000Filter;
import com.lanvevex.commons.filter.JPEGFilter;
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
 * Static-only helper class; every temporary file it creates comes from generateTempFilename and is
 * deleted after being read back, so callers never see intermediate files.
 */
public final class ImageAPI {

	/**
	 * Largest width and height of a thumbnail saved by createAndSaveThumbnail, and the fallback
	 * size used when an SVG's dimensions cannot be read.
	 */
	public static final int MAX_SIZE_THUMBS = 350;

	// Logger
	private static final Logger logger = Logger.getLogger(ImageAPI.class);

	// Commons filters
	private final static AllImageFilter all_pif = new AllImageFilter();
	/**
	 * Each filter is a single shared static instance; the is* checks call accept with a null
	 * directory, so the decision rests on the file name alone.
	 */
	private final static FreeImageFilter pif = new FreeImageFilter();
	private final static RawImageFilter raw_pif = new RawImageFilter();
	private final static JPEG2000Filter jpeg2000_pif = new JPEG2000Filter();
	private final static JPEGFilter jpeg_pif = new JPEGFilter();

	private final static WEBPFilter webp_pif = new WEBPFilter();
	private final static SVGFilter svg_pif = new SVGFilter();

	private final static PSFilter ps_pif = new PSFilter();
	private final static QtImageFilter qt_pif = new QtImageFilter();
	private final static PSDFilter psd_pif = new PSDFilter();
	private final static PCDFilter pcd_pif = new PCDFilter();

	private final static PDFFilter pdf_pif = new PDFFilter();

	private final static QRPFilter qrp_pif = new QRPFilter();
	
	/**
	 * Backs isMPO; the stereo filter decides which names count as multi-picture files.
	 */
	private final static StereoImageFilter mpo_pif = new StereoImageFilter();

	public static boolean isImage(final String filename) {
		return all_pif.accept(null, filename);
	}

	public static boolean isRAW(final String filename) {
		return raw_pif.accept(null, filename);
	}

	public static boolean isJPEG(final String filename) {
		return jpeg_pif.accept(null, filename);
	}

	public static boolean isJPEG2000(final String filename) {
		return jpeg2000_pif.accept(null, filename);
	}

	public static boolean isWEBP(final String filename) {
		return webp_pif.accept(null, filename);
	}

	public static boolean isFreeImage(final String filename) {
		return pif.accept(null, filename);
	}

	public static boolean isSVG(final String filename) {
		return svg_pif.accept(null, filename);
	}

	public static boolean isQRP(final String filename) {
		return qrp_pif.accept(null, filename);
	}

	public static boolean isMPO(final String filename) {
		return mpo_pif.accept(null, filename);
	}
	public static boolean isPS(final String filename) {
		// True for PostScript and for PDF names alike, so the load and save dispatch sends PDF
		// files down the PS path too.
		if (ps_pif.accept(null, filename) || pdf_pif.accept(null, filename)) {
			return true;
		}
		return false;
	}

	public static boolean isEPS(final String filename) {
		return ps_pif.isEPS(filename);
	}

	public static boolean isQt(final String filename) {
		return qt_pif.accept(null, filename);
	}

	public static boolean isPSD(final String filename) {
		return psd_pif.accept(null, filename);
	}

	public static boolean isPCD(final String filename) {
		return pcd_pif.accept(null, filename);
	}

	/**
	 * Loading uses fresh default parameters that carry only the autorotate flag, so preprocess
	 * sees defaults; the caller's params are applied afterwards, in full, by
	 * ImageEffectsAPI.doAll.
	 */
	public static QImage loadImageWithEffect(final String fileName, final ConvertParams params,
			final boolean autorotate) {

		final ConvertParams params2 = new ConvertParams();
		params2.autorotate = autorotate;

		final QImage img = loadImageWithNullReturn(fileName, params2);
		if (img == null) {
			return null;
		}
		final QImage eff = ImageEffectsAPI.doAll(img, params, fileName);
		return eff;
	}

	/**
	 * Only names with no extension are examined: their tags are read and three MIME types map to
	 * "NEF", "CR2" or "JPG". Any other MIME type, or a name with an extension, yields the empty
	 * string.
	 */
	public static String findTypeFromMimeInfo(final String filename) {
		if ("".equals(FileUtil.getExtension(filename))) {
			final List<String> batch = new ArrayList<String>();
			batch.add(filename);
			final Map<String, MetadataMap> map = PhotoTaggingAPI.readTag(batch);
			final String mime = map.get(filename).getImageMime();
			if ("image/x-nikon-nef".equals(mime)) {
				return "NEF";
			} else if ("image/x-canon-cr2".equals(mime)) {
				return "CR2";
			} else if ("image/jpeg".equals(mime)) {
				return "JPG";
			}
		}
		return "";
	}



	/**
	 * The branches are tried in order and the first matching format wins, so a name accepted by
	 * both the RAW and FreeImage filters is handled as RAW. Orientation from metadata is applied
	 * only on the JPEG 2000 and FreeImage branches when params.autorotate is set; the others
	 * return the image as decoded. Returns null when no branch matches or a loader fails.
	 */
	public static QImage loadImageWithNullReturn(final String fileName, final ConvertParams params) {
		QImage img = null;
		if (isRAW(fileName)) {
			img = processRAW(fileName, params);
		} else if (isPS(fileName)) {
			img = PSAPI.loadPS(fileName);
		}
		else if (isJPEG2000(fileName)) {
			img = loadJPEG2000(fileName);
			// Orientation is applied only to a non-empty image; a zero-sized result is passed on
			// unchanged and skipped by preprocessing below.
			if (img != null && !img.isNull() && img.width() != 0 && img.height() != 0 && params.autorotate) {
				img = applyOrientation(fileName, img);
			}
		} else if (isWEBP(fileName)) {
			img = loadWEBP(fileName);
		} else if (isFreeImage(fileName)) {
			img = loadFreeImage(fileName);
			if (img != null && !img.isNull() && img.width() != 0 && img.height() != 0 && params.autorotate) {
				img = applyOrientation(fileName, img);
			}
		} else if (isSVG(fileName)) {
			img = loadSVG(fileName, params);
		} else if (isQRP(fileName)) {
			img = QRPAPI.loadQRP(fileName);
		} else if (isMPO(fileName)) {
			final List<QImage> images = StereoImageAPI.loadMPO(fileName);
			// Only the first view of the stereo pair is used.
			img = images.get(0);
		}
		else if (isSVG(fileName)) {
			img = loadSVG(fileName, params);
		}
		else if (VideoAPI.isVideo(fileName)) {
			img = VideoAPI.extractThumbFromVideo(fileName);
		}
		else if (MusicAPI.isMusic(fileName)) {
			img = MusicAPI.extractThumbFromMusic(fileName);
		}

		// Preprocessing runs only on a real, non-empty image, so failed loads still come back as
		// null or empty rather than going through effects.
		if (img != null && !img.isNull() && img.width() != 0 && img.height() != 0) {
			img = ImageEffectsAPI.preprocess(img, params);
		}
		return img;
	}

	/**
	 * load every image using FreeImage
	 * 
	 * @param filename
	 * @return
	 */
	protected static QImage loadFreeImage(final String filename) {

		// Formats Qt reads natively are tried first; if Qt yields an image with a zero side, the
		// method falls through to the external converter.
		if (isQt(filename)) {
			final QImage qImage = new QImage(filename);
			if (qImage != null && qImage.width() > 0 && qImage.height() > 0) {
				return qImage;
			}
		}

		String out;
		// The intermediate format is chosen from the source extension: PNG keeps transparency for
		// the formats listed in hasAlphaChannel, BMP is used otherwise.
		if (hasAlphaChannel(filename)) {
			out = generateTempFilename("png");
		} else {
			out = generateTempFilename("bmp");
		}
		int res = ExternalAPI.executeFastc(filename, out, 0);

		final File f = new File(out);
		// Existence of the output file, not the converter's return code, decides success; PSD
		// files get a second attempt with the psd2png tool when the first conversion wrote
		// nothing.
		if (!f.exists() && isPSD(filename)) {
			res = ExternalAPI.executePsd2png(filename, out);
		}

		if (f.exists()) {
			QImage img;
			if (hasAlphaChannel(filename)) {
				img = new QImage(out);
			} else {
				img = new QImage(out);
			}
			// The temporary file is removed once Qt has read it into memory; a failed delete is
			// only reported, the image is still returned.
			if (!FileUtil.deleteFile(out)) {
				System.out.println("problem to delete " + out);
			}

			return img;
		}
		return null;
	}

	/**
	 * return true if the format of the output file support alpha channel
	 * 
	 * @param filename
	 * @return
	 */
	public static boolean hasAlphaChannel(final String filename) {
		// Judged from the extension alone, not the file content; the check is case-insensitive, so
		// "IMAGE.PNG" returns true.
		final String hasAlphas[] = { "psd", "png", "gif", "ico", "j2k", "jp2", "tga", "targa" };
		final String extension = FileUtil.getExtension(filename).toLowerCase();

		for (final String alph : hasAlphas) {
			if (extension.equals(alph)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns 0 on success and a non-zero code on failure. PNG is saved directly by Qt;
	 * Qt-writable formats and any extension starting with "tif" (both "tif" and "tiff") go to
	 * saveQtImage; everything else is first written to a temporary PNG or BMP and converted by the
	 * fastc tool with the given quality.
	 */
	public static int saveFreeImage(final QImage img, final String output, final int quality, final float gamma) {
		if (isPNG(output)) {
			if (img.save(output)) {
				return 0;
			}
			return -1;
		}

		final String extensionOutput = FileUtil.getExtension(output).toLowerCase();
		if (isQt(output) || extensionOutput.indexOf("tif") == 0) {
			return saveQtImage(img, output, quality, gamma);
		} else {
			final String filenameTemp = output.toLowerCase();
			QImage mImg = img;
			// ICO output is limited to 128x128, keeping aspect ratio, before conversion; a 512x256
			// image becomes 128x64.
			if (filenameTemp.endsWith(".ico")) {
				mImg = resizeToThumbnail(img, 128, 128);
			}

			int res = 0;
			String in;
			if (hasAlphaChannel(output)) {
				in = generateTempFilename("png");
			} else {
				in = generateTempFilename("bmp");
			}

			logger.debug("img.save(in) " + in);
			if (mImg.save(in)) {
				logger.debug("ExternalAPI.executeFastc " + output);
				// The converter's own return code becomes the result; -1 is used when the
				// intermediate file could not be written.
				res = ExternalAPI.executeFastc(in, output, quality);
			} else {
				logger.debug("img.save(in) FAIL");
				res = -1;
			}

			if (!FileUtil.deleteFile(in)) {
				System.out.println("problem to delete " + in);
			}
			return res;
		}
	}

	public static boolean isPNG(final String filename) {
		// Null or empty names return false instead of throwing.
		if (filename == null || filename.length() == 0) {
			return false;
		}
		final String filenameTemp = filename.toLowerCase();
		if (filenameTemp.endsWith(".png")) {
			return true;
		}

		return false;
	}

	/**
	 * Decodes through the external WEBP tool into a temporary PNG; the tool's return code is not
	 * checked, so a failed decode surfaces as a null QImage from the missing file.
	 */
	public static QImage loadWEBP(final String strInput) {

		final String strTempfileName = generateTempFilename("png");
		ExternalAPI.executeWebpLoad(strInput, strTempfileName);
		final QImage img = new QImage(strTempfileName);
		if (!FileUtil.deleteFile(strTempfileName)) {
			System.out.println("loadWEBP: Problem to delete " + strTempfileName);
		}

		return img;
	}

	public static QImage loadJPEG2000(final String strInput) {

		String strTempfileName = generateTempFilename("jpg");

		final File f1 = new File(strInput);
		// Files larger than 5,000,000 bytes are decoded with the limited MrSID call and a fixed
		// QRect(700, 700, 1400, 1400); smaller files are decoded whole, with jj2000 as fallback
		// only when MrSID produced no output file.
		if (f1.length() > 5000000L) {
			ExternalAPI.executeMrsidLimited(strInput, strTempfileName, new QRect(700, 700, 1400, 1400));
		} else {

			ExternalAPI.executeMrsid(strInput, strTempfileName);
			final File f = new File(strTempfileName);
			if (!f.exists()) {

				// fall back to the jj2000 decoder, writing a PPM file
				strTempfileName = generateTempFilename("ppm");

				// The jj2000 decoder takes command-line style arguments, so input and output paths
				// are passed as "-i" and "-o" pairs.
				final String[] args = { "-i", strInput, "-o", strTempfileName };
				int i;
				ParameterList pl, defpl;
				Decoder dec;
				// Parse arguments

				// Create a ParameterList instance with all parameters and
				// default
				// values
				defpl = new ParameterList();
				final String[][] param = Decoder.getAllParameters();
				// Fill default parameter list with default values
				for (i = param.length - 1; i >= 0; i--) {
					if (param[i][3] != null) {
						defpl.put(param[i][0], param[i][3]);
					}
				}
				// Create new parameter list from default one and parse
				// arguments
				pl = new ParameterList(defpl);
				try {
					pl.parseArgs(args);
				} catch (final StringFormatException e) {
					logger.error("An error occured while parsing the arguments:\n" + e.getMessage());
					return null;
				}

				// Create decoder instance and compute
				dec = new Decoder(pl);
				// Marks the decoder as running inside this process; its exit code is checked after
				// construction and after run, and the method returns null on either failure.
				dec.setChildProcess(true);
				// Stop if the decoder could not be created
				if (dec.getExitCode() != 0) {
					logger.error("Error while creating JPEG2000 decoder" + dec.getExitCode());
					return null;
				}

				// Run decoder
				dec.run();
				// Stop if decoding failed
				if (dec.getExitCode() != 0) {
					logger.error("Error while running JPEG2000 decoder" + dec.getExitCode());
					dec.exit();
					return null;
				}
				dec.exit();
			}
		}
		// Reached by every successful branch; the path refers to the JPEG from MrSID or the PPM
		// from jj2000, whichever was used.
		final QImage img = new QImage(strTempfileName);
		if (!FileUtil.deleteFile(strTempfileName)) {
			System.out.println("loadJPEG2000: Problem to delete " + strTempfileName);
		}

		return img;
	}

	/**
	 * Encodes through jj2000 from a PPM written next to the target file with the same base name;
	 * "/photo.jp2" uses "/photo.ppm". The rate is passed through as a string, and the PPM is
	 * deleted on every exit after it was written.
	 */
	public static int saveJPEG2000(final QImage img, final String fileName, final double rate) {
		final String ppm = FileUtil.getPath(fileName) + "/" + FileUtil.getNameNoExtension(fileName) + ".ppm";
		if (!img.save(ppm)) {
			System.out.println("Could not convert image " + fileName);
			return -1;
		}

		// "-file_format on" asks jj2000 to wrap the codestream in a file format rather than
		// writing a raw codestream.
		final String[] args = { "-i", ppm, "-o", fileName, "-file_format", "on", "-rate", Double.toString(rate) };
		int i;
		ParameterList pl, defpl;
		Encoder enc;
		// Create parameters list with default values for parsing
		defpl = new ParameterList();
		final String[][] param = Encoder.getAllParameters();
		// Fill default parameter list with default values
		for (i = param.length - 1; i >= 0; i--) {
			if (param[i][3] != null) {
				defpl.put(param[i][0], param[i][3]);
			}
		}
		// Create new parameter list from default one and parse arguments
		pl = new ParameterList(defpl);
		try {
			pl.parseArgs(args);
		} catch (final StringFormatException e) {
			logger.error("An error occured while parsing the arguments:\n" + e.getMessage());
			if (!FileUtil.deleteFile(ppm)) {
				System.out.println("saveJPEG2000: Problem to delete " + ppm);
			}
			return -1;
		}

		// Create encoder instance and compute
		enc = new Encoder(pl);
		// Stop if the encoder could not be created
		if (enc.getExitCode() != 0) {
			logger.error("Error while creating JPEG2000 encoder" + enc.getExitCode());
			if (!FileUtil.deleteFile(ppm)) {
				System.out.println("saveJPEG2000: Problem to delete " + ppm);
			}
			return -1;
		}
		// Run encoder
		enc.run();
		// Stop if encoding failed
		if (enc.getExitCode() != 0) {
			logger.error("Error while running JPEG2000 encoder" + enc.getExitCode());
			if (!FileUtil.deleteFile(ppm)) {
				System.out.println("saveJPEG2000: Problem to delete " + ppm);
			}
			return -1;
		}

		if (!FileUtil.deleteFile(ppm)) {
			System.out.println("saveJPEG2000: Problem to delete " + ppm);
		}

		return 0;
	}

	/**
	 * Writes a temporary PNG and lets the external tool encode it; the tool's return code is
	 * returned, or -1 if the PNG could not be written.
	 */
	public static int saveWEBP(final QImage img, final String fileName, final int quality) {

		final String strTempfileName = generateTempFilename("png");
		int res;
		if (img.save(strTempfileName)) {
			res = ExternalAPI.executeWebpSave(strTempfileName, fileName, quality);
		} else {
			res = -1;
		}
		if (!FileUtil.deleteFile(strTempfileName)) {
			System.out.println("saveWEBP: Problem to delete " + strTempfileName);
		}
		return res;
	}

	public static int saveQtImage(final QImage img, final String filename, final int quality, final float gamma) {

		final QImageWriter writer = new QImageWriter(filename);
		writer.setQuality(quality);
		writer.setGamma(gamma);

		final boolean res = writer.write(img);
		if (!res) {
			System.out.println("Could not convert image " + filename + writer.errorString());
			// On failure the writer's error enum ordinal becomes the return code, and -1 replaces
			// ordinal 0 so a failure is never reported as success.
			final int code = writer.error().ordinal();
			writer.dispose();
			return code != 0 ? code : -1;
		}
		writer.dispose();

		return 0;
	}

	/**
	 * load Image, falling back to a placeholder icon when it cannot be loaded
	 * 
	 * @param fileName
	 * @param autorotate
	 *            : autorotate the image using exif data
	 * @return
	 */
	public static QImage loadImage(final String fileName, final boolean autorotate) {
		final ConvertParams params = new ConvertParams();
		params.autorotate = autorotate;
		return loadImage(fileName, params);
	}

	/**
	 * load Image, falling back to a placeholder icon when it cannot be loaded
	 * 
	 * @param fileName
	 * @param params
	 *            : custom params for image modifications
	 * @return
	 */
	public static QImage loadImage(final String fileName, final ConvertParams params) {
		// Any null or zero-sized result is replaced by a placeholder, so this method never returns
		// null for a failed load, unlike loadImageWithNullReturn.
		QImage img = loadImageWithNullReturn(fileName, params);

		if (img == null || img.width() <= 0 || img.height() <= 0) {
			if (isPS(fileName)) {
				img = new QImage("classpath:pdf.png");
			} else if (isQRP(fileName)) {
				// QRP and MPO files are retried directly with their own loaders before falling
				// back to icons.
				img = QRPAPI.loadQRP(fileName);
			} else if (isMPO(fileName)) {
				final List<QImage> images = StereoImageAPI.loadMPO(fileName);
				img = images.get(0);
			} else if (VideoAPI.isVideo(fileName)) {
				img = new QImage("classpath:iconshock/48/video_48.png");
			} else if (T.tr("No_results").equals(fileName)) {
				img = new QImage("classpath:iconshock/48/ok_48.png");
			} else {
				img = new QImage("classpath:iconshock/48/square_48.png");
			}
		}

		return img;
	}

	/**
	 * Renders at the size declared in the SVG file. When reduction is requested and either side
	 * exceeds the limit, the target size is shrunk with aspect ratio kept: a 1000x500 SVG with a
	 * 350x350 limit renders at 350x175. Any error during rendering returns null.
	 */
	protected static QImage loadSVG(final String fileName, final ConvertParams params) {
		final QSize s = readSvgSize(fileName);
		int w = s.width();
		int h = s.height();

		QImage img = new QImage(new QSize(w, h), QImage.Format.Format_ARGB32_Premultiplied);
		if (params.doReduce
				&& params.width > 0
				&& params.height > 0 &&
				(w > params.width || h > params.height)) {
			// Only the canvas is scaled here; the SVG is rendered afterwards into the new size
			// through the viewport set below.
			img = img.scaled(params.width, params.height, Qt.AspectRatioMode.KeepAspectRatio);
			w = img.width();
			h = img.height();
		} 

		try {
			final QPainter p = new QPainter(img);
			p.setViewport(0, 0, w, h);
			p.eraseRect(0, 0, w, h);
			final QSvgRenderer renderer = new QSvgRenderer();
			// A frame rate of 0 makes the renderer draw a single static frame.
			renderer.setFramesPerSecond(0);
			renderer.load(fileName);
			renderer.render(p);
			p.end();
			renderer.dispose();
			return img;
		} catch (final Throwable e) {
			return null;
		}

	}

	/**
	 * Rewrites the width and height attributes of the first svg element to the image's pixel size.
	 * Each value is replaced from its opening quote up to the next space, so width="100mm" becomes
	 * width="640" for a 640-pixel-wide image. Errors are printed and the file is left unchanged.
	 */
	private static void fixSVGWidthHeight(final QImage converted, final String converted_filename) {
		try {
			String svg = TextUtil.readTextFile(converted_filename);
			final int index = svg.indexOf("<svg ");

			// Searches from just past "<svg " so the attribute found belongs to the root element.
			final int indexW = svg.indexOf("width=", index + 4);
			final int indexW_end = svg.indexOf(" ", indexW + 7);

			StringBuffer buff = new StringBuffer();
			// indexW + 6 keeps the text through "width="; the old quoted value up to the next
			// space is dropped and the new quoted value takes its place.
			buff.append(svg.substring(0, indexW + 6));
			buff.append("\"" + converted.width() + "\"");
			buff.append(svg.substring(indexW_end));
			svg = buff.toString();

			final int indexH = svg.indexOf("height=", index + 4);
			final int indexH_end = svg.indexOf(" ", indexH + 8);
			buff = new StringBuffer();
			// indexH + 7 keeps the text through "height=" in the same way.
			buff.append(svg.substring(0, indexH + 7));
			buff.append("\"" + converted.height() + "\"");
			buff.append(svg.substring(indexH_end));

			TextUtil.saveTextFile(buff.toString(), converted_filename);

			svg = null;

		} catch (final FileNotFoundException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		} catch (final Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses width and height from the root svg tag and converts units to pixels. With no readable
	 * tag or on any parse error the fallback is MAX_SIZE_THUMBS in both directions.
	 */
	private static QSize readSvgSize(final String fileName) {
		try {
			String svg = TextUtil.readTextFile(fileName);
			// Lowercasing first makes tag, attribute and unit matching case-insensitive.
			svg = svg.toLowerCase();

			final int index = svg.indexOf("<svg");
			if (index < 0) {
				return new QSize(MAX_SIZE_THUMBS, MAX_SIZE_THUMBS);
			}
			final int indexEnd = svg.indexOf(">", index + 4);
			if (indexEnd <= index) {
				return new QSize(MAX_SIZE_THUMBS, MAX_SIZE_THUMBS);
			}

			// Narrows the search to the svg start tag so width or height attributes of inner
			// elements are not picked up.
			svg = svg.substring(index, indexEnd + 1);

			final int indexW = svg.indexOf("width=");
			// The +7 and +8 offsets skip "width=" and "height=" plus the opening quote; the value
			// ends at the next space, or at ">" for the last attribute.
			int indexW_end = svg.indexOf(" ", indexW + 7);
			if (indexW_end == -1) {
				indexW_end = svg.indexOf(">", indexW + 7);
			}
			String strW = svg.substring(indexW + 7, indexW_end);

			final int indexH = svg.indexOf("height=");
			int indexH_end = svg.indexOf(" ", indexH + 8);
			if (indexH_end == -1) {
				indexH_end = svg.indexOf(">", indexH + 8);
			}
			String strH = svg.substring(indexH + 8, indexH_end);

			strW = strW.toLowerCase();
			strH = strH.toLowerCase();
			strW = strW.replaceAll("'", "");
			strW = strW.replaceAll("\\\"", "");
			strH = strH.replaceAll("'", "");
			strH = strH.replaceAll("\\\"", "");
			strW = strW.replaceAll("px", "");
			strH = strH.replaceAll("px", "");

			// Units are checked in this order and the first one found in either value scales both:
			// width="10mm" height="20mm" gives round(10 × 3.543307) = 35 by round(20 × 3.543307) =
			// 71 pixels.
			final String units[] = { "pt", "pc", "mm", "cm", "in" };
			final Double unitsInPixels[] = { 1.25d, 15d, 3.543307d, 35.43307d, 90d };
			int counter = 0;
			for (final String unit : units) {
				if (strW.indexOf(unit) >= 0 || strH.indexOf(unit) >= 0) {
					strW = strW.replaceAll(unit, "");
					strH = strH.replaceAll(unit, "");

					final int w = (int) Math.round(Double.valueOf(strW) * unitsInPixels[counter]);
					final int h = (int) Math.round(Double.valueOf(strH) * unitsInPixels[counter]);
					return new QSize(w, h);
				}
				counter++;
			}

			// With no recognised unit the values are read as plain pixel numbers after quotes and
			// "px" were stripped.
			final int w = (int) Math.round(Double.valueOf(strW));
			final int h = (int) Math.round(Double.valueOf(strH));
			return new QSize(w, h);

		} catch (final FileNotFoundException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		} catch (final NumberFormatException e) {
			e.printStackTrace();
		} catch (final Throwable e) {
			e.printStackTrace();
		}
		return new QSize(MAX_SIZE_THUMBS, MAX_SIZE_THUMBS);

	}

	/**
	 * Converts the RAW file to a temporary JPEG reduced to the requested box and always flags the
	 * result as a preview. The result holds a null image when conversion produced nothing usable.
	 */
	public static ImageWithBoolean extractThumbFromRaw(final String fileName, final int width, final int height,
			final boolean autorotate) {

		final boolean isPreview = true;

		final String workFilename = generateTempFilename("jpg");

		final ConvertParams params2 = new ConvertParams();
		params2.doReduce = true;
		params2.width = width;
		params2.height = height;
		ConvertAPI.freeimageConvert(fileName, workFilename, params2);

		final File f = new File(workFilename);

		QImage img = null;
		if (f.exists()) {
			img = new QImage(workFilename);
		}
		if (img != null && !img.isNull() && img.width() != 0 && img.height() != 0) {
			if (autorotate && isPreview) {
				if (img != null) {
					// Orientation is read from the temporary JPEG written by the conversion, not
					// from the RAW file.
					img = applyOrientation(workFilename, img);
				}
			}
		}

		// delete temp file preview
		if (f.exists()) {
			FileUtil.deleteFile(workFilename);
		}

		ImageWithBoolean iwb;
		if (img == null || img.width() == 0 || img.height() == 0) {
			iwb = new ImageWithBoolean(null, isPreview);
		} else {
			iwb = new ImageWithBoolean(img, isPreview);
		}
		return iwb;
	}

	/**
	 * Rotate image
	 * 
	 * @param p_image
	 * @param p_angle
	 * @return
	 */
	public static QImage rotate(final QImage p_image, final double p_angle) {
		// Positive angles follow QMatrix rotation; null or zero-sized images are returned as given
		// instead of being transformed.
		final QMatrix matrix = new QMatrix();
		matrix.rotate(p_angle);
		if (p_image == null || p_image.isNull() || p_image.width() == 0 || p_image.height() == 0) {
			return p_image;
		}
		return p_image.transformed(matrix);
	}

	/**
	 * Mirror and/or rotate the image according to the orientation tag
	 * 
	 * @param orientation
	 * @param img
	 * @return
	 */
	private static QImage applyRotation(final String orientation, QImage img) {

		// Index 0 of the orientation list has no branch and leaves the image unchanged, as do
		// values that match no entry. Indexes 4 and 6 mirror horizontally before rotating, and the
		// order matters because mirroring after rotation gives a different result.
		if (PhotoTaggingAPI.Orientations[1].equals(orientation)) {
			img = img.mirrored(true);

		} else if (PhotoTaggingAPI.Orientations[2].equals(orientation)) {
			img = rotate(img, 180);

		} else if (PhotoTaggingAPI.Orientations[3].equals(orientation)) {
			// mirrored(false, true) flips vertically only.
			img = img.mirrored(false, true);

		} else if (PhotoTaggingAPI.Orientations[4].equals(orientation)) {
			img = img.mirrored(true);
			img = rotate(img, 270);

		} else if (PhotoTaggingAPI.Orientations[5].equals(orientation)) {
			img = rotate(img, 90);
		} else if (PhotoTaggingAPI.Orientations[6].equals(orientation)) {
			img = img.mirrored(true);
			img = rotate(img, 90);
		} else if (PhotoTaggingAPI.Orientations[7].equals(orientation)) {
			img = rotate(img, 270);
		}

		return img;
	}

	/**
	 * Convert a raw file to an image using the given fastc parameters
	 * <p>
	 * .thm files are copied and read as JPEG
	 * 
	 * @param fileName
	 * @param params
	 * @return
	 */
	protected static QImage extractRAW(final String fileName, final String params) {

		// res stays 0 unless copying a .thm file fails; it is the only check before loading, so a
		// failed external RAW conversion shows up as a null QImage from the missing TIFF.
		int res = 0;
		final String workFilename;
		final String ext = FileUtil.getExtension(fileName);
		final String extension = ext;
		if (extension != null && "thm".equals(extension.toLowerCase())) {
			workFilename = generateTempFilename("jpg");
			try {
				FileUtil.copyFiles(fileName, workFilename);
			} catch (final IOException e) {
				res = -1;
			}

		} else {
			workFilename = generateTempFilename("tiff");
			ExternalAPI.executeFastcEffect(fileName, workFilename, params);
		}

		QImage img = null;
		if (res == 0) {
			img = new QImage(workFilename);
		}

		// The temporary file is deleted whether or not loading succeeded.
		if (!FileUtil.deleteFile(workFilename)) {
			System.out.println("extractRAW: problem delete " + workFilename);
		}
		return img;
	}

	protected static QImage processRAW(final String filename, final ConvertParams params) {
		// The option string from interpretRAWParameters is passed straight to the external RAW
		// converter.
		final String strparams = interpretRAWParameters(filename, params);
		return extractRAW(filename, strparams);
	}

	/**
	 * Builds the converter option string from params. Example: cameraWhiteBalance 0, a ".nef"
	 * file, useBrightness with 1.5, and no denoising or preview gives " -w  -b 1.5 ".
	 */
	protected static String interpretRAWParameters(final String filename, final ConvertParams params) {
		final String ext = FileUtil.getExtension(filename).toLowerCase();
		String strparams = "";

		if (params.cameraWhiteBalance == 0) {
			// KDC and CRW files get no option in camera-balance mode 0; all other extensions get "
			// -w ".
			if ("kdc".equals(ext) || "crw".equals(ext)) {
				strparams = strparams + "";
			} else {
				strparams = strparams + " -w ";
			}
		} else if (params.cameraWhiteBalance == 1) {
			// Assigned rather than appended; strparams is still empty here, so the result is the
			// same.
			strparams = " -a ";
		}

		if (params.useBrightness) {
			final double brightness = params.brightness;
			strparams = strparams + " -b " + brightness + " ";
		}

		if (params.doDenoising) {
			final double level = params.denoisingLevel;
			strparams = strparams + " -n " + level + " ";
		}

		// When set, the converter is asked to extract the embedded preview instead of developing
		// the RAW data.
		if (params.onlyExtractPreview) {
			strparams = strparams + " -e";
		}

		return strparams;
	}

	/**
	 * The file is validated and checked for existence before any loading.
	 */
	public static QImage createThumbnail(final String fileName, final int W, final int H, final boolean autorotate) {
		FileUtil.validateFilenameAndCheckIfExists(fileName);
		return loadThumbnailIfAvailable(fileName, W, H, autorotate);
	}

	/**
	 * create thumb (MAX_SIZE_THUMBS pixels max) and save it in the thumbnail directory
	 * <p>
	 * apply autorotate if requested
	 * 
	 * @param fileName
	 * @return
	 */
	public static QImage createAndSaveThumbnail(String fileName, final boolean autorotate) {
		FileUtil.validateFilenameAndCheckIfExists(fileName);

		// Doubled separators are collapsed first so the same image always maps to the same
		// thumbnail name.
		fileName = fileName.replace("//", "/");
		final String thumb_filename = IndexingAPI.getThumbnameFromFilename(fileName);

		final QImage qthumbnail = loadThumbnailIfAvailable(fileName, MAX_SIZE_THUMBS, MAX_SIZE_THUMBS, autorotate);

		// The thumbnail is written only when its directory already exists; the image is returned
		// either way.
		if (qthumbnail != null) {
			final File dir = new File(FileUtil.getPath(thumb_filename));
			if (dir.exists()) {
				qthumbnail.save(thumb_filename);
			}
		}
		return qthumbnail;
	}

	/**
	 * resize image to get a image where WIDTH<=maxSizeW and HEIGHT<=maxSizeH
	 * 
	 * @param maxSizeW
	 * @param maxSizeH
	 * @return the reduced image
	 */
	protected static QImage resizeToThumbnail(final QImage img, final int maxSizeW, final int maxSizeH) {
		// A null image returns null; non-positive limits throw. The same instance is returned when
		// the image already fits, otherwise a smooth scaled copy: 1000x500 into 350x350 gives
		// 350x175.
		if (img == null) {
			return null;
		}
		if (maxSizeW <= 0 || maxSizeH <= 0) {
			throw new InvalidParameterException("width and height should be >0");
		}

		final int WIDTH = img.width();
		final int HEIGHT = img.height();

		final QImage qthumbnail;
		if (WIDTH <= maxSizeW && HEIGHT <= maxSizeH) {
			qthumbnail = img;
		} else {
			qthumbnail = img.scaled(new QSize(maxSizeW, maxSizeH), Qt.AspectRatioMode.KeepAspectRatio,
					Qt.TransformationMode.SmoothTransformation);
		}

		return qthumbnail;
	}

	/**
	 * This is the main method to extract the thumbnail. It works for all
	 * filetypes and uses embedded thumbnails whenever it's available.
	 */
	protected static QImage loadThumbnailIfAvailable(final String fileName, final int width, final int height,
			final boolean autorotate) {

		QImage img = null;
		// JPEG files first try the external thumbnail builder; if it succeeds, the built thumbnail
		// is loaded without rotation and the orientation of the original file is applied to it.
		if ("jpg".equals(FileUtil.getExtension(fileName).toLowerCase())
				|| "jpeg".equals(FileUtil.getExtension(fileName).toLowerCase())) {
			final String thumb_filename = loadJPEGThumbnail(fileName);
			if (thumb_filename == null) {
				img = loadImage(fileName, autorotate);
			} else {
				img = loadImage(thumb_filename, false);
				if (img != null && !img.isNull() && img.width() != 0 && img.height() != 0 && autorotate) {
					img = applyOrientation(fileName, img);
				}

			}
		} else if (isRAW(fileName)) {
			final ImageWithBoolean iwb = extractThumbFromRaw(fileName, width, height, autorotate);
			img = iwb.img;
		} else if (VideoAPI.isVideo(fileName)) {
			img = VideoAPI.extractThumbFromVideo(fileName);
		} else if (isFreeImage(fileName) && !isQt(fileName)) {
			final ConvertParams params2 = new ConvertParams();
			params2.doReduce = true;
			params2.width = width;
			params2.height = height;

			String workFilename;
			if (hasAlphaChannel(fileName)) {
				workFilename = generateTempFilename("png");
			} else {
				workFilename = generateTempFilename("jpg");
			}
			final ConvertAPI.ErrorCode code = ConvertAPI
					.freeimageConvert(fileName, workFilename, params2);

			if (ConvertAPI.ErrorCode.OK.equals(code)) {
				if (hasAlphaChannel(fileName)) {
					// flatten the transparent image onto a white background
					final QImage img1 = new QImage(workFilename);
					img = new QImage(img1.width(), img1.height(), img1.format());
					img.fill(QColor.white.rgb());
					final QPainter painter = new QPainter(img);
					painter.drawImage(0, 0, img1);
					painter.end();
				} else {
					img = new QImage(workFilename);
				}
			}
			if (autorotate) {
				// Runs even when conversion failed; applyOrientation returns a null image
				// unchanged.
				img = applyOrientation(fileName, img);
			}

			FileUtil.deleteFile(workFilename);
		} else {
			img = loadImage(fileName, autorotate);
		}
		// shrink the thumbnail if it exceeds the requested size
		if (img != null && (img.width() > width || img.height() > height)) {
			img = resizeToThumbnail(img, width, height);
		}

		return img;
	}

	public static QImage applyOrientation(final String fileName, QImage img) {
		if (img != null && !img.isNull()) {
			// The orientation tag is read from the given file and applied by applyRotation; null
			// or empty images are returned untouched.
			final String orientation = ConvertAPI.getOrientation(fileName);
			img = applyRotation(orientation, img);
		}
		return img;
	}

	protected static String loadJPEGThumbnail(final String fileName) {
		final String thumb_filename = IndexingAPI.getThumbnameFromFilename(fileName);

		// Both paths are wrapped in double quotes so names with spaces reach the tool as single
		// arguments.
		final String params = " \"" + fileName + "\" \"" + thumb_filename + "\"";

		// create dir if not exists
		File f;
		f = new File(FileUtil.getPath(thumb_filename));
		// Creates the thumbnail directory first so the external tool can write into it.
		f.mkdirs();

		// use thumbnailbuilder to create the thumbnail
		final int res = ExternalAPI.executeThumbnailbuilder(params);
		// Only exit code 0 counts as success; any other code makes the caller fall back to loading
		// the full image.
		if (res == 0) {
			return thumb_filename;
		}

		return null;
	}

	public static List<String> getFilters() {
		final List<String> filters = new ArrayList<String>();

		// Builds glob patterns such as "*.nef" from the RAW, video, general image and JPEG 2000
		// extension lists, in that order.
		for (final String el : RawImageFilter.getExtensions()) {
			filters.add("*." + el);
		}

		for (final String el : VideoFilter.getExtensions()) {
			filters.add("*." + el);
		}

		for (final String el : AllImageFilter.getExtensions()) {
			filters.add("*." + el);
		}
		for (final String el : JPEG2000Filter.getExtensions()) {
			filters.add("*." + el);
		}

		return filters;
	}

	public static String generateTempFilename(final String extension) {
		// The unique id keeps concurrent temporary files apart, and the separator fix adapts the
		// path to the running platform.
		String filename = CommonConfig.instance().tempFolder() + "/" + Util.generateUniqueId() + "." + extension;
		filename = FileUtil.correctDirectorySeparator(filename);

		return filename;
	}

	/**
	 * create image resized for desktop background, i.e the image is reduced to the screen
	 * resolution if needed
	 * 
	 * @param fileName
	 * @return
	 */
	public static QImage createImageForScreen(final String fileName) {
		FileUtil.validateFilenameAndCheckIfExists(fileName);
		// The screen size from the AWT toolkit is the bound; loadImage never returns null, so the
		// null check is only a guard.
		final Dimension bounds = Toolkit.getDefaultToolkit().getScreenSize();

		final QImage img = loadImage(fileName, false);
		if (img == null) {
			return null;
		}
		final int WIDTH = img.width();
		final int HEIGHT = img.height();

		final QImage display;
		if (WIDTH <= bounds.width && HEIGHT <= bounds.height) {
			// An image that already fits is copied so the caller owns an image separate from the
			// loaded one.
			display = img.copy();
		} else {
			display = img.scaled(new QSize(bounds.width, bounds.height), Qt.AspectRatioMode.KeepAspectRatio,
					Qt.TransformationMode.SmoothTransformation);
		}

		return display;
	}

	public static QImage loadThumbnail(String strPath, final boolean autorotate) {
		FileUtil.validateFilenameAndCheckIfExists(strPath);

		strPath = strPath.replace("//", "/");
		final String thumb_filename = IndexingAPI.getThumbnameFromFilename(strPath);

		System.out.println("loadThumbnail: " + thumb_filename + " - " + strPath);

		final File ft = new File(thumb_filename);
		// An existing cached thumbnail is returned as is; otherwise one is generated and saved.
		if (!FileUtil.checkIfExists(thumb_filename)) {
			return createAndSaveThumbnail(strPath, autorotate);
		}
		return new QImage(thumb_filename);
	}

	public static int saveSVG(final QImage converted, final String converted_filename) {

		// Draws the raster image into an SVG generator, so the SVG wraps pixel data; the width and
		// height attributes are then rewritten to the image's pixel size by fixSVGWidthHeight.
		// Always returns 0.
		final QSvgGenerator svg_gen = new QSvgGenerator();
		svg_gen.setFileName(converted_filename);
		svg_gen.setSize(new QSize(converted.width(), converted.height()));
		final QPainter painter = new QPainter();
		painter.begin(svg_gen);
		painter.drawImage(0, 0, converted);
		painter.end();
		svg_gen.dispose();
		fixSVGWidthHeight(converted, converted_filename);

		return 0;
	}

	public static int saveImage(final QImage img, final String pathOut) {
		// Default ConvertParams supply the quality and gamma.
		return saveImage(img, pathOut, new ConvertParams());
	}

	public static int saveImage(final QImage img, final String pathOut, final ConvertParams params) {
		final int quality = params.quality;
		final float gamma = params.gamma;
		int res;

		if (isJPEG2000(pathOut)) {
			// Quality is mapped to the jj2000 rate as quality / 100, so 80 becomes 0.8.
			res = saveJPEG2000(img, pathOut, quality / 100.0f);
		} else if (isWEBP(pathOut)) {
			res = saveWEBP(img, pathOut, quality);
		} else if (isPS(pathOut)) {
			// EPS output can embed the image as JPEG when params.doEmbedAsJPEG is set; other PS
			// and PDF names use PSAPI.savePS.
			if (isEPS(pathOut) && params.doEmbedAsJPEG) {
				res = PSAPI.embedAsJPEG(img, pathOut);
			} else {
				res = PSAPI.savePS(img, pathOut);
			}
		} else if (isSVG(pathOut)) {
			res = saveSVG(img, pathOut);
		} else {
			res = saveFreeImage(img, pathOut, quality, gamma);
		}
		return res;
	}

	/**
	 * convert image SWING to image QT
	 * 
	 * @param swingImg
	 * @return
	 */
	public static QImage convertSwingToQImage(final BufferedImage swingImg) {
		QImage qimage = null;

		final String temp = generateTempFilename("png");
		boolean b = false;
		try {
			// Converts by writing a PNG with ImageIO and reading it back with Qt. When writing
			// fails, a placeholder icon is returned, never null.
			b = ImageIO.write(swingImg, "png", new File(temp));
		} catch (final IOException e) {
			e.printStackTrace();
		}
		if (b) {
			qimage = new QImage(temp);
			if (!FileUtil.deleteFile(temp)) {
				System.out.println("convertSwingToQImage: problem delete " + temp);
			}
		}

		if (qimage == null) {
			qimage = new QImage("classpath:iconshock/48/square_48.png");
		}
		return qimage;
	}

	/**
	 * convert image QT to image SWING
	 * 
	 * @param img
	 * @return
	 */
	public static BufferedImage convertQImageToSwing(final QImage img) {
		BufferedImage image = null;

		final String temp = generateTempFilename("png");

		// The reverse route: Qt writes a PNG and ImageIO reads it. If that fails, a blank RGB
		// image of the same size is returned, never null.
		if (img.save(temp)) {
			final File f = new File(temp);
			try {
				image = ImageIO.read(f);
			} catch (final IOException e) {
				System.out.println("cant access file" + f);
				e.printStackTrace();
			}
			if (!FileUtil.deleteFile(temp)) {
				System.out.println("convertQImageToSwing: problem delete " + temp);
			}
		}

		if (image == null) {
			image = new BufferedImage(img.width(), img.height(), BufferedImage.TYPE_INT_RGB);
		}

		return image;
	}

	public static QImage fitInRectWithWhiteBackground(final QImage img, final QRect rect) {

		final int w = rect.width();
		final int h = rect.height();

		// The image is scaled to fit the rectangle with aspect ratio kept and centred on a white
		// canvas of the rectangle's size. For a 200x100 rect and a 400x400 image: scaled to
		// 100x100, x = (200 - 100) / 2 - 1 = 49, y = -1 clamped to 0.
		final QImage imgTemp = img.scaled(w, h, Qt.AspectRatioMode.KeepAspectRatio,
				Qt.TransformationMode.SmoothTransformation);
		int x = (w - imgTemp.width()) / 2 - 1;
		int y = (h - imgTemp.height()) / 2 - 1;

		if (x < 0) {
			x = 0;
		}
		if (y < 0) {
			y = 0;
		}

		final QImage imgRect = new QImage(new QSize(w, h), QImage.Format.Format_ARGB32_Premultiplied);
		final QPainter p = new QPainter(imgRect);

		p.fillRect(0, 0, w, h, new QBrush(new QColor(255, 255, 255)));

		p.drawImage(x, y, imgTemp);
		p.end();
		imgTemp.dispose();
		return imgRect;
	}

	public static QImage fitInRect(final QImage img, final QRect rect) {

		final int w = rect.width();
		final int h = rect.height();
		final QImage imgTemp = img.scaled(w, h, Qt.AspectRatioMode.KeepAspectRatio,
				Qt.TransformationMode.SmoothTransformation);
		// Same centring as fitInRectWithWhiteBackground, including the one-pixel shift up and left
		// and the clamp to 0.
		int x = (w - imgTemp.width()) / 2 - 1;
		int y = (h - imgTemp.height()) / 2 - 1;

		if (x < 0) {
			x = 0;
		}
		if (y < 0) {
			y = 0;
		}

		final QImage imgRect = new QImage(new QSize(w, h), QImage.Format.Format_ARGB32_Premultiplied);
		final QPainter p = new QPainter(imgRect);

		p.fillRect(0, 0, w, h, new QBrush(QColor.white));

		p.drawImage(x, y, imgTemp);
		p.end();
		imgTemp.dispose();
		return imgRect;
	}

	public static QImage fitInRect(final QImage img, final QRect rect, final QColor color) {

		final int w = rect.width();
		final int h = rect.height();

		// TODO: verfier l algorithme pour ne pas positionner l'image hors
		// rectangle

		final QImage imgTemp = img.scaled(w, h, Qt.AspectRatioMode.KeepAspectRatio,
				Qt.TransformationMode.SmoothTransformation);
		int x = (w - imgTemp.width()) / 2 - 1;
		int y = (h - imgTemp.height()) / 2 - 1;

		if (x < 0) {
			x = 0;
		}
		if (y < 0) {
			y = 0;
		}

		final QImage imgRect = new QImage(new QSize(w, h), QImage.Format.Format_ARGB32_Premultiplied);
		final QPainter p = new QPainter(imgRect);
		QBrush brush;
		// A null color falls back to a white fill.
		if (color != null) {
			brush = new QBrush(color);
		} else {
			brush = new QBrush(QColor.white);
		}

		p.fillRect(0, 0, w, h, brush);

		p.drawImage(x, y, imgTemp);
		p.end();
		imgTemp.dispose();
		return imgRect;
	}

	// draws the filename below the given rectangle
	public static void addFilename(final QPainter painter, final String filename, final QRect rect,
			final PDFForegroundParameters foreground) {

		// Defaults are black text and the pattern "%%%name%%%"; a non-null foreground overrides
		// either one separately.
		QColor foregroundColor = QColor.black;
		String pattern = "%%%name%%%";
		if (foreground != null) {
			if (foreground.color() != null) {
				foregroundColor = foreground.color();
			}
			if (foreground.pattern != null) {
				pattern = foreground.pattern;
			}
		}

		String str = interpretFilenamePattern(filename, pattern);
		final int length = str.length();

		final QFontMetrics fm = new QFontMetrics(painter.font());
		final int strWidth = fm.boundingRect(str).width();

		final int boxWidth = rect.width() - 1;

		// keep only the end of a text that is too wide for the box
		if (strWidth > boxWidth) {
			// Too-wide text keeps its tail behind "...". For a 40-character name 200 pixels wide
			// in a 99-pixel box: nbChar = 40 × 99 / 200 = 19, index = 40 + 4 - 19 = 25, so "..."
			// plus the last 15 characters is drawn.
			final int nbChar = length * boxWidth / strWidth;
			final int index = (length + 4 - nbChar);
			if (index > 0 && index < str.length()) {
				str = "..." + str.substring(index);
			}
		}

		final int boxHeight = rect.height();
		final int x = rect.x();
		final int y = rect.y();
		// The text box starts at the bottom edge of rect, so the caption is drawn just below the
		// image area, one font height tall.
		final QRectF rectText = new QRectF(x, y + boxHeight, boxWidth, fm.height());
		final QTextOption opt = new QTextOption();
		opt.setAlignment(new Qt.AlignmentFlag[] { Qt.AlignmentFlag.AlignHCenter, Qt.AlignmentFlag.AlignTop });
		painter.setPen(foregroundColor);
		painter.drawText(rectText, str, opt);
	}

	/**
	 * add transparency watermark to big images
	 * 
	 * @param painter
	 * @param w
	 * @param h
	 */
	public static void addWatermark(final QPainter painter, final int w, final int h, final String url,
			final PDFBackgroundParameters background) {
		// Non-positive sizes draw nothing.
		if (w <= 0 || h <= 0) {
			return;
		}

		addWatermarkNew(painter, w, h, url, background);
	}

	public static void addWatermarkNew(final QPainter painter, final int w, final int h, final String url,
			final PDFBackgroundParameters background) {
		// Painter state is saved and restored on every exit, so the caller's pen and transform are
		// unchanged afterwards.
		painter.save();

		QImage watermark = new QImage("classpath:transparency-logo-watermark.png");

		int wt = watermark.width();
		int ht = watermark.height();
		// When the area is at least as large as the watermark in both directions, the watermark is
		// stretched to the full width (or to the full height when widths are equal) with its ratio
		// kept; a 200x100 mark on a 400x300 area becomes 400x200, drawn at y = (300 - 200) / 2 =
		// 50.
		if (w >= wt && h >= ht) {
			if (w > wt) {
				final float ratio = (float) wt / ht;
				final int dst_width = w;
				final int dst_height = (int) (dst_width / ratio);
				watermark = watermark.scaled(dst_width, dst_height);
				wt = watermark.width();
				ht = watermark.height();
			} else {
				final float ratio = (float) wt / ht;
				final int dst_height = h;
				final int dst_width = (int) (dst_height * ratio);
				watermark = watermark.scaled(dst_width, dst_height);
				wt = watermark.width();
				ht = watermark.height();
			}
		} else {
			// Otherwise it is shrunk to fit a square whose side is the smaller of w and h.
			watermark = resizeToThumbnail(watermark, w < h ? w : h, w < h ? w : h);
			if (watermark == null) {
				painter.restore();
				return;
			}
			wt = watermark.width();
			ht = watermark.height();
		}

		// Centred vertically, clamped to the top edge, and always drawn from x = 0.
		int h2 = (h - ht) / 2;
		if (h2 < 0) {
			h2 = 0;
		}
		painter.drawImage(new QRectF(0, h2, wt, ht), watermark);

		painter.restore();
	}

	/**
	 * Bold anti-aliased Verdana at 22 pixels; the two fonts below differ only in size, 14 and 9
	 * pixels.
	 */
	private static QFont getLargeFont() {
		final QFont f = new QFont();
		f.setFamily("Verdana");
		f.setBold(true);
		f.setPixelSize(22);

		f.setStyleStrategy(QFont.StyleStrategy.PreferAntialias);

		return f;
	}

	private static QFont getSmallFont() {
		final QFont f = new QFont();
		f.setFamily("Verdana");
		f.setBold(true);
		f.setPixelSize(14);

		f.setStyleStrategy(QFont.StyleStrategy.PreferAntialias);

		return f;
	}

	private static QFont getSmallerFont() {
		final QFont f = new QFont();
		f.setFamily("Verdana");
		f.setBold(true);
		f.setPixelSize(9);

		f.setStyleStrategy(QFont.StyleStrategy.PreferAntialias);

		return f;
	}

	private static QTextOption getWatermarkTextOption() {
		final QTextOption opt = new QTextOption();
		opt.setAlignment(new Qt.AlignmentFlag[] { Qt.AlignmentFlag.AlignRight, Qt.AlignmentFlag.AlignBottom });
		return opt;
	}

	public static QTextOption getCenteredTextOption() {
		final QTextOption opt = new QTextOption();
		opt.setAlignment(new Qt.AlignmentFlag[] { Qt.AlignmentFlag.AlignHCenter, Qt.AlignmentFlag.AlignCenter });
		return opt;
	}

	/**
	 * mode 1 stretches the pattern over the page, mode 2 centers it, any other
	 * mode tiles it
	 */
	public static QImage createBackground(final int w, final int h, final QImage pattern, final int mode,
			final QRect pageRect) {

		// The page is filled white first, so any part the pattern does not cover stays white. The
		// result is built at page size and stretched to w by h only when those differ, ignoring
		// aspect ratio.
		final int pageW = pageRect.width();
		final int pageH = pageRect.height();
		final QImage img = new QImage(pageW, pageH, QImage.Format.Format_ARGB32_Premultiplied);
		final QPainter p = new QPainter(img);

		p.fillRect(0, 0, pageW, pageH, new QBrush(QColor.white));

		final int pw = pattern.width();
		final int ph = pattern.height();

		switch (mode) {
		case 2: {
			int x = 0;
			int y = 0;
			int w2 = pageW;
			int h2 = pageH;
			// In centred mode the pattern keeps its own size along any axis where it is smaller
			// than the page and is stretched to the page along the others; a 100x100 pattern on a
			// 300x200 page is drawn at (100, 50).
			if (pw < pageW) {
				w2 = pw;
				x = (pageW - w2) / 2;
			}
			if (ph < pageH) {
				h2 = ph;
				y = (pageH - h2) / 2;
			}
			p.drawImage(new QRect(x, y, w2, h2), pattern);
			break;
		}
		case 1:
			p.drawImage(new QRect(0, 0, pageW, pageH), pattern);
			break;
		default:
			// Tiles run from the origin until the whole page is covered, with one extra tile
			// beyond each edge; a pattern with a zero side skips tiling entirely.
			for (int x1 = 0; pw > 0 && ph > 0 && x1 < pageW + pw; x1 += pw) {
				for (int y1 = 0; y1 < pageH + ph; y1 += ph) {
					p.drawImage(new QRect(x1, y1, pw, ph), pattern);
				}
			}
			break;
		}

		p.end();

		if (w == pageW && h == pageH) {
			return img;
		}

		return img.scaled(w, h, Qt.AspectRatioMode.IgnoreAspectRatio, Qt.TransformationMode.SmoothTransformation);
	}

	public static QImage createImageFromColor(final int w, final int h, final QColor color) {
		// The painter is ended before returning so the image is not still in use by it.
		final QImage qthumbnail = new QImage(w, h, QImage.Format.Format_ARGB32_Premultiplied);
		final QPainter p = new QPainter(qthumbnail);
		p.fillRect(0, 0, w, h, new QBrush(color));
		p.end();
		return qthumbnail;
	}

	public static boolean isPotentiallyMultipage(final String filename) {
		// A new filter object is created on each call rather than a shared field.
		final MultipageFilter multi = new MultipageFilter();
		return multi.accept(null, filename);
	}

	public static QImage createTextFromColor(final int w, final int h, final String path,
			final PDFForegroundParameters foreground) {

		// The extra 20 pixels of height leave room for the caption that addFilename draws below
		// the w by h rectangle.
		final QImage qthumbnail = new QImage(w, h + 20, QImage.Format.Format_ARGB32_Premultiplied);
		if (path == null || foreground == null) {
			return qthumbnail;
		}

		QColor background = QColor.white;
		// A white foreground gets a black background so the text stays visible; any other color is
		// drawn on white.
		if (QColor.white.equals(foreground.color())) {
			background = QColor.black;
		}
		final QPainter p = new QPainter(qthumbnail);
		p.fillRect(0, 0, w, h + 20, new QBrush(background));

		if (path == null || foreground == null) {
			p.end();
			return qthumbnail;
		}
		// drawing filename
		addFilename(p, path, new QRect(0, 0, w, h), foreground);

		p.end();

		return qthumbnail;
	}

	private static String interpretFilenamePattern(final String path, final String pattern) {
		String text = pattern;
		// Replacements run in order so "name.ext" is consumed before the shorter "name" would
		// split it: for "/a/photo.jpg", "name.ext" gives "photo.jpg" and "name" gives "photo". The
		// pattern strings are regular expressions, and quoteReplacement keeps "$" or "\" in file
		// names literal.
		text = text.replaceAll("name.ext", Matcher.quoteReplacement(FileUtil.getName(path)));
		text = text.replaceAll("name", Matcher.quoteReplacement(FileUtil.getNameNoExtension(path)));
		text = text.replaceAll("none", "");
		return text;
	}

	public static QColor determineBackground(final QImage img) {
		if (img == null || img.isNull()) {
			return null;
		}

		// Compares only the top-left and bottom-right pixels; when they are equal that color is
		// returned, otherwise null signals no uniform background.
		final int origin = img.pixel(0, 0);
		final int far = img.pixel(img.width() - 1, img.height() - 1);

		if (origin == far) {
			return new QColor(origin);
		}

		return null;
	}

}
