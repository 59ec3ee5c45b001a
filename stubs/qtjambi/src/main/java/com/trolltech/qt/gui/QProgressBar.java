// Stand-in for Qt Jambi 4 (served nowhere): a progress bar; values outside [minimum, maximum] are ignored, as in Qt.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.Qt;

public class QProgressBar extends QWidget {
    public final Signal1<Integer> valueChanged = new Signal1<Integer>();

    private int minimum, maximum = 100, value = -1;
    private String format = "%p%";
    private boolean textVisible = true;
    private int alignment = Qt.AlignmentFlag.AlignLeft.value();

    public QProgressBar() {
        this(null);
    }

    public QProgressBar(QWidget parent) {
        super(parent);
    }

    public void setValue(int v) {
        if (v == value || ((v > maximum || v < minimum) && (maximum != 0 || minimum != 0)))
            return;
        value = v;
        valueChanged.emit(v);
    }

    public int value() {
        return value;
    }

    /** Resets the value (to minimum - 1) when it falls outside the new range. */
    public void setRange(int min, int max) {
        minimum = min;
        maximum = Math.max(min, max);
        if (value < minimum - 1 || value > maximum)
            reset();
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

    public void reset() {
        value = minimum - 1;
        if (minimum == Integer.MIN_VALUE)
            value = Integer.MIN_VALUE;
    }

    public void setFormat(String format) {
        this.format = format == null ? "" : format;
    }

    public void setTextVisible(boolean visible) {
        textVisible = visible;
    }

    public void setAlignment(Qt.AlignmentFlag... flags) {
        alignment = new Qt.Alignment(flags).value();
    }

    /** The format with %p (percent), %v (value) and %m (steps) filled in; empty while reset or busy (range 0..0). */
    public String text() {
        if ((maximum == 0 && minimum == 0) || value < minimum)
            return "";
        long steps = (long) maximum - minimum;
        long percent = steps == 0 ? 100 : ((long) value - minimum) * 100 / steps;
        return format.replace("%m", Long.toString(steps)).replace("%v", Integer.toString(value)).replace("%p", Long.toString(percent));
    }
}
