// Stand-in for Qt Jambi 4 (served nowhere): a drop of mime data at a widget position, with the proposed and chosen actions.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QEvent;
import com.trolltech.qt.core.QMimeData;
import com.trolltech.qt.core.QPoint;
import com.trolltech.qt.core.Qt;

public class QDropEvent extends QEvent {
    private final QPoint pos;
    private final Qt.DropActions actions;
    private final QMimeData data;
    private final Qt.MouseButtons buttons;
    private final Qt.KeyboardModifiers modifiers;
    private final Qt.DropAction proposed;
    private Qt.DropAction dropAction;
    private QWidget source;

    public QDropEvent(QPoint pos, Qt.DropActions actions, QMimeData data, Qt.MouseButtons buttons,
            Qt.KeyboardModifiers modifiers) {
        this(pos, actions, data, buttons, modifiers, QEvent.Type.Drop);
    }

    /** The proposed action is the first of copy, move and link that the drag allows. */
    public QDropEvent(QPoint pos, Qt.DropActions actions, QMimeData data, Qt.MouseButtons buttons,
            Qt.KeyboardModifiers modifiers, QEvent.Type type) {
        super(type);
        this.pos = new QPoint(pos.x(), pos.y());
        this.actions = actions;
        this.data = data;
        this.buttons = buttons;
        this.modifiers = modifiers;
        Qt.DropAction p = Qt.DropAction.IgnoreAction;
        for (Qt.DropAction a : new Qt.DropAction[] { Qt.DropAction.CopyAction, Qt.DropAction.MoveAction, Qt.DropAction.LinkAction })
            if (p == Qt.DropAction.IgnoreAction && (actions.value() & a.value()) != 0)
                p = a;
        proposed = p;
        dropAction = p;
        ignore();
    }

    public final QPoint pos() { return new QPoint(pos.x(), pos.y()); }
    public final QMimeData mimeData() { return data; }

    public final void setDropAction(Qt.DropAction action) {
        dropAction = action;
    }

    public final void acceptProposedAction() {
        dropAction = proposed;
        accept();
    }

    /** The widget the drag started from when it is in this application, else null. */
    public final QWidget source() {
        return source;
    }

    /** Stand-in hook: the drag's source widget, which Qt's drag manager knows (null for drags from outside). */
    public final void setSource(QWidget source) {
        this.source = source;
    }
}
