/*
 * Thumbnail view that satisfies the Selection interface with empty bodies: the action methods do
 * nothing, and selection() and getCurrentPath() return null.
 */
package com.lanvevex.commons.ui.select;

import com.lanvevex.commons.ui.thumbview.ThumbView;
import com.trolltech.qt.gui.QWidget;

import java.util.List;

public class SelectionThumbView extends ThumbView implements Selection{

	public SelectionThumbView(QWidget parent) {
		super(parent);
	}

	public void deleteSelection() {

	}

	public void selectNext() {

	}

	public void selectPrevious() {

	}

	public String getCurrentPath() {

		return null;
	}

	public void addSelection(List<String> list, boolean wait_cursor) {

	}

	public List<String> selection() {
		return null;
	}

}
