/*
 * Builds button images with Qt. Each generate method creates an ARGB32 premultiplied image of a
 * fixed or given size. It then gets a painter with smoothing and antialiasing hints from one of
 * the painter helpers; the helper may also paint the background, either a white frame with a
 * gradient inset or a full gradient. The method draws an icon and text using the shared font,
 * gradient and text-option factories, and ends the painter before returning the image. The public
 * painter getters return painters that are still active on the image, so their callers must call
 * end() before the image is used. generateNewBuyButton also splits a price string into symbol,
 * amount and currency so each can be placed separately.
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

/**
 * Functions helpers for drawing images.
 */
public class Drawing {    

    
    /** globals to the system. */
    public static final String COMMON_RESSOURCES_REPOSITERY = "i:\\dropbox\\contenta\\newworkspace/CommonRessourcesRepositery/";
    /**
     * Icon folder under the resources root; generateButton builds icon paths by appending a file
     * name such as "download_48.png" to it.
     */
    public static final String ICONSHOCK_48 = COMMON_RESSOURCES_REPOSITERY + "/lib/images/iconshock/48/";
    
        
    /**
     * Opens a painter on the image and turns on all four smoothing and antialiasing hints without
     * touching existing pixels. The painter stays active, so the caller owns it and must call
     * end().
     */
    public static QPainter getAntiAliasingPainterNoFill(QImage image) {
        QPainter p = new QPainter(image);
        p.setRenderHint(QPainter.RenderHint.SmoothPixmapTransform, true);
        p.setRenderHint(QPainter.RenderHint.TextAntialiasing, true);
        p.setRenderHint(QPainter.RenderHint.HighQualityAntialiasing, true);
        p.setRenderHint(QPainter.RenderHint.Antialiasing, true);
        return p;
    }

    /**
     * Same as the no-fill variant, but first paints the whole image opaque white, hiding any
     * uninitialised ARGB memory.
     */
    public static QPainter getAntiAliasingPainter(QImage image) {
        QPainter painter = getAntiAliasingPainterNoFill(image);
        painter.fillRect(0, 0, image.width(), image.height(), new QBrush(QColor.white));
        return painter;
    }
    
    /**
     * Paints the image opaque white and ends that painter, because the alpha channel is replaced
     * next. It then builds a mask from the colour of the top-left pixel (white at this point) and
     * sets it as the alpha channel. Finally it reopens a painter with the usual hints.
     */
    public static QPainter getTransparentPainter(QImage image) {
        QPainter p = new QPainter(image);
        p.fillRect(0, 0, image.width(), image.height(), new QBrush(new QColor(255, 255, 255, 255)));
        p.end();
        image.setAlphaChannel(image.createMaskFromColor(image.pixel(0, 0), Qt.MaskMode.MaskOutColor));
        p = new QPainter(image);        
        p.setRenderHint(QPainter.RenderHint.SmoothPixmapTransform, true);
        p.setRenderHint(QPainter.RenderHint.TextAntialiasing, true);
        p.setRenderHint(QPainter.RenderHint.HighQualityAntialiasing, true);
        p.setRenderHint(QPainter.RenderHint.Antialiasing, true);
        return p;
    }
    

    
    /**
     * The icon is drawn at its own size at x=6 and the caller-chosen y. The text is centred in the
     * strip from x=textWidth to the right edge, so textWidth acts as the left edge of the text
     * area, not its width.
     */
    public static QImage generateLargeButton(String text, QImage icon, int width, int height, int textWidth, int y) {
        QImage result = new QImage(width, height, QImage.Format.Format_ARGB32_Premultiplied);              
        QPainter p = Drawing.getLargeButtonPainter(result, width, height, getLargeButtonFont(), getLargeButtonLinearGradient(height));
        p.drawImage(new QRect(6, y, icon.width(), icon.height()), icon);
        p.setPen(new QColor(60, 60, 60));
        p.drawText(new QRectF(textWidth, 0, width-textWidth, height), text, getCenteredTextOption());        
        p.end();
        return result;
    }
    
    /**
     * Paints the full image white, then a gradient rectangle inset 4 px on each side, framed by a
     * 2 px blue rounded border with radius 4. The inset uses the width and height arguments, while
     * the white fill uses the image's own size. The font is set here so later drawText calls
     * inherit it.
     */
    public static QPainter getLargeButtonPainter(QImage image, int width, int height, QFont font, QLinearGradient lg) {
        QPainter p = new QPainter(image);
        p.setRenderHint(QPainter.RenderHint.SmoothPixmapTransform, true);
        p.setRenderHint(QPainter.RenderHint.TextAntialiasing, true);
        p.setRenderHint(QPainter.RenderHint.HighQualityAntialiasing, true);
        p.setRenderHint(QPainter.RenderHint.Antialiasing, true);
        p.fillRect(0, 0, image.width(), image.height(), new QBrush(QColor.white));
        p.fillRect(new QRect(4, 4, width-8,height-8), new QBrush(lg));
        p.setFont(font);

        QPen pen = new QPen();
        pen.setWidth(2);
        pen.setColor(new QColor(57, 155, 232));
        p.setPen(pen);        
        p.drawRoundedRect(new QRect(4, 4, width-8, height-8), 4, 4);
        return p;
    }
    
   
    /**
     * Font for large buttons: bold Verdana at 16 px, preferring antialiasing.
     */
    public static QFont getLargeButtonFont() {
        QFont font = new QFont();
        font.setFamily("Verdana");
        font.setPixelSize(16);
        font.setBold(true);
        font.setStyleStrategy(QFont.StyleStrategy.PreferAntialias);
        return font;
    }

    /**
     * Bold Arial at 22 px, used by generateNewTestLargeButton.
     */
    public static QFont getLargeTestButtonFont() {
        QFont font = new QFont();
        font.setFamily("Arial");
        font.setPixelSize(22);
        font.setBold(true);
        font.setStyleStrategy(QFont.StyleStrategy.PreferAntialias);
        return font;
    }
    
    /**
     * Vertical gradient running from y=4 to height-4, matching the 4 px inset of
     * getLargeButtonPainter. It goes light grey, white at a quarter, light grey at the middle,
     * then darker grey at the bottom.
     */
    public static QLinearGradient getLargeButtonLinearGradient(int height) {
        QLinearGradient lg = new QLinearGradient(new QPointF(4, 4), new QPointF(4, height-4));
        lg.setColorAt(0, new QColor(240, 240, 240));
        lg.setColorAt(0.25, QColor.white);
        lg.setColorAt(0.5, new QColor(240,240,240));
        lg.setColorAt(1, new QColor(210,210,210));        
        return lg;
    }
    

    public static QTextOption getCenteredTextOption() {
        QTextOption textOptions = new QTextOption();
        // Horizontal and vertical flags are passed together, so the text is centred both ways in
        // its rectangle.
        textOptions.setAlignment(Qt.AlignmentFlag.AlignHCenter, Qt.AlignmentFlag.AlignVCenter);
        return textOptions;
    }     
    
    public static QTextOption getTopCenteredTextOption() {
        QTextOption textOptions = new QTextOption();
        textOptions.setAlignment(Qt.AlignmentFlag.AlignHCenter, Qt.AlignmentFlag.AlignTop);
        return textOptions;
    }
    
    public static QTextOption getBottomCenteredTextOption() {
        QTextOption textOptions = new QTextOption();
        textOptions.setAlignment(Qt.AlignmentFlag.AlignHCenter, Qt.AlignmentFlag.AlignBottom);
        return textOptions;
    }     
    
    /**
     * A fixed 130 px wide button, 52 px tall, or 32 px when small.
     */
    public static QImage generateButton(String text, int type, boolean small) {
        QTextOption textOptions = getCenteredTextOption();       
        int height = 52;
        if (small) height = 32;
        QImage result = new QImage(130, height, QImage.Format.Format_ARGB32_Premultiplied);
        int width = result.width();
        // Width and height are read back from the created image, so the painter, gradient and text
        // rectangle all use its real size.
        height = result.height();        
        final int textWidth = width;
        
            
        QPainter p = getLargeButtonPainter(result, width, height, getButtonFont(), getLargeButtonLinearGradient(height));
        
        // Only type 1 (download) and type 2 (star) get an icon; any other type gives a text-only
        // button. A missing file yields an empty QImage rather than null, so this check only tells
        // types apart.
        QImage img = null;
        if (type == 1) {
            img = new QImage(ICONSHOCK_48  + "download_48.png");
        }
        else if (type == 2) {
            img = new QImage(ICONSHOCK_48 + "star_48.png");
        }
        
        if (img!=null) {
            img.scaledToHeight(12, Qt.TransformationMode.SmoothTransformation);
            int y = 16;
            if (small) y = 4;
            // The icon is squeezed into a 24x24 box at x=6, at y=16 for the large height or y=4
            // for the small one.
            p.drawImage(new QRect(6, y, 24, 24), img);
        }
        p.setPen(new QColor(60, 60, 60));
        // The text box starts at x=8 but stays 130 px wide, so the centred text sits about 4 px
        // right of the image centre (x=73 instead of 65).
        p.drawText(new QRectF(8, 0, textWidth, height), text, textOptions);
        p.end();
        
        return result;
    }

    public static QFont getButtonFont() {
        QFont f = new QFont();
        f.setFamily("Verdana");
        f.setBold(true);
        f.setPixelSize(12);
        f.setStyleStrategy(QFont.StyleStrategy.PreferAntialias);
        return f;       
    }
    
    /**
     * The width argument is the base pixel size for fonts, not an image width; the image is always
     * 253x48. The title uses bold Arial at width-2 px.
     */
    public static QImage generateRenewButton(String text, String cost, QImage icon, int width) {
        QTextOption textOptions = new QTextOption();
        textOptions.setAlignment(Qt.AlignmentFlag.AlignLeft, Qt.AlignmentFlag.AlignVCenter);
        
        int w = 253;
        int h = 48;
        
        QImage result = new QImage(w, h, QImage.Format.Format_ARGB32_Premultiplied);                  
        QFont f = new QFont();
        f.setFamily("Arial");        
        f.setPixelSize(width-2);
        f.setBold(true);
        f.setStyleStrategy(QFont.StyleStrategy.PreferAntialias);      

        
        QPainter p = getNewButtonPainter(result, w, h, f, getNewButtonLinearGradient(h, false));
        p.drawImage(new QRect(2, 2, icon.width(), icon.height()-2), icon);
        p.setPen(new QColor(255, 255, 255));        
        // The title stays left of the price column: it runs from x=36 across w-90 px, ending at
        // x=199.
        p.drawText(new QRectF(36, 0, w-90, h), text, textOptions);
        // Cost strings longer than 6 characters get a 12 px font and start at x=w-72=181. Shorter
        // ones get 14 px and start at x=199.
        if (cost.length() > 6)
            f.setPixelSize(12);
        else 
            f.setPixelSize(14);
        f.setStrikeOut(true);
        // The painter keeps its own copy of the font, so setFont is called again after each change
        // to f.
        p.setFont(f);    
        p.setPen(new QColor(99, 173, 43));
        
        // The trailing newline lifts the struck-out cost onto the upper of two left-aligned,
        // vertically centred lines.
        if (cost.length() > 6)
            p.drawText(new QRectF(w-72, 0, w, h), cost + "\n", textOptions);
        else
            p.drawText(new QRectF(w-54, 0, w, h), cost + "\n", textOptions);            
        
        f.setStrikeOut(false);
        p.setFont(f);    
        // Drawn in the same rectangle without strike-out; the leading " \n" puts "50%" on the
        // lower line, under the old price.
        if (cost.length() > 6)
            p.drawText(new QRectF(w-72, 0, w, h), " \n  50%", textOptions);
        else 
            p.drawText(new QRectF(w-54, 0, w, h), " \n  50%", textOptions);  
        
        p.drawRoundRect(0,0,w, h, 3);
        p.end();
        return result;        
    }
    
    /**
     * Uses the dark grey gradient; the five-argument form with ad=true uses the blue one.
     */
    public static QImage generateNewBuyButton(String text, String cost, QImage icon, int width) {
        return generateNewBuyButton(text, cost, icon, width, false);
    }
    
    public static QImage generateNewBuyButton(String text, String cost, QImage icon, int width, boolean ad) {
        QTextOption textOptions = new QTextOption();
        textOptions.setAlignment(Qt.AlignmentFlag.AlignLeft, Qt.AlignmentFlag.AlignVCenter);
        
        int w = 253;
        int h = 48;
        
        QImage result = new QImage(w, h, QImage.Format.Format_ARGB32_Premultiplied);        
        
        // Three Arial-style fonts sized from width: with width=16, the title uses 14 px bold (f),
        // symbol and currency use 12 px (f2), and after the resize below the amount uses 18 px
        // bold (f).
        QFont segoe = new QFont();
        segoe.setFamily("Segoe");
        segoe.setPixelSize(width-3);
        segoe.setBold(false);
        segoe.setStyleStrategy(QFont.StyleStrategy.PreferAntialias);
        
        QFont f2 = new QFont();
        f2.setFamily("Arial");        
        f2.setPixelSize(width-4);
        f2.setBold(false);
        f2.setStyleStrategy(QFont.StyleStrategy.PreferAntialias);        
        
        QFont f = new QFont();
        f.setFamily("Arial");        
        f.setPixelSize(width-2);
        f.setBold(true);
        f.setStyleStrategy(QFont.StyleStrategy.PreferAntialias);        

        
        QPainter p = getNewButtonPainter(result, w, h, f, getNewButtonLinearGradient(h, ad));
        p.drawImage(new QRect(2, 2, icon.width(), icon.height()-2), icon);
        p.setPen(new QColor(255, 255, 255));        
        p.drawText(new QRectF(36, 0, w-90, h), text, textOptions);
        f.setPixelSize(width+2);
        
        String amount = "";
        String currency = "";
        String symbol = "";
        int amountIndex = 0;
        int currencyIndex = 0;
        boolean amountFound = false;
        // Worked example, "$4.99 USD": the first digit is at index 1, so the symbol is "$". The
        // space at index 5 sets currencyIndex=5 and the currency to "USD", which makes the amount
        // "4.99". With several spaces after the amount, the last one decides the currency. If
        // there is no digit, amountIndex stays 0, so the whole string becomes the amount.
        char[] chars = cost.toCharArray();
        
        // split the cost into leading symbol, amount and trailing currency
        for (int i=0; i < chars.length; i++) {
          
            if (!amountFound && Character.isDigit(chars[i]) ) {
                amountFound = true;
                amountIndex = i;
                if (i > 0)
                  symbol = cost.substring(0,i);
            }
            if (amountFound && Character.isWhitespace(chars[i])) {
                currencyIndex = i;
                currency = cost.substring(currencyIndex+1);
            }
        }
        // With no whitespace after the amount, the amount runs to the end of the string and the
        // currency stays empty.
        if (currencyIndex == 0) currencyIndex = chars.length;      
        amount = cost.substring(amountIndex, currencyIndex);
        
        p.setPen(new QColor(117, 222, 43));
        p.setFont(f2);
        // Width of the right-hand price column. Currencies longer than 2 characters widen it by 20
        // px. A missing symbol adds 10 px, giving the amount the space the symbol would have used.
        int right = 60;
        if (currency.length() > 2)
            right += 20;
        if (symbol.length() > 0) {
           // For "$4.99 USD": right=80, so the symbol box starts at 253-80-12=161, is 6 px wide
           // per character, and covers the top two-thirds (32 px).
           p.drawText(new QRectF(w-right-6*(symbol.length()+1), 0, 6*symbol.length(), (2 * h)/3), symbol, textOptions);        
        } else {
            right += 10;
        }
        if (currency.length() > 2) {            
            // Long currency codes go in their own 25 px box at the far right, in the smaller font.
            // The amount then gets the bold font alone in a box of width right, for example from
            // x=173 with right=80.
            p.drawText(new QRectF(w-25, 0, 25, (2 * h)/3), currency, textOptions);            
            p.setFont(f);
            p.drawText(new QRectF(w-right, 0, right, h), amount, textOptions);            
        } else {            
            p.setFont(f);
            // Short currencies are appended to the amount: "4,99 €" gives right=70 and is drawn
            // from x=183 in the bold font.
            p.drawText(new QRectF(w-right, 0, right, h), amount + " " + currency, textOptions);
        }
        p.end();
        return result;        
    }    

    /**
     * A 253x55 dark gradient button; white text is centred in the area right of x=65, beside the
     * icon.
     */
    public static QImage generateNewLargeButton(String text, QImage icon) {
        int w = 253;
        int h = 55;        
        
        QImage result = new QImage(w, h, QImage.Format.Format_ARGB32_Premultiplied);                      
        QPainter p = getNewButtonPainter(result, w, h, getLargeButtonFont(), getNewButtonLinearGradient(h, false));
        p.drawImage(new QRect(2, 2, icon.width(), icon.height()-2), icon);
        p.setPen(new QColor(255, 255, 255));        
        p.drawText(new QRectF(65, 0, w-65, h), text, getCenteredTextOption());        
        p.end();
        return result;       
    }
    
    /**
     * A 252x63 button whose look comes from the background image drawn at the origin. The icon is
     * vertically centred: a 48 px icon gets y=31-24=7.
     */
    public static QImage generateNewTestLargeButton(String text, QImage icon, QImage background) {
        int w = 252;
        int h = 63;        
        
        QImage result = new QImage(w, h, QImage.Format.Format_ARGB32_Premultiplied);  
    
        QPainter p = getNewTestButtonPainter(result, w, h, getLargeTestButtonFont(), getNewTestButtonLinearGradient(h, false));
        p.drawImage(0,0,background);
        p.drawImage(new QRect(4, (h/2) - (icon.height()/2), icon.width(), icon.height()-2), icon);
        p.setPen(new QColor(255, 255, 255));        
        p.drawText(new QRectF(65, 2, w-65, h-5), text, getCenteredTextOption());        
        p.end();
        return result;       
    }
    
    /**
     * Fills the whole image with the gradient, with no white border or frame, and sets the font.
     * As with the other painter helpers, the returned painter must be ended by the caller.
     */
    private static QPainter getNewButtonPainter(QImage image, int width, int height, QFont font, QLinearGradient lg) {
        QPainter p = new QPainter(image);        
        p.setRenderHint(QPainter.RenderHint.SmoothPixmapTransform, true);
        p.setRenderHint(QPainter.RenderHint.TextAntialiasing, true);
        p.setRenderHint(QPainter.RenderHint.HighQualityAntialiasing, true);
        p.setRenderHint(QPainter.RenderHint.Antialiasing, true);
        p.fillRect(0, 0, image.width(), image.height(), new QBrush(lg));
        p.setFont(font);
        return p;
    }
    
    /**
     * Leaves the image unfilled, so the caller's later drawing fully defines the pixels. Text
     * antialiasing is off here, unlike the other painters.
     */
    private static QPainter getNewTestButtonPainter(QImage image, int width, int height, QFont font, QLinearGradient lg) {
        QPainter p = new QPainter(image);        
        p.setRenderHint(QPainter.RenderHint.SmoothPixmapTransform, true);
        p.setRenderHint(QPainter.RenderHint.TextAntialiasing, false);
        p.setRenderHint(QPainter.RenderHint.HighQualityAntialiasing, true);
        p.setRenderHint(QPainter.RenderHint.Antialiasing, true);
        p.setFont(font);
        return p;
    }    
    
    private static QLinearGradient getNewBuyLinearGradient(int height) {
        QLinearGradient lg = new QLinearGradient(new QPointF(4, 0), new QPointF(4, height-1));
        lg.setColorAt(0, new QColor(247, 247, 247));        
        lg.setColorAt(1, new QColor(230,230,230));        
        return lg;
    }

    /**
     * Vertical gradient spanning the full height from y=0 to height-1. With ad set, it runs from
     * dark to lighter blue; otherwise from dark grey (39) to lighter grey (78).
     */
    private static QLinearGradient getNewButtonLinearGradient(int height, boolean ad) {
        QLinearGradient lg = new QLinearGradient(new QPointF(4, 0), new QPointF(4, height-1));
        if (ad) {
            lg.setColorAt(0, new QColor(55, 71, 101));        
            lg.setColorAt(1, new QColor(82, 142, 202));
        } else {
            lg.setColorAt(0, new QColor(39, 39, 39));        
            lg.setColorAt(1, new QColor(78, 78, 78));
        }
        return lg;
    } 
    
    /**
     * Both branches use the same colour at both stops, so the result is a flat fill whatever the
     * height or ad value.
     */
    private static QLinearGradient getNewTestButtonLinearGradient(int height, boolean ad) {
        QLinearGradient lg = new QLinearGradient(new QPointF(4, 0), new QPointF(4, height-1));
        if (ad) {
            lg.setColorAt(0, new QColor(0, 186, 242));        
            lg.setColorAt(1, new QColor(0, 186, 242));
        } else {
            lg.setColorAt(0, new QColor(0, 186, 242));        
            lg.setColorAt(1, new QColor(0, 186, 242));
        }
        return lg;
    } 
    
}
