// Stand-in for Qt Jambi 4 (served nowhere): a radio button, exclusive with the radio buttons of the same parent unless in a QButtonGroup.
package com.trolltech.qt.gui;

public class QRadioButton extends QAbstractButton {
    public QRadioButton() {
        this((QWidget) null);
    }

    public QRadioButton(QWidget parent) {
        super(parent);
        setCheckable(true);
        autoExclusive = true;
    }

    public QRadioButton(String text) {
        this(text, null);
    }

    public QRadioButton(String text, QWidget parent) {
        this(parent);
        setText(text);
    }
}
