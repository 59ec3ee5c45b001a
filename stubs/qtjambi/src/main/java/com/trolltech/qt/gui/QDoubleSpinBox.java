// Stand-in for Qt Jambi 4 (served nowhere): a decimal spin box; the value is rounded to the decimals and stays within [minimum, maximum].
package com.trolltech.qt.gui;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class QDoubleSpinBox extends QAbstractSpinBox {
    public final Signal1<Double> valueChanged = new Signal1<Double>();

    private double minimum, maximum = 99.99, value, singleStep = 1;
    private int decimals = 2;

    public QDoubleSpinBox() {
        this(null);
    }

    public QDoubleSpinBox(QWidget parent) {
        super(parent);
    }

    private double round(double v) {
        if (Double.isNaN(v) || Double.isInfinite(v))
            return v;
        return new BigDecimal(v).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
    }

    /** Emits valueChanged when the rounded, clamped value differs. */
    public void setValue(double v) {
        v = Math.max(minimum, Math.min(maximum, round(v)));
        if (v == value)
            return;
        value = v;
        valueChanged.emit(v);
    }

    public double value() {
        return value;
    }

    public void setRange(double min, double max) {
        minimum = round(min);
        maximum = Math.max(minimum, round(max));
        setValue(value);
    }

    public void setMinimum(double min) {
        setRange(min, Math.max(maximum, min));
    }

    public double minimum() {
        return minimum;
    }

    public void setMaximum(double max) {
        setRange(Math.min(minimum, max), max);
    }

    public double maximum() {
        return maximum;
    }

    public void setSingleStep(double step) {
        singleStep = step;
    }

    /** Rounds the range and the value to the new number of decimals. */
    public void setDecimals(int decimals) {
        this.decimals = Math.max(0, decimals);
        setRange(minimum, maximum);
    }

    String shownText() {
        return new BigDecimal(value).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
    }
}
