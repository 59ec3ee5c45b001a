/*
 * Shows a side panel with the number of converted files, the compression factor, the error count
 * and a vertical before-and-after size comparison. ConvertProgress calls updateStats on each
 * refresh, passing the same FinishedData it later gives to its finished page.
 */
package com.lanvevex.converter.conversion;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.T;
import com.lanvevex.commons.util.Util;
import com.lanvevex.converter.Main;
import com.lanvevex.converter.previewsize.SizeComparatorVerticalWidget;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QCursor;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QMouseEvent;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

public class CouponSkyscraper extends QWidget{
	
	private QLabel lblNbConverted;
	private QLabel lblNbErrors;
	private QLabel lblCompFactor;
	private SizeComparatorVerticalWidget sizeCompare; 
	
	
	public CouponSkyscraper(){
		this.setMinimumWidth(140);

		this.setMouseTracking(true);
		
		sizeCompare = new SizeComparatorVerticalWidget(this);
		sizeCompare.setMinimumHeight(200);
		sizeCompare.setMinimumWidth(140);
		
		lblNbConverted = new QLabel();
		lblCompFactor = new QLabel();
		lblNbErrors = new QLabel();

		QLabel imgText  = new QLabel();
		imgText.setMinimumHeight(150);
		
		QVBoxLayout vBox = new QVBoxLayout();
		vBox.addStretch();
		vBox.addWidget(lblNbConverted);
		vBox.addWidget(lblCompFactor);
		vBox.addWidget(lblNbErrors);
		vBox.addWidget(sizeCompare);
		this.setLayout(vBox);
		
		this.setCursor(new QCursor(Qt.CursorShape.PointingHandCursor));
	}
	
	
	@Override
	protected void mousePressEvent(QMouseEvent ev) {
	}
	
	private void showCouponDeal() {
		Util.openLink(Main.info.getBuyURL(CommonConfig.instance().language()));
	}


	/**
	 * Fills the labels from the result's counters and passes the sizes before and after to the
	 * comparison widget with 100 as the third value. The error label is hidden when there are no
	 * errors and shown again as soon as one appears.
	 */
	public void updateStats(FinishedData data) {
					
		final String nbConverted = T.tr("Nb_converted_photos");
		final String compFactor = T.tr("Compression_factor");
		final String errorsString = T.tr("Errors");
		
		lblCompFactor.setText(compFactor+data.result.getCompressionFactor()+"%");
		lblNbConverted.setText(nbConverted+data.result.getNbConverted());
		lblNbErrors.setText(errorsString+": "+data.errors.size());
		
		sizeCompare.updateValues(data.result.getSizeBefore(), data.result.getFinalSize(), 100);
		
		if(data.errors.size() ==0)
			lblNbErrors.hide();
		else
			lblNbErrors.show();
		
	}

	

}
