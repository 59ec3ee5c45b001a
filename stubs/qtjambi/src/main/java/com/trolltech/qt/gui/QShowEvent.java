// Stand-in for Qt Jambi 4 (served nowhere): sent to a widget when it is shown.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QEvent;

public class QShowEvent extends QEvent {
    public QShowEvent() {
        super(QEvent.Type.Show);
    }
}
