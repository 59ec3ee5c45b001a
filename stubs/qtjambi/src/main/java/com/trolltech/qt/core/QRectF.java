// Stand-in for Qt Jambi 4 (served nowhere): a rectangle with floating point position and size.
package com.trolltech.qt.core;

public class QRectF {
    private double x, y, w, h;

    public QRectF() {
    }

    public QRectF(double x, double y, double width, double height) {
        this.x = x;
        this.y = y;
        this.w = width;
        this.h = height;
    }

    public QRectF(QRect r) {
        this(r.x(), r.y(), r.width(), r.height());
    }

    public final double x() { return x; }
    public final double y() { return y; }
    public final double left() { return x; }
    public final double top() { return y; }
    public final double right() { return x + w; }
    public final double bottom() { return y + h; }
    public final double width() { return w; }
    public final double height() { return h; }
    public final QPointF topLeft() { return new QPointF(x, y); }
    public final QPointF center() { return new QPointF(x + w / 2, y + h / 2); }
    public final QSizeF size() { return new QSizeF(w, h); }

    public final void setWidth(double width) { w = width; }
    public final void setHeight(double height) { h = height; }

    public final boolean isNull() { return w == 0 && h == 0; }
    public final boolean isEmpty() { return w <= 0 || h <= 0; }
    public final boolean isValid() { return w > 0 && h > 0; }

    public final void translate(double dx, double dy) {
        x += dx;
        y += dy;
    }

    public final QRectF translated(double dx, double dy) {
        return new QRectF(x + dx, y + dy, w, h);
    }

    public final boolean contains(QPointF p) {
        return p.x() >= Math.min(x, x + w) && p.x() <= Math.max(x, x + w)
                && p.y() >= Math.min(y, y + h) && p.y() <= Math.max(y, y + h);
    }

    public final QRectF intersected(QRectF o) {
        // Qt normalizes both rectangles first; here a negative width or height is used as stored.
        double l = Math.max(x, o.x), t = Math.max(y, o.y);
        double r = Math.min(x + w, o.x + o.w), b = Math.min(y + h, o.y + o.h);
        if (l >= r || t >= b)
            return new QRectF();
        return new QRectF(l, t, r - l, b - t);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof QRectF))
            return false;
        QRectF r = (QRectF) o;
        // Exact comparison, whereas Qt compares QRectF values fuzzily.
        return r.x == x && r.y == y && r.w == w && r.h == h;
    }

    @Override
    public int hashCode() {
        return ((Double.hashCode(x) * 31 + Double.hashCode(y)) * 31 + Double.hashCode(w)) * 31 + Double.hashCode(h);
    }

    @Override
    public String toString() {
        return "QRectF(" + x + ", " + y + ", " + w + ", " + h + ")";
    }
}
