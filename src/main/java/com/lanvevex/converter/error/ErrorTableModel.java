/*
 * Presents a list of ConvertError objects as a flat, read-only two-column table of path and
 * message. index creates cells only for a null parent and parent always returns null, so the model
 * has no tree structure. setErrors replaces the whole list and resets the views. updateRow and
 * updateRows only signal changes for rows already held.
 */
package com.lanvevex.converter.error;

import com.trolltech.qt.core.QAbstractItemModel;
import com.trolltech.qt.core.QEvent;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAbstractItemView;

import java.util.ArrayList;
import java.util.List;

public final class ErrorTableModel  extends QAbstractItemModel {
	public static final int PATH_COL = 0;
	public static final int ERROR_COL = 1;

	private List<ConvertError> vSelection = new ArrayList<ConvertError>();
	
	public ErrorTableModel() {
	}

	public int columnCount(QModelIndex parent) {
		return 2;
	}

	
	@Override
	public QModelIndex parent(QModelIndex child) {
		return null;
	}

	public Object data(QModelIndex index, int role) {
		int row = index.row();
		// Rows past the end of the list return null instead of throwing.
		if (row >= vSelection.size()) {
			return null;
		}

		int col = index.column();
		ConvertError error = vSelection.get(row);

		if (role == Qt.ItemDataRole.DisplayRole) {
			if (col == PATH_COL) {
				return error.getErrorPath();
			}
			if (col == ERROR_COL) {
				return error.getErrorMessage();
			}
		}
		return null;
	}

	public int rowCount(QModelIndex index)
	{
		return vSelection.size();
	}

	protected boolean edit(QModelIndex index, QAbstractItemView.EditTrigger trigger, QEvent event)
	{	
			return false;
	}

	public Object headerData(int section, Qt.Orientation orientation, int role) 
	{
		// Only horizontal display and edit requests get custom labels. Other requests go to the
		// base class, and sections beyond the two columns get an empty string.
		if(!orientation.equals(Qt.Orientation.Horizontal) 
				|| (role!=Qt.ItemDataRole.DisplayRole && role!=Qt.ItemDataRole.EditRole))
			return super.headerData(section, orientation, role);
		
		String str = "";
		if(section==PATH_COL)
			str = "Path";
		else if(section==ERROR_COL)
			str = "Error";
		
		return str;
	}
	
	public void updateRows()
	{
		int count = vSelection.size();
		for(int i=0; i<count; i++)
		{
			updateRow(i);
		}
	}

	public void updateRow(int i)
	{
		// Signals that both cells of row i changed, from the path column to the error column.
		dataChanged.emit(index(i, PATH_COL), index(i, ERROR_COL));
	}
	
	@Override
	public QModelIndex index(int row, int column, QModelIndex parent) {

		// Any non-null parent returns null, so no row has children.
		if (parent == null) {
			return createIndex(row, column);
		} else {
			return null;
		}
	}
	
	@Override
	public Qt.ItemFlags  flags (QModelIndex parent) {
		Qt.ItemFlags cellflags = new Qt.ItemFlags();
		cellflags.set(Qt.ItemFlag.ItemIsEnabled);
		cellflags.set(Qt.ItemFlag.ItemIsSelectable);
		return cellflags ;
	}
	
	public void resetIt()
	{
		super.reset();
	}

	/**
	 * Copies the caller's elements into the model's own list, so later changes to lErrors do not
	 * reach the view until setErrors is called again.
	 */
	public void setErrors(List<ConvertError> lErrors)
	{
		vSelection.clear();
		vSelection.addAll(lErrors);
		reset();
	}

}
