// Stand-in for Qt Jambi 4 (served nowhere): the Plastique look-and-feel, set with QApplication.setStyle.
package com.trolltech.qt.gui;

public class QPlastiqueStyle extends QStyle {
    public QPlastiqueStyle() {
    }
}
