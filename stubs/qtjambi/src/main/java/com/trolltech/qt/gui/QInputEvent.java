// Stand-in for Qt Jambi 4 (served nowhere): base of the input events, carrying the keyboard modifiers.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QEvent;
import com.trolltech.qt.core.Qt;

public class QInputEvent extends QEvent {
    private final Qt.KeyboardModifiers modifiers;

    public QInputEvent(QEvent.Type type, Qt.KeyboardModifiers modifiers) {
        super(type);
        this.modifiers = modifiers == null ? new Qt.KeyboardModifiers() : modifiers;
    }

}
