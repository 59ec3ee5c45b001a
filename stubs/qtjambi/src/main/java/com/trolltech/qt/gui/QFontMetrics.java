// Stand-in for Qt Jambi 4 (served nowhere): integer text measurements of a font on a device (96 dpi by default), computed with java.awt font metrics.
package com.trolltech.qt.gui;

import java.awt.Font;
import java.awt.font.FontRenderContext;

import com.trolltech.qt.core.QRect;

public class QFontMetrics {
    static final FontRenderContext FRC = new FontRenderContext(null, true, true);

    final QFont font;
    final double dpi;
    final Font awt;

    /** Metrics on the device the font was taken from (a painter's font), else on a 96 dpi screen, as in Qt. */
    public QFontMetrics(QFont font) {
        this(font, font.dpi > 0 ? font.dpi : 96);
    }

    QFontMetrics(QFont font, double dpi) {
        this.font = new QFont(font);
        this.dpi = dpi;
        this.awt = font.toAwt(dpi);
    }

    double advance(String text) {
        if (text == null || text.isEmpty())
            return 0;
        return awt.getStringBounds(text, FRC).getWidth();
    }

    double ascentF() {
        return awt.getLineMetrics("Xg", FRC).getAscent();
    }

    double descentF() {
        return awt.getLineMetrics("Xg", FRC).getDescent();
    }

    int ascent() {
        return (int) Math.round(ascentF());
    }

    int descent() {
        return (int) Math.round(descentF());
    }

    /** ascent + descent, as in Qt. */
    public int height() {
        return ascent() + descent();
    }

    public int width(String text) {
        return (int) Math.round(advance(text));
    }

    /** Qt's logical box of the text drawn at (0,0) on its baseline: (0, -ascent, advance, height). */
    public QRect boundingRect(String text) {
        return new QRect(0, -ascent(), width(text), height());
    }
}
