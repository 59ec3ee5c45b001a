// Stand-in for Qt Jambi 4 (served nowhere): a layout that lines its items up in one direction.
package com.trolltech.qt.gui;

import com.trolltech.qt.QtEnumerator;

public class QBoxLayout extends QLayout {
    public enum Direction implements QtEnumerator {
        /**
         * Only two of Qt's four directions exist here; RightToLeft and BottomToTop are absent.
         */
        LeftToRight(0), TopToBottom(2);

        private final int v;

        Direction(int v) {
            this.v = v;
        }

        public int value() {
            return v;
        }
    }

    private final Direction direction;

    public QBoxLayout(Direction direction) {
        this.direction = direction;
    }

    public QBoxLayout(Direction direction, QWidget parent) {
        super(parent);
        this.direction = direction;
    }

    public void addWidget(QWidget w, int stretch) {
        addItem(w, null, 0, stretch, -1, -1, 1, 1);
    }

    public void addLayout(QLayout layout) {
        addItem(null, layout, 0, 0, -1, -1, 1, 1);
    }

    public void addStretch() {
        addStretch(0);
    }

    public void addStretch(int stretch) {
        addItem(null, null, 0, stretch, -1, -1, 1, 1);
    }

    public void addSpacing(int size) {
        addItem(null, null, size, 0, -1, -1, 1, 1);
    }
}
