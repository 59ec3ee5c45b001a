// Stand-in for Qt Jambi 4 (served nowhere): a 2D affine matrix (rotate/scale/translate), usable wherever a QTransform is.
package com.trolltech.qt.gui;

public class QMatrix {
    final QTransform t;

    public QMatrix() {
        t = new QTransform();
    }

    public QMatrix rotate(double degrees) {
        t.rotate(degrees);
        return this;
    }

    public QMatrix scale(double sx, double sy) {
        t.scale(sx, sy);
        return this;
    }

    public QMatrix translate(double dx, double dy) {
        t.translate(dx, dy);
        return this;
    }

    QTransform toTransform() {
        return new QTransform(t);
    }
}
