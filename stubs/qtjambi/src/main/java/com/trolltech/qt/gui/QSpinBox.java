// Stand-in for Qt Jambi 4 (served nowhere): an integer spin box; the value stays within [minimum, maximum].
package com.trolltech.qt.gui;

public class QSpinBox extends QAbstractSpinBox {
    public final Signal1<Integer> valueChanged = new Signal1<Integer>();

    private int minimum, maximum = 99, value, singleStep = 1;
    private String suffix = "";

    public QSpinBox() {
        this(null);
    }

    public QSpinBox(QWidget parent) {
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

    public void setSuffix(String suffix) {
        this.suffix = suffix == null ? "" : suffix;
    }

    /**
     * Joins only the value and the suffix; Qt's shown text also starts with a prefix, which this
     * stub has no setter for.
     */
    String shownText() {
        return value + suffix;
    }
}
