// Stand-in for Qt Jambi 4 (served nowhere): the item list and scene rectangle shown by a QGraphicsView.
package com.trolltech.qt.gui;

import java.util.ArrayList;
import java.util.List;

import com.trolltech.qt.core.QObject;

public class QGraphicsScene extends QObject {
    private final List<QGraphicsItem> items = new ArrayList<QGraphicsItem>();
    private double[] sceneRect;

    public QGraphicsScene() {
    }

    public void addItem(QGraphicsItem item) {
        if (item == null || item.scene == this)
            return;
        if (item.scene != null)
            item.scene.items.remove(item);
        items.add(item);
        item.scene = this;
    }

    public QGraphicsPixmapItem addPixmap(QPixmap pixmap) {
        QGraphicsPixmapItem item = new QGraphicsPixmapItem(pixmap);
        addItem(item);
        return item;
    }

    /**
     * Only detaches the items; Qt's clear() also deletes them.
     */
    public void clear() {
        for (QGraphicsItem item : items)
            item.scene = null;
        items.clear();
    }

    public void setSceneRect(double x, double y, double w, double h) {
        sceneRect = new double[] { x, y, w, h };
    }
}
