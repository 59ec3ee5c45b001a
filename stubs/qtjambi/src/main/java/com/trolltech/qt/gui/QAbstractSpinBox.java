// Stand-in for Qt Jambi 4 (served nowhere): the base of spin boxes and date editors; text() is what the editor shows.
package com.trolltech.qt.gui;

public abstract class QAbstractSpinBox extends QWidget {
    protected QAbstractSpinBox(QWidget parent) {
        super(parent);
    }

    public final String text() {
        return shownText();
    }

    abstract String shownText();
}
