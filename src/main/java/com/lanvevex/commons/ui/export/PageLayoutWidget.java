/*
 * Provides a widget that gathers export page-layout settings: orientation, resolution, page size,
 * images per page and the gap between columns. A change to any control runs layoutChanged(), which
 * builds a PageLayoutParameters object from the controls. That method renders a preview image into
 * a label and then re-emits the public signal. getLayoutParameters and setLayoutParameters convert
 * between the controls and that object, and the gap slider maps to spacebetweencolumns through a
 * factor of 1000.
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
 * This class is in charge of creating an UI and all the necessary for choosing the
 * layout of a document.
 */
public class PageLayoutWidget extends QWidget {
	/**
	 * Shares its name with the layoutChanged() method; listeners are notified only after the
	 * preview has been redrawn.
	 */
	public QSignalEmitter.Signal0 layoutChanged = new QSignalEmitter.Signal0();    

	
	private QComboBox cmbOrientation;
	private QComboBox cmbNbImagePerPage;
	private QComboBox cmbPageSize;
	private QLabel lblShowLayout;	
	private QComboBox cmbResolution;
	private QSlider sldGap;	
	
	/**
	 * @param doShowPreview : allow to show a preview of the page
	 */
	public PageLayoutWidget(boolean doShowPreview, boolean isSandis){
		String strPortrait=T.tr("Portrait");
		String strLandscape=T.tr("Landscape");
		String strPageOrientation=T.tr("PageOrientation");
		String strResolution=T.tr("Resolution");		
		String strPageSize=T.tr("PageSize");
		String strNumberImagesPerPage=T.tr("NumberImagesPerPage");
		String strGap=T.tr("Gap");
		
		cmbOrientation=new QComboBox();
		cmbOrientation.addItem(strPortrait);
		cmbOrientation.addItem(strLandscape);
		
		cmbResolution = new QComboBox();	
		cmbResolution.addItem("72");
		cmbResolution.addItem("150");
		cmbResolution.addItem("300");
		cmbResolution.addItem("600");
		
		cmbNbImagePerPage=new QComboBox();
		cmbNbImagePerPage.addItem("1");
		cmbNbImagePerPage.addItem("2");		
		cmbNbImagePerPage.addItem("4");
		cmbNbImagePerPage.addItem("6");
		cmbNbImagePerPage.addItem("9");
		cmbNbImagePerPage.addItem("12");
		cmbNbImagePerPage.addItem("16");
		cmbNbImagePerPage.addItem("20");
		cmbNbImagePerPage.addItem("25");
		cmbNbImagePerPage.addItem("30");
		cmbNbImagePerPage.addItem("36");
		cmbNbImagePerPage.addItem("42");
		cmbNbImagePerPage.addItem("49");
		cmbNbImagePerPage.addItem("56");
		cmbNbImagePerPage.addItem("64");
		// Index 2 selects "4" images per page as the default.
		cmbNbImagePerPage.setCurrentIndex(2);
		
		cmbPageSize=new QComboBox();
		List<String> listPageSize=null;
		// isSandis selects which ExportAPI list fills the page-size combo.
		if (isSandis){
			listPageSize=ExportAPI.getSandisPageSizes();
		} else {
			listPageSize=ExportAPI.getPageSizes();
		}
		for(String pagesize : listPageSize){
			cmbPageSize.addItem(pagesize);
		}	
		
		sldGap = new QSlider();
		sldGap.setMinimum(0);
		sldGap.setMaximum(100);
		// A slider value of 3 becomes a gap of 0.003 in getLayoutParameters.
		sldGap.setValue(3);
		sldGap.setOrientation(Qt.Orientation.Horizontal);
		
		lblShowLayout=new QLabel();
		lblShowLayout.setAlignment(new Qt.AlignmentFlag[]{Qt.AlignmentFlag.AlignHCenter,Qt.AlignmentFlag.AlignVCenter});
		lblShowLayout.setMinimumHeight(160);
		lblShowLayout.setMinimumWidth(160);		
		QLabel lblOrientation = new QLabel(strPageOrientation);
		QLabel lblResolution = new QLabel(strResolution);		
		QLabel lblPageSize = new QLabel(strPageSize);
		QLabel lblNbImagePerPage = new QLabel(strNumberImagesPerPage);
		QLabel lblGap = new QLabel(strGap);
		
		QVBoxLayout pagedLayout = new QVBoxLayout();
		QGridLayout layoutLayout=new QGridLayout();
		
		layoutLayout.addWidget(lblOrientation,0,0);
		layoutLayout.addWidget(cmbOrientation,0,1);
		layoutLayout.addWidget(lblResolution,1,0);
		layoutLayout.addWidget(cmbResolution,1,1);
		layoutLayout.addWidget(lblPageSize,2,0);
		layoutLayout.addWidget(cmbPageSize,2,1);
		layoutLayout.addWidget(lblNbImagePerPage,3,0);
		layoutLayout.addWidget(cmbNbImagePerPage,3,1);
		
		layoutLayout.addWidget(lblGap,4,0);
		layoutLayout.addWidget(sldGap,4,1);

		
		pagedLayout.addLayout(layoutLayout);
		// Without a preview, the label is still updated on each change but is never shown.
		if (doShowPreview)
			pagedLayout.addWidget(lblShowLayout);	
		pagedLayout.addStretch();
		this.setLayout(pagedLayout);

		
		// Connections are made after the combos are filled and the defaults are set, so that
		// building the widget does not render previews or emit the signal.
		cmbResolution.currentIndexChanged.connect(this,"layoutChanged()");
		cmbPageSize.currentIndexChanged.connect(this,"layoutChanged()");
		sldGap.valueChanged.connect(this,"layoutChanged()");
		cmbOrientation.currentIndexChanged.connect(this,"layoutChanged()");
		cmbNbImagePerPage.currentIndexChanged.connect(this,"layoutChanged()");
		
	}
	
	public void layoutChanged(){
		PageLayoutParameters layout=this.getLayoutParameters();
		QImage img=layout.createPreviewLayout();
		lblShowLayout.setPixmap(QPixmap.fromImage(img));		
		layoutChanged.emit();
	}
	
	public PageLayoutParameters getLayoutParameters(){
	
		PageLayoutParameters layout=new PageLayoutParameters();
	
		// Index 0 is the Portrait item added first.
		layout.isPortrait=((cmbOrientation.currentIndex()==0)?true:false);
		// Every item is a numeric string, so Integer.valueOf cannot fail here.
		layout.nbImagesPerPage=Integer.valueOf(cmbNbImagePerPage.currentText());
		layout.pageSize=cmbPageSize.currentText();
		layout.resolution=Integer.valueOf(cmbResolution.currentText());
		// Maps the slider range 0 to 100 onto 0.0 to 0.1; for example, 25 becomes 0.025.
		layout.spacebetweencolumns=sldGap.value()/1000.0f;
		return layout;
		
	}
	
	/**
	 * Each control whose value actually changes fires its own signal, so the preview and
	 * layoutChanged may run once per changed control while parameters are applied.
	 */
	public void setLayoutParameters(PageLayoutParameters params){
		
		if (params.isPortrait)
			cmbOrientation.setCurrentIndex(0);
		else
			cmbOrientation.setCurrentIndex(1);
		
		// Matches by item text; a count not in the list, such as 3, leaves the current selection
		// unchanged.
		for (int i=0;i<cmbNbImagePerPage.count();i++){
			if (cmbNbImagePerPage.itemText(i).equals(params.nbImagesPerPage+"")){
				cmbNbImagePerPage.setCurrentIndex(i);
				break;
			}
		}		
		for (int i=0;i<cmbPageSize.count();i++){
			if (cmbPageSize.itemText(i).equals(params.pageSize)){
				cmbPageSize.setCurrentIndex(i);
				break;
			}
		}		
		
		// Any resolution other than 150, 300 or 600 falls back to index 0, which is "72".
		switch (params.resolution){
			case 150:
				cmbResolution.setCurrentIndex(1);
				break;
			case 300:
				cmbResolution.setCurrentIndex(2);
				break;
			case 600:
				cmbResolution.setCurrentIndex(3);
				break;
			default:
				cmbResolution.setCurrentIndex(0);
		}

		
		// Reverses the division by 1000. The cast truncates, so 0.0035 becomes 3, and QSlider
		// clamps values above 100 to its maximum.
		sldGap.setValue((int)(params.spacebetweencolumns*1000));
		
	}
	


}
