// Stand-in for Qt Jambi 4 (served nowhere): a width and height in integer units, with Qt's scaling rules.
package com.trolltech.qt.core;

public class QSize {
    private int w, h;

    public QSize() {
        this(-1, -1);
    }

    public QSize(int w, int h) {
        this.w = w;
        this.h = h;
    }

    public final int width() { return w; }
    public final int height() { return h; }
    public final void setWidth(int w) { this.w = w; }
    public final void setHeight(int h) { this.h = h; }

    public final boolean isValid() { return w >= 0 && h >= 0; }
    public final boolean isNull() { return w == 0 && h == 0; }
    public final boolean isEmpty() { return w < 1 || h < 1; }

    /** Scales this size in place to fit (or fill) the given size, as QSize::scale does. */
    public final void scale(QSize s, Qt.AspectRatioMode mode) {
        scale(s.w, s.h, mode);
    }

    public final void scale(int tw, int th, Qt.AspectRatioMode mode) {
        if (mode == Qt.AspectRatioMode.IgnoreAspectRatio || w == 0 || h == 0) {
            w = tw;
            h = th;
            return;
        }
        long rw = (long) th * w / h;
        boolean useHeight = mode == Qt.AspectRatioMode.KeepAspectRatio ? rw <= tw : rw >= tw;
        if (useHeight) {
            w = (int) rw;
            h = th;
        } else {
            h = (int) ((long) tw * h / w);
            w = tw;
        }
    }

    public final QSize expandedTo(QSize other) {
        return new QSize(Math.max(w, other.w), Math.max(h, other.h));
    }

    /** operator*=: multiplies both sides in place (rounded) and returns this size. */
    public final QSize multiply(double factor) {
        w = (int) Math.round(w * factor);
        h = (int) Math.round(h * factor);
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof QSize && ((QSize) o).w == w && ((QSize) o).h == h;
    }

    @Override
    public int hashCode() {
        return 31 * w + h;
    }

    @Override
    public String toString() {
        return "QSize(" + w + ", " + h + ")";
    }
}
