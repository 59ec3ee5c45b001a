// Stand-in for Qt Jambi 4 (served nowhere): the GUI application; the event loop is QCoreApplication's.
package com.trolltech.qt.gui;

import java.util.ArrayList;
import java.util.List;

import com.trolltech.qt.core.QCoreApplication;

public class QApplication extends QCoreApplication {
    private static final List<QCursor> cursors = new ArrayList<QCursor>();
    private static QDesktopWidget desktop;
    private static QClipboard clipboard;
    private static QStyle style;

    protected QApplication(String[] args) {
        super(args);
    }

    public static void initialize(String[] args) {
        if (instance() == null)
            new QApplication(args);
    }

    public static QApplication instance() {
        return (QApplication) QCoreApplication.instance();
    }

    public static synchronized QDesktopWidget desktop() {
        if (desktop == null)
            desktop = new QDesktopWidget();
        return desktop;
    }

    public static synchronized QClipboard clipboard() {
        if (clipboard == null)
            clipboard = new QClipboard();
        return clipboard;
    }

    public static void setOverrideCursor(QCursor cursor) {
        cursors.add(cursor);
    }

    public static void restoreOverrideCursor() {
        if (!cursors.isEmpty())
            cursors.remove(cursors.size() - 1);
    }

    public static void setStyle(QStyle s) {
        style = s;
    }

    public static QStyle style() {
        return style;
    }

    /** As Qt's quitOnLastWindowClosed: when the last shown window closes, the event loop quits. */
    static void emitLastWindowClosed() {
        if (inExec())
            quit();
    }

    /** Closes every top-level widget that is shown. */
    public static void closeAllWindows() {
        for (QWidget w : QWidget.topLevelWidgets())
            w.close();
    }
}
