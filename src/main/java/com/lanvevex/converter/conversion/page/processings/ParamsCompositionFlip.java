/*
 * Edits the flip settings of a composition step with two checkboxes, horizontal and vertical,
 * shown under a "Flip:" label. Toggling either box asks the parent ConvertWidget to reload the
 * selected preview. getParams and setParams turn the boxes into, and read them back from, a map of
 * "true"/"false" strings keyed "horizontal" and "vertical".
 */
package com.lanvevex.converter.conversion.page.processings;

import com.lanvevex.commons.T;
import com.lanvevex.converter.conversion.ConvertWidget;
import com.trolltech.qt.gui.QCheckBox;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QVBoxLayout;

import java.util.HashMap;

/**
 * Composition operation widget
 *
 */
public class ParamsCompositionFlip extends ProcessingWidget {
	private ConvertWidget parent;
	
	QLabel lblFlip;
	QCheckBox chkFlipHoriz;
	QCheckBox chkFlipVert;
	
	public ParamsCompositionFlip(ConvertWidget parent) {
		this.parent = parent;
		String strFlip = T.tr("Flip") + ":";
		String strHoriz = T.tr("Horizontally");
		String strVert = T.tr("Vertically");
		
		lblFlip=new QLabel(strFlip);
		chkFlipHoriz = new QCheckBox(strHoriz);
		chkFlipVert = new QCheckBox(strVert);
		
		QHBoxLayout layoutOrientation = new QHBoxLayout();
		layoutOrientation.addWidget(chkFlipHoriz);
		layoutOrientation.addWidget(chkFlipVert);
		
		QVBoxLayout vLayoutImageSize = new QVBoxLayout();
		vLayoutImageSize.addWidget(lblFlip);
		vLayoutImageSize.addLayout(layoutOrientation);
		vLayoutImageSize.addStretch();
		setLayout(vLayoutImageSize);
		
		// Qt emits toggled for setChecked calls as well as clicks, so setParams can also trigger
		// preview reloads.
		chkFlipHoriz.toggled.connect(this, "updateValue()");
		chkFlipVert.toggled.connect(this, "updateValue()");
	}
	
	public void updateValue() {
		parent.loadPreviewSelected();
	}

	@Override
	public HashMap<String, String> getParams() {
		HashMap<String, String> hm = new HashMap<String, String>();
		// Concatenating the boolean gives exactly "true" or "false", the string setParams tests
		// for.
		hm.put("horizontal", chkFlipHoriz.isChecked() + "");
		hm.put("vertical", chkFlipVert.isChecked() + "");
		return hm;
	}

	@Override
	public void setParams(HashMap<String, String> params) {
		// Any value other than "true", including a missing key, unchecks the box.
		if ("true".equals(params.get("horizontal"))) {
			chkFlipHoriz.setChecked(true);
		} else {
			chkFlipHoriz.setChecked(false);
		}
		if ("true".equals(params.get("vertical"))) {
			chkFlipVert.setChecked(true);
		} else {
			chkFlipVert.setChecked(false);
		}
	}
}
