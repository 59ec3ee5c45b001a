// Stand-in for Qt Jambi 4 (served nowhere): a request to close a widget, accepted unless a handler ignores it.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QEvent;

public class QCloseEvent extends QEvent {
    public QCloseEvent() {
        super(QEvent.Type.Close);
    }
}
