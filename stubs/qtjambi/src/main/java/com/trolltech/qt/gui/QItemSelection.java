// Stand-in for Qt Jambi 4 (served nowhere): a set of selected model indexes, kept in selection order.
package com.trolltech.qt.gui;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import com.trolltech.qt.core.QAbstractItemModel;
import com.trolltech.qt.core.QModelIndex;

public class QItemSelection {
    /**
     * Each selected cell is stored as its own index, unlike Qt, which keeps a selection as a list
     * of rectangular ranges.
     */
    final LinkedHashSet<QModelIndex> cells = new LinkedHashSet<QModelIndex>();

    public QItemSelection() {
    }

    public QItemSelection(QModelIndex topLeft, QModelIndex bottomRight) {
        select(topLeft, bottomRight);
    }

    public void select(QModelIndex topLeft, QModelIndex bottomRight) {
        if (topLeft == null || bottomRight == null || topLeft.model() != bottomRight.model())
            return;
        QAbstractItemModel model = topLeft.model();
        QModelIndex parent = topLeft.parent();
        int top = Math.min(topLeft.row(), bottomRight.row()), bottom = Math.max(topLeft.row(), bottomRight.row());
        int left = Math.min(topLeft.column(), bottomRight.column()), right = Math.max(topLeft.column(), bottomRight.column());
        for (int r = top; r <= bottom; r++)
            for (int c = left; c <= right; c++) {
                QModelIndex idx = model.index(r, c, parent);
                if (idx != null)
                    cells.add(idx);
            }
    }

    public boolean contains(QModelIndex index) {
        return index != null && cells.contains(index);
    }

    public List<QModelIndex> indexes() {
        return new ArrayList<QModelIndex>(cells);
    }
}
