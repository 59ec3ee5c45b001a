package com.lanvevex.converter.conversion.page.processings;

import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QTextEdit;
import com.trolltech.qt.gui.QVBoxLayout;

import java.util.HashMap;

/**
 * This is a widget that allows the user to enter legal text into metadata
 * fields
 */
public class ParamsLegal extends ProcessingWidget {
    
    QTextEdit edtCredit;
    QTextEdit edtUsageTerms;
    QTextEdit edtInstructions;
    QTextEdit edtCopyright;
    
    public ParamsLegal()
    {
        String strCopyright = com.lanvevex.commons.T.tr("EnterCopyright");
        // Each label is placed directly above its matching text edit below.
        String strCredit = com.lanvevex.commons.T.tr("EnterCredit");
        String strUsageTerms = com.lanvevex.commons.T.tr("EnterUsage");
        String strInstructions = com.lanvevex.commons.T.tr("EnterInstructions");

        edtCopyright = new QTextEdit();
        edtCredit = new QTextEdit();
        edtUsageTerms = new QTextEdit();
        edtInstructions = new QTextEdit();
        
        // Each edit is capped at 30 pixels high and 200 wide, so the four multi-line boxes stay
        // small in the stacked layout.
        edtCopyright.setMaximumHeight(30);
        edtCopyright.setMaximumWidth(200);
        edtCredit.setMaximumHeight(30);
        edtCredit.setMaximumWidth(200);
        edtUsageTerms.setMaximumHeight(30);
        edtUsageTerms.setMaximumWidth(200);
        edtInstructions.setMaximumHeight(30);
        edtInstructions.setMaximumWidth(200);
        
        QVBoxLayout vlayout = new QVBoxLayout();
        vlayout.addWidget(new QLabel(strCopyright));
        vlayout.addWidget(edtCopyright);
        vlayout.addWidget(new QLabel(strCredit));
        vlayout.addWidget(edtCredit);
        vlayout.addWidget(new QLabel(strUsageTerms));
        vlayout.addWidget(edtUsageTerms);
        vlayout.addWidget(new QLabel(strInstructions));
        vlayout.addWidget(edtInstructions);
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
        // The field names are fixed English strings, not translated like the labels, so they stay
        // the same whatever the interface language.
        hm.put("isAnnotation", "true");
        hm.put("field1", "Copyright");
        hm.put("value1", edtCopyright.toPlainText());
        hm.put("field2", "Credit");
        hm.put("value2", edtCredit.toPlainText());
        hm.put("field3", "Usage Terms");
        hm.put("value3", edtUsageTerms.toPlainText());
        hm.put("field4", "Instructions");
        hm.put("value4", edtInstructions.toPlainText());
        return hm;
    }

    /**
     * Set the parameters into the edit fields.
     * @param params    the param to set
     */
    @Override
    public void setParams(HashMap<String, String> params) {
        // A null map leaves all four edits unchanged, whereas a map without a given key clears
        // that edit.
        if (params == null) {
            return;
        }
        
        String str = params.get("value1");
        if (str != null) {
            // Plain text is written back as plain text, matching the toPlainText read in
            // getParams.
            edtCopyright.setPlainText(str);
        } else {
            edtCopyright.setText("");
        }
        
        str = params.get("value2");
        if (str != null) {
            edtCredit.setPlainText(str);
        } else {
            edtCredit.setText("");
        }
        
        str = params.get("value3");
        if (str != null) {
            edtUsageTerms.setPlainText(str);
        } else {
            edtUsageTerms.setText("");
        }
        
        str = params.get("value4");
        if (str != null) {
            edtInstructions.setPlainText(str);
        } else {
            edtInstructions.setText("");
        }
    }
}
