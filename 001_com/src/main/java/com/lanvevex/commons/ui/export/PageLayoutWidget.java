/*
 * Builds a form of page-layout settings (orientation, resolution, page size, images per page and
 * column gap) with an optional preview image below it. Every control's change signal goes to the
 * layoutChanged() slot. That slot reads the whole form into a new PageLayoutParameters through
 * getLayoutParameters, redraws the preview from it, then emits the public layoutChanged signal.
 * setLayoutParameters goes the other way and pushes stored values back into the controls. Each
 * control it actually changes fires that same slot, so one call can emit the signal several times.
 */
package com.lanvevex.commons.ui.export;

import com.lanvevex.commons.T;
import com.lanvevex.commons.api.ExportAPI;
import com.lanvevex.commons.parameters.PageLayoutParameters;
import com.trolltech.qt.QSignalEmitter;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QGridLayout;
import com.trolltech.qt.gui.QImage;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QSlider;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.util.List;

/**
 * Class that contains all QT objects needed to display
 * a layout chosen by the user
 */
public class PageLayoutWidget extends QWidget {
	
	/**
	 * Emitted after each control change, once the preview has been redrawn; listeners call
	 * getLayoutParameters to read the new settings.
	 */
	public QSignalEmitter.Signal0 layoutChanged = new QSignalEmitter.Signal0();

	private QComboBox cmbOrientation;
	private QComboBox cmbNbImagePerPage;
	private QComboBox cmbPageSize;
	private QLabel lblShowLayout;
	private QComboBox cmbResolution;
	private QSlider sldGap;
	
	/**
	 * doShowPreview only decides whether the preview label is added to the layout; the label is
	 * still created and updated either way. isSandis picks which ExportAPI page-size list fills
	 * the page-size box.
	 */
	public PageLayoutWidget(boolean doShowPreview, boolean isSandis){
		
		String strPortrait = T.tr("Portrait");
		String strLandscape = T.tr("Landscape");
		String strPageOrientation = T.tr("PageOrientation");
		String strResolution = T.tr("Resolution");
		String strPageSize = T.tr("PageSize");
		String strNumberImagesPerPage = T.tr("NumberImagesPerPage");
		String strGap = T.tr("Gap");
		
		this.cmbOrientation = new QComboBox();
		this.cmbOrientation.addItem(strPortrait);
		this.cmbOrientation.addItem(strLandscape);

		// getLayoutParameters parses these texts as integers, and setLayoutParameters maps 600 to
		// index 1, so the order must stay 300 then 600.
		this.cmbResolution = new QComboBox();
		this.cmbResolution.addItem("300");
		this.cmbResolution.addItem("600");
		
		this.cmbNbImagePerPage = new QComboBox();
		this.cmbNbImagePerPage.addItem("1");	
		this.cmbNbImagePerPage.addItem("2");	
		this.cmbNbImagePerPage.addItem("4");	
		this.cmbNbImagePerPage.addItem("6");	
		this.cmbNbImagePerPage.addItem("9");	
		this.cmbNbImagePerPage.addItem("12");
		this.cmbNbImagePerPage.addItem("16");
		this.cmbNbImagePerPage.addItem("20");	
		this.cmbNbImagePerPage.addItem("25");	
		this.cmbNbImagePerPage.addItem("30");	
		this.cmbNbImagePerPage.addItem("36");	
		this.cmbNbImagePerPage.addItem("42");	
		this.cmbNbImagePerPage.addItem("49");	
		this.cmbNbImagePerPage.addItem("56");	
		this.cmbNbImagePerPage.addItem("64");
		// Index 2 selects "4" as the default. Every item text must stay a plain integer for
		// Integer.valueOf to parse it.
		this.cmbNbImagePerPage.setCurrentIndex(2);
		
		this.cmbPageSize = new QComboBox();
		List<String> listPageSize;
		if (isSandis){
			listPageSize = ExportAPI.getSandisPageSizes();
		} else {
			listPageSize = ExportAPI.getPageSizes();
		}
		for (String pagesize : listPageSize) {
			this.cmbPageSize.addItem(pagesize);
		}

		// Slider units are thousandths: getLayoutParameters turns the default 3 into a gap of
		// 0.003 and the maximum 100 into 0.1.
		this.sldGap = new QSlider();
		this.sldGap.setMinimum(0);
		this.sldGap.setMaximum(100);
		this.sldGap.setValue(3);
		this.sldGap.setOrientation(Qt.Orientation.Horizontal);

		this.lblShowLayout = new QLabel();
		this.lblShowLayout.setAlignment(Qt.AlignmentFlag.AlignHCenter, Qt.AlignmentFlag.AlignVCenter);
		this.lblShowLayout.setMinimumHeight(160);
		this.lblShowLayout.setMinimumWidth(160);
		
		QLabel lblOrientation = new QLabel(strPageOrientation);
		QLabel lblResolution = new QLabel(strResolution);
		QLabel lblPageSize = new QLabel(strPageSize);
		QLabel lblNbImagePerPage = new QLabel(strNumberImagesPerPage);
		QLabel lblGap = new QLabel(strGap);
		
		QVBoxLayout pagedLayout = new QVBoxLayout();
		QGridLayout layoutLayout = new QGridLayout();
		layoutLayout.addWidget(lblOrientation, 0, 0);
		layoutLayout.addWidget(cmbOrientation, 0, 1);
		layoutLayout.addWidget(lblResolution, 1, 0);
		layoutLayout.addWidget(cmbResolution, 1, 1);
		layoutLayout.addWidget(lblPageSize, 2, 0);
		layoutLayout.addWidget(cmbPageSize, 2, 1);
		layoutLayout.addWidget(lblNbImagePerPage, 3, 0);
		layoutLayout.addWidget(cmbNbImagePerPage, 3, 1);
		layoutLayout.addWidget(lblGap, 4, 0);
		layoutLayout.addWidget(sldGap, 4, 1);

		pagedLayout.addLayout(layoutLayout);
		if (doShowPreview){
			pagedLayout.addWidget(lblShowLayout);
		}
		pagedLayout.addStretch();
		setLayout(pagedLayout);

		// Connections are made only after every control is built and given its default, so the
		// setup steps above never run the slot, which reads all controls.
		cmbResolution.currentIndexChanged.connect(this, "layoutChanged()");
		cmbPageSize.currentIndexChanged.connect(this, "layoutChanged()");
		sldGap.valueChanged.connect(this, "layoutChanged()");
		cmbOrientation.currentIndexChanged.connect(this, "layoutChanged()");
		cmbNbImagePerPage.currentIndexChanged.connect(this, "layoutChanged()");
	}
	
	
	/**
	 * The preview is rebuilt from a fresh parameter object before outside listeners are notified.
	 */
	public void layoutChanged(){
		PageLayoutParameters layout = getLayoutParameters();
		QImage img = layout.createPreviewLayout();
		this.lblShowLayout.setPixmap(QPixmap.fromImage(img));
		this.layoutChanged.emit();
	}
	
	
	
	/**
	 * Returns a new object on each call, built from the current control state; orientation is
	 * portrait exactly when index 0 is selected.
	 */
	public PageLayoutParameters getLayoutParameters(){
		PageLayoutParameters layout = new PageLayoutParameters();
		layout.isPortrait = (cmbOrientation.currentIndex() == 0);
		layout.nbImagesPerPage = Integer.valueOf(cmbNbImagePerPage.currentText());
		layout.pageSize = cmbPageSize.currentText();
		layout.resolution = Integer.valueOf(cmbResolution.currentText());
		layout.spacebetweencolumns = sldGap.value()/1000.0f;
		
		return layout;
	}
	
	/**
	 * A value with no matching item leaves that control unchanged. For example, nbImagesPerPage 8
	 * is not offered, so the previous choice stays.
	 */
	public void setLayoutParameters(PageLayoutParameters params){

		if (params.isPortrait){
			cmbOrientation.setCurrentIndex(0);
		} else {
			cmbOrientation.setCurrentIndex(1);
		}
		
		for (int i=0; i<cmbNbImagePerPage.count(); i++){
			if (cmbNbImagePerPage.itemText(i).equals(""+params.nbImagesPerPage)){
				cmbNbImagePerPage.setCurrentIndex(i);
				break;
			}
		}
		
		for (int i=0; i<cmbPageSize.count(); i++){
			if (cmbPageSize.itemText(i).equals(params.pageSize)){
				cmbPageSize.setCurrentIndex(i);
				break;
			}
		}
		
		// Any resolution other than 600 falls back to index 0, the 300 item.
		if (params.resolution == 600){
			cmbResolution.setCurrentIndex(1);
		} else {
			cmbResolution.setCurrentIndex(0);
		}
		
		// Converts back to thousandths and truncates: a gap of 0.0035 becomes 3.
		sldGap.setValue((int) (1000.0f*params.spacebetweencolumns));
	}

}
