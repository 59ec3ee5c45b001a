// Stand-in for Qt Jambi 4 (served nowhere): the static colour dialog, answered from QDialog.answers; with none it is cancelled.
package com.trolltech.qt.gui;

public class QColorDialog extends QDialog {
    private QColorDialog() {
    }

    /** The colour chosen; an invalid QColor when the dialog is cancelled (closing it cancels it). */
    public static QColor getColor(QColor initial) {
        Object a = nextAnswer("QColorDialog.getColor", QColor.class);
        if (a instanceof QColor)
            return (QColor) a;
        return a == DialogCode.Accepted ? new QColor(initial) : new QColor();
    }
}
