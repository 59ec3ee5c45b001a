// Stand-in for Qt Jambi 4 (served nowhere): sent to a widget when it is hidden.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QEvent;

public class QHideEvent extends QEvent {
    public QHideEvent() {
        super(QEvent.Type.Hide);
    }
}
