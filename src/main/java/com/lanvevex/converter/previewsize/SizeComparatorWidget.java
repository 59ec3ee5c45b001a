/*
 * Shows an original file size beside an estimated one as two pie gauges in a row. A label row sits
 * under them, and a right-aligned button opens the conversion error report. updateValues sets both
 * gauges so the larger size fills its pie, fills the labels with the sizes and estimation
 * progress, and keeps the latest error list for showErrors. The widget paints a white background
 * of its own.
 */
package com.lanvevex.converter.previewsize;

import com.lanvevex.commons.T;
import com.lanvevex.commons.util.FileUtil;
import com.lanvevex.converter.error.ConvertError;
import com.lanvevex.converter.error.ErrorView;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QPalette;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QSizePolicy;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.util.List;

public class SizeComparatorWidget extends QWidget{

	private PieWidget viewOriginal;
	private PieWidget viewEstimated;
	private QLabel lblOriginal;
	private QLabel lblEstimated;
	private QPushButton butErrors;
	/**
	 * Latest error list handed to updateValues; it may be null and is replaced on every update.
	 */
	private List<ConvertError> errors;
	
	public SizeComparatorWidget(QWidget parent) {
		super(parent);
		
		String lang_before = T.tr("Before");
		String lang_after = T.tr("After");
		String lang_report = T.tr("Show_error_report");
		 
		Qt.Alignment align = new Qt.Alignment();
		align.set(Qt.AlignmentFlag.AlignCenter);
		align.set(Qt.AlignmentFlag.AlignVCenter);
		
		lblOriginal = new QLabel(lang_before);
		lblOriginal.setMaximumHeight(42);
		lblOriginal.setAlignment(align);
		lblOriginal.setSizePolicy(QSizePolicy.Policy.Ignored,QSizePolicy.Policy.Ignored);
		
		lblEstimated = new QLabel(lang_after);
		lblEstimated.setMaximumHeight(42);
		lblEstimated.setAlignment(align);
		lblEstimated.setSizePolicy(QSizePolicy.Policy.Ignored,QSizePolicy.Policy.Ignored);
		
		butErrors = new QPushButton(lang_report);
		
		viewOriginal = new PieWidget();
		viewEstimated = new PieWidget();

		QHBoxLayout layout1 = new QHBoxLayout();
		layout1.addWidget(viewOriginal);
		layout1.addWidget(viewEstimated);
		
		QHBoxLayout layout2 = new QHBoxLayout();
		layout2.addWidget(lblOriginal);
		layout2.addWidget(lblEstimated);

		QHBoxLayout layout3 = new QHBoxLayout();
		// The stretch pushes the error button to the right edge.
		layout3.addStretch();
		layout3.addWidget(butErrors);
		
		QVBoxLayout layout = new QVBoxLayout();
		layout.addLayout(layout1);
		layout.addLayout(layout2);
		layout.addLayout(layout3);

		setLayout(layout);
		
		// white background
		 QPalette pal = this.palette();  
		 QColor backgroundColor = new QColor(255,255,255,255);
		 // The Window role is set for both active and inactive states so the background stays
		 // white when the window loses focus; setAutoFillBackground makes Qt paint it.
		 pal.setColor(QPalette.ColorGroup.Active, QPalette.ColorRole.Window,backgroundColor);
		 pal.setColor(QPalette.ColorGroup.Inactive, QPalette.ColorRole.Window,backgroundColor);
		 setPalette(pal); 
		 
        setAutoFillBackground(true);
        
        butErrors.clicked.connect(this, "showErrors()");
	}
	
	public void showErrors() {
		// Nothing has been reported yet, or updateValues was given null.
		if (errors == null) return;
		ErrorView.show(errors);
	}
	
	/**
	 * 
	 * @param size1 original size
	 * @param size2 estimated size
	 * @param percent 0-100
	 * @param errors conversion errors, may be null
	 */
	public void updateValues(long size1, long size2, int percent, List<ConvertError> errors) {
		String lang_before = T.tr("Before");
		String lang_after = T.tr("After");
		String lang_noestimation = T.tr("No_estimation");
		String lang_estimating = T.tr("Estimating");
		
		this.errors = errors;
		// The button appears only once an estimate is complete and at least one error came with
		// it.
		if (percent == 100 && errors != null && errors.size() > 0) {
			butErrors.setVisible(true);
		} else {
			butErrors.setVisible(false);
		}
		
		// Percent 0 means there is no estimate yet: both gauges show full and the estimated label
		// says so.
		if (percent == 0) {
			
			lblOriginal.setText(lang_before + "\n" + FileUtil.getSizeString(size1));
						  
			if (size1 == 0) {
				viewOriginal.setValue(100);
				viewEstimated.setValue(100);
			} else {
				viewOriginal.setValue(100);
				viewEstimated.setValue(100);
			}
			lblEstimated.setText(lang_after + "\n" + lang_noestimation);
 		
		} else {
			
			// the larger size fills its pie, the other is shown relative to it
			if (size1 > size2) {
				
				viewOriginal.setValue(100);
				int p = 0;
				if (size1 != 0) {
					// Integer percentage, truncated; e.g. 800 and 200 give 25, and 999 and 500
					// give 50.
					p = (int)(100 * size2 / size1);
				}
				viewEstimated.setValue(p);
				
			} else {
				
				// Equal sizes also come here and fill both gauges; when both are 0, the original
				// gauge gets 0, which draws no blue slice.
				viewEstimated.setValue(100);
				int p = 0;
				if (size2 != 0) {
					p = (int)(100 * size1 / size2);
				}
				viewOriginal.setValue(p);
			}
			
			String s = FileUtil.getSizeString(size2);
			if (percent == 100) {
				s = lang_after + "\n" + s;
			} else {
				s = lang_estimating + " " + percent + "%" + "\n" + s;
			}
			
			lblOriginal.setText(lang_before + "\n" + FileUtil.getSizeString(size1));
			lblEstimated.setText(s);
		}
	}
}
