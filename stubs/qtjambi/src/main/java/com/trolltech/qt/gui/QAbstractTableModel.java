// Stand-in for Qt Jambi 4 (served nowhere): base of flat two-dimensional item models.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QAbstractItemModel;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.QObject;

public abstract class QAbstractTableModel extends QAbstractItemModel {
    public QAbstractTableModel() {
    }

    public QAbstractTableModel(QObject parent) {
        super(parent);
    }

    @Override
    public QModelIndex index(int row, int column, QModelIndex parent) {
        return hasIndex(row, column, parent) ? createIndex(row, column) : null;
    }

    @Override
    public QModelIndex parent(QModelIndex child) {
        return null;
    }
}
