// Stand-in for Qt Jambi 4 (served nowhere): a main window's menu bar; its entries are the actions added to it (usually menus' menuAction()).
package com.trolltech.qt.gui;

public class QMenuBar extends QWidget {
    public QMenuBar() {
        this(null);
    }

    public QMenuBar(QWidget parent) {
        super(parent);
    }
}
