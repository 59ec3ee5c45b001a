// Stand-in for Qt Jambi 4 (served nowhere): a point with floating point coordinates.
package com.trolltech.qt.core;

public class QPointF {
    private double x, y;

    public QPointF() {
    }

    public QPointF(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public QPointF(QPoint p) {
        this(p.x(), p.y());
    }

    public final double x() { return x; }
    public final double y() { return y; }
    public final void setX(double x) { this.x = x; }
    public final void setY(double y) { this.y = y; }
    public final boolean isNull() { return x == 0 && y == 0; }

    @Override
    public boolean equals(Object o) {
        // Exact comparison, whereas Qt compares QPointF coordinates fuzzily.
        return o instanceof QPointF && ((QPointF) o).x == x && ((QPointF) o).y == y;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(x) * 31 + Double.hashCode(y);
    }

    @Override
    public String toString() {
        return "QPointF(" + x + ", " + y + ")";
    }
}
