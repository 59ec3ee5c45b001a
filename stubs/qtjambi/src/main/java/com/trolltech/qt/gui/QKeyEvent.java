// Stand-in for Qt Jambi 4 (served nowhere): a key press with its Qt key code, modifiers and text.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QEvent;
import com.trolltech.qt.core.Qt;

public class QKeyEvent extends QInputEvent {
    private final int key;
    private final String text;

    public QKeyEvent(QEvent.Type type, int key, Qt.KeyboardModifiers modifiers) {
        this(type, key, modifiers, "");
    }

    public QKeyEvent(QEvent.Type type, int key, Qt.KeyboardModifiers modifiers, String text) {
        super(type, modifiers);
        this.key = key;
        this.text = text == null ? "" : text;
    }

    /** The Qt.Key value of the key, compared by the program with Qt.Key.X.value(). */
    public final int key() { return key; }
    public final String text() { return text; }
}
