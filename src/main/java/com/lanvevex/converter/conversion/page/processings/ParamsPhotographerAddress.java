/*
 * Builds a form of five line edits for a photographer's postal address and converts it to and from
 * a string map. The constructor lays the edits out under translated labels and appends the shared
 * metadata note from ProcessingWidget. getParams reads the edits into numbered field/value pairs
 * marked as an annotation. setParams writes the value entries back by the same numbers, so the two
 * methods must agree on which number belongs to which edit.
 */
package com.lanvevex.converter.conversion.page.processings;

import com.lanvevex.commons.T;
import com.trolltech.qt.gui.QGridLayout;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QVBoxLayout;

import java.util.HashMap;

public class ParamsPhotographerAddress extends ProcessingWidget {

	/**
	 * Each edit maps to one number in getParams and setParams: street 1, city 2, state 3, zip 4,
	 * country 5.
	 */
	QLineEdit edtPhotographerStreet;
	QLineEdit edtPhotographerCity;
	QLineEdit edtPhotographerState;
	QLineEdit edtPhotographerZipCode;
	QLineEdit edtPhotographerCountry;
	
	public ParamsPhotographerAddress() {
		String strPhotographerAddress = T.tr("EnterPhotographerAddress");
		String strPhotographerCity = T.tr("EnterPhotographerCity");
		String strPhotographerState = T.tr("EnterPhotographerState");
		String strPhotographerZip = T.tr("EnterPhotographerZip");
		String strPhotographerCountry = T.tr("EnterPhotographerCountry");
		
		edtPhotographerStreet = new QLineEdit();
		edtPhotographerStreet.setMaximumWidth(200);
		edtPhotographerCity = new QLineEdit();
		edtPhotographerCity.setMaximumWidth(100);
		edtPhotographerState = new QLineEdit();
		edtPhotographerState.setMaximumWidth(100);
		edtPhotographerZipCode = new QLineEdit();
		edtPhotographerZipCode.setMaximumWidth(100);
		edtPhotographerCountry = new QLineEdit();
		edtPhotographerCountry.setMaximumWidth(100);
				
		QVBoxLayout vlayout = new QVBoxLayout();
		QGridLayout gridlayout = new QGridLayout();
		
		// Each label sits one row above its edit; the street spans both columns in rows 0 and 1,
		// zip and city share rows 2 and 3, and state and country share rows 4 and 5.
		gridlayout.addWidget(new QLabel(strPhotographerAddress),0,0,1,2);
		gridlayout.addWidget(edtPhotographerStreet,1,0,1,2);
		
		gridlayout.addWidget(new QLabel(strPhotographerZip),2,0,1,1);
		gridlayout.addWidget(edtPhotographerZipCode,3,0,1,1);
		
		gridlayout.addWidget(new QLabel(strPhotographerCity),2,1,1,1);
		gridlayout.addWidget(edtPhotographerCity,3,1,1,1);		
		
		gridlayout.addWidget(new QLabel(strPhotographerState),4,0,1,1);
		gridlayout.addWidget(edtPhotographerState,5,0,1,1);
		
		gridlayout.addWidget(new QLabel(strPhotographerCountry),4,1,1,1);
		gridlayout.addWidget(edtPhotographerCountry,5,1,1,1);
		
		vlayout.addLayout(gridlayout);
		// The stretch keeps the grid at the top and pushes the metadata note to the bottom.
		vlayout.addStretch();
		addMetadataText(vlayout);
		setLayout(vlayout);	
	}
	
	public HashMap<String,String> getParams() {
        HashMap<String,String> hm = new HashMap<String,String>();
        // The map always holds all eleven keys, so an empty edit still produces its fieldN entry
        // with an empty value.
        hm.put("isAnnotation", "true");        
    	hm.put("field1","Photographer.Street");
    	hm.put("value1", edtPhotographerStreet.text());
    	hm.put("field2","Photographer.City");
    	hm.put("value2", edtPhotographerCity.text());
    	hm.put("field3","Photographer.State");
    	hm.put("value3", edtPhotographerState.text());
    	hm.put("field4","Photographer.ZipCode");
    	hm.put("value4", edtPhotographerZipCode.text());
    	hm.put("field5","Photographer.Country");
    	hm.put("value5", edtPhotographerCountry.text());
    	
        return hm;        
	}
	
	public void setParams(HashMap<String,String> params) {
		// A null map leaves the edits as they are; otherwise only the valueN keys are read, and a
		// missing key clears that edit rather than keeping its old text.
		if (params == null) return;
		String str;
		str = params.get("value1");
		if(str != null) {
			edtPhotographerStreet.setText(str);
		}
		else edtPhotographerStreet.setText("");
		
		str = params.get("value2");
		if(str != null) {
			edtPhotographerCity.setText(str);
		}
		else edtPhotographerCity.setText("");
		
		str = params.get("value3");
		if(str != null) {
			edtPhotographerState.setText(str);
		}
		else edtPhotographerState.setText("");
		
		str = params.get("value4");
		if(str != null) {
			edtPhotographerZipCode.setText(str);
		}
		else edtPhotographerZipCode.setText("");
		
		str = params.get("value5");
		if(str != null) {
			edtPhotographerCountry.setText(str);
		}
		else edtPhotographerCountry.setText("");
	}
}
