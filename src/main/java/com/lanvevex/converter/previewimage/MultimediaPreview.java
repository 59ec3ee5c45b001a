package com.lanvevex.converter.previewimage;

import com.lanvevex.converter.conversion.parameters.ConvertParameters;
import com.trolltech.qt.gui.QImage;
import com.trolltech.qt.gui.QStackedWidget;

/**
 * The preview dock of the converter window: a stack with a loading page and the preview page,
 * specialised for images, audio and video.
 */
public abstract class MultimediaPreview extends QStackedWidget {

	/** Shows the file as it will be converted with these parameters. */
	public abstract void loadPreview(String path, ConvertParameters params);

	/** Forgets the file and shows the empty (or, unregistered, the buy) preview. */
	public abstract void clearPreview();

	/** Switches from the loading page back to the preview. */
	public abstract void showMyPreview();

	/** The file shown, or null. */
	public abstract String getPath();

	/** Shows the file again after the parameters changed. */
	public abstract void updatePreview();

	public abstract void setPreview(QImage img);

	/** Opens the full-size quality preview; connected by name to the toolbar button. */
	public abstract void on_qualitypreview_clicked();
}
