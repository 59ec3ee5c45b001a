// Stand-in for Qt Jambi 4 (served nowhere): the base of widgets that may draw a frame (nothing is drawn headless).
package com.trolltech.qt.gui;

public class QFrame extends QWidget {
    public QFrame() {
        this(null);
    }

    public QFrame(QWidget parent) {
        super(parent);
    }
}
