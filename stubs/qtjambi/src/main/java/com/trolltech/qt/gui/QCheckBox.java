// Stand-in for Qt Jambi 4 (served nowhere): a check box (a checkable button).
package com.trolltech.qt.gui;

public class QCheckBox extends QAbstractButton {
    public QCheckBox() {
        this((QWidget) null);
    }

    public QCheckBox(QWidget parent) {
        super(parent);
        setCheckable(true);
    }

    public QCheckBox(String text) {
        this(text, null);
    }

    public QCheckBox(String text, QWidget parent) {
        this(parent);
        setText(text);
    }
}
