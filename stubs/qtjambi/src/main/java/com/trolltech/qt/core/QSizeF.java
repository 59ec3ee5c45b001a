// Stand-in for Qt Jambi 4 (served nowhere): a width and height in floating point units.
package com.trolltech.qt.core;

public class QSizeF {
    private double w, h;

    public QSizeF() {
        this(-1, -1);
    }

    public QSizeF(double w, double h) {
        this.w = w;
        this.h = h;
    }

    public QSizeF(QSize s) {
        this(s.width(), s.height());
    }

    public final double width() { return w; }
    public final double height() { return h; }
    public final void setWidth(double w) { this.w = w; }
    public final void setHeight(double h) { this.h = h; }
    public final boolean isValid() { return w >= 0 && h >= 0; }
    public final boolean isEmpty() { return w <= 0 || h <= 0; }

    @Override
    public boolean equals(Object o) {
        // The widths and heights must match exactly here. Qt's QSizeF operator== compares them
        // with qFuzzyCompare.
        return o instanceof QSizeF && ((QSizeF) o).w == w && ((QSizeF) o).h == h;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(w) * 31 + Double.hashCode(h);
    }

    @Override
    public String toString() {
        return "QSizeF(" + w + ", " + h + ")";
    }
}
