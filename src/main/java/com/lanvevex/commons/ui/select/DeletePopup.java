package com.lanvevex.commons.ui.select;

import com.lanvevex.commons.T;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QMenu;

/**
 * Context menu of a SelectionView: removes the selected entries, or all of them, from the
 * selection. The files themselves are not touched.
 */
public class DeletePopup extends QMenu {

	private SelectionView view;

	/**
	 * Builds the menu entries for the view. Must be called once before the menu is shown.
	 */
	public void initialize(SelectionView view) {
		this.view = view;
		QAction actionDelete = addAction(new QIcon("classpath:iconshock/48/trash_48.png"), T.tr("Remove_from_selection"));
		actionDelete.triggered.connect(this, "deleteSelection()");
		QAction actionClearAll = addAction(T.tr("Clear_all"));
		actionClearAll.triggered.connect(this, "deleteAll()");
	}

	public void deleteSelection() {
		view.deleteSelection();
	}

	public void deleteAll() {
		view.deleteAll();
	}
}
