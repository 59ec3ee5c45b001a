/*
 * A modal dialog that edits a text alignment packed into one int: horizontal index times three
 * plus vertical index, so 0 is right/bottom and 8 is left/top. getPlacement builds the dialog and
 * loads the incoming value into the two combo boxes through setPlacement. On OK it re-encodes the
 * selections through placement(). convertValueToAligment and convertAligmentToValue translate
 * between the int and Qt alignment flags in both directions.
 */
package com.lanvevex.commons.ui;

import com.lanvevex.commons.Icons;
import com.lanvevex.commons.T;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QGridLayout;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QTextOption;
import com.trolltech.qt.gui.QVBoxLayout;

public class TextPlacementWidget extends QDialog {
	private QComboBox cmbVertical;
	private QComboBox cmbHorizontal;

	
	public TextPlacementWidget() {
		String strHorizontal = T.tr("Horizontal_alignment") + ":";
		String strVertical = T.tr("Vertical_alignment") + ":";

		cmbHorizontal = new QComboBox();
		// Item order fixes the horizontal index codes used by placement() and setPlacement: 0
		// right, 1 center, 2 left.
		cmbHorizontal.addItem(T.tr("Right"));
		cmbHorizontal.addItem(T.tr("Center"));
		cmbHorizontal.addItem(T.tr("Left"));
		cmbVertical = new QComboBox();
		// Vertical index codes: 0 bottom, 1 center, 2 top.
		cmbVertical.addItem(T.tr("Bottom"));
		cmbVertical.addItem(T.tr("Center"));
		cmbVertical.addItem(T.tr("Top"));

		QGridLayout layout = new QGridLayout();
		
		layout.addWidget(new QLabel(strHorizontal), 0, 0, 1, 1);
		layout.addWidget(cmbHorizontal, 0, 1, 1, 1);

		layout.addWidget(new QLabel(strVertical), 1, 0, 1, 1);
		layout.addWidget(cmbVertical, 1, 1, 1, 1);

		QPushButton butCancel = new QPushButton(T.tr("cancel"));
		butCancel.setIcon(new QIcon("classpath:iconshock/48/cancel_48.png"));
		butCancel.setMaximumWidth(120);
		QPushButton butOK = new QPushButton(T.tr("ok"));
		butOK.setIcon(new QIcon("classpath:iconshock/48/ok_48.png"));
		butOK.setMaximumWidth(120);

		QHBoxLayout btnLayout = new QHBoxLayout();
		btnLayout.addStretch();
		btnLayout.addWidget(butOK);
		btnLayout.addWidget(butCancel);
		
		QVBoxLayout vlayout = new QVBoxLayout();
		vlayout.addLayout(layout);
		vlayout.addStretch();
		vlayout.addLayout(btnLayout);

		
		this.setLayout(vlayout);
		
		butOK.clicked.connect(this, "accept()");
		butCancel.clicked.connect(this, "reject()");
		
		this.setWindowTitle(T.tr("Placement"));
		this.setWindowIcon(new QIcon(Icons.WINDOW_ICON("")));
		this.resize(400, 200);
	}

	
	public static int getPlacement(int placement) {
		TextPlacementWidget dialog = new TextPlacementWidget();
		dialog.setModal(true);
		dialog.setPlacement(placement);
		// Cancel or closing the window returns the caller's value unchanged.
		if (QDialog.DialogCode.Accepted.value() == dialog.exec()) {
			return dialog.placement();
		}
		return placement;
	}

	
	/**
	 * Maps the combo indexes to Qt flags and encodes them; e.g. Left (index 2) with Center (index
	 * 1) gives 2 * 3 + 1 = 7.
	 */
	private int placement() {
		Qt.AlignmentFlag flagHoriz = Qt.AlignmentFlag.AlignRight;
		if (cmbHorizontal.currentIndex() == 1) {
			flagHoriz = Qt.AlignmentFlag.AlignHCenter;
		} else if (cmbHorizontal.currentIndex() == 2) {
			flagHoriz = Qt.AlignmentFlag.AlignLeft;
		}
		
		Qt.AlignmentFlag flagVert = Qt.AlignmentFlag.AlignBottom;
		if (cmbVertical.currentIndex() == 1) {
			flagVert = Qt.AlignmentFlag.AlignVCenter;
		} else if (cmbVertical.currentIndex() == 2) {
			flagVert = Qt.AlignmentFlag.AlignTop;
		}

		QTextOption opt = new QTextOption();
		opt.setAlignment(flagHoriz, flagVert);
		
		return convertAligmentToValue(opt);
	}

	
	/** Encodes the alignment as horizontal index * 3 + vertical index. */
	public static int convertAligmentToValue(QTextOption opt) {
		// Both axes default to 0 (right, bottom) when neither of their other flags is set. HCenter
		// is tested before Left and VCenter before Top, so the center flag wins if both are
		// present.
		int x = 0;
		int y = 0;
		
    Qt.Alignment flags = opt.alignment();
    if (flags.isSet(Qt.AlignmentFlag.AlignHCenter)) {
      x = 1;
    } else if (flags.isSet(Qt.AlignmentFlag.AlignLeft)) {
      x = 2;
    }
    if (flags.isSet(Qt.AlignmentFlag.AlignVCenter)) {
      y = 1;
    } else if (flags.isSet(Qt.AlignmentFlag.AlignTop)) {
      y = 2;
    }
		return x * 3 + y;
	}

	
	/**
	 * For 0 to 8, the band p < 3, p < 6 or higher picks the horizontal flag, and p % 3 picks the
	 * vertical one; e.g. 5 gives HCenter and Top. Values of 9 and above decode as Left. A negative
	 * value gives Right, and one not divisible by three sets no vertical flag because Java's %
	 * keeps the sign.
	 */
	public static Qt.Alignment convertValueToAligment(int p) { 
    Qt.Alignment flags = new Qt.Alignment();
    if (p < 3) {
      flags.set(Qt.AlignmentFlag.AlignRight);
    } else if (p < 6) {
      flags.set(Qt.AlignmentFlag.AlignHCenter);
    } else {
      flags.set(Qt.AlignmentFlag.AlignLeft);
    }
    if (p % 3 == 0) {
      flags.set(Qt.AlignmentFlag.AlignBottom);
    } else if (p % 3 == 1) {
      flags.set(Qt.AlignmentFlag.AlignVCenter);
    } else if (p % 3 == 2) {
      flags.set(Qt.AlignmentFlag.AlignTop);
    }
    return flags;
	}

	
  /**
   * Decoding through convertValueToAligment places any int on a combo entry; when no vertical flag
   * is set, as for some negative inputs, the dialog falls back to Bottom.
   */
  private void setPlacement(int placement) {
    Qt.Alignment flags = convertValueToAligment(placement);
    if (flags.isSet(Qt.AlignmentFlag.AlignHCenter)) {
      cmbHorizontal.setCurrentIndex(1);
    } else if (flags.isSet(Qt.AlignmentFlag.AlignLeft)) {
      cmbHorizontal.setCurrentIndex(2);
    } else {
      cmbHorizontal.setCurrentIndex(0);
    }

    if (flags.isSet(Qt.AlignmentFlag.AlignVCenter)) {
      cmbVertical.setCurrentIndex(1);
    } else if (flags.isSet(Qt.AlignmentFlag.AlignTop)) {
      cmbVertical.setCurrentIndex(2);
    } else {
      cmbVertical.setCurrentIndex(0);
    }
  }
}
