// Stand-in for Qt Jambi 4 (served nowhere): a drag entering a widget.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QEvent;
import com.trolltech.qt.core.QMimeData;
import com.trolltech.qt.core.QPoint;
import com.trolltech.qt.core.Qt;

public class QDragEnterEvent extends QDragMoveEvent {
    public QDragEnterEvent(QPoint pos, Qt.DropActions actions, QMimeData data, Qt.MouseButtons buttons,
            Qt.KeyboardModifiers modifiers) {
        super(pos, actions, data, buttons, modifiers, QEvent.Type.DragEnter);
    }
}
