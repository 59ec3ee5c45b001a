/*
 * Builds a form with a one-line title edit, a rating spin box and a multi-line description edit,
 * each under a translated label, and converts it to and from a string map. getParams writes
 * isAnnotation "true" with field1 to field3 and value1 to value3; setParams reads only the value
 * keys, so a map from getParams restores the same form.
 */
package com.lanvevex.converter.conversion.page.processings;

import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QSpinBox;
import com.trolltech.qt.gui.QTextEdit;
import com.trolltech.qt.gui.QVBoxLayout;

import java.util.HashMap;

/**
 * This is the form used to enter the title, rating and description
 * metadata.
 */
public class ParamsDescription extends ProcessingWidget {

    QLineEdit edtTitle;
    QTextEdit edtDescription;
    /**
     * Holds the rating, which travels as key value2 even though this field is declared last.
     */
    QSpinBox edtRating;

    public ParamsDescription()
    {
        String strTitle = com.lanvevex.commons.T.tr("EnterTitle");
        String strRating = com.lanvevex.commons.T.tr("EnterRating");
        String strDescription = com.lanvevex.commons.T.tr("EnterDescription");

        edtTitle = new QLineEdit();
        edtTitle.setMaximumWidth(200);
                
        edtRating = new QSpinBox();
        // Only the maximum is set, so the range runs from the spin box's default minimum of 0 up
        // to 5; setValue clamps larger numbers, so "9" shows as 5.
        edtRating.setMaximum(5);
        edtRating.setMaximumWidth(200);
        
        edtDescription = new QTextEdit();
        edtDescription.setMaximumWidth(200);
        
        QVBoxLayout vlayout = new QVBoxLayout();
        vlayout.addWidget(new QLabel(strTitle));
        vlayout.addWidget(edtTitle);
        vlayout.addWidget(new QLabel(strRating));
        vlayout.addWidget(edtRating);
        vlayout.addWidget(new QLabel(strDescription));
        vlayout.addWidget(edtDescription);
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
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("isAnnotation", "true");
        hm.put("field1", "Title");
        hm.put("value1", edtTitle.text());
        hm.put("field2", "Rating");
        // The spin box text goes out as a plain number such as "3", the form Integer.valueOf reads
        // back in setParams.
        hm.put("value2", edtRating.text());
        hm.put("field3", "Description");
        hm.put("value3", edtDescription.toPlainText());
        return hm;
    }

    /**
     * Set the parameters into the edit fields.
     * @param params    the param to set
     */
    @Override
    public void setParams(HashMap<String, String> params) {
        // A null map leaves every widget as it is, while a map that lacks a key clears that
        // widget.
        if (params == null) {
            return;
        }
        
        String str = params.get("value1");
        if (str != null) {
            edtTitle.setText(str);
        } else {
            edtTitle.setText("");
        }
        
        str = params.get("value2");
        if (str != null) {
            // Input that is not a number, such as "three", reaches the catch, which logs the trace
            // and shows 0 instead of the old rating.
            try {
                edtRating.setValue(Integer.valueOf(str));
            } catch (NumberFormatException  e ){
                e.printStackTrace();
                edtRating.setValue(0);
            }
            
        } else {
            edtRating.setValue(0);
        }
        
        str = params.get("value3");
        if (str != null) {
            edtDescription.setPlainText(str);
        } else {
            edtDescription.setText("");
        }
    }
    
}
