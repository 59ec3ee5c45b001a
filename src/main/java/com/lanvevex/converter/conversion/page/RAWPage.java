/*
 * Builds the RAW conversion settings panel, with white balance, denoising and boosting controls,
 * and converts between those widgets and a RAWParameters object. The constructor lays out the
 * widgets, wires their signals to the slot methods below, and only then sets defaults, so the
 * defaults already pass through those slots. The temperature slider and spin box mirror each other
 * at a ten-to-one scale. Changes to temperature or the boost check boxes ask the owning
 * ConvertWidget to reload its preview, while denoising changes only keep its two widgets in step.
 * getRAWParameters and setRAWParameters read and restore the whole state, and PresetsTemperature
 * supplies the named presets shown in the combo box.
 */
package com.lanvevex.converter.conversion.page;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.T;
import com.lanvevex.commons.parameters.RAWParameters;
import com.lanvevex.commons.ui.commonpages.Page;
import com.lanvevex.converter.conversion.ConvertWidget;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QCheckBox;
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

public class RAWPage extends QWidget implements Page
{
	private QSlider sldTemperature;
	private QDoubleSpinBox spinTemperature;
	private QComboBox cmbProfileTemperature;
	private QRadioButton radioUseCameraWhiteBalance;
	private QRadioButton radioColortemperature;
	private QRadioButton radioAutoWhiteBalance;
	private QLabel lblProfileTemperature; 
	private QLabel lblCold;
	private QLabel lblHot;
	private QLabel lblK;
	/**
	 * Owning conversion widget; its loadPreviewSelected is called whenever a setting that affects
	 * the preview changes.
	 */
	private ConvertWidget parent;
	private QGroupBox groupBoxWhiteBalance;
	private QGroupBox groupBoxDenoising;
	private QSlider sldDenoisingLevel;
	private QSpinBox spinDenoisingLevel;
	private QCheckBox chkSharpness;
	private QCheckBox chkColor;
	private QCheckBox chkContrast;
	
	public RAWPage(ConvertWidget parent)
	{
		super();
		this.parent = parent;
		
		T.tr("set_brightness");
		
		String strTxtDoDenois = T.tr("perform_denoising");
		String strTxtDenoisingLevel = T.tr("denoising_level");
		String strTxtUseCameraWhiteBalance = T.tr("use_white_balance");
		String strTxtAutoWhiteBalance = T.tr("auto_white_balance");
		String strTxtColortemperature = T.tr("manual_color_temp");
		String strTxtSelWhiteBalance = T.tr("select_white_balance");
		T.tr("Dark");
		T.tr("bright");
		String strTxtProfileTemperature = T.tr("profile_temperature");
		String strTxtCold2 = T.tr("cold");
		String strTxtHot2 = T.tr("hot");
		String strTxtKelvin = T.tr("K");
		T.tr("Saturation");
		String strTxtBoosting = T.tr("Boosting");
		String strTxtSharpnessBoost = T.tr("SharpnessBoost");
		String strTxtColorBoost = T.tr("ColorBoost");
		String strTxtContrastBoost = T.tr("ContrastBoost");

		// Set Color temperature
		cmbProfileTemperature = new QComboBox();
		// Combo entries follow enum declaration order, so a combo index is also an index into
		// PresetsTemperature.values(); profileTemperatureChanged and the saved
		// profileTemperatureIndex both rely on this.
		PresetsTemperature presets[] = PresetsTemperature.values();
		for (PresetsTemperature preset : presets)
			cmbProfileTemperature.addItem(preset.toString());
		
		sldTemperature = new QSlider();
		// The slider works in tenths of the spin box unit so it can carry one decimal: its range
		// 20000..120000 matches the spin box range 2000..12000, and the tick interval of 4000
		// marks every 400 spin box units.
		sldTemperature.setMinimum(2000*10);
		sldTemperature.setMaximum(12000*10);
		sldTemperature.setTickPosition(QSlider.TickPosition.TicksBelow);
		sldTemperature.setTickInterval(400*10);
		sldTemperature.setOrientation(Qt.Orientation.Horizontal);
		spinTemperature = new QDoubleSpinBox();
		spinTemperature.setMinimum(2000);
		spinTemperature.setMaximum(12000);
		
		lblProfileTemperature = new QLabel(strTxtProfileTemperature);
		lblCold = new QLabel(strTxtCold2);
		lblHot = new QLabel(strTxtHot2);
		lblK = new QLabel(strTxtKelvin);
		
		QHBoxLayout layoutProfileTemperature = new QHBoxLayout();
		layoutProfileTemperature.addWidget(lblProfileTemperature);
		layoutProfileTemperature.addWidget(cmbProfileTemperature);
		
		QHBoxLayout layoutTemperature = new QHBoxLayout();
		layoutTemperature.addWidget(lblCold);
		layoutTemperature.addWidget(sldTemperature);
		layoutTemperature.addWidget(lblHot);
		layoutTemperature.addWidget(spinTemperature);
		layoutTemperature.addWidget(lblK);
		
		radioUseCameraWhiteBalance = new QRadioButton(strTxtUseCameraWhiteBalance);
		radioAutoWhiteBalance = new QRadioButton(strTxtAutoWhiteBalance);
		radioColortemperature = new QRadioButton(strTxtColortemperature);
		
		groupBoxWhiteBalance = new QGroupBox(strTxtSelWhiteBalance);
		groupBoxWhiteBalance.setCheckable(false);
		
		QVBoxLayout layoutRadio = new QVBoxLayout();
		layoutRadio.addWidget(radioUseCameraWhiteBalance);
		layoutRadio.addWidget(radioAutoWhiteBalance);
		layoutRadio.addWidget(radioColortemperature);
		layoutRadio.addLayout(layoutProfileTemperature);
		layoutRadio.addLayout(layoutTemperature);
		
		groupBoxWhiteBalance.setLayout(layoutRadio);
		
		// Set denoising
		sldDenoisingLevel = new QSlider();
		// Slider and spin box share the same 100..1000 range and step of 25, so values pass
		// between them unscaled.
		sldDenoisingLevel.setMinimum(100);
		sldDenoisingLevel.setMaximum(1000);
		sldDenoisingLevel.setSingleStep(25);
		sldDenoisingLevel.setOrientation(Qt.Orientation.Horizontal);
		spinDenoisingLevel = new QSpinBox();
		spinDenoisingLevel.setRange(100, 1000);
		spinDenoisingLevel.setSingleStep(25);
		
		groupBoxDenoising = new QGroupBox(strTxtDoDenois);
		// The group box's own check state is the denoising on/off switch read by getRAWParameters;
		// it starts unchecked.
		groupBoxDenoising.setCheckable(true);
		groupBoxDenoising.setChecked(false);
		
		QHBoxLayout layoutDenoising = new QHBoxLayout();
		layoutDenoising.addWidget(new QLabel(strTxtDenoisingLevel));
		layoutDenoising.addWidget(sldDenoisingLevel);
		layoutDenoising.addWidget(spinDenoisingLevel);
		
		groupBoxDenoising.setLayout(layoutDenoising);
		
		// set Boosting
		chkSharpness = new QCheckBox(strTxtSharpnessBoost);
		
		chkColor = new QCheckBox(strTxtColorBoost);
		
		chkContrast = new QCheckBox(strTxtContrastBoost);
		
		QVBoxLayout mainLayout = new QVBoxLayout();
		mainLayout.addWidget(groupBoxWhiteBalance);
		mainLayout.addWidget(groupBoxDenoising);

		QGroupBox groupBoxBoosting = new QGroupBox(strTxtBoosting);
		groupBoxBoosting.setCheckable(false);
		QHBoxLayout layoutBoosting = new QHBoxLayout();
		layoutBoosting.addWidget(chkSharpness);
		layoutBoosting.addWidget(chkColor);
		layoutBoosting.addWidget(chkContrast);
		groupBoxBoosting.setLayout(layoutBoosting);
		mainLayout.addWidget(groupBoxBoosting);
		
		mainLayout.addStretch();
		
		setLayout(mainLayout);

		// The boost check boxes have no partner widget to sync, so each toggle goes straight to a
		// preview reload.
		chkSharpness.toggled.connect(this, "updatePreview()");
		chkColor.toggled.connect(this, "updatePreview()");
		chkContrast.toggled.connect(this, "updatePreview()");

		// only emit valueChanged on release, otherwise it leads to too many refreshes
		sldTemperature.setTracking(false);
		sldTemperature.valueChanged.connect(this, "sldTemperatureChanged(Integer)");
		spinTemperature.valueChanged.connect(this, "spinTemperatureChanged(Double)");
		sldDenoisingLevel.valueChanged.connect(this, "sldDenoisingLevelChanged(Integer)");
		spinDenoisingLevel.valueChanged.connect(this, "spinDenoisingLevelChanged(Integer)");
		
		// All three radios share one slot, and it reads only the manual button's state, so the
		// result is the same whichever button emitted the toggle.
		radioUseCameraWhiteBalance.toggled.connect(this, "radioWhiteBalance()");
		radioAutoWhiteBalance.toggled.connect(this, "radioWhiteBalance()");
		radioColortemperature.toggled.connect(this, "radioWhiteBalance()");
		cmbProfileTemperature.currentIndexChanged.connect(this, "profileTemperatureChanged(Integer)");
		
		// default values
		radioUseCameraWhiteBalance.setChecked(true);
		
		// Set after the connections above so that profileTemperatureChanged runs: index 4 is
		// FLASH, which puts 6526 in the spin box and 65260 on the slider and triggers one preview
		// reload. The camera white balance default set just before likewise went through
		// radioWhiteBalance and left the temperature controls disabled.
		cmbProfileTemperature.setCurrentIndex(4);	
	}
	
	public void updatePreview()
	{
		parent.loadPreviewSelected();
	}
	
	/**
	 * Slot for the preset combo: it looks up the preset by index and writes its temperature into
	 * the spin box, whose own slot then moves the slider and reloads the preview if the value
	 * changed.
	 */
	public void profileTemperatureChanged(Integer index)
	{
		PresetsTemperature temp = PresetsTemperature.values()[index];
		spinTemperature.setValue(temp.temperature());
	}
	
	/**
	 * Temperature controls are usable only while manual colour temperature is selected.
	 */
	public void radioWhiteBalance()
	{
		enableColorTemperature(radioColortemperature.isChecked());
	}
	
	private void enableColorTemperature(boolean isEnable)
	{
		cmbProfileTemperature.setEnabled(isEnable);
		sldTemperature.setEnabled(isEnable);
		spinTemperature.setEnabled(isEnable);
		lblProfileTemperature.setEnabled(isEnable);
		lblCold.setEnabled(isEnable);
		lblHot.setEnabled(isEnable);
		lblK.setEnabled(isEnable);
	}
	
	/**
	 * Converts the slider's tenths back to spin box units, e.g. 55790 becomes 5579.0. The equality
	 * check ends the echo: setting the spin box fires spinTemperatureChanged, which finds the
	 * slider already at 55790 and returns, so the preview reloads once, from here.
	 */
	public void sldTemperatureChanged(Integer tempSld)
	{
		double tempSpin = tempSld/10.;
		if (tempSpin == spinTemperature.value()){
			return;
		}
		spinTemperature.setValue(tempSpin);
		parent.loadPreviewSelected();
	}
	
	/**
	 * Mirror of sldTemperatureChanged: 5579.5 becomes 55795 on the slider, and the cast truncates
	 * further decimals, so 5579.57 also maps to 55795. When the slider is already there nothing is
	 * reloaded, which stops the echo from the setValue below.
	 */
	public void spinTemperatureChanged(Double value)
	{
		int tempSld = (int) (value * 10.);
		if (tempSld == sldTemperature.value()){
			return;
		}
		sldTemperature.setValue(tempSld);
		parent.loadPreviewSelected();
	}
	
	/**
	 * Keeps the denoising spin box in step with the slider; the equality check stops the two slots
	 * from calling each other back and forth. Denoising changes trigger no preview reload.
	 */
	public void sldDenoisingLevelChanged(Integer sldValue)
	{
		int spinValue = sldValue;
		if (spinValue == spinDenoisingLevel.value())
			return;
		spinDenoisingLevel.setValue(spinValue);
	}
	
	public void spinDenoisingLevelChanged(Integer spinValue)
	{
		int sldValue = spinValue;
		if (sldValue == sldDenoisingLevel.value())
			return;
		sldDenoisingLevel.setValue(sldValue);
	}
	
	/**
	 * Encodes the white balance choice as 0 for camera, 1 for automatic and 2 for manual
	 * temperature, the same codes setRAWParameters decodes. Brightness is always reported off with
	 * value 0, and the denoising level is read from the slider, which the spin box mirrors.
	 */
	public RAWParameters getRAWParameters()
	{
		int cameraWhiteBalance = 0;
		
		if (radioAutoWhiteBalance.isChecked())
			cameraWhiteBalance = 1;
		if (radioColortemperature.isChecked())
			cameraWhiteBalance = 2;

		RAWParameters params = new RAWParameters();

		params.cameraWhiteBalance = cameraWhiteBalance;
		params.temperature = spinTemperature.value();
		params.useBrightness = false;
		params.brightness = 0;
		params.doDenoising = groupBoxDenoising.isChecked();
		params.denoisingLevel = sldDenoisingLevel.value();
		params.colorBoosting = chkColor.isChecked();
		params.contrastBoosting = chkContrast.isChecked();
		params.sharpnessBoosting = chkSharpness.isChecked();
		params.profileTemperatureIndex = cmbProfileTemperature.currentIndex();
				
		return params;
	}
	
	/**
	 * Restores state saved by getRAWParameters; any white balance code other than 0 or 1 selects
	 * manual temperature. Checking a radio goes through radioWhiteBalance, so the temperature
	 * controls' enabled state follows; setting the slider level also updates its spin box, and
	 * changing the temperature or boosts can trigger preview reloads.
	 */
	public void setRAWParameters(final RAWParameters params)
	{
		int cameraWhiteBalance = params.cameraWhiteBalance;
		
		if (cameraWhiteBalance == 0) {
			radioUseCameraWhiteBalance.setChecked(true);
		} else if (cameraWhiteBalance == 1) {
			radioAutoWhiteBalance.setChecked(true);
		} else {
			radioColortemperature.setChecked(true);
		} 
		
		// The preset goes first, so the temperature restored next is kept even when it differs
		// from the preset's.
		cmbProfileTemperature.setCurrentIndex(params.profileTemperatureIndex);
		spinTemperature.setValue(params.temperature);
		groupBoxDenoising.setChecked(params.doDenoising);
		sldDenoisingLevel.setValue(params.denoisingLevel);
		chkColor.setChecked(params.colorBoosting);
		chkContrast.setChecked(params.contrastBoosting);
		chkSharpness.setChecked(params.sharpnessBoosting);
	}

	@Override
	public String helpURL()
	{
		return "https://www.imageapp.example/guidedtour_raw.php?language=" + CommonConfig.instance().language();
	}

	@Override
	public String helpMessage()
	{
		return T.tr("EXPLANATION_RAW");
	}
	
	/**
	 * Named white balance presets listed in the combo box; toString gives the display label and
	 * temperature gives the value written to the temperature spin box. Declaration order is the
	 * combo order, so reordering constants changes what saved profileTemperatureIndex values and
	 * the default index 4 select.
	 */
	public enum PresetsTemperature
	{
	TUNGSTEN
	{
		@Override
		public int temperature()
		{
			return 3479;
		}

		@Override
		public String toString()
		{
			return "Tungsten";
		}
	},
		FLUORESCENT
	{
		@Override
		public int temperature()
		{
			return 4183;
		}

		@Override
		public String toString()
		{
			return "Fluorescent";
		}
	},
	DAYLIGHT
	{
		@Override
		public int temperature()
		{
			return 5579;
		}

		@Override
		public String toString()
		{
			return "Daylight";
		}
	},
	CLOUDY
	{
		@Override
		public int temperature()
		{
			return 6419;
		}

		@Override
		public String toString()
		{
			return "Cloudy";
		}
	},
	FLASH
	{
		@Override
		public int temperature()
		{
			return 6526;
		}

		@Override
		public String toString()
		{
			return "Flash";
		}
	},
	SHADE
	{
		@Override
		public int temperature()
		{
			return 7435;
		}

		@Override
		public String toString()
		{
			return "Shade";
		}
	};

	/**
	 * Fallback for constants that don't override it; every constant declared above does override
	 * it.
	 */
	public int temperature()
	{
		return 0;
	}
	}
}
