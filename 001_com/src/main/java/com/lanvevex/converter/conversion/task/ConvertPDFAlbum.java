/*
 * Lays out a list of images as an album PDF, written to strOut through a Qt printer. doPDF opens
 * one painter on the printer, draws an optional title sheet and the first sheet's background, then
 * computes the image rectangles for one sheet. Each input is expanded into pages, loaded with
 * processing effects and placed by printOneImage. printOneImage cycles through the rectangles and
 * opens a new sheet with its background once they are used up. When the program is neither free
 * nor registered, every sheet gets a watermark.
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
import com.lanvevex.converter.Main;
import com.lanvevex.converter.conversion.parameters.ConvertParameters;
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
	/**
	 * Index into lRects of the next rectangle to fill; it wraps to 0 at the end of each sheet.
	 */
	private int					currentRect;
	private int					counter;
	/**
	 * Rectangles for one sheet, reused on every sheet.
	 */
	private List<QRect>			lRects;
	private QPainter			painter;
	private QPrinter			printer;

	public ConvertPDFAlbum(List<String> lPaths, ConvertParameters params, String strOut)
	{
		super(lPaths, params);
		this.strOut = strOut;
	}

	public void perform()
	{
		if (!action) return;
		if (strOut == null)
		{
			errors.add(new ConvertError(ConvertAPI.ErrorCode.INTERRUPTED, ""));
			return;
		}
		if (params.pdfParams.doPDFAlbum)
		{
			doPDF();
		}
	}

	private void doPDF()
	{
		List<ImagePage> inputImages;
		final PageLayoutParameters layout = params.layoutParams;
		final PDFBackgroundParameters background = params.pdfbackgroundParams;
		final PDFForegroundParameters foreground = params.pdfforegroundParams;

		printer = ExportAPI.preparePrinterForMultipage(layout, strOut, Main.isSandis);
		painter = new QPainter();
		painter.begin(printer);

		if (params.pdftitleParams.doTitle)
		{
			doTitle(printer, painter, params.pdftitleParams);
			// The title always takes its own sheet; if the title image cannot be loaded, that
			// sheet stays blank.
			printer.newPage();
		}

		doBackground(printer, painter, background);

		QFontMetrics fm = new QFontMetrics(painter.font());
		int hFont = fm.height();
		// Computed once from the printable page size, the number of images per sheet, the font's
		// line height and the column spacing.
		lRects = layout.getRectanglesPaged(printer.pageRect().width(), printer.pageRect().height(), 1,
				layout.nbImagesPerPage, hFont, layout.spacebetweencolumns);

		currentRect = 0;
		counter = 0;
		total = lPaths.size();
		for (String path : lPaths)
		{
			if (isStopped)
			{
				// Ending the painter finishes the print job before the partial file is deleted.
				painter.end();
				FileUtil.deleteFile(strOut);
				errors.add(new ConvertError(ConvertAPI.ErrorCode.INTERRUPTED, ""));
				return;
			}
			inputImages = null;
			int errorsBefore = errors.size();
			if (ImageAPI.isPS(path))
			{
				inputImages = convertGhostscriptMultipage(path);
			}
			else
			{
				if (ImageAPI.isPotentiallyMultipage(path))
				{
					int pageCount = ExternalAPI.executeMultiPageCount(path);
					if (pageCount > 1)
					{
						inputImages = convertFastCMultipage(path, pageCount);
					}
					else
					{
						inputImages = prepareSimpleImage(path);
					}
				}
				else
				{
					inputImages = prepareSimpleImage(path);
				}
			}
			if (inputImages != null)
			{
				for (ImagePage imagePage : inputImages)
				{
					QImage img = ImageAPI.loadImageWithEffect(imagePage.in, params.processingParams);
					if (img == null)
					{
						errors.add(new ConvertError(ConvertAPI.ErrorCode.CANNOT_READ, path));
						// On a load failure, the temporary files of this page and of every later
						// page of the same input are deleted, and the rest of that input is
						// skipped. Pages placed earlier stay in the album.
						for (ImagePage rest : inputImages.subList(inputImages.indexOf(imagePage), inputImages.size()))
						{
							if (rest.toDelete)
							{
								FileUtil.deleteFile(rest.in);
							}
						}
						break;
					}
					progressText = "Adding " + FileUtil.getFriendlyPath(imagePage.in);
					printOneImage(img, FileUtil.getName(imagePage.in), background, foreground);
					if (imagePage.toDelete)
					{
						FileUtil.deleteFile(imagePage.in);
					}
					progress++;
				}
				// errors accumulates over the whole album, so only errors added for this path
				// keep it out of oks.
				if (errors.size()==errorsBefore) oks.add(path);
			}
			else
			{
				errors.add(new ConvertError(ConvertAPI.ErrorCode.ERROR_WHILE_CONVERTING, path));
			}
		}

		// This watermarks the last sheet; earlier sheets get theirs in printOneImage just before
		// each new page is opened.
		if (!Main.isFree && !CommonConfig.instance().isRegistered())
		{
			ImageAPI.addWatermark(painter, printer.pageRect().width(), printer.pageRect().height(), Main.info.tinyURL(), background);
		}
		painter.end();
		// strOut is reported as converted once the loop ends, even if some inputs failed.
		converted.add(strOut);
	}

	private static void doBackground(QPrinter printer, QPainter painter, PDFBackgroundParameters background)
	{
		// A true flag fills the whole sheet with the plain color. Otherwise a background built
		// from the image and modeBackground is drawn, and the sheet is left untouched if that
		// image cannot be loaded.
		if (background.isColorOrImage)
		{
			painter.fillRect(0, 0, printer.width(), printer.height(), new QBrush(background.color()));
		}
		else
		{
			QRect page = new QRect(0, 0, printer.width(), printer.height());
			QImage pattern = ImageAPI.loadImageWithNullReturn(background.backgroundFilename, new ConvertParams());
			if (pattern != null)
			{
				QImage img = ImageAPI.createBackground(printer.width(), printer.height(), pattern, background.modeBackground,
						page);
				painter.drawImage(new QRect(0, 0, printer.width(), printer.height()), img);
			}
		}
	}

	private static void doTitle(QPrinter printer, QPainter painter, PDFTitleParameters title)
	{
		QRect page = new QRect(0, 0, printer.width(), printer.height());
		QImage pattern = ImageAPI.loadImageWithNullReturn(title.titleFilename, new ConvertParams());
		if (pattern != null)
		{
			QImage img = ImageAPI.createBackground(printer.width(), printer.height(), pattern, title.modeTitle, page);
			painter.drawImage(new QRect(0, 0, printer.width(), printer.height()), img);
		}
	}

	private void printOneImage(QImage img, String filename, PDFBackgroundParameters background,
			PDFForegroundParameters foreground)
	{
		// A new sheet is opened only when an image after the first is about to be placed at index 0,
		// so no blank trailing sheet is opened.
		if (counter != 0 && currentRect == 0)
		{
			// progress also grows once for each extra sheet opened.
			progress++;
			if (!Main.isFree && !CommonConfig.instance().isRegistered())
			{
				ImageAPI.addWatermark(painter, printer.pageRect().width(), printer.pageRect().height(), Main.info.tinyURL(),
						background);
			}
			printer.newPage();
			doBackground(printer, painter, background);
		}

		final QRect rect = lRects.get(currentRect);

		// The image is fitted to the rectangle, and its file name is then drawn in the same
		// rectangle using the foreground settings.
		img = ImageAPI.fitInRect(img, rect);

		painter.drawImage(rect, img);
		ImageAPI.addFilename(painter, filename, rect, foreground);

		currentRect++;
		// With 4 rectangles, images 0 to 3 fill sheet one. Image 4 opens sheet two.
		currentRect %= lRects.size();
		// counter counts placed images.
		counter++;
	}

	public void after()
	{
	}
}
