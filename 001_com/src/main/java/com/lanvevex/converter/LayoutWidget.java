/*
 * Places the page-layout group box of a wrapped ExportWidget in a vertical layout and re-emits
 * that widget's layout-change signal as its own layoutChanged signal. Layout parameters are read
 * from and written straight to the wrapped ExportWidget, so this widget keeps no separate copy.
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
		layout.addWidget(export.getLayoutGroupBox(false,isSandis));
		setLayout(layout);
		
		// Runs before the connect below, so anything this initial call emits is not forwarded
		// through layoutChanged.
		export.layoutChanged();
		export.layoutSignalChanged().connect(this, "layoutChanged()");
	}

	/**
	 * Slot found by the name string "layoutChanged()" given to connect, so renaming this method
	 * breaks the forwarding.
	 */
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
