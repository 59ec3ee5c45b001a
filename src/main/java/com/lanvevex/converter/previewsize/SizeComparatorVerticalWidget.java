/*
 * Shows an original file size above an estimated one as two stacked pie gauges, each with a
 * two-line label beneath it. updateValues scales the pies so the larger size fills its gauge and
 * the smaller one is drawn in proportion. It also writes the sizes and the estimation progress
 * into the labels.
 */
package com.lanvevex.converter.previewsize;

import com.lanvevex.commons.T;
import com.lanvevex.commons.util.FileUtil;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QSizePolicy;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

public class SizeComparatorVerticalWidget extends QWidget{

	private PieWidget viewOriginal;
	private PieWidget viewEstimated;
	private QLabel lblOriginal;
	private QLabel lblEstimated;
	
	public SizeComparatorVerticalWidget(QWidget parent) {
		super(parent);
		
		String lang_before = T.tr("Before");
		String lang_after = T.tr("After");
		
		Qt.Alignment align = new Qt.Alignment();
		align.set(Qt.AlignmentFlag.AlignCenter);
		align.set(Qt.AlignmentFlag.AlignVCenter);
		
		lblOriginal = new QLabel(lang_before);
		// Capped at 42 pixels high, with the size hint ignored, so long text does not force the
		// layout wider.
		lblOriginal.setMaximumHeight(42);
		lblOriginal.setAlignment(align);
		lblOriginal.setSizePolicy(QSizePolicy.Policy.Ignored,QSizePolicy.Policy.Ignored);
		
		lblEstimated = new QLabel(lang_after);
		lblEstimated.setMaximumHeight(42);
		lblEstimated.setAlignment(align);
		lblEstimated.setSizePolicy(QSizePolicy.Policy.Ignored,QSizePolicy.Policy.Ignored);
		
		viewOriginal = new PieWidget();
		viewEstimated = new PieWidget();
		
		QVBoxLayout layout = new QVBoxLayout();
		layout.addWidget(viewOriginal);
		layout.addWidget(lblOriginal);
		layout.addWidget(viewEstimated);
		layout.addWidget(lblEstimated);
		
		setLayout(layout);
		
		setAutoFillBackground(true);
	}
	
	
	/**
	 * 
	 * @param size1 original size
	 * @param size2 estimated size
	 * @param percent 0-100
	 */
	public void updateValues(long size1, long size2, int percent) {
		String lang_before = T.tr("Before");
		String lang_after = T.tr("After");
		String lang_noestimation = T.tr("No_estimation");
		String lang_estimating = T.tr("Estimating");
		
		// A percent of 0 means there is no estimate yet: both gauges are shown full and the
		// estimated label says so.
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
					// Truncating integer percentage, e.g. 800 and 200 bytes give 100*200/800 = 25.
					p = (int)(100 * size2 / size1);
				}
				viewEstimated.setValue(p);
				
			} else {
				
				// Equal sizes land here too and give 100 on both gauges; if both are 0, the
				// original gauge gets 0 and shows no blue.
				viewEstimated.setValue(100);
				int p = 0;
				if (size2 != 0) {
					p = (int)(100 * size1 / size2);
				}
				viewOriginal.setValue(p);
			}
			
			String s = FileUtil.getSizeString(size2);
			// Only a finished estimate (100) shows the After caption; otherwise the label shows
			// the translated estimating text with the percent, such as 40%, above the size.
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
