/*
 * Edits the rotation angle of a composition step with a spin box and two buttons that step it by
 * 90 degrees. Each change runs updateValue, which folds the angle into one turn and asks the
 * parent ConvertWidget to reload the selected preview. getParams and setParams carry the angle as
 * a decimal string under "angle".
 */
package com.lanvevex.converter.conversion.page.processings;

import com.lanvevex.commons.T;
import com.lanvevex.converter.conversion.ConvertWidget;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QSpinBox;
import com.trolltech.qt.gui.QVBoxLayout;

import java.util.HashMap;

/**
 * Composition Rotate widget
 *
 */
public class ParamsCompositionRotate extends ProcessingWidget {
	
	private ConvertWidget parent;
	
	QLabel lblAngle;
	QSpinBox spinAngle;
	
	public ParamsCompositionRotate(ConvertWidget parent) {
		this.parent = parent;
		
		lblAngle=new QLabel(T.tr("Angle_rotation"));
		lblAngle.setWordWrap(true);
		spinAngle = new QSpinBox();
		
		// A normalised angle of 0..359 plus or minus 90 stays inside ±480, so a button step is
		// never clamped before it is normalised.
		spinAngle.setMinimum(-480);
		spinAngle.setMaximum(480);
		spinAngle.setValue(0);
		
		QPushButton butRotateLeft = new QPushButton(this);
		butRotateLeft.setObjectName("butRotateLeft");
		butRotateLeft.setIconSize(new QSize(24, 24));
		butRotateLeft.setIcon(new QIcon("classpath:iconshock/48/rotate_90_cc_48.png"));
		QPushButton butRotateRight = new QPushButton(this);
		butRotateRight.setObjectName("butRotateRight");
		butRotateRight.setIconSize(new QSize(24, 24));
		butRotateRight.setIcon(new QIcon("classpath:iconshock/48/rotate_90_c_48.png"));
		
		QHBoxLayout layoutImageSize = new QHBoxLayout();
		layoutImageSize.addWidget(lblAngle);
		layoutImageSize.addWidget(spinAngle);
		QHBoxLayout layoutButtonRotate = new QHBoxLayout();
		layoutButtonRotate.addWidget(butRotateLeft);
		layoutButtonRotate.addWidget(butRotateRight);
		layoutButtonRotate.addStretch();
		
		QVBoxLayout vLayoutImageSize = new QVBoxLayout();
		vLayoutImageSize.addLayout(layoutButtonRotate);
		vLayoutImageSize.addLayout(layoutImageSize);
		vLayoutImageSize.addStretch();
		setLayout(vLayoutImageSize);
		
		// The setValue calls in updateValue emit valueChanged again, so updateValue runs nested
		// until the value stops changing.
		spinAngle.valueChanged.connect(this, "updateValue()");
		butRotateLeft.clicked.connect(this, "rotateLeft()");
		butRotateRight.clicked.connect(this, "rotateRight()");
	}
	
	/**
	 * Example: 0 becomes -90, and updateValue turns that into 270.
	 */
	public void rotateLeft() {
		spinAngle.setValue(spinAngle.value() - 90);
		updateValue();
	}
	public void rotateRight() {
		spinAngle.setValue(spinAngle.value() + 90);
		updateValue();
	}
	
	/**
	 * Adds 360 once to a negative value, then takes the value modulo 360. For example, -90 becomes
	 * 270, and 450 becomes 90.
	 */
	public void updateValue() {
		if(spinAngle.value() < 0) {
			spinAngle.setValue(spinAngle.value() + 360);
		}
		spinAngle.setValue(spinAngle.value() % 360);
		parent.loadPreviewSelected();
	}

	@Override
	public HashMap<String, String> getParams() {
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("angle", spinAngle.value() + "");
		return hm;
	}

	@Override
	public void setParams(HashMap<String, String> params) {
		try {
			// A missing or non-numeric angle throws NumberFormatException and leaves the spin box
			// as it was. QSpinBox clamps out-of-range numbers to ±480.
			int angle=Integer.valueOf(params.get("angle"));
			spinAngle.setValue(angle);
		}catch(NumberFormatException e) {
			
		}
	}
}
