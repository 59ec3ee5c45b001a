// Stand-in for Qt Jambi 4 (served nowhere): the base of the look-and-feel styles (nothing is drawn headless).
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QObject;

public abstract class QStyle extends QObject {
}
