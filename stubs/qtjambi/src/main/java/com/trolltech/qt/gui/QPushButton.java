// Stand-in for Qt Jambi 4 (served nowhere): a push button, optionally with a drop-down menu.
package com.trolltech.qt.gui;

public class QPushButton extends QAbstractButton {
    private boolean isDefault;
    private QMenu menu;

    public QPushButton() {
        this((QWidget) null);
    }

    public QPushButton(QWidget parent) {
        super(parent);
    }

    public QPushButton(String text) {
        this(text, null);
    }

    public QPushButton(String text, QWidget parent) {
        super(parent);
        setText(text);
    }

    public void setMenu(QMenu menu) {
        this.menu = menu;
    }

    public QMenu menu() {
        return menu;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

}
