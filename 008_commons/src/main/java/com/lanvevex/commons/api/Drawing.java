/*
 * Renders button images and sets up antialiased painters with Qt. Each generate method creates an
 * ARGB32 premultiplied image and gets a configured painter from one of two helper pairs. The
 * framed light style pairs getLargeButtonPainter with getLargeButtonLinearGradient, and the
 * borderless dark style pairs getNewButtonPainter with getNewButtonLinearGradient. The method then
 * draws the icon and text, ends the painter and returns the image. Text alignment comes from the
 * shared QTextOption factories.
 */
package com.lanvevex.commons.api;

import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.core.QRect;
import com.trolltech.qt.core.QRectF;
import com.trolltech.qt.core.Qt;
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
	 * Base folder for shared resources; the icon folder below is built from it by string
	 * concatenation.
	 */
	public final static String COMMON_RESSOURCES_REPOSITERY = "d:\\dropbox\\contenta\\newworkspace/CommonRessourcesRepositery/";
	public final static String ICONSHOCK_48 = COMMON_RESSOURCES_REPOSITERY+"/lib/images/iconshock/48/";
	
    /**
     * Turns on smooth pixmap, text and shape antialiasing but leaves the existing pixels alone.
     * The caller owns the returned active painter and must call end() before using the image
     * elsewhere.
     */
    public static QPainter getAntiAliasingPainterNoFill(QImage img)
    {
        QPainter painter = new QPainter(img);
        painter.setRenderHint(QPainter.RenderHint.SmoothPixmapTransform, true);
        painter.setRenderHint(QPainter.RenderHint.TextAntialiasing, true);
        painter.setRenderHint(QPainter.RenderHint.HighQualityAntialiasing, true);
        painter.setRenderHint(QPainter.RenderHint.Antialiasing, true);
        return painter;
    }
    public static QPainter getAntiAliasingPainter(QImage img)
    {
        QPainter painter = getAntiAliasingPainterNoFill(img);
        painter.fillRect(0, 0, img.width(), img.height(),new QBrush(QColor.white));
        return painter;
    }
    /**
     * Returns a painter over a fully transparent image. The image is filled white, so pixel (0,0)
     * is white. The mask then matches every pixel, and applying it as the alpha channel clears the
     * whole image. The first painter is ended before the image is changed, and a new one is opened
     * afterward.
     */
    public static QPainter getTransparentPainter(QImage img)
    {
        QPainter painter = new QPainter(img);
        painter.fillRect(0, 0, img.width(), img.height(),new QBrush(new QColor(255, 255, 255, 255)));
        painter.end();

        QImage maskImage = img.createMaskFromColor(img.pixel(0, 0), Qt.MaskMode.MaskOutColor);
        img.setAlphaChannel(maskImage);
        painter = new QPainter(img);

        painter.setRenderHint(QPainter.RenderHint.SmoothPixmapTransform, true);
        painter.setRenderHint(QPainter.RenderHint.TextAntialiasing, true);
        painter.setRenderHint(QPainter.RenderHint.HighQualityAntialiasing, true);
        painter.setRenderHint(QPainter.RenderHint.Antialiasing, true);
        return painter;
    }
	/**
	 * Draws the framed light button at the given size. The icon is drawn at its own size at x 6
	 * and row posImgY, and the text is centered in the band from leftText to the right edge.
	 */
	public static QImage generateLargeButton(String text, QImage imgDownload, int width, int height, int leftText, int posImgY) {
		QImage button = new QImage(width, height,QImage.Format.Format_ARGB32_Premultiplied);

	    QFont f  = getLargeButtonFont();

	    QLinearGradient linearGrad = getLargeButtonLinearGradient(height);

	    QPainter p = getLargeButtonPainter(button, width, height, f, linearGrad);
	
	    p.drawImage(new QRect(6,posImgY,imgDownload.width(),imgDownload.height()),imgDownload);

	    // The frame painter leaves the blue border pen active, so the pen is reset to dark gray
	    // before the text is drawn.
	    p.setPen(new QColor(60,60,60));

	    p.drawText(new QRectF(leftText,0,width-leftText,height), text, getCenteredTextOption());
	  
	    p.end();
	    return button;
	}
    /**
     * Fills the whole image white, then paints the gradient inside a 4-pixel inset, for example
     * 122x44 on a 130x52 image. It draws a 2-pixel blue rounded border, radius 4, over the same
     * inset. The font is set but the border pen stays active, and the caller must end the painter.
     */
    public static QPainter getLargeButtonPainter(QImage img, int width,
                int height, QFont f, QLinearGradient linearGrad) {
        QPainter p = new QPainter(img);
        p.setRenderHint(QPainter.RenderHint.SmoothPixmapTransform,true);
        p.setRenderHint(QPainter.RenderHint.TextAntialiasing,true);
        p.setRenderHint(QPainter.RenderHint.HighQualityAntialiasing,true);
        p.setRenderHint(QPainter.RenderHint.Antialiasing, true);

        p.fillRect(0,0,img.width(),img.height(), new QBrush(QColor.white));
        p.fillRect(new QRect(4,4,width-8,height-8), new QBrush(linearGrad));

        p.setFont(f);
        QPen pen = new QPen();
        pen.setWidth(2);
        pen.setColor(new QColor(57,155,232));
        p.setPen(pen);
        p.drawRoundedRect(new QRect(4,4,width-8,height-8), 4, 4);
        return p;
    }
    public static QFont getLargeButtonFont() {
        QFont f = new QFont();
        f.setFamily("Verdana");
        f.setPixelSize(16);
        f.setBold(true);
        f.setStyleStrategy(QFont.StyleStrategy.PreferAntialias);
        return f;
    }
    public static QLinearGradient getLargeButtonLinearGradient(int height) {
        // Runs vertically from y 4 to height-4 to match the inset frame. It goes light gray to
        // white at a quarter, back to light gray at half and darker gray at the bottom.
        QLinearGradient linearGrad = new QLinearGradient(new QPointF(4, 4), new QPointF(4, height-4));
        linearGrad.setColorAt(0, new QColor(240,240,240));
        linearGrad.setColorAt(0.25, QColor.white);
        linearGrad.setColorAt(0.5, new QColor(240,240,240));
        linearGrad.setColorAt(1, new QColor(210,210,210));
        return linearGrad;
    }

    public static QTextOption getCenteredTextOption() {
        QTextOption opt = new QTextOption();
        opt.setAlignment(new Qt.AlignmentFlag[] {Qt.AlignmentFlag.AlignHCenter, Qt.AlignmentFlag.AlignVCenter});   
        return opt;
    }
    public static QTextOption getTopCenteredTextOption() {
        QTextOption opt = new QTextOption();
        opt.setAlignment(new Qt.AlignmentFlag[] {Qt.AlignmentFlag.AlignHCenter, Qt.AlignmentFlag.AlignTop});   
        return opt;
    }
    public static QTextOption getBottomCenteredTextOption() {
        QTextOption opt = new QTextOption();
        opt.setAlignment(new Qt.AlignmentFlag[] {Qt.AlignmentFlag.AlignHCenter, Qt.AlignmentFlag.AlignBottom});   
        return opt;
    }
    
    /**
     * Generates a button with the given text; icon 1 shows a download icon, icon 2 a star icon.
     */
	public static QImage generateButton(String text, int icon, boolean isSmall) {

		// Width is fixed at 130 pixels. Height is 52, or 32 when isSmall is true.
		QTextOption opt = getCenteredTextOption();
		
		int h = 52;
		if (isSmall) h=32;
		
		QImage button = new QImage(130, h,QImage.Format.Format_ARGB32_Premultiplied);

	    int width = button.width();
	    int height = button.height();
	    
	    QFont f  = getButtonFont();

	    
	    QLinearGradient linearGrad = getLargeButtonLinearGradient(height);

	    QPainter p = getLargeButtonPainter(button, width, height, f, linearGrad);
	
	    QImage imgDownload = null;
	    
	    // Only icon values 1 and 2 load an image; any other value draws a text-only button.
	    if (icon == 1) {
	    	imgDownload = new QImage(ICONSHOCK_48+"download_48.png");
	     } else if (icon == 2) {
		    imgDownload = new QImage(ICONSHOCK_48+"star_48.png");
	     }
	    
	    if (imgDownload != null) {
	    	imgDownload.scaledToHeight(12,Qt.TransformationMode.SmoothTransformation);
	    	// The 24x24 icon box is centered vertically. At 52 high, y 16 leaves 12 pixels above
	    	// and below (16+24=40). At 32 high, y 4 leaves 4 on each side.
	    	int y = 16;
	    	if (isSmall) y = 4; 
	    	p.drawImage(new QRect(6,y,24,24),imgDownload);
	    }

	    p.setPen(new QColor(60,60,60));

	    // The text rectangle starts at x 8 but keeps the full image width, so its center sits 4
	    // pixels right of the image center.
	    p.drawText(new QRectF(8,0,width,height), text, opt);
	    	       	    
	    p.end();
	    return button;
	}

	public static QFont getButtonFont() {
		QFont f;
		f = new QFont();
		f.setFamily("Verdana");
		f.setBold(true);
		f.setPixelSize(12);
		f.setStyleStrategy(QFont.StyleStrategy.PreferAntialias);
		return f;
	}	
	
	/**
	 * Draws the dark renew button at a fixed 253x48. The license text is on the left. On the
	 * right, a struck-out price sits on one line with "50%" on the line below. A price longer than
	 * 6 characters switches to the narrower layout and the smaller 12-pixel font. imgDownload must
	 * not be null.
	 */
	public static QImage generateRenewButton(String licensetext, String pricetext, QImage imgDownload, int fontSize) {

	    QTextOption opt = new QTextOption();
	    opt.setAlignment(new Qt.AlignmentFlag[] {Qt.AlignmentFlag.AlignLeft, Qt.AlignmentFlag.AlignVCenter});
	    
	    int width = 253;
	    int height = 48;
	    
	    QImage button = new QImage(width, height,QImage.Format.Format_ARGB32_Premultiplied);
	    
	    QFont f = new QFont();
	    f.setFamily("Arial");
	    f.setPixelSize(fontSize);
	    f.setBold(true);
	    f.setStyleStrategy(QFont.StyleStrategy.PreferAntialias);
	    
	    
	    QLinearGradient linearGrad = getNewButtonLinearGradient(height);
	    
	    QPainter p = getNewButtonPainter(button, width, height, f, linearGrad);

	    // The icon is placed at (2,2) and stretched to 2 pixels shorter than its own height, so a
	    // 32x44 image fills a 32x42 box.
	    p.drawImage(new QRect(2,2,imgDownload.width(),imgDownload.height()-2),imgDownload);

	    p.setPen(new QColor(255,255,255));
	    
	    if (pricetext.length()>6)
	    {
	    	// The license column ends where the price column starts. 36+183=219 leaves room for a
	    	// long price, while 36+197=233 is used for a short one.
	    	p.drawText(new QRectF(36,0,width-70,height), licensetext, opt);
	    } else {
	    	p.drawText(new QRectF(36,0,width-56,height), licensetext, opt);
	    }

	    
	    if (pricetext.length()>6)
	    {
	    	// The painter keeps its own copy of the font, so these size and strike-out changes
	    	// apply only after setFont below.
	    	f.setPixelSize(12);
	    } else {
	    	f.setPixelSize(14);
	    }	    
	    
	    f.setStrikeOut(true);
	    
	    p.setFont(f);	      
	    
	    if (pricetext.length()>6)
	    {
	    	// The trailing newline makes a two-line block, which puts the price on the upper line
	    	// of the vertically centered pair.
	    	p.drawText(new QRectF(width-72,0,width,height), pricetext+"\n", opt);
	    } else {
	    	p.drawText(new QRectF(width-54,0,width,height), pricetext+"\n", opt);
	    }
	    
	    f.setStrikeOut(false);
	    p.setFont(f);	      
	    if (pricetext.length()>6)
	    {
	    	// Drawn in the same rectangle as the price, the leading " \n" pushes "50%" onto the
	    	// second line without strike-out. It therefore sits under the crossed-out price.
	    	p.drawText(new QRectF(width-72,0,width,height), " \n  50%", opt);
	    } else {
	    	p.drawText(new QRectF(width-54,0,width,height), " \n  50%", opt);
	    }
	    
	    // The white text pen is still active, so this draws a thin white rounded outline over the
	    // image edges, after everything else.
	    p.drawRoundRect(0, 0, width,height, 3);
	    
	    p.end();
	    return button;
	}
	
	/**
	 * Same layout as the renew button, except the price is drawn once without strike-out or a
	 * second line. A long price starts at width-73 instead of width-72.
	 */
	public static QImage generateNewBuyButton(String licensetext, String pricetext, QImage imgDownload, int fontSize) {

	    QTextOption opt = new QTextOption();
	    opt.setAlignment(new Qt.AlignmentFlag[] {Qt.AlignmentFlag.AlignLeft, Qt.AlignmentFlag.AlignVCenter});
	    
	    int width = 253;
	    int height = 48;
	    
	    QImage button = new QImage(width, height,QImage.Format.Format_ARGB32_Premultiplied);
	    
	    QFont f = new QFont();
	    f.setFamily("Arial");
	    f.setPixelSize(fontSize);
	    f.setBold(true);
	    f.setStyleStrategy(QFont.StyleStrategy.PreferAntialias);
	    
	    
	    QLinearGradient linearGrad = getNewButtonLinearGradient(height);
	    
	    QPainter p = getNewButtonPainter(button, width, height, f, linearGrad);

	    p.drawImage(new QRect(2,2,imgDownload.width(),imgDownload.height()-2),imgDownload);

	    p.setPen(new QColor(255,255,255));
	    
	    if (pricetext.length()>6)
	    {
	    	p.drawText(new QRectF(36,0,width-70,height), licensetext, opt);
	    } else {
	    	p.drawText(new QRectF(36,0,width-56,height), licensetext, opt);
	    }

	    
	    if (pricetext.length()>6)
	    {
	    	f.setPixelSize(12);
	    } else {
	    	f.setPixelSize(14);
	    }	    
	    
	    p.setFont(f);	      
	    
	    if (pricetext.length()>6)
	    {
	    	p.drawText(new QRectF(width-73,0,width,height), pricetext, opt);
	    } else {
	    	p.drawText(new QRectF(width-54,0,width,height), pricetext, opt);
	    }
	    
	    p.drawRoundRect(0, 0, width,height, 3);
	    
	    p.end();
	    return button;
	}	
	/**
	 * Dark 253x55 button with the large 16-pixel font. The icon is at the top left and the text is
	 * centered between x 65 and the right edge.
	 */
	public static QImage generateNewLargeButton(String text, QImage imgDownload) {

	    int width = 253;
	    int height = 55;
	    
	    QImage button = new QImage(width, height,QImage.Format.Format_ARGB32_Premultiplied);

	    QFont f  = getLargeButtonFont();

	    QLinearGradient linearGrad = getNewButtonLinearGradient(height);

	    QPainter p = getNewButtonPainter(button, width, height, f, linearGrad);
	
	    p.drawImage(new QRect(2,2,imgDownload.width(),imgDownload.height()-2),imgDownload);

	    p.setPen(new QColor(255,255,255));

	    p.drawText(new QRectF(65,0,width-65,height), text, getCenteredTextOption());
	  
	    p.end();
	    return button;
	}	
	
    /**
     * Covers the whole image with the gradient and draws no border or white background. Only the
     * font is set, so callers pick their own pen.
     */
    private static QPainter getNewButtonPainter(QImage img, int width,
            int height, QFont f, QLinearGradient linearGrad) {
        QPainter p = new QPainter(img);
        p.setRenderHint(QPainter.RenderHint.SmoothPixmapTransform,true);
        p.setRenderHint(QPainter.RenderHint.TextAntialiasing,true);
        p.setRenderHint(QPainter.RenderHint.HighQualityAntialiasing,true);
        p.setRenderHint(QPainter.RenderHint.Antialiasing, true);

        p.fillRect(0,0,img.width(),img.height(), new QBrush(linearGrad));

        p.setFont(f);

        return p;
    }	
    private static QLinearGradient getNewBuyLinearGradient(int height) {
        // Goes from a near-white gray at the top row to a slightly darker gray at row height-1.
        QLinearGradient linearGrad = new QLinearGradient(new QPointF(4, 0), new QPointF(4, height-1));
        linearGrad.setColorAt(0, new QColor(247,247,247));
        linearGrad.setColorAt(1, new QColor(230,230,230));
        return linearGrad;
    }	
    private static QLinearGradient getNewButtonLinearGradient(int height) {
        // Goes from dark gray at the top row to a lighter gray at row height-1, behind white text.
        QLinearGradient linearGrad = new QLinearGradient(new QPointF(4, 0), new QPointF(4, height-1));
        linearGrad.setColorAt(0, new QColor(39,39,39));
        linearGrad.setColorAt(1, new QColor(78,78,78));
        return linearGrad;
    }	
}
