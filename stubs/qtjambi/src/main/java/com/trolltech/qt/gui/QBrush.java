// Stand-in for Qt Jambi 4 (served nowhere): a fill pattern: none, a solid colour, a gradient or a tiled texture image.
package com.trolltech.qt.gui;

import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;

import com.trolltech.qt.core.Qt;

public class QBrush {
    private QColor color = QColor.black;
    private boolean none = true;
    private QGradient gradient;
    private QImage texture;

    public QBrush() {
    }

    public QBrush(QColor color) {
        this.color = new QColor(color);
        none = false;
    }

    public QBrush(QGradient gradient) {
        this.gradient = gradient;
        none = false;
    }

    public QBrush(QBrush other) {
        color = other.color;
        none = other.none;
        gradient = other.gradient;
        texture = other.texture;
    }

    public QColor color() {
        return new QColor(color);
    }

    /** NoBrush clears the fill; every other style is painted as a solid colour. */
    public void setStyle(Qt.BrushStyle style) {
        gradient = null;
        texture = null;
        none = style == null || "NoBrush".equals(style.name());
    }

    public void setTextureImage(QImage image) {
        texture = image == null ? null : image.copy();
        gradient = null;
        none = texture == null || texture.isNull();
    }

    boolean isNone() {
        return none;
    }

    /** The paint in the painter's logical coordinates; textures tile from the brush origin (x, y). */
    java.awt.Paint toPaint(double x, double y) {
        if (gradient != null)
            return gradient.toPaint();
        if (texture != null)
            return new TexturePaint(texture.toBufferedImage(),
                    new Rectangle2D.Double(x, y, texture.width(), texture.height()));
        return color.toAwt();
    }
}
