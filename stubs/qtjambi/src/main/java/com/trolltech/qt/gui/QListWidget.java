// Stand-in for Qt Jambi 4 (served nowhere): a list view that owns its items through a built-in one-column model.
package com.trolltech.qt.gui;

import java.util.ArrayList;
import java.util.List;

import com.trolltech.qt.core.QAbstractItemModel;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.Qt;

public class QListWidget extends QListView {
    public final Signal2<QListWidgetItem, QListWidgetItem> currentItemChanged = new Signal2<QListWidgetItem, QListWidgetItem>();
    public final Signal1<Integer> currentRowChanged = new Signal1<Integer>();
    public final Signal0 itemSelectionChanged = new Signal0();

    private final List<QListWidgetItem> items = new ArrayList<QListWidgetItem>();
    private final ListModel listModel = new ListModel();

    private final class ListModel extends QAbstractItemModel {
        @Override
        public int rowCount(QModelIndex parent) {
            return parent == null ? items.size() : 0;
        }

        @Override
        public int columnCount(QModelIndex parent) {
            return parent == null ? 1 : 0;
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
            QListWidgetItem item = index == null ? null : item(index.row());
            if (item == null)
                return null;
            // Only display, edit, decoration and tooltip roles are answered, and any other role
            // gives null. In Qt, an item keeps data for any role set on it.
            if (role == Qt.ItemDataRole.DisplayRole || role == Qt.ItemDataRole.EditRole)
                return item.text;
            if (role == Qt.ItemDataRole.DecorationRole)
                return item.icon;
            if (role == Qt.ItemDataRole.ToolTipRole)
                return item.toolTip;
            return null;
        }

        @Override
        public Qt.ItemFlags flags(QModelIndex index) {
            QListWidgetItem item = index == null ? null : item(index.row());
            return item == null ? new Qt.ItemFlags() : item.flags;
        }

        @Override
        public boolean removeRows(int row, int count, QModelIndex parent) {
            if (parent != null || count < 1 || row < 0 || row + count > items.size())
                return false;
            beginRemoveRows(null, row, row + count - 1);
            for (int i = 0; i < count; i++)
                items.remove(row).view = null;
            endRemoveRows();
            return true;
        }

        void insert(int row, QListWidgetItem item) {
            beginInsertRows(null, row, row);
            items.add(row, item);
            item.view = QListWidget.this;
            endInsertRows();
        }

        void clear() {
            beginResetModel();
            for (QListWidgetItem item : items)
                item.view = null;
            items.clear();
            endResetModel();
        }

        void changed(int row) {
            QModelIndex idx = createIndex(row, 0);
            dataChanged.emit(idx, idx);
        }
    }

    public QListWidget() {
        this(null);
    }

    public QListWidget(QWidget parent) {
        super(parent);
        setModel(listModel);
        selectionModel().currentChanged.connect(this, "emitCurrentChanged(QModelIndex,QModelIndex)");
        selectionModel().selectionChanged.connect(this, "emitItemSelectionChanged()");
    }

    @SuppressWarnings("unused")
    private void emitCurrentChanged(QModelIndex current, QModelIndex previous) {
        currentItemChanged.emit(current == null ? null : item(current.row()), previous == null ? null : item(previous.row()));
        currentRowChanged.emit(current == null ? -1 : current.row());
    }

    @SuppressWarnings("unused")
    private void emitItemSelectionChanged() {
        itemSelectionChanged.emit();
    }

    public int count() {
        return items.size();
    }

    public QListWidgetItem item(int row) {
        return row >= 0 && row < items.size() ? items.get(row) : null;
    }

    public int row(QListWidgetItem item) {
        return items.indexOf(item);
    }

    public void addItem(String label) {
        insertItem(items.size(), new QListWidgetItem(label, null));
    }

    public void addItem(QListWidgetItem item) {
        insertItem(items.size(), item);
    }

    public void insertItem(int row, QListWidgetItem item) {
        if (item == null || item.view != null)
            return;
        listModel.insert(Math.max(0, Math.min(row, items.size())), item);
    }

    public QListWidgetItem takeItem(int row) {
        QListWidgetItem item = item(row);
        if (item != null)
            listModel.removeRows(row, 1, null);
        return item;
    }

    public void clear() {
        selectionModel().clear();
        listModel.clear();
    }

    public int currentRow() {
        QModelIndex current = currentIndex();
        return current == null ? -1 : current.row();
    }

    public void setCurrentRow(int row) {
        QModelIndex index = listModel.index(row, 0, null);
        int command;
        if (selectionMode() == SelectionMode.SingleSelection)
            command = QItemSelectionModel.SelectionFlag.ClearAndSelect.value();
        else if (selectionMode() == SelectionMode.NoSelection)
            command = QItemSelectionModel.SelectionFlag.NoUpdate.value();
        else
            command = QItemSelectionModel.SelectionFlag.SelectCurrent.value();
        selectionModel().setCurrentIndex(index, command);
    }

    public void setCurrentItem(QListWidgetItem item) {
        setCurrentRow(row(item));
    }

    public List<QListWidgetItem> selectedItems() {
        List<QListWidgetItem> out = new ArrayList<QListWidgetItem>();
        for (QModelIndex idx : selectionModel().selectedIndexes()) {
            QListWidgetItem item = item(idx.row());
            if (item != null)
                out.add(item);
        }
        return out;
    }

    void setItemSelected(QListWidgetItem item, boolean select) {
        int row = row(item);
        if (row >= 0)
            selectionModel().select(listModel.index(row, 0, null),
                    select ? QItemSelectionModel.SelectionFlag.Select : QItemSelectionModel.SelectionFlag.Deselect);
    }

    /**
     * Only the model's dataChanged is emitted. Qt's QListWidget also emits an itemChanged signal,
     * which this stub lacks.
     */
    void itemChanged(QListWidgetItem item) {
        int row = row(item);
        if (row >= 0)
            listModel.changed(row);
    }
}
