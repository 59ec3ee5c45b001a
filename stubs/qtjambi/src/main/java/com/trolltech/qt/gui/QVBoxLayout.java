// Stand-in for Qt Jambi 4 (served nowhere): a box layout from top to bottom.
package com.trolltech.qt.gui;

public class QVBoxLayout extends QBoxLayout {
    public QVBoxLayout() {
        super(Direction.TopToBottom);
    }

    public QVBoxLayout(QWidget parent) {
        super(Direction.TopToBottom, parent);
    }
}
