/*
 * Shows two pie charts side by side that compare a file size before and after conversion, with
 * labels beneath them and a button that opens an error report. updateValues drives everything: it
 * keeps the error list, shows the button only once work is finished with errors, and scales the
 * pies so that the larger size fills a full circle while the smaller shows its share of it. The
 * labels show the formatted sizes and the estimation progress. main runs a standalone demo that
 * feeds simulated progress while pumping the event loop.
 */
package com.lanvevex.converter.previewsize;

import com.lanvevex.commons.T;
import com.lanvevex.commons.util.FileUtil;
import com.lanvevex.converter.error.ConvertError;
import com.lanvevex.converter.error.ErrorView;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QPalette;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QSizePolicy;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.util.List;

/**
 * 
 * @see PieWidget qui est englobée dans cette classe pour comparer la taille
 *      avant et après conversion.
 */
public class SizeComparatorWidget extends QWidget{
    private PieWidget viewOriginal, viewEstimated;;
    private QLabel lblOriginal;
    private QLabel lblEstimated;
    private QPushButton butErrors;
    /**
     * Error list from the latest updateValues call; when it is null, showErrors does nothing.
     */
    private List<ConvertError>errors;

    public SizeComparatorWidget(QWidget mainWin) {
    	super(mainWin);
    	
    	String str_Before = T.tr("Before");
    	String str_After = T.tr("After");
    	String str_Show_error_report = T.tr("Show_error_report");

        Qt.Alignment flags = new Qt.Alignment();
        flags.set(Qt.AlignmentFlag.AlignCenter);
        flags.set(Qt.AlignmentFlag.AlignVCenter);
        
        lblOriginal = new QLabel(str_Before);
        lblOriginal.setMaximumHeight(42);
        lblOriginal.setAlignment(flags);
        // The Ignored policy lets the layout size these labels without regard to the length of
        // their text.
        lblOriginal.setSizePolicy(QSizePolicy.Policy.Ignored, QSizePolicy.Policy.Ignored);

        lblEstimated = new QLabel(str_After);
        lblEstimated.setMaximumHeight(42);
        lblEstimated.setAlignment(flags);
        lblEstimated.setSizePolicy(QSizePolicy.Policy.Ignored, QSizePolicy.Policy.Ignored);
        
        butErrors = new QPushButton(str_Show_error_report);

        viewOriginal = new PieWidget();
        viewEstimated = new PieWidget();
        
        QHBoxLayout layout1 = new QHBoxLayout();
        layout1.addWidget(viewOriginal);
        layout1.addWidget(viewEstimated);
        
        QHBoxLayout layout2 = new QHBoxLayout();
        layout2.addWidget(lblOriginal);
        layout2.addWidget(lblEstimated);

        QHBoxLayout layout3 = new QHBoxLayout();
        layout3.addStretch();
        layout3.addWidget(butErrors);

        
        QVBoxLayout layout = new QVBoxLayout();
        layout.addLayout(layout1);
        layout.addLayout(layout2);
        layout.addLayout(layout3);
        
        setLayout(layout);

        // Both Active and Inactive groups are set so the background stays white when the window
        // loses focus; setAutoFillBackground is what makes the Window colour actually get painted.
        QPalette newPalette = palette();
        newPalette.setColor(QPalette.ColorGroup.Active, QPalette.ColorRole.Window, QColor.white);
        newPalette.setColor(QPalette.ColorGroup.Inactive, QPalette.ColorRole.Window, QColor.white);
        setPalette(newPalette);
        setAutoFillBackground(true);
        // Qt Jambi resolves the slot by its signature string, so renaming showErrors() breaks this
        // connection without any compile error.
        butErrors.clicked.connect(this, "showErrors()");
    }
    
    public void showErrors(){
    	if (errors == null){
    		return;
    	}
		ErrorView.show(errors);
    }
    
    public void updateValues(long original, long estimated, int percentDone, List<ConvertError> errors){
    	String str_Before = T.tr("Before");
    	String str_After = T.tr("After");
    	String str_No_estimation = T.tr("No_estimation");
    	String str_Estimating = T.tr("Estimating");

    	this.errors = errors;
    	// The button appears only when percentDone is exactly 100 and the list is non-null and
    	// non-empty; it is hidden while estimating.
    	if (percentDone == 100 && errors != null && errors.size() > 0){
    		butErrors.setVisible(true);
    	}else{
    		butErrors.setVisible(false);
    	}
    	
    	// At 0% there is no estimate yet: both pies are drawn full and the After label says so.
    	// The method returns early, before any scaling.
    	if (percentDone == 0){
    		lblOriginal.setText(str_Before + "\n" + FileUtil.getSizeString(original));
    		if(original == 0){
    			viewOriginal.setValue(100);
    			viewEstimated.setValue(100);
    		}else{
    			viewOriginal.setValue(100);
	            viewEstimated.setValue(100);
    		}
            lblEstimated.setText(str_After + "\n" + str_No_estimation);
    		return;
    	}
    	
    	// il est possible que les calculs donnent une taille après + de 100%
    	if (original > estimated){
	    	// Here the original is larger, so it is the full circle. For example, 2,000,000 and
	    	// 500,000 give 100*500000/2000000 = 25%.
	    	viewOriginal.setValue(100);
	    	int value=0;
	    	if (original != 0){
			   	 value = (int)(100 * estimated / original);
	    	}

	    	viewEstimated.setValue(value);
    	}else{
    		// This branch also covers equal sizes, where both pies are full, and both sizes zero,
    		// where the original pie gets 0 and is painted all white.
    		viewEstimated.setValue(100);
    		
    	    int value=0;
    		if (estimated != 0){
			   	 value = (int)(100 * original / estimated);
    		}
    		
            viewOriginal.setValue(value);
    	}
        
        String strEstimated = FileUtil.getSizeString(estimated);
        // While still estimating, the label shows the progress, for example "Estimating 35%"
        // followed by the size.
        if (percentDone == 100){
        	strEstimated = str_After + "\n" + strEstimated;
		}else{
	        strEstimated = str_Estimating + " " + percentDone + "%\n" + strEstimated;
		}

        lblOriginal.setText(str_Before + "\n" + FileUtil.getSizeString(original));
        lblEstimated.setText(strEstimated);
    }
    
    public static void main(String[] args) {
        QApplication.initialize(args);
        SizeComparatorWidget widget = new SizeComparatorWidget(null);
        widget.updateValues(2000000,1000000,33,null);
        
        widget.resize(400, 200);
        widget.show();
        widget.setWindowTitle("Compare sizes");

        // The demo makes 21 steps: the estimate grows from 0 to 100,000 bytes and progress goes
        // from 0 to 100% in steps of 5. The busy loop slows each step, and processEvents repaints
        // the widget between steps.
        for (int i=0;i<=20;i++){
            widget.updateValues(2000000,5000 * i,i*5, null);
        	//faire une boucle inacive
        	for (int j=0;j<3000000; j++){
        		@SuppressWarnings("unused")
        		double op;
        		op = Math.log(j);
        	}
        	QApplication.processEvents();
        }
        
        QApplication.exec();
    }


}
