// Stand-in for Qt Jambi 4 (served nowhere): an action (menu entry) with text, icon, shortcut and check state; trigger() emits triggered.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QObject;

public class QAction extends QObject {
    public final Signal1<Boolean> triggered = new Signal1<Boolean>();
    public final Signal1<Boolean> toggled = new Signal1<Boolean>();

    private String text = "", toolTip;
    private QIcon icon;
    private QKeySequence shortcut = new QKeySequence("");
    private boolean checkable, checked, enabled = true, visible = true;
    boolean separator;
    QActionGroup group;
    QMenu menu;

    public QAction(QObject parent) {
        super(parent);
    }

    public QAction(String text, QObject parent) {
        super(parent);
        setText(text);
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    public String text() {
        return text;
    }

    public void setIcon(QIcon icon) {
        this.icon = icon;
    }

    public QIcon icon() {
        return icon;
    }

    public void setToolTip(String tip) {
        toolTip = tip;
    }

    /** The text (without '&' markers) unless a tool tip was set. */
    public String toolTip() {
        return toolTip != null ? toolTip : text.replace("&", "");
    }

    public void setShortcut(String key) {
        setShortcut(new QKeySequence(key));
    }

    public void setShortcut(QKeySequence key) {
        shortcut = key;
    }

    public QKeySequence shortcut() {
        return shortcut;
    }

    public void setCheckable(boolean on) {
        checkable = on;
    }

    public boolean isCheckable() {
        return checkable;
    }

    /** Emits toggled when the state changes; checking it unchecks the others of an exclusive group. */
    public void setChecked(boolean on) {
        if (!checkable || on == checked)
            return;
        checked = on;
        if (group != null)
            group.checkedChanged(this);
        toggled.emit(on);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setEnabled(boolean on) {
        enabled = on;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setVisible(boolean on) {
        visible = on;
    }

    public boolean isVisible() {
        return visible;
    }

    public QMenu menu() {
        return menu;
    }

    /** As a user would: the check state moves on (the checked action of an exclusive group stays checked), then triggered(checked). */
    public void trigger() {
        if (!isEnabled())
            return;
        if (checkable && !(checked && group != null && group.isExclusive()))
            setChecked(!checked);
        triggered.emit(checked);
    }
}
