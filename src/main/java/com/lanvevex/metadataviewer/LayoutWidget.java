/*
 * Places the page-layout group box of an ExportWidget in a vertical layout and re-emits the export
 * widget's layout-change signal as this widget's own layoutChanged signal. Layout parameters are
 * passed straight through to and from the export widget.
 */
package com.lanvevex.metadataviewer;

import com.lanvevex.commons.parameters.PageLayoutParameters;
import com.lanvevex.commons.ui.export.ExportWidget;
import com.trolltech.qt.QSignalEmitter;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

public class LayoutWidget extends QWidget {

	public QSignalEmitter.Signal0 layoutChanged = new QSignalEmitter.Signal0();

	private ExportWidget export;

	public LayoutWidget( boolean isSandis ) {

		String strDummyPath  = "";
		String strDummyTitle  = "";

		// Empty path and title are given; only the export widget's layout group box is put into
		// this widget.
		export = new ExportWidget( strDummyPath, strDummyTitle, false );

		QVBoxLayout layout = new QVBoxLayout();
		layout.addWidget( export.getLayoutGroupBox( false, isSandis ) );
		setLayout( layout );
		// Called before the connect below, so anything it signals now is not forwarded through
		// layoutChanged.
		export.layoutChanged();
		export.layoutSignalChanged().connect( this, "layoutChanged()" );
	}

	public void layoutChanged() {
		layoutChanged.emit();
	}

	public PageLayoutParameters getLayoutParameters() {
		return export.getParameters().pagesLayoutParams;
	}

	public void setLayoutParameters( PageLayoutParameters params ) {
		export.setLayoutParameters( params );
	}

}
