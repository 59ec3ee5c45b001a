/*
 * Edits brightness and contrast (-100 to 100 percent), gamma (0 to 5) and an invert flag, showing
 * each numeric value twice, as a slider and a spin box kept in step. Each widget's valueChanged
 * goes to a handler that copies the value to its twin only when the two differ, and calls
 * changed() after that copy. The constructor connects changed to the parent's loadPreviewSelected.
 * The spin boxes hold the values that getParams reports and that setParams writes.
 */
package com.lanvevex.converter.conversion.page.processings;

import com.lanvevex.commons.T;
import com.lanvevex.converter.conversion.ConvertWidget;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QCheckBox;
import com.trolltech.qt.gui.QDoubleSpinBox;
import com.trolltech.qt.gui.QGridLayout;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QSlider;
import com.trolltech.qt.gui.QSpinBox;

import java.util.HashMap;

/**
 * This class defines the parameters brightness, contrast, gamma, invert 
 */
public class ParamsColorBrightnessContrast  extends ProcessingWidget {
	
	private QSlider sldBrightness = new QSlider();
	private QSlider sldContrast = new QSlider();
	private QSlider sldGamma = new QSlider();
	private QCheckBox chkInvert = new QCheckBox();
	
	private QSpinBox spinBrightness = new QSpinBox();
	private QSpinBox spinContrast = new QSpinBox();
	private QDoubleSpinBox spinGamma = new QDoubleSpinBox();

	public ParamsColorBrightnessContrast(ConvertWidget parent) {

		this.changed.connect(parent, "loadPreviewSelected()");
		
		String str_Brightness = T.tr("Brightness");
		String str_Contrast = T.tr("Contrast");
		String str_Gamma = T.tr("Gamma");
		String str_Invert = T.tr("Invert");
				
		QGridLayout grid = new QGridLayout();
		sldBrightness.setOrientation(Qt.Orientation.Horizontal);
		sldBrightness.setMaximum(100);
		sldBrightness.setMinimum(-100);
		sldBrightness.setValue(0);	
		spinBrightness.setMaximum(100);
		spinBrightness.setMinimum(-100);
		spinBrightness.setValue(0);
		spinBrightness.setSuffix("%");
				
		sldContrast.setOrientation(Qt.Orientation.Horizontal);
		sldContrast.setMaximum(100);
		sldContrast.setMinimum(-100);
		sldContrast.setValue(0);
		spinContrast.setMaximum(100);
		spinContrast.setMinimum(-100);
		spinContrast.setValue(0);
		spinContrast.setSuffix("%");

		// the gamma slider works in tenths of the spin box value
		sldGamma.setOrientation(Qt.Orientation.Horizontal);
		sldGamma.setMaximum(50);
		sldGamma.setMinimum(00);
		sldGamma.setValue(10);
		sldGamma.setSingleStep(1);
		sldGamma.setPageStep(1);
		
		spinGamma.setMaximum(5);
		spinGamma.setMinimum(0);
		spinGamma.setValue(1.0);
		// A step of 0.1 on the spin box moves the slider by exactly one unit, so the two controls
		// stay in one-to-one correspondence.
		spinGamma.setSingleStep(0.1);


		grid.addWidget(new QLabel(str_Brightness), 0, 0, 1, 1);
		grid.addWidget(sldBrightness,			   0, 1, 1, 1);
		grid.addWidget(spinBrightness, 			   0, 2, 1, 1);
		grid.addWidget(new QLabel(str_Contrast),   1, 0, 1, 1);
		grid.addWidget(sldContrast,				   1, 1, 1, 1);
		grid.addWidget(spinContrast,			   1, 2, 1, 1);
		grid.addWidget(new QLabel(str_Gamma), 	   2, 0, 1, 1);
		grid.addWidget(sldGamma,				   2, 1, 1, 1);
		grid.addWidget(spinGamma,				   2, 2, 1, 1);
		grid.addWidget(new QLabel(str_Invert),	   3, 0, 1, 1);		
		grid.addWidget(chkInvert, 				   3, 1, 1, 1);
		
		setLayout(grid);

		sldBrightness.valueChanged.connect(this, "brightnessChanged()");
		spinBrightness.valueChanged.connect(this, "brightnessChanged2()");
		sldContrast.valueChanged.connect(this, "contrastChanged()");
		spinContrast.valueChanged.connect(this, "contrastChanged2()");
		sldGamma.valueChanged.connect(this, "gammaChanged()");
		spinGamma.valueChanged.connect(this, "gammaChanged2()");
		chkInvert.toggled.connect(this, "changed()");
	}

	/**
	 * The inequality test stops the ping-pong: setting the spin box fires brightnessChanged2,
	 * which finds the slider already equal and returns, so changed() is reached once per edit.
	 */
	public void brightnessChanged() {
		int value = sldBrightness.value();
		if (spinBrightness.value()!= value) {
			spinBrightness.setValue(value);
			this.changed();
		}
	}
	public void brightnessChanged2() {
		int value = spinBrightness.value();
		if (sldBrightness.value() != value) {
			sldBrightness.setValue(value);
			this.changed();
		}
	}
	public void contrastChanged() {
		int value = sldContrast.value();
		if (spinContrast.value() != value) {
			spinContrast.setValue(value);
			this.changed();
		}
	}
	public void contrastChanged2() {
		int value = spinContrast.value();
		if (sldContrast.value() != value) {
			sldContrast.setValue(value);
			this.changed();
		}
	}
	public void gammaChanged() {
		int value = sldGamma.value();
		// The value is cast to double before dividing, because integer division would lose the
		// tenth; slider 13 becomes gamma 1.3.
		double val = (double)value/10;
		if (spinGamma.value()!= val) {
			spinGamma.setValue(val);
			this.changed();
		}
	}
	public void gammaChanged2() {
		double value = spinGamma.value();
		// Rounding absorbs floating-point error, since 0.7*10 is 7.000000000000001. A spin value
		// between tenths, such as 1.25, rounds to 13, and the slider then writes 1.3 back, so
		// gamma snaps to tenths.
		int val = (int)Math.round(value*10);
		if (sldGamma.value() != val) {
			sldGamma.setValue(val);
			this.changed();
		}
	}

	@Override
	public HashMap<String, String> getParams() {
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("brightness", ""+spinBrightness.value());
		p.put("contrast", ""+spinContrast.value());
		// Gamma is written as a double string such as 1.0 and invert as true or false, which are
		// the forms setParams parses.
		p.put("gamma", ""+spinGamma.value());		
		p.put("invert", ""+chkInvert.isChecked());
		return p;
	}
	@Override
	public void setParams(HashMap<String, String> params) {
		
		// Every key must be present: a missing brightness or contrast makes Integer.valueOf throw,
		// and a missing gamma makes Double.valueOf throw.
		int brigthness = Integer.valueOf(params.get("brightness"));
		int contrast = Integer.valueOf(params.get("contrast"));
		double gamma = Double.valueOf(params.get("gamma"));
		boolean invert = "true".equals(params.get("invert"));
				
		// Only the spin boxes are set here; their valueChanged handlers move the sliders and call
		// changed() when a value actually differs.
		spinBrightness.setValue(brigthness);
		spinContrast.setValue(contrast);
		spinGamma.setValue(gamma);
		chkInvert.setChecked(invert);
	}
}
