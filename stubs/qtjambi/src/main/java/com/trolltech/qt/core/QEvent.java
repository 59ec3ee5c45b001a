// Stand-in for Qt Jambi 4 (served nowhere): an event that can be accepted or ignored.
package com.trolltech.qt.core;

public class QEvent {
    public enum Type { None, Close, DragEnter, DragMove, Drop, KeyPress, MouseButtonPress, MouseButtonRelease, MouseButtonDblClick, MouseMove, Paint, Resize, Show, Hide, ContextMenu }

    private final Type type;
    private boolean accepted = true;

    public QEvent(Type type) {
        this.type = type;
    }

    public Type type() {
        return type;
    }

    public void accept() {
        accepted = true;
    }

    public void ignore() {
        accepted = false;
    }

    public boolean isAccepted() {
        return accepted;
    }

    /** True only for an event from the window system; here every event is sent by the program. */
    public boolean spontaneous() {
        return false;
    }

}
