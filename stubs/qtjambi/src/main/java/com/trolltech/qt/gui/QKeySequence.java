// Stand-in for Qt Jambi 4 (served nowhere): a keyboard shortcut, kept as the text or key code it was made from.
package com.trolltech.qt.gui;

public class QKeySequence {
    private final String text;
    private final int key;

    public QKeySequence(String text) {
        this.text = text == null ? "" : text;
        this.key = 0;
    }

    public QKeySequence(int key) {
        this.key = key;
        this.text = key >= 0x20 && key < 0x7f ? String.valueOf((char) key) : "";
    }

    @Override
    public String toString() {
        return text;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof QKeySequence && ((QKeySequence) o).text.equals(text) && ((QKeySequence) o).key == key;
    }

    @Override
    public int hashCode() {
        return text.hashCode() * 31 + key;
    }
}
