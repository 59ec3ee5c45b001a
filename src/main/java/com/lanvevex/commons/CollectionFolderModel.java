package com.lanvevex.commons;

import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAbstractTableModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The collection folders, one row each, with the folder path in column 0 and its estimated size
 * (a text such as "12 MB") in column 1.
 */
public class CollectionFolderModel extends QAbstractTableModel {

	private List<String> paths = new ArrayList<String>();

	private List<String> sizes = new ArrayList<String>();

	public CollectionFolderModel(QObject parent) {
		super(parent);
	}

	/**
	 * Replaces every row; the sizes start empty.
	 */
	public void setStringList(List<String> list) {
		beginResetModel();
		paths = new ArrayList<String>();
		sizes = new ArrayList<String>();
		if (list != null) {
			for (String path : list) {
				paths.add(path);
				sizes.add("");
			}
		}
		endResetModel();
	}

	/**
	 * @return a copy of the folder paths, in row order
	 */
	public List<String> stringList() {
		return new ArrayList<String>(paths);
	}

	public void addPath(String path) {
		int row = paths.size();
		beginInsertRows(null, row, row);
		paths.add(path);
		sizes.add("");
		endInsertRows();
	}

	public void removePath(int row) {
		beginRemoveRows(null, row, row);
		paths.remove(row);
		sizes.remove(row);
		endRemoveRows();
	}

	public boolean contains(String path) {
		return paths.contains(path);
	}

	public void setByteSize(String byteSize, int row) {
		if (row < 0 || row >= sizes.size()) {
			return;
		}
		sizes.set(row, byteSize);
		QModelIndex index = index(row, 1);
		dataChanged.emit(index, index);
	}

	@Override
	public int rowCount(QModelIndex parent) {
		return paths.size();
	}

	@Override
	public int columnCount(QModelIndex parent) {
		return 2;
	}

	@Override
	public Object data(QModelIndex index, int role) {
		if (index == null || role != Qt.ItemDataRole.DisplayRole) {
			return null;
		}
		int row = index.row();
		if (row < 0 || row >= paths.size()) {
			return null;
		}
		if (index.column() == 0) {
			return paths.get(row);
		}
		return sizes.get(row);
	}

	@Override
	public Object headerData(int section, Qt.Orientation orientation, int role) {
		if (orientation == Qt.Orientation.Horizontal && role == Qt.ItemDataRole.DisplayRole) {
			if (section == 0) {
				return "Folder";
			}
			return "Size";
		}
		return super.headerData(section, orientation, role);
	}
}
