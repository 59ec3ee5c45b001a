// Stand-in for Qt Jambi 4 (served nowhere): a request to repaint a rectangle of a widget.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QEvent;
import com.trolltech.qt.core.QRect;

public class QPaintEvent extends QEvent {
    private final QRect rect;

    public QPaintEvent(QRect paintRect) {
        super(QEvent.Type.Paint);
        rect = paintRect;
    }

    public final QRect rect() {
        return rect;
    }
}
