// Stand-in for Qt Jambi 4 (served nowhere): a flat proxy that shows the source rows its filter accepts, in source order.
package com.trolltech.qt.gui;

import java.util.ArrayList;
import java.util.List;

import com.trolltech.qt.core.QAbstractItemModel;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.core.Qt;

/**
 * Unlike Qt, which keeps the source's tree and can sort, this stub lists only top-level source
 * rows, always in source order.
 */
public class QSortFilterProxyModel extends QAbstractItemModel {
    private QAbstractItemModel source;
    private final List<Integer> rows = new ArrayList<Integer>();

    public QSortFilterProxyModel() {
    }

    public QSortFilterProxyModel(QObject parent) {
        super(parent);
    }

    public void setSourceModel(QAbstractItemModel sourceModel) {
        beginResetModel();
        if (source != null) {
            source.dataChanged.disconnect(this);
            source.headerDataChanged.disconnect(this);
            source.modelReset.disconnect(this);
            source.layoutChanged.disconnect(this);
            source.rowsInserted.disconnect(this);
            source.rowsRemoved.disconnect(this);
        }
        source = sourceModel;
        if (source != null) {
            source.dataChanged.connect(this, "sourceDataChanged(QModelIndex,QModelIndex)");
            source.headerDataChanged.connect(headerDataChanged);
            source.modelReset.connect(this, "invalidate()");
            source.layoutChanged.connect(this, "invalidate()");
            // Inserted or removed source rows reset the whole proxy here, where Qt maps such
            // changes incrementally.
            source.rowsInserted.connect(this, "invalidate()");
            source.rowsRemoved.connect(this, "invalidate()");
        }
        rebuild();
        endResetModel();
    }

    public void invalidate() {
        beginResetModel();
        rebuild();
        endResetModel();
    }

    protected void invalidateFilter() {
        invalidate();
    }

    protected boolean filterAcceptsRow(int sourceRow, QModelIndex sourceParent) {
        // Accepts every row; Qt's default instead matches the filter regular expression against
        // the filter key column, which this stub lacks.
        return true;
    }

    private void rebuild() {
        rows.clear();
        if (source == null)
            return;
        int n = source.rowCount(null);
        for (int r = 0; r < n; r++)
            if (filterAcceptsRow(r, null))
                rows.add(r);
    }

    @SuppressWarnings("unused")
    private void sourceDataChanged(QModelIndex topLeft, QModelIndex bottomRight) {
        if (topLeft == null || bottomRight == null)
            return;
        int first = -1, last = -1;
        for (int i = 0; i < rows.size(); i++) {
            int r = rows.get(i);
            if (r >= topLeft.row() && r <= bottomRight.row()) {
                if (first < 0)
                    first = i;
                last = i;
            }
        }
        if (first >= 0)
            dataChanged.emit(createIndex(first, topLeft.column()), createIndex(last, bottomRight.column()));
    }

    public QModelIndex mapToSource(QModelIndex proxyIndex) {
        if (proxyIndex == null || source == null || proxyIndex.row() < 0 || proxyIndex.row() >= rows.size())
            return null;
        return source.index(rows.get(proxyIndex.row()), proxyIndex.column(), null);
    }

    @Override
    public int rowCount(QModelIndex parent) {
        return parent == null ? rows.size() : 0;
    }

    @Override
    public int columnCount(QModelIndex parent) {
        return parent == null && source != null ? source.columnCount(null) : 0;
    }

    @Override
    public QModelIndex index(int row, int column, QModelIndex parent) {
        return hasIndex(row, column, parent) ? createIndex(row, column) : null;
    }

    @Override
    public QModelIndex parent(QModelIndex child) {
        return null;
    }

    @Override
    public Object data(QModelIndex index, int role) {
        QModelIndex s = mapToSource(index);
        return s == null ? null : source.data(s, role);
    }

    @Override
    public boolean setData(QModelIndex index, Object value, int role) {
        QModelIndex s = mapToSource(index);
        return s != null && source.setData(s, value, role);
    }

    @Override
    public Qt.ItemFlags flags(QModelIndex index) {
        QModelIndex s = mapToSource(index);
        return s == null ? super.flags(index) : source.flags(s);
    }

    @Override
    public Object headerData(int section, Qt.Orientation orientation, int role) {
        if (source == null)
            return super.headerData(section, orientation, role);
        if (orientation == Qt.Orientation.Vertical && section >= 0 && section < rows.size())
            section = rows.get(section);
        return source.headerData(section, orientation, role);
    }
}
