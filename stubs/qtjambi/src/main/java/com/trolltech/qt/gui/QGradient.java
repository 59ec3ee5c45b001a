// Stand-in for Qt Jambi 4 (served nowhere): base of gradients, a list of colour stops in [0,1].
package com.trolltech.qt.gui;

import java.util.Map;
import java.util.TreeMap;

public abstract class QGradient {
    private final TreeMap<Double, QColor> stops = new TreeMap<Double, QColor>();

    public void setColorAt(double pos, QColor color) {
        stops.put(Math.max(0, Math.min(1, pos)), new QColor(color));
    }

    /** The stops sorted by position; Qt's default when none is set is black to white. */
    Map<Double, QColor> stopMap() {
        if (stops.isEmpty()) {
            TreeMap<Double, QColor> d = new TreeMap<Double, QColor>();
            d.put(0.0, QColor.black);
            d.put(1.0, QColor.white);
            return d;
        }
        return stops;
    }

    abstract java.awt.Paint toPaint();
}
