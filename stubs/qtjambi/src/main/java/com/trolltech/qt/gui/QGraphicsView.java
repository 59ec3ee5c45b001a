// Stand-in for Qt Jambi 4 (served nowhere): a scroll area that shows a QGraphicsScene.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.Qt;

public class QGraphicsView extends QAbstractScrollArea {
    private QGraphicsScene scene;
    private Qt.Alignment alignment;

    public QGraphicsView(QWidget parent) {
        super(parent);
    }

    public void setScene(QGraphicsScene scene) {
        this.scene = scene;
        update();
    }

    public void setAlignment(Qt.Alignment alignment) {
        this.alignment = alignment;
        update();
    }

    public void invalidateScene() {
        update();
    }
}
