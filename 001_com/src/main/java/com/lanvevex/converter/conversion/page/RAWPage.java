/*
 * Builds the settings page for RAW conversion, with optional brightness, a white balance mode with
 * a manual color temperature, and optional denoising. Each slider is paired with a spin box, and
 * their value-changed handlers copy the value to the partner, converting between integer slider
 * units and the spin's value; an equality check ends each round trip. getRAWParameters reads the
 * widgets into a RAWParameters object and setRAWParameters writes one back, with white balance
 * coded as 0 camera, 1 auto, 2 manual. The temperature controls are enabled only while the manual
 * radio is checked, and the whole page is disabled when Main.isFree is set.
 */
package com.lanvevex.converter.conversion.page;

import com.lanvevex.commons.T;
import com.lanvevex.commons.parameters.RAWParameters;
import com.lanvevex.commons.ui.commonpages.Page;
import com.lanvevex.converter.Main;
import com.lanvevex.converter.conversion.ConvertWidget;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QDoubleSpinBox;
import com.trolltech.qt.gui.QGroupBox;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QRadioButton;
import com.trolltech.qt.gui.QSlider;
import com.trolltech.qt.gui.QSpinBox;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

public class RAWPage extends QWidget implements Page{

	/**
	 * Preset light sources, each overriding temperature() with a color temperature in kelvin and
	 * toString() with the combo label; a combo index is mapped back through values() order, so
	 * reordering the constants changes which preset an index selects.
	 */
	public enum PresetsTemperature{
		TUNGSTEN{
			public int temperature() {return 3479;};
			public String toString() {return "Tungsten";}
		},
		FLUORESCENT{
			public int temperature() {return 4183;};
			public String toString() {return "Fluorescent";}
		},
		DAYLIGHT{
			public int temperature() {return 5579;};
			public String toString() {return "Daylight";}
		},
		CLOUDY{
			public int temperature() {return 6419;};
			public String toString() {return "Cloudy";}
		},
		FLASH{
			public int temperature() {return 6526;};
			public String toString() {return "Flash";}
		},
		SHADE{
			public int temperature() {return 7435;};
			public String toString() {return "Shade";}
		};
		public int temperature(){
			//never called.
			return 0;
		}		
	}
	
	private QSlider sldBrightness;
	private QDoubleSpinBox spinBrightness;
	
	private QSlider sldTemperature;
	private QDoubleSpinBox spinTemperature;
	
	private QComboBox cmbProfileTemperature;
	
	private QRadioButton radioUseCameraWhiteBalance;
	private QRadioButton radioColortemperature;
	private QRadioButton radioAutoWhiteBalance;
	
	private QGroupBox groupBoxBrightness;
	
	private QLabel lblProfileTemperature;
	
	private QLabel lblCold;
	private QLabel lblHot;
	private QLabel lblK;
	
	private QGroupBox groupBoxWhiteBalance;
	
	private QGroupBox groupBoxDenoising;
	
	private QSlider sldDenoisingLevel;
	private QSpinBox spinDenoisingLevel;
	
	public RAWPage(ConvertWidget parent){
		String str_set_brightness = T.tr("set_brightness");
		String str_perform_denoising = T.tr("perform_denoising");
		String str_denoising_level = T.tr("denoising_level");
		String str_use_white_balance = T.tr("use_white_balance");
		String str_auto_white_balance = T.tr("auto_white_balance");
		String str_manual_color_temp = T.tr("manual_color_temp");
		String str_select_white_balance = T.tr("select_white_balance");
		String str_Dark = T.tr("Dark");
		String str_bright = T.tr("bright");
		String str_profile_temperature = T.tr("profile_temperature");
		String str_cold = T.tr("cold");
		String str_hot = T.tr("hot");
		String str_K = T.tr("K");
		T.tr("Saturation");
		
		
		groupBoxBrightness = new QGroupBox(str_set_brightness);
		groupBoxBrightness.setCheckable(true);
		groupBoxBrightness.setChecked(false);
		
		// The slider counts hundredths of the spin's value, so 0..500 maps to 0.00..5.00 and the
		// start value 100 matches the spin's 1.0.
		sldBrightness = new QSlider();
		sldBrightness.setMinimum(0);
		sldBrightness.setMaximum(500);
		sldBrightness.setTickPosition(QSlider.TickPosition.TicksBelow);
		sldBrightness.setTickInterval(10); //corresponds to 0.1 in the doublespin
		sldBrightness.setOrientation(Qt.Orientation.Horizontal);
		sldBrightness.setValue(100);

		spinBrightness = new QDoubleSpinBox();
		spinBrightness.setMinimum(0);
		spinBrightness.setMaximum(5);
		spinBrightness.setSingleStep(0.01);
		spinBrightness.setValue(1);
		

        QHBoxLayout layoutBrightness = new QHBoxLayout();
        layoutBrightness.addWidget(new QLabel(str_Dark));
        layoutBrightness.addWidget(sldBrightness);
        layoutBrightness.addWidget(new QLabel(str_bright));
        layoutBrightness.addWidget(spinBrightness);

        groupBoxBrightness.setLayout(layoutBrightness);
        
        
        // Items are added in enum order, so combo index i is PresetsTemperature.values()[i] in
        // profileTemperatureChanged.
        cmbProfileTemperature = new QComboBox();
        for (PresetsTemperature t: PresetsTemperature.values())
        	cmbProfileTemperature.addItem(t.toString());
        
        // The slider counts tenths of a kelvin: 20000..120000 maps to the spin's 2000..12000, e.g.
        // Daylight's 5579 shows as slider position 55790.
        sldTemperature = new QSlider();
		sldTemperature.setMinimum(20000);
		sldTemperature.setMaximum(120000);
		sldTemperature.setTickPosition(QSlider.TickPosition.TicksBelow);
		sldTemperature.setTickInterval(4000);
		sldTemperature.setOrientation(Qt.Orientation.Horizontal);
		
		spinTemperature = new QDoubleSpinBox();
		spinTemperature.setMinimum(2000);
		spinTemperature.setMaximum(12000);
		
		lblProfileTemperature = new QLabel(str_profile_temperature);
		lblCold = new QLabel(str_cold);
		lblHot = new QLabel(str_hot);
		lblK = new QLabel(str_K );
		
		QHBoxLayout layoutProfileTemperature = new QHBoxLayout();
		layoutProfileTemperature.addWidget(lblProfileTemperature);
		layoutProfileTemperature.addWidget(cmbProfileTemperature);
		
		QHBoxLayout layoutTemperature = new QHBoxLayout();
		layoutTemperature.addWidget(lblCold);
		layoutTemperature.addWidget(sldTemperature);
		layoutTemperature.addWidget(lblHot);
		layoutTemperature.addWidget(spinTemperature);
		layoutTemperature.addWidget(lblK);
		
		radioUseCameraWhiteBalance = new QRadioButton(str_use_white_balance);
		radioAutoWhiteBalance = new QRadioButton(str_auto_white_balance);
		radioColortemperature = new QRadioButton(str_manual_color_temp);
		
		groupBoxWhiteBalance = new QGroupBox(str_select_white_balance);
		groupBoxWhiteBalance.setCheckable(false);
		QVBoxLayout layoutWhiteBalance = new QVBoxLayout();
		layoutWhiteBalance.addWidget(radioUseCameraWhiteBalance);
		layoutWhiteBalance.addWidget(radioAutoWhiteBalance);
		layoutWhiteBalance.addWidget(radioColortemperature);
		layoutWhiteBalance.addLayout(layoutProfileTemperature);
		layoutWhiteBalance.addLayout(layoutTemperature);
		groupBoxWhiteBalance.setLayout(layoutWhiteBalance);
		
		// Slider and spin share the 100..1000 range and step 25, so their values map one to one
		// with no scaling.
		sldDenoisingLevel = new QSlider();
		sldDenoisingLevel.setMinimum(100);
		sldDenoisingLevel.setMaximum(1000);
		sldDenoisingLevel.setSingleStep(25);
		sldDenoisingLevel.setOrientation(Qt.Orientation.Horizontal);
		
		
		spinDenoisingLevel = new QSpinBox();
		spinDenoisingLevel.setRange(100, 1000);
		spinDenoisingLevel.setSingleStep(25);
		
		
		
		groupBoxDenoising = new QGroupBox(str_perform_denoising);
		groupBoxDenoising.setCheckable(true);
		groupBoxDenoising.setChecked(false);
		QHBoxLayout layoutDenoising = new QHBoxLayout();
	    layoutDenoising.addWidget(new QLabel(str_denoising_level));
	    layoutDenoising.addWidget(sldDenoisingLevel);
	    layoutDenoising.addWidget(spinDenoisingLevel);
	    groupBoxDenoising.setLayout(layoutDenoising);
	    
		QVBoxLayout mainlayout = new QVBoxLayout();
		mainlayout.addWidget(groupBoxBrightness);
		mainlayout.addWidget(groupBoxWhiteBalance);
		mainlayout.addWidget(groupBoxDenoising);
		mainlayout.addStretch();
		setLayout(mainlayout);
		
		// The handlers are connected only after the initial values above are set, so those
		// setValue calls do not run them; the calls below do.
		sldBrightness.valueChanged.connect(this, "sldBrightnessChanged(Integer)");
		spinBrightness.valueChanged.connect(this, "spinBrightnessChanged(Double)");
		sldTemperature.valueChanged.connect(this, "sldTemperatureChanged(Integer)");
		spinTemperature.valueChanged.connect(this, "spinTemperatureChanged(Double)");
		sldDenoisingLevel.valueChanged.connect(this, "sldDenoisingLevelChanged(Integer)");
		spinDenoisingLevel.valueChanged.connect(this, "spinDenoisingLevelChanged(Integer)");
		radioUseCameraWhiteBalance.toggled.connect(this, "radioWhiteBalance()");
		radioAutoWhiteBalance.toggled.connect(this, "radioWhiteBalance()");
		radioColortemperature.toggled.connect(this, "radioWhiteBalance()");		
		
		cmbProfileTemperature.currentIndexChanged.connect(this, "profileTemperatureChanged(Integer)");
		
		// Checking this radio fires toggled, so radioWhiteBalance disables the manual temperature
		// controls; index 4 is FLASH, so profileTemperatureChanged sets the spin to 6526 and the
		// sync handler moves the slider to 65260.
		radioUseCameraWhiteBalance.setChecked(true);
		cmbProfileTemperature.setCurrentIndex(4);
		if(Main.isFree)
			this.setEnabled(false);

	}
	
	/**
	 * i is the combo's new index and is used directly as an index into values(), relying on the
	 * combo items being in enum order.
	 */
	public void profileTemperatureChanged(Integer i){
		PresetsTemperature t = PresetsTemperature.values()[i];
		spinTemperature.setValue(t.temperature());
	}
	
	/**
	 * Connected to toggled of all three radios, so one switch runs this twice, once for the radio
	 * turning off and once for the one turning on; reading isChecked rather than the signal
	 * argument gives the same result both times.
	 */
	public void radioWhiteBalance(){
		boolean b = radioColortemperature.isChecked();
		enableColorTemperature(b);
	}
	
	private void enableColorTemperature(boolean b){
		cmbProfileTemperature.setEnabled(b);
		sldTemperature.setEnabled(b);
		spinTemperature.setEnabled(b);
		lblProfileTemperature.setEnabled(b);
		lblCold.setEnabled(b);
		lblHot.setEnabled(b);
		lblK.setEnabled(b);
	}	
	
	/**
	 * Example: slider 150 gives 1.5; setting the spin fires spinBrightnessChanged, which computes
	 * 150, finds the slider already there and stops.
	 */
	public void sldBrightnessChanged(Integer b){
		double value = b/100.0;
		if(value == spinBrightness.value())
			return;
		spinBrightness.setValue(value);
	}
	
	public void spinBrightnessChanged(Double b){
		// Rounded to the nearest slider step.
		int value = (int) Math.round(b * 100);
		// Example: 1.234 becomes 123.4, rounded to 123; an unchanged slider value returns here so
		// no signal loops back.
		if(value==sldBrightness.value())
			return;
		sldBrightness.setValue(value);
	}
	/**
	 * Example: slider 55795 gives 5579.5; the equality check ends the echo when the spin change
	 * comes back through spinTemperatureChanged.
	 */
	public void sldTemperatureChanged(Integer b){
		double value = b/10.0;
		if(value == spinTemperature.value())
			return;
		spinTemperature.setValue(value);
	}
	
	public void spinTemperatureChanged(Double b){
		// The cast truncates, e.g. 5579.57 gives 55795.7 and then 55795.
		int value = (int) (b * 10);
		if(value==sldTemperature.value())
			return;
		sldTemperature.setValue(value);
	}
	
	/**
	 * Values pass unchanged between the two widgets; the check only stops the ping-pong between
	 * their handlers.
	 */
	public void sldDenoisingLevelChanged(Integer b){
		int value = b;
		if(value == spinDenoisingLevel.value())
			return;
		spinDenoisingLevel.setValue(value);
	}
	
	public void spinDenoisingLevelChanged(Integer b){
		int value = b;
		if(value==sldDenoisingLevel.value())
			return;
		sldDenoisingLevel.setValue(value);
	}
	
	/**
	 * Auto is checked before manual, and if neither is checked the code stays 0, meaning the
	 * camera's white balance.
	 */
	public RAWParameters getRAWParameters(){
		int cameraWhiteBalance = 0;
		if(radioAutoWhiteBalance.isChecked())
			cameraWhiteBalance = 1;
		if(radioColortemperature.isChecked())
			cameraWhiteBalance = 2;
		
		RAWParameters params = new RAWParameters();
		params.cameraWhiteBalance = cameraWhiteBalance;
		// Both values come from their synced widgets, so either partner of a pair holds the same
		// setting.
		params.temperature = spinTemperature.value();
		params.useBrightness = groupBoxBrightness.isChecked();
		params.brightness = spinBrightness.value();
		params.doDenoising = groupBoxDenoising.isChecked();
		params.denoisingLevel = sldDenoisingLevel.value();
		return params;
	}
	
	/**
	 * Any code other than 0 or 1 selects the manual temperature; checking a radio runs
	 * radioWhiteBalance, so the temperature controls' enabled state follows the stored mode.
	 */
	public void setRAWParameters(RAWParameters params){
		int cameraWhiteBalance = params.cameraWhiteBalance;
		if(cameraWhiteBalance == 0)
			radioUseCameraWhiteBalance.setChecked(true);
		else if(cameraWhiteBalance == 1)
			radioAutoWhiteBalance.setChecked(true);
		else
			radioColortemperature.setChecked(true);
		
		// Each setValue here also moves the paired widget through the sync handlers.
		spinTemperature.setValue(params.temperature);
		
		groupBoxBrightness.setChecked(params.useBrightness);
		spinBrightness.setValue(params.brightness);
		
		groupBoxDenoising.setChecked(params.doDenoising);
		sldDenoisingLevel.setValue(params.denoisingLevel);		
	}
	
	/**
	 * The help text is looked up through T.tr under a fixed key.
	 */
	public String helpMessage(){
		return T.tr("EXPLANATION_RAW");
	}

}
