/*
 * Builds a grid form for a photographer's title, name, email, phone and URL, each under a
 * translated label, and converts it to and from a string map. getParams writes five numbered pairs
 * whose field names use the "Photographer." prefix, plus isAnnotation "true". setParams reads
 * value1 to value5 back into the same edits in that order, so a map produced by getParams restores
 * the form. A missing value empties its edit.
 */
package com.lanvevex.converter.conversion.page.processings;

import com.trolltech.qt.gui.QGridLayout;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QVBoxLayout;

import java.util.HashMap;

/**
 * This is a widget that allows the user to enter photographer information
 * into the metadata.
 */
public class ParamsPhotographer extends ProcessingWidget {
    
    /**
     * The key numbers follow this declaration order: title is value1, name value2, email value3,
     * phone value4 and URL value5.
     */
    QLineEdit edtPhotographerTitle;
    QLineEdit edtPhotographerName;
    QLineEdit edtPhotographerEmail;
    QLineEdit edtPhotographerPhone;
    QLineEdit edtPhotographerURL ;
    
    public ParamsPhotographer()
    {
        // -- Initialize the labels
        String strPhotographerTitle = com.lanvevex.commons.T.tr("EnterPhotographerTitle");
        String strPhotographerName = com.lanvevex.commons.T.tr("EnterPhotographerName");
        String strPhotographerEmail = com.lanvevex.commons.T.tr("EnterPhotographerEmail");
        String strPhotographerPhone = com.lanvevex.commons.T.tr("EnterPhotographerPhone");
        String strPhotographerURL = com.lanvevex.commons.T.tr("EnterPhotographerURL");

        // -- Create the sub widgets
        edtPhotographerTitle = new QLineEdit();
        // Title and name are capped at 100 pixels each because they share rows 0 and 1 side by
        // side, while the other edits span both columns and get 200.
        edtPhotographerTitle.setMaximumWidth(100);
                
        edtPhotographerName = new QLineEdit();
        edtPhotographerName.setMaximumWidth(100);
        
        edtPhotographerEmail = new QLineEdit();
        edtPhotographerEmail.setMaximumWidth(200);
        
        edtPhotographerPhone = new QLineEdit();
        edtPhotographerPhone.setMaximumWidth(200);
        
        edtPhotographerURL = new QLineEdit();
        edtPhotographerURL.setMaximumWidth(200);
        
        // --- Grid layout for names
        QGridLayout gridlayout = new QGridLayout();
        // Grid arguments are row, column, row span and column span, so a label sits in an even row
        // with its edit one row below it in the same column.
        gridlayout.addWidget(new QLabel(strPhotographerTitle), 0, 0, 1, 1);
        gridlayout.addWidget(edtPhotographerTitle, 1, 0, 1, 1);
        gridlayout.addWidget(new QLabel(strPhotographerName), 0, 1, 1, 1);
        gridlayout.addWidget(edtPhotographerName, 1, 1, 1, 1);
        // Email, phone and URL each span two columns, taking rows 2 to 7 in label-then-edit pairs
        // below the title and name columns.
        gridlayout.addWidget(new QLabel(strPhotographerEmail), 2, 0, 1, 2);
        gridlayout.addWidget(edtPhotographerEmail, 3, 0, 1, 2);
        gridlayout.addWidget(new QLabel(strPhotographerPhone), 4, 0, 1, 2);
        gridlayout.addWidget(edtPhotographerPhone, 5, 0, 1, 2);
        gridlayout.addWidget(new QLabel(strPhotographerURL), 6, 0, 1, 2);
        gridlayout.addWidget(edtPhotographerURL, 7, 0, 1, 2);
        
        // The grid is nested in a vertical layout so the stretch can push it to the top, with the
        // metadata text added below it.
        QVBoxLayout vlayout = new QVBoxLayout();
        vlayout.addLayout(gridlayout);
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
        // Every map from this form carries isAnnotation "true" next to the five field and value
        // pairs built below.
        hm.put("isAnnotation", "true");
        hm.put("field1", "Photographer.Title");
        hm.put("value1", edtPhotographerTitle.text());
        hm.put("field2", "Photographer.Name");
        hm.put("value2", edtPhotographerName.text());
        hm.put("field3", "Photographer.Email");
        hm.put("value3", edtPhotographerEmail.text());
        hm.put("field4", "Photographer.Phone");
        hm.put("value4", edtPhotographerPhone.text());
        hm.put("field5", "Photographer.URL");
        hm.put("value5", edtPhotographerURL.text());
        return hm;
    }

    /**
     * Set the parameters into the edit fields.
     * @param params    the param to set
     */
    @Override
    public void setParams(HashMap<String, String> params) {
        // A null map leaves all five edits unchanged, unlike a map missing some keys, which
        // empties those edits.
        if (params == null) {
            return;
        }
        
        // Each value is copied unchanged, so an empty string and a missing key leave the edit in
        // the same state.
        String str = params.get("value1");
        if (str != null) {
            edtPhotographerTitle.setText(str);
        } else {
            edtPhotographerTitle.setText("");
        }
        
        str = params.get("value2");
        if (str != null) {
            edtPhotographerName.setText(str);
        } else {
            edtPhotographerName.setText("");
        } 
        
        str = params.get("value3");
        if (str != null) {
            edtPhotographerEmail.setText(str);
        } else {
            edtPhotographerEmail.setText("");
        }        
        
        str = params.get("value4");
        if (str != null) {
            edtPhotographerPhone.setText(str);
        } else {
            edtPhotographerPhone.setText("");
        }
        
        str = params.get("value5");
        if (str != null) {
            edtPhotographerURL.setText(str);
        } else {
            edtPhotographerURL.setText("");
        }        
    }
}
