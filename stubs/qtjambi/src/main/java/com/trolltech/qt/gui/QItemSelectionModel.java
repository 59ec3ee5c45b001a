// Stand-in for Qt Jambi 4 (served nowhere): the selected indexes and the current index of a view, kept in step with its model.
package com.trolltech.qt.gui;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import com.trolltech.qt.QFlags;
import com.trolltech.qt.QtEnumerator;
import com.trolltech.qt.core.QAbstractItemModel;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.QObject;

public class QItemSelectionModel extends QObject {
    public enum SelectionFlag implements QtEnumerator {
        NoUpdate(0), Clear(1), Select(2), Deselect(4), Toggle(8), Current(16), Rows(32), Columns(64),
        SelectCurrent(18), ToggleCurrent(24), ClearAndSelect(3);

        private final int v;

        SelectionFlag(int v) {
            this.v = v;
        }

        public int value() {
            return v;
        }
    }

    public static final class SelectionFlags extends QFlags<SelectionFlag> {
        public SelectionFlags(SelectionFlag... f) {
            super(f);
        }

        public SelectionFlags(int v) {
            super(v);
        }
    }

    public final Signal2<QItemSelection, QItemSelection> selectionChanged = new Signal2<QItemSelection, QItemSelection>();
    public final Signal2<QModelIndex, QModelIndex> currentChanged = new Signal2<QModelIndex, QModelIndex>();

    private final QAbstractItemModel model;
    private LinkedHashSet<QModelIndex> ranges = new LinkedHashSet<QModelIndex>();
    private LinkedHashSet<QModelIndex> currentSelection = new LinkedHashSet<QModelIndex>();
    private int currentCommand;
    private QModelIndex current;

    public QItemSelectionModel(QAbstractItemModel model) {
        this(model, null);
    }

    /**
     * Only row removal, row insertion and model reset are followed here; Qt's selection model also
     * reacts to column removal and insertion and to layout changes, and this stub does not.
     */
    public QItemSelectionModel(QAbstractItemModel model, QObject parent) {
        super(parent);
        this.model = model;
        if (model != null) {
            model.rowsAboutToBeRemoved.connect(this, "modelRowsAboutToBeRemoved(QModelIndex,int,int)");
            model.rowsRemoved.connect(this, "modelRowsRemoved(QModelIndex,int,int)");
            model.rowsInserted.connect(this, "modelRowsInserted(QModelIndex,int,int)");
            model.modelReset.connect(this, "modelWasReset()");
        }
    }

    void detach() {
        if (model != null) {
            model.rowsAboutToBeRemoved.disconnect(this);
            model.rowsRemoved.disconnect(this);
            model.rowsInserted.disconnect(this);
            model.modelReset.disconnect(this);
        }
    }

    public final QAbstractItemModel model() {
        return model;
    }

    private static int bits(SelectionFlag... command) {
        int v = 0;
        for (SelectionFlag f : command)
            v |= f.value();
        return v;
    }

    public void select(QModelIndex index, SelectionFlag... command) {
        select(new QItemSelection(index, index), command);
    }

    public void select(QItemSelection selection, SelectionFlag... command) {
        select(selection, bits(command));
    }

    void select(QItemSelection selection, int command) {
        if (command == 0)
            return;
        LinkedHashSet<QModelIndex> sel = expand(selection.cells, command);
        LinkedHashSet<QModelIndex> old = merged();
        if ((command & SelectionFlag.Clear.value()) != 0) {
            ranges.clear();
            currentSelection.clear();
        }
        if ((command & SelectionFlag.Current.value()) == 0)
            finalizeCurrent();
        if ((command & (SelectionFlag.Toggle.value() | SelectionFlag.Select.value() | SelectionFlag.Deselect.value())) != 0) {
            currentCommand = command;
            currentSelection = sel;
        }
        emitSelectionChanged(merged(), old);
    }

    private LinkedHashSet<QModelIndex> expand(LinkedHashSet<QModelIndex> cells, int command) {
        boolean rows = (command & SelectionFlag.Rows.value()) != 0;
        boolean cols = (command & SelectionFlag.Columns.value()) != 0;
        if (!rows && !cols)
            return new LinkedHashSet<QModelIndex>(cells);
        LinkedHashSet<QModelIndex> out = new LinkedHashSet<QModelIndex>();
        for (QModelIndex idx : cells) {
            QAbstractItemModel m = idx.model();
            QModelIndex parent = idx.parent();
            QItemSelection whole = rows
                    ? new QItemSelection(m.index(idx.row(), 0, parent), m.index(idx.row(), m.columnCount(parent) - 1, parent))
                    : new QItemSelection(m.index(0, idx.column(), parent), m.index(m.rowCount(parent) - 1, idx.column(), parent));
            out.addAll(whole.cells);
        }
        return out;
    }

    private static void apply(LinkedHashSet<QModelIndex> target, LinkedHashSet<QModelIndex> sel, int command) {
        if ((command & SelectionFlag.Toggle.value()) != 0) {
            for (QModelIndex i : sel)
                if (!target.remove(i))
                    target.add(i);
        } else if ((command & SelectionFlag.Deselect.value()) != 0) {
            target.removeAll(sel);
        } else if ((command & SelectionFlag.Select.value()) != 0) {
            target.addAll(sel);
        }
    }

    private LinkedHashSet<QModelIndex> merged() {
        LinkedHashSet<QModelIndex> all = new LinkedHashSet<QModelIndex>(ranges);
        apply(all, currentSelection, currentCommand);
        return all;
    }

    private void finalizeCurrent() {
        ranges = merged();
        currentSelection = new LinkedHashSet<QModelIndex>();
        currentCommand = 0;
    }

    private void emitSelectionChanged(LinkedHashSet<QModelIndex> now, LinkedHashSet<QModelIndex> old) {
        QItemSelection selected = new QItemSelection(), deselected = new QItemSelection();
        for (QModelIndex i : now)
            if (!old.contains(i))
                selected.cells.add(i);
        for (QModelIndex i : old)
            if (!now.contains(i))
                deselected.cells.add(i);
        if (!selected.cells.isEmpty() || !deselected.cells.isEmpty())
            selectionChanged.emit(selected, deselected);
    }

    public void setCurrentIndex(QModelIndex index, SelectionFlag... command) {
        setCurrentIndex(index, bits(command));
    }

    void setCurrentIndex(QModelIndex index, int command) {
        if (command != 0)
            select(new QItemSelection(index, index), command);
        if (index == null ? current == null : index.equals(current))
            return;
        QModelIndex previous = current;
        current = index;
        // Only currentChanged is emitted here; Qt also emits currentRowChanged and
        // currentColumnChanged when the row or the column of the current index differs.
        currentChanged.emit(current, previous);
    }

    public QModelIndex currentIndex() {
        return current;
    }

    public void clear() {
        if (!ranges.isEmpty() || !currentSelection.isEmpty())
            select(new QItemSelection(), SelectionFlag.Clear.value());
        if (current != null) {
            QModelIndex previous = current;
            current = null;
            currentChanged.emit(null, previous);
        }
    }

    public boolean hasSelection() {
        return !merged().isEmpty();
    }

    public boolean isSelected(QModelIndex index) {
        return index != null && merged().contains(index);
    }

    public boolean isRowSelected(int row, QModelIndex parent) {
        if (model == null)
            return false;
        LinkedHashSet<QModelIndex> all = merged();
        int columns = model.columnCount(parent);
        boolean any = false;
        for (int c = 0; c < columns; c++) {
            QModelIndex idx = model.index(row, c, parent);
            if (idx == null)
                return false;
            if (all.contains(idx))
                any = true;
            else if (model.flags(idx).isSet(com.trolltech.qt.core.Qt.ItemFlag.ItemIsSelectable))
                return false;
        }
        return any;
    }

    public List<QModelIndex> selectedIndexes() {
        return new ArrayList<QModelIndex>(merged());
    }

    /**
     * The index for each fully selected row is always taken from column 0 here, whereas Qt's
     * selectedRows takes that column as an argument that defaults to 0.
     */
    public List<QModelIndex> selectedRows() {
        List<QModelIndex> out = new ArrayList<QModelIndex>();
        LinkedHashSet<String> seen = new LinkedHashSet<String>();
        for (QModelIndex idx : merged()) {
            QModelIndex parent = idx.parent();
            if (seen.add(idx.row() + "/" + parent) && isRowSelected(idx.row(), parent))
                out.add(idx.model().index(idx.row(), 0, parent));
        }
        return out;
    }

    public QItemSelection selection() {
        QItemSelection s = new QItemSelection();
        s.cells.addAll(merged());
        return s;
    }

    private static boolean sameParent(QModelIndex idx, QModelIndex parent) {
        QModelIndex p = idx.parent();
        return p == null ? parent == null : p.equals(parent);
    }

    @SuppressWarnings("unused")
    private void modelRowsAboutToBeRemoved(QModelIndex parent, int start, int end) {
        finalizeCurrent();
        if (current != null && sameParent(current, parent) && current.row() >= start && current.row() <= end) {
            QModelIndex old = current;
            if (start > 0)
                current = model.index(start - 1, old.column(), parent);
            else if (end < model.rowCount(parent) - 1)
                current = model.index(end + 1, old.column(), parent);
            else
                current = null;
            currentChanged.emit(current, old);
        }
        QItemSelection deselected = new QItemSelection();
        for (QModelIndex idx : ranges)
            if (sameParent(idx, parent) && idx.row() >= start && idx.row() <= end)
                deselected.cells.add(idx);
        if (!deselected.cells.isEmpty()) {
            ranges.removeAll(deselected.cells);
            selectionChanged.emit(new QItemSelection(), deselected);
        }
    }

    @SuppressWarnings("unused")
    private void modelRowsRemoved(QModelIndex parent, int start, int end) {
        shift(parent, end + 1, start - end - 1);
    }

    @SuppressWarnings("unused")
    private void modelRowsInserted(QModelIndex parent, int first, int last) {
        shift(parent, first, last - first + 1);
    }

    private QModelIndex moved(QModelIndex idx, QModelIndex parent, int from, int delta) {
        if (idx == null || idx.row() < from || !sameParent(idx, parent))
            return idx;
        return model.index(idx.row() + delta, idx.column(), parent);
    }

    /**
     * The stored indexes are moved by hand, by delta rows from row from on, because this stub
     * keeps plain indexes. Qt keeps persistent indexes, which the model updates itself.
     */
    private void shift(QModelIndex parent, int from, int delta) {
        finalizeCurrent();
        LinkedHashSet<QModelIndex> next = new LinkedHashSet<QModelIndex>();
        for (QModelIndex idx : ranges) {
            QModelIndex m = moved(idx, parent, from, delta);
            if (m != null)
                next.add(m);
        }
        ranges = next;
        current = moved(current, parent, from, delta);
    }

    @SuppressWarnings("unused")
    private void modelWasReset() {
        ranges.clear();
        currentSelection.clear();
        currentCommand = 0;
        current = null;
    }
}
