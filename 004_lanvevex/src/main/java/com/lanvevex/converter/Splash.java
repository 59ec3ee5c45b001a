package com.lanvevex.converter;

import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QSplashScreen;

/**
 * Window with no title and no button, mainly to show a gif animation.
 */
public class Splash extends QSplashScreen {

  /**
   * Pending events are processed so that the image paints immediately, even while startup keeps
   * the GUI thread busy. This must be called on the GUI thread.
   */
  public void load(String fileName) {
    setPixmap(new QPixmap(fileName));
    show();
    QApplication.processEvents();
  }
}
