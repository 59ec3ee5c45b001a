// Stand-in for Qt Jambi 4 (served nowhere): a layout keeps its widgets, sub-layouts and spacings in order and parents the widgets to the widget it is set on.
package com.trolltech.qt.gui;

import java.util.ArrayList;
import java.util.List;

import com.trolltech.qt.core.QObject;
import com.trolltech.qt.core.Qt;

public abstract class QLayout extends QObject {
    /** One entry of a layout: a widget, a sub-layout, or an empty space (spacing or stretch). */
    static final class Item {
        final QWidget widget;
        final QLayout layout;
        final int size, stretch, row, column, rowSpan, columnSpan;

        Item(QWidget widget, QLayout layout, int size, int stretch, int row, int column, int rowSpan, int columnSpan) {
            this.widget = widget;
            this.layout = layout;
            this.size = size;
            this.stretch = stretch;
            this.row = row;
            this.column = column;
            this.rowSpan = rowSpan;
            this.columnSpan = columnSpan;
        }
    }

    final List<Item> items = new ArrayList<Item>();
    private int alignment;

    protected QLayout() {
    }

    protected QLayout(QWidget parent) {
        if (parent != null)
            parent.setLayout(this);
    }

    /** The widget this layout (or the layout containing it) is set on. */
    public QWidget parentWidget() {
        QObject p = parent();
        if (p instanceof QWidget)
            return (QWidget) p;
        return p instanceof QLayout ? ((QLayout) p).parentWidget() : null;
    }

    public void addWidget(QWidget w) {
        addItem(w, null, 0, 0, -1, -1, 1, 1);
    }

    public void removeWidget(QWidget w) {
        for (int i = items.size() - 1; i >= 0; i--)
            if (items.get(i).widget == w)
                items.remove(i);
        if (w.ownerLayout == this)
            w.ownerLayout = null;
    }

    public void setAlignment(Qt.Alignment alignment) {
        this.alignment = alignment.value();
    }

    public void setAlignment(Qt.AlignmentFlag... flags) {
        this.alignment = new Qt.Alignment(flags).value();
    }

    void addItem(QWidget w, QLayout l, int size, int stretch, int row, int column, int rowSpan, int columnSpan) {
        if (w != null) {
            if (w.ownerLayout != null)
                w.ownerLayout.removeWidget(w);
            w.ownerLayout = this;
            QWidget pw = parentWidget();
            if (pw != null && w.parent() != pw)
                w.setParent(pw);
        }
        if (l != null) {
            l.setParent(this);
            QWidget pw = parentWidget();
            if (pw != null)
                l.reparentWidgets(pw);
        }
        items.add(new Item(w, l, size, stretch, row, column, rowSpan, columnSpan));
    }

    /** Makes every widget of this layout and of its sub-layouts a child of w. */
    void reparentWidgets(QWidget w) {
        for (Item it : items) {
            if (it.widget != null && it.widget.parent() != w)
                it.widget.setParent(w);
            if (it.layout != null)
                it.layout.reparentWidgets(w);
        }
    }
}
