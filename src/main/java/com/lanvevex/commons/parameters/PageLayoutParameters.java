package com.lanvevex.commons.parameters;

import com.trolltech.qt.core.QRect;
import com.trolltech.qt.gui.QBrush;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QImage;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPen;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Layout of a multipage document (PDF album, contact sheet): page size and orientation,
 * resolution, number of images per page and the gap between them. The defaults are the initial
 * state of PageLayoutWidget.
 */
public class PageLayoutParameters implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Size of the preview page drawn by createPreviewLayout, the same 120 by 156 ratio as the
	 * background and title previews of the PDF pages.
	 */
	private static final int PREVIEW_SHORT_SIDE = 120;
	private static final int PREVIEW_LONG_SIDE = 156;
	private static final int PREVIEW_MARGIN = 4;
	private static final int PREVIEW_CAPTION_HEIGHT = 3;

	public boolean isPortrait = true;
	/**
	 * One of the labels of ExportAPI.getPageSizes() or getSandisPageSizes(); the first one by
	 * default.
	 */
	public String pageSize = "A4 [210x297 mm]";
	/** dots per inch of the printer */
	public int resolution = 72;
	public int nbImagesPerPage = 4;
	/**
	 * Gap between two images, as a fraction of the page width (horizontally) and height
	 * (vertically). For example 0.003 on a page 2480 pixels wide gives 7 pixels.
	 */
	public float spacebetweencolumns = 0.003f;

	/**
	 * Small picture of the page with one grey box per image and a dark strip below each box where
	 * the file name goes.
	 */
	public QImage createPreviewLayout() {
		int w = isPortrait ? PREVIEW_SHORT_SIDE : PREVIEW_LONG_SIDE;
		int h = isPortrait ? PREVIEW_LONG_SIDE : PREVIEW_SHORT_SIDE;

		QImage img = new QImage(w, h, QImage.Format.Format_ARGB32_Premultiplied);
		QPainter p = new QPainter(img);
		p.fillRect(0, 0, w, h, new QBrush(QColor.white));
		p.setPen(new QPen(QColor.darkGray));
		p.drawRect(0, 0, w - 1, h - 1);

		// The printable area is smaller than the paper, like the pageRect of a printer.
		int innerW = w - 2 * PREVIEW_MARGIN;
		int innerH = h - 2 * PREVIEW_MARGIN;
		List<QRect> lRects = getRectanglesPaged(innerW, innerH, 1, nbImagesPerPage, PREVIEW_CAPTION_HEIGHT,
				spacebetweencolumns);
		for (QRect r : lRects) {
			int x = r.x() + PREVIEW_MARGIN;
			int y = r.y() + PREVIEW_MARGIN;
			p.fillRect(x, y, r.width(), r.height(), new QBrush(QColor.lightGray));
			p.setPen(new QPen(QColor.darkGray));
			p.drawRect(x, y, r.width() - 1, r.height() - 1);
			// caption strip, narrower than the image so that neighbours stay apart
			int captionW = Math.max(1, r.width() / 2);
			p.fillRect(x + (r.width() - captionW) / 2, y + r.height() + 1, captionW,
					Math.max(1, PREVIEW_CAPTION_HEIGHT - 1), new QBrush(QColor.darkGray));
		}
		p.end();
		return img;
	}

	/**
	 * Rectangles where the images go, page after page, in reading order (left to right, then top
	 * to bottom). Each image rectangle leaves fontHeight pixels free below it for the file name,
	 * which ImageAPI.addFilename draws just under the rectangle.
	 * <p>
	 * The grid follows the page orientation: a portrait page gets at least as many rows as
	 * columns, a landscape page at least as many columns as rows. 4 images make a 2x2 grid, 6
	 * images 2 columns by 3 rows on a portrait page and 3 columns by 2 rows on a landscape one.
	 *
	 * @param pageWidth width of the page, in pixels
	 * @param pageHeight height of the page, in pixels
	 * @param nbPages number of pages to lay out. The rectangles of page k are those of the first
	 *            page moved down by k * pageHeight.
	 * @param nbImagesPerPage number of images on one page (at least one rectangle is returned)
	 * @param fontHeight height reserved below each image for its caption
	 * @param space gap between images, as a fraction of the page size
	 * @return nbPages * nbImagesPerPage rectangles
	 */
	public List<QRect> getRectanglesPaged(int pageWidth, int pageHeight, int nbPages, int nbImagesPerPage,
			int fontHeight, float space) {
		int nb = Math.max(1, nbImagesPerPage);
		// many >= few, for example 3 and 2 for 6 images
		int many = (int) Math.ceil(Math.sqrt(nb));
		int few = (int) Math.ceil((double) nb / many);
		int columns;
		int rows;
		if (pageWidth > pageHeight) {
			columns = many;
			rows = few;
		} else {
			rows = many;
			columns = few;
		}

		int gapX = Math.round(space * pageWidth);
		int gapY = Math.round(space * pageHeight);
		int cellW = Math.max(1, (pageWidth - (columns - 1) * gapX) / columns);
		int cellH = Math.max(1, (pageHeight - (rows - 1) * gapY) / rows);
		int imageH = Math.max(1, cellH - fontHeight);

		List<QRect> lRects = new ArrayList<QRect>();
		for (int page = 0; page < nbPages; page++) {
			for (int i = 0; i < nb; i++) {
				int col = i % columns;
				int row = i / columns;
				lRects.add(new QRect(col * (cellW + gapX), page * pageHeight + row * (cellH + gapY), cellW, imageH));
			}
		}
		return lRects;
	}
}
