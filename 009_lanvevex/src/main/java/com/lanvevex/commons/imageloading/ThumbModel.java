/*
 * Presents an ImageLoaderData list to a Qt view as a flat, one-column list in which row n shows
 * data.pixmap(n). A row shows placeholder text until its LazyPixmap is valid, then its filename
 * and a thumbnail scaled to the width and height given through the setters. Callers report one
 * changed row through updateRow, which emits dataChanged, and a change to the whole list through
 * resetIt.
 */
package com.lanvevex.commons.imageloading;

import com.trolltech.qt.core.QAbstractItemModel;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.core.Qt;

import org.apache.log4j.Logger;

public final class ThumbModel extends QAbstractItemModel implements ImageLoaderModel {

	private static final String END_OF_LINE = "\n";
	private static final Logger logger = Logger.getLogger(ThumbModel.class);

	public ThumbModel(ImageLoaderData data) {
		this.data = data;
	}
	
	/**
	 * These numbers label header sections only, because columnCount reports a single column, so
	 * views show just PIXMAP_COL.
	 */
	public static final int PIXMAP_COL = 0;
	public static final int NAME_COL = 1;
	public static final int DIMENSION_COL = 2;
	public static final int SIZE_COL = 3;
	
	private ImageLoaderData data;
	
	public int columnCount(QModelIndex parent) {
		return 1;
	}

	public QModelIndex parent(QModelIndex child) {
		// Returning null makes every index top-level, which keeps the model a flat list.
		return null;
	}
	
	public Object data(QModelIndex index, int role) {
		int row = index.row();
		// Rows at or beyond data.size() get no value rather than a lookup past the end.
		if (row >= data.size())
			return null;
		LazyPixmap lazyPixmap = data.pixmap(row);
		
		if (role == Qt.ItemDataRole.DisplayRole) {
			if (!lazyPixmap.isValid())
				return "loading...";
			
			String string = lazyPixmap.filename();
			double distanceToQuery = lazyPixmap.getDistanceToQuery();
			// A distance of exactly 0.0 is left out, so a.jpg at distance 2.5 reads "a.jpg - 2.5"
			// but at 0.0 reads just "a.jpg".
			if(distanceToQuery != 0.0){
				string += " - "+distanceToQuery;
			}
			return string;
			
		} else if (role == Qt.ItemDataRole.DecorationRole) {
			if (lazyPixmap != null && lazyPixmap.isValid()){
				return lazyPixmap.thumbnail(intThumbsW, intThumbsH);
			}else{
				return null;
			}
		}
		
		// leave room below the thumbnail for the caption
		if( role == Qt.ItemDataRole.SizeHintRole){
			// For 100x80 thumbnails each item asks for 100x96.
			return new QSize(intThumbsW, intThumbsH+16);
		}		
		
		return null;
	}

	public int rowCount(QModelIndex index) {
		return this.data.size();
	}
	
	@Override
	public Object headerData(int section, Qt.Orientation orientation, int role) {
		if(Qt.Orientation.Horizontal.equals(orientation)){
			if(role == Qt.ItemDataRole.DisplayRole || 
					role == Qt.ItemDataRole.EditRole){
				switch (section) {
				case PIXMAP_COL: return "Preview";
				case NAME_COL: return "Name";
				case DIMENSION_COL: return "Dimension";
				case SIZE_COL: return "Size";
				}
			}
		}
		
		return super.headerData(section, orientation, role);
	}

	public void updateRow(int row) {
		// The one column holds both the thumbnail and the caption of that row.
		dataChanged.emit(index(row, PIXMAP_COL), index(row, PIXMAP_COL));
	}

	public QModelIndex index(int row, int column, QModelIndex parent) {
		// Only a null parent yields an index; no row has children.
		if (parent == null)
			return createIndex(row, column);
		return null;
	}
	
	/**
	 * Thumbnail width in pixels, shared by the decoration and the size hint; it is 0 until
	 * setThumbsW is called.
	 */
	private int intThumbsW;

	public int getThumbsW() {
		return intThumbsW;
	}

	public void setThumbsW(int intThumbsW) {
		this.intThumbsW = intThumbsW;
	}

	private int intThumbsH;
	
	public int getThumbsH() {
		return intThumbsH;
	}

	public void setThumbsH(int intThumbsH) {
		this.intThumbsH = intThumbsH;
	}
	
	@Override
	public Qt.ItemFlags flags(QModelIndex index) {
		// Adds enabled and selectable to the base flags, so each item can be clicked and selected.
		Qt.ItemFlags flags = super.flags(index);
		flags.set(Qt.ItemFlag.ItemIsEnabled);
		flags.set(Qt.ItemFlag.ItemIsSelectable);
		return flags;
	}
	
	public void resetIt(){
		// Lets outside code trigger reset, which makes attached views drop and refetch all rows.
		super.reset();
	}
	
};
