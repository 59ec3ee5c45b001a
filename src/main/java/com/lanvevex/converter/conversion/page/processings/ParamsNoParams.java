package com.lanvevex.converter.conversion.page.processings;

import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QLabel;

import java.util.HashMap;

/**
 * This is an empty set of params required for some processing steps.
 */
public class ParamsNoParams extends ProcessingWidget {

    /**
     * Constructor.
     *
     * Show some text indicating that there are no parameters required.
     */
    public ParamsNoParams() {
        String strNoParametersRequired = com.lanvevex.commons.T.tr("No_parameters_required");
        QLabel lbl = new QLabel();
        // The label is centred both horizontally and vertically in the widget.
        lbl.setAlignment(Qt.AlignmentFlag.AlignHCenter, Qt.AlignmentFlag.AlignVCenter);
        lbl.setText(strNoParametersRequired);
        QHBoxLayout layout = new QHBoxLayout();
        layout.addWidget(lbl);
        setLayout(layout);
    }

    /**
     * No parameters
     *
     * @return  empty map
     */
    @Override
    public HashMap<String, String> getParams() {
        // A fresh empty map is returned on each call, so a caller that fills it affects no other
        // caller.
        return new HashMap<String, String>();
    }

    /**
     * No parameters
     *
     * @param params    the param to set
     */
    @Override
    public void setParams(HashMap<String, String> params) {
    }
}
