/*
 * Builds a scrolling metadata form from eight parameter panels, each under a titled toolbar, and
 * moves values between those panels and a MetadataParameters object. getParams gathers a fresh
 * object from every panel, and setParams pushes an object's parts back into them. The date-time
 * toolbar is checkable: its state travels as doDates, and dateTimeGroupChecked uses it to enable
 * or disable the date-time panel.
 */
package com.lanvevex.converter.conversion.page;

import com.lanvevex.commons.T;
import com.lanvevex.commons.parameters.MetadataParameters;
import com.lanvevex.commons.ui.commonpages.Page;
import com.lanvevex.commons.util.Util;
import com.lanvevex.converter.conversion.ConvertWidget;
import com.lanvevex.converter.conversion.page.processings.ParamsAdvancedDescription;
import com.lanvevex.converter.conversion.page.processings.ParamsDateTime;
import com.lanvevex.converter.conversion.page.processings.ParamsDescription;
import com.lanvevex.converter.conversion.page.processings.ParamsLegal;
import com.lanvevex.converter.conversion.page.processings.ParamsLocation;
import com.lanvevex.converter.conversion.page.processings.ParamsPhotographer;
import com.lanvevex.converter.conversion.page.processings.ParamsPhotographerAddress;
import com.lanvevex.converter.conversion.page.processings.ParamsWorkflow;
import com.lanvevex.converter.previewimage.TitleToolbar;
import com.trolltech.qt.QSignalEmitter;
import com.trolltech.qt.gui.QGridLayout;
import com.trolltech.qt.gui.QScrollArea;
import com.trolltech.qt.gui.QSizePolicy;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

public class MetadataPage extends QWidget implements Page {

	String strInfoSaved = T.tr("InfoSavedMetadata");
	

	/**
	 * Signal with no arguments, emitted by changed(), the only emitter in this class.
	 */
	public QSignalEmitter.Signal0 changed = new QSignalEmitter.Signal0();

	public void changed() {
		changed.emit();
	}

	private ParamsDescription paramsDescription;
	private ParamsLocation paramsLocation;
	private ParamsAdvancedDescription paramsAdvancedDescription;
	private ParamsPhotographer paramsPhotographer;
	private ParamsPhotographerAddress paramsPhotographerAddress;
	private ParamsDateTime paramsDateTime;
	private ParamsLegal paramsLegal;
	private ParamsWorkflow paramsWorkflow;
	private TitleToolbar dateToolbar;

	public MetadataPage(ConvertWidget convertWidget) {
		String tDescription = T.tr("Description");
		String tLocation = T.tr("Location");
		String tDateTime = T.tr("DateTime");
		String tLegal = T.tr("Legal");
		String tWorkflow = T.tr("Workflow");
		String tPhotographerContact = T.tr("Photographer_Address");
		String tPhotographer = T.tr("Photographer");
		String tADescription = T.tr("Advanced_Description");
		String title = T.tr("Edit_metadata");

		paramsLegal = new ParamsLegal();
		paramsDescription = new ParamsDescription();
		paramsLocation = new ParamsLocation();
		paramsAdvancedDescription = new ParamsAdvancedDescription();
		paramsPhotographer = new ParamsPhotographer();
		paramsPhotographerAddress = new ParamsPhotographerAddress();
		paramsDateTime = new ParamsDateTime();
		paramsWorkflow = new ParamsWorkflow();
		// Unlike the other title toolbars, this one is given the page and a true flag, and its
		// checked state is the one the date-time logic reads.
		dateToolbar = new TitleToolbar(this, tDateTime, true);

		QGridLayout mainLo = new QGridLayout();

	

		// Rows 0 to 3 place two groups side by side, each title on an even row above its panel on
		// the next odd row. From row 4 on, each group spans both columns (column span 2).
		mainLo.addWidget(new TitleToolbar(tLegal), 0, 0, 1, 1);
		mainLo.addWidget(dateToolbar, 0, 1, 1, 1);
		mainLo.addWidget(paramsLegal, 1, 0, 1, 1);
		mainLo.addWidget(paramsDateTime, 1, 1, 1, 1);

		mainLo.addWidget(new TitleToolbar(tLocation), 2, 0, 1, 1);
		mainLo.addWidget(new TitleToolbar(tWorkflow), 2, 1, 1, 1);
		mainLo.addWidget(paramsLocation, 3, 0, 1, 1);
		mainLo.addWidget(paramsWorkflow, 3, 1, 1, 1);

		mainLo.addWidget(new TitleToolbar(tDescription), 4, 0, 1, 2);
		mainLo.addWidget(paramsDescription, 5, 0, 1, 2);

		mainLo.addWidget(new TitleToolbar(tADescription), 6, 0, 1, 2);
		mainLo.addWidget(paramsAdvancedDescription, 7, 0, 1, 2);

		mainLo.addWidget(new TitleToolbar(tPhotographer), 8, 0, 1, 2);
		mainLo.addWidget(paramsPhotographer, 9, 0, 1, 2);

		mainLo.addWidget(new TitleToolbar(tPhotographerContact), 10, 0, 1, 2);
		mainLo.addWidget(paramsPhotographerAddress, 11, 0, 1, 2);

		QWidget mainFrame = new QWidget();
		mainFrame.setSizePolicy(new QSizePolicy(QSizePolicy.Policy.Expanding,QSizePolicy.Policy.Expanding));
		mainFrame.setLayout(mainLo);
		QScrollArea scrollArea = new QScrollArea();
		scrollArea.setWidget(mainFrame);
		// With widget resizing on, mainFrame stretches to fill the viewport, and scroll bars
		// appear only when the viewport is smaller than the grid's minimum size.
		scrollArea.setWidgetResizable(true);

		QVBoxLayout layout2 = new QVBoxLayout();
		layout2.addWidget(scrollArea);
		setLayout(layout2);
		// Runs once everything exists, so the date-time panel's enabled state starts out matching
		// the toolbar.
		dateTimeGroupChecked();
	}

	@Override
	public String helpURL() {
		// Mac and other platforms get different guided-tour pages.
		if (Util.isMac())
			return "https://www.photo-app.example/guidedtour_mac.php";
		return "https://www.photo-app.example/guidedtour_win.php";
	}

	@Override
	public String helpMessage() {

		return T.tr("EXPLANATION_METADATA");
	}

	public void setDoDateTime(boolean doDateTime) {
		// Only changes the toolbar; paramsDateTime is enabled or disabled when
		// dateTimeGroupChecked runs, not here.
		dateToolbar.setChecked(doDateTime);

	}

	public MetadataParameters getParams() {
		// A new object on every call, with one field per panel plus doDates taken from the
		// toolbar.
		MetadataParameters p = new MetadataParameters();

		p.legalParams = paramsLegal.getParams();
		p.locationParams = paramsLocation.getParams();
		p.descriptionParams = paramsDescription.getParams();
		p.advdescriptionParams = paramsAdvancedDescription.getParams();
		p.photographerParams = paramsPhotographer.getParams();
		p.photographerAddressParams = paramsPhotographerAddress.getParams();
		p.dateTimeParams = paramsDateTime.getParams();
		p.workflowParams = paramsWorkflow.getParams();
		p.doDates = dateToolbar.isChecked();

		return p;
	}

	public void setParams(MetadataParameters mdParams) {
		// A null argument leaves every panel as it was.
		if (mdParams == null)
			return;

		// Like setDoDateTime, this does not call dateTimeGroupChecked, so the date-time panel's
		// enabled state is not refreshed by this method.
		dateToolbar.setChecked(mdParams.doDates);
		paramsLegal.setParams(mdParams.legalParams);
		paramsLocation.setParams(mdParams.locationParams);
		paramsDescription.setParams(mdParams.descriptionParams);
		paramsAdvancedDescription.setParams(mdParams.advdescriptionParams);
		paramsPhotographer.setParams(mdParams.photographerParams);
		paramsPhotographerAddress
				.setParams(mdParams.photographerAddressParams);
		paramsDateTime.setParams(mdParams.dateTimeParams);
		paramsWorkflow.setParams(mdParams.workflowParams);

	}

	public void dateTimeGroupChecked() {
		// Enabling applies to the whole panel and its children, so with the toolbar unchecked none
		// of its date fields take input.
		paramsDateTime.setEnabled(dateToolbar.isChecked());
	}

	public boolean doDateTime() {
		return dateToolbar.isChecked();
	}

}
