// Stand-in for Qt Jambi 4 (served nowhere): the outline colour and width; NoPen draws no outline.
package com.trolltech.qt.gui;

public class QPen {
    public static final QPen NoPen = new QPen(true);

    private QColor color = QColor.black;
    private int width;
    private final boolean none;

    private QPen(boolean none) {
        this.none = none;
    }

    public QPen() {
        none = false;
    }

    public QPen(QColor color) {
        none = false;
        this.color = new QColor(color);
    }

    QPen(QPen other) {
        none = other.none;
        color = other.color;
        width = other.width;
    }

    public QColor color() {
        return new QColor(color);
    }

    public void setColor(QColor c) {
        color = new QColor(c);
    }

    int width() {
        return width;
    }

    public void setWidth(int w) {
        width = Math.max(0, w);
    }

    boolean isNone() {
        return none;
    }

    /** A width of 0 is Qt's cosmetic one-pixel pen. */
    java.awt.Stroke toStroke() {
        return new java.awt.BasicStroke(Math.max(1, width), java.awt.BasicStroke.CAP_SQUARE,
                java.awt.BasicStroke.JOIN_BEVEL);
    }
}
