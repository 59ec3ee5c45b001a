/*
 * Lets the user choose the print size: a preset paper list, width and height spinners with a unit
 * combo, and a dpi spinner. Choosing a preset parses its label into width, height and unit index
 * and loads them into the spinners. Editing width, height or unit searches the presets for an
 * exact match and selects it, or falls back to the last entry, "other". The values are exposed as
 * the wizard fields "w", "h", "unit" and "resolution", which later pages read with field().
 */
package com.lanvevex.commons.ui.printing;

import com.lanvevex.commons.T;
import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QDoubleSpinBox;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QSpinBox;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWizardPage;

import java.util.ArrayList;
import java.util.List;

public class PrintWizardPage1 extends QWizardPage
{

	private QDoubleSpinBox spinW;
	private QDoubleSpinBox spinH;
	private QComboBox cmbUnit;
	private QComboBox cmbPaperSizes;
	/**
	 * Labels shown in cmbPaperSizes in the same order, so a combo index is also an index into this
	 * list. Every entry but the last must start with "WxH unit", because getPaperSize parses the
	 * label text itself.
	 */
	private List<String> listPaperSizes;

	public PrintWizardPage1()
	{

		String strEnterPrintResolution = T.tr("Enter_print_resolution");
		String strPickCommonPaperSize = T.tr("Pick_a_common_paper_size");
		String strEnterPrintSize = T.tr("Enter_print_size");
		listPaperSizes = new ArrayList<String>();
		listPaperSizes.add("8.5x11 in - Letter");
		listPaperSizes.add("8.5x14 in - Legal");
		listPaperSizes.add("7.25x10.5 in - Executive");
		listPaperSizes.add("210x297 mm - A4");
		listPaperSizes.add("148x210 mm - A5");
		listPaperSizes.add("2x3 in (2:3)");
		listPaperSizes.add("4x6 in (2:3)");
		listPaperSizes.add("8x12 in (2:3)");
		listPaperSizes.add("16x24 in (2:3)");
		listPaperSizes.add("20x30 in (2:3)");
		listPaperSizes.add("4x5 in (3:4)");
		listPaperSizes.add("5x7 in (3:4)");
		listPaperSizes.add("8x10 in (3:4)");
		listPaperSizes.add("11x14 in (3:4)");
		listPaperSizes.add("16x20 in (3:4)");
		listPaperSizes.add("8x13 cm (2:3)");
		listPaperSizes.add("13x19 cm (2:3)");
		listPaperSizes.add("15x22 cm (2:3)");
		listPaperSizes.add("20x30 cm (2:3)");
		listPaperSizes.add("9x13 cm (3:4)");
		listPaperSizes.add("10x14 cm (3:4)");
		listPaperSizes.add("11x15 cm (3:4)");
		listPaperSizes.add("13x17 cm (3:4)");
		listPaperSizes.add("15x20 cm (3:4)");
		listPaperSizes.add("20x27 cm (3:4)");
		listPaperSizes.add("13x13 cm (1:1)");
		listPaperSizes.add("15x15 cm (1:1)");
		listPaperSizes.add("20x20 cm (1:1)");
		listPaperSizes.add("10x18 cm (9:16)");
		listPaperSizes.add("13x23 cm (9:16)");
		listPaperSizes.add("15x27 cm (9:16)");
		// Must stay last: profileChanged and setIndexProfile treat index count()-1 as the
		// free-size entry, skip it when parsing and fall back to it when no preset matches.
		listPaperSizes.add(T.tr("other"));
		// This order fixes the unit indices 0, 1 and 2 that getIndexFromUnit returns and that the
		// "unit" field carries to later pages.
		List<String> listUnits = new ArrayList<String>();
		listUnits.add("in");
		listUnits.add("cm");
		listUnits.add("mm");
		
		cmbPaperSizes = new QComboBox();
		cmbPaperSizes.addItems(listPaperSizes);

		QLabel lblResolution = new QLabel(strEnterPrintResolution + ":");
		lblResolution.setMinimumWidth(200);
		lblResolution.setMaximumWidth(200);
		QSpinBox spinResolution = new QSpinBox();
		spinResolution.setMinimum(72);
		spinResolution.setMaximum(4000);
		spinResolution.setValue(300);
		QLabel lblDpi = new QLabel(" dpi");

		QLabel lblPaperSize = new QLabel(strEnterPrintSize);
		lblPaperSize.setMinimumWidth(200);
		lblPaperSize.setMaximumWidth(200);
		spinW = new QDoubleSpinBox();
		spinW.setMinimum(0.25);
		spinW.setMaximum(1000d);
		QLabel lblX = new QLabel("X");
		spinH = new QDoubleSpinBox();
		spinH.setDecimals(2);
		spinH.setMinimum(0.25);
		spinH.setMaximum(1000d);
		cmbUnit = new QComboBox();
		cmbUnit.addItems(listUnits);

		QLabel lblPaperSizeList = new QLabel(strPickCommonPaperSize);
		lblPaperSizeList.setMinimumWidth(200);
		lblPaperSizeList.setMaximumWidth(200);

		QHBoxLayout layoutLine0 = new QHBoxLayout();
		layoutLine0.addWidget(lblPaperSizeList);
		layoutLine0.addWidget(cmbPaperSizes);

		QHBoxLayout layoutLine1 = new QHBoxLayout();
		layoutLine1.addWidget(lblPaperSize);
		layoutLine1.addWidget(spinW);
		layoutLine1.addWidget(lblX);
		layoutLine1.addWidget(spinH);
		layoutLine1.addWidget(cmbUnit);
		layoutLine1.addStretch();

		QHBoxLayout layoutLine3 = new QHBoxLayout();
		layoutLine3.addWidget(lblResolution);
		layoutLine3.addWidget(spinResolution);
		layoutLine3.addWidget(lblDpi);
		layoutLine3.addStretch();

		QVBoxLayout layout = new QVBoxLayout();
		layout.addSpacing(20);
		layout.addLayout(layoutLine0);
		layout.addSpacing(20);
		layout.addLayout(layoutLine1);
		layout.addSpacing(20);
		layout.addLayout(layoutLine3);

		layout.addStretch();
		setLayout(layout);

		// Listen
		cmbPaperSizes.currentIndexChanged.connect(this, "profileChanged(Integer)");
		spinW.valueChanged.connect(this, "widthChanged(Double)");
		spinH.valueChanged.connect(this, "heightChanged(Double)");
		cmbUnit.currentIndexChanged.connect(this, "unitChanged(Integer)");

		// Loads the first preset, Letter, so the spinners start at 8.5 by 11 inches instead of at
		// their minimum.
		profileChanged(cmbPaperSizes.currentIndex());

		// QWizard reads a combo box's current index, so the "unit" field holds 0, 1 or 2 rather
		// than the unit text.
		registerField("w", spinW);
		registerField("h", spinH);
		registerField("unit", cmbUnit);
		registerField("resolution", spinResolution);
	}

	public void widthChanged(Double w)
	{
		setIndexProfile(w, spinH.value(), cmbUnit.currentIndex());
	}

	public void heightChanged(Double h)
	{
		setIndexProfile(spinW.value(), h, cmbUnit.currentIndex());
	}

	public void unitChanged(Integer u)
	{
		setIndexProfile(spinW.value(), spinH.value(), u);
	}

	class PaperSize
	{
		float w;
		float h;
		int u;
	}

	/**
	 * Setting the spinners fires widthChanged, heightChanged and unitChanged, which call
	 * setIndexProfile with a half-updated size. That can briefly select "other" or another preset,
	 * re-entering here; the last handler to run sees the full size and reselects the chosen
	 * preset.
	 */
	public void profileChanged(Integer index)
	{
		if (index >= 0 && index < cmbPaperSizes.count() - 1)
		{
			PaperSize ps = getPaperSize(listPaperSizes.get(index));
			spinW.setValue(ps.w);
			spinH.setValue(ps.h);
			cmbUnit.setCurrentIndex(ps.u);
		}
	}

	/**
	 * Parses a label such as "210x297 mm - A4": the first space-separated token split on "x" gives
	 * 210 and 297, and the second gives unit index 2. Fewer than two tokens leaves zeros and unit
	 * 0; a first token that is not two numbers joined by "x" throws.
	 */
	private PaperSize getPaperSize(String str)
	{
		PaperSize ps = new PaperSize();
		String[] bits = str.split(" ");
		if (bits != null && bits.length >= 2)
		{
			String[] ss = bits[0].split("x");
			ps.w = Float.parseFloat(ss[0]);
			ps.h = Float.parseFloat(ss[1]);
			ps.u = getIndexFromUnit(bits[1]);
		}
		return ps;
	}

	/**
	 * Indices follow the order of listUnits.
	 */
	private int getIndexFromUnit(String str)
	{
		if ("in".equals(str))
		{
			return 0;
		}
		if ("cm".equals(str))
		{
			return 1;
		}
		// else mm
		return 2;
	}

	/**
	 * Returns the first preset whose width, height and unit index all equal the arguments exactly.
	 * The boxed arguments are unboxed and compared with the float and int fields, which matches
	 * because every preset value is whole, a half or a quarter. Example: 8.5, 11, 0 selects Letter
	 * at index 0; 8.6, 11, 0 matches nothing and selects "other".
	 */
	private void setIndexProfile(Double w, Double h, Integer u)
	{
		int indexFound = -1;
		for (int i = 0; i < cmbPaperSizes.count() - 1; i++)
		{
			PaperSize ps = getPaperSize(listPaperSizes.get(i));
			if (w == ps.w && h == ps.h && u == ps.u)
			{
				cmbPaperSizes.setCurrentIndex(i);
				indexFound = i;
				break;
			}
		}
		if (indexFound < 0)
		{
			cmbPaperSizes.setCurrentIndex(cmbPaperSizes.count() - 1);
		}
	}

	/**
	 * The value is in whatever unit cmbUnit shows; pair it with the "unit" field to interpret it.
	 */
	public double getW()
	{
		return spinW.value();
	}

	public double getH()
	{
		return spinH.value();
	}

}
