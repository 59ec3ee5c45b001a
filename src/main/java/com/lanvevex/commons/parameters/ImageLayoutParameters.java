package com.lanvevex.commons.parameters;

import com.trolltech.qt.gui.QBrush;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QImage;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPen;

import java.io.Serializable;

/**
 * Layout of an image export: the size of each thumbnail and, when everything goes into one large
 * image, the number of columns of the grid. The defaults are the initial state of
 * ImageLayoutWidget.
 */
public class ImageLayoutParameters implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Largest side of the preview, the size of the preview label of ImageLayoutWidget. */
	private static final int PREVIEW_SIZE = 160;
	/** Rows drawn at most in the preview of one large image. */
	private static final int PREVIEW_MAX_ROWS = 4;

	/** width of one thumbnail, in pixels */
	public int width = 320;
	/** height of one thumbnail, in pixels */
	public int height = 240;
	public int nbColumns = 4;
	/** true: all thumbnails in one large image (ExportAPI.makeOneLargeImage), false: one file each */
	public boolean isOneImage = true;

	/**
	 * Small picture of the result: the grid of nbColumns thumbnails when isOneImage is set,
	 * otherwise a single thumbnail, with the thumbnail's width to height ratio.
	 */
	public QImage createPreviewLayout() {
		int columns = isOneImage ? Math.max(1, nbColumns) : 1;
		double ratio = (double) Math.max(1, height) / Math.max(1, width);

		int cellW = PREVIEW_SIZE / columns;
		int cellH = (int) Math.round(cellW * ratio);
		if (cellH > PREVIEW_SIZE) {
			// very tall thumbnails: fit the height instead
			cellH = PREVIEW_SIZE;
			cellW = Math.max(1, (int) Math.round(cellH / ratio));
		}
		cellH = Math.max(1, cellH);
		int rows = isOneImage ? Math.max(1, Math.min(PREVIEW_MAX_ROWS, PREVIEW_SIZE / cellH)) : 1;

		int w = cellW * columns;
		int h = cellH * rows;
		QImage img = new QImage(w, h, QImage.Format.Format_ARGB32_Premultiplied);
		QPainter p = new QPainter(img);
		p.fillRect(0, 0, w, h, new QBrush(QColor.white));
		p.setPen(new QPen(QColor.darkGray));
		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < columns; col++) {
				int x = col * cellW;
				int y = row * cellH;
				p.fillRect(x + 1, y + 1, cellW - 2, cellH - 2, new QBrush(QColor.lightGray));
				p.drawRect(x, y, cellW - 1, cellH - 1);
			}
		}
		p.end();
		return img;
	}
}
