package com.lanvevex.commons.ui.video;

import com.trolltech.qt.QSignalEmitter;
import com.trolltech.qt.gui.QWidget;

/**
 * Base for choosers that turn a format and the user's picks into a parameter string.
 */
public abstract  class MultimediaFormatChooser extends QWidget {
	
	public QSignalEmitter.Signal0 changed = new QSignalEmitter.Signal0(this);

	public abstract String getSelectedParams();

	public abstract void setFormat(String format);
}
