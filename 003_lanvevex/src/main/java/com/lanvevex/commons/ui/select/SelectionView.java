/*
 * Shows a list of chosen files as a Qt table that accepts dropped local files, adds them on a
 * background thread, and lets rows be deleted, reordered and stepped through. Drops filter their
 * URLs through parent.isAccepted and pass the kept paths to parent.addToSelection. addSelection
 * registers paths with DynamicConfig and builds the rows off the GUI thread, then updates the
 * model on the GUI thread through invokeLater and reports to parent.endAddToSelection. Deleting
 * rows rewrites DynamicConfig's path list from the model and reports the same way. Every row
 * follows the column order given to the constructor, and buildDataList, setData and
 * showActionButtons all rely on it.
 */
package com.lanvevex.commons.ui.select;

import com.lanvevex.commons.DynamicConfig;
import com.lanvevex.commons.metadata.MetadataMap;
import com.lanvevex.commons.ui.select.SelectionTableModel.COLUMNS;
import com.lanvevex.commons.util.FileUtil;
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
import com.trolltech.qt.gui.QHeaderView;
import com.trolltech.qt.gui.QItemSelectionModel;
import com.trolltech.qt.gui.QSortFilterProxyModel;
import com.trolltech.qt.gui.QTableView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class SelectionView extends QTableView implements Selection
{
	private static final Logger logger = Logger.getLogger(SelectionView.class);

	/**
	 * Context menu shown on right-click; it is initialized with this view before any event can
	 * reach it.
	 */
	private DeletePopup popup;
	public SelectionTableModel model;
	private final AddDelete parent;
	/**
	 * Column order shared with the model: each row list is built in this order, and a column
	 * number is a position in this list.
	 */
	private List<COLUMNS> lColumns;
	private QSortFilterProxyModel proxyModel;

	public SelectionView(AddDelete parent, List<COLUMNS> lColumns)
	{
		this.parent = parent;
		this.lColumns = lColumns;

		this.popup = new DeletePopup();
		this.popup.initialize(this);

		// Several whole rows can be selected at once, and the view takes drops without ever
		// starting a drag itself.
		setSelectionMode(QAbstractItemView.SelectionMode.ExtendedSelection);
		setSelectionBehavior(QAbstractItemView.SelectionBehavior.SelectRows);
		setAcceptDrops(true);
		setDropIndicatorShown(true);
		setDragDropMode(QAbstractItemView.DragDropMode.DropOnly);

		horizontalHeader().setResizeMode(QHeaderView.ResizeMode.Interactive);

		model = new SelectionTableModel(lColumns);
		setModel(model);
	}

	@Override
	public void dragEnterEvent(QDragEnterEvent event)
	{
		// Any URL payload is accepted on enter; the check of each file happens in dragMoveEvent. A
		// drag from one of this view's children is turned into a move, and any other drag gets its
		// proposed action.
		if (event.mimeData().hasUrls())
		{
			if (children().contains(event.source()))
			{
				event.setDropAction(Qt.DropAction.MoveAction);
				event.accept();
			}
			else
			{
				event.acceptProposedAction();
			}
		}
		else
		{
			event.ignore();
		}
	}

	@Override
	public void dragMoveEvent(QDragMoveEvent event)
	{
		QMimeData mime = event.mimeData();

		if (mime.hasUrls())
		{
			// One rejected file rejects the whole drag at this position.
			for (QUrl url : mime.urls())
			{
				String filename = url.toLocalFile();

				if (!parent.isAccepted(filename))
				{
					event.ignore();
					return;
				}
			}

			if (children().contains(event.source()))
			{
				event.setDropAction(Qt.DropAction.MoveAction);
				event.accept();
			}
			else
			{
				event.acceptProposedAction();
			}
		}
		else
		{
			event.ignore();
		}
	}

	@Override
	public void dropEvent(QDropEvent event)
	{
		if (event.mimeData().hasUrls())
		{
			QMimeData mime = event.mimeData();
			List<QUrl> lUrls = mime.urls();
			model.selection().size();
			List<String> lPaths = new ArrayList<String>();

			// On drop, rejected files are skipped while the rest are still added, so
			// addToSelection can receive an empty list.
			for (QUrl url : lUrls)
			{
				String filename = url.toLocalFile();

				if (parent.isAccepted(filename))
				{
					lPaths.add(filename);
				}
			}

			parent.addToSelection(lPaths);

			if (children().contains(event.source()))
			{
				event.setDropAction(Qt.DropAction.MoveAction);
				event.accept();
			}
			else
			{
				event.acceptProposedAction();
			}
		}
		else
		{
			event.ignore();
		}
	}

	public void addSelection(final List<String> lListToAdd)
	{
		// Runs DynamicConfig.addPaths and createData off the GUI thread; the model and selection
		// are only touched inside invokeLater, because Qt widgets must be used on the GUI thread.
		Thread t = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// The list returned by addPaths, not the argument, drives both the new rows
					// and the later endAddToSelection call.
					final List<String> lList = DynamicConfig.instance().addPaths(lListToAdd);
					final List<List<String>> data = createData(lList);

					QApplication.invokeLater(new Runnable()
					{
						public void run()
						{
							try
							{
								// Row count before the add: when the table was empty, the first
								// new row is selected and made current.
								int s = model.selection().size();
								model.addSelection(data);
								// Lets the view lay out the new rows so that indexAt can find one.
								QApplication.processEvents();

								if (s == 0)
								{
									// Takes the row under a point near the viewport's top-left
									// corner, which is the topmost visible row.
									QModelIndex qmi = indexAt(new QPoint(5, 5));
									selectionModel().select(qmi, QItemSelectionModel.SelectionFlag.ClearAndSelect);
									selectionModel().setCurrentIndex(qmi, QItemSelectionModel.SelectionFlag.ClearAndSelect);
								}

								parent.endAddToSelection(lList);
							}
							catch (Throwable t)
							{
								// Failures are only logged; endAddToSelection is not called when
								// something throws before it.
								logger.error(t.getMessage(), t);
							}
						}
					});
				}
				catch (Throwable t)
				{
					logger.error(t.getMessage(), t);
				}
			}
		});
		t.start();
	}

	/**
	 * Builds one row per path. With metadata, an empty file type falls back to the upper-cased
	 * extension, an empty size to the file's length formatted by FileUtil, and the status starts
	 * as "Waiting...". Without metadata, only type and size are filled, and the other cells,
	 * status included, stay empty. For example, "clip.mov" with no metadata gets the type "MOV".
	 */
	private List<List<String>> createData(List<String> lList)
	{
		List<List<String>> lListData = new ArrayList<List<String>>();

		for (String filename : lList)
		{
			MetadataMap hmMeta = DynamicConfig.instance().getMetadatas(filename);
			List<String> data = null;

			if (hmMeta != null)
			{
				String filetype = hmMeta.getFileType();

				if (filetype.length() == 0)
				{
					filetype = FileUtil.getExtension(filename).toUpperCase();
				}

				String filesize = hmMeta.getFileSize();
				String duration = hmMeta.getDuration();
				String imagewidth = hmMeta.getImageWidth();
				String imageheight = hmMeta.getImageHeight();
				String summarystatus = "Waiting...";

				if (filesize.length() == 0)
				{
					File f = new File(filename);
					filesize = FileUtil.getSizeString(f.length());
				}

				if (filetype.length() == 0)
				{
					filetype = FileUtil.getExtension(filename).toUpperCase();
				}

				data = buildDataList(filename, filesize, filetype, duration, imagewidth, imageheight, summarystatus);
			}
			else
			{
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
	 * Walks lColumns so the cells line up with the model's columns; a column matched by no branch,
	 * such as SUMMARY_ACTION, gets "". For example, [FILENAME, FILESIZE, SUMMARY_ACTION] yields
	 * [filename, filesize, ""].
	 */
	private List<String> buildDataList(String filename, String filesize, String filetype, String duration, String imagewidth,
			String imageheight, String summarystatus)
	{
		List<String> data = new ArrayList<String>();

		for (COLUMNS col : lColumns)
		{
			String str = "";

			if (COLUMNS.FILENAME.equals(col))
			{
				str = filename;
			}
			else if (COLUMNS.DURATION.equals(col))
			{
				str = duration;
			}
			else if (COLUMNS.FILESIZE.equals(col))
			{
				str = filesize;
			}
			else if (COLUMNS.HEIGHT.equals(col))
			{
				str = imageheight;
			}
			else if (COLUMNS.WIDTH.equals(col))
			{
				str = imagewidth;
			}
			else if (COLUMNS.SUMMARY_STATUS.equals(col))
			{
				str = summarystatus;
			}
			else if (COLUMNS.FILETYPE.equals(col))
			{
				str = filetype;
			}

			data.add(str);
		}

		return data;
	}

	public void deleteSelection()
	{
		List<QModelIndex> lIndexes = selectionModel().selection().indexes();

		if (lIndexes == null || lIndexes.size() == 0)
		{
			return;
		}

		// The row above the topmost selected row keeps its index through the delete, because every
		// removed row lies below it. For example, with rows 3 and 5 selected, row 2 is remembered
		// and reselected afterwards.
		QModelIndex onTopSelected = null;

		// When no selected row is row 0, the row above the topmost selected row is remembered so
		// it can be selected after the delete.
		if (findSmallestRow(lIndexes) > 0)
		{
			int index = findSmallestRow(lIndexes) - 1;
			onTopSelected = model().index(index, 0);
		}

		// The indexes are read before this call because deleting rows changes the selection model.
		model.deleteSelection(lIndexes);

		if (model.selection().size() == 0)
		{
			parent.clearPreview();
		}
		else
		{
			// When row 0 was among the deleted rows, nothing is remembered, and the topmost
			// visible row takes the selection.
			if (onTopSelected == null)
			{
				QModelIndex qmi = indexAt(new QPoint(5, 5));
				selectionModel().select(qmi, QItemSelectionModel.SelectionFlag.ClearAndSelect);
				selectionModel().setCurrentIndex(qmi, QItemSelectionModel.SelectionFlag.ClearAndSelect);
			}
			else
			{
				selectionModel().select(onTopSelected, QItemSelectionModel.SelectionFlag.ClearAndSelect);
				selectionModel().setCurrentIndex(onTopSelected, QItemSelectionModel.SelectionFlag.ClearAndSelect);
			}
		}

		// Rewrites the configured paths from the model so both hold the same list; the parent is
		// notified later, after the current event finishes.
		DynamicConfig.instance().setPaths(selection());

		QApplication.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				parent.endAddToSelection(DynamicConfig.instance().getPaths());
			}
		});
	}

	/**
	 * Indexes cover every column of each selected row, so each row appears several times; this
	 * does not change the minimum. An empty list returns Integer.MAX_VALUE, but deleteSelection
	 * returns before calling this on an empty list.
	 */
	private int findSmallestRow(List<QModelIndex> indexes)
	{
		if (indexes == null)
		{
			return 0;
		}

		int minRow = Integer.MAX_VALUE;

		for (QModelIndex qmi : indexes)
		{
			if (qmi.row() < minRow)
			{
				minRow = qmi.row();
			}
		}

		return minRow;
	}

	@Override
	public void contextMenuEvent(QContextMenuEvent cme)
	{
		popup.exec(cme.globalPos());
	}

	public List<String> selection()
	{
		return model.selection();
	}

	public String getCurrentPath()
	{
		QModelIndex currentIndex = selectionModel().currentIndex();

		if (currentIndex == null)
		{
			return null;
		}

		int row = currentIndex.row();
		return model.getFilename(row);
	}

	public void selectPrevious()
	{
		QModelIndex currentIndex = selectionModel().currentIndex();

		if (currentIndex == null)
		{
			return;
		}

		int row = currentIndex.row();

		// Stepping back from row 0 wraps to the last row.
		if (--row < 0)
		{
			row = model.rowCount(currentIndex) - 1;
		}

		QModelIndex prevQmi = model.index(row, 0);
		// Selecting with SelectCurrent and then setting the current index with ClearAndSelect
		// leaves only the new row selected and current.
		selectionModel().select(prevQmi, QItemSelectionModel.SelectionFlag.SelectCurrent);
		selectionModel().setCurrentIndex(prevQmi, QItemSelectionModel.SelectionFlag.ClearAndSelect);
	}

	public void selectNext()
	{
		QModelIndex currentIndex = selectionModel().currentIndex();

		if (currentIndex == null)
		{
			return;
		}

		int row = currentIndex.row();

		// Stepping forward from the last row wraps to row 0.
		if (++row >= model.rowCount(currentIndex))
		{
			row = 0;
		}

		QModelIndex nextQmi = model.index(row, 0);
		selectionModel().select(nextQmi, QItemSelectionModel.SelectionFlag.SelectCurrent);
		selectionModel().setCurrentIndex(nextQmi, QItemSelectionModel.SelectionFlag.ClearAndSelect);
	}

	public void selectFilename(String filename)
	{
		QModelIndex currentIndex = selectionModel().currentIndex();

		if (currentIndex == null)
		{
			return;
		}

		// A path's position in selection() is its model row; an unknown filename falls back to the
		// first row.
		int row = selection().indexOf(filename);

		if (row < 0)
		{
			row = 0;
		}

		QModelIndex sibling = model.index(row, 0);
		selectionModel().select(sibling, QItemSelectionModel.SelectionFlag.SelectCurrent);
		selectionModel().setCurrentIndex(sibling, QItemSelectionModel.SelectionFlag.ClearAndSelect);
	}

	/**
	 * Finds the row by path and the column by its position in lColumns, writes the cell, and emits
	 * dataChanged for that one cell so the view repaints it. It then refreshes the action editors,
	 * since the write may change a row's readiness.
	 */
	public void setData(String path, COLUMNS col, String str)
	{
		int row = model.getRowForFilename(path);
		int colNumber = lColumns.indexOf(col);
		model.setMyData(row, colNumber, str);
		model.dataChanged.emit(model.index(row, colNumber), model.index(row, colNumber));
		showActionButtons();
	}

	public void setSummaryStatus(String path, String str)
	{
		int row = model.getRowForFilename(path);
		// When the status column is not shown, the call does nothing.
		int colNumber = lColumns.indexOf(COLUMNS.SUMMARY_STATUS);

		if (colNumber >= 0)
		{
			model.setMyData(row, colNumber, str);
			model.dataChanged.emit(model.index(row, colNumber), model.index(row, colNumber));
			showActionButtons();
		}
	}

	/**
	 * For each row, opens a persistent editor in the SUMMARY_ACTION cell when the model reports
	 * the row ready and closes it otherwise. Nothing happens when that column is not shown.
	 */
	public void showActionButtons()
	{
		int col = lColumns.indexOf(COLUMNS.SUMMARY_ACTION);

		if (col >= 0)
		{
			for (int row = 0; row < model.rowCount(); row++)
			{
				if (model.isReady(row))
				{
					openPersistentEditor(model.index(row, col));
				}
				else
				{
					closePersistentEditor(model.index(row, col));
				}
			}
		}
	}

	public boolean isSelected(String filename)
	{
		int row = model.getRowForFilename(filename);

		// A return of -1 means the path is not in the model.
		if (row == -1)
		{
			return false;
		}

		if (selectionModel().isRowSelected(row, null))
		{
			return true;
		}
		
		return false;
	}

	public String getFilename(int row)
	{
		return model.getFilename(row);
	}

	public void moveDown()
	{
		// The model moves the selected rows and returns their new indexes; processing events lets
		// the view catch up before the selection is rebuilt.
		List<QModelIndex> lAfters = model.moveDown(selectionModel());
		QApplication.processEvents();
		restoreSelection(lAfters);
	}

	public void moveUp()
	{
		List<QModelIndex> lAfters = model.moveUp(selectionModel());
		QApplication.processEvents();
		restoreSelection(lAfters);
	}

	/**
	 * Selects the first index with SelectCurrent and adds each later index with Select, so every
	 * moved row ends up selected together.
	 */
	private void restoreSelection(List<QModelIndex> lAfters)
	{
		int i = 0;

		for (QModelIndex index : lAfters)
		{
			if (i == 0)
			{
				selectionModel().select(index, QItemSelectionModel.SelectionFlag.SelectCurrent);
			}
			else
			{
				selectionModel().select(index, QItemSelectionModel.SelectionFlag.Select);
			}

			i++;
		}
	}
}
