// Stand-in for Qt Jambi 4 (served nowhere): a widget with a viewport child and two scroll bars.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.Qt;

public class QAbstractScrollArea extends QFrame {
    private final QWidget viewport;
    private QScrollBar horizontal, vertical;
    private Qt.ScrollBarPolicy horizontalPolicy, verticalPolicy;

    public QAbstractScrollArea() {
        this(null);
    }

    public QAbstractScrollArea(QWidget parent) {
        super(parent);
        viewport = new QWidget(this);
    }

    public QWidget viewport() {
        return viewport;
    }

    public QScrollBar horizontalScrollBar() {
        if (horizontal == null)
            horizontal = new QScrollBar(Qt.Orientation.Horizontal, this);
        return horizontal;
    }

    public QScrollBar verticalScrollBar() {
        if (vertical == null)
            vertical = new QScrollBar(Qt.Orientation.Vertical, this);
        return vertical;
    }

    public void setHorizontalScrollBarPolicy(Qt.ScrollBarPolicy policy) {
        // Policies are only stored here; unlike Qt, they never show or hide a scroll bar.
        horizontalPolicy = policy;
    }

    public void setVerticalScrollBarPolicy(Qt.ScrollBarPolicy policy) {
        verticalPolicy = policy;
    }
}
