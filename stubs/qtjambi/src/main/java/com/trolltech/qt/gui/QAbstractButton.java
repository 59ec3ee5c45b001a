// Stand-in for Qt Jambi 4 (served nowhere): a button with text, icon, check state (exclusive among auto-exclusive siblings or in a QButtonGroup) and click signals.
package com.trolltech.qt.gui;

import java.util.ArrayList;
import java.util.List;

import com.trolltech.qt.core.QObject;
import com.trolltech.qt.core.QSize;

public abstract class QAbstractButton extends QWidget {
    public final Signal1<Boolean> clicked = new Signal1<Boolean>();
    public final Signal1<Boolean> toggled = new Signal1<Boolean>();
    public final Signal0 pressed = new Signal0();
    public final Signal0 released = new Signal0();

    private String text = "";
    private QIcon icon;
    private QSize iconSize = new QSize(16, 16);
    private QKeySequence shortcut = new QKeySequence("");
    private boolean checkable, checked;
    boolean autoExclusive;
    QButtonGroup group;

    protected QAbstractButton(QWidget parent) {
        super(parent);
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

    /**
     * Gives null until an icon is set, unlike Qt Jambi, whose icon() returns an empty QIcon
     * object.
     */
    public QIcon icon() {
        return icon;
    }

    public void setIconSize(QSize size) {
        iconSize = size;
    }

    public QSize iconSize() {
        return iconSize;
    }

    public void setShortcut(QKeySequence key) {
        // Only stores the sequence: unlike Qt, pressing the keys never clicks the button in this
        // stub.
        shortcut = key;
    }

    public void setShortcut(String key) {
        setShortcut(new QKeySequence(key));
    }

    public QKeySequence shortcut() {
        return shortcut;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public boolean isCheckable() {
        return checkable;
    }

    public boolean isChecked() {
        return checked;
    }

    /** Emits toggled when the state changes; the checked button of an exclusive set cannot be unchecked. */
    public void setChecked(boolean on) {
        if (!checkable || on == checked)
            return;
        if (!on && exclusive() && checkedPeer() == this)
            return;
        checked = on;
        if (on) {
            if (group != null)
                group.checkedChanged(this);
            else if (autoExclusive)
                for (QAbstractButton b : peers())
                    if (b != this && b.checked)
                        b.setCheckedInternal(false);
        } else if (group != null) {
            group.uncheckedChanged(this);
        }
        toggled.emit(on);
    }

    private void setCheckedInternal(boolean on) {
        if (checked == on)
            return;
        checked = on;
        toggled.emit(on);
    }

    void uncheckByGroup() {
        setCheckedInternal(false);
    }

    /** A user click: pressed, released, the check state moves on, then clicked(checked). */
    public void click() {
        if (!isEnabled())
            return;
        pressed.emit();
        released.emit();
        if (checkable)
            setChecked(!checked);
        clicked.emit(checked);
    }

    private boolean exclusive() {
        if (group != null)
            return group.exclusive();
        return autoExclusive && peers().size() > 1;
    }

    private QAbstractButton checkedPeer() {
        for (QAbstractButton b : peers())
            if (b.checked)
                return b;
        return null;
    }

    /** The buttons sharing the exclusive set of this one: its group, or auto-exclusive siblings without a group. */
    private List<QAbstractButton> peers() {
        if (group != null)
            return group.buttons();
        List<QAbstractButton> out = new ArrayList<QAbstractButton>();
        QWidget p = parentWidget();
        if (p == null || !autoExclusive) {
            out.add(this);
            return out;
        }
        for (QObject o : p.children())
            if (o instanceof QAbstractButton && ((QAbstractButton) o).autoExclusive && ((QAbstractButton) o).group == null)
                out.add((QAbstractButton) o);
        return out;
    }
}
