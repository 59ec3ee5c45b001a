package com.lanvevex.commons.ui.metadataviewer;

import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAbstractTableModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Table of strings shown by the metadata viewer (one row per tag, key and value columns). Rows
 * and columns are inserted empty, then filled cell by cell with setData.
 */
public class MetadataModel extends QAbstractTableModel {

	private final List<List<String>> rows = new ArrayList<List<String>>();
	private final List<String> headers = new ArrayList<String>();
	private int nbColumns;

	@Override
	public int rowCount(QModelIndex parent) {
		return rows.size();
	}

	@Override
	public int columnCount(QModelIndex parent) {
		return nbColumns;
	}

	@Override
	public Object data(QModelIndex index, int role) {
		if (index == null || role != Qt.ItemDataRole.DisplayRole) {
			return null;
		}
		return rows.get(index.row()).get(index.column());
	}

	@Override
	public Object headerData(int section, Qt.Orientation orientation, int role) {
		if (orientation == Qt.Orientation.Horizontal && role == Qt.ItemDataRole.DisplayRole
				&& section < headers.size()) {
			return headers.get(section);
		}
		return super.headerData(section, orientation, role);
	}

	/**
	 * Inserts count empty columns before the given one (count columns at the end when column is
	 * the column count).
	 */
	public boolean insertColumns(int column, int count, QModelIndex parent) {
		if (column < 0 || column > nbColumns || count < 0) {
			return false;
		}
		layoutAboutToBeChanged.emit();
		for (List<String> row : rows) {
			for (int i = 0; i < count; i++) {
				row.add(column, "");
			}
		}
		nbColumns += count;
		layoutChanged.emit();
		return true;
	}

	public boolean insertColumns(int column, int count) {
		return insertColumns(column, count, null);
	}

	/**
	 * Inserts count empty rows before the given one (count rows at the end when row is the row
	 * count).
	 */
	public boolean insertRows(int row, int count, QModelIndex parent) {
		if (row < 0 || row > rows.size() || count <= 0) {
			return false;
		}
		beginInsertRows(parent, row, row + count - 1);
		for (int i = 0; i < count; i++) {
			List<String> cells = new ArrayList<String>();
			for (int c = 0; c < nbColumns; c++) {
				cells.add("");
			}
			rows.add(row, cells);
		}
		endInsertRows();
		return true;
	}

	public boolean insertRows(int row, int count) {
		return insertRows(row, count, null);
	}

	/**
	 * Labels of the columns, in order. Columns without a label show their number.
	 */
	public void setHorizontalHeaderLabels(List<String> labels) {
		headers.clear();
		headers.addAll(labels);
		if (!labels.isEmpty()) {
			headerDataChanged.emit(Qt.Orientation.Horizontal, 0, labels.size() - 1);
		}
	}

	/**
	 * Sets the text of a cell, which must exist.
	 */
	public void setData(int row, int column, String value) {
		rows.get(row).set(column, value);
		QModelIndex idx = index(row, column);
		dataChanged.emit(idx, idx);
	}
}
