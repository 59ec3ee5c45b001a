// Stand-in for Qt Jambi 4 (served nowhere): something a QPainter can paint on (images, pixmaps, printers, widgets, SVG generators).
package com.trolltech.qt.gui;

public interface QPaintDevice {
    int width();

    int height();
}
