/*
 * Holds three free-text annotations (keywords, event and people) and converts them to and from a
 * string map. getParams always writes the isAnnotation flag plus three numbered field/value pairs.
 * setParams reads back only the valueN entries, by number, so the mapping from number to edit box
 * must be the same in both methods.
 */
package com.lanvevex.converter.conversion.page.processings;

import com.lanvevex.commons.T;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QVBoxLayout;

import java.util.HashMap;

public class ParamsAdvancedDescription extends ProcessingWidget {
	
	QLineEdit edtKeywords;
	QLineEdit edtEvent;
	QLineEdit edtPeople;
	
	public ParamsAdvancedDescription() {
		String strKeywords = T.tr("EnterKeywords");
		String strEvent = T.tr("EnterEvent");
		String strPeople = T.tr("EnterPeople");

		edtKeywords = new QLineEdit();
		edtKeywords.setMaximumWidth(200);
		edtEvent = new QLineEdit();
		edtEvent.setMaximumWidth(200);
		edtPeople = new QLineEdit();
		edtPeople.setMaximumWidth(200);

		QVBoxLayout vlayout = new QVBoxLayout();
		vlayout.addWidget(new QLabel(strKeywords));
		vlayout.addWidget(edtKeywords);
		vlayout.addWidget(new QLabel(strEvent));
		vlayout.addWidget(edtEvent);
		vlayout.addWidget(new QLabel(strPeople));
		vlayout.addWidget(edtPeople);
		vlayout.addStretch();
		
		addMetadataText(vlayout);

		setLayout(vlayout);
	}

	@Override
	public HashMap<String, String> getParams() {
		HashMap<String, String> hm = new HashMap<String, String>();

		/// Write this kind of parameters:
		/// One variable is called "isAnnotation" and is set to "true"
		/// Other variables are called "fieldX" and "valueX" (where X must be replaced by number)

		hm.put("isAnnotation", "true");
		// Numbers 1 to 3 are fixed per edit box, and setParams relies on value1 being keywords,
		// value2 event and value3 people; an empty edit box still produces an entry holding an
		// empty string.
		hm.put("field1", "Keywords");
		hm.put("value1", edtKeywords.text());
		hm.put("field2", "Event");
		hm.put("value2", edtEvent.text());
		hm.put("field3", "People");
		hm.put("value3", edtPeople.text());

		return hm;
	}

	@Override
	public void setParams(HashMap<String, String> params) {
		// A null map leaves all three edit boxes as they are, but a map that lacks a valueN key
		// clears that edit box instead of keeping its old text.
		if (params == null)	return;

		String str;
		
		str = params.get("value1");
		if (str != null) {
			edtKeywords.setText(str);
		} else {
			edtKeywords.setText("");
		}
		
		str = params.get("value2");
		if (str != null) {
			edtEvent.setText(str);
		} else {
			edtEvent.setText("");
		}
		
		str = params.get("value3");
		if (str != null) {
			edtPeople.setText(str);
		} else {
			edtPeople.setText("");
		}
	}
}
