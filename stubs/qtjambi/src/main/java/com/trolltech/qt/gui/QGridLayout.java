// Stand-in for Qt Jambi 4 (served nowhere): a layout that places its items in grid cells.
package com.trolltech.qt.gui;

public class QGridLayout extends QLayout {
    public QGridLayout() {
    }

    public QGridLayout(QWidget parent) {
        super(parent);
    }

    public void addWidget(QWidget w, int row, int column) {
        addWidget(w, row, column, 1, 1);
    }

    public void addWidget(QWidget w, int row, int column, int rowSpan, int columnSpan) {
        addItem(w, null, 0, 0, row, column, rowSpan, columnSpan);
    }

    public void addLayout(QLayout layout, int row, int column) {
        addLayout(layout, row, column, 1, 1);
    }

    public void addLayout(QLayout layout, int row, int column, int rowSpan, int columnSpan) {
        addItem(null, layout, 0, 0, row, column, rowSpan, columnSpan);
    }
}
