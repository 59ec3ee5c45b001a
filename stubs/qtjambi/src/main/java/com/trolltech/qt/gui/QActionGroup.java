// Stand-in for Qt Jambi 4 (served nowhere): a group of actions of which at most one is checked.
package com.trolltech.qt.gui;

import java.util.ArrayList;
import java.util.List;

import com.trolltech.qt.core.QObject;

public class QActionGroup extends QObject {
    private final List<QAction> actions = new ArrayList<QAction>();
    /**
     * Fixed at true with no setter here, whereas Qt's QActionGroup can be made non-exclusive.
     */
    private final boolean exclusive = true;
    private QAction checked;

    public QActionGroup(QObject parent) {
        super(parent);
    }

    public QAction addAction(QAction a) {
        if (a.group != null && a.group != this)
            a.group.actions.remove(a);
        if (!actions.contains(a))
            actions.add(a);
        a.group = this;
        if (a.isChecked())
            checkedChanged(a);
        return a;
    }

    boolean isExclusive() {
        return exclusive;
    }

    void checkedChanged(QAction a) {
        if (a.isChecked()) {
            QAction previous = checked;
            checked = a;
            if (exclusive && previous != null && previous != a)
                previous.setChecked(false);
        } else if (a == checked) {
            checked = null;
        }
    }
}
