// Stand-in for Qt Jambi 4 (served nowhere): the static input dialog, answered from QDialog.answers; with none it is cancelled.
package com.trolltech.qt.gui;

public class QInputDialog extends QDialog {
    private QInputDialog() {
    }

    public static String getText(QWidget parent, String title, String label) {
        return getText(parent, title, label, QLineEdit.EchoMode.Normal, "");
    }

    /** The text entered, or null when the dialog is cancelled (closing it cancels it). */
    public static String getText(QWidget parent, String title, String label, QLineEdit.EchoMode mode, String text) {
        Object a = nextAnswer("QInputDialog.getText(\"" + label + "\")", String.class);
        if (a instanceof String)
            return (String) a;
        return a == DialogCode.Accepted ? (text == null ? "" : text) : null;
    }
}
