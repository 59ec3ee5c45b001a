package com.lanvevex.commons.ui.commonpages;

/**
 * The conversion window as seen by its settings pages (BasicPage).
 */
public interface ConvertInterface {

	/** Kind of files converted: 0 photo, 1 audio, 2 and 3 video. */
	int getMode();

	/** Recomputes the estimated size of the output files after a setting changed. */
	void estimateFilesSize();

	/** Reloads the preview of the selected file with the current settings. */
	void loadPreviewSelected();

	/** Called when the user picks another output format. */
	void formatChanged(String format);
}
