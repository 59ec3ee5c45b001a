// Stand-in for Qt Jambi 4 (served nowhere): a progress dialog keeping label, range and value, shown and reset by Qt's rules.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QCoreApplication;

/**
 * As in Qt, the canceled signal stands for the user pressing Cancel (or closing the dialog): it is
 * connected to cancel(), which resets the dialog and sets wasCanceled(). cancel() itself emits
 * nothing. A test simulates the Cancel button with canceled.emit().
 */
public class QProgressDialog extends QDialog {
    public final Signal0 canceled = new Signal0();

    private String labelText = "", cancelButtonText = "Cancel";
    private int minimum = 0, maximum = 100, value = -1;
    private int minimumDuration = 4000;
    private final boolean autoReset = true, autoClose = true;
    private boolean wasCanceled, shownOnce, forceHide;
    private long startNanos = System.nanoTime();

    public QProgressDialog() {
        this(null);
    }

    public QProgressDialog(QWidget parent) {
        super(parent);
        canceled.connect(this, "cancel()");
    }

    public QProgressDialog(String labelText, String cancelButtonText, int minimum, int maximum) {
        this(labelText, cancelButtonText, minimum, maximum, null);
    }

    public QProgressDialog(String labelText, String cancelButtonText, int minimum, int maximum, QWidget parent) {
        this(parent);
        setLabelText(labelText);
        setCancelButtonText(cancelButtonText);
        setRange(minimum, maximum);
    }

    public final int minimum() { return minimum; }
    public final int maximum() { return maximum; }
    public final int value() { return value; }
    public final int minimumDuration() { return minimumDuration; }
    public final boolean wasCanceled() { return wasCanceled; }

    public final void setLabelText(String text) {
        labelText = text == null ? "" : text;
    }

    /** A null text removes the cancel button. */
    public final void setCancelButtonText(String text) {
        cancelButtonText = text;
    }

    public final void setMinimumDuration(int ms) {
        minimumDuration = ms;
        if (value == 0)
            startNanos = System.nanoTime();
    }

    public final void setRange(int min, int max) {
        minimum = min;
        maximum = Math.max(min, max);
        if (value < minimum - 1 || value > maximum)
            value = minimum - 1;
    }

    public final void setMinimum(int min) {
        setRange(min, Math.max(min, maximum));
    }

    public final void setMaximum(int max) {
        setRange(Math.min(minimum, max), max);
    }

    /**
     * Sets the progress. The dialog shows itself once the work is expected to take longer than
     * minimumDuration (counted from setValue(0)); reaching the maximum resets (and hides) it.
     */
    public final void setValue(int progress) {
        if (progress == value || (value == -1 && progress == maximum))
            return;
        if ((progress < minimum || progress > maximum) && (minimum != 0 || maximum != 0))
            return;
        value = progress;
        if (shownOnce) {
            if (isModal())
                QCoreApplication.processEvents();
        } else if (progress == 0) {
            startNanos = System.nanoTime();
            return;
        } else {
            long elapsed = (System.nanoTime() - startNanos) / 1000000L;
            boolean needShow = elapsed >= minimumDuration;
            if (!needShow && elapsed > 50 && progress > minimum) {
                long estimate = elapsed * (maximum - progress) / (progress - minimum);
                needShow = estimate >= minimumDuration;
            }
            if (needShow) {
                show();
                shownOnce = true;
            }
        }
        if (progress == maximum && autoReset)
            reset();
    }

    /** Back to the start: hidden (with autoClose), value minimum - 1, not canceled. */
    public void reset() {
        if (autoClose || forceHide)
            hide();
        value = minimum - 1;
        wasCanceled = false;
        shownOnce = false;
    }

    /** Resets and hides the dialog and marks it canceled; it does not emit canceled. */
    public void cancel() {
        forceHide = true;
        reset();
        forceHide = false;
        wasCanceled = true;
    }

    /** Closing the dialog counts as pressing Cancel. */
    @Override
    protected void closeEvent(QCloseEvent event) {
        canceled.emit();
        super.closeEvent(event);
    }
}
