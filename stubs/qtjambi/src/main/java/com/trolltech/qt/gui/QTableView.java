// Stand-in for Qt Jambi 4 (served nowhere): a grid view of a table model with row and column headers.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QAbstractItemModel;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.Qt;

public class QTableView extends QAbstractItemView {
    private final QHeaderView horizontalHeader;
    private final QHeaderView verticalHeader;

    public QTableView() {
        this(null);
    }

    public QTableView(QWidget parent) {
        super(parent);
        horizontalHeader = new QHeaderView(Qt.Orientation.Horizontal, this);
        verticalHeader = new QHeaderView(Qt.Orientation.Vertical, this);
    }

    public final QHeaderView horizontalHeader() {
        return horizontalHeader;
    }

    public final QHeaderView verticalHeader() {
        return verticalHeader;
    }

    public void selectRow(int row) {
        QAbstractItemModel m = model();
        if (m == null || selectionModel() == null || row < 0 || row >= m.rowCount(null))
            return;
        if (selectionBehavior() == SelectionBehavior.SelectColumns
                || (selectionMode() == SelectionMode.SingleSelection && selectionBehavior() == SelectionBehavior.SelectItems))
            return;
        // Column 0 stands for the row; Qt uses the header's first visible column.
        QModelIndex index = m.index(row, 0, null);
        selectionModel().setCurrentIndex(index, QItemSelectionModel.SelectionFlag.NoUpdate.value());
        if (selectionMode() == SelectionMode.NoSelection)
            return;
        int command = QItemSelectionModel.SelectionFlag.ClearAndSelect.value();
        selectionModel().select(new QItemSelection(index, m.index(row, m.columnCount(null) - 1, null)), command);
    }

    @Override
    QModelIndex contentIndexAt(int x, int y) {
        QAbstractItemModel m = model();
        if (x < 0 || y < 0)
            return null;
        // Every row and column is taken at the header's default section size; Qt uses each
        // section's own size, so resized sections move cells there but not here.
        int row = y / verticalHeader.defaultSectionSize, column = x / horizontalHeader.defaultSectionSize;
        if (row >= m.rowCount(null) || column >= m.columnCount(null))
            return null;
        return m.index(row, column, null);
    }

    @Override
    int[] contentRect(QModelIndex index) {
        int w = horizontalHeader.defaultSectionSize, h = verticalHeader.defaultSectionSize;
        return new int[] { index.column() * w, index.row() * h, w, h };
    }

    @Override
    int contentHeight() {
        return model() == null ? 0 : model().rowCount(null) * verticalHeader.defaultSectionSize;
    }

    @Override
    int verticalStep() {
        return verticalHeader.defaultSectionSize;
    }
}
