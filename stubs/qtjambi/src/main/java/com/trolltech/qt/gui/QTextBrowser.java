// Stand-in for Qt Jambi 4 (served nowhere): a read-only rich text viewer.
package com.trolltech.qt.gui;

public class QTextBrowser extends QTextEdit {
    private boolean openExternalLinks;

    public QTextBrowser() {
        this(null);
    }

    public QTextBrowser(QWidget parent) {
        super(parent);
        setReadOnly(true);
    }

    public void setOpenExternalLinks(boolean open) {
        openExternalLinks = open;
    }
}
