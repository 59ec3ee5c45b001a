/*
 * Builds a form of four single-line edits for location, city, state or region, and country, each
 * under a translated label and capped at 200 pixels wide. getParams turns the texts into numbered
 * pairs, field1 to field4 with value1 to value4 in layout order, plus isAnnotation "true".
 * setParams puts value1 to value4 back into the same edits, and a missing value empties its edit.
 */
package com.lanvevex.converter.conversion.page.processings;

import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QVBoxLayout;

import java.util.HashMap;

/**
 * This is a widget that allows the user to enter location parameters into
 * the metadata
 */
public class ParamsLocation extends ProcessingWidget {
    
    /**
     * These package-private edits are read directly by getParams and written by setParams, and
     * their order matches the key numbers 1 to 4.
     */
    QLineEdit edtLocation;
    QLineEdit edtCity;
    QLineEdit edtStateRegion;
    QLineEdit edtCountry;
    
    public ParamsLocation()
    {
        String strLocation = com.lanvevex.commons.T.tr("EnterLocation");
        String strCity = com.lanvevex.commons.T.tr("EnterCity");
        String strStateRegion = com.lanvevex.commons.T.tr("EnterStateRegion");
        String strCountry = com.lanvevex.commons.T.tr("EnterCountry");

        edtLocation = new QLineEdit();
        edtLocation.setMaximumWidth(200);
        edtCity = new QLineEdit();
        edtCity.setMaximumWidth(200);
        edtStateRegion = new QLineEdit();
        edtStateRegion.setMaximumWidth(200);
        edtCountry = new QLineEdit();
        edtCountry.setMaximumWidth(200);
        
        QVBoxLayout vlayout = new QVBoxLayout();
        vlayout.addWidget(new QLabel(strLocation));
        vlayout.addWidget(edtLocation);
        vlayout.addWidget(new QLabel(strCity));
        vlayout.addWidget(edtCity);
        vlayout.addWidget(new QLabel(strStateRegion));
        vlayout.addWidget(edtStateRegion);
        vlayout.addWidget(new QLabel(strCountry));
        vlayout.addWidget(edtCountry);
        vlayout.addStretch();
        
        addMetadataText(vlayout);
        setLayout(vlayout);
        
    } // end constructor

    /**
     * Get the params
     * @return  the current selections
     */
    @Override
    public HashMap<String, String> getParams() {
        // The field names are fixed English strings, for example "State/Region" with its slash,
        // and do not change with the translated labels.
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("isAnnotation", "true");
        hm.put("field1", "Location");
        hm.put("value1", edtLocation.text());
        hm.put("field2", "City");
        hm.put("value2", edtCity.text());
        hm.put("field3", "State/Region");
        hm.put("value3", edtStateRegion.text());
        hm.put("field4", "Country");
        hm.put("value4", edtCountry.text());
        return hm;
    }

    /**
     * Set the parameters into the edit fields.
     * @param params    the param to set
     */
    @Override
    public void setParams(HashMap<String, String> params) {
        // A null map leaves the edits unchanged, but a non-null map with any key missing clears
        // that edit.
        if (params == null) {
            return;
        }
        
        // Each value is copied into its edit unchanged, so an empty string clears the edit just as
        // a missing key does.
        String str = params.get("value1");
        if (str != null) {
            edtLocation.setText(str);
        } else {
            edtLocation.setText("");
        }
        
        str = params.get("value2");
        if (str != null) {
            edtCity.setText(str);
        } else {
            edtCity.setText("");
        }
        
        str = params.get("value3");
        if (str != null) {
            edtStateRegion.setText(str);
        } else {
            edtStateRegion.setText("");
        }
        
        str = params.get("value4");
        if (str != null) {
            edtCountry.setText(str);
        } else {
            edtCountry.setText("");
        }
    }
}
