// Stand-in for Qt Jambi 4 (served nowhere): base of item models, with the change signals views and selection models follow.
package com.trolltech.qt.core;

/**
 * Models here only emit the change signals; unlike Qt, nothing keeps persistent indexes, so
 * begin/end pairs and resets move or invalidate none.
 */
public abstract class QAbstractItemModel extends QObject {
    public final Signal2<QModelIndex, QModelIndex> dataChanged = new Signal2<QModelIndex, QModelIndex>();
    public final Signal3<Qt.Orientation, Integer, Integer> headerDataChanged = new Signal3<Qt.Orientation, Integer, Integer>();
    public final Signal0 layoutAboutToBeChanged = new Signal0();
    public final Signal0 layoutChanged = new Signal0();
    public final Signal0 modelAboutToBeReset = new Signal0();
    public final Signal0 modelReset = new Signal0();
    public final Signal3<QModelIndex, Integer, Integer> rowsAboutToBeInserted = new Signal3<QModelIndex, Integer, Integer>();
    public final Signal3<QModelIndex, Integer, Integer> rowsInserted = new Signal3<QModelIndex, Integer, Integer>();
    public final Signal3<QModelIndex, Integer, Integer> rowsAboutToBeRemoved = new Signal3<QModelIndex, Integer, Integer>();
    public final Signal3<QModelIndex, Integer, Integer> rowsRemoved = new Signal3<QModelIndex, Integer, Integer>();

    private QModelIndex pendingParent;
    private int[] pendingRows;

    public QAbstractItemModel() {
    }

    public QAbstractItemModel(QObject parent) {
        super(parent);
    }

    public abstract int rowCount(QModelIndex parent);

    public abstract int columnCount(QModelIndex parent);

    public abstract Object data(QModelIndex index, int role);

    public abstract QModelIndex index(int row, int column, QModelIndex parent);

    public abstract QModelIndex parent(QModelIndex child);

    public final int rowCount() {
        return rowCount(null);
    }

    public final int columnCount() {
        return columnCount(null);
    }

    public final QModelIndex index(int row, int column) {
        return index(row, column, null);
    }

    public final Object data(int row, int column) {
        QModelIndex idx = index(row, column, null);
        return idx == null ? null : data(idx, Qt.ItemDataRole.DisplayRole);
    }

    public Object headerData(int section, Qt.Orientation orientation, int role) {
        return role == Qt.ItemDataRole.DisplayRole ? Integer.valueOf(section + 1) : null;
    }

    public Qt.ItemFlags flags(QModelIndex index) {
        if (index == null)
            return new Qt.ItemFlags();
        return new Qt.ItemFlags(Qt.ItemFlag.ItemIsSelectable, Qt.ItemFlag.ItemIsEnabled);
    }

    public boolean setData(QModelIndex index, Object value, int role) {
        return false;
    }

    public boolean hasIndex(int row, int column, QModelIndex parent) {
        return row >= 0 && column >= 0 && row < rowCount(parent) && column < columnCount(parent);
    }

    public boolean removeRows(int row, int count, QModelIndex parent) {
        return false;
    }

    public final boolean removeRows(int row, int count) {
        return removeRows(row, count, null);
    }

    public final boolean removeRow(int row) {
        return removeRows(row, 1, null);
    }

    /**
     * The index carries only row and column here; Qt's createIndex also takes an internal id for
     * tree models.
     */
    protected final QModelIndex createIndex(int row, int column) {
        return new QModelIndex(this, row, column);
    }

    protected final void beginInsertRows(QModelIndex parent, int first, int last) {
        pendingParent = parent;
        pendingRows = new int[] { first, last };
        rowsAboutToBeInserted.emit(parent, first, last);
    }

    protected final void endInsertRows() {
        int[] r = pendingRows;
        pendingRows = null;
        if (r != null)
            rowsInserted.emit(pendingParent, r[0], r[1]);
    }

    protected final void beginRemoveRows(QModelIndex parent, int first, int last) {
        pendingParent = parent;
        pendingRows = new int[] { first, last };
        rowsAboutToBeRemoved.emit(parent, first, last);
    }

    protected final void endRemoveRows() {
        int[] r = pendingRows;
        pendingRows = null;
        if (r != null)
            rowsRemoved.emit(pendingParent, r[0], r[1]);
    }

    protected final void beginResetModel() {
        modelAboutToBeReset.emit();
    }

    protected final void endResetModel() {
        modelReset.emit();
    }

    protected final void reset() {
        beginResetModel();
        endResetModel();
    }
}
