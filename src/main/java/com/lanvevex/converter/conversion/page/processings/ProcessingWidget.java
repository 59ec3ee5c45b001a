/*
 * Abstract base for the processing parameter panels: subclasses supply getParams and setParams to
 * convert their inputs to and from string maps, and raise the shared changed signal when an input
 * changes.
 */
package com.lanvevex.converter.conversion.page.processings;

import com.lanvevex.commons.T;
import com.trolltech.qt.QSignalEmitter;
import com.trolltech.qt.gui.QTextBrowser;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.util.HashMap;

public abstract class ProcessingWidget extends QWidget {
	
	String strInfoSaved = T.tr("InfoSavedMetadata");
	
	public QSignalEmitter.Signal0 changed = new QSignalEmitter.Signal0();

	public void changed() {
		changed.emit();
	}
	
	public abstract HashMap<String,String> getParams();
	public abstract void setParams(HashMap<String,String> params);
	
	/**
	 * The note is fixed at 24 pixels high, and its text is translated once per instance, when the
	 * field initialiser runs before any subclass constructor.
	 */
	public void addMetadataText(QVBoxLayout l) {
		QTextBrowser txt = new QTextBrowser();
		txt.setHtml(strInfoSaved);
		txt.setMaximumHeight(24);
		l.addWidget(txt);		
		
	}
	
	
}
