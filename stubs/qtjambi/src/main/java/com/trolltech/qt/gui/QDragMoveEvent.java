// Stand-in for Qt Jambi 4 (served nowhere): a drag moving over a widget.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QEvent;
import com.trolltech.qt.core.QMimeData;
import com.trolltech.qt.core.QPoint;
import com.trolltech.qt.core.Qt;

/**
 * Unlike Qt, offers no answerRect() or accept(QRect) for a drop area.
 */
public class QDragMoveEvent extends QDropEvent {
    public QDragMoveEvent(QPoint pos, Qt.DropActions actions, QMimeData data, Qt.MouseButtons buttons,
            Qt.KeyboardModifiers modifiers) {
        this(pos, actions, data, buttons, modifiers, QEvent.Type.DragMove);
    }

    public QDragMoveEvent(QPoint pos, Qt.DropActions actions, QMimeData data, Qt.MouseButtons buttons,
            Qt.KeyboardModifiers modifiers, QEvent.Type type) {
        super(pos, actions, data, buttons, modifiers, type);
    }
}
