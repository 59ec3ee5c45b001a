package com.lanvevex.commons.api;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.T;
import com.lanvevex.commons.parameters.PDFBackgroundParameters;
import com.lanvevex.commons.parameters.Processing;
import com.lanvevex.commons.util.FileUtil;
import com.trolltech.qt.core.QRect;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QImage;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QProgressDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * API providing static methods to convert images from one type to another, or
 * really simply inside the same type, to transform the image using only one
 * shot: most of what the converter wants to do can be done through an
 * automated convert through ImageAPI, without touching the filter chain or
 * an image in memory - if this is the case, ImageProcessor methods should be
 * used and ready-made filter chains should be performed at the highest level.
 * Indeed converter functions are one-shot image conversions, there are no
 * chains defined
 * Usage: shoot a unique convert(String inputs, String outputs)
 */
public class ConvertAPI
{
	
	// enum for conversion errors, translated when displayed
	public enum ErrorCode
	{
		/**
		 * toString returns translated text, so compare the constants themselves and never their
		 * string form.
		 */
		OK
		{
			@Override
			public String toString()
			{
				return T.tr("OK");
			}
		},
		NULL_PARAMETER
		{
			@Override
			public String toString()
			{
				return T.tr("NULL_PARAMETER");
			}
		},
		NOT_LOADABLE_INPUT
		{
			@Override
			public String toString()
			{
				return T.tr("NOT_LOADABLE_INPUT");
			}
		},
		NOT_LOADABLE_RAW
		{
			@Override
			public String toString()
			{
				return T.tr("NOT_LOADABLE_RAW");
			}
		},
		NO_MEMORY_WHILE_REDUCING
		{
			@Override
			public String toString()
			{
				return T.tr("NO_MEMORY_WHILE_REDUCING");
			}
		},
		ERROR_WHILE_CONVERTING
		{
			@Override
			public String toString()
			{
				return T.tr("ERROR_WHILE_CONVERTING");
			}
		},
		COULD_NOT_CREATE_TEMP
		{
			@Override
			public String toString()
			{
				return T.tr("COULD_NOT_CREATE_TEMP");
			}
		},
		CANNOT_OVERWRITE
		{
			@Override
			public String toString()
			{
				return T.tr("CANNOT_OVERWRITE");
			}
		},
		CANNOT_READ
		{
			@Override
			public String toString()
			{
				return T.tr("CANNOT_READ");
			}
		},
		CANNOT_WRITE
		{
			@Override
			public String toString()
			{
				return T.tr("CANNOT_WRITE");
			}
		},
		COULD_NOT_CREATE_DIR
		{
			@Override
			public String toString()
			{
				return T.tr("COULD_NOT_CREATE_DIR");
			}
		},
		INTERRUPTED
		{
			@Override
			public String toString()
			{
				return T.tr("INTERRUPTED");
			}
		}
	}
	
	// Size limitation under which a JPEG2000 is treated as standard image
	// and over which it is treated using MrSID
	public static final int LIMIT_SID = 5000000;

	// formats of appearance
	public static String[] formatAppearance =
	{
		"JPEG", "JPEG 2000", "PNG", "TIFF", "GIF", "BMP", "WBMP", "ICO", "SVG",
		"EPS", "PostScript", "PDF", "TARGA", "PPM", "PGM", "PBM", "XPM"
	};
	/**
	 * Matches formatAppearance index by index, so both arrays must keep the same order and length.
	 */
	public static String[] formatExt =
	{
		"jpg", "jp2", "png", "tif", "gif", "bmp", "wbmp", "ico", "svg",
		"eps", "ps", "pdf", "tga", "ppm", "pgm", "pbm", "xpm"
	};

	/**
	 * Simply convert an image to another image
	 * @param	strInput	Path of the input
	 * @param	strOutput	Path of the output
	 * @return	convert(strInput, strOutput, new ConvertParams());
	 */
	public static ErrorCode convert(String strInput, String strOutput)
	{
		// Goes straight to the four-argument overload and skips the null checks of the
		// three-argument one.
		return convert(null, strInput, strOutput, new ConvertParams());
	}

	/**
	 * Convert an image to another image, using defined parameters of conversion, with sanity checks
	 * @param	strInput	Path of the input
	 * @param	strOutput	Path of the output
	 * @param	params	The parameters to specify the way of convertion
	 * @return	the error code, NULL_PARAMETER if a parameter is null
	 */
	public static ErrorCode convert(String strInput, String strOutput, ConvertParams params)
	{
		// first check all string are not null
		if (strInput == null || strOutput == null || params == null)
		{
			return ErrorCode.NULL_PARAMETER;
		}
		return convert(null, strInput, strOutput, params);
	}

	/**
	 * Convert the first page of a PostScript file to another image, using defined parameters of convertion
	 * @param	strInput	Path of the input
	 * @param	strOutput	Path of the output
	 * @param	params	The parameters to specify the way of convertion
	 * @return	the error code, NOT_LOADABLE_INPUT if the input is not PostScript
	 */
	public static ErrorCode convertOnePagePS(String strInput, String strOutput, ConvertParams params)
	{
		if (ImageAPI.isPS(strInput))
		{
			QImage img = PSAPI.loadPS(strInput);
			// If loading fails and img is null, the file is loaded from disk through the normal
			// path of convert.
			return convert(img, strInput, strOutput, params);
		}
		return ErrorCode.NOT_LOADABLE_INPUT;
	}

	/**
	 * Convert an image to another image, using defined parameters of convertion, has some built in sanity checks
	 * @param	img	If not null, convert this image
	 * @param	strInput	Not null path of the input
	 * @param	strOutput	Not null path of the output
	 * @param	params	Not null parameters to specify the way of convertion
	 * @return	the error code, OK if the convert operation succeeded
	 */
	public static ErrorCode convert(QImage img, String strInput, String strOutput, ConvertParams params)
	{
		// if the input image is not available, try to pick it from disk
		if (img == null)
		{
			// test if it is huge JPEG2000: choice is done on gross size
			File f = new File(strInput);
			// The threshold applies to bytes on disk, 5,000,000, not to pixel dimensions. This
			// check comes before the RAW branches.
			if (ImageAPI.isJPEG2000(strInput) && f.length() > LIMIT_SID)
			{
				return convertLargeJPEG2000(strInput, strOutput, params);
			}
			
			// test if 48 bits is asked with RAW and output a TIFF
			if (ImageAPI.isRAW(strInput)
					&& "tif".equals(FileUtil.getExtension(strOutput).toLowerCase())
					&& params.is48bits)
			{
				return convert48bitTIFF(strInput, strOutput, params);
			}
			
			// if only extracting the preview is requested, and asked is an
			// output JPEG, and the image is RAW, the extraction of the preview
			// is sufficient to extract the thumbnail, instead of loading
			// the image
			if (ImageAPI.isRAW(strInput) && "jpg".equals(FileUtil.getExtension(strOutput).toLowerCase()) && params.onlyExtractPreview)
			{
				// If extraction fails, the code falls through to a full load of the RAW file.
				if (ErrorCode.OK.equals(extractPreview(strInput, strOutput, params)))
				{
					// The extracted JPEG is reloaded and converted onto itself. Because img is not
					// null, none of the disk-based branches run again.
					return convert(new QImage(strOutput), "", strOutput, params);
				}
			}

			// first, load the file, take orientation and special parameters for
			// DCRAW into consideration
			img = ImageAPI.loadImageWithNullReturn(strInput, params);
		}
		if (img == null || img.isNull())
		{
			if (ImageAPI.isRAW(strInput))
			{
				return ErrorCode.NOT_LOADABLE_RAW;
			}
			return ErrorCode.NOT_LOADABLE_INPUT;
		}
		// compute size
		int w = params.width;
		int h = params.height;
		// -1 for both dimensions tells rescale to keep the original size.
		if (!params.doReduce) // do not resize the image -> -1, no resizing
		{
			w = -1;
			h = -1;
		}
		// SIZE REDUCTION if needed
		QImage converted = ImageEffectsAPI.rescale(img, w, h);
		if (converted == null || converted.isNull())
		{
			return ErrorCode.NO_MEMORY_WHILE_REDUCING;
		}
		// FILTERS to apply
		List<Processing> processings = params.lProcessings;
		converted = ImageEffectsAPI.doAll(converted, processings);
		// WATERMARKING if needed, from a URL
		if (params.doWatermark)
		{
			// The watermark is painted into the image in place. The painter must end before the
			// image is saved.
			QPainter painter = new QPainter(converted);
			ImageAPI.addWatermark(painter, converted.width(), converted.height(), params.watermarkURL, new PDFBackgroundParameters());
			painter.end();
		}
		// save it to the location specified
		int res = ImageAPI.saveImage(converted, strOutput, params);
		// The image is released whether or not the save succeeded.
		converted.dispose();
		if (res != 0) // there is an error
		{
			return ErrorCode.ERROR_WHILE_CONVERTING;
		}
		return ErrorCode.OK;
	}

	/*
	 * This function uses dcraw to extract the embedded preview from the
	 * input image and writes it as a JPEG to the output path
	 */
	private static ErrorCode extractPreview(String strInput, String strOutput, ConvertParams params)
	{
		// dcraw may produce either a JPEG or a PPM thumbnail
		String thumb_filename = FileUtil.getPath(strInput) + "/" + FileUtil.getNameNoExtension(strInput) + ".thumb" + ".jpg";
		// dcraw -e writes its embedded thumbnail next to the input as <name>.thumb.jpg or
		// <name>.thumb.ppm.
		String thumb_filename2 = FileUtil.getPath(strInput) + "/" + FileUtil.getNameNoExtension(strInput) + ".thumb" + ".ppm";
		File f = new File(thumb_filename);
		File f2 = new File(thumb_filename2);
		// Runs only when neither file exists, so a thumbnail left over from earlier is never taken
		// for a fresh one.
		if (!f.exists() && !f2.exists())
		{
			String strparams = " " + "-e" + " " + "\"" + strInput + "\"";
			ExternalAPI.executeDcraw(strparams);
			f = new File(thumb_filename);
			f2 = new File(thumb_filename2);
			if (f.exists())
			{
				try
				{
					// A move is tried first. If it fails, the file is copied and then the source
					// is deleted.
					FileUtil.moveFiles(thumb_filename, strOutput);
				} catch (IOException e)
				{
					try
					{
						FileUtil.copyFiles(thumb_filename, strOutput);
					} catch (IOException e1)
					{
						FileUtil.deleteFile(thumb_filename);
						return ErrorCode.CANNOT_WRITE;
					}
					FileUtil.deleteFile(thumb_filename);
				}
			}
			else if (f2.exists())
			{
				QImage img = new QImage(thumb_filename2);
				// A PPM thumbnail is re-encoded as JPEG at quality 99.
				img.save(strOutput, "jpg", 99);
				FileUtil.deleteFile(thumb_filename2);
			}
			f = new File(strOutput);
			// Success is judged by a non-empty output file, not by the exit code of dcraw.
			if (f.exists() && f.length() > 0){
				return ErrorCode.OK;
			}
			else{
				return ErrorCode.CANNOT_WRITE;
			}
		}
		return ErrorCode.CANNOT_WRITE; // a thumbnail file already exists next to the input
	}
	
	/*
	 * This function converts a RAW file using dcraw into a 48-bit Tiff
	 */
	private static ErrorCode convert48bitTIFF(String strInput, String strOutput, ConvertParams params)
	{
		// first, get the parameters of DCraw through the ImageAPI
		String strparams = ImageAPI.interpretRAWParameters(strInput, params);
				
		// work on a temporary copy of the input file
		String ext = FileUtil.getExtension(strInput);
		String workFilename;
		// dcraw writes next to its input, so working on a temp copy keeps its output out of the
		// source folder.
		workFilename = ImageAPI.generateTempFilename(ext).toLowerCase();
		
		try
		{
			FileUtil.copyFiles(strInput, workFilename);
		} catch (IOException e1)
		{
			return ErrorCode.CANNOT_READ;
		}

		// Canon RAW saturation
		if("cr2".equals(ext))
		{
			// get saturation of RAW cooked by Canon
			int saturation = ImageAPI.getSaturation(workFilename);
			// put it to the command line
			if(saturation > 0)
			{
				strparams += " -S " + saturation + " ";
			}
		}

		// -6 asks dcraw for 16 bits per channel and -T for TIFF output, written next to the work
		// file with a .tiff extension.
		String params2 = " " + strparams + " -6 -T \"" + workFilename + "\"";
		int res = ExternalAPI.executeDcraw(params2);
		FileUtil.deleteFile(workFilename);
		workFilename = FileUtil.changeExtension(workFilename, ".tiff");
		
		// move from temp to destination
		try
		{
			// The move is attempted before the dcraw result is checked.
			FileUtil.moveFile(workFilename, strOutput);
		} catch (IOException e)
		{
			return ErrorCode.CANNOT_WRITE;
		}
		
		// in case of no errors
		if(res == 0)
		{
			return ErrorCode.OK;
		}
		else
		{
			return ErrorCode.CANNOT_WRITE;
		}
	}

	/*
	 * This function converts a huge JPEG2000 using MrSID, piece by piece
	 * when the output format is not JPEG or TIFF
	 */
	private static ErrorCode convertLargeJPEG2000(String strInput, String strOutput, ConvertParams params)
	{
		String outputExt = FileUtil.getExtension(strOutput).toLowerCase();
		// direct calls to external APIs
		if ("jpg".equals(outputExt) || "jpeg".equals(outputExt))
		{
			ExternalAPI.executeMrsid(strInput, strOutput);
			return ErrorCode.OK;
		}
		else if ("tiff".equals(outputExt) || "tif".equals(outputExt))
		{
			ExternalAPI.executeMrsid(strInput, strOutput);
			return ErrorCode.OK;
		}
		// manual pieces-based solution
		String strTempfileName = ImageAPI.generateTempFilename("jpg");
		// The size query writes a temporary JPEG, which is deleted before the size is checked.
		QRect rect = ExternalAPI.executeMrsidSize(strInput, strTempfileName);
		FileUtil.deleteFile(strTempfileName);
		if (rect == null)
		{
			return ErrorCode.NOT_LOADABLE_INPUT;
		}
		// The image is cut into an n-by-n grid with n = longest side / 5000 + 1. Example:
		// 12000x8000 gives n = 3 and nine tiles of 4000x2666.
		int nbSquares = 0;
		if (rect.width() > rect.height())
		{
			nbSquares = rect.width() / 5000 + 1;
		}
		else
		{
			nbSquares = rect.height() / 5000 + 1;
		}
		int squareW = rect.width() / nbSquares;
		int squareH = rect.height() / nbSquares;
		// for all pieces
		int counter = 0;
		ErrorCode result = ErrorCode.OK;
		QRect square;
		for (int j = 0; j < nbSquares; j++)
		{
			for (int i = 0; i < nbSquares; i++)
			{
				// offset from center to out of square
				int x = (counter % nbSquares) * squareW + (squareW / 2);
				int y = (counter / nbSquares) * squareH + (squareH / 2);
				square = new QRect(x, y, squareW, squareH);
				strTempfileName = ImageAPI.generateTempFilename("jpg");
				ExternalAPI.executeMrsidLimited(strInput, strTempfileName, square);
				// convert the temp file to each one of the amputated images
				ErrorCode tileErr = convert(strTempfileName, FileUtil.generateForSequence(strOutput, counter), params);
				if (!ErrorCode.OK.equals(tileErr))
				{
					result = tileErr;
				}
				FileUtil.deleteFile(strTempfileName);
				counter++;
			}
		}
		return result;
	}

	/**
	 * Convert all paths in the list passed through in the desired output
	 * format if desired in the same folder as input files
	 */
    public static List<String> convertAll(List<String> lPaths,
                                          boolean isSameFolderOrTemp,
                                          String format,
                                          int width,
                                          int height) {

        List<String> listPathOut = new ArrayList<String>();

        // Expand folders
        List<String> lAdd = new ArrayList<String>();
        // Folders are expanded one level only. Their entries are appended to the caller's list,
        // which this method modifies.
        for (String path : lPaths) {
            File f = new File(path);
            if (f.isDirectory()) {
                String[] arr = f.list();
                for (String path2 : arr) {
                    lAdd.add(path + "/" + path2);
                }
            }
        }
        lPaths.addAll(lAdd);

        String str_Converting_photos = T.tr("Converting_photos");
        String str_Abort = T.tr("Abort");
        // The maximum counts folder entries as well, which the loop skips without advancing i.
        QProgressDialog progress = new QProgressDialog(str_Converting_photos, str_Abort, 0, lPaths.size());
        progress.setWindowTitle("Contenta-Converter");
        progress.setWindowIcon(new QIcon("classpath:iconshock/48/mypc_48.png"));
        progress.setWindowModality(Qt.WindowModality.WindowModal);
        int i = 0;
        for (String path : lPaths) {
            progress.setValue(i);
            if (progress.wasCanceled()) {
                break;
            }
            File f = new File(path);
            if (!f.isDirectory()) {
                String folder = "";
                if (isSameFolderOrTemp) {
                    // same folder
                    folder = FileUtil.getPath(path);
                } else { // take the temp folder
                    folder = CommonConfig.instance().tempFolder();
                }
                // Example: "/p/a.jpg" with format "png" gives "/p/a.converted.png".
                String pathOut = folder + "/" + FileUtil.getNameNoExtension(path)
                        + ".converted." + format;
                ConvertParams params = new ConvertParams();
                params.doPreserve = true; // always preserve metadata
                // Resizing happens only when both width and height differ from -1.
                if (width != -1 && height != -1) {
                    params.doReduce = true;
                    params.width = width;
                    params.height = height;
                }
                ErrorCode err = convert(path, pathOut, params);
                // Failed conversions are left out, so the result holds only the outputs that were
                // written.
                if (ErrorCode.OK.equals(err)) {
                    listPathOut.add(pathOut);
                }
                i++;
            }
        }
        // Setting the maximum closes the dialog even when skipped folders kept i below it.
        progress.setValue(lPaths.size());
        return listPathOut;
    }

	/**
	 * Tells if the metadata can be stored in the file. If the preserve checkbox
	 * is activated, the metadata is inserted to the output file. It depends of
	 * the output format (if it can save metadata)
	 * 
	 * @return true if the output format can store metadata
	 */
	public static boolean canStoreMetadata(String strOutput)
	{
		if (strOutput == null)
		{
			return false;
		}
		String outputExtension = FileUtil.getExtension(strOutput).toLowerCase();
		// The test uses endsWith on the extension, so any extension ending in one of these names
		// counts.
		if (!outputExtension.endsWith("jpg") && !outputExtension.endsWith("jpeg") && !outputExtension.endsWith("tiff")
				&& !outputExtension.endsWith("tif") && !outputExtension.endsWith("png") && !outputExtension.endsWith("jp2"))
		{
			return false;
		}
		return true;
	}

	/**
	 * Tell if an image file is multipage or not, depending on the format of the
	 * image and on the number of pages
	 * @param strInput the file to be tested
	 * @return OK/KO
	 */
	public static boolean isMultiPage(String strInput)
	{
		// PostScript is treated as multipage without counting its pages.
		if (ImageAPI.isPS(strInput))
		{
			return true;
		}
		// The page count runs only for formats flagged as potentially multipage.
		if (ImageAPI.isPotentiallyMultipage(strInput) && ExternalAPI.executeMultiPageCount(strInput) > 1)
		{
			return true;
		}
		return false;
	}
}
