// Stand-in for Qt Jambi 4 (served nowhere): a pixmap item of a graphics scene (what QGraphicsScene.addPixmap returns).
package com.trolltech.qt.gui;

public class QGraphicsPixmapItem extends QGraphicsItem {
    private final QPixmap pixmap;

    public QGraphicsPixmapItem(QPixmap pixmap) {
        this.pixmap = pixmap;
    }
}
