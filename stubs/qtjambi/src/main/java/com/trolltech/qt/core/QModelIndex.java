// Stand-in for Qt Jambi 4 (served nowhere): a cell (row, column) of an item model; null stands for the invalid index.
package com.trolltech.qt.core;

public final class QModelIndex {
    private final QAbstractItemModel model;
    private final int row;
    private final int column;

    QModelIndex(QAbstractItemModel model, int row, int column) {
        this.model = model;
        this.row = row;
        this.column = column;
    }

    public int row() {
        return row;
    }

    public int column() {
        return column;
    }

    public QAbstractItemModel model() {
        return model;
    }

    public boolean isValid() {
        return row >= 0 && column >= 0 && model != null;
    }

    public QModelIndex parent() {
        return model == null ? null : model.parent(this);
    }

    public QModelIndex sibling(int row, int column) {
        if (row == this.row && column == this.column)
            return this;
        return model == null ? null : model.index(row, column, model.parent(this));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof QModelIndex))
            return false;
        QModelIndex other = (QModelIndex) o;
        // No internal id is kept, so indexes with equal row, column and model match even under
        // different parents; Qt also compares the internal id.
        return other.row == row && other.column == column && other.model == model;
    }

    @Override
    public int hashCode() {
        return (row * 31 + column) * 31 + System.identityHashCode(model);
    }

    @Override
    public String toString() {
        return "QModelIndex(" + row + "," + column + ")";
    }
}
