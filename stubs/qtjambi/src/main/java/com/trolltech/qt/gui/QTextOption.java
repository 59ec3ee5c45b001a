// Stand-in for Qt Jambi 4 (served nowhere): text layout options for QPainter.drawText (alignment, wrap mode).
package com.trolltech.qt.gui;

import com.trolltech.qt.QtEnumerator;
import com.trolltech.qt.core.Qt;

public class QTextOption {
    public enum WrapMode implements QtEnumerator {
        /**
         * Only two of Qt's five wrap modes, and no setter, so wrapMode() always reports WordWrap.
         */
        NoWrap(0), WordWrap(1);

        private final int v;

        WrapMode(int v) {
            this.v = v;
        }

        public int value() {
            return v;
        }
    }

    private int alignment = 0x0001; // AlignLeft
    private WrapMode wrapMode = WrapMode.WordWrap;

    public QTextOption() {
    }

    public Qt.Alignment alignment() {
        return new Qt.Alignment(alignment);
    }

    public void setAlignment(Qt.Alignment a) {
        alignment = a == null ? 0 : a.value();
    }

    public void setAlignment(Qt.AlignmentFlag... flags) {
        int v = 0;
        for (Qt.AlignmentFlag f : flags)
            v |= f.value();
        alignment = v;
    }

    public WrapMode wrapMode() {
        return wrapMode;
    }

    int alignmentValue() {
        return alignment;
    }
}
