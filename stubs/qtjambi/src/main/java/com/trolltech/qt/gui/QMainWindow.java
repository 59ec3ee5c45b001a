// Stand-in for Qt Jambi 4 (served nowhere): a main window with a menu bar, a central widget and dock widgets.
package com.trolltech.qt.gui;

import java.util.LinkedHashMap;
import java.util.Map;

import com.trolltech.qt.core.Qt;

public class QMainWindow extends QWidget {
    private QMenuBar menuBar;
    private QWidget centralWidget;
    private final Map<QDockWidget, Qt.DockWidgetArea> docks = new LinkedHashMap<QDockWidget, Qt.DockWidgetArea>();

    public QMainWindow() {
        this(null);
    }

    public QMainWindow(QWidget parent) {
        this(parent, null);
    }

    public QMainWindow(QWidget parent, Qt.WindowFlags flags) {
        super(parent, flags);
    }

    /** Created on first use. */
    public QMenuBar menuBar() {
        if (menuBar == null)
            menuBar = new QMenuBar(this);
        return menuBar;
    }

    /** The widget becomes a child of the window; a previous central widget is disposed, as Qt deletes it. */
    public void setCentralWidget(QWidget w) {
        if (centralWidget != null && centralWidget != w)
            centralWidget.dispose();
        centralWidget = w;
        if (w != null)
            w.setParent(this);
    }

    public QWidget centralWidget() {
        return centralWidget;
    }

    public void addDockWidget(Qt.DockWidgetArea area, QDockWidget dock) {
        dock.setParent(this);
        docks.put(dock, area);
    }

}
