// Stand-in for Qt Jambi 4 (served nowhere): a titled group; when checkable and unchecked its children are disabled.
package com.trolltech.qt.gui;

public class QGroupBox extends QWidget {
    public final Signal1<Boolean> toggled = new Signal1<Boolean>();

    private String title = "";
    private boolean checkable, checked = true;

    public QGroupBox() {
        this((QWidget) null);
    }

    public QGroupBox(QWidget parent) {
        super(parent);
    }

    public QGroupBox(String title) {
        this(title, null);
    }

    public QGroupBox(String title, QWidget parent) {
        super(parent);
        setTitle(title);
    }

    public void setTitle(String title) {
        this.title = title == null ? "" : title;
    }

    public String title() {
        return title;
    }

    /** Making it checkable checks it. */
    public void setCheckable(boolean on) {
        checkable = on;
        if (on)
            setChecked(true);
    }

    public boolean isCheckable() {
        return checkable;
    }

    /** Only a checkable group box changes; emits toggled when the state differs. */
    public void setChecked(boolean on) {
        if (!checkable || on == checked)
            return;
        checked = on;
        toggled.emit(on);
    }

    public boolean isChecked() {
        return checkable && checked;
    }

    @Override
    boolean enablesChildren() {
        return super.enablesChildren() && (!checkable || checked);
    }
}
