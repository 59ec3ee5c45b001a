// Stand-in for Qt Jambi 4 (served nowhere): a popup menu holding actions; headless nobody picks an entry, so exec() returns null.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QPoint;
import com.trolltech.qt.core.Qt;

public class QMenu extends QWidget {
    private static final int POPUP = 0x9;

    private final QAction menuAction;

    public QMenu() {
        this((QWidget) null);
    }

    public QMenu(QWidget parent) {
        super(parent, new Qt.WindowFlags(POPUP));
        menuAction = new QAction(this);
        menuAction.menu = this;
    }

    public void setTitle(String title) {
        menuAction.setText(title);
    }

    public String title() {
        return menuAction.text();
    }

    /** The action that stands for this menu in a menu bar or a parent menu. */
    public QAction menuAction() {
        return menuAction;
    }

    public QAction addMenu(QMenu menu) {
        addAction(menu.menuAction());
        return menu.menuAction();
    }

    public QAction addAction(String text) {
        QAction action = new QAction(text, this);
        addAction(action);
        return action;
    }

    public QAction addAction(QIcon icon, String text) {
        QAction action = addAction(text);
        action.setIcon(icon);
        return action;
    }

    public QAction addSeparator() {
        QAction a = new QAction(this);
        a.separator = true;
        addAction(a);
        return a;
    }

    /** Removes every action; the ones the menu owns are disposed, as Qt deletes them. */
    public void clear() {
        for (QAction a : actions()) {
            removeAction(a);
            if (a.parent() == this && a != menuAction)
                a.dispose();
        }
    }

    /** Shows the menu and waits for a choice; headless there is none, so the result is null. */
    public QAction exec(QPoint pos) {
        return null;
    }
}
