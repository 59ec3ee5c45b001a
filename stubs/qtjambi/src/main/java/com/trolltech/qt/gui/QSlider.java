// Stand-in for Qt Jambi 4 (served nowhere): a slider (vertical unless told otherwise).
package com.trolltech.qt.gui;

import com.trolltech.qt.QtEnumerator;
import com.trolltech.qt.core.Qt;

public class QSlider extends QAbstractSlider {
    public enum TickPosition implements QtEnumerator {
        /**
         * Only two of Qt's tick positions; TicksAbove, TicksBothSides, TicksLeft and TicksRight
         * are absent here.
         */
        NoTicks(0), TicksBelow(2);

        private final int v;

        TickPosition(int v) {
            this.v = v;
        }

        public int value() {
            return v;
        }
    }

    private TickPosition tickPosition = TickPosition.NoTicks;
    private int tickInterval;

    public QSlider() {
        this(Qt.Orientation.Vertical, null);
    }

    public QSlider(QWidget parent) {
        this(Qt.Orientation.Vertical, parent);
    }

    public QSlider(Qt.Orientation orientation) {
        this(orientation, null);
    }

    public QSlider(Qt.Orientation orientation, QWidget parent) {
        super(parent);
        setOrientation(orientation);
    }

    public void setTickPosition(TickPosition position) {
        tickPosition = position;
    }

    public void setTickInterval(int interval) {
        tickInterval = interval;
    }
}
