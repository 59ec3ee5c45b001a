// Stand-in for Qt Jambi 4 (served nowhere): a box layout from left to right.
package com.trolltech.qt.gui;

public class QHBoxLayout extends QBoxLayout {
    public QHBoxLayout() {
        super(Direction.LeftToRight);
    }

    public QHBoxLayout(QWidget parent) {
        super(Direction.LeftToRight, parent);
    }
}
