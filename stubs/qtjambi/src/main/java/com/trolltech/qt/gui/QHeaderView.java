// Stand-in for Qt Jambi 4 (served nowhere): the row or column header of a table view, with its section sizing settings.
package com.trolltech.qt.gui;

import com.trolltech.qt.QtEnumerator;
import com.trolltech.qt.core.Qt;

public class QHeaderView extends QAbstractItemView {
    public enum ResizeMode implements QtEnumerator {
        Interactive(0), Stretch(1), Fixed(2), ResizeToContents(3), Custom(2);

        private final int v;

        ResizeMode(int v) {
            this.v = v;
        }

        public int value() {
            return v;
        }
    }

    private final Qt.Orientation orientation;
    private ResizeMode resizeMode = ResizeMode.Interactive;
    private boolean stretchLastSection;
    final int defaultSectionSize;

    public QHeaderView(Qt.Orientation orientation) {
        this(orientation, null);
    }

    public QHeaderView(Qt.Orientation orientation, QWidget parent) {
        super(parent);
        this.orientation = orientation;
        defaultSectionSize = orientation == Qt.Orientation.Horizontal ? 100 : 30;
    }

    public final Qt.Orientation orientation() {
        return orientation;
    }

    /**
     * Only stored; Qt also applies the mode to the sections and resizes them.
     */
    public final void setResizeMode(ResizeMode mode) {
        resizeMode = mode;
    }

    public final void setStretchLastSection(boolean stretch) {
        stretchLastSection = stretch;
    }
}
