/*
 * First wizard page: a combo box of twelve aspect ratios, registered as the field aspectRatio.
 */
package com.lanvevex.commons.ui.printing;

import com.lanvevex.commons.T;
import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWizardPage;

import java.util.ArrayList;
import java.util.List;

public class CropWizardPage1 extends QWizardPage {
    public CropWizardPage1() {    	
		String strPickDesiredAspectRatio = T.tr("Pick_a_desired_aspect_ratio");

		// Order matters here. A combo box field holds its current index, and
		// CropWizardPage3.convertAspectRatioString maps that index back to a ratio, e.g. index 8
		// to 8x10, so these entries must stay in step with that mapping.
		List<String> listAspectRatios = new ArrayList<String>();
		listAspectRatios.add("1x1");
		listAspectRatios.add("3x2");
		listAspectRatios.add("3x5");
		listAspectRatios.add("4x3");
		listAspectRatios.add("4x6");
		listAspectRatios.add("5x3");
		listAspectRatios.add("5x4");
		listAspectRatios.add("5x7");
		listAspectRatios.add("8x10");
		listAspectRatios.add("16x9");
		listAspectRatios.add("16x10");
		listAspectRatios.add("17x9");

		QLabel lblAspectRatio = new QLabel(strPickDesiredAspectRatio);

		QComboBox cmbAspectRatio = new QComboBox();
		cmbAspectRatio.addItems(listAspectRatios);			

		QHBoxLayout layoutLine1 = new QHBoxLayout();
		layoutLine1.addWidget(lblAspectRatio);
		layoutLine1.addWidget(cmbAspectRatio);						

		QVBoxLayout layout = new QVBoxLayout();			
		layout.addSpacing(20);
		layout.addLayout(layoutLine1);
		layout.addStretch();		
		
        setLayout(layout);
        
        // Registering the combo lets other pages read its selected index through
        // field("aspectRatio").
        registerField("aspectRatio",cmbAspectRatio);
    }         
}
