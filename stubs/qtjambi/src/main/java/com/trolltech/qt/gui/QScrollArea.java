// Stand-in for Qt Jambi 4 (served nowhere): a scroll area around one widget, which becomes a child of its viewport.
package com.trolltech.qt.gui;

public class QScrollArea extends QAbstractScrollArea {
    private QWidget widget;
    private boolean widgetResizable;

    public QScrollArea() {
        this(null);
    }

    public QScrollArea(QWidget parent) {
        super(parent);
    }

    public void setWidget(QWidget w) {
        if (widget != null && widget != w)
            widget.dispose();
        widget = w;
        if (w != null)
            w.setParent(viewport());
    }

    public QWidget widget() {
        return widget;
    }

    public void setWidgetResizable(boolean resizable) {
        widgetResizable = resizable;
        if (resizable && widget != null)
            widget.resize(viewport().size());
    }
}
