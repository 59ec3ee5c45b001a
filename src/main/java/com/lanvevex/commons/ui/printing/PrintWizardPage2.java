/*
 * Lets the user choose how a photo whose aspect ratio differs from the paper is placed: fit, fill
 * with a background color, crop with an alignment, or stretch. The four radio buttons and the two
 * alignment combos are registered as wizard fields, which PrintWizardPage3 reads. The alignment
 * controls are visible only while crop is checked. A small swatch next to the fill option shows
 * the current color, which is picked through a color dialog and repainted by updateColor.
 */
package com.lanvevex.commons.ui.printing;

import com.lanvevex.commons.T;
import com.trolltech.qt.gui.QBrush;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QColorDialog;
import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QGridLayout;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QImage;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QRadioButton;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWizardPage;

public class PrintWizardPage2 extends QWizardPage
{

	/**
	 * Background color for the fill option; it starts white and changes only through openColor. It
	 * is not a registered field.
	 */
	QColor color = QColor.white;
	private QLabel lblColor;
	/**
	 * Side, in pixels, of the square color swatch; used both for the label size and for the image
	 * painted into it.
	 */
	private int W = 20;
	private QComboBox cmbHorizontal;
	private QComboBox cmbVertical;
	private QRadioButton radioCenterCrop;
	private QGridLayout layoutPlacement;
	private QLabel lblHoriz;
	private QLabel lblVert;

	public PrintWizardPage2()
	{
		String strAspectRatioDoesNotMatch = T.tr("AspectRatioDoesNotMatch");
		String strFitRespectAspectRatio = T.tr("FitRespectAspectRatio");
		String strFitFillEmpty = T.tr("FitFillEmpty");
		String strCropPreserve = T.tr("CropPreserve");
		String strStretchPhotoMatch = T.tr("StretchPhotoMatch");

		String strHorizontal = (T.tr("Horizontal_alignment") + ":");
		String strVertical = (T.tr("Vertical_alignment") + ":");

		QLabel lbl = new QLabel(strAspectRatioDoesNotMatch);
		QRadioButton radioFit = new QRadioButton(strFitRespectAspectRatio);
		QRadioButton radioCenterFill = new QRadioButton(strFitFillEmpty);
		radioCenterCrop = new QRadioButton(strCropPreserve);
		QRadioButton radioCenterStretch = new QRadioButton(strStretchPhotoMatch);

		lblColor = new QLabel("   ");
		lblColor.setAutoFillBackground(true);
		lblColor.setMaximumSize(W, W);
		lblColor.setMinimumSize(W, W);

		QPushButton butOpenColor = new QPushButton("...");

		QHBoxLayout layoutFill = new QHBoxLayout();
		layoutFill.addWidget(radioCenterFill);
		layoutFill.addStretch();
		layoutFill.addWidget(lblColor);
		layoutFill.addWidget(butOpenColor);

		lblHoriz = new QLabel(strHorizontal);
		lblVert = new QLabel(strVertical);
		cmbHorizontal = new QComboBox();
		// Item order gives indices 0, 1 and 2 for left, center and right. PrintWizardPage3 decodes
		// the registered index with that mapping, so reordering the items changes the printed
		// alignment.
		cmbHorizontal.addItem(T.tr("Left"));
		cmbHorizontal.addItem(T.tr("Center"));
		cmbHorizontal.addItem(T.tr("Right"));
		cmbVertical = new QComboBox();
		cmbVertical.addItem(T.tr("Top"));
		cmbVertical.addItem(T.tr("Center"));
		cmbVertical.addItem(T.tr("Bottom"));

		// Both combos default to center, index 1.
		cmbHorizontal.setCurrentIndex(1);
		cmbVertical.setCurrentIndex(1);

		layoutPlacement = new QGridLayout();
		layoutPlacement.addWidget(lblHoriz, 0, 0, 1, 1);
		layoutPlacement.addWidget(cmbHorizontal, 0, 1, 1, 1);
		layoutPlacement.addWidget(lblVert, 1, 0, 1, 1);
		layoutPlacement.addWidget(cmbVertical, 1, 1, 1, 1);

		QVBoxLayout layout = new QVBoxLayout();
		layout.addWidget(lbl);
		layout.addWidget(radioFit);
		layout.addLayout(layoutFill);
		layout.addWidget(radioCenterCrop);
		layout.addLayout(layoutPlacement);
		layout.addWidget(radioCenterStretch);

		layout.addStretch();
		setLayout(layout);

		butOpenColor.clicked.connect(this, "openColor()");
		registerField("centerFit", radioFit);
		registerField("centerFill", radioCenterFill);
		registerField("centerCrop", radioCenterCrop);
		registerField("centerStretch", radioCenterStretch);

		registerField("horizontalCrop", cmbHorizontal);
		registerField("verticalCrop", cmbVertical);

		// When crop is checked or unchecked, this shows or hides the alignment controls.
		radioCenterCrop.toggled.connect(this, "updateAlignment()");

		// Qt radio buttons that share a parent are exclusive by default, so checking fill leaves
		// the others unchecked. Crop does not toggle here, so updateAlignment is called directly
		// below to hide the alignment row at start.
		radioCenterFill.setChecked(true);
		updateColor();
		updateAlignment();
	}

	private void updateAlignment()
	{
		if (radioCenterCrop.isChecked())
		{
			lblHoriz.setVisible(true);
			lblVert.setVisible(true);
			cmbHorizontal.setVisible(true);
			cmbVertical.setVisible(true);
		}
		else
		{
			lblHoriz.setVisible(false);
			lblVert.setVisible(false);
			cmbHorizontal.setVisible(false);
			cmbVertical.setVisible(false);
		}
	}

	public void openColor()
	{
		// QColorDialog.getColor returns an invalid color when the dialog is cancelled, so the
		// previous color is kept in that case.
		QColor res = QColorDialog.getColor(color);
		if (res.isValid())
		{
			color = res;
		}
		updateColor();
	}

	public void updateColor()
	{
		// Paints a W-by-W swatch: fill it with the color, then draw a black one-pixel outline at
		// W-1 so the outline stays inside the image. end() finishes painting before the image is
		// turned into a pixmap.
		QImage img = new QImage(W, W, QImage.Format.Format_ARGB32_Premultiplied);
		QPainter p = new QPainter(img);
		p.fillRect(0, 0, W, W, new QBrush(color));
		p.setPen(QColor.black);
		p.drawRect(0, 0, W - 1, W - 1);
		p.end();
		lblColor.setPixmap(QPixmap.fromImage(img));
	}
}
