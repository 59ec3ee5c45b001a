// Stand-in for Qt Jambi 4 (served nowhere): a scroll bar.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.Qt;

public class QScrollBar extends QAbstractSlider {
    public QScrollBar(Qt.Orientation orientation, QWidget parent) {
        super(parent);
        setOrientation(orientation);
    }
}
