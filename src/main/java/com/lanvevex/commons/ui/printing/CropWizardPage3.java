/*
 * Final page that reads the three fields set on the earlier pages and turns their indices into a
 * CropInfo holding an alignment code and the X and Y parts of the ratio. It shows a translated
 * summary of that choice in a text browser. initializePage does this work each time the page is
 * shown. It uses placement and convertAligmentToValue for the code, convertHoriz and convertVert
 * for the area label, and convertAspectRatioString for the ratio. The wizard reads the result
 * through getCropInfo, and main repeats the same steps for every combination and prints them.
 */
package com.lanvevex.commons.ui.printing;

import com.lanvevex.commons.T;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QTextBrowser;
import com.trolltech.qt.gui.QTextOption;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWizardPage;

/**
 * Page 3 displays a summary of the chosen aspect ratio and crop area.
 */
public class CropWizardPage3 extends QWizardPage {
	private QTextBrowser browser = new QTextBrowser();
	private CropInfo cropinfo;
    public CropWizardPage3() {
		QVBoxLayout layout = new QVBoxLayout();		
		layout.addWidget(browser);
		layout.addStretch();
		
        setLayout(layout);             
    }
    
    /**
     * Fills the translated texts, putting the ratio string in place of %%%aspectratio%%% and the
     * area label in place of %%%AreaCrop%%%, then joins the two with no separator.
     */
    private static String createSummary(CropInfo cropinfo, String strAreaCrop, String strAspectRatio) {
    	String strYourPhotosCropped = T.tr("YourPhotosCropped");
    	strYourPhotosCropped = strYourPhotosCropped.replaceAll("%%%aspectratio%%%", CropWizardPage3.convertAspectRatioString(strAspectRatio));
    	
    	String strIfARdoesnotfit = T.tr("AspectRatioDoesNotFitCrop");
    	strIfARdoesnotfit = strIfARdoesnotfit.replaceAll("%%%AreaCrop%%%", strAreaCrop);
		
    	return strYourPhotosCropped+strIfARdoesnotfit;
	}
    
    /**
     * QWizard calls this whenever the page is entered, so a fresh CropInfo picks up any choice
     * changed after going back. Example: horizontal "2", vertical "0" and ratio "8" give the area
     * Top-Right, alignment 2, and X=8, Y=10.
     */
    public void initializePage() {    	
    	// Combo box fields hold the selected index, so these strings are "0", "1" or "2".
    	String strHorizontalCrop = field("horizontalCrop").toString();		
		String strVerticalCrop = field("verticalCrop").toString();
		String strAreaCrop = CropWizardPage3.convertVert(strVerticalCrop)+"-"+CropWizardPage3.convertHoriz(strHorizontalCrop);
		String strAspectRatio = field("aspectRatio").toString(); 
		
		//Here, we recompute the summaries to show to the user
		this.cropinfo = new CropInfo();
		cropinfo.alignment = placement(strHorizontalCrop, strVerticalCrop);		
		
		//Compute the x and y aspect ratios
		String aspectRatioString = CropWizardPage3.convertAspectRatioString(strAspectRatio);
		String arr[] = aspectRatioString.split("x");
		// The mapped string is split on x into its two numbers; anything that does not yield two
		// parts falls back to 1x1.
		if(arr!=null&&arr.length==2) {
			cropinfo.X = Integer.valueOf(arr[0]);
			cropinfo.Y = Integer.valueOf(arr[1]);
		} else {
			cropinfo.X = 1;
			cropinfo.Y = 1;			
		}
		
		String text = createSummary(cropinfo, strAreaCrop, strAspectRatio);		
		browser.setText(text);		
    }    
 
    public static void main(String[] args) {
        QApplication.initialize(args);
        
        CropWizardPage3 p = new CropWizardPage3();
        // Walks all 3 × 3 × 12 = 108 index combinations and prints each summary, repeating the
        // steps of initializePage on page p without a wizard.
        for(int horizCrop=0;horizCrop<3;horizCrop++) {
        	for(int vertCrop=0;vertCrop<3;vertCrop++) {
        		for(int aspectR=0;aspectR<12;aspectR++) {
		        	String strHorizontalCrop = ""+horizCrop;		
		    		String strVerticalCrop = ""+vertCrop;
		    		String strAspectRatio = ""+aspectR;		    		
		    		String strAreaCrop = CropWizardPage3.convertVert(strVerticalCrop)+"-"+CropWizardPage3.convertHoriz(strHorizontalCrop);
		    		
		    		p.cropinfo = new CropInfo();
		    		p.cropinfo.alignment = placement(strHorizontalCrop, strVerticalCrop);		    		
		    		
    				//Compute the x and y aspect ratios
    				String aspectRatioString = CropWizardPage3.convertAspectRatioString(strAspectRatio);
    				String arr[] = aspectRatioString.split("x");
    				if(arr!=null&&arr.length==2) {
    					p.cropinfo.X = Integer.valueOf(arr[0]);
    					p.cropinfo.Y = Integer.valueOf(arr[1]);
    				} else {
    					p.cropinfo.X = 1;
    					p.cropinfo.Y = 1;			
    				}
    				
		    		String summary = CropWizardPage3.createSummary(p.cropinfo, strAreaCrop, strAspectRatio);		
		    		
		    		System.out.println(summary);
        		}
        	}
        }
    }

	/**
	 * Index 1 means centre and 2 means right or bottom; any other value, including 0, stays Left
	 * or Top.
	 */
	private static int placement(String strHorizontalCrop, String strVerticalCrop) {
		Qt.AlignmentFlag flagHoriz = Qt.AlignmentFlag.AlignLeft;
		if("1".equals(strHorizontalCrop))
			flagHoriz = Qt.AlignmentFlag.AlignHCenter; 
		else if("2".equals(strHorizontalCrop))
			flagHoriz = Qt.AlignmentFlag.AlignRight;
		
		Qt.AlignmentFlag flagVert = Qt.AlignmentFlag.AlignTop;
		if("1".equals(strVerticalCrop))
			flagVert = Qt.AlignmentFlag.AlignVCenter; 
		else if("2".equals(strVerticalCrop))
			flagVert = Qt.AlignmentFlag.AlignBottom;
				
		QTextOption opt = new QTextOption();
		opt.setAlignment(flagHoriz, flagVert);
		
		return convertAligmentToValue(opt);
	}
	
	/**
	 * Converts a QTextOption to our internal value definition (x + y*3)
	 */
	public static int convertAligmentToValue(QTextOption opt) {
    	int x = 0;
    	int y = 0;
    	
    	// Left and Top are not tested; they count as 0 whenever no centre, right or bottom flag is
    	// set.
    	Qt.Alignment flags = opt.alignment();    		
		if(flags.isSet(Qt.AlignmentFlag.AlignHCenter))
			x = 1;
		else if(flags.isSet(Qt.AlignmentFlag.AlignRight))
			x = 2;
		
		if(flags.isSet(Qt.AlignmentFlag.AlignVCenter))
			y = 1;
		else if(flags.isSet(Qt.AlignmentFlag.AlignBottom))
			y = 2;		
		
		// Center and Bottom give 1 + 2*3 = 7; results run from 0 (Left, Top) to 8 (Right, Bottom).
		return (x+y*3);
	}

	/**
	 * Gives the translated label for a horizontal index, used in the %%%AreaCrop%%% text.
	 */
	private static String convertHoriz(String horizCrop) {
		String strLeft = T.tr("Left");
		String strCenter = T.tr("Center");
		String strRight = T.tr("Right");
		
		if("0".equals(horizCrop))
			return strLeft;
		else if("2".equals(horizCrop))
			return strRight;
		return strCenter; //Note: if not 0 or 2 is selected, we default to center
	}
	
	private static String convertVert(String vertCrop) {
		String strTop = T.tr("Top");
		String strBottom = T.tr("Bottom");
		String strCenter = T.tr("Center");

		if("0".equals(vertCrop))
			return strTop;
		else if("2".equals(vertCrop))
			return strBottom;
		return strCenter; //Note: if not 0 or 2 is selected, we default to center
	}

	/**
	 * Maps a page-1 combo index to its ratio string, in the same order as that list; "0" and any
	 * unknown value give 1x1.
	 */
	private static String convertAspectRatioString(String strAspectRatio) {
		if("1".equals(strAspectRatio))
			return "3x2";
		else if("2".equals(strAspectRatio))
			return "3x5";
		else if("3".equals(strAspectRatio))
			return "4x3";
		else if("4".equals(strAspectRatio))
			return "4x6";
		else if("5".equals(strAspectRatio))
			return "5x3";
		else if("6".equals(strAspectRatio))
			return "5x4";
		else if("7".equals(strAspectRatio))
			return "5x7";
		else if("8".equals(strAspectRatio))
			return "8x10";
		else if("9".equals(strAspectRatio))
			return "16x9";
		else if("10".equals(strAspectRatio))
			return "16x10";
		else if("11".equals(strAspectRatio))
			return "17x9";
		
		return "1x1";
	}
	
	/**
	 * Null until initializePage has run.
	 */
	public CropInfo getCropInfo() {
		return cropinfo;
	}
}
