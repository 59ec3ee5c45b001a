/*
 * Shows two line edits, for urgency and status, above the shared metadata note and maps them to an
 * annotation parameter set. getParams writes them as field1/value1 and field2/value2, and
 * setParams reads back only value1 and value2, in that order.
 */
package com.lanvevex.converter.conversion.page.processings;

import com.lanvevex.commons.T;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QVBoxLayout;

import java.util.HashMap;

public class ParamsWorkflow extends ProcessingWidget {

	QLineEdit edtUrgency;
	QLineEdit edtStatus;
	
	public ParamsWorkflow() {
		String strUrgency = T.tr("EnterUrgency");
		String strStatus = T.tr("EnterStatus");
		
		edtUrgency = new QLineEdit();
		edtUrgency.setMaximumWidth(200);
		edtStatus = new QLineEdit();
		edtStatus.setMaximumWidth(200);
				
		QVBoxLayout vlayout = new QVBoxLayout();
				
		vlayout.addWidget(new QLabel(strUrgency));
		vlayout.addWidget(edtUrgency);
		vlayout.addWidget(new QLabel(strStatus));
		vlayout.addWidget(edtStatus);
		
		vlayout.addStretch();
		addMetadataText(vlayout);
		setLayout(vlayout);	
	}
	
	public HashMap<String,String> getParams() {
        HashMap<String,String> hm = new HashMap<String,String>();
        // The isAnnotation flag and the field names are constant; only the values come from the
        // edits.
        hm.put("isAnnotation", "true");
       	hm.put("field1","Urgency");
        hm.put("value1", edtUrgency.text());
       	hm.put("field2","Status");
        hm.put("value2", edtStatus.text());
        return hm;        
	}
	
	public void setParams(HashMap<String,String> params) {
		// A null map leaves both edits untouched, and a missing value key clears its edit.
		if (params == null) return;
		String str;
		str = params.get("value1");
		if(str != null) {
			edtUrgency.setText(str);
		}
		else edtUrgency.setText("");
		
		str = params.get("value2");
		if(str != null) {
			edtStatus.setText(str);
		}
		else edtStatus.setText("");		
	}
}
