// Stand-in for Qt Jambi 4 (served nowhere): an off-screen image for display, held as a QImage.
package com.trolltech.qt.gui;

import com.trolltech.qt.QtJambiObject;
import com.trolltech.qt.core.QRect;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.core.Qt;

/**
 * Pixels live in a QImage in this stub, so a pixmap behaves like an image, while Qt keeps a pixmap
 * in a form suited to drawing on screen.
 */
public class QPixmap extends QtJambiObject implements QPaintDevice {
    QImage image;

    public QPixmap() {
        image = new QImage();
    }

    /** An uninitialised (here: transparent) pixmap. */
    public QPixmap(int w, int h) {
        image = new QImage(w, h, QImage.Format.Format_ARGB32_Premultiplied);
    }

    public QPixmap(QSize size) {
        this(size.width(), size.height());
    }

    /** Loads a file or a "classpath:" resource; a null pixmap if it cannot be read. */
    public QPixmap(String fileName) {
        image = new QImage(fileName);
    }

    private QPixmap(QImage img, boolean own) {
        image = img == null ? new QImage() : own ? img : new QImage(img);
    }

    public static QPixmap fromImage(QImage image) {
        return new QPixmap(image, false);
    }

    public boolean load(String fileName) {
        return image.load(fileName);
    }

    public boolean save(String fileName) {
        return image.save(fileName);
    }

    public boolean isNull() {
        return image.isNull();
    }

    public int width() {
        return image.width();
    }

    public int height() {
        return image.height();
    }

    public QSize size() {
        return image.size();
    }

    public QRect rect() {
        return image.rect();
    }

    public void fill(QColor color) {
        image.fill(color.rgba());
    }

    public QPixmap scaled(QSize size, Qt.AspectRatioMode aspect, Qt.TransformationMode mode) {
        return new QPixmap(image.scaled(size, aspect, mode), true);
    }

    public QPixmap scaled(int w, int h, Qt.AspectRatioMode aspect, Qt.TransformationMode mode) {
        return new QPixmap(image.scaled(w, h, aspect, mode), true);
    }

    public QPixmap scaledToHeight(int h, Qt.TransformationMode mode) {
        return new QPixmap(image.scaledToHeight(h, mode), true);
    }

    public QPixmap scaledToWidth(int w, Qt.TransformationMode mode) {
        return new QPixmap(image.scaledToWidth(w, mode), true);
    }
}
