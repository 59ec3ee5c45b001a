// Stand-in for Qt Jambi 4 (served nowhere): a mouse press, release, double click or move at a widget position.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QEvent;
import com.trolltech.qt.core.QPoint;
import com.trolltech.qt.core.Qt;

public class QMouseEvent extends QInputEvent {
    private final QPoint pos, globalPos;
    private final Qt.MouseButton button;
    private final Qt.MouseButtons buttons;

    public QMouseEvent(QEvent.Type type, QPoint pos, Qt.MouseButton button, Qt.MouseButtons buttons,
            Qt.KeyboardModifiers modifiers) {
        this(type, pos, pos, button, buttons, modifiers);
    }

    public QMouseEvent(QEvent.Type type, QPoint pos, QPoint globalPos, Qt.MouseButton button,
            Qt.MouseButtons buttons, Qt.KeyboardModifiers modifiers) {
        super(type, modifiers);
        this.pos = new QPoint(pos.x(), pos.y());
        this.globalPos = new QPoint(globalPos.x(), globalPos.y());
        this.button = button;
        this.buttons = buttons == null ? new Qt.MouseButtons() : buttons;
    }

    public final QPoint pos() { return new QPoint(pos.x(), pos.y()); }
    public final QPoint globalPos() { return new QPoint(globalPos.x(), globalPos.y()); }
    public final int x() { return pos.x(); }
    public final int y() { return pos.y(); }
    /** The button that caused the event (NoButton for moves). */
    public final Qt.MouseButton button() { return button; }
    /** The buttons held down when the event happened. */
    public final Qt.MouseButtons buttons() { return buttons; }
}
