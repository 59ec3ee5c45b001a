// Stand-in for Qt Jambi 4 (served nowhere): an exclusive set of buttons with ids.
package com.trolltech.qt.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.trolltech.qt.core.QObject;

public class QButtonGroup extends QObject {
    private final List<QAbstractButton> buttons = new ArrayList<QAbstractButton>();
    private final Map<QAbstractButton, Integer> ids = new HashMap<QAbstractButton, Integer>();
    /**
     * Fixed at true with no setter here, whereas Qt's QButtonGroup can be made non-exclusive.
     */
    private final boolean exclusive = true;
    private QAbstractButton checkedButton;
    private int nextId = -2;

    public QButtonGroup() {
    }

    public QButtonGroup(QObject parent) {
        super(parent);
    }

    public void addButton(QAbstractButton button) {
        addButton(button, nextId--);
    }

    /**
     * An id of -1 is stored as given here, whereas Qt assigns an automatic negative id from -2
     * down for -1.
     */
    public void addButton(QAbstractButton button, int id) {
        if (button.group != null && button.group != this)
            button.group.removeButton(button);
        if (!buttons.contains(button))
            buttons.add(button);
        ids.put(button, id);
        button.group = this;
        if (button.isChecked()) {
            if (exclusive && checkedButton != null && checkedButton != button)
                checkedButton.uncheckByGroup();
            checkedButton = button;
        }
    }

    public void removeButton(QAbstractButton button) {
        if (buttons.remove(button)) {
            ids.remove(button);
            button.group = null;
            if (checkedButton == button)
                checkedButton = null;
        }
    }

    public List<QAbstractButton> buttons() {
        return new ArrayList<QAbstractButton>(buttons);
    }

    boolean exclusive() {
        return exclusive;
    }

    void uncheckedChanged(QAbstractButton button) {
        if (checkedButton == button)
            checkedButton = null;
    }

    void checkedChanged(QAbstractButton button) {
        QAbstractButton previous = checkedButton;
        checkedButton = button;
        if (exclusive && previous != null && previous != button)
            previous.uncheckByGroup();
    }
}
