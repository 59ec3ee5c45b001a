// Stand-in for Qt Jambi 4 (served nowhere): a 3x3 projective transform (row-vector convention, as in Qt) with quadToQuad.
package com.trolltech.qt.gui;

import java.awt.geom.AffineTransform;

import com.trolltech.qt.core.QRectF;

public class QTransform {
    // m[0..2] = m11 m12 m13, m[3..5] = m21 m22 m23, m[6..8] = m31(dx) m32(dy) m33
    final double[] m;

    public QTransform() {
        m = new double[] { 1, 0, 0, 0, 1, 0, 0, 0, 1 };
    }

    public QTransform(double m11, double m12, double m13, double m21, double m22, double m23, double dx, double dy,
            double m33) {
        m = new double[] { m11, m12, m13, m21, m22, m23, dx, dy, m33 };
    }

    public QTransform(QTransform o) {
        m = o.m.clone();
    }

    private QTransform(double[] v) {
        m = v;
    }

    /** this = a * b (apply a first, then b). */
    static double[] multiply(double[] a, double[] b) {
        double[] r = new double[9];
        for (int i = 0; i < 3; i++)
            for (int j = 0; j < 3; j++)
                r[i * 3 + j] = a[i * 3] * b[j] + a[i * 3 + 1] * b[3 + j] + a[i * 3 + 2] * b[6 + j];
        return r;
    }

    private QTransform prepend(double[] op) {
        System.arraycopy(multiply(op, m), 0, m, 0, 9);
        return this;
    }

    public QTransform translate(double dx, double dy) {
        return prepend(new double[] { 1, 0, 0, 0, 1, 0, dx, dy, 1 });
    }

    public QTransform scale(double sx, double sy) {
        return prepend(new double[] { sx, 0, 0, 0, sy, 0, 0, 0, 1 });
    }

    /** Rotation by degrees, clockwise on screen (y down); multiples of 90 are exact. */
    public QTransform rotate(double degrees) {
        double a = degrees % 360;
        if (a < 0)
            a += 360;
        double s, c;
        if (a == 0) { s = 0; c = 1; }
        else if (a == 90) { s = 1; c = 0; }
        else if (a == 180) { s = 0; c = -1; }
        else if (a == 270) { s = -1; c = 0; }
        else {
            double r = Math.toRadians(degrees);
            s = Math.sin(r);
            c = Math.cos(r);
        }
        return prepend(new double[] { c, s, 0, -s, c, 0, 0, 0, 1 });
    }

    /** Apply this transform, then t. */
    QTransform multiplied(QTransform t) {
        return new QTransform(multiply(m, t.m));
    }

    boolean isAffine() {
        return m[2] == 0 && m[5] == 0 && m[8] == 1;
    }

    boolean isIdentity() {
        return isAffine() && m[0] == 1 && m[1] == 0 && m[3] == 0 && m[4] == 1 && m[6] == 0 && m[7] == 0;
    }

    double determinant() {
        return m[0] * (m[8] * m[4] - m[7] * m[5]) - m[3] * (m[8] * m[1] - m[7] * m[2])
                + m[6] * (m[5] * m[1] - m[4] * m[2]);
    }

    /** The inverse, or null when the transform is singular. */
    QTransform invertedOrNull() {
        double det = determinant();
        if (det == 0 || Double.isNaN(det))
            return null;
        double[] r = new double[9];
        r[0] = (m[4] * m[8] - m[5] * m[7]) / det;
        r[1] = (m[2] * m[7] - m[1] * m[8]) / det;
        r[2] = (m[1] * m[5] - m[2] * m[4]) / det;
        r[3] = (m[5] * m[6] - m[3] * m[8]) / det;
        r[4] = (m[0] * m[8] - m[2] * m[6]) / det;
        r[5] = (m[2] * m[3] - m[0] * m[5]) / det;
        r[6] = (m[3] * m[7] - m[4] * m[6]) / det;
        r[7] = (m[1] * m[6] - m[0] * m[7]) / det;
        r[8] = (m[0] * m[4] - m[1] * m[3]) / det;
        return new QTransform(r);
    }

    double[] map(double x, double y) {
        double w = m[2] * x + m[5] * y + m[8];
        double nx = m[0] * x + m[3] * y + m[6];
        double ny = m[1] * x + m[4] * y + m[7];
        if (w != 1 && w != 0) {
            nx /= w;
            ny /= w;
        }
        return new double[] { nx, ny };
    }

    QRectF mapRect(QRectF r) {
        double[][] c = { map(r.x(), r.y()), map(r.x() + r.width(), r.y()), map(r.x(), r.y() + r.height()),
                map(r.x() + r.width(), r.y() + r.height()) };
        double x0 = c[0][0], x1 = x0, y0 = c[0][1], y1 = y0;
        for (double[] p : c) {
            x0 = Math.min(x0, p[0]);
            x1 = Math.max(x1, p[0]);
            y0 = Math.min(y0, p[1]);
            y1 = Math.max(y1, p[1]);
        }
        return new QRectF(x0, y0, x1 - x0, y1 - y0);
    }

    AffineTransform toAffine() {
        return new AffineTransform(m[0], m[1], m[3], m[4], m[6], m[7]);
    }

    /** Maps the unit square (0,0),(1,0),(1,1),(0,1) onto the quad; null if impossible. */
    private static QTransform squareToQuad(QPolygonF quad) {
        if (quad.size() != 4)
            return null;
        double dx0 = quad.at(0).x(), dx1 = quad.at(1).x(), dx2 = quad.at(2).x(), dx3 = quad.at(3).x();
        double dy0 = quad.at(0).y(), dy1 = quad.at(1).y(), dy2 = quad.at(2).y(), dy3 = quad.at(3).y();
        double ax = dx0 - dx1 + dx2 - dx3;
        double ay = dy0 - dy1 + dy2 - dy3;
        if (ax == 0 && ay == 0)
            return new QTransform(dx1 - dx0, dy1 - dy0, 0, dx2 - dx1, dy2 - dy1, 0, dx0, dy0, 1);
        double ax1 = dx1 - dx2, ax2 = dx3 - dx2, ay1 = dy1 - dy2, ay2 = dy3 - dy2;
        double gtop = ax * ay2 - ax2 * ay;
        double htop = ax1 * ay - ax * ay1;
        double bottom = ax1 * ay2 - ax2 * ay1;
        if (bottom == 0)
            return null;
        double g = gtop / bottom, h = htop / bottom;
        double a = dx1 - dx0 + g * dx1, b = dx3 - dx0 + h * dx3, c = dx0;
        double d = dy1 - dy0 + g * dy1, e = dy3 - dy0 + h * dy3, f = dy0;
        return new QTransform(a, d, g, b, e, h, c, f, 1);
    }

    /** The projective mapping of quad one onto quad two; IllegalArgumentException when none exists. */
    public static QTransform quadToQuad(QPolygonF one, QPolygonF two) {
        QTransform s1 = squareToQuad(one);
        QTransform toSquare = s1 == null ? null : s1.invertedOrNull();
        QTransform s2 = squareToQuad(two);
        if (toSquare == null || s2 == null)
            throw new IllegalArgumentException("No such transformation exists");
        return new QTransform(multiply(toSquare.m, s2.m));
    }

    @Override
    public boolean equals(Object o) {
        // Compares entries with Double semantics, so 0.0 and -0.0 differ and NaN equals NaN; Qt's
        // operator== compares them with C++ ==, where the opposite holds in both cases.
        return o instanceof QTransform && java.util.Arrays.equals(m, ((QTransform) o).m);
    }

    @Override
    public int hashCode() {
        return java.util.Arrays.hashCode(m);
    }

    @Override
    public String toString() {
        return "QTransform" + java.util.Arrays.toString(m);
    }
}
