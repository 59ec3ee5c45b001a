/*
 * Shows the chosen files in a Qt table, one row per path, with the columns given at construction,
 * and keeps that list in step with the paths held by DynamicConfig. Dropped files or folders are
 * filtered through the parent's isAccepted and handed to its addToSelection. addSelection
 * registers paths with DynamicConfig and reads their metadata on a new thread, then applies the
 * rows on the Qt thread through invokeLater. Deletions change the model first, then write the
 * remaining paths back to DynamicConfig and notify the parent through endAddToSelection.
 * selectPrevious and selectNext move the current row and wrap around at either end.
 */
package com.lanvevex.commons.ui.select;

import static com.trolltech.qt.gui.QItemSelectionModel.SelectionFlag.ClearAndSelect;
import static com.trolltech.qt.gui.QItemSelectionModel.SelectionFlag.Select;
import static com.trolltech.qt.gui.QItemSelectionModel.SelectionFlag.SelectCurrent;

import com.lanvevex.commons.DynamicConfig;
import com.lanvevex.commons.metadata.MetadataMap;
import com.lanvevex.commons.ui.select.SelectionTableModel.COLUMNS;
import com.lanvevex.commons.util.FileUtil;
import com.trolltech.qt.core.QDir;
import com.trolltech.qt.core.QDirIterator;
import com.trolltech.qt.core.QMimeData;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.QPoint;
import com.trolltech.qt.core.QUrl;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAbstractItemView;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QContextMenuEvent;
import com.trolltech.qt.gui.QDragEnterEvent;
import com.trolltech.qt.gui.QDragMoveEvent;
import com.trolltech.qt.gui.QDropEvent;
import com.trolltech.qt.gui.QHeaderView.ResizeMode;
import com.trolltech.qt.gui.QTableView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

public class SelectionView extends QTableView implements Selection {

	private final static Logger logger = Logger.getLogger(SelectionView.class);
	/**
	 * Context menu shown on right-click, initialized with this view.
	 */
	private DeletePopup popup;
	public SelectionTableModel model;
	private final AddDelete parent;
	/**
	 * Column order for every row: buildDataList emits one string per entry, and setData finds a
	 * column's position here, so a column missing from this list can't be written.
	 */
	private List<COLUMNS> lColumns;

	public SelectionView(AddDelete parent, List<COLUMNS> lColumns) {
		this.parent = parent;
		this.lColumns = lColumns;
		popup = new DeletePopup();
		popup.initialize(this);
		// Whole-row selection lets deleteSelection collect row numbers from whichever cell indexes
		// end up selected.
		setSelectionMode( SelectionMode.ExtendedSelection );
		setSelectionBehavior(SelectionBehavior.SelectRows);
		horizontalHeader().setResizeMode(ResizeMode.ResizeToContents);
		
		model = new SelectionTableModel(lColumns);
		setModel(model);

		setAcceptDrops(true);
		setDropIndicatorShown(true);
		setDragDropMode(QAbstractItemView.DragDropMode.DragDrop);
	}
	
	/**
	 * Only drags carrying URLs are accepted. A drag whose source is one of this view's children is
	 * forced to a move, while drags from elsewhere keep the action their source proposed.
	 */
	public void dragEnterEvent(QDragEnterEvent event){
		if (event.mimeData().hasUrls()) {
			if (children().contains(event.source())) {
				event.setDropAction(Qt.DropAction.MoveAction);
				event.accept();
			}
			else {
				event.acceptProposedAction();
			}
		}
		else {
			event.ignore();
		}
	}
	
	/**
	 * Applies the same URL and source test as dragEnterEvent each time the drag moves over the
	 * view.
	 */
	public void dragMoveEvent(QDragMoveEvent event){
		QMimeData mime = event.mimeData();
		if (mime.hasUrls()) {
			if (children().contains(event.source())) {
				event.setDropAction(Qt.DropAction.MoveAction);
				event.accept();
			}
			else {
				event.acceptProposedAction();
			}
		}
		else {
			event.ignore();
		}		
	}
	
	public void dropEvent(QDropEvent event){
		if (event.mimeData().hasUrls()) {
			QMimeData mime = event.mimeData();
			List<QUrl> lUrls = mime.urls();
			List<String> lPaths = new ArrayList<String>();
			for (QUrl url: lUrls) {
				// Each URL becomes a local path. A directory adds its accepted files through
				// addFolder, which calls addToSelection itself, and the path is then tested with
				// isAccepted like any file.
				String filename = url.toLocalFile();
				File f = new File(filename);
				if (f.isDirectory()) {
					addFolder(filename);
				}
				if (parent.isAccepted(filename)) {
					lPaths.add(filename);
				}
			}
			
			// All accepted paths from this drop go to the parent in one call, even when the list
			// is empty.
			parent.addToSelection(lPaths);

			if (children().contains(event.source())) {
				event.setDropAction(Qt.DropAction.MoveAction);
				event.accept();
			}
			else {
				event.acceptProposedAction();
			}
		}
		else {
			event.ignore();
		}		
	}

	/**
	 * Lists the files directly inside the folder, since QDirIterator is built without the
	 * Subdirectories flag, keeps those the parent accepts and passes them on as a separate batch.
	 */
	private void addFolder(String foldername) {
		List<String> lPaths = new ArrayList<String>();
		QDir.Filters onlyFiles = new QDir.Filters();
		onlyFiles.set(QDir.Filter.NoDotAndDotDot);
		onlyFiles.set(QDir.Filter.Files);
		QDirIterator it = new QDirIterator(foldername, onlyFiles);
		while (it.hasNext()) {
			String filename = it.next();
			if (parent.isAccepted(filename)) {
				lPaths.add(filename);
			}
		}
		parent.addToSelection(lPaths);
	}

	@Override
	public void addSelection(final List<String> lListToAdd, boolean wait_cursor){
		// DynamicConfig.addPaths and the metadata reads in createData run on a new thread. The
		// list returned by addPaths, not lListToAdd, is what gets shown and what later reaches
		// endAddToSelection.
		Thread t = new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					final List<String> lList = DynamicConfig.instance().addPaths(lListToAdd);
					final List<List<String>> data = createData(lList);
					// Model and selection changes are made on the Qt thread, so the prepared rows
					// are applied through invokeLater.
					QApplication.invokeLater(new Runnable(){
						@Override
						public void run() {
							try {
								// The row count before adding tells whether the table was empty;
								// only then is the first row made current, so an existing choice
								// is left alone.
								int s = model.selection().size();
								model.addSelection(data);
								// force QT to redraw immediately
								QApplication.processEvents();
								if (s==0) {
									// indexAt(5,5) takes the cell under a point just inside the
									// viewport's top-left corner, which is the first visible row.
									QModelIndex qmi = indexAt(new QPoint(5,5));
									selectionModel().select(qmi, ClearAndSelect);
									selectionModel().setCurrentIndex(qmi, ClearAndSelect);
								}
								parent.endAddToSelection(lList);
							
								// auto resize the columns, then let the user resize them
								horizontalHeader().setResizeMode(ResizeMode.ResizeToContents);
								QApplication.processEvents();
								horizontalHeader().setResizeMode(ResizeMode.Interactive);
							} catch (Throwable t) {
								logger.error(t.getMessage(), t);
							}
						}
					});
				} catch (Throwable t) {
					logger.error(t.getMessage(), t);
				}
			}
		});
		t.start();
	}

	/**
	 * Builds one list of cell strings per path, in lColumns order. With metadata, an empty type
	 * falls back to the upper-cased extension, an empty size to the file's length formatted by
	 * FileUtil, and the status starts as Waiting.... Without metadata, clip.mp4 gets type MP4, and
	 * duration, width, height and status are empty.
	 */
	private List<List<String>> createData(List<String> lList) {
		List<List<String>> lListData = new ArrayList<List<String>>();
		for (String filename: lList) {
			MetadataMap hmMeta = DynamicConfig.instance().getMetadatas(filename);
			List<String> data = null;
			if (hmMeta != null) {
				String filetype = hmMeta.getFileType();
				if (filetype.length()==0) {
					filetype = FileUtil.getExtension(filename).toUpperCase();
				}
				String filesize = hmMeta.getFileSize();
				String duration = hmMeta.getDuration();
				String imagewidth = hmMeta.getImageWidth();
				String imageheight = hmMeta.getImageHeight();
				String summarystatus = "Waiting...";
				if (filesize.length()==0) {
					File f = new File(filename);
					filesize = FileUtil.getSizeString(f.length());
				}
				if (filetype.length()==0) {
					filetype = FileUtil.getExtension(filename).toUpperCase();
				}
				data = buildDataList(filename, filesize, filetype, duration, imagewidth, imageheight, summarystatus);
			}
			else {
				String filetype = FileUtil.getExtension(filename).toUpperCase();
				File f = new File(filename);
				String filesize = FileUtil.getSizeString(f.length());
				data = buildDataList(filename, filesize, filetype, "", "", "", "");
			}
			lListData.add(data);
		}
		return lListData;
	}

	/**
	 * A column matched by no branch gets an empty string, so each row has exactly lColumns.size()
	 * cells; columns [FILENAME, FILESIZE] yield [filename, filesize].
	 */
	private List<String> buildDataList(String filename, String filesize, String filetype, String duration, String imagewidth, 
			String imageheight, String summarystatus) {
		List<String> data = new ArrayList<String>();
		for (COLUMNS col: this.lColumns) {
			String str = "";
			if (COLUMNS.FILENAME.equals(col)) {
				str = filename;
			}
			else if (COLUMNS.DURATION.equals(col)) {
				str = duration;
			}
			else if (COLUMNS.FILESIZE.equals(col)) {
				str = filesize;
			}
			else if (COLUMNS.HEIGHT.equals(col)) {
				str = imageheight;
			}
			else if (COLUMNS.WIDTH.equals(col)) {
				str = imagewidth;
			}
			else if (COLUMNS.SUMMARY_STATUS.equals(col)) {
				str = summarystatus;
			}
			else if (COLUMNS.FILETYPE.equals(col)) {
				str = filetype;
			}
			data.add(str);
		}
		return data;
	}
	
	@Override
	public void deleteSelection() {
		List<QModelIndex> lIndexes = selectionModel().selection().indexes();
		if (lIndexes==null || lIndexes.size()==0) {
			return;
		}
		
		final QModelIndex onTopSelected;
		// The row just above the topmost selected row is taken before deleting, while its number
		// is still valid; deleting rows 3 and 5 makes row 2 current. If row 0 is among them,
		// onTopSelected stays null and the first visible row is chosen instead.
		if (findSmallestRow(lIndexes)>0) {
			// we can still select 'on top' of deleted rows
			int index = findSmallestRow(lIndexes)-1;
			onTopSelected = model().index(index, 0);
		}
		else {
			onTopSelected = null;
		}
		
		// The model deletes by row number, in ascending order and once per row.
		List<Integer> lRows = new ArrayList<Integer>();
		// The selection holds one index per selected cell, so a row spanning several columns shows
		// up several times here.
		for (QModelIndex qmi: lIndexes) {
			if (!lRows.contains(qmi.row())) {
				lRows.add(qmi.row());
			}
		}
		Collections.sort(lRows);
		model.deleteSelection(lRows);
		
		if (model.selection().size()==0) {
			parent.clearPreview();
		}
		else {
			if (onTopSelected==null) {
				QModelIndex qmi = indexAt(new QPoint(5,5));
				selectionModel().select(qmi, ClearAndSelect);
				selectionModel().setCurrentIndex(qmi, ClearAndSelect);
			}
			else {
				selectionModel().select(onTopSelected, ClearAndSelect);
				selectionModel().setCurrentIndex(onTopSelected, ClearAndSelect);
			}
		}
		
		// The paths left in the model replace DynamicConfig's list, and the parent is told later,
		// on the Qt event loop, with the list read back from DynamicConfig.
		DynamicConfig.instance().setPaths(selection());
		QApplication.invokeLater(new Runnable(){
			@Override
			public void run() {
				parent.endAddToSelection(DynamicConfig.instance().getPaths());
			}
		});
	}
	
	/**
	 * Clears every row, then follows the same steps as deleteSelection: preview cleared, the now
	 * empty list stored, parent notified later.
	 */
	public void deleteAll() {
		model.clear();
		parent.clearPreview();
		DynamicConfig.instance().setPaths(this.selection());
		QApplication.invokeLater(new Runnable(){
			@Override
			public void run() {
				parent.endAddToSelection(DynamicConfig.instance().getPaths());
			}
		});
	}

	/**
	 * Returns 0 for null and Integer.MAX_VALUE for an empty list; deleteSelection returns early on
	 * an empty list, so it never gets that value.
	 */
	private int findSmallestRow(List<QModelIndex> indexes) {
		if (indexes == null) {
			return 0;
		}
		int minRow = Integer.MAX_VALUE;
		for (QModelIndex qmi: indexes) {
			if (qmi.row() < minRow) {
				minRow = qmi.row();
			}
		}
		return minRow;
	}
	
	/**
	 * Right-click opens the delete popup at the cursor's screen position.
	 */
	public void contextMenuEvent(QContextMenuEvent cme) {
        popup.exec(cme.globalPos());
	}
	
	@Override
	public List<String> selection() {
		return model.selection();
	}
	
	/**
	 * Selects the first cell of the path's row with SelectCurrent; unlike selectNext it does not
	 * call setCurrentIndex.
	 */
	public void setCurrentPath(String path) {
		int row = model.getRowForFilename(path);
		System.out.println("SelectionView.setCurrentPath="+path);
		selectionModel().select(model.index(row,0), SelectCurrent);
	}

	@Override
	public String getCurrentPath() {
		// Returns null when there is no current index; otherwise the filename of that index's row.
		QModelIndex currentIndex = selectionModel().currentIndex();
		if (currentIndex == null) {
			return null;
		}
		int row = currentIndex.row();
		
		String str = model.getFilename(row);
		System.out.println("SelectionView.getCurrentPath=" + str);
		
		return str;
	}

	@Override
	public void selectPrevious() {
		QModelIndex currentIndex = selectionModel().currentIndex();
		if (currentIndex == null) {
			return;
		}
		int row = currentIndex.row();

		// Stepping up from row 0 wraps to the last row: with 4 rows, row 0 goes to 3.
		row--;
		if (row < 0) {
			row = model.rowCount(currentIndex)-1;
		}

		QModelIndex prevQmi = model.index(row, 0);
		selectionModel().select(prevQmi, SelectCurrent);
		selectionModel().setCurrentIndex(prevQmi, ClearAndSelect);
	}

	@Override
	public void selectNext() {
		QModelIndex currentIndex = selectionModel().currentIndex();
		if (currentIndex == null) {
			return;
		}

		int row = currentIndex.row();
		row++;
		// Stepping past the last row wraps to row 0: with 4 rows, row 3 goes to 0.
		if (row >= model.rowCount(currentIndex)) {
			row = 0;
		}
		QModelIndex nextQmi = model.index(row, 0);
		selectionModel().select(nextQmi, SelectCurrent);
		selectionModel().setCurrentIndex(nextQmi, ClearAndSelect);
	}

	public void selectFilename(String filename) {
		QModelIndex currentIndex = selectionModel().currentIndex();
		if (currentIndex == null) {
			return;
		}

		// An unknown filename falls back to row 0; without a current index the method returned
		// above and nothing changes.
		int row = selection().indexOf(filename);
		if (row <0) {
			row = 0;
		}
		QModelIndex sibling = model.index(row, 0);
		selectionModel().select(sibling, SelectCurrent);
		selectionModel().setCurrentIndex(sibling, ClearAndSelect);
	}

	/**
	 * Writes one cell by path and column, doing nothing if the column isn't shown, then emits
	 * dataChanged for that single cell so the view repaints it.
	 */
	public void setData(String path, COLUMNS col, String str) {
		int row = model.getRowForFilename(path);
		int colNumber = lColumns.indexOf(col);
		if (colNumber < 0) {
			return;
		}
		model.setMyData(row, colNumber, str);
		model.dataChanged.emit(model.index(row, colNumber), model.index(row, colNumber));
	}

	/**
	 * Same as setData, fixed to the SUMMARY_STATUS column.
	 */
	public void setSummaryStatus(String path, String str) {
		int row = model.getRowForFilename(path);
		int colNumber = lColumns.indexOf(COLUMNS.SUMMARY_STATUS);
		if (colNumber < 0) {
			return;
		}
		model.setMyData(row, colNumber, str);
		model.dataChanged.emit(model.index(row, colNumber), model.index(row, colNumber));
	}
	
	public String getSummaryStatus(String status) {
		return model.getFilenameWithStatus(status);
	}

	/**
	 * Deletes the path's row in the model only; unlike deleteSelection it neither updates
	 * DynamicConfig nor notifies the parent.
	 */
	public void removeRow(String path) {
		int row = model.getRowForFilename(path);
		model.deleteSelection(row);		
	}

	public boolean isSelected(String filename) {
		int row = model.getRowForFilename( filename );
		if (row == -1) {
			return false;
		}
		// A filename with no row returned false above; isRowSelected with a null parent checks a
		// top-level row.
		if (selectionModel().isRowSelected(row, null)) {
			return true;
		}
		else {
			return false;
		}
	}

	public String getFilename(int row) {
		return model.getFilename(row);
	}

	public void moveDown() {
		// The model moves the checked rows.
		model.moveDown(selectionModel());
	}

	public void moveUp() {
		// Hands the selection model to the table model, which performs the move.
		model.moveUp(selectionModel());
	}

	/**
	 * The first index is selected with SelectCurrent and each later one is added with Select,
	 * rebuilding a multi-row selection from the list.
	 */
	private void restoreSelection(List<QModelIndex> lAfters) {
		int i = 0;
		for (QModelIndex index: lAfters) {
			if (i==0) {
				selectionModel().select(index, SelectCurrent);
			}
			else {
				selectionModel().select(index, Select);
			}
			i++;
		}
	}

}
