/*
 * Converts image files between formats and applies resizing, effects, watermarks and orientation
 * on the way, choosing between an external command-line tool and in-process Qt image handling. The
 * main convert method first routes special inputs (HEIC, PDF, LibRaw, large JPEG 2000) to their
 * own routines, most of which end in freeimageConvert. It sends other jobs to freeimageConvert
 * when the output extension suits that tool and no watermark, crop, flip, rotate, frames or
 * transparency is needed; otherwise it loads a QImage, rescales, runs effects and saves.
 * ConvertParams is shared state: convert rewrites its width, height and doReduce fields and may
 * add entries to its lProcessings list, so a params object reused across calls carries those
 * changes. Batch conversion, metadata and page-count checks, and a small rescale self-test sit
 * alongside.
 */
package com.lanvevex.commons.api;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.DynamicConfig;
import com.lanvevex.commons.Icons;
import com.lanvevex.commons.T;
import com.lanvevex.commons.api.tagging.PhotoTaggingAPI;
import com.lanvevex.commons.metadata.MetadataMap;
import com.lanvevex.commons.parameters.PDFBackgroundParameters;
import com.lanvevex.commons.parameters.Processing;
import com.lanvevex.commons.parameters.WatermarkParameters;
import com.lanvevex.commons.util.FileUtil;
import com.trolltech.qt.core.QRect;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QImage;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

public class ConvertAPI {
	
	private static final Logger log = Logger.getLogger(ConvertAPI.class);
	
	/**
	 * File size threshold in bytes: a JPEG 2000 input whose file is larger than this goes through
	 * the tiled convertLargeJPEG2000 route instead of being loaded whole.
	 */
	public static final int LIMIT_SID = 5000000;
	
	/**
	 * Result of every conversion entry point; OK means the output was produced, each other
	 * constant names the step that failed.
	 */
	public enum ErrorCode {
		/**
		 * Each constant overrides toString to return T.tr applied to its own name, so printing a
		 * code gives that result rather than the bare enum name.
		 */
		OK { public String toString() { return T.tr("OK"); } },
		
		NULL_PARAMETER { public String toString() { return T.tr("NULL_PARAMETER"); } },
		
		NOT_LOADABLE_INPUT { public String toString() { return T.tr("NOT_LOADABLE_INPUT"); } },
		NOT_LOADABLE_RAW { public String toString() { return T.tr("NOT_LOADABLE_RAW"); } },
		
		NO_MEMORY_WHILE_REDUCING { public String toString() { return T.tr("NO_MEMORY_WHILE_REDUCING"); } },
		
		ERROR_WHILE_CONVERTING { public String toString() { return T.tr("ERROR_WHILE_CONVERTING"); } },
		
		COULD_NOT_CREATE_TEMP { public String toString() { return T.tr("COULD_NOT_CREATE_TEMP"); } },
		
		CANNOT_OVERWRITE { public String toString() { return T.tr("CANNOT_OVERWRITE"); } },
		CANNOT_READ { public String toString() { return T.tr("CANNOT_READ"); } },
		CANNOT_WRITE { public String toString() { return T.tr("CANNOT_WRITE"); } },
		COULD_NOT_CREATE_DIR { public String toString() { return T.tr("COULD_NOT_CREATE_DIR"); } },
		
		INTERRUPTED { public String toString() { return T.tr("INTERRUPTED"); } }
	}
	
	/**
	 * Device names kept as a plain public array; nothing in this class reads it.
	 */
	public static String[] devices = { "iPhone", "iPad", "Google Android", "iPod", "iPod Touch", "iPod Nano", "Apple TV", "Nokia", "Mobile phones", "Blackberry", "iRiver", "Creative Zen", "Zune", "Archos", "xBox", "PS3", "PSP", "Palm", "LG Chocolate", "Walkman", "Bravia", "TV" };
	/**
	 * Display labels that line up by index with formatExt (23 entries each), so
	 * formatAppearance[i] labels the extension formatExt[i], e.g. index 1 pairs "JPEG 2000" with
	 * "jp2".
	 */
	public static String[] formatAppearance = { "JPEG", "JPEG 2000", "PNG", "HEIC", "WebP", "TIFF", "GIF", "BMP", "EXR", "HDR", "JIF", "JPEG-XR", "WBMP", "ICO", "SVG", "EPS", "PostScript", "PDF", "TARGA", "PPM", "PGM", "PBM", "XPM" };
	public static String[] formatExt = { "jpg", "jp2", "png", "heic", "webp", "tif", "gif", "bmp", "exr", "hdr", "jif", "jxr", "wbmp", "ico", "svg", "eps", "ps", "pdf", "tga", "ppm", "pgm", "pbm", "xpm" };
	/**
	 * Extensions the external tool can write. "ico" is listed but isFreeImageOutput rejects it
	 * before scanning this array.
	 */
	public static String[] freeimageOutput = { "jpg", "png", "tif", "tiff", "gif", "bmp", "wbmp", "ico", "tga", "ppm", "pgm", "pbm", "xpm", "exr", "hdr", "jif", "jxr", "webp" };
	
	/**
	 * Convenience overload with default parameters; it delegates with a null image, so the input
	 * is always read from inPath.
	 */
	public static ErrorCode convert(String inPath, String outPath) {
		return convert(null, inPath, outPath, new ConvertParams()); 
	}
	
	/**
	 * Rejects null arguments up front with NULL_PARAMETER before delegating; the four-argument
	 * convert itself does not check them.
	 */
	public static ErrorCode convert(String inPath, String outPath, ConvertParams params) {
		if(inPath==null || outPath==null || params==null)
			return ErrorCode.NULL_PARAMETER;
		return ConvertAPI.convert(null, inPath, outPath, params);
	}
	
	/**
	 * Loads a PostScript file as one QImage and passes it in, so convert skips all file-based
	 * routing and takes the Qt path directly; non-PS input is refused as NOT_LOADABLE_INPUT.
	 */
	public static ErrorCode convertOnePagePS(String inPath, String outPath, ConvertParams params) {
		if(!ImageAPI.isPS(inPath))
			return ErrorCode.NOT_LOADABLE_INPUT;
		return convert(PSAPI.loadPS(inPath), inPath, outPath, params);
	}
	
	/**
	 * Same routing as the first external-tool branches of convert, but it returns the written
	 * output reloaded as a QImage, or null on any failure. Unlike convert, it checks for forbidden
	 * processing before adding autorotation or extra processing, and it falls back to the full
	 * convert when no shortcut applies.
	 */
	public static QImage fastConvert(String inPath, String outPath, ConvertParams params) {
		List<Processing> lProcessings = new ArrayList<Processing>();
		if(params!=null && params.lProcessings != null)
			lProcessings.addAll(params.lProcessings);
		
		boolean isRaw = ImageAPI.isRAW(inPath);
		boolean isFreeImageOutput = isFreeImageOutput(FileUtil.getExtension(outPath).toLowerCase()) || ImageAPI.isPS(outPath);
		
		boolean isBig = false;
		// Flags outputs over 25,000,000 pixels, e.g. 6000 x 5000 = 30,000,000 counts as big and
		// favours the external tool when FreeImage input already exists.
		if((params.doReduce || params.doReducePercentoforiginal || params.doAdvancedResize) && params.width * params.height > 25000000)
			isBig = true;
		
		if(isRaw && params.onlyExtractPreview && noForbiddenProcessing(lProcessings, params.watermarkParams) && !params.isTransparentBackground && isFreeImageOutput) {
			if (ErrorCode.OK == freeimageConvert(inPath, outPath, params)) {
				return ImageAPI.loadImage(outPath, new ConvertParams());
			}
			return null;
		} else if(isRaw && isFreeImageOutput && noForbiddenProcessing(lProcessings,
				params.watermarkParams) && !params.isTransparentBackground) {
			if (ErrorCode.OK == freeimageConvert(inPath, outPath, params)) {
				return ImageAPI.loadImage(outPath, new ConvertParams());
			}
			return null;
		} else if(ImageAPI.isFreeImage(inPath) && isFreeImageOutput
				&& noForbiddenProcessing(lProcessings, params.watermarkParams) && !params.isTransparentBackground
				&& (params.lProcessings.size()>0 || isBig)) {
			if (ErrorCode.OK == freeimageConvert(inPath, outPath, params)) {
				return ImageAPI.loadImage(outPath, new ConvertParams());
			}
			return null;
		}
		
		if (ErrorCode.OK == convert(null, inPath, outPath, params)) {
			return ImageAPI.loadImage(outPath, new ConvertParams());
		}
		return null;
	}
	
	// QImage can be null here
	public static ErrorCode convert(QImage img, String inPath, String outPath, ConvertParams params) {
		List<Processing> lProcessings = new ArrayList<Processing>();
		if(params!=null && params.lProcessings != null)
			lProcessings.addAll(params.lProcessings);
		
		boolean isRaw = ImageAPI.isRAW(inPath);
		
		String ext = FileUtil.getExtension(outPath).toLowerCase();
		
		// Extra processing goes into a local copy, so this step leaves params.lProcessings
		// unchanged. A rotation from the orientation tag keeps the file off the external tool,
		// which does not rotate; the Qt path below loads it upright.
		addExtraProcessing(lProcessings, params);
		// Autorotation is added after the extra processing, but at index 0, so orientation fixes
		// run before everything else in the local list.
		if(params.autorotate)
			addRotationToParams(getOrientation(inPath), lProcessings);
		
		int width = params.width;
		int height = params.height;
		
		// Without doReduce the size is reset to -1 both locally and in params, so later steps see
		// "no target size". This also makes the isBig product below (-1 * -1 = 1) false unless
		// doReduce is set.
		if(!params.doReduce) {
			width = -1;
			height = -1;
			params.width = width;
			params.height = height;
		}
		
		boolean isBig = false;
		if((params.doReduce || params.doReducePercentoforiginal || params.doAdvancedResize) && params.width * params.height > 25000000)
			isBig = true;
		
		if(img==null) {
			File fileInput = new File(inPath);
			// Special input types are checked in this order and each returns at once, so for
			// example a HEIC file never reaches the RAW or FreeImage checks below.
			if (ImageAPI.isHEIC(inPath)) {
				return convertHEIC(inPath, outPath, params);
			} else if(ImageAPI.isPDF(inPath)) {
				return PDFAPI.convertPDF(inPath, outPath, params);
			} else if(ImageAPI.isLibRaw(inPath)) {
				// first DCRAW output to intermediate PPM, then FreeImage loads it (doesn't use QImage.load)
				return convertLibRaw(inPath, outPath, params);
			} else if(ImageAPI.isJPEG2000(inPath) && fileInput.length() > LIMIT_SID) {
				log.debug("convertLargeJPEG2000<br>");
				return convertLargeJPEG2000(inPath, outPath, params);
			} else {
				boolean isFreeImageOutput = isFreeImageOutput(ext) || ImageAPI.isPS(outPath);
				// For a RAW file asked only for its preview, the external tool handles the whole
				// job when allowed; otherwise the preview is first extracted to outPath, then
				// converted again through the Qt path, which overwrites outPath with the processed
				// result.
				if(isRaw && params.onlyExtractPreview) {
					if(noForbiddenProcessing(lProcessings,
							params.watermarkParams) && !params.isTransparentBackground && isFreeImageOutput) {
						return freeimageConvert(inPath, outPath, params);
					} else {
						QImage previewImg = extractPreviewForRAW(inPath, outPath, true);
						// If extraction produced no usable image, this recursive call ends with
						// NOT_LOADABLE_RAW, because isRaw is still true for inPath.
						return convert(previewImg, inPath, outPath, params);
					}
					
				} else if(isRaw && isFreeImageOutput && noForbiddenProcessing(lProcessings,
						params.watermarkParams) && !params.isTransparentBackground) {
					return freeimageConvert(inPath, outPath, params);
				} else if(ImageAPI.isFreeImage(inPath) && isFreeImageOutput
						&& noForbiddenProcessing(lProcessings, params.watermarkParams) && !params.isTransparentBackground
						&& (params.lProcessings.size()>0 || isBig)) {
					return freeimageConvert(inPath, outPath, params);
				} else if(isFreeImageOutput
						&& noForbiddenProcessing(lProcessings, params.watermarkParams) && !params.isTransparentBackground) {
					// Any FreeImage-capable output without forbidden processing or a transparent
					// background goes through the external tool, whatever the input format. The Qt
					// path below is reached only for other outputs, forbidden processing or transparency.
					return freeimageConvert(inPath, outPath, params);
				}
				// Only reached when no external route applied; a failed load yields null and leads
				// to the NOT_LOADABLE_* result at the end.
				img = ImageAPI.loadImageWithNullReturn(inPath, params);
			}
		}
		if (img != null && !img.isNull()) {
			// Percent resize is turned into an explicit size and written back into params, e.g. a
			// 4000 x 3000 image at 25 gives 1000 x 750 and sets doReduce, so later use of the same
			// params sees a fixed size.
			if (params.doReducePercentoforiginal) {
				width = (int) (img.width() * ((double) params.percentoforiginal / 100));
				height = (int) (img.height() * ((double) params.percentoforiginal / 100));
				params.doReduce = true;
				params.width = width;
				params.height = height;
			}
			QImage img2;
			// Advanced resize picks exactly one mode, checked in this order: aspect ratio, fit
			// with fill colour, crop, stretch, then plain rescale; without advanced resize a plain
			// rescale is used.
			if (params.doAdvancedResize) {
				if(params.scaleDoAspectRatio) {
					img2 = ImageEffectsAPI.rescaleAspectRatio(img, params.aspectRatioX,
							params.aspectRatioY, params.scaleCropAlign);
				} else if(params.scaleDoFitWithColor) {
					img2 = ImageEffectsAPI.rescaleColor(img, width, height, new QColor(params.scaleColorR,
							params.scaleColorG, params.scaleColorB, params.scaleColorA));
				} else if(params.scaleDoCrop) {
					img2 = ImageEffectsAPI.rescaleCrop(img, width, height, params.scaleCropAlign);
				} else if(params.scaleDoStretch) {
					img2 = ImageEffectsAPI.rescaleStretch(img, width, height);
				} else {
					img2 = ImageEffectsAPI.rescale(img, width, height);
				}
			} else {
				img2 = ImageEffectsAPI.rescale(img, width, height);
			}
			// The rescale may return the same object when no change was needed; the source is
			// disposed only when a new image came back, so img2 never points at a disposed image.
			if(!img.equals(img2)) {
				img.dispose();
				img = null;
			}
			if (img2 != null && !img2.isNull()) {
				// This adds to the caller's own list, unlike the local copy above. The three boost
				// entries and colortemp are only added if absent.
				addExtraProcessing(params.lProcessings, params);
				
				img2 = ImageEffectsAPI.doAll(img2, params, inPath);
				
				if(params.isTransparentBackground)
					img2 = setTransparentBackground(img2, img2.width(), img2.height());
				// The Qt path watermarks from params.doWatermark and watermarkURL; the painter is
				// ended before saving so all drawing is finished on img2.
				if(params.doWatermark) {
					QPainter painter = new QPainter(img2);
					PDFBackgroundParameters params1 = new PDFBackgroundParameters();
					params1.isColorOrImage = false;
					ImageAPI.addWatermark(painter, img2.width(), img2.height(), params.watermarkURL, params1);
					painter.end();
				}
				
				// saveImage reports success as 0; any other value becomes ERROR_WHILE_CONVERTING
				// after the image has been disposed.
				int rcode = ImageAPI.saveImage(img2, outPath, params);
				img2.dispose();
				img2 = null;
				if (rcode != 0) {
					log.debug("ERROR_WHILE_CONVERTING");
					return ErrorCode.ERROR_WHILE_CONVERTING;
				}
			} else {
				log.debug("NO_MEMORY_WHILE_REDUCING<br>");
				return ErrorCode.NO_MEMORY_WHILE_REDUCING;
			}
		} else {
			if (isRaw) {
				return ErrorCode.NOT_LOADABLE_RAW;
			}
			return ErrorCode.NOT_LOADABLE_INPUT;
		}
		return ErrorCode.OK;
	}
	
	/**
	 * Uses cached metadata when the shared config has any for this file, and reads the orientation
	 * from the file itself only when it has none. The string is then matched against
	 * PhotoTaggingAPI.Orientations.
	 */
	public static String getOrientation(String filename) {
		MetadataMap metas = DynamicConfig.instance().getMetadatas(filename);
		String orientation = "";
		if(metas==null)
			orientation = PhotoTaggingAPI.readOrientation(filename);
		else
			orientation = metas.getImageOrientation();
		return orientation;
	}
	
	/**
	 * Turns an orientation string into flip or rotate steps inserted at the front of the list, so
	 * they run before any other processing. Where two steps are added, the rotate is inserted
	 * first and the flip then goes in front of it, so the flip runs first. A string matching no
	 * entry adds nothing.
	 */
	private static void addRotationToParams(String orientation, List<Processing> lProcessings) {
		Processing p = null;
		HashMap<String, String> hParams = null;
		if(PhotoTaggingAPI.Orientations[1].equals(orientation)) {
			p = new Processing("flip", null, 1);
			hParams = new HashMap<String, String>();
			hParams.put("horizontal", "true");
			p.setParams(hParams);
			lProcessings.add(0, p);
		} else if(PhotoTaggingAPI.Orientations[2].equals(orientation)) {
			p = new Processing("rotate", null, 1);
			hParams = new HashMap<String, String>();
			hParams.put("angle", "180");
			p.setParams(hParams);
			lProcessings.add(0, p);
		} else if(PhotoTaggingAPI.Orientations[3].equals(orientation)) {
			p = new Processing("flip", null, 1);
			hParams = new HashMap<String, String>();
			hParams.put("horizontal", "false");
			hParams.put("vertical", "true");
			p.setParams(hParams);
			lProcessings.add(0, p);
		} else if(PhotoTaggingAPI.Orientations[4].equals(orientation)) {
			p = new Processing("rotate", null, 1);
			hParams = new HashMap<String, String>();
			hParams.put("angle", "270");
			p.setParams(hParams);
			lProcessings.add(0, p);
			p = new Processing("flip", null, 1);
			hParams = new HashMap<String, String>();
			hParams.put("horizontal", "true");
			p.setParams(hParams);
			lProcessings.add(0, p);
		} else if(PhotoTaggingAPI.Orientations[5].equals(orientation)) {
			p = new Processing("rotate", null, 1);
			hParams = new HashMap<String, String>();
			hParams.put("angle", "90");
			p.setParams(hParams);
			lProcessings.add(0, p);
		} else if(PhotoTaggingAPI.Orientations[6].equals(orientation)) {
			p = new Processing("rotate", null, 1);
			hParams = new HashMap<String, String>();
			hParams.put("angle", "270");
			p.setParams(hParams);
			lProcessings.add(0, p);
			p = new Processing("flip", null, 1);
			hParams = new HashMap<String, String>();
			hParams.put("horizontal", "true");
			p.setParams(hParams);
			lProcessings.add(0, p);
		} else if(PhotoTaggingAPI.Orientations[7].equals(orientation)) {
			p = new Processing("rotate", null, 1);
			hParams = new HashMap<String, String>();
			hParams.put("angle", "270");
			p.setParams(hParams);
			lProcessings.add(0, p);
		}
	}
	
	/**
	 * Returns false for a null or empty list or when any watermark, crop, flip or rotate step is
	 * present, and true otherwise. Nothing in this class calls it.
	 */
	private static boolean hasProcessing(List<Processing> lProcessings) {
		if (lProcessings == null || lProcessings.size() == 0) {
			return false;
		}
		for (Processing pr : lProcessings) {
			if ("watermark".equals(pr.getName()) || "crop".equals(pr.getName())
					|| "flip".equals(pr.getName()) || "rotate".equals(pr.getName())) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Decides whether the external tool may do the job: false if watermark parameters request a
	 * watermark or the list holds a watermark, crop, flip, rotate or frames step; a null list
	 * alone counts as allowed.
	 */
	private static boolean noForbiddenProcessing(List<Processing> lProcessings, WatermarkParameters watermarkParams) {
		if (watermarkParams!=null && watermarkParams.isDoWatermark())
			return false;
		if (lProcessings == null)
			return true;
		
		for (Processing pr : lProcessings) {
			if ("watermark".equals(pr.getName()) || "crop".equals(pr.getName())
					|| "flip".equals(pr.getName()) || "rotate".equals(pr.getName())
					|| "frames".equals(pr.getName())) {
				// these processings keep the conversion off the external tool path
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Runs the external tool with the " -e" option to write the RAW preview to outputFileName,
	 * then loads that file. The returned image may be null-sized when extraction failed, so
	 * callers must test isNull.
	 */
	public static QImage extractPreviewForRAW(String inputFileName, String outputFileName, boolean doRotate) {
		ExternalAPI.executeFastcEffect(inputFileName, outputFileName, " -e");
		
		// delete possible leftover file (ending with ".thumb" then, and it stays forever)
		String[] exts = new String[]{"jpg", "ppm", "tiff", "tif"};
		for (String e: exts) {
			// For an output such as "out/b.jpg" this builds "out/b.thumb.jpg"; all four extensions
			// are tried whatever the output type.
			String oldFile = outputFileName.replaceAll("." + e + "$", "") + ".thumb." + e;
			if (FileUtil.deleteFile(oldFile))
				System.out.println("temp file deleted");
		}
		
		QImage img = new QImage(outputFileName);
		if (img == null || img.isNull() || img.width() == 0 || img.height() == 0) {
			// conversion was not successful
			System.out.println("extractPreviewForRAW: Cannot load QImage");
		} else {
			// Orientation is applied only to a successfully loaded preview, and only when the
			// caller asks for it.
			if (doRotate)
				img = ImageAPI.applyOrientation(inputFileName, img);
		}
		return img;
	}
	
	/**
	 * Builds one option string for the external tool and runs it. Options are added in a fixed
	 * order: quality, resize, RAW settings, processing steps, then watermark. Example: quality 90
	 * with a 50 percent resize gives " -quality 90 -reducepercent 50". Success is judged only by
	 * the output file existing with a non-zero length.
	 */
	public static ErrorCode freeimageConvert(String inPath, String outPath, ConvertParams params) {
		String cmd = "";
		// A quality of 0 or less adds no option, leaving the tool's own default.
		if (params.quality > 0) {
			cmd += " -quality " + params.quality;
		}
		
		// Advanced resize options reach the tool only when doReduce is also set; percent resize
		// also applies on its own.
		if (params.doReduce || params.doReducePercentoforiginal) {
			if (params.doReducePercentoforiginal) {
				cmd += " -reducepercent " + params.percentoforiginal;
			} else if (params.doAdvancedResize) {
				int width = params.width;
				int height = params.height;
				if(params.scaleDoFitWithColor) {
					cmd += " -reducecolor " + width + " " + height + ' ' + params.scaleColorR + ' ' +
							params.scaleColorG + ' ' + params.scaleColorB + ' ' + params.scaleColorA;
				} else if(params.scaleDoCrop) {
					cmd += " -reducecrop " + width + " " + height + ' ' + params.scaleCropAlign;
				} else if(params.scaleDoStretch) {
					cmd += " -reducestretch " + width + " " + height;
				} else if(params.scaleDoAspectRatio) {
					cmd += " -reducear " + params.aspectRatioX + ' ' + params.aspectRatioY + ' ' +
							params.scaleCropAlign;
				} else {
					cmd += " -reduce " + width + " " + height;
				}
			} else {
				// Plain doReduce passes the stored size; after convert has run with doReduce off,
				// that size is -1 x -1 but this branch is then skipped.
				cmd += " -reduce " + params.width + " " + params.height;
			}
		}
		
		// processing/effects
		if(ImageAPI.isRAW(inPath))
			cmd += " " + ImageAPI.interpretRAWParameters(inPath, params);
		// Works on a copy of the caller's list, so the extra processing added here does not change
		// params.lProcessings.
		List<Processing> lProcessings = new ArrayList<Processing>();
		if(params!=null && params.lProcessings != null)
			lProcessings.addAll(params.lProcessings);
		addExtraProcessing(lProcessings, params);
		
		StringBuffer processParams = new StringBuffer();
		for(Processing process : lProcessings) {
			ImageEffectsAPI.createParameters(processParams, process);
		}
		
		// after other processing
		cmd += processParams.toString();
		
		// watermark
		if(params.doWatermark) {
			// The watermark option carries only the quoted temp folder path, not the watermark
			// file itself.
			cmd += " -wtkb " + "\"" + CommonConfig.instance().tempFolder() + "\"";
		}

		// convert = run the tool!
		new File(FileUtil.getPath(outPath)).mkdirs();
		// For PS output the tool writes an intermediate JPEG or BMP in the temp folder, which PSAPI
		// then wraps.
		if (ImageAPI.isPS(outPath)) {
			String tempFile = null;
			if (ImageAPI.isEPS(outPath) && params.doEmbedAsJPEG) {
				tempFile = ImageAPI.generateTempFilename("jpg");
				ExternalAPI.executeFastcEffect(inPath, tempFile, cmd);
				PSAPI.embedAsJPEG(tempFile, outPath);
			} else {
				tempFile = ImageAPI.generateTempFilename("bmp");
				ExternalAPI.executeFastcEffect(inPath, tempFile, cmd);
				PSAPI.savePS(tempFile, outPath);
			}
			// The intermediate file is deleted after wrapping; the final existence check below
			// applies to the PS output written by PSAPI.
			FileUtil.deleteFile(tempFile);
		} else {
			ExternalAPI.executeFastcEffect(inPath, outPath, cmd);
		}
		
		File file = new File(outPath);
		if(!file.exists() || file.length()<=0) {
			return ErrorCode.CANNOT_WRITE;
		}
		
		return ErrorCode.OK;
	}
	
	/**
	 * Expects an already lower-cased extension without the dot; callers lower-case it before
	 * calling.
	 */
	private static boolean isFreeImageOutput(String ext) {
		if("ico".equals(ext)) // ico is never written through FreeImage
			return false;
		for(String s : freeimageOutput) {
			if(s.equals(ext))
				return true;
		}
		return false;
	}
	
	/**
	 * Appends contrast, colour and sharpness boosts and a colour-temperature step to the given
	 * list, each only if a step of that name is not already there. Being appended, they run after
	 * the steps already listed. The colour-temperature step is added only when cameraWhiteBalance
	 * is 2, with params.temperature stored as a string.
	 */
	public static void addExtraProcessing(List<Processing> lProcessings, ConvertParams params) {
		if(params.boostContrast) {
			if (!ImageEffectsAPI.isAlreadyInProcessingList("histogramequalization", lProcessings))
				lProcessings.add(new Processing("histogramequalization", null, 0));
		}
		
		if(params.boostColor) {
			if (!ImageEffectsAPI.isAlreadyInProcessingList("saturationequalization", lProcessings))
				lProcessings.add(new Processing("saturationequalization", null, 0));
		}
		
		if(params.boostSharpness) {
			if (!ImageEffectsAPI.isAlreadyInProcessingList("refocus", lProcessings)) {
				Processing process = new Processing("refocus", null, 0);
				HashMap<String, String> hParams = new HashMap<String, String>();
				hParams.put("window", "5");
				process.setParams(hParams);
				lProcessings.add(process);
			}
		}

		if (params.cameraWhiteBalance == 2 && !ImageEffectsAPI.isAlreadyInProcessingList("colortemp", lProcessings)) {
			Processing process = new Processing("colortemp", null, 0);
			HashMap<String, String> hParams = new HashMap<String, String>();
			hParams.put("temperature", "" + params.temperature);
			process.setParams(hParams);
			lProcessings.add(process);
		}
	}
	
	/**
	 * Changes the image in place and returns the same object. Every pixel of exactly that colour
	 * becomes transparent, not just the area joined to the corner; the image must have at least
	 * one pixel. The width and height arguments are not used.
	 */
	private static QImage setTransparentBackground(QImage img, int imgWidth, int imgHeight) {
		// the color of the top-left pixel becomes transparent
		img.setAlphaChannel(img.createMaskFromColor(img.pixel(0, 0), Qt.MaskMode.MaskOutColor));
		return img;
	}
	
	/**
	 * Only checks that outPath exists and is non-empty; the input path and parameters are not
	 * read.
	 */
	private static ErrorCode extractPreviewForJPEG(String inPath, String outPath, ConvertParams params) {
		File file = new File(outPath);
		if(!file.exists() || file.length()<=0)
			return ErrorCode.CANNOT_WRITE;
		return ErrorCode.OK;
	}
	
	/**
	 * dcraw writes its output next to the input file under a name built from the input path, then
	 * the external tool converts that file and it is deleted. Being static synchronized, only one
	 * thread at a time can run this, so two runs never write the same intermediate file at once.
	 */
	private static synchronized ErrorCode convertLibRaw(String inPath, String outPath, ConvertParams params) {
		ExternalAPI.executeDcraw(inPath, params.onlyExtractPreview);
		String rawFile = null;
		if (params.onlyExtractPreview) {
			rawFile = FileUtil.getPath(inPath) + "/" + FileUtil.getName(inPath) + ".thumb.jpg"; // probably a JPEG
			String rawFile2 = FileUtil.getPath(inPath) + "/" + FileUtil.getName(inPath) + ".thumb.ppm"; // occasionally a PPM
			
			// The preview is taken as the JPEG name unless that file is missing and the PPM one
			// exists; if neither exists, the JPEG name is kept and the conversion reports
			// CANNOT_WRITE.
			if (!(new File(rawFile).exists()) && (new File(rawFile2).exists()))
				rawFile = rawFile2;
				
		} else {
			rawFile = FileUtil.getPath(inPath) + "/" + FileUtil.getName(inPath) + ".ppm"; // always a PPM
		}
		ErrorCode code = freeimageConvert(rawFile, outPath, params);
		FileUtil.deleteFile(rawFile);
		return code;
	}
	
	/**
	 * The HEIC input is dumped to a temporary JPEG, which the external tool then converts. Any
	 * requested processing is passed to the tool as options, since this route never uses Qt, and
	 * the temporary file is deleted whatever the result.
	 */
	private static ErrorCode convertHEIC(String inPath, String outPath, ConvertParams params) {
		String tempPreview = ImageAPI.generateTempFilename("jpg");
		ExternalAPI.executeHeicDump(inPath, tempPreview, 100);
		ErrorCode code = freeimageConvert(tempPreview, outPath, params);
		FileUtil.deleteFile(tempPreview);
		return code;
	}
	
	/**
	 * For JPEG or TIFF output the whole file is handed to the external tool directly. Other
	 * outputs are cut into a pieces x pieces grid of tiles, each converted to its own numbered
	 * output file.
	 */
	private static ErrorCode convertLargeJPEG2000(String inPath, String outPath, ConvertParams params) {
		String ext = FileUtil.getExtension(outPath).toLowerCase();
		if("jpg".equals(ext) || "jpeg".equals(ext)) {
			ExternalAPI.executeMrsid(inPath, outPath);
			return ErrorCode.OK;
		} else if("tiff".equals(ext) || "tif".equals(ext)) {
			ExternalAPI.executeMrsid(inPath, outPath);
			return ErrorCode.OK;
		} else {
			String tempPreview = ImageAPI.generateTempFilename("jpg");
			QRect rect = ExternalAPI.executeMrsidSize(inPath, tempPreview);
			FileUtil.deleteFile(tempPreview);
			if(rect == null)
				return ErrorCode.NOT_LOADABLE_INPUT;
			int pieces = 0;
			// The longer side decides the grid, e.g. a 12000 x 8000 image gives pieces = 12000 /
			// 5000 + 1 = 3, tiles of 4000 x 2666, and nine output files.
			if(rect.width() > rect.height()) {
				pieces = rect.width() / 5000 + 1;
			} else {
				pieces = rect.height() / 5000 + 1;
			}
			int ww = rect.width() / pieces;
			int hh = rect.height() / pieces;
			int x = 0;
			ErrorCode result = ErrorCode.OK;
			for(int i=0; i<pieces; ++i) {
				for(int j=0; j<pieces; ++j) {
					// x counts tiles row by row, so x % pieces is the column and x / pieces the
					// row. For x = 4 in the 3 x 3 example this gives column 1, row 1, x0 = 4000 +
					// 2000 = 6000, y0 = 2666 + 1333 = 3999.
					int x0 = x%pieces*ww + ww/2;
					int y0 = x/pieces*hh + hh/2;
					QRect rect1 = new QRect(x0, y0, ww, hh);
					String tempPreview2 = ImageAPI.generateTempFilename("jpg");
					ExternalAPI.executeMrsidLimited(inPath, tempPreview2, rect1);
					// Each tile gets a sequence-numbered output name built from x; a failing tile
					// does not stop the loop, and the last failure code is returned.
					ErrorCode tileCode = convert(tempPreview2, FileUtil.generateForSequence(outPath, x), params);
					if (tileCode != ErrorCode.OK)
						result = tileCode;
					FileUtil.deleteFile(tempPreview2);
					++x;
				}
			}
			return result;
		}
	}
	
	/**
	 * Converts a batch under a modal progress dialog and returns the output paths that converted
	 * OK. Directories are expanded one level deep by appending their entries to sourceFiles
	 * itself, so the caller's list must be modifiable and is changed. The directories are then
	 * skipped in the loop.
	 */
	public static List<String> convertAll(List<String> sourceFiles, boolean changeFolder, String toExt, int width, int height) {
		List<String> resultFiles = new ArrayList<String>();
		List<String> lFiles = new ArrayList<String>();
		for(String file : sourceFiles) {
			File f = new File(file);
			if(f.isDirectory()) {
				for(String s : f.list())
					lFiles.add(file + "/" + s);
			}
		}
		sourceFiles.addAll(lFiles);
		
		// The dialog range uses the list size after expansion, so subfolder entries count toward
		// progress.
		final QProgressDialog progress = new QProgressDialog(T.tr("Converting_photos"), T.tr("Abort"), 0, sourceFiles.size());
		progress.setWindowTitle("Contenta-Converter");
		progress.setWindowIcon(new QIcon(Icons.WINDOW_ICON("")));
		progress.setWindowModality(Qt.WindowModality.WindowModal);
		int n=0;
		for(String inPath : sourceFiles) {
			progress.setValue(n);
			// Cancelling stops before the next file; files already converted stay on disk and in
			// the result.
			if (progress.wasCanceled())
				break;
			File f = new File(inPath);
			if(f.isDirectory()) continue;
			String oPath = "";
			if(changeFolder)
				oPath = FileUtil.getPath(inPath);
			else
				oPath = CommonConfig.instance().tempFolder();
			// Output goes beside the input when changeFolder is true, otherwise into the temp
			// folder, e.g. "a/photo.png" with toExt "jpg" becomes "a/photo.converted.jpg".
			oPath += "/" + FileUtil.getNameNoExtension(inPath) + ".converted." + toExt;
			
			ConvertParams cParams = new ConvertParams();
			cParams.doPreserve = true;
			// Both sizes must be given to request a reduction; -1 in either one keeps the original
			// size.
			if(width!=-1 && height!=-1) {
				cParams.doReduce = true;
				cParams.width = width;
				cParams.height = height;
			}
			ErrorCode eCode = ConvertAPI.convert(inPath, oPath, cParams); 
			if(ErrorCode.OK.equals(eCode)) {
				resultFiles.add(oPath);
			}
			n++;
		}
		progress.setValue(sourceFiles.size());
		
		return resultFiles;
	}
	
	/**
	 * True for jpg, jpeg, tiff, tif, png and jp2 extensions in any case; a null path gives false.
	 */
	public static boolean canStoreMetadata(String file) {
		if(file == null) return false;
		String ext = FileUtil.getExtension(file).toLowerCase();
		if(ext.endsWith("jpg") || ext.endsWith("jpeg") || ext.endsWith("tiff") || ext.endsWith("tif")
				|| ext.endsWith("png") || ext.endsWith("jp2"))
			return true;
		return false;
	}
	
	/**
	 * PS and PDF files count as multi-page without inspection; other formats the image API flags
	 * as potentially multi-page need an external page count above 1.
	 */
	public static boolean isMultiPage(String file) {
		if (ImageAPI.isPS(file))
			return true;
		if (ImageAPI.isPDF(file))
			return true;
		if (ImageAPI.isPotentiallyMultipage(file)) {
			int c = ExternalAPI.executeMultiPageCount(file);
			if (c > 1)
				return true;
		}
		return false;
	}
	
	/**
	 * Manual check that stretch rescaling hits exact target sizes: three source shapes (wide,
	 * wider, tall) are each stretched to a square, a wide and a tall target, and mismatches are
	 * printed.
	 */
	public static void main(String[] args) {
		QApplication.initialize(args);
		int w1 = 320;
		int h1 = 200;
		int w2 = 500;
		int h2 = 500;
		testRescaleColor(w1, h1, w2, h2);
		testRescaleColor(800, 400, w2, h2);
		testRescaleColor(400, 800, w2, h2);
		
		w1 = 320;
		h1 = 200;
		w2 = 900;
		h2 = 500;
		testRescaleColor(w1, h1, w2, h2);
		testRescaleColor(800, 400, w2, h2);
		testRescaleColor(400, 800, w2, h2);
		
		w1 = 320;
		h1 = 200;
		w2 = 500;
		h2 = 900;
		testRescaleColor(w1, h1, w2, h2);
		testRescaleColor(800, 400, w2, h2);
		testRescaleColor(400, 800, w2, h2);
	}

	private static void testRescaleColor(int w1, int h1, int w2, int h2) {
		// Uses an empty ARGB image, since only the resulting dimensions are checked; "FAIL" is
		// printed when either dimension differs from the target.
		QImage src = new QImage(w1, h1, QImage.Format.Format_ARGB32_Premultiplied); 
		QImage temp = ImageEffectsAPI.rescaleStretch(src, w2, h2);
		System.out.println("input res: " + w1 + "x" + h1 + " ; expected res: " + w2 + "x" + h2);
		System.out.println("output res: " + temp.width() + "x" + temp.height());
		if(w2 != temp.width() || h2 != temp.height()) {
			System.out.println("FAIL");
		}
		
	}
	
}
