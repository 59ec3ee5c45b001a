/*
 * Three-page wizard that asks for an aspect ratio and a crop alignment, then keeps the CropInfo
 * built by the summary page once the user finishes.
 */
package com.lanvevex.commons.ui.printing;

import com.lanvevex.commons.T;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QWizard;

public class CropWizard extends QWizard {
	CropInfo cropinfo;
	
	private CropWizardPage1 cropWizardPage1 = new CropWizardPage1();
	private CropWizardPage2 cropWizardPage2 = new CropWizardPage2();
	private CropWizardPage3 cropWizardPage3 = new CropWizardPage3();

	public CropWizard() {
		addPage(cropWizardPage1);
		addPage(cropWizardPage2);
		addPage(cropWizardPage3);
		
		setWindowTitle(T.tr("Resize_photos_for_printing"));
	}

	public void accept() {
		// The CropInfo is taken from page 3 before the dialog closes; cropInfo() returns null
		// until the wizard has been accepted.
		cropinfo = cropWizardPage3.getCropInfo();
		super.accept();
	}
	
    /**
     * Starts the wizard on its own for manual testing.
     */
    public static void main(String[] args) {
       QApplication.initialize(args);
       
       CropWizard pw = new CropWizard();
       pw.exec();
    }

	public CropInfo cropInfo() {
		return cropinfo;
	}
}
