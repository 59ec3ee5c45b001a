package com.lanvevex.converter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.trolltech.qt.core.QMimeData;
import com.trolltech.qt.core.QPoint;
import com.trolltech.qt.core.QUrl;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QDropEvent;
import com.trolltech.qt.gui.QWidget;

/** Drops files on a widget as a file manager would. */
class QMimeDataHolder {
	static void drop(QWidget target, File... files) {
		QMimeData mime = new QMimeData();
		List<QUrl> urls = new ArrayList<QUrl>();
		for (File f : files) urls.add(QUrl.fromLocalFile(f.getPath()));
		mime.setUrls(urls);
		QDropEvent e = new QDropEvent(new QPoint(5, 5), new Qt.DropActions(Qt.DropAction.CopyAction), mime,
				new Qt.MouseButtons(Qt.MouseButton.LeftButton), new Qt.KeyboardModifiers(0));
		((com.lanvevex.converter.selection.SelectionView) target).dropEvent(e);
	}
}
