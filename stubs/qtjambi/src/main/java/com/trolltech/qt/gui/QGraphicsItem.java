// Stand-in for Qt Jambi 4 (served nowhere): base of the items a QGraphicsScene holds.
package com.trolltech.qt.gui;

public abstract class QGraphicsItem {
    QGraphicsScene scene;
}
