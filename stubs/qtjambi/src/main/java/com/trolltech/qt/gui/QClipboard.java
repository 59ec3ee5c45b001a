// Stand-in for Qt Jambi 4 (served nowhere): the application clipboard, kept in memory headless.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QObject;

public class QClipboard extends QObject {
    private String text = "";

    QClipboard() {
    }

    public synchronized void setText(String text) {
        this.text = text == null ? "" : text;
    }

    public synchronized String text() {
        return text;
    }
}
