/*
 * Puts an ExportWidget's layout group box inside a vertical layout and re-emits that widget's
 * layout-change signal as its own layoutChanged. Layout parameters are read and written through
 * the wrapped export widget.
 */
package com.lanvevex.converter;

import com.lanvevex.commons.parameters.PageLayoutParameters;
import com.lanvevex.commons.ui.export.ExportWidget;
import com.trolltech.qt.QSignalEmitter;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

public class LayoutWidget extends QWidget {

	public QSignalEmitter.Signal0 layoutChanged = new QSignalEmitter.Signal0();
	private ExportWidget export = new ExportWidget("", "", false);
	
	public LayoutWidget(boolean isSandis) {
		QVBoxLayout layout = new QVBoxLayout();
		layout.addWidget(export.getLayoutGroupBox(false, isSandis));
		setLayout(layout);
		// Runs before the connect below, so this initial update does not fire this widget's
		// layoutChanged signal.
		export.layoutChanged();
		export.layoutSignalChanged().connect(this,"layoutChanged()");
	}
	
	public void layoutChanged() {
		layoutChanged.emit();
	}
	
	public PageLayoutParameters getLayoutParameters() {
		return export.getParameters().pagesLayoutParams;
	}
	
	public void setLayoutParameters(PageLayoutParameters params) {		
		export.setLayoutParameters(params);
	}
}
