/*
 * Table window that lists conversion errors through an ErrorTableModel, with rows selected as a
 * whole. The static show method builds, fills, sizes and opens a standalone window. A context menu
 * offers one copy action that puts the whole table on the clipboard as tab-separated text.
 * setErrors fits the columns to the new contents and then hands column widths to the user.
 */
package com.lanvevex.converter.error;

import com.lanvevex.commons.T;
import com.trolltech.qt.gui.QAbstractItemView;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QContextMenuEvent;
import com.trolltech.qt.gui.QHeaderView;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QMenu;
import com.trolltech.qt.gui.QTableView;

import java.util.List;

public class ErrorView extends QTableView
{
	private ErrorTableModel model;

	/**
	 * Reached through the context menu; the Ctrl+C shortcut is shown there.
	 */
	QAction actionCopy = new QAction(this);

	public ErrorView()
	{
		actionCopy.setObjectName("actionCopy");
		actionCopy.setShortcut("CTRL+C");
		actionCopy.setToolTip(T.tr("Copy_Clipboard"));
		actionCopy.setText(T.tr("Copy_Clipboard"));
		actionCopy.setIcon(new QIcon("classpath:iconshock/48/magic_ward_48.png"));

		setSelectionMode(QAbstractItemView.SelectionMode.ExtendedSelection);
		setSelectionBehavior(QAbstractItemView.SelectionBehavior.SelectRows);

		horizontalHeader().setResizeMode(QHeaderView.ResizeMode.ResizeToContents);

		model = new ErrorTableModel();
		this.setModel(model);

		actionCopy.triggered.connect(this, "copyToClipboard()");
	}

	public void setErrors(List<ConvertError> lError)
	{
		model.setErrors(lError);
		horizontalHeader().setResizeMode(QHeaderView.ResizeMode.ResizeToContents);
		// Processing pending events lets the header measure the new rows while in
		// ResizeToContents. Switching to Interactive afterwards keeps those widths as the starting
		// point but lets the user drag them.
		QApplication.processEvents();
		horizontalHeader().setResizeMode(QHeaderView.ResizeMode.Interactive);
	}

	public static void show(List<ConvertError> errors)
	{
		String str_Errors = T.tr("Errors");
		ErrorView view = new ErrorView();
		view.setErrors(errors);
		view.setWindowTitle(str_Errors);
		view.setWindowIcon(new QIcon("classpath:iconshock/48/mypc_48.png"));
		view.resize(500, 300);
		view.show();
	}

	@Override
	protected void contextMenuEvent(QContextMenuEvent event) {
		QMenu menu = new QMenu(this);
		menu.addAction(actionCopy);
		menu.exec(event.globalPos());
	}

	/**
	 * Copies every row, not only the selected ones. Each cell is followed by a tab and each row
	 * ends with CRLF, so two errors give "p1\tm1\t\r\np2\tm2\t\r\n".
	 */
	public void copyToClipboard() {
		StringBuffer selected_text = new StringBuffer();

		for(int row=0; row<model.rowCount(); row++)
		{
			for(int col=0; col<model.columnCount(); col++)
			{
				Object data = model.data(row, col);
				
				selected_text.append(data.toString());
				selected_text.append('\t');
			} 
			selected_text.append("\r\n");
		}
		QApplication.clipboard().setText(selected_text.toString());
	}

}
