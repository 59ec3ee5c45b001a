/*
 * Holds two views of the same file selection, a table at index 0 and a thumbnail grid at index 1,
 * and keeps them in step. The table is the main source: selection(), row() and navigation read it,
 * while moves and deletes go to both views. Current-row changes are mirrored between the views and
 * then passed on to the owning SelectWidget. The thumbnail side is wired only while the thumbnail
 * page is shown, via thumbs_selected and list_selected.
 */
package com.lanvevex.converter.selection;

import com.lanvevex.commons.ABTesting;
import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.DynamicConfig;
import com.lanvevex.commons.ui.select.SelectionTableModel;
import com.lanvevex.commons.ui.thumbview.ThumbView;
import com.lanvevex.converter.Main;
import com.lanvevex.converter.conversion.parameters.ConvertParameters;
import com.lanvevex.converter.previewimage.QualityPreview;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.gui.QAbstractItemView;
import com.trolltech.qt.gui.QStackedWidget;

import java.util.ArrayList;
import java.util.List;

public class SelectStack extends QStackedWidget {
	
	public SelectionView listSelection;
	public ThumbView thumbSelection;
	
	/**
	 * Owning widget that receives forwarded selection changes and whose sliders follow the active
	 * page.
	 */
	private SelectWidget parent;
	
	
	public SelectStack(SelectWidget parent) {
		this.parent = parent;

		List<SelectionTableModel.COLUMNS> columns = new ArrayList<SelectionTableModel.COLUMNS>();
		columns.add(SelectionTableModel.COLUMNS.FILENAME);
		columns.add(SelectionTableModel.COLUMNS.FILETYPE);
		columns.add(SelectionTableModel.COLUMNS.FILESIZE);
		
		thumbSelection = new ThumbView(parent, Main.info, true);
		thumbSelection.viewport().setAcceptDrops(true);
    	thumbSelection.setAcceptDrops(true);
    	thumbSelection.setDropIndicatorShown(true);
    	thumbSelection.setDragDropMode(QAbstractItemView.DragDropMode.DragDrop);
		
		listSelection = new SelectionView(parent, columns, this);
		
		// index 0: list, index 1: thumbnails
		addWidget(listSelection);
		addWidget(thumbSelection);

		// Connected for the whole lifetime, unlike the thumbnail signal, which thumbs_selected and
		// list_selected attach and detach.
		listSelection.selectionModel().currentChanged.connect(this, "onSelectionChanged(QModelIndex, QModelIndex)");

		setCurrentIndex(0);
	}
	
	// keeps the thumbnail view in sync with the list
	public void onSelectionChanged(QModelIndex current, QModelIndex previous) {
		
		QModelIndex thumb = thumbSelection.currentIndex();
		if (current == null) return;
		// Only moves the thumbnail cursor when the rows differ; once the thumbnail signal is
		// connected, this stops the two handlers from triggering each other endlessly.
		if (thumb == null || thumb.row() != current.row()) {
			thumbSelection.setCurrentIndex(current);
		}
		parent.onSelectionChanged(current, previous);
	}
	
	// keeps the list in sync with the thumbnail view
	public void onSelectionChanged2(QModelIndex current, QModelIndex previous) {
		QModelIndex list = listSelection.currentIndex();
		
		if (current == null) return;
		int row = current.row();
		if (list == null || list.row() != row) {
			listSelection.selectRow(row);
		}
		parent.onSelectionChanged2(current, previous);
	}
	
	public void list_selected() {
		setCurrentIndex(0);
		// Drops every connection on these two thumbnail signals, so thumbnail clicks no longer
		// change the table while it is shown.
		thumbSelection.selectionModel().currentChanged.disconnect();
		thumbSelection.activated.disconnect();
		
		parent.setSlidersVisible(false);
	}
	
	public void thumbs_selected() {
		setCurrentIndex(1);
		thumbSelection.selectionModel().currentChanged.connect(this, "onSelectionChanged2(QModelIndex, QModelIndex)");
		parent.setSlidersVisible(true);
		
		// Thumbnails are rebuilt from the table's paths on each switch, which also catches up on
		// files added while thumbnails were off.
		if (selection().size() > 0) {
			thumbSelection.loadByFilenames(selection());
		}
	}
	
	public void showOneFromList(QModelIndex index) {
		ConvertParameters params = new ConvertParameters();
		
		QualityPreview.showOne(this, listSelection.selection(), index.row(), params, false);
	}
	public void showOneFromThumb(QModelIndex index) {
		ConvertParameters params = new ConvertParameters();
		
		QualityPreview.showOne(this, thumbSelection.selection(), index.row(), params, false);
	}
	
	public void selectPrevious() {
		 listSelection.selectPrevious();
	}
	
	public void selectNext() {
		 listSelection.selectNext();
	}
	
	public String getCurrentPathThumbs() {
		return thumbSelection.getCurrentPath();
	}
	
	public void addSelection(List<String> paths, boolean select) {

		listSelection.addSelection(paths, select);
		
		// With thumbnails off, the grid is not touched here; thumbs_selected loads it later.
		if (CommonConfig.instance().isShowThumbnails()) {
			System.out.println("thumbSelection.addByFilenames");
			thumbSelection.addByFilenames(paths, select);

		}
		if (select) {
			ABTesting.addtoselection(CommonConfig.instance().language(), Main.info.registryDir);
		}
	}
	
	public void deleteSelection() {
		listSelection.deleteSelection();
		// The grid is reloaded from the stored path list instead of removing the same rows itself.
		List<String> paths = DynamicConfig.instance().getPaths();
		thumbSelection.loadByFilenames(paths);
	}

	public void deleteAll() {
		listSelection.deleteAll();
		thumbSelection.deleteAll();
	}
	
	public List<String> selection() {
		return listSelection.selection();
	}
	
	public int row() {
		List<QModelIndex> indexes =	listSelection.selectionModel().selectedIndexes();
		if (indexes == null || indexes.size() < 1) return 0;
		// First selected index, or 0 when nothing is selected.
		return indexes.get(0).row();
	}
	
	public void moveUp() {
		// Both views move the item so their row order stays matched for the row-based syncing
		// above.
		listSelection.moveUp();
		thumbSelection.moveUp();
	}
	
	public void moveDown() {
		listSelection.moveDown();
		thumbSelection.moveDown();
	}
	
	public void setCurrentPathStrings(String path) {
		listSelection.setCurrentPath(path);
	}
	public String getCurrentPathStrings() {
		return listSelection.getCurrentPath();
	}
	
	
	public void setCurrentPathThumb(String path) {
		thumbSelection.setPathThumbnail(path);
	}
	

	public void resizeThumbs() {
		thumbSelection.resizeViews();	
	}
	
	public void selectAll() {
		listSelection.selectAll2();
	}
	
	public void selectNone() {
		listSelection.selectNone();
	}
	
	public void selectInvert() {
		listSelection.selectInvert();
	}
	
	
}
