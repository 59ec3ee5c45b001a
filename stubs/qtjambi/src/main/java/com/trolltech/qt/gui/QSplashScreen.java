// Stand-in for Qt Jambi 4 (served nowhere): a frameless window showing a pixmap at startup.
package com.trolltech.qt.gui;

public class QSplashScreen extends QWidget {
    private QPixmap pixmap;

    public QSplashScreen() {
    }

    /** Sizes the window to the pixmap. */
    public void setPixmap(QPixmap pixmap) {
        this.pixmap = pixmap;
        if (pixmap != null && !pixmap.isNull())
            resize(pixmap.width(), pixmap.height());
    }

    public QPixmap pixmap() {
        return pixmap;
    }
}
