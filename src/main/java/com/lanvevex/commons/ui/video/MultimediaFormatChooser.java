package com.lanvevex.commons.ui.video;

import com.lanvevex.commons.parameters.BasicParameters;
import com.trolltech.qt.QSignalEmitter;
import com.trolltech.qt.gui.QWidget;

/**
 * Base for choosers that turn a format and the user's picks into a parameter string.
 */
public abstract  class MultimediaFormatChooser extends QWidget {
	
	public QSignalEmitter.Signal0 changed = new QSignalEmitter.Signal0(this);

	public MultimediaFormatChooser(QWidget parent) {
		super(parent);
	}

	public abstract String getSelectedParams();

	/**
	 * Setting the format is a format change, unless the chooser handles it itself.
	 */
	public void setFormat(String format) {
		formatChanged(format);
	}

	/**
	 * Fills the given params with the user's choices and returns them.
	 */
	public abstract BasicParameters getBasicParameters(BasicParameters params);

	/**
	 * Shows the choices held in params.
	 */
	public abstract void setBasicParams(BasicParameters params);

	public abstract void formatChanged(String format);

	public abstract void init();

	public abstract void hideOrShowDependingFormat();
}
