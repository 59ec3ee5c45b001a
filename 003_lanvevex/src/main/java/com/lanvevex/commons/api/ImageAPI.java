package com.lanvevex.commons.api;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.T;
import com.lanvevex.commons.filter.AllImageFilter;
import com.lanvevex.commons.filter.FreeImageFilter;
import com.lanvevex.commons.filter.JPEG2000Filter;
import com.lanvevex.commons.filter.MultipageFilter;
import com.lanvevex.commons.filter.PDFFilter;
import com.lanvevex.commons.filter.PSDFilter;
import com.lanvevex.commons.filter.PSFilter;
import com.lanvevex.commons.filter.QtImageFilter;
import com.lanvevex.commons.filter.RawImageFilter;
import com.lanvevex.commons.filter.SVGFilter;
import com.lanvevex.commons.filter.VideoFilter;
import com.lanvevex.commons.parameters.PDFBackgroundParameters;
import com.lanvevex.commons.parameters.PDFForegroundParameters;
import com.lanvevex.commons.parameters.ProcessingParameters;
import com.lanvevex.commons.util.FileUtil;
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
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QTextOption;
import com.trolltech.qt.svg.QSvgGenerator;
import com.trolltech.qt.svg.QSvgRenderer;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import jj2000.j2k.decoder.Decoder;
import jj2000.j2k.encoder.Encoder;
import jj2000.j2k.util.ParameterList;
import jj2000.j2k.util.StringFormatException;

import org.apache.log4j.Logger;

/**
 * API to operate on images.
 */
public final class ImageAPI {

	public static final int MAX_SIZE_THUMBS = 350;

	private static final Logger logger = Logger.getLogger(ImageAPI.class);

	private static final AllImageFilter all_pif = new AllImageFilter();	
	private static final FreeImageFilter pif = new FreeImageFilter();
	private static final RawImageFilter raw_pif = new RawImageFilter();
	private static final JPEG2000Filter jpeg2000_pif = new JPEG2000Filter();
	private static final SVGFilter svg_pif = new SVGFilter();
	private static final PSFilter ps_pif = new PSFilter();
	private static final QtImageFilter qt_pif = new QtImageFilter();
	private static final PSDFilter psd_pif = new PSDFilter();
	private static final PDFFilter pdf_pif = new PDFFilter();

	public static boolean isImage(final String filename) {
		return all_pif.accept(null, filename);
	}

	public static boolean isRAW(final String filename) {
		return raw_pif.accept(null, filename);
	}

	public static boolean isJPEG2000(final String filename) {
		return jpeg2000_pif.accept(null, filename);
	}

	public static boolean isFreeImage(final String filename) {
		return pif.accept(null, filename);
	}

	public static boolean isSVG(final String filename) {
		return svg_pif.accept(null, filename);
	}

	public static boolean isPS(final String filename) {
		if (ps_pif.accept(null, filename) || pdf_pif.accept(null, filename))
			return true;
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

	/**
	 * This method loads a filename and applies processing on it.
	 * 
	 * @param fileName
	 *            File to load
	 * @param processingParams
	 *            ProcessingParameters
	 * @return QImage with processings done or null if any problem
	 */
	public static QImage loadImageWithEffect(final String fileName, final ProcessingParameters processingParams) {
		final QImage img = loadImageWithNullReturn(fileName, new ConvertParams());
		if (img == null)
			return null;
		final QImage eff = ImageEffectsAPI.doAll(img, processingParams.lProcessings);
		return eff;
	}

	/**
	 * This method can return null if problems occurred while opening the
	 * filename
	 * 
	 * @param fileName
	 *            File to load
	 * @param params
	 *            ConvertParam
	 * @return QImage or null if a problem occurred
	 */
	public static QImage loadImageWithNullReturn(final String fileName, final ConvertParams params) {
		QImage img = null;
		if (isRAW(fileName)) {
			img = processRAW(fileName, params);
		} else if (isPS(fileName)) {
			img = PSAPI.loadPS(fileName);
		} else if (isJPEG2000(fileName)) {
			img = loadJPEG2000(fileName);
		} else if (isFreeImage(fileName)) {
			img = loadFreeImage(fileName);
		} else if (isSVG(fileName)) {
			img = loadSVG(fileName, params);
		} else if (isSVG(fileName)) {
			img = loadSVG(fileName, params);
		} else if (VideoAPI.isVideo(fileName)) {
			img = VideoAPI.extractThumbFromVideo(fileName);
		} else if (MusicAPI.isMusic(fileName)) {
			img = MusicAPI.extractThumbFromMusic(fileName);
		}
		img = ImageEffectsAPI.preprocess(img, params);
		return img;
	}

	/**
	 * Loads the given image, converting it through a temporary PNG when Qt
	 * cannot read it directly. Returns null if the conversion failed.
	 * 
	 * @param filename
	 *            String
	 * @return QImage or null
	 */
	protected static QImage loadFreeImage(final String filename) {
		if (isQt(filename))
			return new QImage(filename);
		final String out = generateTempFilename("png");
		int res = 0;
		res = ExternalAPI.executeFastc(filename, out, 0);
		File f = new File(out);
		if (!f.exists() && isPSD(filename)) {
			res = ExternalAPI.executePsd2png(filename, out);
		}
		if (f.exists()) {
			final QImage img = new QImage(out);
			if (!FileUtil.deleteFile(out)) {
				System.out.println("problem to delete " + out);
			}
			return img;
		}
		return null;
	}

	public static int saveFreeImage(QImage img, String filename, int quality, float gamma) {
		if (isPNG(filename)) {
			if (img.save(filename))
				return 0;
			else
				return -1;
		}
		if (isQt(filename)) {
			return saveQtImage(img, filename, quality, gamma);
		}
		String filenameTemp = filename.toLowerCase();
		if (filenameTemp.endsWith(".ico")) {
			img = ImageAPI.resizeToThumbnail(img, 128, 128);
		}
		int res = 0;
		final String in = generateTempFilename("png");
		if (img.save(in)) {
			res = ExternalAPI.executeFastc(in, filename, quality);
		} else
			res = -1;
		if (!FileUtil.deleteFile(in)) {
			System.out.println("problem to delete " + in);
		}
		return res;
	}

	/**
	 * @param filename
	 * @return true if the file is a png.
	 */
	public static boolean isPNG(final String filename) {
		if (filename == null || filename.length() == 0)
			return false;
		final String filenameTemp = filename.toLowerCase();
		if (filenameTemp.endsWith(".png"))
			return true;
		return false;
	}

	/**
	 * @param strInput
	 *            JPEG2000 filename
	 * @return The converted image as a QImage instance and null if the final
	 *         image was empty
	 */
	public static QImage loadJPEG2000(final String strInput) {
		String strTempfileName = generateTempFilename("jpg");
		File f1 = new File(strInput);
		if (f1.length() > 5000000L) {
			ExternalAPI.executeMrsidLimited(strInput, strTempfileName, new QRect(700, 700, 1400, 1400));
		} else {
			ExternalAPI.executeMrsid(strInput, strTempfileName);
			final File f = new File(strTempfileName);
			if (!f.exists()) {
				strTempfileName = generateTempFilename("ppm");

				// arguments
				final String[] args = new String[4];
				args[0] = "-i";
				args[1] = strInput;
				args[2] = "-o";
				args[3] = strTempfileName;

				// We instantiate a ParameterList with a Decoder an the
				// arguments
				final ParameterList defpl = new ParameterList();
				final String[][] param = Decoder.getAllParameters();
				for (int i = param.length - 1; i >= 0; i--) {
					if (param[i][3] != null) {
						defpl.put(param[i][0], param[i][3]);
					}
				}
				final ParameterList pl = new ParameterList(defpl);
				// Parse arguments
				try {
					pl.parseArgs(args);
				} catch (final StringFormatException e) {
					logger.error("An error occured while parsing the arguments:\n" + e.getMessage());
					return null;
				}

				// Instantiate decoder
				final Decoder dec = new Decoder(pl);
				dec.setChildProcess(true);
				if (dec.getExitCode() != 0) {
					logger.error("Error while creating JPEG2000 decoder" + dec.getExitCode());
					return null;
				}

				// Decode input
				dec.run();
				if (dec.getExitCode() != 0) {
					logger.error("Error while running JPEG2000 decoder" + dec.getExitCode());
					dec.exit();
					return null;
				}
				dec.exit();
			}
		}
		final QImage img = new QImage(strTempfileName);
		if (!FileUtil.deleteFile(strTempfileName)) {
			System.out.println("loadJPEG2000: Problem to delete " + strTempfileName);
		}
		return img;
	}

	/**
	 * @param img
	 *            QImage
	 * @param fileName
	 *            JPEG2000 filename
	 * @param rate
	 *            Rate of compression
	 * @return Return 0 in case of success and -1 in case of failure
	 */
	public static int saveJPEG2000(final QImage img, final String fileName, final double rate) {
		final String ppm = FileUtil.getPath(fileName) + "/" + FileUtil.getNameNoExtension(fileName) + ".ppm";
		if (!img.save(ppm)) {
			System.out.println("Could not convert image " + fileName);
			return -1;
		}

		// make argument list for encoder

		// arguments
		final String[] args = new String[8];
		args[0] = "-i";
		args[1] = ppm;
		args[2] = "-o";
		args[3] = fileName;
		args[4] = "-file_format";
		args[5] = "on";
		args[6] = "-rate";
		args[7] = Double.toString(rate);

		// We instantiate a ParameterList with an Encoder an the arguments
		final ParameterList defpl = new ParameterList();
		final String[][] param = Encoder.getAllParameters();
		for (int i = param.length - 1; i >= 0; i--) {
			if (param[i][3] != null) {
				defpl.put(param[i][0], param[i][3]);
			}
		}
		final ParameterList pl = new ParameterList(defpl);
		// Parse arguments
		try {
			pl.parseArgs(args);
		} catch (final StringFormatException e) {
			logger.error("An error occured while parsing the arguments:\n" + e.getMessage());
			FileUtil.deleteFile(ppm);
			return -1;
		}

		// Instantiate encoder
		final Encoder enc = new Encoder(pl);
		if (enc.getExitCode() != 0) {
			logger.error("Error while creating JPEG2000 encoder" + enc.getExitCode());
			FileUtil.deleteFile(ppm);
			return -1;
		}

		// Encode input
		enc.run();
		if (enc.getExitCode() != 0) {
			logger.error("Error while running JPEG2000 encoder" + enc.getExitCode());
			FileUtil.deleteFile(ppm);
			return -1;
		}
		if (!FileUtil.deleteFile(ppm)) {
			System.out.println("saveJPEG2000: Problem to delete " + ppm);
		}
		return 0;
	}

	/**
	 * 
	 * @param img
	 * @param filename
	 * @param quality
	 * @param gamma
	 * @return 0 if everything goes ok otherwize values from QImageWriter
	 */
	public static int saveQtImage(final QImage img, final String filename, final int quality, final float gamma) {
		final QImageWriter writer = new QImageWriter(filename);
		writer.setQuality(quality);
		writer.setGamma(gamma);
		final boolean res = writer.write(img);
		if (!res) {
			System.out.println("Could not convert image " + filename + writer.errorString());
			final int code = writer.error().ordinal();
			writer.dispose();
			return code == 0 ? -1 : code;
		}
		writer.dispose();
		return 0;
	}

	/**
	 * Load an image with default conversion parameters.
	 * 
	 * @param fileName
	 * @return the image, or the "unknown" icon if loading failed
	 */
	public static QImage loadImage(final String fileName) {
		final ConvertParams params = new ConvertParams();
		return loadImage(fileName, params);
	}

	public static QImage loadImage(final String fileName, final ConvertParams params) {
		QImage img = loadImageWithNullReturn(fileName, params);
		if (img == null || img.width() <= 0 || img.height() <= 0) {
			// An "unknown" icon is displayed here
			img = new QImage("classpath:unknown.png"); //$NON-NLS-1$
		}
		return img;
	}

	protected static QImage loadSVG(final String fileName, final ConvertParams params) {
		int w = params.width;
		int h = params.height;
		if (w == 0 || h == 0) {
			w = MAX_SIZE_THUMBS;
			h = MAX_SIZE_THUMBS;
		}
		final QImage img = new QImage(new QSize(w, h), QImage.Format.Format_ARGB32_Premultiplied);
		// Set up a viewport with
		// 1:1 mapping with window coordinates.
		final QPainter p = new QPainter(img);
		p.setViewport(0, 0, w, h);
		p.eraseRect(0, 0, w, h);
		final QSvgRenderer renderer = new QSvgRenderer();
		renderer.setFramesPerSecond(0);
		renderer.load(fileName);
		renderer.render(p);
		p.end();
		renderer.dispose();
		return img;
	}

	/**
	 * @param fileName
	 *            Input RAW
	 * @return an image
	 */
	public static QImage extractThumbFromRaw(final String fileName) {
		final String workFilename1 = FileUtil.getPath(fileName) + "/" + FileUtil.getNameNoExtension(fileName)
				+ ".thumb.jpg"; //$NON-NLS-1$
		final String workFilename2 = FileUtil.getPath(fileName) + "/" + FileUtil.getNameNoExtension(fileName)
				+ ".thumb.ppm"; //$NON-NLS-1$
		final String params = " -e \"" + fileName + "\"";
		ExternalAPI.executeDcraw(params);
		final File f1 = new File(workFilename1);
		final File f2 = new File(workFilename2);
		QImage img = null;
		if (f1.exists()) {
			img = new QImage(workFilename1);
			if (!f1.delete()) {
				System.out.println("extractThumbFromRaw: Problem to delete " + workFilename1);
			}
		} else if (f2.exists()) {
			img = new QImage(workFilename2);
			if (!f2.delete()) {
				System.out.println("extractThumbFromRaw: Problem to delete " + workFilename2);
			}
		}
		if (img == null || img.isNull()) {
			img = processRAW(fileName, new ConvertParams());
		}
		return img;
	}

	/**
	 * Extract a RAW file.
	 * 
	 * @param fileName
	 *            File to extract
	 * @param params
	 *            Parameters
	 * @return Image
	 */
	protected static QImage extractRAW(final String fileName, String params) {
		int res = 0;
		final String ext = FileUtil.getExtension(fileName);
		String extension = ext;
		String workFilename = null;
		if (extension != null && "thm".equals(extension.toLowerCase())) {
			// If THM is associated to a RAW name, we should transform in JPEG
			workFilename = generateTempFilename("jpg");
			try {
				FileUtil.copyFiles(fileName, workFilename);
			} catch (final IOException e) {
				res = -1; // Won't do the transformation.
			}
		} else {
			workFilename = generateTempFilename(ext == null ? null : ext.toLowerCase());
			try {
				FileUtil.copyFiles(fileName, workFilename);
			} catch (final IOException e) {
				res = -1;
			}
			// Auto-detect the saturation value for Canon raw.
			if ("cr2".equalsIgnoreCase(ext)) {
				final int saturation = getSaturation(workFilename);
				if (saturation > 0) {
					params += " -S " + saturation + " ";
				}
			}

			final String params2 = " " + params + " -T \"" + workFilename + "\"";
			res = ExternalAPI.executeDcraw(params2);
			if (!FileUtil.deleteFile(workFilename)) {
				System.out.println("extractRAW: problem delete " + workFilename);
			}
			workFilename = FileUtil.changeExtension(workFilename, ".tiff");
		}
		QImage img = null;
		if (res == 0) {
			img = new QImage(workFilename);
		}
		if (!FileUtil.deleteFile(workFilename)) {
			System.out.println("extractRAW: problem delete " + workFilename);
		}
		return img;
	}

	/**
	 * Processing the RAW file.
	 * 
	 * @param filename
	 *            File to process
	 * @param params
	 *            ConvertParam
	 * @return an image or null if it fails
	 */
	protected static QImage processRAW(final String filename, final ConvertParams params) {
		final String strparams = interpretRAWParameters(filename, params);
		return extractRAW(filename, strparams);
	}

	/**
	 * Determine the saturation value of a RAW file.
	 * 
	 * @param filename
	 *            RAW file
	 * @return the saturation value or -1 if it could not be determined
	 */
	static int getSaturation(final String filename) {
		final String params = " -D -T -4 \"" + filename + "\"";
		ExternalAPI.executeDcraw(params);
		final String output = FileUtil.changeExtension(filename, ".tiff");
		final File f = new File(output);
		if (f.exists())
			return ExternalAPI.executeFastcSaturation(output);
		else
			return -1;
	}

	/**
	 * @param filename
	 * @param params
	 * @return the dcraw parameters
	 */
	protected static String interpretRAWParameters(final String filename, final ConvertParams params) {
		final String ext = FileUtil.getExtension(filename).toLowerCase(); //$NON-NLS-1$
		String strparams = ""; //$NON-NLS-1$

		// White balance
		if (params.cameraWhiteBalance == 0) {
			if("kdc".equals(ext) || "crw".equals(ext)) { //$NON-NLS-1$ //$NON-NLS-2$
				strparams += ""; //$NON-NLS-1$
			} else {
				strparams += " -w "; //$NON-NLS-1$
			}
		} else if (params.cameraWhiteBalance == 1) {
			strparams += " -a "; //$NON-NLS-1$
		} else if (params.cameraWhiteBalance == 2) {
			final double temp = params.temperature;
			final double[] rgb = ImageEffectsAPI.Temperature_to_RGB(temp);
			strparams += " -r " + rgb[0] + " " + rgb[1] + " " + rgb[2] + " 1.0";
			System.out.println(strparams);
		}

		// Brightness
		if (params.useBrightness) {
			final double brightness = params.brightness;
			strparams += " -b " + brightness + " "; //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Denoising
		if (params.doDenoising) {
			final double level = params.denoisingLevel;
			strparams += " -n " + level + " "; //$NON-NLS-1$ //$NON-NLS-2$
		}
		return strparams;
	}


	/**
	 * 
	 * @param fileName
	 * @param W
	 * @param H
	 * @return a maximum of W*H pixels (doesn't store the image)
	 */
	public static QImage createThumbnail(final String fileName, final int W, final int H) {
		FileUtil.validateFilenameAndCheckIfExists(fileName);
		final QImage img = loadThumbnailIfAvailable(fileName);
		final QImage qthumbnail = resizeToThumbnail(img, W, H);
		return qthumbnail;
	}

	/**
	 * Create a thumbnail and save it at the thumbnail path of the file.
	 * 
	 * @param fileName
	 *            Path
	 * @return The scaled image or null
	 */
	public static QImage createAndSaveThumbnail(String fileName) {
		FileUtil.validateFilenameAndCheckIfExists(fileName);
		fileName = fileName.replace("//", "/");
		final String thumb_filename = IndexingAPI.getThumbnameFromFilename(fileName);
		final QImage img = loadThumbnailIfAvailable(fileName);
		final QImage qthumbnail = resizeToThumbnail(img, MAX_SIZE_THUMBS, MAX_SIZE_THUMBS);
		if (qthumbnail != null) {
			if (!qthumbnail.save(thumb_filename)) {
				System.out.println("Could not save thumbnail " + thumb_filename);
			}
		}
		return qthumbnail;
	}

	/**
	 * Resize to a thumbnail
	 * 
	 * @param img
	 * @param maxSizeW
	 * @param maxSizeH
	 * @return the resized image or null if img is null
	 */
	protected static QImage resizeToThumbnail(final QImage img, final int maxSizeW, final int maxSizeH) {
		if (img == null)
			return null;
		if (maxSizeW <= 0 || maxSizeH <= 0)
			throw new InvalidParameterException("width and height should be >0");
		final int WIDTH = img.width();
		final int HEIGHT = img.height();
		final QImage qthumbnail;
		if (WIDTH > maxSizeW || HEIGHT > maxSizeH) {
			qthumbnail = img.scaled(new QSize(maxSizeW, maxSizeH), Qt.AspectRatioMode.KeepAspectRatio,
					Qt.TransformationMode.SmoothTransformation);
		} else {
			// Small enough: draw it unscaled onto a freshly filled image
			qthumbnail = new QImage(WIDTH, HEIGHT, QImage.Format.Format_ARGB32_Premultiplied);
			qthumbnail.fill(0xFFFFFFFF);
			final QPainter painter = new QPainter(qthumbnail);
			painter.drawImage(0, 0, img);
			painter.end();
		}
		return qthumbnail;
	}

	/**
	 * Load the thumbnail if available
	 * 
	 * @param fileName
	 * @return the generated QImage or the extracted RAW thumbnail index
	 *         when we have a RAW format as input and an image otherwize.
	 */
	protected static QImage loadThumbnailIfAvailable(final String fileName) {
		QImage img = null;
		if ("jpg".equals(FileUtil.getExtension(fileName).toLowerCase())
				|| "jpeg".equals(FileUtil.getExtension(fileName).toLowerCase())) {
			// Generate a thumbnail with the external thumbnail builder
			final String thumb_filename = loadJPEGThumbnail(fileName);
			if (thumb_filename == null) {
				img = ImageAPI.loadImage(fileName);
			} else {
				img = ImageAPI.loadImage(thumb_filename);
			}
		} else if (isRAW(fileName)) {
			img = ImageAPI.extractThumbFromRaw(fileName);
		} else {
			img = ImageAPI.loadImage(fileName);
		}
		return img;
	}

	/**
	 * Creates a thumbnail at the thumbnail path of the file.
	 * 
	 * @param fileName
	 * @return the created file output or null if not done
	 */
	protected static String loadJPEGThumbnail(final String fileName) {
		final String thumb_filename = IndexingAPI.getThumbnameFromFilename(fileName);
		final String params = " \"" + fileName + "\" \"" + thumb_filename + "\"";
		final int res = ExternalAPI.executeThumbnailbuilder(params);
		if (res == 0)
			return thumb_filename;
		else
			return null;
	}

	/**
	 * @return a list of filters supported by Contenta.
	 */
	public static List<String> getFilters() {
		final List<String> filters = new ArrayList<String>();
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

	/**
	 * @param extension
	 *            Output extension
	 * @return a temporary filename
	 */
	public static String generateTempFilename(final String extension) {
		final String filename = CommonConfig.instance().tempFolder() + "/" + Util.generateUniqueId() + "." + extension;
		return FileUtil.correctDirectorySeparator(filename);
	}

	/**
	 * Output will be resized or copied to be displayed in full screen.
	 * 
	 * The display is resized to the maximum resolution of the screen.
	 * 
	 * @param fileName
	 *            Input
	 * @return Image
	 */
	public static QImage createImageForScreen(final String fileName) {
		FileUtil.validateFilenameAndCheckIfExists(fileName);
		final Dimension bounds = Toolkit.getDefaultToolkit().getScreenSize(); // size
																				// of
																				// primary
																				// monitor
		final QImage img = loadImage(fileName);
		if (img == null)
			return null;
		final int WIDTH = img.width();
		final int HEIGHT = img.height();
		QImage display = null;
		if (WIDTH <= bounds.width && HEIGHT <= bounds.height) {
			display = img.copy(); // The graphic is too small. Let's copy it
								// directly
		} else {
			display = img.scaled(new QSize(bounds.width, bounds.height), Qt.AspectRatioMode.KeepAspectRatio,
					Qt.TransformationMode.SmoothTransformation);
		}
		return display;
	}

	/**
	 * Load a thumbnail or create it in case it doesn't exist.
	 * 
	 * @param strPath
	 *            Thumbnail path
	 * @return the thumbnail image
	 */
	public static QImage loadThumbnail(String strPath) {
		FileUtil.validateFilenameAndCheckIfExists(strPath);
		strPath = strPath.replace("//", "/");
		final String thumb_filename = IndexingAPI.getThumbnameFromFilename(strPath);
		new File(thumb_filename);
		if (!FileUtil.checkIfExists(thumb_filename)) {
			return createAndSaveThumbnail(strPath);
		}
		return new QImage(thumb_filename);
	}

	public static int saveSVG(final QImage converted, final String converted_filename) {
		final QSvgGenerator svg_gen = new QSvgGenerator();
		svg_gen.setFileName(converted_filename);
		svg_gen.setSize(new QSize(converted.width(), converted.height()));

		final QPainter painter = new QPainter();
		painter.begin(svg_gen);
		painter.drawImage(0, 0, converted);
		painter.end();
		svg_gen.dispose();
		return 0;
	}

	/**
	 * Standard treatment fort saving images. Expecting image and output
	 * filename. The output filename is assumed to be fully correct.
	 * 
	 * @param img
	 * @param pathOut
	 *            Destination filename, the extension is used to define the type
	 *            of the image.
	 * @return 0 if OK and -1 if not OK
	 */
	public static int saveImage(final QImage img, final String pathOut) {
		return saveImage(img, pathOut, new ConvertParams());
	}

	public static int saveImage(final QImage img, final String pathOut, final ConvertParams params) {
		final int quality = params.quality;
		final float gamma = params.gamma;
		int res = 0;
		if (ImageAPI.isJPEG2000(pathOut)) {
			res = ImageAPI.saveJPEG2000(img, pathOut, quality / (float) 100);
		} else if (ImageAPI.isPS(pathOut)) {
			if (ImageAPI.isEPS(pathOut) && params.doEmbedAsJPEG) {
				res = PSAPI.embedAsJPEG(img, pathOut);
			} else {
				res = PSAPI.savePS(img, pathOut);
			}
		} else if (ImageAPI.isSVG(pathOut)) {
			res = ImageAPI.saveSVG(img, pathOut);
		} else if (ImageAPI.isFreeImage(pathOut)) {
			res = ImageAPI.saveFreeImage(img, pathOut, quality, gamma);
		} else {
			return -1;
		}
		return res;
	}

	/**
	 * Slow, use a temporary file.
	 * @param swingImg
	 * @return
	 */
	public static QImage convertSwingToQImage(final BufferedImage swingImg) {
		QImage qimage = null;
		final String temp = generateTempFilename("png");
		boolean b = false;
		try {
			b = ImageIO.write(swingImg, "png", new File(temp));
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (b) {
			qimage = new QImage(temp);
			if (!FileUtil.deleteFile(temp)) {
				System.out.println("convertSwingToQImage: problem delete " + temp);
			}
		}
		if (qimage == null) {
			// An "unknown" icon is displayed here
			qimage = new QImage("classpath:unknown.png"); //$NON-NLS-1$
		}
		return qimage;
	}

	/**
	 * Slow, use a temporary file.
	 * @param img
	 * @return
	 */
	public static BufferedImage convertQImageToSwing(final QImage img) {
		BufferedImage image = null;
		final String temp = generateTempFilename("png");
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
			// image is not correct, we recreate an empty image
			image = new BufferedImage(img.width(), img.height(), BufferedImage.TYPE_INT_RGB);
		}
		return image;
	}

	/**
	 * At the end, we should get an image with x and w in dimensions. Put all on
	 * the white background
	 * 
	 * @param img
	 * @param rect
	 *            rectangle
	 */
	public static QImage fitInRectWithWhiteBackground(final QImage img, final QRect rect) {
		final int w = rect.width();
		final int h = rect.height();
		final QImage imgTemp = img.scaled(w, h, Qt.AspectRatioMode.KeepAspectRatio, Qt.TransformationMode.SmoothTransformation);
		int x = (w - imgTemp.width()) / 2 - 1;
		int y = (h - imgTemp.height()) / 2 - 1;
		if (x < 0) {
			x = 0;
		}
		if (y < 0) {
			y = 0;
		}
		final QImage imgRect = new QImage(new QSize(w, h), QImage.Format.Format_ARGB32_Premultiplied);
		QPainter p = new QPainter(imgRect);
		p.fillRect(0, 0, w, h, new QBrush(new QColor(255, 255, 255)));
		p.drawImage(x, y, imgTemp);
		p.end();
		imgTemp.dispose();
		return imgRect;
	}

	/**
	 * At the end, we should get an image with x and w in dimensions.
	 * @param rect
	 * @return
	 */
	public static QImage fitInRect(final QImage img, final QRect rect) {
		final int w = rect.width();
		final int h = rect.height();
		final QImage imgTemp = img.scaled(w, h, Qt.AspectRatioMode.KeepAspectRatio, Qt.TransformationMode.SmoothTransformation);
		int x = (w - imgTemp.width()) / 2 - 1;
		int y = (h - imgTemp.height()) / 2 - 1;
		if (x < 0) {
			x = 0;
		}
		if (y < 0) {
			y = 0;
		}
		final QImage imgRect = new QImage(new QSize(w, h), QImage.Format.Format_ARGB32_Premultiplied);
		imgRect.fill(0);
		QPainter p = new QPainter(imgRect);
		p.drawImage(x, y, imgTemp);
		p.end();
		imgTemp.dispose();
		return imgRect;
	}

	public static void addFilename(final QPainter painter, final String filename, final QRect rect,
			final PDFForegroundParameters foreground) {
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
		// name, name.ext, text
		String str = interpretFilenamePattern(filename, pattern);
		int length = str.length();
		QFontMetrics fm = new QFontMetrics(painter.font());
		int strWidth = fm.boundingRect(str).width();
		int boxWidth = rect.width() - 1;
		if (strWidth > boxWidth) {
			int nbChar = (length * boxWidth) / strWidth;
			int index = length + 4 - nbChar;
			if (index > 0 && index < str.length()) {
				str = "..." + str.substring(index);
			}
		}
		int boxHeight = rect.height();
		int x = rect.x();
		int y = rect.y();
		QRectF rectText = new QRectF(x, y + boxHeight, boxWidth, fm.height());
		QTextOption opt = new QTextOption();
		opt.setAlignment(Qt.AlignmentFlag.AlignHCenter, Qt.AlignmentFlag.AlignTop);
		painter.setPen(foregroundColor);
		painter.drawText(rectText, str, opt);
	}

	/**
	 * @param w
	 *            page width
	 * @param h
	 *            page height
	 * @param url
	 */
	public static void addWatermark(final QPainter painter, final int w, final int h, final String url,
			final PDFBackgroundParameters background) {
		QColor c;
		if (background.isColorOrImage) {
			final int r = 255 - background.color().red();
			final int g = 255 - background.color().green();
			final int b = 255 - background.color().blue();
			c = new QColor(r, g, b);
		} else {
			c = QColor.white;
		}
		String s = T.tr("watermark_disappear") + " " + url;
		QFont largeFont = ImageAPI.getLargeFont();
		QFont smallFont = ImageAPI.getSmallFont();
		QFontMetrics largeFm = new QFontMetrics(largeFont);
		QFontMetrics smallFm = new QFontMetrics(smallFont);
		int textWidthInPixelsLarge = largeFm.width(s);
		int textWidthInPixelsSmall = smallFm.width(s);
		QFont font = largeFont;
		if (w < textWidthInPixelsLarge) {
			font = smallFont;
		}
		if (w < textWidthInPixelsSmall) {
			// We try to reduce the string size if it is too large
			s = url;
		}
		painter.setFont(font);
		painter.setPen(c);
		painter.drawText(new QRectF(0, 0, w, h), s, ImageAPI.getWatermarkTextOption());
	}

	private static QFont getLargeFont() {
		QFont f = new QFont();
		f.setFamily("Verdana");
		f.setBold(true);
		f.setPixelSize(28);
		f.setStyleStrategy(QFont.StyleStrategy.PreferAntialias);
		return f;
	}

	private static QFont getSmallFont() {
		QFont f = new QFont();
		f.setFamily("Verdana");
		f.setBold(true);
		f.setPixelSize(12);
		f.setStyleStrategy(QFont.StyleStrategy.PreferAntialias);
		return f;
	}

	private static QTextOption getWatermarkTextOption() {
		final QTextOption opt = new QTextOption();
		opt.setAlignment(Qt.AlignmentFlag.AlignRight, Qt.AlignmentFlag.AlignBottom);
		return opt;
	}

	/**
	 * Text should be centered on the page in the largest possible size.
	 * 
	 * @return
	 */
	public static QTextOption getCenteredTextOption() {
		final QTextOption opt = new QTextOption();
		opt.setAlignment(Qt.AlignmentFlag.AlignHCenter, Qt.AlignmentFlag.AlignCenter);
		return opt;
	}

	/**
	 * Create a page of a specific size 'w' and 'h' and put the 'bg_image' on
	 * the background with different modes. Mode 0: repeat it on the background
	 * Mode 1: scale the background image to the page size Mode 2: center the
	 * background on the page NB: the size is assumed to be great than the
	 * thumbnail size.
	 * 
	 * @param w
	 * @param h
	 * @param pattern
	 * @param mode
	 * @param pageRect
	 * @return an image
	 */
	public static QImage createBackground(final int w, final int h, final QImage pattern, final int mode,
			final QRect pageRect) {
		final int pageW = pageRect.width();
		final int pageH = pageRect.height();
		final QImage img = new QImage(pageW, pageH, QImage.Format.Format_ARGB32_Premultiplied);
		QPainter p = new QPainter(img);
		p.fillRect(0, 0, pageW, pageH, new QBrush(QColor.white)); // Fill with a
																	// white
																	// page
		final int pw = pattern.width();
		final int ph = pattern.height();
		switch (mode) {
		case 1:
			p.drawImage(new QRect(0, 0, pageW, pageH), pattern);
			break;
		case 2: {
			int x = 0;
			int y = 0;
			int w2 = pageW;
			int h2 = pageH;
			if (pw < pageW) { // pattern is smaller
				w2 = pw;
				x = (pageW - w2) / 2;
			}
			if (ph < pageH) { // pattern is smaller
				h2 = ph;
				y = (pageH - h2) / 2;
			}
			p.drawImage(new QRect(x, y, w2, h2), pattern);
		}
			break;
		default:
			for (int x = 0; pw > 0 && x < pageW + pw; x = x + pw) {
				for (int y = 0; ph > 0 && y < pageH + ph; y = y + ph) {
					p.drawImage(new QRect(x, y, pw, ph), pattern);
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

	/**
	 * Generates a simple image of the given color and size
	 * 
	 * @param w
	 * @param h
	 * @param color
	 *            to display as uniform color
	 * @return thumbnail
	 */
	public static QImage createImageFromColor(final int w, final int h, final QColor color) {
		final QImage qthumbnail = new QImage(w, h, QImage.Format.Format_ARGB32_Premultiplied);
		final QPainter p = new QPainter(qthumbnail);
		p.fillRect(0, 0, w, h, new QBrush(color));
		p.end();
		return qthumbnail;
	}

	/**
	 * @param filename
	 * @return true if the filename can be multipage meaning
	 */
	public static boolean isPotentiallyMultipage(final String filename) {
		final MultipageFilter multi = new MultipageFilter();
		return multi.accept(null, filename);
	}

	public static QImage createTextFromColor(final int w, final int h, final String path,
			final PDFForegroundParameters foreground) {
		final QImage qthumbnail = new QImage(w, h + 20, QImage.Format.Format_ARGB32_Premultiplied);
		if (path == null || foreground == null)
			return qthumbnail;
		QColor background = QColor.white;
		if (QColor.white.equals(foreground.color())) {
			background = QColor.black;
		}
		final QPainter p = new QPainter(qthumbnail);
		p.fillRect(0, 0, w, h + 20, new QBrush(background));
		if (path != null && foreground != null) {
			addFilename(p, path, new QRect(0, 0, w, h), foreground);
		}
		p.end();
		return qthumbnail;
	}

	/**
	 * 
	 * @param path
	 *            to replace 'name', 'name.ext' in the pattern
	 * @param pattern
	 *            used as a filters where
	 * @return the interpreted text
	 */
	private static String interpretFilenamePattern(final String path, final String pattern) {
		String text = pattern;
		text = text.replace("name.ext", FileUtil.getName(path));
		text = text.replace("name", FileUtil.getNameNoExtension(path));
		text = text.replace("none", "");
		return text;
	}
}
