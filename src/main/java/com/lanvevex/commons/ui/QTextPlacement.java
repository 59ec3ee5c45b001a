/*
 * A modal dialog that picks a horizontal and a vertical text alignment and stores the pair as one
 * integer from 0 to 8. getPlacement opens the dialog preset from a code and returns the new code
 * on OK, or the old code on Cancel. convertAligmentToValue and convertValueToAligment convert
 * between the code and Qt alignment flags. Each combo index matches its part of the code: 0 is
 * Right or Bottom, 1 is Center, and 2 is Left or Top.
 */
package com.lanvevex.commons.ui;

import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QGridLayout;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QTextOption;
import com.trolltech.qt.gui.QVBoxLayout;

public class QTextPlacement extends QDialog
{

	private QComboBox	cmbVertical;
	private QComboBox	cmbHorizontal;

	public QTextPlacement()
	{
		String strHorizontal = "Horizontal alignment:";
		String strVertical = "Vertical alignment:";
		cmbHorizontal = new QComboBox();
		cmbHorizontal.addItem("Right");
		cmbHorizontal.addItem("Center");
		cmbHorizontal.addItem("Left");
		cmbVertical = new QComboBox();
		cmbVertical.addItem("Bottom");
		cmbVertical.addItem("Center");
		cmbVertical.addItem("Top");

		QPushButton butCancel = new QPushButton(com.lanvevex.commons.T.tr("cancel"));
		QPushButton butOK = new QPushButton(com.lanvevex.commons.T.tr("ok"));
		// /////////////////////////////////////////////////////////////////////////////////
		// Buttons [Ok] [Cancel]
		// /////////////////////////////////////////////////////////////////////////////////
		QHBoxLayout btnLayout = new QHBoxLayout();
		btnLayout.addStretch();
		btnLayout.addWidget(butCancel);
		btnLayout.addWidget(butOK);
		// ////////////////////////////////////////////////////////////
		// Layout
		// ////////////////////////////////////////////////////////////
		QGridLayout layout = new QGridLayout();
		layout.addWidget(new QLabel(strHorizontal), 0, 0, 1, 1);
		layout.addWidget(cmbHorizontal, 0, 1, 1, 1);
		layout.addWidget(new QLabel(strVertical), 1, 0, 1, 1);
		layout.addWidget(cmbVertical, 1, 1, 1, 1);

		QVBoxLayout vlayout = new QVBoxLayout();
		vlayout.addLayout(layout);
		vlayout.addLayout(btnLayout);
		this.setLayout(vlayout);

		// ///////////////////////
		// Signals / Slots
		// ///////////////////////
		butOK.clicked.connect(this, "accept()");
		butCancel.clicked.connect(this, "reject()");
	}

	public static int getPlacement(int placement)
	{
		QTextPlacement dialog = new QTextPlacement();
		dialog.setModal(true);
		dialog.setPlacement(placement);
		// exec blocks until OK calls accept() or Cancel calls reject(), and its result is compared
		// with the Accepted code.
		if (DialogCode.Accepted.value() == dialog.exec())
		{
			return dialog.placement();
		}
		else
		{
			// unchanged
			return placement;
		}
	}

	private int placement()
	{
		Qt.AlignmentFlag flagHoriz = Qt.AlignmentFlag.AlignRight;
		// Index 0 keeps the AlignRight default, and indices 1 and 2 pick center or left. The
		// vertical combo below follows the same scheme.
		if (cmbHorizontal.currentIndex() == 1)
			flagHoriz = Qt.AlignmentFlag.AlignHCenter;
		else if (cmbHorizontal.currentIndex() == 2)
			flagHoriz = Qt.AlignmentFlag.AlignLeft;
		Qt.AlignmentFlag flagVert = Qt.AlignmentFlag.AlignBottom;
		if (cmbVertical.currentIndex() == 1)
			flagVert = Qt.AlignmentFlag.AlignVCenter;
		else if (cmbVertical.currentIndex() == 2)
			flagVert = Qt.AlignmentFlag.AlignTop;
		// convert flagsHorizontal, flagsVertical to QTextOption
		QTextOption opt = new QTextOption();
		opt.setAlignment(flagHoriz, flagVert);
		return convertAligmentToValue(opt);
	}

	public static int convertAligmentToValue(QTextOption opt)
	{
		int x = 0;
		int y = 0;
		// get the flags
		Qt.Alignment flags = opt.alignment();
		// get X
		if (flags.isSet(Qt.AlignmentFlag.AlignHCenter))
			x = 1;
		else if (flags.isSet(Qt.AlignmentFlag.AlignLeft))
			x = 2;
		// get Y
		if (flags.isSet(Qt.AlignmentFlag.AlignVCenter))
			y = 1;
		else if (flags.isSet(Qt.AlignmentFlag.AlignTop))
			y = 2;
		// The code is the horizontal index times three plus the vertical index. For example, Left
		// with Top gives 2*3+2=8, and Center with Center gives 4. When neither checked flag is
		// set, each part falls back to 0, which means Right or Bottom.
		return x* 3 + y;
	}

	public static Qt.Alignment convertValueToAligment(int p)
	{
		// reverse conversion between basic values and flags

		Qt.Alignment flags = new Qt.Alignment();

		// The range of p picks the horizontal flag, and p%3 picks the vertical flag. For example,
		// 7 gives AlignLeft with AlignVCenter. Values of 6 or more all map to Left. A negative p
		// gives Right, and because Java's % then returns a value of 0 or less, a remainder such as
		// -1 sets no vertical flag.
		if (p < 3)
			flags.set(Qt.AlignmentFlag.AlignRight);
		else if (p < 6)
			flags.set(Qt.AlignmentFlag.AlignHCenter);
		else
			flags.set(Qt.AlignmentFlag.AlignLeft);
		if (p % 3 == 0)
			flags.set(Qt.AlignmentFlag.AlignBottom);
		else if (p % 3 == 1)
			flags.set(Qt.AlignmentFlag.AlignVCenter);
		else if (p % 3 == 2)
			flags.set(Qt.AlignmentFlag.AlignTop);
		return flags;
	}

	private void setPlacement(int placement)
	{
		// A missing center or left flag selects index 0, and the same holds for the vertical
		// flags. So a code with no vertical flag shows Bottom.
		Qt.Alignment flags = convertValueToAligment(placement);
		// get X
		if (flags.isSet(Qt.AlignmentFlag.AlignHCenter))
			cmbHorizontal.setCurrentIndex(1);
		else if (flags.isSet(Qt.AlignmentFlag.AlignLeft))
			cmbHorizontal.setCurrentIndex(2);
		else
			cmbHorizontal.setCurrentIndex(0);
		// get Y
		if (flags.isSet(Qt.AlignmentFlag.AlignVCenter))
			cmbVertical.setCurrentIndex(1);
		else if (flags.isSet(Qt.AlignmentFlag.AlignTop))
			cmbVertical.setCurrentIndex(2);
		else
			cmbVertical.setCurrentIndex(0);
	}

}
