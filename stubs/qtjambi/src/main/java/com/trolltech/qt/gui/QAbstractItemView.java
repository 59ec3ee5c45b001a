// Stand-in for Qt Jambi 4 (served nowhere): base of item views; holds the model, the selection model and the view settings, and maps viewport points to indexes.
package com.trolltech.qt.gui;

import java.util.LinkedHashSet;
import java.util.Set;

import com.trolltech.qt.QtEnumerator;
import com.trolltech.qt.core.QAbstractItemModel;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.QPoint;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.core.Qt;

public abstract class QAbstractItemView extends QAbstractScrollArea {
    public enum DragDropMode implements QtEnumerator {
        NoDragDrop(0), DragOnly(1), DropOnly(2), DragDrop(3), InternalMove(4);

        private final int v;

        DragDropMode(int v) {
            this.v = v;
        }

        public int value() {
            return v;
        }
    }

    public enum EditTrigger implements QtEnumerator {
        NoEditTriggers(0), CurrentChanged(1), DoubleClicked(2), SelectedClicked(4), EditKeyPressed(8), AnyKeyPressed(16),
        AllEditTriggers(31);

        private final int v;

        EditTrigger(int v) {
            this.v = v;
        }

        public int value() {
            return v;
        }
    }

    public enum ScrollMode implements QtEnumerator {
        ScrollPerItem(0), ScrollPerPixel(1);

        private final int v;

        ScrollMode(int v) {
            this.v = v;
        }

        public int value() {
            return v;
        }
    }

    public enum SelectionBehavior implements QtEnumerator {
        SelectItems(0), SelectRows(1), SelectColumns(2);

        private final int v;

        SelectionBehavior(int v) {
            this.v = v;
        }

        public int value() {
            return v;
        }
    }

    public enum SelectionMode implements QtEnumerator {
        NoSelection(0), SingleSelection(1), MultiSelection(2), ExtendedSelection(3), ContiguousSelection(4);

        private final int v;

        SelectionMode(int v) {
            this.v = v;
        }

        public int value() {
            return v;
        }
    }

    public final Signal1<QModelIndex> activated = new Signal1<QModelIndex>();
    public final Signal1<QModelIndex> clicked = new Signal1<QModelIndex>();
    public final Signal1<QModelIndex> doubleClicked = new Signal1<QModelIndex>();
    public final Signal1<QModelIndex> pressed = new Signal1<QModelIndex>();

    private QAbstractItemModel model;
    private QItemSelectionModel selectionModel;
    private SelectionMode selectionMode = SelectionMode.ExtendedSelection;
    private SelectionBehavior selectionBehavior = SelectionBehavior.SelectItems;
    private DragDropMode dragDropMode = DragDropMode.NoDragDrop;
    private boolean dropIndicatorShown = true;
    private ScrollMode verticalScrollMode = ScrollMode.ScrollPerItem;
    private QSize iconSize;
    private final Set<QModelIndex> persistentEditors = new LinkedHashSet<QModelIndex>();

    public QAbstractItemView() {
    }

    public QAbstractItemView(QWidget parent) {
        super(parent);
    }

    public void setModel(QAbstractItemModel model) {
        if (model == this.model)
            return;
        if (selectionModel != null)
            selectionModel.detach();
        this.model = model;
        persistentEditors.clear();
        selectionModel = new QItemSelectionModel(model, this);
    }

    public final QAbstractItemModel model() {
        return model;
    }

    public final QItemSelectionModel selectionModel() {
        return selectionModel;
    }

    public final void setSelectionMode(SelectionMode mode) {
        selectionMode = mode;
    }

    public final SelectionMode selectionMode() {
        return selectionMode;
    }

    public final void setSelectionBehavior(SelectionBehavior behavior) {
        selectionBehavior = behavior;
    }

    public final SelectionBehavior selectionBehavior() {
        return selectionBehavior;
    }

    public final void setDragDropMode(DragDropMode mode) {
        // Only stored in this stub; Qt also turns dragging on or off and sets whether the viewport
        // accepts drops to match the mode.
        dragDropMode = mode;
    }

    public final void setDropIndicatorShown(boolean enable) {
        dropIndicatorShown = enable;
    }

    public final void setVerticalScrollMode(ScrollMode mode) {
        verticalScrollMode = mode;
    }

    public final void setIconSize(QSize size) {
        iconSize = size;
    }

    public final QSize iconSize() {
        return iconSize;
    }

    private int behaviorFlags() {
        return selectionBehavior == SelectionBehavior.SelectRows ? QItemSelectionModel.SelectionFlag.Rows.value()
                : selectionBehavior == SelectionBehavior.SelectColumns ? QItemSelectionModel.SelectionFlag.Columns.value() : 0;
    }

    // The selection that a change of the current index made without mouse or key makes in the current mode.
    final int selectionCommand() {
        if (selectionMode == SelectionMode.NoSelection || selectionMode == SelectionMode.MultiSelection)
            return QItemSelectionModel.SelectionFlag.NoUpdate.value();
        return QItemSelectionModel.SelectionFlag.ClearAndSelect.value() | behaviorFlags();
    }

    public final QModelIndex currentIndex() {
        return selectionModel == null ? null : selectionModel.currentIndex();
    }

    public void setCurrentIndex(QModelIndex index) {
        if (selectionModel == null)
            return;
        if (index != null && !model.flags(index).isSet(Qt.ItemFlag.ItemIsEnabled))
            return;
        selectionModel.setCurrentIndex(index, selectionCommand());
    }

    public void selectAll() {
        if (model == null || selectionModel == null)
            return;
        if (selectionMode == SelectionMode.NoSelection || selectionMode == SelectionMode.SingleSelection)
            return;
        int command = QItemSelectionModel.SelectionFlag.ClearAndSelect.value() | behaviorFlags();
        int rows = model.rowCount(null), cols = model.columnCount(null);
        if (rows <= 0 || cols <= 0)
            return;
        selectionModel.select(new QItemSelection(model.index(0, 0, null), model.index(rows - 1, cols - 1, null)), command);
    }

    public QModelIndex indexAt(QPoint point) {
        if (model == null || point == null)
            return null;
        return contentIndexAt(point.x(), point.y() + verticalOffset());
    }

    /**
     * Only the vertical scroll bar moves, by the least amount that brings the item's top and
     * bottom into view; unlike Qt's item views, the horizontal position is never changed, and the
     * bar's maximum is raised here so that the new value fits.
     */
    public void scrollTo(QModelIndex index) {
        int[] r = index == null ? null : contentRect(index);
        QScrollBar bar = verticalScrollBar();
        if (r == null || bar == null)
            return;
        int top = verticalOffset(), height = viewportHeight();
        int newTop = top;
        if (r[1] < top)
            newTop = r[1];
        else if (r[1] + r[3] > top + height)
            newTop = r[1] + r[3] - height;
        if (newTop == top)
            return;
        int step = verticalStep();
        int value = verticalScrollMode == ScrollMode.ScrollPerPixel ? newTop : (newTop + step - 1) / step;
        int max = verticalScrollMode == ScrollMode.ScrollPerPixel ? contentHeight() - height : (contentHeight() - height + step - 1) / step;
        bar.setMaximum(Math.max(Math.max(0, max), value));
        bar.setValue(value);
    }

    public void scrollToTop() {
        QScrollBar bar = verticalScrollBar();
        if (bar != null)
            bar.setValue(0);
    }

    final int verticalOffset() {
        QScrollBar bar = verticalScrollBar();
        int v = bar == null ? 0 : bar.value();
        return verticalScrollMode == ScrollMode.ScrollPerPixel ? v : v * verticalStep();
    }

    // The viewport fills the view, so its size is taken from the view itself.
    final int viewportWidth() {
        // Unlike Qt, no room is taken off for the frame or for shown scroll bars, so these sizes
        // are the whole widget's.
        return width();
    }

    final int viewportHeight() {
        return height();
    }

    // Layout of the items in content coordinates (before scrolling); the views fill these in.
    QModelIndex contentIndexAt(int x, int y) {
        return null;
    }

    int[] contentRect(QModelIndex index) {
        return null;
    }

    int contentHeight() {
        return 0;
    }

    int verticalStep() {
        return 1;
    }
}
