// Stand-in for Qt Jambi 4 (served nowhere): a rectangle item of a graphics scene, with its outline pen and fill brush.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QRectF;

public class QGraphicsRectItem extends QGraphicsItem {
    private QRectF rect;
    private QPen pen = new QPen();
    private QBrush brush = new QBrush();

    public QGraphicsRectItem(QRectF rect) {
        this.rect = rect;
    }

    public void setPen(QPen pen) {
        this.pen = pen;
    }

    public void setBrush(QBrush brush) {
        this.brush = brush;
    }
}
