// Stand-in for Qt Jambi 4 (served nowhere): one entry of a QListWidget (text, icon, tool tip, flags).
package com.trolltech.qt.gui;

import com.trolltech.qt.core.Qt;

/**
 * Tool tip, icon and flags are only stored here; nothing is drawn or shown, whereas Qt displays
 * them in the list view.
 */
public class QListWidgetItem {
    QListWidget view;
    String text = "";
    QIcon icon;
    String toolTip;
    Qt.ItemFlags flags = new Qt.ItemFlags(Qt.ItemFlag.ItemIsSelectable, Qt.ItemFlag.ItemIsUserCheckable, Qt.ItemFlag.ItemIsEnabled,
            Qt.ItemFlag.ItemIsDragEnabled);

    public QListWidgetItem() {
    }

    public QListWidgetItem(QListWidget view) {
        if (view != null)
            view.insertItem(view.count(), this);
    }

    public QListWidgetItem(String text, QListWidget view) {
        this.text = text == null ? "" : text;
        if (view != null)
            view.insertItem(view.count(), this);
    }

    public String text() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        changed();
    }

    public QIcon icon() {
        return icon;
    }

    public void setIcon(QIcon icon) {
        this.icon = icon;
        changed();
    }

    public void setToolTip(String toolTip) {
        this.toolTip = toolTip;
        changed();
    }

    public void setFlags(Qt.ItemFlag... flags) {
        this.flags = new Qt.ItemFlags(flags);
        changed();
    }

    public void setSelected(boolean select) {
        if (view != null)
            view.setItemSelected(this, select);
    }

    private void changed() {
        if (view != null)
            view.itemChanged(this);
    }
}
