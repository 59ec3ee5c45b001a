// Stand-in for Qt Jambi 4 (served nowhere): how a widget likes to grow or shrink in a layout.
package com.trolltech.qt.gui;

import com.trolltech.qt.QtEnumerator;

public class QSizePolicy {
    public enum Policy implements QtEnumerator {
        Minimum(1), Preferred(5), Expanding(7), Ignored(13);

        private final int v;

        Policy(int v) {
            this.v = v;
        }

        public int value() {
            return v;
        }
    }

    private Policy horizontal, vertical;

    public QSizePolicy() {
        // Qt's default constructor gives Fixed in both directions; this stub gives Preferred.
        this(Policy.Preferred, Policy.Preferred);
    }

    public QSizePolicy(Policy horizontal, Policy vertical) {
        this.horizontal = horizontal;
        this.vertical = vertical;
    }

    public Policy horizontalPolicy() {
        return horizontal;
    }

    public Policy verticalPolicy() {
        return vertical;
    }

    public void setHorizontalPolicy(Policy p) {
        horizontal = p;
    }

    public void setVerticalPolicy(Policy p) {
        vertical = p;
    }
}
