/*
 * Holds a table of strings for a Qt view: each row is a list of cells in the order given by
 * lColumns, and getIndexFilename finds the FILENAME cell. Rows arrive either whole through
 * addSelection or as filename-only rows from addFilenamesSelection, and data() reports the missing
 * cells of such rows as empty. Every structural change ends with reset(), so attached views reload
 * the whole model. moveUp and moveDown return the moved rows' new indexes for the caller to
 * reselect.
 */
package com.lanvevex.commons.ui.select;

import com.lanvevex.commons.T;
import com.lanvevex.commons.util.FileUtil;
import com.trolltech.qt.core.QEvent;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAbstractItemView;
import com.trolltech.qt.gui.QAbstractTableModel;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QItemSelectionModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class SelectionTableModel extends QAbstractTableModel {
	public static final String WAITING = "Waiting...";
	public static final String COMPUTING = "Computing...";
	public static final String READY = "Ready";

	/**
	 * Column identities; toString gives the translated header text, which is looked up on each
	 * headerData call.
	 */
	public static enum COLUMNS {
		FILENAME {
			public String toString() {
				return T.tr("FileName");
			}
		},
		DURATION {
			public String toString() {
				return T.tr("Duration");
			}
		},
		WIDTH {
			public String toString() {
				return T.tr("Width");
			}
		},
		HEIGHT {
			public String toString() {
				return T.tr("Height");
			}
		},
		FILESIZE {
			public String toString() {
				return T.tr("FileSize");
			}
		},
		FILETYPE {
			public String toString() {
				return T.tr("FileType");
			}
		},
		SUMMARY_STATUS {
			public String toString() {
				return T.tr("Status");
			}
		},
		SUMMARY_ACTION {
			public String toString() {
				return T.tr("Action");
			}
		};
	}


	/**
	 * Filename etc
	 */
	private List<List<String>> lSelection = new ArrayList<List<String>>();

	/**
	 * Column order shared by the view and every row list: position i in lColumns is cell i in each
	 * row.
	 */
	private List<COLUMNS> lColumns;

	/**
	 * Needs a SUMMARY_STATUS column and a row long enough to hold that cell; otherwise indexOf
	 * gives -1 or get fails. A null status compares as not ready.
	 */
	public boolean isReady(int row) {
		int colNumber = lColumns.indexOf(COLUMNS.SUMMARY_STATUS);

		List<String> lcols = lSelection.get(row);

		String status = lcols.get(colNumber);
		return READY.equals(status);
	}

	/**
	 * Out-of-range rows and cells are ignored, so this can only overwrite existing cells. It emits
	 * no signal, so callers refresh the views with updateRow, updateRows or resetIt.
	 */
	public void setMyData(int row, int colNumber, String text) {
		if (lSelection == null || row < 0 || row >= lSelection.size()) {
			return;
		}

		List<String> lcols = lSelection.get(row);
		if (lcols == null || colNumber < 0 || colNumber >= lcols.size()) {
			return;
		}

		lcols.set(colNumber, text);
	}

	public SelectionTableModel(List<COLUMNS> lColumns) {
		this.lColumns = lColumns;
	}

	@Override
	public int columnCount(QModelIndex parent) {
		return lColumns.size();

	}

	@Override
	public int rowCount(QModelIndex parent) {
		return lSelection.size(); // size = number of rows
	}

	@Override
	public Object headerData(int section, Qt.Orientation orientation, int role) {
		if (orientation.equals(Qt.Orientation.Horizontal)
				&& (role == Qt.ItemDataRole.DisplayRole || role == Qt.ItemDataRole.EditRole)) {
			return lColumns.get(section).toString();
		}
		return super.headerData(section, orientation, role);
	}

	/**
	 * The parameter is the cell being queried. Every cell is enabled and selectable, and only
	 * SUMMARY_ACTION cells are editable.
	 */
	@Override
	public Qt.ItemFlags flags(QModelIndex parent) {
		Qt.ItemFlags cellflags = new Qt.ItemFlags();
		cellflags.set(Qt.ItemFlag.ItemIsEnabled);
		cellflags.set(Qt.ItemFlag.ItemIsSelectable);

		int column = parent.column();

		COLUMNS col = lColumns.get(column);
		//editable action
		if (COLUMNS.SUMMARY_ACTION.equals(col)) {
			cellflags.set(Qt.ItemFlag.ItemIsEditable);
		}
		return cellflags;

	}
	
	public void resetIt(){
		super.reset();
	}
	
	/**
	 * Only DisplayRole returns text. A cell beyond the row's length yields null, which is the case
	 * for filename-only rows. Filenames are shortened through FileUtil.getFriendlyPath with a
	 * limit of 84.
	 */
	@Override
	public Object data(QModelIndex index, int role) {

		int row = index.row();

		List<String> lCols = lSelection.get(row);

		if (lCols == null || lCols.size() == 0)
			return null;

		int col = index.column();

		if (col >= lCols.size()) {
			return null;
		}

		if (role == Qt.ItemDataRole.DisplayRole) {
			String value = lCols.get(col);
			if (COLUMNS.FILENAME.equals(lColumns.get(col))) {// column "File name"
				value = FileUtil.getFriendlyPath(value, 84);
			}
			return value;
		}
		return null;

	}

	protected boolean edit(QModelIndex index, QAbstractItemView.EditTrigger trigger, QEvent event) {
		return false;
	}

	public void updateRows() {
		for (int i = 0; i < lSelection.size(); i++) {
			updateRow(i);
		}

	}

	public void updateRow(int i) {
		// Signals columns 0 and 1 only; a change in a later column needs resetIt before views show
		// it.
		this.dataChanged.emit(index(i, 0), index(i, 1)); // first 2 columns
	}

	public void addSelection(List<List<String>> listData) {
		lSelection.addAll(listData);

		super.reset();
	}

	/**
	 * A name is skipped when any cell of any row already equals it, so a name repeated within the
	 * argument is added only once. processEvents runs at names 0, 20, 40... to keep the interface
	 * responsive, and views reset once at the end.
	 */
	public void addFilenamesSelection(List<String> selection) {

		int counter = 0;

		for (String filename : selection) {
			boolean bIsFound = false;

			for (int row = 0; row < lSelection.size(); row++) {
				List<String> lCols = lSelection.get(row);
				if (lCols != null && lCols.contains(filename)) {
					bIsFound = true;
					break;
				}
			}

			if (!bIsFound) {
				List<String> lCols = new ArrayList<String>();
				lCols.add(filename);
				lSelection.add(lCols);

			}

			if (counter % 20 == 0) {
				QApplication.processEvents();
			}

			counter++;

		}

		super.reset();
	}

	/**
	 * Row lists are collected before any removal so that row numbers stay valid. removeAll matches
	 * by list equality, so several indexes in one row remove that row once, and any other row with
	 * equal cells is removed too.
	 */
	public void deleteSelection(List<QModelIndex> indexes) {

		List<List<String>> l = new ArrayList<List<String>>();

		for (QModelIndex qmi : indexes) {
			l.add(lSelection.get(qmi.row()));
		}

		lSelection.removeAll(l);

		super.reset();
	}

	public List<String> selection() {
		int index = getIndexFilename();

		List<String> l = new ArrayList<String>();

		for (int row = 0; row < lSelection.size(); row++) {
			l.add(lSelection.get(row).get(index));
		}

		return l;
	}

	/**
	 * Falls back to column 0 when lColumns has no FILENAME.
	 */
	private int getIndexFilename() {
		for (int i = 0; i < lColumns.size(); i++) {
			COLUMNS c = lColumns.get(i);

			if (c.equals(COLUMNS.FILENAME)) {
				return i;
			}

		}

		// default;
		return 0;
	}

	public String getFilename(int row) {
		int index = getIndexFilename();

		return lSelection.get(row).get(index);
	}

	public int getRowForFilename(String filename) {
		int index = getIndexFilename();

		for (int row = 0; row < lSelection.size(); row++) {
			if (filename.equals(lSelection.get(row).get(index))) {
				return row;
			}
		}
		return -1;

	}

	/**
	 * Rows are handled bottom first, so a move never shifts a row still waiting to be processed;
	 * limit is the first row that cannot take a row from above. Example with 5 rows and rows 4 and
	 * 2 selected: row 4 has no room (5 >= 5), limit becomes 4, and row 2 moves to 3. With rows 4
	 * and 3 selected, both stay where they are.
	 */
	public List<QModelIndex> moveDown(QItemSelectionModel itemSelectionModel) {

		List<QModelIndex> lAfters = new ArrayList<QModelIndex>();

		if (itemSelectionModel.selection().indexes() == null) {
			return lAfters;
		}

		List<QModelIndex> lIndexes = new ArrayList<QModelIndex>();
		lIndexes.addAll(itemSelectionModel.selection().indexes());

		if (lIndexes == null || lIndexes.size() == 0) {
			return lAfters;
		}

		Collections.sort(lIndexes, new Comparator<QModelIndex>() {
			public int compare(QModelIndex a, QModelIndex b) {
				return b.row() - a.row();
			}
		});

		int limit = lSelection.size();
		for (QModelIndex qmi : lIndexes) {
			int pos = qmi.row();

			int pos_up = pos + 1;

			if (pos_up >= limit) {
				limit = pos;
				continue;
			}

			List<String> eff = lSelection.get(pos);
			lSelection.remove(pos);

			lSelection.add(pos_up, eff);
			lAfters.add(index(pos_up, 0));
		}

		super.reset();

		return lAfters;
	}

	/**
	 * limit starts at -1 so that row 0 stays, and a selected row right after a row that stayed
	 * also stays: with rows 0 and 1 selected in that order, both keep their places. Unlike
	 * moveDown, indexes are handled in the order the selection model returns them.
	 */
	public List<QModelIndex> moveUp(QItemSelectionModel itemSelectionModel) {

		List<QModelIndex> lAfters = new ArrayList<QModelIndex>();

		if (itemSelectionModel.selection().indexes() == null) {
			return lAfters;
		}

		List<QModelIndex> lIndexes = new ArrayList<QModelIndex>();
		lIndexes.addAll(itemSelectionModel.selection().indexes());

		if (lIndexes == null || lIndexes.size() == 0) {
			return lAfters;
		}

		int limit = -1;
		for (QModelIndex qmi : lIndexes) {
			int pos = qmi.row();

			int pos_up = pos - 1;

			if (pos_up <= limit) {
				limit = pos;
				continue;
			}

			List<String> eff = lSelection.get(pos);
			lSelection.remove(pos);

			lSelection.add(pos_up, eff);
			lAfters.add(index(pos_up,  0));
		}

		super.reset();

		return lAfters;
	}

}
