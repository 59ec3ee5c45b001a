// Stand-in for Qt Jambi 4 (served nowhere): a list of floating-point points.
package com.trolltech.qt.gui;

import java.util.ArrayList;
import java.util.List;

import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.core.QRectF;

/**
 * Supports only adding and reading points; Qt's QPolygonF also offers removal, translation,
 * containment tests and set operations.
 */
public class QPolygonF {
    private final List<QPointF> points = new ArrayList<QPointF>();

    public QPolygonF() {
    }

    public void add(double x, double y) {
        points.add(new QPointF(x, y));
    }

    public void add(QPointF p) {
        points.add(new QPointF(p.x(), p.y()));
    }

    public QPointF at(int i) {
        return points.get(i);
    }

    public int size() {
        return points.size();
    }

    public QRectF boundingRect() {
        if (points.isEmpty())
            return new QRectF(0, 0, 0, 0);
        double x0 = Double.MAX_VALUE, y0 = Double.MAX_VALUE, x1 = -Double.MAX_VALUE, y1 = -Double.MAX_VALUE;
        for (QPointF p : points) {
            x0 = Math.min(x0, p.x());
            y0 = Math.min(y0, p.y());
            x1 = Math.max(x1, p.x());
            y1 = Math.max(y1, p.y());
        }
        return new QRectF(x0, y0, x1 - x0, y1 - y0);
    }
}
