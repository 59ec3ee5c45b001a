package com.lanvevex.commons.ui.commonpages;

/**
 * A page whose name pattern is edited through a TagsChooser: the chooser adds and removes tags
 * in the pattern and asks for the preview of the result to be refreshed.
 */
public interface PreviewUpdater {

	void updatePreview();

	/** Inserts the tag into the pattern, at the cursor. */
	void insertTag(String tag);

	/** Removes the tag from the pattern. */
	void removeTag(String tag);
}
