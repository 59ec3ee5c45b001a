/*
 * Builds a PDF album by drawing each page of every input into a grid of rectangles on printer
 * pages. It adds an optional title page, a background on every page, a file name caption under
 * each image and a watermark when the copy is not registered. doPDF opens and closes the painter
 * session, and printOneImage shares painter, printer, lRects, currentRect and counter with it.
 * printOneImage therefore only works between painter.begin and painter.end, after lRects is set.
 * Stopping mid-run ends the painter and deletes the partial output.
 */
package com.lanvevex.converter.conversion.task;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.api.ConvertAPI;
import com.lanvevex.commons.api.ConvertParams;
import com.lanvevex.commons.api.ExportAPI;
import com.lanvevex.commons.api.ExternalAPI;
import com.lanvevex.commons.api.ImageAPI;
import com.lanvevex.commons.parameters.PDFBackgroundParameters;
import com.lanvevex.commons.parameters.PDFForegroundParameters;
import com.lanvevex.commons.parameters.PDFTitleParameters;
import com.lanvevex.commons.parameters.PageLayoutParameters;
import com.lanvevex.commons.util.FileUtil;
import com.lanvevex.commons.util.Util;
import com.lanvevex.converter.Main;
import com.lanvevex.converter.conversion.parameters.ConvertParameters;
import com.lanvevex.converter.conversion.parameters.ParametersUtil;
import com.lanvevex.converter.error.ConvertError;
import com.trolltech.qt.core.QRect;
import com.trolltech.qt.gui.QBrush;
import com.trolltech.qt.gui.QFontMetrics;
import com.trolltech.qt.gui.QImage;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPrinter;

import java.util.List;

public class ConvertPDFAlbum extends ConvertTask
{
	public ConvertPDFAlbum(List<String> lPaths, ConvertParameters params, String strOut)
	{
		super(lPaths, params);
		this.strOut = strOut;
	}
	
	@Override
	public void perform()
	{
		if (!this.action) return;
		
		if (strOut == null)
		{
			this.errors.add(new ConvertError(ConvertAPI.ErrorCode.INTERRUPTED, ""));
			return;
		}
		
		if (this.params.pdfParams.doPDFAlbum)
		{
			doPDF();
		}
	}
	
	/**
	 * Painter, printer and layout state shared by doPDF and printOneImage: currentRect is the
	 * index of the next free slot on the current page and counter is the number of images drawn so
	 * far.
	 */
	private QPainter painter;
	private QPrinter printer;
	private int currentRect;
	private int counter;
	private List<QRect> lRects;
	
	private void doPDF()
	{
		PageLayoutParameters pageParameters = this.params.layoutParams;
		PDFBackgroundParameters backgroundParameters = this.params.pdfbackgroundParams;
		PDFForegroundParameters foregroundParameters = this.params.pdfforegroundParams;
		
		// The printer is configured from the layout parameters and writes to strOut.
		printer = ExportAPI.preparePrinterForMultipage(pageParameters, this.strOut, Main.isSandis);
		painter = new QPainter();
		painter.begin(printer);
		
		// The title takes a page of its own, and newPage makes the first image page start fresh.
		if (this.params.pdftitleParams.doTitle)
		{
			doTitle(printer, painter, this.params.pdftitleParams);
			printer.newPage();
		}
		
		// The background of the first image page is drawn here; later pages get theirs in
		// printOneImage.
		doBackground(printer, painter, backgroundParameters);
		
		QFontMetrics fontMetric = new QFontMetrics(painter.font());
		int fontHeight = fontMetric.height();
		// The slot rectangles are computed once from the page size, with the font height passed so
		// captions fit. The same list is reused for every page, so lRects.size() is the number of
		// images per page.
		lRects = pageParameters.getRectanglesPaged(printer.pageRect().width(), printer.pageRect().height(), 1, pageParameters.nbImagesPerPage, fontHeight, pageParameters.spacebetweencolumns); 
		currentRect = 0;
		counter = 0;
		
		// total is the input count, while progress rises once per drawn image and once more per
		// filled page.
		total = this.lPaths.size();
		total = this.lPaths.size();
		for (String in : this.lPaths)
		{
			// The painter is ended before the output file is deleted, so the printer is not left
			// writing into a removed file.
			if (this.isStopped)
			{
				painter.end();
				FileUtil.deleteFile(this.strOut);
				this.errors.add(new ConvertError(ConvertAPI.ErrorCode.INTERRUPTED, ""));
				return;
			}
			
			List<ImagePage> lImagespages = null;
			
			// Only PostScript and potentially multipage files are split here; everything else, PDF
			// included, goes through prepareSimpleImage.
			if (ImageAPI.isPS(in))
			{
				lImagespages = convertGhostscriptMultipage(in);
			}
			else if (ImageAPI.isPotentiallyMultipage(in))
			{
				int nbPages = ExternalAPI.executeMultiPageCount(in);
				if (nbPages > 1)
				{
					lImagespages  = convertFastCMultipage(in, nbPages);
				}
				else
				{
					lImagespages = prepareSimpleImage(in);
				}
			}
			else
			{
				lImagespages = prepareSimpleImage(in);
			}
			
			if (lImagespages == null)
			{
				this.errors.add(new ConvertError(ConvertAPI.ErrorCode.ERROR_WHILE_CONVERTING, in));
			}
			else
			{
				int nbErrorsBefore = this.errors.size();
				for (ImagePage imp : lImagespages)
				{
					QImage image = ImageAPI.loadImageWithEffect(imp.in, ParametersUtil.buildConvertParams(this.params), this.params.basicParams.autorotate);
					// The first unreadable page reports CANNOT_READ once against the input. It
					// then deletes this page and every later temporary page and skips the rest of
					// the input.
					if (image == null)
					{
						this.errors.add(new ConvertError(ConvertAPI.ErrorCode.CANNOT_READ, in));
						// subList runs from the failing page to the end, so pages already drawn,
						// and deleted, are not touched again.
						for (ImagePage rest : lImagespages.subList(lImagespages.indexOf(imp), lImagespages.size()))
						{
							if (rest.toDelete)
							{
								FileUtil.deleteFile(rest.in);
							}
						}
						break;
					}
					progressText = "Adding " + FileUtil.getFriendlyPath(imp.in);
					printOneImage(image, FileUtil.getName(imp.in), backgroundParameters, foregroundParameters);
					
					if (imp.toDelete)
					{
						FileUtil.deleteFile(imp.in);
					}
					progress++;
				}
				// errors accumulates across inputs, so only errors added for this input decide
				// whether it is added to oks.
				if (this.errors.size() == nbErrorsBefore)
				{
					this.oks.add(in);
				}
			}
		} // addimage to pdf
		
		// Watermarks the page that is still open, which covers a partly filled last page that
		// printOneImage never marked as full.
		if (!CommonConfig.instance().isRegistered())
		{
			ImageAPI.addWatermark(painter, printer.pageRect().width(), printer.pageRect().height(), Main.info.tinyURL(), backgroundParameters);
		}
		
		painter.end();
		// strOut is recorded as converted once the painter ends, even when every input failed.
		this.converted.add(strOut);
	}
	
	/**
	 * When isColorOrImage is set, the page is filled with the color. Otherwise the background
	 * image is fitted to the page, and a file that cannot be loaded leaves the page undrawn.
	 */
	private static void doBackground(QPrinter printer, QPainter painter, PDFBackgroundParameters params)
	{
		if (params.isColorOrImage)
		{
	        QBrush brush = new QBrush(params.color());
	        painter.pen().setColor(params.color());
	        painter.fillRect(0, 0, printer.width(), printer.height(), brush);
		}
		else
		{
			QRect rect = new QRect(0, 0, printer.width(), printer.height());
			QImage backgroundImage = ImageAPI.loadImageWithNullReturn(params.backgroundFilename, new ConvertParams());
			if (backgroundImage != null)
			{
				backgroundImage = ImageAPI.createBackground(printer.width(), printer.height(), backgroundImage, params.modeBackground, rect);
			
				painter.drawImage(new QRect(0, 0, printer.width(), printer.height()), backgroundImage);
			}
		}
	}
	
	/**
	 * If the title image cannot be loaded, nothing is drawn, yet doPDF still moves to a new page,
	 * leaving a blank first page.
	 */
	private static void doTitle(QPrinter printer, QPainter painter, PDFTitleParameters params)
	{
		QRect rect = new QRect(0, 0, printer.width(), printer.height());
		QImage backgroundImage = ImageAPI.loadImageWithNullReturn(params.titleFilename, new ConvertParams());
		if (backgroundImage != null)
		{
			backgroundImage = ImageAPI.createBackground(printer.width(), printer.height(), backgroundImage, params.modeTitle, rect);
		
			painter.drawImage(new QRect(0, 0, printer.width(), printer.height()), backgroundImage);
		}
	}
	
	/**
	 * Draws the image and its file name into the next rectangle. When the index wraps back to 0,
	 * the page is full and gets its watermark; the next image opens a new page with background.
	 */
	private void printOneImage(QImage image, String name, PDFBackgroundParameters backgroundParameters, PDFForegroundParameters foregroundParameters)
	{
		// counter > 0 excludes the first image, which uses the page already opened with its
		// background. Example with 4 rectangles: images 0 to 3 fill page one, and after the fourth
		// currentRect wraps to 0. Image 4 then opens page two.
		if (currentRect == 0 && counter > 0)
		{
			printer.newPage();
			doBackground(printer, painter, backgroundParameters);
		}
		QRect rect  = lRects.get(currentRect);
		
		// On Mac the fitted image gets the background color passed in, presumably for the area the
		// image does not cover.
		if (Util.isMac())
		{
			QImage scaledImage = ImageAPI.fitInRect(image, rect, backgroundParameters.color());
			painter.drawImage(rect, scaledImage);
		}
		else
		{
			QImage scaledImage = ImageAPI.fitInRect(image, rect);
			painter.drawImage(rect, scaledImage);
		}
		
		ImageAPI.addFilename(painter, name, rect, foregroundParameters);
		
		// Wrapping with the modulo makes currentRect return to 0 exactly when the last slot of a
		// page has been used.
		currentRect++;
		currentRect = currentRect % lRects.size();
		
		if (currentRect == 0)
		{
			// for progress
			progress++;
			
			// A full page is watermarked here, before the next image opens a new page.
			if (!CommonConfig.instance().isRegistered())
			{
				ImageAPI.addWatermark(painter, printer.pageRect().width(), printer.pageRect().height(), Main.info.tinyURL(), backgroundParameters);
			}
		}
		counter++;
	}
	
	@Override
	public void after()
	{
		
	}
}
