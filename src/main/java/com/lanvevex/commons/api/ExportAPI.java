/*
 * Turns lists of image files into exports with Qt: one output file per image, a single grid image,
 * or a PDF/PostScript document with several images per page. Page-size labels become QPrinter
 * paper sizes through their position in the label lists. makePages ties the flow together:
 * initPrinter sets up the printer, doBackground paints each page, and the layout's rectangles are
 * filled in turn, with a new page once they are used up. Reordering either label list silently
 * changes which paper each label selects.
 */
package com.lanvevex.commons.api;

import com.lanvevex.commons.parameters.ImageLayoutParameters;
import com.lanvevex.commons.parameters.PDFBackgroundParameters;
import com.lanvevex.commons.parameters.PageLayoutParameters;
import com.lanvevex.commons.util.TextUtil;
import com.trolltech.qt.core.QRect;
import com.trolltech.qt.core.QSizeF;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QBrush;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QFontMetrics;
import com.trolltech.qt.gui.QImage;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPen;
import com.trolltech.qt.gui.QPrinter;
import com.trolltech.qt.gui.QTransform;

import java.util.ArrayList;
import java.util.List;

public class ExportAPI {
	
	/** List of page sizes, with more details... */
	public static List<String> getPageSizes() {
		// The index of each label is what setPageSizeFromString switches on, so order matters: "A0
		// [841x1189 mm]" sits at index 2 and maps to QPrinter.PageSize.A0; inserting an entry
		// shifts every mapping after it.
		List<String> ls = new ArrayList<String>();
		ls.add("A4 [210x297 mm]");
		ls.add("Letter [8.5x11 inches]");
		ls.add("A0 [841x1189 mm]");
		ls.add("A1 [594x841 mm]");
		ls.add("A2 [420x594 mm]");
		ls.add("A3 [297x420 mm]");
		ls.add("A5 [148x210 mm]");
		ls.add("A6 [105x148 mm]");
		ls.add("A7 [74x105 mm]");
		ls.add("A8 [52x74 mm]");
		ls.add("A9 [37x52 mm]");
		ls.add("B0 [1030x1456 mm]");
		ls.add("B1 [728x1030 mm]");
		ls.add("B2 [515x728 mm]");
		ls.add("B3 [364x515 mm]");
		ls.add("B4 [257x364 mm]");
		ls.add("B5 [182x257 mm]");
		ls.add("B6 [128x182 mm]");
		ls.add("B7 [91x128 mm]");
		ls.add("B8 [64x91 mm]");
		ls.add("B9 [45x64 mm]");
		ls.add("C5E [163x229 mm]");
		ls.add("Comm10E [105x241 mm]");
		ls.add("DLE [110x220 mm]");
		ls.add("Executive[7.5x10 inches]");
		ls.add("Folio [210x330 mm]");
		ls.add("Ledger [432x279 mm]");
		ls.add("Legal [8.5x14 inches]");
		ls.add("Tabloid [279x432 mm]");
		
		// Indices 29 to 33 have no QPrinter enum value; setPageSizeFromString sets them as
		// explicit inch sizes.
		ls.add("Sandis [10x8 inches]");
		ls.add("Sandis [10x10 inches]");
		ls.add("Sandis [6x6 inches]");
		
		ls.add("Gerson [13x9.5 inches]");
		ls.add("Gerson [19x11.5 inches]");
		return ls;
	}
	
	/** List of page sizes, with more details... */
	public static List<String> getSandisPageSizes() {
		// Same index contract for the isSandis branch: index 0 is Letter, indices 1 to 3 are the
		// custom inch sizes.
		List<String> ls = new ArrayList<String>();
		ls.add("Letter [8.5x11 inches]");
		ls.add("[10x8 inches]");
		ls.add("[10x10 inches]");
		ls.add("[6x6 inches]");
		return ls;
	}
	
	/** Set the printer paper size from one of the page size labels */
	public static void setPageSizeFromString(QPrinter printer, String pageSize, boolean isSandis) {
		// Enum sizes are stored in ps and applied by the final setPaperSize call, while custom
		// inch sizes are applied inline and return early, so ps is only read on paths that
		// assigned it.
		QPrinter.PageSize ps;
		if (isSandis) {
			List<String> ls = getSandisPageSizes();
			switch (ls.indexOf(pageSize)) {
			// default shares case 0's body, so a label missing from the Sandis list (indexOf gives
			// -1) yields Letter.
			default:
			case 0:
				ps = QPrinter.PageSize.Letter;
				break;
			case 1:
				// "Sandis [10x8 inches]"
		    	printer.setPaperSize(new QSizeF(10,8), QPrinter.Unit.Inch);
		    	return;						
			case 2:
				// "Sandis [10x10 inches]"
		    	printer.setPaperSize(new QSizeF(10,10), QPrinter.Unit.Inch);
		    	return;						
			case 3:
				// "Sandis [6x6 inches]"
		    	printer.setPaperSize(new QSizeF(6,6), QPrinter.Unit.Inch);
		    	return;						
			}
			
			
		} else {
			List<String> ls = getPageSizes();
			switch (ls.indexOf(pageSize)) {
			case 0:
				ps = QPrinter.PageSize.A4;
				break;
			case 1:
				ps = QPrinter.PageSize.Letter;
				break;
			case 2:
				ps = QPrinter.PageSize.A0;
				break;
			case 3:
				ps = QPrinter.PageSize.A1;
				break;
			case 4:
				ps = QPrinter.PageSize.A2;
				break;
			case 5:
				ps = QPrinter.PageSize.A3;
				break;
			case 6:
				ps = QPrinter.PageSize.A5;
				break;
			case 7:
				ps = QPrinter.PageSize.A6;
				break;
			case 8:
				ps = QPrinter.PageSize.A7;
				break;
			case 9:
				ps = QPrinter.PageSize.A8;
				break;
			case 10:
				ps = QPrinter.PageSize.A9;
				break;
			case 11:
				ps = QPrinter.PageSize.B0;
				break;
			case 12:
				ps = QPrinter.PageSize.B1;
				break;
			case 13:
				ps = QPrinter.PageSize.B2;
				break;
			case 14:
				ps = QPrinter.PageSize.B3;
				break;
			case 15:
				ps = QPrinter.PageSize.B4;
				break;
			case 16:
				ps = QPrinter.PageSize.B5;
				break;
			case 17:
				ps = QPrinter.PageSize.B6;
				break;
			case 18:
				ps = QPrinter.PageSize.B7;
				break;
			case 19:
				ps = QPrinter.PageSize.B8;
				break;
			case 20:
				ps = QPrinter.PageSize.B9;
				break;
			case 21:
				ps = QPrinter.PageSize.C5E;
				break;
			case 22:
				ps = QPrinter.PageSize.Comm10E;
				break;
			case 23:
				ps = QPrinter.PageSize.DLE;
				break;
			case 24:
				ps = QPrinter.PageSize.Executive;
				break;
			case 25:
				ps = QPrinter.PageSize.Folio;
				break;
			case 26:
				ps = QPrinter.PageSize.Ledger;
				break;
			case 27:
				ps = QPrinter.PageSize.Legal;
				break;
			case 28:
				ps = QPrinter.PageSize.Tabloid;
				break;
			case 29:
				// "Sandis [10x8 inches]"
		    	printer.setPaperSize(new QSizeF(10,8), QPrinter.Unit.Inch);
		    	return;						
			case 30:
				// "Sandis [10x10 inches]"
		    	printer.setPaperSize(new QSizeF(10,10), QPrinter.Unit.Inch);
		    	return;						
			case 31:
				// "Sandis [6x6 inches]"
		    	printer.setPaperSize(new QSizeF(6,6), QPrinter.Unit.Inch);
		    	return;						
			case 32:
				// "Gerson [13x9.5 inches]"
		    	printer.setPaperSize(new QSizeF(13,9.5), QPrinter.Unit.Inch);
		    	return;						
			case 33:
				// "Gerson [19x11.5 inches]"
		    	printer.setPaperSize(new QSizeF(19,11.5), QPrinter.Unit.Inch);
		    	return;						
				
			// Any label not in the list, including the unprefixed Sandis labels such as "[10x8
			// inches]", falls back to A4.
			default:
				ps = QPrinter.PageSize.A4;
				break;
			}
		}
		printer.setPaperSize(ps);
	}
	
	
	/** Prepare a printer, for printing in a multipage PDF file
	*/
	public static QPrinter preparePrinterForMultipage(PageLayoutParameters layout, String destImage, boolean isSandis) {
		// Same setup as initPrinter, plus full-page mode so pageRect spans the whole sheet rather
		// than the area inside the margins.
		QPrinter printer = new QPrinter();
		if (layout.isPortrait) {
			printer.setOrientation(QPrinter.Orientation.Portrait);
		} else {
			printer.setOrientation(QPrinter.Orientation.Landscape);
		}
		// Only a ".ps" suffix, in any letter case, selects PostScript; every other name, with or
		// without an extension, produces PDF.
		if (destImage.toLowerCase().endsWith(".ps")) {
			printer.setOutputFormat(QPrinter.OutputFormat.PostScriptFormat);
		} else {
			printer.setOutputFormat(QPrinter.OutputFormat.PdfFormat);
		}
		printer.setOutputFileName(destImage);
		
		setPageSizeFromString(printer, layout.pageSize, isSandis);
		printer.setResolution(layout.resolution);
		
		printer.setFullPage(true);
		
		return printer;
	}
	
	/** Create a white preview image sized from the desktop height
	 *  and the page orientation.
	 */
	public static QImage preparePreviewImageForMultipage
	(PageLayoutParameters layout, PDFBackgroundParameters background, String destImage)
	{
		// Height is the desktop height less 100 px, and width keeps a 120:156 ratio with integer
		// division: a 1080 px desktop gives h=980, portrait w=753, landscape w=1274.
		int h = QApplication.desktop().height()-100;
		int w;
		if (layout.isPortrait) {
	        w = 120 * h / 156;
		} else {
	        w = 156 * h / 120;
		}
		QImage image = new QImage(w, h, QImage.Format.Format_ARGB32_Premultiplied);
		// The painter is ended before returning so the white fill is complete and the image is no
		// longer held by an active painter.
		QPainter p = new QPainter(image);
		p.fillRect(0, 0, w, h, new QBrush(QColor.white));
		
		p.end();
		return image;
	}
	
	/** Compute the printer transform to be applied to the image
	 *  so that it fits into a printer rectangle (useful for multi page documents
	 */
	public static QTransform getPrinterTransform(QPrinter printer, QImage img) {
        double zoom;
        // An image that already fits keeps zoom 1 and is never enlarged. A larger one shrinks by
        // the smaller axis ratio to keep its aspect: page 1000x1400 and image 2000x1000 give
        // ScaleX 0.5 and ScaleY 1.4, so zoom is 0.5.
        if (img.width()<=printer.pageRect().width() && img.height()<=printer.pageRect().height()) {
			zoom = 1;
        } else {
            int oiw = img.width();
            int oih = img.height();
            double ScaleX = (double)printer.pageRect().width()/(double)oiw;
            double ScaleY = (double)printer.pageRect().height()/(double)oih;
            zoom = Math.min(ScaleX,ScaleY);					
        }
        				
		QTransform trans = new QTransform();
		// The offset is in page units and centers the scaled image, because scale is applied to
		// points before this translation. Continuing the example: x offset 0.5*(1000-1000)=0, y
		// offset 0.5*(1400-500)=450.
		trans = trans.translate(
				0.5 * (printer.pageRect().width() - zoom * img.width()), 	// Decentrage
				0.5 * (printer.pageRect().height() - zoom * img.height()));	// Decentrage
		trans = trans.scale(zoom, zoom);
		return trans;
	}
	
	
	/** Make a set of Sequence Images
	 *  @param lIns la liste des fichiers images à ajouter
	 *  @param destPrefix Préfixe du fichier résultant
	 *  @param layout Paramètres du layout à appliquer...
	 */
	public static void makeSequenceImages(List<String> lIns, String destPrefix, String destFormat, ImageLayoutParameters layout) {
        // Each input becomes its own layout.width x layout.height output; an empty list writes
        // nothing.
        int width = layout.width; 
        int height = layout.height;
        int nbThumbs = lIns.size();
        if (nbThumbs > 0) 
        {
	        int widthThumbnail = width;
	        int heightThumbnail = height;
			
			int counter=0;
			for(String strCurrentThumb: lIns)
			{
				// The input is used as a brush texture anchored at (0,0) rather than drawn scaled,
				// so an input smaller than the output repeats as tiles and a larger one is
				// cropped.
				QImage currentThumb=new QImage(strCurrentThumb);
				QImage img = new QImage(widthThumbnail,heightThumbnail, QImage.Format.Format_ARGB32);
				QPainter p = new QPainter();
				QBrush brush = new QBrush();
				p.begin(img);
				p.save();
				p.setRenderHint(QPainter.RenderHint.SmoothPixmapTransform);
				p.setPen(QPen.NoPen);
				brush.setTextureImage(currentThumb);
				p.setBrush(brush);
				p.drawRect(0,0,widthThumbnail,heightThumbnail);
				
				p.end();
				
				// Outputs are numbered in list order from 0: destPrefix, then the counter
				// formatted by TextUtil.toStringWithDigits with 6, then a dot and destFormat.
				String destImage=destPrefix+TextUtil.toStringWithDigits(counter, 6)+"."+destFormat;
				ImageAPI.saveImage(img, destImage);
				counter++;
			}
        }
	}

	
	/** Make one large image with all images laid out in a grid
	 *  @param lIns la liste des fichiers images à ajouter
	 *  @param destImage Nom (.jpg ou .png) du fichier résultant
	 *  @param layout Paramètres du layout à appliquer...
	 */
	public static void makeOneLargeImage(List<String> lIns, String destImage, ImageLayoutParameters layout) {
        int width = layout.width; 
        int height = layout.height;
        int columns = layout.nbColumns;
        int nbThumbs = lIns.size();
        if (nbThumbs > 0) 
        {

        	int widthThumbnail = width;
        	int heightThumbnail = height;
	        
        	// The canvas is columns cells wide and ceil(count/columns) rows high: 7 images, 3
        	// columns and 200x150 cells give a 600x450 canvas. Cells left empty in the last row
        	// keep the fill value 0.
        	int widthSummary = width * columns;
	        int nbThumbPerRow=columns;
	        int nbRows=(int)Math.ceil((double)nbThumbs/(double)(nbThumbPerRow));
	        int heightSummary=heightThumbnail*nbRows;
	        QImage img = new QImage(widthSummary,heightSummary, QImage.Format.Format_ARGB32);
	        img.fill(0);
			
			int counter=0;
			for(String strCurrentThumb: lIns)
			{
				// Placement is row-major: image 4 with 3 columns lands at row 1, column 1, so its
				// top-left corner is (200,150).
				int row=counter / nbThumbPerRow;
				int col=counter % nbThumbPerRow;
				QImage currentThumb = new QImage(strCurrentThumb);

		        // Draw image thumbnail
				QPainter p = new QPainter();
				QBrush brush = new QBrush();
				p.begin(img);
				p.save();
				p.setRenderHint(QPainter.RenderHint.SmoothPixmapTransform);
				p.setPen(QPen.NoPen);
				brush.setTextureImage(currentThumb);
				p.setBrush(brush);
				// Moving the brush origin to the cell corner aligns the texture's top-left with
				// the cell, so each image starts at its own cell instead of continuing a tiling
				// that begins at the canvas origin.
				p.setBrushOrigin(widthThumbnail*col,heightThumbnail*row);
				p.drawRect(widthThumbnail*col,heightThumbnail*row,widthThumbnail,heightThumbnail);
				
				counter++;
				// A painter is begun and ended on img for every thumbnail, so only one painter is
				// active on it at a time, and the canvas is saved only after the loop.
				p.restore();
				p.end();
			}
			ImageAPI.saveImage(img, destImage);
			img.dispose();

        }
	}
	

	/** Make a pages with multiple image wrapped
	 *  @param lIns la liste des fichiers images à ajouter
	 *  @param destImage Nom du fichier PDF resultant
	 *  @return 0
	 */	
	public static int makePages(List<String> lIns, 
			String destImage, 
			PageLayoutParameters layout,
			PDFBackgroundParameters background,
			boolean isSandis) 
	{
		QPrinter printer = initPrinter(destImage, layout, isSandis);
        QPainter painter = new QPainter();
        painter.begin(printer); 
        doBackground(printer, painter, background);
        
        QFontMetrics fm = new QFontMetrics(painter.font());
        int hFont = fm.height();
        // Rectangles are computed once from the first page's pageRect and the default font height,
        // then reused on every page.
        List<QRect> lRects = layout.getRectanglesPaged(printer.pageRect().width(), printer.pageRect().height(), 1, layout.nbImagesPerPage, hFont, layout.spacebetweencolumns);
        
		int currentRect = 0;

		// Proceed page after page
		int counter=0;
		for(String path: lIns) {
			QImage img = new QImage(path);

			QRect rect = lRects.get(currentRect);
			
	        img = ImageAPI.fitInRect(img, rect);
	        painter.drawImage(rect, img);
	        
			// Wrapping the index to 0 marks a full page. With 4 rectangles and 9 images, new pages
			// start after images 3 and 7. With exactly 8 images, the last image also wraps the
			// index to 0, but the counter test stops an empty trailing page.
			currentRect += 1;
			currentRect = currentRect % lRects.size();

			// Start a new page once the current one is full and images remain
			if ((counter!=lIns.size()-1) && (currentRect==0)) {
				printer.newPage();
				doBackground(printer, painter, background);
			}
			
			counter++;
			
			// Events are processed after each image so the GUI stays responsive during long
			// exports.
			QApplication.processEvents();
		}
		
		// Ending the painter finalizes the output file. An empty list still yields one page with
		// only the background.
		painter.end(); 
		return 0;
	}
	
	
	public static QRect getPixelSizeFromPageInfo(PageLayoutParameters layout, boolean isSandis) {
		// Builds a printer exactly as makePages would, only to read it and never to paint on it.
		// Its pageRect therefore gives the page size in device pixels at layout.resolution,
		// excluding margins.
		QPrinter printer = initPrinter("toto.pdf", layout, isSandis);
        return new QRect(0,0,printer.pageRect().width(),printer.pageRect().height());
	}
	
	/**
	 * Unlike preparePrinterForMultipage, full-page mode is left off, so pageRect excludes the
	 * margins.
	 */
	public static QPrinter initPrinter(String destImage, PageLayoutParameters layout, boolean isSandis) {
		QPrinter printer = new QPrinter();
		if (layout.isPortrait) {
			printer.setOrientation(QPrinter.Orientation.Portrait);
		} else {
			printer.setOrientation(QPrinter.Orientation.Landscape);
		}
		if (destImage.toLowerCase().endsWith(".ps")) {
			printer.setOutputFormat(QPrinter.OutputFormat.PostScriptFormat);
		} else {
			printer.setOutputFormat(QPrinter.OutputFormat.PdfFormat);
		}
		printer.setOutputFileName(destImage);

		setPageSizeFromString(printer, layout.pageSize, isSandis);
		printer.setResolution(layout.resolution);
		return printer;
	}
	
	private static void doBackground(QPrinter printer, QPainter painter, PDFBackgroundParameters background) {
		// Full-page mode is switched on so the background covers the whole sheet. It is switched
		// off afterwards so image placement still uses the area inside the margins.
		printer.setFullPage(true); 
		// A true isColorOrImage fills with the solid color. Otherwise the background file is tiled
		// over the page, and if it fails to load the page is left unpainted.
		if (background.isColorOrImage) {
			painter.fillRect(0,0,printer.width(),printer.height(),new QBrush(background.color()));
		} else {
    		QRect page = new QRect(0, 0, printer.width(), printer.height());
            QImage pattern = ImageAPI.loadImageWithNullReturn(background.backgroundFilename, new ConvertParams());
            if (pattern!=null) {
    			QImage img = ImageAPI.createBackground(printer.width(), printer.height(), pattern, background.modeBackground, page);
    			painter.drawImage(new QRect(0, 0, printer.width(), printer.height()), img);
            }
		}
		printer.setFullPage(false); 
	}
}
