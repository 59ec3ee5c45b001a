/*
 * Builds the page where the user sets the colour and naming pattern of the text drawn on album
 * pages, with a preview rendered for the parent's current preview file. The constructor draws the
 * preview once and only then connects the pattern combo's signals, so later edits redraw it.
 * foregroundColor and the combo text are the shared state. pickColor and
 * setPDFForegroundParameters change them, and getPDFForegroundParameters packs them; updatePreview
 * reuses that same packing for drawing.
 */
package com.lanvevex.converter.conversion.page;

import com.lanvevex.commons.T;
import com.lanvevex.commons.api.ImageAPI;
import com.lanvevex.commons.parameters.PDFForegroundParameters;
import com.lanvevex.commons.ui.commonpages.Page;
import com.lanvevex.converter.Main;
import com.lanvevex.converter.conversion.ConvertWidget;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QColorDialog;
import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QFont;
import com.trolltech.qt.gui.QGroupBox;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QImage;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

public class PDFForegroundPage extends QWidget implements Page
{
	/**
	 * Side of the square preview image; the label is made 20 pixels taller (120 x 140) than the
	 * 120 x 120 image drawn into it.
	 */
	private int		     previewW         = 120;

	private ConvertWidget parent;


	private QLabel		   foreground;
	private QPushButton    butPickColor;
	private QLabel		   lblForegroundColor;
	private QLabel		   lblForegroundPattern;
	private QComboBox cmbForegroundPattern;
	/**
	 * Starts black and changes only through a valid dialog choice or setPDFForegroundParameters.
	 */
	private QColor		   foregroundColor      = QColor.black;

	public PDFForegroundPage(ConvertWidget parent)
	{
		super();

		final String strPickColor         = T.tr("PickColor");

		final String str_foreground_color = T.tr("TextColor");
		final String str_foreground_pattern = T.tr("TextPattern");
		final String strPreview = T.tr("Preview");

		this.parent = parent;

		Qt.Alignment flags = new Qt.Alignment();
		flags.set(Qt.AlignmentFlag.AlignCenter);
		flags.set(Qt.AlignmentFlag.AlignVCenter);

		foreground = new QLabel();
		foreground.setAutoFillBackground(true);
		foreground.setMaximumSize(previewW, previewW + 20);
		foreground.setMinimumSize(previewW, previewW + 20);
		foreground.setAlignment(flags);


		butPickColor = new QPushButton(strPickColor);
		lblForegroundColor = new QLabel(str_foreground_color);
		lblForegroundPattern = new QLabel(str_foreground_pattern);
		cmbForegroundPattern = new QComboBox();
		// Editable, so the user can type a pattern beyond the three presets; editTextChanged below
		// redraws on each edit.
		cmbForegroundPattern.setEditable(true);
		cmbForegroundPattern.addItem("name");
		cmbForegroundPattern.addItem("name.ext");
		cmbForegroundPattern.addItem("none");

		QGroupBox groupPreview = new QGroupBox(strPreview);
		QVBoxLayout vLayoutFormat = new QVBoxLayout();

		vLayoutFormat.addWidget(foreground);	
		vLayoutFormat.addStretch();
	
		groupPreview.setLayout(vLayoutFormat);
	
		QHBoxLayout layoutConvert = new QHBoxLayout();
		layoutConvert.addWidget(groupPreview);
		layoutConvert.addWidget(getForegroundWidget());

		QFont font = new QFont("Verdana", 10);
		font.setBold(true);
	
		this.setLayout(layoutConvert);
	


		if (Main.isFree) {
			setEnabled(false);
		}

		butPickColor.clicked.connect(this, "pickColor()");
		

		// The first draw does nothing if the parent has no current preview file name yet.
		updatePreview();
		cmbForegroundPattern.currentIndexChanged.connect(this, "updatePreview()");
		cmbForegroundPattern.editTextChanged.connect(this, "updatePreview()");

	} // end of constructor



	public void pickColor()
	{
		// QColorDialog returns an invalid colour when the user cancels, so the previous colour is
		// kept; the preview is redrawn either way.
		QColor res = QColorDialog.getColor(foregroundColor);
		if (res.isValid()) {
			foregroundColor = res;
		}
		updatePreview();
	}


	/**
	 * Returns without drawing when there is no preview file or no pattern text. Otherwise it
	 * renders with the same parameters getPDFForegroundParameters hands out, so the preview
	 * follows the current colour and pattern.
	 */
	public void updatePreview()
	{
		String curr = parent.getCurrentPreviewFilename();
		if (curr == null) {
			return;
		}
		String pattern = cmbForegroundPattern.currentText();
		if (pattern == null) {
			return;
		}
		QImage img = ImageAPI.createTextFromColor(previewW,previewW,curr, getPDFForegroundParameters());
		foreground.setPixmap(QPixmap.fromImage(img));
	}


	public String helpMessage()
	{
		return T.tr("EXPLANATION_ALBUMFOREGROUND");
	}



	public PDFForegroundParameters getPDFForegroundParameters()
	{
		PDFForegroundParameters params = new PDFForegroundParameters();
		params.setColor(foregroundColor);

		params.pattern = cmbForegroundPattern.currentText();

		return params;
	}


	public void setPDFForegroundParameters(PDFForegroundParameters params)
	{
	
		foregroundColor = params.color();


		// Sets the typed text rather than picking a list entry, so a pattern that is not one of
		// the three presets is restored too.
		cmbForegroundPattern.setEditText(params.pattern);

		updatePreview();
	}


	private QWidget getForegroundWidget() {


		QHBoxLayout colorLayout = new QHBoxLayout();
		colorLayout.addWidget(lblForegroundColor);
		colorLayout.addWidget(butPickColor);
		colorLayout.addStretch();

		QHBoxLayout filenameLayout = new QHBoxLayout();
		filenameLayout.addWidget(lblForegroundPattern);
		filenameLayout.addWidget(cmbForegroundPattern);
		filenameLayout.addStretch();
	
		QGroupBox groupbox = new QGroupBox();
		QVBoxLayout vLayout = new QVBoxLayout();

		vLayout.addLayout(colorLayout);
		vLayout.addLayout(filenameLayout);
		vLayout.addStretch();
		
		groupbox.setLayout(vLayout);

		return groupbox;
	}
}
