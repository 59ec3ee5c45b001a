package com.lanvevex.commons.imageloading;

import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.gui.QSortFilterProxyModel;

/**
 * The proxy between the thumbnail model and its view: it shows the rows of the source model that
 * hold a pixmap in the loader's data.
 */
public class SortFilterProxyModel extends QSortFilterProxyModel {

	private final ImageLoaderData data;

	public SortFilterProxyModel(QObject parent, ImageLoaderData data) {
		super(parent);
		this.data = data;
	}

	@Override
	protected boolean filterAcceptsRow(int sourceRow, QModelIndex sourceParent) {
		return sourceRow < data.size() && data.pixmap(sourceRow) != null;
	}
}
