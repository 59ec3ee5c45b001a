// Stand-in for Qt Jambi 4 (served nowhere): an integer rectangle kept as Qt does, by its inclusive corners.
package com.trolltech.qt.core;

public class QRect {
    private int x1, y1, x2, y2;

    public QRect() {
        this(0, 0, 0, 0);
    }

    public QRect(int x, int y, int width, int height) {
        x1 = x;
        y1 = y;
        x2 = x + width - 1;
        y2 = y + height - 1;
    }

    public QRect(QPoint topLeft, QSize size) {
        this(topLeft.x(), topLeft.y(), size.width(), size.height());
    }

    public final int x() { return x1; }
    public final int y() { return y1; }
    public final int left() { return x1; }
    public final int top() { return y1; }
    public final int right() { return x2; }
    public final int bottom() { return y2; }
    public final int width() { return x2 - x1 + 1; }
    public final int height() { return y2 - y1 + 1; }
    public final QSize size() { return new QSize(width(), height()); }
    public final QPoint topLeft() { return new QPoint(x1, y1); }
    public final QPoint center() { return new QPoint((x1 + x2) / 2, (y1 + y2) / 2); }

    public final void setWidth(int w) { x2 = x1 + w - 1; }
    public final void setHeight(int h) { y2 = y1 + h - 1; }

    public final boolean isNull() { return x2 == x1 - 1 && y2 == y1 - 1; }
    public final boolean isEmpty() { return x1 > x2 || y1 > y2; }
    public final boolean isValid() { return x1 <= x2 && y1 <= y2; }

    public final void translate(int dx, int dy) {
        x1 += dx;
        x2 += dx;
        y1 += dy;
        y2 += dy;
    }

    public final QRect translated(int dx, int dy) {
        QRect r = new QRect(x1, y1, width(), height());
        r.translate(dx, dy);
        return r;
    }

    /**
     * For a zero-width or zero-height rectangle (right = left - 1), this stub still matches points
     * in columns left-1 and left, because min/max swaps the corners. Qt's QRect::contains swaps
     * only when right < left - 1, so it matches no point there.
     */
    public final boolean contains(QPoint p) {
        int l = Math.min(x1, x2), r = Math.max(x1, x2), t = Math.min(y1, y2), b = Math.max(y1, y2);
        return p.x() >= l && p.x() <= r && p.y() >= t && p.y() <= b;
    }

    /** The common part of both rectangles, or a null rectangle when they do not overlap. */
    public final QRect intersected(QRect o) {
        if (isNull() || o.isNull())
            return new QRect();
        int l = Math.max(Math.min(x1, x2), Math.min(o.x1, o.x2));
        int r = Math.min(Math.max(x1, x2), Math.max(o.x1, o.x2));
        int t = Math.max(Math.min(y1, y2), Math.min(o.y1, o.y2));
        int b = Math.min(Math.max(y1, y2), Math.max(o.y1, o.y2));
        if (l > r || t > b)
            return new QRect();
        return new QRect(l, t, r - l + 1, b - t + 1);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof QRect))
            return false;
        QRect r = (QRect) o;
        return r.x1 == x1 && r.y1 == y1 && r.x2 == x2 && r.y2 == y2;
    }

    @Override
    public int hashCode() {
        return ((x1 * 31 + y1) * 31 + x2) * 31 + y2;
    }

    @Override
    public String toString() {
        return "QRect(" + x1 + ", " + y1 + ", " + width() + ", " + height() + ")";
    }
}
