// Stand-in for Qt Jambi 4 (served nowhere): a linear gradient between two points (pad spread).
package com.trolltech.qt.gui;

import java.awt.Color;
import java.awt.LinearGradientPaint;
import java.awt.MultipleGradientPaint;
import java.awt.geom.Point2D;
import java.util.Map;

import com.trolltech.qt.core.QPointF;

/**
 * Unlike Qt Jambi, whose QLinearGradient offers start(), finalStop(), setStart() and
 * setFinalStop(), this stub fixes both points at construction and cannot read them back.
 */
public class QLinearGradient extends QGradient {
    private final double x1, y1, x2, y2;

    public QLinearGradient(QPointF start, QPointF finalStop) {
        this(start.x(), start.y(), finalStop.x(), finalStop.y());
    }

    public QLinearGradient(double x1, double y1, double x2, double y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    @Override
    java.awt.Paint toPaint() {
        Map<Double, QColor> stops = stopMap();
        int n = stops.size();
        float[] f = new float[Math.max(2, n)];
        Color[] c = new Color[f.length];
        int i = 0;
        float last = -1;
        for (Map.Entry<Double, QColor> e : stops.entrySet()) {
            float pos = e.getKey().floatValue();
            if (pos <= last)
                pos = Math.min(1f, last + 1e-6f);
            f[i] = pos;
            c[i] = e.getValue().toAwt();
            last = pos;
            i++;
        }
        if (n == 1) {
            f[0] = 0f;
            f[1] = 1f;
            c[1] = c[0];
        }
        double dx = x2 - x1, dy = y2 - y1;
        Point2D p1 = new Point2D.Double(x1, y1);
        Point2D p2 = dx == 0 && dy == 0 ? new Point2D.Double(x1 + 1e-3, y1 + 1e-3) : new Point2D.Double(x2, y2);
        return new LinearGradientPaint(p1, p2, f, c, MultipleGradientPaint.CycleMethod.NO_CYCLE,
                MultipleGradientPaint.ColorSpaceType.SRGB, new java.awt.geom.AffineTransform());
    }
}
