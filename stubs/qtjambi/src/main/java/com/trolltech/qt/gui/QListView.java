// Stand-in for Qt Jambi 4 (served nowhere): a list or icon view of one model column, laid out in a flow of equal cells.
package com.trolltech.qt.gui;

import com.trolltech.qt.QtEnumerator;
import com.trolltech.qt.core.QAbstractItemModel;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.core.Qt;

public class QListView extends QAbstractItemView {
    public enum Flow implements QtEnumerator {
        LeftToRight(0), TopToBottom(1);

        private final int v;

        Flow(int v) {
            this.v = v;
        }

        public int value() {
            return v;
        }
    }

    public enum LayoutMode implements QtEnumerator {
        SinglePass(0), Batched(1);

        private final int v;

        LayoutMode(int v) {
            this.v = v;
        }

        public int value() {
            return v;
        }
    }

    public enum Movement implements QtEnumerator {
        Static(0), Free(1), Snap(2);

        private final int v;

        Movement(int v) {
            this.v = v;
        }

        public int value() {
            return v;
        }
    }

    public enum ResizeMode implements QtEnumerator {
        Fixed(0), Adjust(1);

        private final int v;

        ResizeMode(int v) {
            this.v = v;
        }

        public int value() {
            return v;
        }
    }

    public enum ViewMode implements QtEnumerator {
        ListMode(0), IconMode(1);

        private final int v;

        ViewMode(int v) {
            this.v = v;
        }

        public int value() {
            return v;
        }
    }

    // Properties set explicitly keep their value when the view mode changes, as in Qt.
    private static final int SET_FLOW = 1, SET_WRAP = 2, SET_MOVEMENT = 4, SET_RESIZE = 8, SET_SPACING = 16, SET_GRID = 32, SET_BAND = 64;

    private int explicitlySet;
    private ViewMode viewMode = ViewMode.ListMode;
    private Flow flow = Flow.TopToBottom;
    private boolean wrapping;
    private Movement movement = Movement.Static;
    private ResizeMode resizeMode = ResizeMode.Fixed;
    private LayoutMode layoutMode = LayoutMode.SinglePass;
    private int batchSize = 100;
    private int spacing;
    private QSize gridSize;
    private boolean uniformItemSizes;
    private boolean wordWrap;
    private boolean selectionRectVisible;

    public QListView() {
        this(null);
    }

    public QListView(QWidget parent) {
        super(parent);
        setSelectionMode(SelectionMode.SingleSelection);
    }

    public final void setViewMode(ViewMode mode) {
        viewMode = mode;
        boolean icons = mode == ViewMode.IconMode;
        if ((explicitlySet & SET_WRAP) == 0)
            wrapping = icons;
        if ((explicitlySet & SET_SPACING) == 0)
            spacing = 0;
        if ((explicitlySet & SET_GRID) == 0)
            gridSize = null;
        if ((explicitlySet & SET_FLOW) == 0)
            flow = icons ? Flow.LeftToRight : Flow.TopToBottom;
        if ((explicitlySet & SET_MOVEMENT) == 0)
            movement = icons ? Movement.Free : Movement.Static;
        if ((explicitlySet & SET_RESIZE) == 0)
            resizeMode = ResizeMode.Fixed;
        if ((explicitlySet & SET_BAND) == 0)
            selectionRectVisible = icons;
    }

    public final void setFlow(Flow flow) {
        explicitlySet |= SET_FLOW;
        this.flow = flow;
    }

    public final void setWrapping(boolean enable) {
        explicitlySet |= SET_WRAP;
        wrapping = enable;
    }

    /**
     * Movement is only stored. Items can't be dragged in this stub, whereas Qt's Free and Snap
     * modes let the user move items.
     */
    public final void setMovement(Movement movement) {
        explicitlySet |= SET_MOVEMENT;
        this.movement = movement;
    }

    public final void setResizeMode(ResizeMode mode) {
        explicitlySet |= SET_RESIZE;
        resizeMode = mode;
    }

    public final void setSpacing(int space) {
        explicitlySet |= SET_SPACING;
        spacing = space;
    }

    public final void setGridSize(QSize size) {
        explicitlySet |= SET_GRID;
        gridSize = size;
    }

    public final void setSelectionRectVisible(boolean show) {
        explicitlySet |= SET_BAND;
        selectionRectVisible = show;
    }

    /**
     * Layout mode and batch size are only stored. This stub always lays out every row in one pass,
     * whereas Qt's Batched mode lays out batchSize items at a time.
     */
    public final void setLayoutMode(LayoutMode mode) {
        layoutMode = mode;
    }

    public final void setBatchSize(int batchSize) {
        this.batchSize = batchSize;
    }

    /**
     * Only stored, since cells are uniform here either way. In Qt this flag lets the view skip
     * asking for each item's size.
     */
    public final void setUniformItemSizes(boolean enable) {
        uniformItemSizes = enable;
    }

    /**
     * Only stored. Qt wraps item text at word breaks when this is on.
     */
    public final void setWordWrap(boolean on) {
        wordWrap = on;
    }

    // Size of one cell: the grid when set, else the model's size hint, else a default for the mode.
    private int[] cell() {
        // Every cell has the same size here. Qt asks the delegate for each item's size hint unless
        // uniform item sizes are on. This stub takes the grid size, else the SizeHintRole of row 0
        // only, else a fixed default for the view mode.
        if (gridSize != null && gridSize.width() > 0 && gridSize.height() > 0)
            return new int[] { gridSize.width(), gridSize.height() };
        int w, h;
        QAbstractItemModel m = model();
        Object hint = m != null && m.rowCount(null) > 0 ? m.data(m.index(0, 0, null), Qt.ItemDataRole.SizeHintRole) : null;
        QSize icon = iconSize();
        if (hint instanceof QSize && ((QSize) hint).width() > 0 && ((QSize) hint).height() > 0) {
            w = ((QSize) hint).width();
            h = ((QSize) hint).height();
        } else if (viewMode == ViewMode.IconMode) {
            int side = icon != null && icon.width() > 0 ? icon.width() : 32;
            w = Math.max(side, 64);
            h = (icon != null && icon.height() > 0 ? icon.height() : 32) + 20;
        } else {
            w = Math.max(1, viewportWidth());
            h = Math.max(icon != null && icon.height() > 0 ? icon.height() : 16, 16) + 4;
        }
        return new int[] { w + spacing, h + spacing };
    }

    // Cells per line (LeftToRight) or per column (TopToBottom) when wrapping, else unlimited.
    private int perLine(int[] cell) {
        if (!wrapping)
            return Integer.MAX_VALUE;
        return flow == Flow.LeftToRight ? Math.max(1, viewportWidth() / cell[0]) : Math.max(1, viewportHeight() / cell[1]);
    }

    @Override
    QModelIndex contentIndexAt(int x, int y) {
        QAbstractItemModel m = model();
        if (x < 0 || y < 0)
            return null;
        int[] cell = cell();
        int per = perLine(cell);
        long i;
        if (flow == Flow.LeftToRight) {
            if (x / cell[0] >= per || (!wrapping && y >= cell[1]))
                return null;
            i = (long) (y / cell[1]) * (wrapping ? per : 0) + x / cell[0];
        } else {
            if (y / cell[1] >= per || (!wrapping && x >= cell[0]))
                return null;
            i = (long) (x / cell[0]) * (wrapping ? per : 0) + y / cell[1];
        }
        if (i >= m.rowCount(null))
            return null;
        return m.index((int) i, 0, null);
    }

    @Override
    int[] contentRect(QModelIndex index) {
        int[] cell = cell();
        int per = perLine(cell), i = index.row();
        int line = i / per, pos = i % per;
        if (flow == Flow.LeftToRight)
            return new int[] { pos * cell[0], line * cell[1], cell[0], cell[1] };
        return new int[] { line * cell[0], pos * cell[1], cell[0], cell[1] };
    }

    @Override
    int contentHeight() {
        QAbstractItemModel m = model();
        int n = m == null ? 0 : m.rowCount(null);
        if (n == 0)
            return 0;
        int[] cell = cell();
        int per = perLine(cell);
        if (flow == Flow.TopToBottom)
            return Math.min(n, per) * cell[1];
        if (!wrapping)
            return cell[1];
        return ((n + per - 1) / per) * cell[1];
    }

    @Override
    int verticalStep() {
        return cell()[1];
    }
}
