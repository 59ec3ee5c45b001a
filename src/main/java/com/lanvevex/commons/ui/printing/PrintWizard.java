/*
 * Three-page wizard for resizing photos for printing. Page 3 receives the wizard at construction,
 * and getW and getH pass through page 1's width and height.
 */
package com.lanvevex.commons.ui.printing;

import com.lanvevex.commons.T;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QWizard;

public class PrintWizard extends QWizard {
	private PrintWizardPage1 printWizardPage1;
	private PrintWizardPage2 printWizardPage2;
	private PrintWizardPage3 printWizardPage3;
	
	private PrintInfo printinfo;
	
	public double getW() { return printWizardPage1.getW(); }
	public double getH() { return printWizardPage1.getH(); } 

	public PrintWizard() {
		String strResizePhotosForPrinting = T.tr("Resize_photos_for_printing");
		
		printWizardPage1 = new PrintWizardPage1();
		printWizardPage2 = new PrintWizardPage2();
		printWizardPage3 = new PrintWizardPage3(this);
		
		addPage(printWizardPage1);
		addPage(printWizardPage2);
		addPage(printWizardPage3);
		
		setWindowTitle(strResizePhotosForPrinting);
	}

	public void accept() {
		// On finish the PrintInfo comes from page 3, and its fill colour is copied from page 2's
		// color field before the dialog closes; printInfo() returns null until then.
		printinfo = printWizardPage3.getPrintInfo();
		printinfo.colorFill = printWizardPage2.color;
		
		super.accept();
	}
	
    public static void main(String[] args) {
       QApplication.initialize(args);
       
       PrintWizard pw = new PrintWizard();
       pw.exec();
    }

	public PrintInfo printInfo() {
		return printinfo;
	}
}
