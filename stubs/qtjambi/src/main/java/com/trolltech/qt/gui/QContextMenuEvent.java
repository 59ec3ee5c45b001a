// Stand-in for Qt Jambi 4 (served nowhere): a request for a context menu at a widget and screen position.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QEvent;
import com.trolltech.qt.core.QPoint;
import com.trolltech.qt.core.Qt;

public class QContextMenuEvent extends QInputEvent {
    public enum Reason implements com.trolltech.qt.QtEnumerator {
        Mouse(0), Keyboard(1), Other(2);
        private final int v;
        Reason(int v) { this.v = v; }
        public int value() { return v; }
    }

    private final Reason reason;
    private final QPoint pos, globalPos;

    public QContextMenuEvent(Reason reason, QPoint pos) {
        // The global position is the widget position here; Qt takes it from QCursor.pos() instead.
        this(reason, pos, pos);
    }

    public QContextMenuEvent(Reason reason, QPoint pos, QPoint globalPos) {
        this(reason, pos, globalPos, new Qt.KeyboardModifiers());
    }

    public QContextMenuEvent(Reason reason, QPoint pos, QPoint globalPos, Qt.KeyboardModifiers modifiers) {
        super(QEvent.Type.ContextMenu, modifiers);
        this.reason = reason;
        this.pos = new QPoint(pos.x(), pos.y());
        this.globalPos = new QPoint(globalPos.x(), globalPos.y());
    }

    public final QPoint pos() { return new QPoint(pos.x(), pos.y()); }
    public final QPoint globalPos() { return new QPoint(globalPos.x(), globalPos.y()); }
    public final int x() { return pos.x(); }
    public final int y() { return pos.y(); }
}
