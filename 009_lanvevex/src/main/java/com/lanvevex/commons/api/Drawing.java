/*
 * Qt painting helpers that render button images. The painter factories turn on smoothing and
 * antialiasing hints and fill the image white. The button generators create an ARGB32
 * premultiplied image, paint an inset vertical gradient with a rounded grey border, optionally
 * draw an icon, write centred dark-grey text and end the painter before returning the image.
 * Painters returned by the getters are still active on their image, so the caller must end them.
 */
package com.lanvevex.commons.api;

import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.core.QRect;
import com.trolltech.qt.core.QRectF;
import com.trolltech.qt.core.Qt.AlignmentFlag;
import com.trolltech.qt.core.Qt.TransformationMode;
import com.trolltech.qt.gui.QBrush;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QFont;
import com.trolltech.qt.gui.QImage;
import com.trolltech.qt.gui.QLinearGradient;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPen;
import com.trolltech.qt.gui.QTextOption;

public class Drawing {
	
	/**
	 * Base folder for shared resources; icon file names are appended to the 48-pixel icon folder
	 * built from it.
	 */
	public static final String COMMON_RESSOURCES_REPOSITERY = "c:/workspace/CommonRessourcesRepositery/";
	
	public static final String ICONSHOCK_48 = COMMON_RESSOURCES_REPOSITERY + "/lib/images/iconshock/48/";

	/**
	 * Returns an active painter on img with four quality hints set and nothing drawn; the caller
	 * owns it and must call end.
	 */
	public static QPainter getAntiAliasingPainterNoFill(QImage img) {
		QPainter painter = new QPainter(img);
		painter.setRenderHint(QPainter.RenderHint.SmoothPixmapTransform, true);
		painter.setRenderHint(QPainter.RenderHint.TextAntialiasing, true);
		painter.setRenderHint(QPainter.RenderHint.HighQualityAntialiasing, true);
		painter.setRenderHint(QPainter.RenderHint.Antialiasing, true);
		return painter;
	}

	/**
	 * Returns the same kind of painter, but with the whole image painted white first.
	 */
	public static QPainter getAntiAliasingPainter(QImage img) {
		QPainter painter = getAntiAliasingPainterNoFill(img);
		painter.fillRect(0, 0, img.width(), img.height(), new QBrush(QColor.white));
		return painter;
	}

	/**
	 * Draws the icon at x 6 and row posImgY at its own size. The text is centred in the strip from
	 * leftText to the right edge; for width 200 and leftText 50, that strip is 150 pixels wide and
	 * spans the full height.
	 */
	public static QImage generateLargeButton(String text, QImage imgDownload, int width, int height, int leftText, int posImgY) {
		
		QImage button1 = new QImage(width, height, QImage.Format.Format_ARGB32_Premultiplied);
		
		QFont f = getLargeButtonFont();
		QLinearGradient linearGrad = getLargeButtonLinearGradient(height);
		QPainter p = getLargeButtonPainter(button1, width, height, f, linearGrad);
		
		p.drawImage(new QRect(6, posImgY, imgDownload.width(), imgDownload.height()), imgDownload);
		
		p.setPen(new QColor(60,60,60));
		p.drawText(new QRectF(leftText, 0, width-leftText, height), text, getCenteredTextOption());

		p.end();
		
		return button1;
	}

	/**
	 * Paints the white background, then the gradient inset 4 pixels on every side; a 130x52 image,
	 * for example, gets a 122x44 panel at (4,4). The panel is outlined with a light grey rounded
	 * border of radius 5, and the painter is returned still active for the caller to draw on and
	 * end.
	 */
	public static QPainter getLargeButtonPainter(QImage img, int width, int height, QFont f, QLinearGradient linearGrad) {
		QPainter p = new QPainter(img);
		p.setRenderHint(QPainter.RenderHint.SmoothPixmapTransform, true);
		p.setRenderHint(QPainter.RenderHint.TextAntialiasing, true);
		p.setRenderHint(QPainter.RenderHint.HighQualityAntialiasing, true);
		p.setRenderHint(QPainter.RenderHint.Antialiasing, true);
		p.fillRect(0, 0, img.width(), img.height(), new QBrush(QColor.white));
		
		p.setFont(f);

		QPen pen = new QPen();
		pen.setWidth(2);
		pen.setColor(new QColor(30,30,30));
		p.setPen(pen);

		p.fillRect(new QRect(4, 4, width-8, height-8), new QBrush(linearGrad));
		
		p.setPen(new QColor(190,190,190));
		p.drawRoundedRect(new QRect(4, 4, width-8, height-8), 5, 5);
		return p;
	}

	public static QFont getLargeButtonFont() {
		QFont f = new QFont();
		f.setFamily("Verdana");
		f.setPixelSize(16);
		f.setBold(true);
		f.setStyleStrategy(com.trolltech.qt.gui.QFont.StyleStrategy.PreferAntialias);

		return f;
	}

	/**
	 * Runs vertically from y 4 to height minus 4 to match the inset panel: white at the top, light
	 * grey at the middle and a darker grey at the bottom.
	 */
	public static QLinearGradient getLargeButtonLinearGradient(int height) {
		QLinearGradient linearGrad = new QLinearGradient(new QPointF(4,4), new QPointF(4,height-4));
		linearGrad.setColorAt(0, QColor.white);
		linearGrad.setColorAt(0.5, new QColor(240,240,240));
		linearGrad.setColorAt(1, new QColor(210,210,210));
		return linearGrad;
	}

	public static QTextOption getCenteredTextOption() {
		QTextOption opt = new QTextOption();
		opt.setAlignment(new AlignmentFlag[]{AlignmentFlag.AlignHCenter, AlignmentFlag.AlignVCenter});
		return opt;
	}

	public static QTextOption getTopCenteredTextOption() {
		QTextOption opt = new QTextOption();
		opt.setAlignment(new AlignmentFlag[]{AlignmentFlag.AlignHCenter, AlignmentFlag.AlignTop});
		return opt;
	}

	public static QTextOption getBottomCenteredTextOption() {
		QTextOption opt = new QTextOption();
		opt.setAlignment(new AlignmentFlag[]{AlignmentFlag.AlignHCenter, AlignmentFlag.AlignBottom});
		return opt;
	}

	
	/**
	 * Builds a button fixed at 130 pixels wide and 52 high, or 32 when small. icon 1 picks the
	 * download image, 2 the star image, and any other value draws no icon. The icon goes into a
	 * 24x24 square at x 6, y 16 (or 4 when small), and the text is centred in a rectangle starting
	 * at x 8.
	 */
	public static QImage generateButton(String text, int icon, boolean isSmall) {
		QTextOption opt = getCenteredTextOption();
		
		int h = 52;
		if(isSmall)
			h = 32;
		QImage button1 = new QImage(130, h, QImage.Format.Format_ARGB32_Premultiplied);
		
		int width = button1.width();
		int height = button1.height();

		QFont f = getButtonFont();
		QLinearGradient linearGrad = getLargeButtonLinearGradient(height);
		QPainter p = getLargeButtonPainter(button1, width, height, f, linearGrad);

		QImage imgDownload = null;
		
		if(icon==1){
			imgDownload = new QImage(ICONSHOCK_48 + "download_48.png");
		}else if(icon==2){
			imgDownload = new QImage(ICONSHOCK_48 + "star_48.png");
		}
		
		if(imgDownload!=null){
			imgDownload.scaledToHeight(12, TransformationMode.SmoothTransformation);
			
			int y = 16;
			if(isSmall)
				y = 4;
			
			p.drawImage(new QRect(6, y, 24, 24), imgDownload);
		}
		
		p.setPen(new QColor(60,60,60));
		p.drawText(new QRectF(8, 0, width, height), text, opt);

		p.end();
		
		return button1;
	}

	/**
	 * Uses a smaller bold Verdana than the large button, 12 pixels instead of 16.
	 */
	public static QFont getButtonFont() {
		QFont f = new QFont();
		f.setFamily("Verdana");
		f.setBold(true);
		f.setPixelSize(12);
		f.setStyleStrategy(com.trolltech.qt.gui.QFont.StyleStrategy.PreferAntialias);
		return f;
	}
}
