package com.lanvevex.commons.api;

import com.trolltech.qt.gui.QImage;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

/**
 * PDF files through PDFBox: page count, and the first page as an image
 */
public class PDFAPI {

	private static final Logger logger = Logger.getLogger(PDFAPI.class);

	/** Pages are never rendered below this resolution, as in ConvertTask.convertPDFMultipage */
	private static final int MIN_DPI = 96;

	/**
	 * @param password the user password of an encrypted PDF, or "" / null
	 * @return the number of pages
	 * @throws IOException when the file cannot be read or the password is wrong
	 */
	public static int GetNumberPage(String path, String password) throws IOException {
		PDDocument document = PDDocument.load(new File(path), password == null ? "" : password);
		try {
			return document.getNumberOfPages();
		} finally {
			document.close();
		}
	}

	/**
	 * Render the first page.
	 * 
	 * @return the image of the page, or null for a document without pages
	 */
	public static QImage loadPDF(String path, int dpi, String password) throws IOException {
		PDDocument document = PDDocument.load(new File(path), password == null ? "" : password);
		try {
			if (document.getNumberOfPages() == 0)
				return null;
			PDFRenderer renderer = new PDFRenderer(document);
			BufferedImage bi = renderer.renderImageWithDPI(0, Math.max(dpi, MIN_DPI), ImageType.RGB);
			return ImageAPI.convertSwingToQImage(bi);
		} finally {
			document.close();
		}
	}

	/**
	 * Convert the first page of a PDF with the parameters of an image conversion (resolution
	 * params.dpi, password params.password).
	 */
	public static ConvertAPI.ErrorCode convertPDF(String inPath, String outPath, ConvertParams params) {
		QImage img;
		try {
			img = loadPDF(inPath, params.dpi, params.password);
		} catch (IOException e) {
			logger.debug("PDFAPI convertPDF " + inPath + ": " + e.getMessage());
			return ConvertAPI.ErrorCode.NOT_LOADABLE_INPUT;
		}
		if (img == null || img.isNull())
			return ConvertAPI.ErrorCode.NOT_LOADABLE_INPUT;
		return ConvertAPI.convert(img, inPath, outPath, params);
	}
}
