/*
 * Second page: two combo boxes that choose the horizontal and vertical alignment of the crop. Both
 * default to Center and are registered as the fields horizontalCrop and verticalCrop.
 */
package com.lanvevex.commons.ui.printing;

import com.lanvevex.commons.T;
import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QGridLayout;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWizardPage;

/** Step 2 of the crop wizard. **/
public class CropWizardPage2 extends QWizardPage {
	private int W = 20;
	
	private QComboBox cmbHorizontal; 
	private QComboBox cmbVertical;
	
    public CropWizardPage2() {
    	String strAspectRatioQuestion = T.tr("If_the_aspect_ratio_of_the_photo_does_not_match");
    	String strHorizontal = T.tr("Horizontal_alignment")+":";
		String strVertical = T.tr("Vertical_alignment")+":";
		
		QLabel lbl = new QLabel(strAspectRatioQuestion);
		
		// The field carries each item's index (0, 1, 2), which CropWizardPage3 turns into labels
		// and an alignment value, so reordering the items changes the result.
		cmbHorizontal = new QComboBox();
		cmbHorizontal.addItem(T.tr("Left"));  //0
		cmbHorizontal.addItem(T.tr("Center"));//1
		cmbHorizontal.addItem(T.tr("Right")); //2

		cmbVertical = new QComboBox();
		cmbVertical.addItem(T.tr("Top"));     //0
		cmbVertical.addItem(T.tr("Center"));  //1
		cmbVertical.addItem(T.tr("Bottom"));  //2
		
		// Index 1 is Center in both boxes, so an untouched page crops around the middle.
		cmbHorizontal.setCurrentIndex(1);
		cmbVertical.setCurrentIndex(1);
		
		QGridLayout layoutPlacement = new QGridLayout();
		layoutPlacement.addWidget(new QLabel(strHorizontal),0,0,1,1);
		layoutPlacement.addWidget(cmbHorizontal,0,1,1,1);
		layoutPlacement.addWidget(new QLabel(strVertical),1,0,1,1);
		layoutPlacement.addWidget(cmbVertical,1,1,1,1);
		
		QVBoxLayout layout = new QVBoxLayout();
		layout.addSpacing(20);
		layout.addWidget(lbl);
		layout.addLayout(layoutPlacement);
		layout.addStretch();
		
        setLayout(layout);
        
        // These field names must match the ones read in CropWizardPage3.initializePage.
        registerField("horizontalCrop", cmbHorizontal);
        registerField("verticalCrop", cmbVertical);
    }
}
