/*
 * Shows a table of file paths with metadata columns, fills it from drag-and-drop, and moves, marks
 * and removes its rows. Dropped URLs are filtered through the parent's isAccepted and sent back to
 * the parent with addToSelection. Folders contribute only their direct files, in a separate
 * non-final batch. addSelection registers paths with DynamicConfig, builds row cells in the order
 * of lColumns, and applies them to the model later on the UI thread. On a final batch it
 * reconnects currentChanged to selectStack and calls the parent's endAddToSelection. Deletions
 * write the model's remaining paths back to DynamicConfig and queue the same parent callback.
 */
package com.lanvevex.converter.selection;

import com.lanvevex.commons.DynamicConfig;
import com.lanvevex.commons.metadata.MetadataMap;
import com.lanvevex.commons.ui.select.AddDelete;
import com.lanvevex.commons.ui.select.Selection;
import com.lanvevex.commons.ui.select.SelectionTableModel;
import com.lanvevex.commons.ui.select.SelectionTableModel.COLUMNS;
import com.lanvevex.commons.util.FileUtil;
import com.trolltech.qt.core.QDir;
import com.trolltech.qt.core.QDirIterator;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.QUrl;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAbstractItemView;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QDragEnterEvent;
import com.trolltech.qt.gui.QDragMoveEvent;
import com.trolltech.qt.gui.QDropEvent;
import com.trolltech.qt.gui.QHeaderView;
import com.trolltech.qt.gui.QItemSelectionModel;
import com.trolltech.qt.gui.QTableView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Each row's cells follow the order of lColumns, which is shared by the model and buildDataList,
 * so a column number used here is a position in that list.
 */
public class SelectionView extends QTableView implements Selection {
	/**
	 * Receives currentChanged from the selection model, connected only when a final batch is
	 * added.
	 */
	SelectStack selectStack;
	private static final Logger logger = Logger.getLogger(SelectionView.class);
	public SelectionTableModel model;

	private final AddDelete parent; 
	private List<COLUMNS> lColumns;
	public SelectionView(AddDelete parent, List<COLUMNS> lColumns, SelectStack selectStack) {
		this.parent = parent;
		this.lColumns = lColumns;

		this.selectStack = selectStack;
		// Extended selection with whole-row behaviour allows several rows to be highlighted at
		// once with the usual modifier keys.
		setSelectionMode(QAbstractItemView.SelectionMode.ExtendedSelection);
		setSelectionBehavior(QAbstractItemView.SelectionBehavior.SelectRows);
		horizontalHeader().setResizeMode(QHeaderView.ResizeMode.ResizeToContents);
		// The model gets the same column list that buildDataList walks, so each built cell list
		// lines up with the model's columns.
		model = new SelectionTableModel( lColumns);
		setModel(model);

		setAcceptDrops(true);
		setDropIndicatorShown(true);
		setDragDropMode(QAbstractItemView.DragDropMode.DragDrop);
	}

	@Override
	public void dragEnterEvent(QDragEnterEvent event) {
		// Only URL drags are taken; a drag whose source is one of this view's children becomes a
		// move, any other source keeps its proposed action.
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

	@Override
	public void dragMoveEvent(QDragMoveEvent event) {
		// Qt checks again on every move, and a drag only reaches dropEvent if it is accepted here
		// as well, so the same test is repeated.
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

	@Override
	public void dropEvent(QDropEvent event) {
		if (event.mimeData().hasUrls()) {
			List<QUrl> urls = event.mimeData().urls();
			List<String> accepted = new ArrayList<String>();
			// For a directory, its first-level files are first sent as their own non-final batch
			// by addFolder; the directory path itself still goes through isAccepted below.
			for (QUrl url : urls) {
				String localPath = url.toLocalFile();
				if (new File(localPath).isDirectory()) {
					// if a folder add only the first level
					addFolder(localPath);
				}
				if (parent.isAccepted(localPath)) {
					accepted.add(localPath);
				}
			}
			
			// Every accepted path of this drop goes in one call marked final, while addFolder
			// batches are marked non-final.
			parent.addToSelection(accepted, true);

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
	 * Without the Subdirectories flag the iterator lists only the folder's own entries; the Files
	 * filter drops directories and NoDotAndDotDot skips "." and "..".
	 */
	private void addFolder(String folder) {
		List<String> files = new ArrayList<String>();
		QDir.Filters filters = new QDir.Filters();
		filters.set(QDir.Filter.NoDotAndDotDot);
		filters.set(QDir.Filter.Files);
		QDirIterator iterator = new QDirIterator(folder, filters);
		while (iterator.hasNext()) {
			String path = iterator.next();
			if (parent.isAccepted(path)) {
				files.add(path);
			}
		}
		parent.addToSelection(files, false);
	}

	public void addSelection(List<String> paths, boolean isFinal) {

		try {

			// DynamicConfig returns the subset of paths it accepts, and only those become rows and
			// are reported to endAddToSelection.
			List<String> acceptedPaths = DynamicConfig.instance().addPaths(paths);
			final List<List<String>> rows = createData(acceptedPaths);

			// Rows are built on the calling thread, but the model and selection are changed inside
			// invokeLater so the work runs on the UI thread; errors on either side are logged and
			// not rethrown.
			QApplication.invokeLater(new Runnable() {
				public void run() {
					try {

						int oldSize = model.selection().size(); // before
						QModelIndex previousIndex = null;
						// The current index is remembered only when something is selected, so it
						// can be restored after the model grows.
						if (selectionModel().hasSelection()) {
							previousIndex = selectionModel().currentIndex();
						}
						model.addSelection(rows);
						
						if (previousIndex != null) {
							selectionModel().setCurrentIndex(previousIndex, QItemSelectionModel.SelectionFlag.ClearAndSelect);
							selectionModel().select(previousIndex, QItemSelectionModel.SelectionFlag.SelectCurrent);
						}
						QApplication.processEvents();
						
						// highlight first row if we are just getting started
						if (previousIndex == null) {
							QModelIndex firstIndex = model.index(0,0);
							if (firstIndex != null) {
								selectionModel().setCurrentIndex(firstIndex, QItemSelectionModel.SelectionFlag.ClearAndSelect);
								selectionModel().select(firstIndex, QItemSelectionModel.SelectionFlag.SelectCurrent);
								QApplication.processEvents();
								// Disconnect with no arguments removes every slot on
								// currentChanged, including selectStack, so highlighting the first
								// row does not notify it until a final batch reconnects it.
								selectionModel().currentChanged.disconnect();
							}
						}
						
						if (isFinal) {
							// Disconnecting before connecting keeps selectStack attached once, so
							// repeated final batches don't call onSelectionChanged several times
							// for one change.
							selectionModel().currentChanged.disconnect(selectStack, "onSelectionChanged(QModelIndex, QModelIndex)");
							selectionModel().currentChanged.connect(selectStack, "onSelectionChanged(QModelIndex, QModelIndex)");
							horizontalHeader().setResizeMode(QHeaderView.ResizeMode.ResizeToContents);
							horizontalHeader().setStretchLastSection(true);
							parent.endAddToSelection(acceptedPaths);
							QApplication.processEvents();
						}

					} catch (Throwable t) {
						logger.error(t.getMessage(), t);
					}
				}
			});

		} catch (Throwable t) {
			logger.error(t.getMessage(), t);
		}
	}

	/**
	 * Builds one cell list per path. With metadata, an empty file type falls back to the
	 * upper-case extension ("clip.mp4" gives "MP4"), an empty size is read from disk, and the
	 * status starts as "Waiting...". Without metadata, only type and size are filled and the size
	 * comes from File.length, which is 0 for a missing file.
	 */
	private List<List<String>> createData(List<String> paths) {
		List<List<String>> rows = new ArrayList<List<String>>();
		for (String path : paths) {
			//
			// without metadata only filename, filetype and filesize are shown
			//
			List<String> data;
			MetadataMap metadatas = DynamicConfig.instance().getMetadatas(path);
			if (metadatas != null) {
				String fileType = metadatas.getFileType();
				if (fileType.length() == 0) {
					fileType = FileUtil.getExtension(path).toUpperCase();
				}
				String fileSize = metadatas.getFileSize();
				String duration = metadatas.getDuration();
				String width = metadatas.getImageWidth();
				String height = metadatas.getImageHeight();
				String status = "Waiting...";

				if (fileSize.length() == 0) {
					try {
						fileSize = FileUtil.getSizeString(Files.size(Paths.get(path)));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (fileType.length() == 0) {
					fileType = FileUtil.getExtension(path).toUpperCase();
				}
				data = buildDataList(path, fileSize, fileType, duration, width, height, status);

			} else {
				String fileType = FileUtil.getExtension(path).toUpperCase();
				String fileSize = FileUtil.getSizeString(new File(path).length());
				String duration = "";
				String width = "";
				String height = "";
				String status = "";
				data = buildDataList(path, fileSize, fileType, duration, width, height, status);

			}
			rows.add(data);
		}

		return rows;
	}

	/**
	 * Walks lColumns in order and gives any column not matched below an empty cell; for [FILENAME,
	 * FILETYPE, SUMMARY_STATUS] the result is [path, type, status].
	 */
	private List<String> buildDataList(String path, String fileSize, String fileType, String duration, String width, String height, String status) {
		List<String> data = new ArrayList<String>();
		for (COLUMNS columns : lColumns) {
			String cell = "";
			if (COLUMNS.FILENAME.equals(columns)) {
				cell = path;
			} else if (COLUMNS.DURATION.equals(columns)) {
				cell = duration;
			} else if (COLUMNS.FILESIZE.equals(columns)) {
				cell = fileSize;
			} else if (COLUMNS.HEIGHT.equals(columns)) {
				cell = height;
			} else if (COLUMNS.WIDTH.equals(columns)) {
				cell = width;
			} else if (COLUMNS.SUMMARY_STATUS.equals(columns)) {
				cell = status;
			} else if (COLUMNS.FILETYPE.equals(columns)) {
				cell = fileType;
			}
			data.add(cell);
		}
		return data;
	}


	public void deleteSelection() {
		
		// Rows are taken from the model's checked rows, not from the view's highlighted rows; with
		// none, nothing changes.
		final List<Integer> selectedRows = model.checkedRows();
		if ((selectedRows == null) || (selectedRows.size() == 0)) {
			return;
		}

		QModelIndex modelIndex = null;
		if (findSmallestRow(selectedRows) > 0) {
			int row = selectedRows.get(0)-1;
			modelIndex = model().index(row,0);
		}
		model.deleteSelection(selectedRows);
		// The preview is cleared only when the last row has gone.
		if (model.selection().size() == 0) {
			parent.clearPreview();
		}

		// queue it!
		DynamicConfig.instance().setPaths(this.selection());
		// DynamicConfig is rewritten from the model first, and endAddToSelection is queued to run
		// after the current event with the updated paths.
		QApplication.invokeLater(new Runnable() {
			public void run() {
				parent.endAddToSelection(DynamicConfig.instance().getPaths());
			}
		});
	}

	public void deleteAll() {

		// Same sequence as deleteSelection, but for every row and with the preview always cleared.
		model.clear();
		parent.clearPreview();

		// queue it!
		DynamicConfig.instance().setPaths(this.selection());
		QApplication.invokeLater(new Runnable() {
			public void run() {
				parent.endAddToSelection(DynamicConfig.instance().getPaths());
			}
		});
	}
	
	/**
	 * Returns 0 for null and Integer.MAX_VALUE for an empty list; for [4, 2, 7] it returns 2.
	 */
	private int findSmallestRow(List<Integer> selectedRows) {
		if (selectedRows == null) {
			return 0;
		}
		
		int smallest = Integer.MAX_VALUE;
		for (Integer i : selectedRows) {
			if (i < smallest ) {
				smallest = i;
			}
		}
		return smallest;
	}

	public List<String> selection() {
		return model.selection();
	}
	

	public void setCurrentPath(String filename) {
		int row = model.getRowForFilename(filename);
		System.out.println("SelectionView.setCurrentPath=" + filename);
		selectionModel().select(model.index(row, 0),QItemSelectionModel.SelectionFlag.SelectCurrent);
	}
	
	public String getCurrentPath() {
		
		// Maps the current row back to its file path through the model.
		QModelIndex modelIndex = selectionModel().currentIndex();
		if (modelIndex == null) {
			return null;
		}
		int row = modelIndex.row();
		return model.getFilename(row);
	}


	//
	// moves the highlight
	//
	public void selectPrevious() {

		// Wraps around: on row 0 it moves to rowCount minus one, so with 5 rows it goes from 0 to
		// 4.
		QModelIndex modelIndex = selectionModel().currentIndex();
		if (modelIndex == null) {
			return;
		}

		int row = modelIndex.row();
		row--;
		if (row < 0) {
			row = model.rowCount(modelIndex) - 1;
		}

		QModelIndex newIndex = model.index(row, 0);
		// Setting the current index with ClearAndSelect after selecting leaves only the new row
		// highlighted.
		selectionModel().select(newIndex, QItemSelectionModel.SelectionFlag.SelectCurrent);
		selectionModel().setCurrentIndex(newIndex, QItemSelectionModel.SelectionFlag.ClearAndSelect);


	}

	//
	// moves the highlight
	//
	public void selectNext() {

		// Wraps around: past the last row it goes back to row 0.
		QModelIndex modelIndex = selectionModel().currentIndex();
		if (modelIndex == null) {
			return;
		}

		int row = modelIndex.row();
		row++;
		if (row >= model.rowCount(modelIndex)) {
			row = 0;
		}

		QModelIndex newIndex = model.index(row, 0);
		selectionModel().select(newIndex, QItemSelectionModel.SelectionFlag.SelectCurrent);
		selectionModel().setCurrentIndex(newIndex, QItemSelectionModel.SelectionFlag.ClearAndSelect);
	}

	// moves highlight only
	public void selectFilename(String filename) {
		// Does nothing when there is no current index.
		QModelIndex modelIndex = selectionModel().currentIndex();
		if (modelIndex == null) {
			return;
		}
		// fall back to the first row if the file is not in the selection
		int row = selection().indexOf(filename);
		if (row < 0) {
			row = 0;
		}
		QModelIndex newIndex = model.index(row, 0);
		selectionModel().select(newIndex, QItemSelectionModel.SelectionFlag.SelectCurrent);
		selectionModel().setCurrentIndex(newIndex, QItemSelectionModel.SelectionFlag.ClearAndSelect);

	}

	/**
	 * The column is located by its position in lColumns; a column not shown leaves the table
	 * unchanged, and dataChanged for that one cell makes the view repaint it.
	 */
	public void setData(String filename, COLUMNS column, String summaryStatus) {
		int row = model.getRowForFilename(filename);
		int column2 = lColumns.indexOf(column);
		if (column2 >= 0) {
			model.setMyData(row, column2,summaryStatus);
			model.dataChanged.emit(model.index(row, column2), model.index(row, column2));
		}
	}

	public void setSummaryStatus(String filename, String summaryStatus) {
		int row = model.getRowForFilename(filename);
		// The same as setData, but always for the SUMMARY_STATUS column.
		int column = lColumns.indexOf(COLUMNS.SUMMARY_STATUS);
		if (column >= 0) {
			model.setMyData(row, column,summaryStatus);
			model.dataChanged.emit(model.index(row, column), model.index(row, column));
		}
	}

	public String getSummaryStatus(String filename) {
		return model.getFilenameWithStatus(filename);
	}

	public void removeRow(String filename) {
		int row = model.getRowForFilename(filename);
		model.deleteSelection(row);
	}

	public boolean isSelected(String filename) {
		// A filename with no row gives -1, which counts as not selected; otherwise the row's
		// highlight in the selection model decides.
		int row = model.getRowForFilename(filename);
		if (row == -1) {
			return false;
		}

		if (selectionModel().isRowSelected(row, null)) {
			return true;
		}

		return false;
	}

	public String getFilename(int row) {
		return model.getFilename(row);
	}

	public void moveDown() {
		// The selection model is handed to the model so it can move the rows it marks.
		model.moveDown(selectionModel());
	}

	public void moveUp() {
		model.moveUp(selectionModel());
	}

	/**
	 * The first index replaces the selection through SelectCurrent; each later index is added with
	 * Select, so all of them end up highlighted.
	 */
	private void restoreSelection(List<QModelIndex> indexes) {
		int lineCounts = 0;
		for (QModelIndex modelIndex : indexes) {
			if (lineCounts == 0) {
				selectionModel().select(modelIndex, QItemSelectionModel.SelectionFlag.SelectCurrent);
			} else {
				selectionModel().select(modelIndex, QItemSelectionModel.SelectionFlag.Select);
			}
			lineCounts++;
		}
	}

	/**
	 * These three call the model and not the view's selection model.
	 */
	public void selectNone() {
		model.selectNone();
	}

	public void selectInvert() {
		model.selectInvert();
	}
	
	public void selectAll2() {
		model.selectAll();
	}
	
}
