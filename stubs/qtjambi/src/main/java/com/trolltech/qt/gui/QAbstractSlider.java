// Stand-in for Qt Jambi 4 (served nowhere): an integer value kept within [minimum, maximum], with steps and an orientation.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.Qt;

public abstract class QAbstractSlider extends QWidget {
    public final Signal1<Integer> valueChanged = new Signal1<Integer>();

    private int minimum, maximum = 99, value, singleStep = 1, pageStep = 10;
    private boolean tracking = true;
    private Qt.Orientation orientation;

    protected QAbstractSlider(QWidget parent) {
        super(parent);
    }

    /** Emits valueChanged when the clamped value differs. */
    public void setValue(int v) {
        v = Math.max(minimum, Math.min(maximum, v));
        if (v == value)
            return;
        value = v;
        valueChanged.emit(v);
    }

    public int value() {
        return value;
    }

    public void setRange(int min, int max) {
        minimum = min;
        maximum = Math.max(min, max);
        setValue(value);
    }

    public void setMinimum(int min) {
        setRange(min, Math.max(maximum, min));
    }

    public int minimum() {
        return minimum;
    }

    public void setMaximum(int max) {
        setRange(Math.min(minimum, max), max);
    }

    public int maximum() {
        return maximum;
    }

    public void setSingleStep(int step) {
        singleStep = step;
    }

    public void setPageStep(int step) {
        pageStep = step;
    }

    public int pageStep() {
        return pageStep;
    }

    public void setTracking(boolean on) {
        tracking = on;
    }

    /** With tracking on (the default) moving the slider changes the value at once. */
    public void setSliderPosition(int position) {
        if (tracking)
            setValue(position);
    }

    public void setOrientation(Qt.Orientation orientation) {
        this.orientation = orientation;
    }

    public Qt.Orientation orientation() {
        return orientation;
    }
}
