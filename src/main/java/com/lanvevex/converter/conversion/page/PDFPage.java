/*
 * Builds the top page for making a photo album: the output format (PDF or PostScript), the page
 * layout editor and a thumbnail of that layout. Layout edits and toggles of the album box go
 * through layoutChanged. It redraws the thumbnail, passes the layout to the parent ConvertWidget
 * and asks it for a new file size estimate. Format changes pass through formatChanged, which in
 * the free edition shows an upgrade dialog instead of telling the parent. getPDFParameters and
 * setPDFParams convert between combo index 0/1 and the strings "pdf" and "ps".
 */
package com.lanvevex.converter.conversion.page;

import com.lanvevex.commons.T;
import com.lanvevex.commons.help.Limitation;
import com.lanvevex.commons.parameters.PDFParameters;
import com.lanvevex.commons.parameters.PageLayoutParameters;
import com.lanvevex.commons.ui.commonpages.Page;
import com.lanvevex.converter.LayoutWidget;
import com.lanvevex.converter.Main;
import com.lanvevex.converter.conversion.ConvertWidget;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QFont;
import com.trolltech.qt.gui.QGridLayout;
import com.trolltech.qt.gui.QGroupBox;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

public class PDFPage extends QWidget implements Page
{
	private QComboBox cmbFormat;
	private ConvertWidget parent;

	private QGroupBox groupBoxDoPDF;
	private QLabel lblLayoutPreview;
	private LayoutWidget layoutWidget;

	public PDFPage(ConvertWidget parent)
	{
		super();

		final String str_make_album 	 = T.tr("make_photo_album");
		final String str_format 		 = T.tr("format");

		this.parent = parent;

		Qt.Alignment flags = new Qt.Alignment();
		flags.set(Qt.AlignmentFlag.AlignCenter);
		flags.set(Qt.AlignmentFlag.AlignVCenter);

		cmbFormat = new QComboBox();
		cmbFormat.addItem("PDF");
		cmbFormat.addItem("PostScript");


		lblLayoutPreview = new QLabel(this);
		lblLayoutPreview.setAlignment(flags);
		lblLayoutPreview.setAutoFillBackground(true);


		groupBoxDoPDF = new QGroupBox(str_make_album);
		// When the basic flag is not needed the box cannot be unchecked and stays checked, so the
		// album is always made; otherwise the user must opt in and it starts off.
		if (!Main.info.needBasic) {
			groupBoxDoPDF.setCheckable(false);
			groupBoxDoPDF.setChecked(true);

		} else {
			groupBoxDoPDF.setCheckable(true);
			groupBoxDoPDF.setChecked(false);
		}

		QGroupBox groupFormat2 = new QGroupBox();
		QVBoxLayout vLayoutFormat = new QVBoxLayout();
		

		QGridLayout layoutFormat = new QGridLayout();
		layoutFormat.addWidget(new QLabel(str_format),0,0);
		layoutFormat.addWidget(cmbFormat,0,1);
		// The layout preview spans both columns of the second grid row, below the format label and
		// combo.
		layoutFormat.addWidget(lblLayoutPreview,1,0,1,2);


		vLayoutFormat.addLayout(layoutFormat);	
		vLayoutFormat.addStretch();
		groupFormat2.setLayout(vLayoutFormat);


		layoutWidget = new LayoutWidget(Main.isSandis);

		QHBoxLayout layoutConvert = new QHBoxLayout();
		layoutConvert.addWidget(groupFormat2);
		layoutConvert.addWidget(layoutWidget);

		groupBoxDoPDF.setLayout(layoutConvert);

		QFont font = new QFont("Verdana", 10);
		font.setBold(true);


		QGridLayout mainlayout = new QGridLayout();
		mainlayout.addWidget(groupBoxDoPDF, 0, 0, 1, 1);

		this.setLayout(mainlayout);

		// Only a checkable box can be toggled, so the connection is made just in that case.
		if (groupBoxDoPDF.isCheckable()) {
			groupBoxDoPDF.toggled.connect(this, "layoutChanged()");
			
		}

		cmbFormat.currentStringChanged.connect(this, "formatChanged(String)");

		layoutWidget.layoutChanged.connect(this,"layoutChanged()");

		if (Main.isFree) {
			setEnabled(false);
		}

	}


	/**
	 * Takes the layout from LayoutWidget, so the thumbnail, the parent's page size information and
	 * the size estimate all use the same parameters.
	 */
	public void layoutChanged()
	{
		PageLayoutParameters params = getLayoutParameters();
		lblLayoutPreview.setPixmap(QPixmap.fromImage(params.createPreviewLayout()));
		parent.updatePageSizeInfo(params);
		parent.estimateFilesSize();
	}

	public void doReducedChanged()
	{
		parent.estimateFilesSize();
	}



	public void formatChanged(String format)
	{
		// In the free edition the names PS, EPS, PDF and SVG open the upgrade dialog; for example
		// "PDF" does, after which the combo is set to index 0 and the parent is not told of the
		// change.
		if (Main.isFree &&
				("PS".equals(format) ||
						"EPS".equals(format) ||
						"PDF".equals(format) ||
						"SVG".equals(format))) {

			// WARNING msg
			StringBuffer bufBrowserText = new StringBuffer();

			String str_following_saved_premium = T.tr("following_saved_premium");
			String str_please_upgrade_premium = T.tr("please_upgrade_premium");

			bufBrowserText.append(str_please_upgrade_premium+"<br>"+str_following_saved_premium+"<ul>");

			bufBrowserText.append("<li>"+"SVG");
			bufBrowserText.append("<li>"+"PS");
			bufBrowserText.append("<li>"+"EPS");
			bufBrowserText.append("<li>"+"PDF");
			bufBrowserText.append("</ul>");

			Limitation limitation = new Limitation(Main.info);
			limitation.setBrowserText(bufBrowserText.toString());
			limitation.exec();
			cmbFormat.setCurrentIndex(0);
			return;
		}
		parent.formatChanged(format);

	}


	public PDFParameters getPDFParameters()
	{
		//PDF Parameters

		PDFParameters params = new PDFParameters();

		// Defaults to true so that a non-checkable box, which always means an album, needs no
		// check.
		params.doPDFAlbum = true;
		if (groupBoxDoPDF.isCheckable()) {
			params.doPDFAlbum = groupBoxDoPDF.isChecked();
		}

		// Index 0 gives "pdf"; any other index gives "ps".
		if (cmbFormat.currentIndex() == 0) {
			params.format = "pdf";
		} else {
			params.format = "ps";			
		}

		return params;
	}

	public void setPDFParams(PDFParameters params)
	{
		int comboIndex;
		// Any format other than "pdf", null included because equals is called on the literal,
		// selects the PostScript entry.
		if ("pdf".equals(params.format) ) {
			comboIndex = 0;
		} else {
			comboIndex = 1;
		}
		cmbFormat.setCurrentIndex(comboIndex);
		groupBoxDoPDF.setChecked(params.doPDFAlbum);
		// Refreshes the layout thumbnail and the parent's size information after the restore.
		layoutChanged();
	}


	public String helpMessage()
	{
		return T.tr("EXPLANATION_ALBUM");
	}


	public PageLayoutParameters getLayoutParameters()
	{
		return layoutWidget.getLayoutParameters();
	}
	public void setLayoutParameters(PageLayoutParameters layoutParams)
	{
		layoutWidget.setLayoutParameters(layoutParams);
	}

	public void init()
	{
		// Sends the currently selected format through formatChanged so the parent learns the
		// starting format; in the free edition with "PDF" selected this also opens the upgrade
		// dialog.
		formatChanged(cmbFormat.currentText());
	}
}
