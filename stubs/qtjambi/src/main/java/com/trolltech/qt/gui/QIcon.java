// Stand-in for Qt Jambi 4 (served nowhere): an icon; keeps its file name and loads the pixmap lazily (a missing file gives a null icon).
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QSize;
import com.trolltech.qt.core.Qt;

public class QIcon {
    private final String fileName;
    private QPixmap pixmap;
    private boolean loaded;

    public QIcon() {
        fileName = null;
        loaded = true;
    }

    public QIcon(String fileName) {
        this.fileName = fileName;
    }

    public QIcon(QPixmap pixmap) {
        fileName = null;
        this.pixmap = pixmap;
        loaded = true;
    }

    private synchronized QPixmap base() {
        if (!loaded) {
            loaded = true;
            QPixmap p = new QPixmap(fileName);
            pixmap = p.isNull() ? null : p;
        }
        return pixmap;
    }

    public boolean isNull() {
        return base() == null || base().isNull();
    }

    /** The icon scaled down (never up) to fit the size, keeping its aspect ratio. */
    public QPixmap pixmap(QSize size) {
        QPixmap p = base();
        if (p == null || p.isNull())
            return new QPixmap();
        if (p.width() <= size.width() && p.height() <= size.height())
            return QPixmap.fromImage(p.image);
        return p.scaled(size, Qt.AspectRatioMode.KeepAspectRatio, Qt.TransformationMode.SmoothTransformation);
    }
}
