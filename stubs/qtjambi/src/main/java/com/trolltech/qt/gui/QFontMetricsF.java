// Stand-in for Qt Jambi 4 (served nowhere): floating-point text measurements of a font on a device.
package com.trolltech.qt.gui;

public class QFontMetricsF {
    private final QFontMetrics m;

    public QFontMetricsF(QFontMetrics metrics) {
        m = metrics;
    }

    public QFontMetricsF(QFont font) {
        m = new QFontMetrics(font);
    }

    public double width(String text) {
        return m.advance(text);
    }

    public double height() {
        return m.ascentF() + m.descentF();
    }
}
