/*
 * A Qt table view that holds the list of selected files, one row per path, with columns in the
 * order given by the constructor's COLUMNS list. Dropped URLs and the files directly inside
 * dropped folders are filtered through the owning AddDelete's isAccepted and passed to its
 * addToSelection. addSelection reads metadata on a worker thread, then adds the rows to the
 * SelectionTableModel on the GUI thread and calls parent.endAddToSelection. Deletes write the
 * remaining paths back to DynamicConfig and keep a row selected; row moves, previous/next stepping
 * and per-cell updates also go through the shared model and selection model.
 */
package com.lanvevex.commons.ui.select;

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
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QContextMenuEvent;
import com.trolltech.qt.gui.QDragEnterEvent;
import com.trolltech.qt.gui.QDragMoveEvent;
import com.trolltech.qt.gui.QDropEvent;
import com.trolltech.qt.gui.QHeaderView.ResizeMode;
import com.trolltech.qt.gui.QItemSelectionModel;
import com.trolltech.qt.gui.QTableView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class SelectionView extends QTableView implements Selection {

	private static final Logger logger = Logger.getLogger(SelectionView.class);
	/**
	 * Context menu built and initialized with this view in the constructor; shown at the cursor by
	 * contextMenuEvent.
	 */
	private DeletePopup popup;
	/**
	 * Owner that decides which paths are accepted, receives added paths and end-of-add notices,
	 * and clears its preview when the table empties.
	 */
	private final AddDelete parent;
	public SelectionTableModel model;
	/**
	 * Column order for every row: buildDataList emits one cell per entry in this order, and
	 * setData and setSummaryStatus find a cell's column by its position here.
	 */
	private List<COLUMNS> lColumns;
	
	public SelectionView(final AddDelete parent, List<COLUMNS> lColumns) {
		super();
		this.parent = parent;
		this.lColumns = lColumns;
		popup = new DeletePopup();
		popup.initialize(this);
		// Whole-row extended selection lets deleteSelection and moveUp/moveDown act on several
		// rows at once; DropOnly makes the view a drop target but not a drag source.
		setSelectionMode(SelectionMode.ExtendedSelection);
		setSelectionBehavior(SelectionBehavior.SelectRows);
        setAcceptDrops(true);
        setDropIndicatorShown(true);
        setDragDropMode(DragDropMode.DropOnly);
        horizontalHeader().setResizeMode(ResizeMode.Interactive);
        
        // The model gets the same column list, so cell indices line up with positions in lColumns.
        model = new SelectionTableModel(lColumns);
        setModel(model);
    }
	
	/**
	 * Only drags carrying URLs are accepted; if the drag comes from one of this view's children it
	 * is forced to a move, otherwise the source's proposed action is used.
	 */
	public void dragEnterEvent(QDragEnterEvent event) {
		if (event.mimeData().hasUrls()) {
			if (children().contains(event.source())) {
				event.setDropAction(Qt.DropAction.MoveAction);
				event.accept();
			} else {
				event.acceptProposedAction();
			}
		} else {
			event.ignore();
		}
	}

	/**
	 * Same test as dragEnterEvent, repeated for each move so the drop stays allowed while the
	 * cursor travels over the view.
	 */
	public void dragMoveEvent(QDragMoveEvent event) {
		QMimeData mime = event.mimeData();
		if (mime.hasUrls()) {
			if (children().contains(event.source())) {
				event.setDropAction(Qt.DropAction.MoveAction);
				event.accept();
			} else {
				event.acceptProposedAction();
			}
		} else {
			event.ignore();
		}
	}

	/**
	 * Each URL becomes a local path; a directory has its files added in a separate addToSelection
	 * call by addFolder, and is then itself tested with isAccepted like any other path.
	 */
	public void dropEvent(QDropEvent event) {
		if (event.mimeData().hasUrls()) {
			QMimeData mime = event.mimeData();
			List<QUrl> lUrls = mime.urls();
			List<String> lPaths = new ArrayList<String>();
			for (QUrl url:lUrls) {
				String filename = url.toLocalFile();
				File f = new File(filename);
				if (f.isDirectory()) {
					addFolder(filename);
				}
				if (parent.isAccepted(filename)) { 
					lPaths.add(filename);
				}
			}
			// Called once with all accepted paths, even when none passed the filter.
			parent.addToSelection(lPaths);
			if (children().contains(event.source())) {
				event.setDropAction(Qt.DropAction.MoveAction);
				event.accept();
			} else {
				event.acceptProposedAction();
			}
		} else {
			event.ignore();
		}
	}	
	
	/**
	 * Lists only files directly inside the folder, skipping . and .. and not descending into
	 * subfolders, because no Subdirectories flag is given; for a folder with a.wmv and sub/b.wmv
	 * only a.wmv is tested.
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
	
	/**
	 * Metadata is read on a worker thread; the model and the view are touched only inside
	 * invokeLater on the GUI thread. Failures on either side are logged at error level, with
	 * their stack trace.
	 */
	public void addSelection(final List<String> lListToAdd) {
		// A new thread per call, started and not joined, so the method returns before any rows
		// appear.
		Thread t = new Thread(new Runnable() {
	       public void run() {
	        try {
				// The list returned by addPaths, not lListToAdd, is what gets rows and what
				// endAddToSelection receives.
				final List<String> lList = DynamicConfig.instance().addPaths(lListToAdd);
				final List<List<String>> data = createData(lList);
				QApplication.invokeLater(new Runnable() {
					public void run() {
						try {
							// Row count is taken before the add, so the first row is auto-selected
							// only when the table was empty.
							int s = model.selection().size();
							model.addSelection(data);
							// Lets the view handle the pending model changes before indexAt looks
							// up the cell under (5,5), which lies in the first visible row.
							QApplication.processEvents();
							if (s==0) {
								QModelIndex qmi = indexAt(new QPoint(5,5));
								selectionModel().select(qmi, QItemSelectionModel.SelectionFlag.ClearAndSelect);
								selectionModel().setCurrentIndex(qmi, QItemSelectionModel.SelectionFlag.ClearAndSelect);
							}
							parent.endAddToSelection(lList);
							// Sizing columns to the new contents for one event pass, then
							// switching back to Interactive so the user can still drag the column
							// edges.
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
	
	/*
	 * Called outside of the GUI thread	
	 */  
	private List<List<String>> createData(List<String> lList) {
		// Builds one row per path, in list order. With metadata, the status is "Waiting..." and an
		// empty type or size is taken from the extension or file length; without metadata, only
		// name, size and extension-based type are filled, e.g. "clip.wmv" gives type "WMV".
		List<List<String>> lListData = new ArrayList<List<String>>();
		for (String filename:lList) {
			MetadataMap hmMeta = DynamicConfig.instance().getMetadatas(filename);
			
			List<String> data = null;
			if (hmMeta!= null) {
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
					// A missing file has length 0, so its size string comes from 0.
					filesize = FileUtil.getSizeString(f.length());
				}
				if (filetype.length()==0) {
					filetype = FileUtil.getExtension(filename).toUpperCase();
				}
				data = buildDataList(filename, filesize, filetype, duration, imagewidth, imageheight, summarystatus);
			} else {
				String filetype = FileUtil.getExtension(filename).toUpperCase();
				File f = new File(filename);
				String filesize = FileUtil.getSizeString(f.length());
				String duration = "";
				String imagewidth = "";
				String imageheight = "";
				String summarystatus = "";
				data = buildDataList(filename, filesize, filetype, duration, imagewidth, imageheight, summarystatus);
			}
			lListData.add(data);
		}
		return lListData;
	}
	
	/**
	 * One cell per entry in lColumns, in that order; a column not matched below gets "". For
	 * lColumns [FILENAME, FILESIZE] the row is [filename, filesize].
	 */
	private List<String> buildDataList(String filename, String filesize, String filetype, String duration, String imagewidth, String imageheight, String summarystatus) {
		List<String> data = new ArrayList<String>();
		for (COLUMNS col:lColumns) {
			String str = "";
			if (COLUMNS.FILENAME.equals(col)) {
				str = filename;
			} else if (COLUMNS.DURATION.equals(col)) {
				str = duration;
			} else if (COLUMNS.FILESIZE.equals(col)) {
				str = filesize;
			} else if (COLUMNS.HEIGHT.equals(col)) {
				str = imageheight;
			} else if (COLUMNS.WIDTH.equals(col)) {
				str = imagewidth;
			} else if (COLUMNS.SUMMARY_STATUS.equals(col)) {
				str = summarystatus;
			} else if (COLUMNS.FILETYPE.equals(col)) {
				str = filetype;
			} 
			data.add(str);
		}
		return data;
	}

	public void deleteSelection() {
		// Indexes cover every selected cell, so each selected row appears once per column;
		// findSmallestRow still yields the top row.
		List<QModelIndex> lIndexes = selectionModel().selection().indexes();
		if (lIndexes == null || lIndexes.size() == 0) return;
	    QModelIndex onTopSelected = null;
		// If no selected cell is in row 0, the row just above the topmost selected row is kept for
		// selection after the delete; otherwise the top visible row is selected.
		if (findSmallestRow(lIndexes) > 0) {
			// E.g. rows 3 and 5 selected gives row 2; rows above the deleted ones keep their
			// numbers, so this row is still valid after the delete.
			int index = findSmallestRow(lIndexes) -1;
			onTopSelected =model().index(index, 0);
		}
		model.deleteSelection(lIndexes);
		if (model.selection().size() == 0) {
			// An emptied table clears the owner's preview instead of selecting anything.
			parent.clearPreview();
		} else {
			if (onTopSelected == null) {
				QModelIndex qmi = indexAt(new QPoint(5,5));
				selectionModel().select(qmi, QItemSelectionModel.SelectionFlag.ClearAndSelect);
				selectionModel().setCurrentIndex(qmi, QItemSelectionModel.SelectionFlag.ClearAndSelect);
			} else {
				selectionModel().select(onTopSelected,QItemSelectionModel.SelectionFlag.ClearAndSelect);
				selectionModel().setCurrentIndex(onTopSelected,QItemSelectionModel.SelectionFlag.ClearAndSelect);
			}
		}
		// Stored after the rows are removed, so DynamicConfig holds only the remaining paths.
		DynamicConfig.instance().setPaths(selection());
		// Deferred through invokeLater, so the owner is notified after the current event finishes,
		// with the paths just stored.
		QApplication.invokeLater(new Runnable() {
			@Override
			public void run() {
				parent.endAddToSelection(DynamicConfig.instance().getPaths());
			}
		});
	}

	public void deleteAll() {
		model.clear();
		parent.clearPreview();
		// Stores whatever selection() returns after the model is cleared, then notifies the owner
		// later, as deleteSelection does.
		DynamicConfig.instance().setPaths(selection());
		QApplication.invokeLater(new Runnable() {
			@Override
			public void run() {
				parent.endAddToSelection(DynamicConfig.instance().getPaths());
			}
		});
	}

	/**
	 * Returns 0 for null and Integer.MAX_VALUE for an empty list; deleteSelection returns before
	 * calling it with an empty list.
	 */
	private int findSmallestRow(List<QModelIndex> indexes) {
		if (indexes == null) return 0;
		int minRow = Integer.MAX_VALUE;
		for (QModelIndex qmi:indexes) {
			if (qmi.row()<minRow) minRow = qmi.row(); 
		}
		return minRow;
	}

	public void contextMenuEvent(QContextMenuEvent cme) {
        popup.exec(cme.globalPos()); 
    }
	
	public List<String> selection() {
		return model.selection();
	}

	public String getCurrentPath() {
		// Only the current index's row is used, so any column of the current row gives the same
		// path.
		QModelIndex currentIndex = selectionModel().currentIndex();
		if (currentIndex == null) return null;
		int row = currentIndex.row();
		return model.getFilename(row);
	}

	public void selectPrevious() {
		QModelIndex currentIndex = selectionModel().currentIndex();
		if (currentIndex == null) return;
		int row = currentIndex.row();
		// Wraps from the first row to the last: with 4 rows, current row 0 becomes -1 and then 3.
		row--;
		if (row < 0) {
			row = model.rowCount(currentIndex) -1; 
		}
		QModelIndex prevQmi = model.index(row, 0);
		selectionModel().select(prevQmi, QItemSelectionModel.SelectionFlag.SelectCurrent);
		selectionModel().setCurrentIndex(prevQmi, QItemSelectionModel.SelectionFlag.ClearAndSelect);
	}

	public void selectNext() {
		QModelIndex currentIndex = selectionModel().currentIndex();
		if (currentIndex == null) return;
		int row = currentIndex.row();
		// Wraps past the last row back to row 0.
		row++;
		if (row >= model.rowCount(currentIndex)) {
			row = 0; 
		}
		QModelIndex nextQmi = model.index(row, 0);
		selectionModel().select(nextQmi, QItemSelectionModel.SelectionFlag.SelectCurrent);
		selectionModel().setCurrentIndex(nextQmi, QItemSelectionModel.SelectionFlag.ClearAndSelect);
	}

	public void selectFilename(String filename) {
		QModelIndex currentIndex = selectionModel().currentIndex();
		if (currentIndex == null) return;
		int row = selection().indexOf(filename);
		// A filename not in the list falls back to the first row.
		if (row <0) row = 0;
		
		QModelIndex sibling = model.index(row, 0);
		selectionModel().select(sibling, QItemSelectionModel.SelectionFlag.SelectCurrent);
		selectionModel().setCurrentIndex(sibling, QItemSelectionModel.SelectionFlag.ClearAndSelect);
	}

	public void setData(String path, COLUMNS col, String str) {
		int row = model.getRowForFilename(path);
		int colNumber = lColumns.indexOf(col);
		// Columns absent from this view's lColumns are silently skipped; dataChanged is emitted
		// for the single changed cell so only it is repainted.
		if (colNumber >= 0) {
			model.setMyData(row, colNumber, str);
			model.dataChanged.emit(model.index(row, colNumber), model.index(row, colNumber));
		}
	}

	public void setSummaryStatus(String path, String str) {
		int row = model.getRowForFilename(path);
		int colNumber = lColumns.indexOf(COLUMNS.SUMMARY_STATUS);
		if (colNumber >= 0) {
			model.setMyData(row, colNumber, str);
			model.dataChanged.emit(model.index(row, colNumber), model.index(row, colNumber));
		}
	}

	/**
	 * Returns the model's getFilenameWithStatus result for the given status, which is a filename,
	 * not a status.
	 */
	public String getSummaryStatus(String status) {
		return model.getFilenameWithStatus(status);
	}

	public void removeRow(String path) {
		int row = model.getRowForFilename(path);
		model.deleteSelection(row);
	}
	
	public boolean isSelected(String filename) {
		int row = model.getRowForFilename(filename);
		// -1 means the path is not in the table.
		if (row == -1) return false;
		if (selectionModel().isRowSelected(row, null)) return true;
		return false;
	}
	
	public String getFilename(int row) {
		return model.getFilename(row);
	}
	
	public void moveDown() {
		// The model moves the selected rows and returns their new indexes; processEvents lets the
		// view catch up before the selection is reapplied.
		List<QModelIndex> lAfters = model.moveDown(selectionModel());
		QApplication.processEvents();
		restoreSelection(lAfters);
	}
	
	public void moveUp() {
		List<QModelIndex> lAfters = model.moveUp(selectionModel());
		QApplication.processEvents();
		restoreSelection(lAfters);
	}
	
	/**
	 * The first index uses SelectCurrent and each later one plain Select, so the remaining moved
	 * rows are added to the selection rather than replacing it.
	 */
	private void restoreSelection(List<QModelIndex> lAfters) {
		int i=0;
		for (QModelIndex index: lAfters) {
			if (i==0) {
				selectionModel().select(index, QItemSelectionModel.SelectionFlag.SelectCurrent);
			} else {
				selectionModel().select(index, QItemSelectionModel.SelectionFlag.Select);
			}
			i++;
		}
		
	}
	
}
