// Stand-in for Qt Jambi 4 (served nowhere): the desktop, a fixed headless screen of 1920x1080.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QRect;

public class QDesktopWidget extends QWidget {
    static final int SCREEN_WIDTH = 1920, SCREEN_HEIGHT = 1080, TASKBAR_HEIGHT = 40;

    public QDesktopWidget() {
        resize(SCREEN_WIDTH, SCREEN_HEIGHT);
    }

    public QRect screenGeometry() {
        return new QRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
    }

}
