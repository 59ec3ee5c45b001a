/*
 * Builds a Qt panel where the user picks an output image format, its format-specific options and
 * an optional resize, and moves those choices to and from a BasicParameters object. The
 * constructor lays out a format group and a checkable resize group side by side and wires widget
 * signals to the handlers below. Choosing a format runs formatChanged, which in free mode can
 * refuse some formats and otherwise calls hideOrShowDependingFormat to show only the options that
 * format uses. Width, height and the size profile combo keep each other in step, and most edits
 * end in estimateFilesSize, which emits the inherited changed signal.
 */
package com.lanvevex.commons.ui.video;

import com.lanvevex.commons.T;
import com.lanvevex.commons.api.ConvertAPI;
import com.lanvevex.commons.help.Limitation;
import com.lanvevex.commons.parameters.BasicParameters;
import com.lanvevex.commons.products.ProductInfo;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QButtonGroup;
import com.trolltech.qt.gui.QCheckBox;
import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QDoubleSpinBox;
import com.trolltech.qt.gui.QGridLayout;
import com.trolltech.qt.gui.QGroupBox;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QRadioButton;
import com.trolltech.qt.gui.QSizePolicy;
import com.trolltech.qt.gui.QSlider;
import com.trolltech.qt.gui.QSpinBox;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

public class ImageFormatChooser extends MultimediaFormatChooser {
	/**
	 * Display names for the size presets; several repeat, so the combo text appends each preset's
	 * width and height to tell them apart.
	 */
	private static String [] predefinedSizeConfigs = new String [] {
		"Desktop screen",
		"Desktop screen", 
		"Desktop screen",
		"Desktop screen",
		"DVD (PAL)", 
		"DVD (NTSC)", 
		"HDTV", 
		"HDTV", 
		"iPod Video", 
		"Sony PSP",
		"Thumbnail",
		"Icon"}; 
	/**
	 * Parallel to predefinedSizeConfigs and predefinedH by index; index 4, for example, is DVD
	 * (PAL) at 720x576. All twelve width/height pairs differ, so a given size matches at most one
	 * preset.
	 */
	private static int [] predefinedW = 
		new int[] { 1280, 1024, 800, 640, 720, 720, 1280, 1920, 320, 480, 200, 32};
	private static int [] predefinedH = 
		new int[] { 1024, 768, 600, 480, 576, 480, 720, 1080, 240, 272, 200, 32};

	private QComboBox cmbProfile;
	private QComboBox cmbFormat;

	private QGroupBox groupDoReduce;

	private QSpinBox spinTimeAnimation;
	private QSpinBox spinWidth;
	private QSpinBox spinHeight;
	private QCheckBox chkis48bits;
	private QRadioButton radioDoSingleMultipage;
	private QRadioButton radioDoManyMultipage;
	private QCheckBox chkPreserveMetadata;
	private QCheckBox chkEmbedAsJPEG;
	private QCheckBox chkIsAnimated;
	private QSlider sldQuality;
	private QDoubleSpinBox spinGamma;
	private QLabel lblQuality;
	private QLabel lblProfile;
	private QLabel lblWidth;
	private QLabel lblHeight;
	private QCheckBox chkExtractPreview;
	private QCheckBox chkDoTransparentBackground;
	/**
	 * When false, getBasicParameters always reports metadata preservation as off, even if the box
	 * is checked.
	 */
	private boolean isNeededPreserveMetadata;
	private QLabel lblAnimation;
	/**
	 * True in free mode, where formatChanged refuses the PS, EPS, PDF and SVG formats.
	 */
	private boolean isFree;
	private ProductInfo info;
	private QRadioButton radioDoSimpleImage;
	private QSpinBox spinZoom;
	private QLabel lblZoom;

	public ImageFormatChooser(QWidget parent, boolean isNeededPreserveMetadata, boolean isFree, ProductInfo info) {
		super(parent);
		this.isFree = isFree;
		this.info = info;
		String quality = T.tr("quality");
		String preserveMetadatas = T.tr("preserve_metadatas");
		String doReduceImagesSize = T.tr("do_reduce_images_size");
		String format = T.tr("format");
		String profile = T.tr("profile");
		String width = T.tr("width");
		String height = T.tr("height");
		String embedAsJpeg = T.tr("embed_as_jpeg");
		String is48bits = T.tr("is_48bits");
		String extractPreview = T.tr("only_extract_raw");
		String transparentBackground = T.tr("transparent_background");
		String other = T.tr("other");
		T.tr("SharpnessBoost");
		T.tr("recommended");
		T.tr("Autorotate");
		String sameFormatAsOriginal = T.tr("same_format_as_original");
		String isSimpleImage = T.tr("doJustTIFFImage");
		String isSingleMultipage = T.tr("doSingleMultipage");
		String isManyMultipage = T.tr("doManyMultipage");
		String isAnimated = T.tr("isAnimated");
		String percentOfOriginal = T.tr("percentoforiginal");

		this.isNeededPreserveMetadata = isNeededPreserveMetadata;

		lblAnimation = new QLabel("ms");
		spinGamma = new QDoubleSpinBox();
		// Gamma is capped at 1.00 and moves in steps of 0.01; a change only emits changed and is
		// read back by getBasicParameters.
		spinGamma.setMaximum(1.00);
		spinGamma.setSingleStep(0.01);
		// Starts at 90 to match the slider's initial value set below; qualityChanged rewrites it
		// afterwards.
		lblQuality = new QLabel(quality + " 90");
		spinWidth = new QSpinBox();
		spinHeight = new QSpinBox();
		spinZoom = new QSpinBox();
		spinZoom.setVisible(false);
		spinZoom.setValue(50);
		sldQuality = new QSlider();
		sldQuality.setSizePolicy(QSizePolicy.Policy.Ignored, QSizePolicy.Policy.Ignored);
		sldQuality.setPageStep(5);
		sldQuality.setMaximum(100);
		sldQuality.setMinimum(0);
		sldQuality.setValue(90);
		sldQuality.setOrientation(Qt.Orientation.Horizontal);
		sldQuality.setMaximumHeight(24);

		spinTimeAnimation = new QSpinBox();
		// Animation frame time in milliseconds, from 1 ms up to one hour (60 * 60 * 1000 =
		// 3,600,000 ms), defaulting to one second.
		spinTimeAnimation.setMaximum(60 * 60 * 1000);
		spinTimeAnimation.setMinimum(1);
		spinTimeAnimation.setValue(1000);

		chkPreserveMetadata = new QCheckBox(this);
		chkPreserveMetadata.setText(preserveMetadatas);
		chkPreserveMetadata.setVisible(isNeededPreserveMetadata);
		chkPreserveMetadata.setChecked(false);

		chkEmbedAsJPEG = new QCheckBox(this);
		chkEmbedAsJPEG.setText(embedAsJpeg);
		chkEmbedAsJPEG.setChecked(false);

		chkExtractPreview = new QCheckBox(this);
		chkExtractPreview.setText(extractPreview);
		chkExtractPreview.setChecked(false);

		chkDoTransparentBackground = new QCheckBox(this);
		chkDoTransparentBackground.setText(transparentBackground);
		chkDoTransparentBackground.setChecked(false);

		chkis48bits = new QCheckBox(this);
		chkis48bits.setText(is48bits);
		chkis48bits.setChecked(false);

		chkIsAnimated = new QCheckBox(this);
		chkIsAnimated.setChecked(false);
		chkIsAnimated.setVisible(false);
		chkIsAnimated.setText(isAnimated);

		// The three TIFF page-mode radios start hidden with the simple-image mode checked;
		// hideOrShowDependingFormat reveals them only for TIFF.
		radioDoSimpleImage = new QRadioButton(this);
		radioDoSimpleImage.setChecked(true);
		radioDoSimpleImage.setVisible(false);

		radioDoSingleMultipage = new QRadioButton(this);
		radioDoSingleMultipage.setChecked(false);
		radioDoSingleMultipage.setVisible(false);

		radioDoManyMultipage = new QRadioButton(this);
		radioDoManyMultipage.setChecked(false);
		radioDoManyMultipage.setVisible(false);


		radioDoSimpleImage.setText(isSimpleImage);
		radioDoSingleMultipage.setText(isSingleMultipage);
		radioDoManyMultipage.setText(isManyMultipage);
		
		// Items are the ConvertAPI.formatAppearance labels followed by the same-as-original entry;
		// init and getBasicParameters read ConvertAPI.formatExt at the same index and treat index
		// formatExt.length as that last entry, so both arrays must share order and length.
		cmbFormat = new QComboBox(this);
		for (String app : ConvertAPI.formatAppearance) {
			cmbFormat.addItem(app);
		}
		cmbFormat.addItem(sameFormatAsOriginal);
		
		cmbProfile = new QComboBox(this);
		// Profile items are the twelve presets at indices 0 to 11, then "other" at 12 and "percent
		// of original" at 13; profileChanged and getBasicParameters rely on these positions.
		for (int i = 0; i < predefinedSizeConfigs.length; i++) {
			cmbProfile.addItem(predefinedSizeConfigs[i] + " - " + predefinedW[i] + "x"+ predefinedH[i]);
		}
		cmbProfile.addItem(other);
		cmbProfile.addItem(percentOfOriginal);

		lblProfile = new QLabel(profile);
		lblWidth = new QLabel(width);
		lblHeight = new QLabel(height);
		lblZoom = new QLabel(percentOfOriginal + ":");
		lblZoom.setVisible(false);

		// Checking this group turns resizing on; its toggled signal goes to the parent widget,
		// which must provide a doReducedChanged() method.
		groupDoReduce = new QGroupBox(doReduceImagesSize);
		groupDoReduce.setCheckable(true);
		QVBoxLayout vLayoutImageSize = new QVBoxLayout();
		QGridLayout layoutImageSize = new QGridLayout();
		layoutImageSize.addWidget(lblProfile, 0, 0);
		layoutImageSize.addWidget(cmbProfile, 0, 1);
		layoutImageSize.addWidget(lblWidth, 1, 0);
		layoutImageSize.addWidget(spinWidth, 1, 1);
		layoutImageSize.addWidget(lblHeight, 2, 0);
		layoutImageSize.addWidget(spinHeight, 2, 1);
		layoutImageSize.addWidget(lblZoom, 3, 0);
		layoutImageSize.addWidget(spinZoom, 3, 1);
		vLayoutImageSize.addLayout(layoutImageSize);
		vLayoutImageSize.addStretch();
		groupDoReduce.setLayout(vLayoutImageSize);
		
		QGroupBox groupFormat = new QGroupBox();
		QVBoxLayout vLayoutFormat = new QVBoxLayout();
		QGridLayout layoutFormat = new QGridLayout();
		layoutFormat.addWidget(new QLabel(format), 0, 0);
		layoutFormat.addWidget(cmbFormat, 0, 1);
		layoutFormat.addWidget(lblQuality, 1, 0);
		layoutFormat.addWidget(sldQuality, 1, 1);
		layoutFormat.addWidget(chkEmbedAsJPEG, 2, 0, 1, 2);
		layoutFormat.addWidget(chkPreserveMetadata, 3, 0, 1, 2);
		layoutFormat.addWidget(chkIsAnimated, 4, 0, 1, 2);
		layoutFormat.addWidget(spinTimeAnimation, 5, 0, 1, 1);
		layoutFormat.addWidget(lblAnimation, 5, 1, 1, 1);
		layoutFormat.addWidget(chkis48bits, 6, 0, 1, 2);
		layoutFormat.addWidget(chkExtractPreview, 7, 0, 1, 2);
		layoutFormat.addWidget(chkDoTransparentBackground, 8, 0, 1, 2);
		layoutFormat.addWidget(radioDoSimpleImage, 9, 0, 1, 2);
		layoutFormat.addWidget(radioDoSingleMultipage, 10, 0, 1, 2);
		layoutFormat.addWidget(radioDoManyMultipage, 11, 0, 1, 2);
		vLayoutFormat.addLayout(layoutFormat);
		vLayoutFormat.addStretch();
		groupFormat.setLayout(vLayoutFormat);
		

		// The button group makes the three TIFF page-mode radios mutually exclusive.
		QButtonGroup groupRadio = new QButtonGroup();
		groupRadio.addButton(radioDoSimpleImage);
		groupRadio.addButton(radioDoSingleMultipage);
		groupRadio.addButton(radioDoManyMultipage);
		
		QHBoxLayout mainLayout = new QHBoxLayout();
		
		mainLayout.addWidget(groupFormat);
		mainLayout.addWidget(groupDoReduce);

		this.setLayout(mainLayout);

		// Sizes are limited to 8 to 10000 pixels and the zoom to 5 to 95 percent; values set from
		// outside, as in setBasicParams, are clamped to these ranges by the spin boxes.
		spinWidth.setMinimum(8);
		spinHeight.setMinimum(8);
		spinWidth.setMaximum(10000);
		spinHeight.setMaximum(10000);
		spinZoom.setMinimum(5);
		spinZoom.setMaximum(95);

		// Slots are connected by their signature string, so renaming any handler below requires
		// changing its string here too.
		cmbFormat.currentStringChanged.connect(this, "formatChanged(String)");
		spinWidth.valueChanged.connect(this, "widthChanged(Integer)");
		spinHeight.valueChanged.connect(this, "heightChanged(Integer)");
		spinZoom.valueChanged.connect(this, "zoomChanged(Integer)");
		groupDoReduce.toggled.connect(parent, "doReducedChanged()");
		sldQuality.valueChanged.connect(this, "qualityChanged()");
		cmbProfile.currentIndexChanged.connect(this, "profileChanged(Integer)");
		chkExtractPreview.toggled.connect(this, "estimateFilesSize()");
		spinGamma.valueChanged.connect(this, "estimateFilesSize()");
		chkEmbedAsJPEG.toggled.connect(this, "estimateFilesSize()");
	}

	/**
	 * Enables or disables the size controls, but not the resize group's own checkbox or the zoom
	 * label, then emits changed.
	 */
	public void withTransform(boolean enabled) {
		lblProfile.setEnabled(enabled);
		lblWidth.setEnabled(enabled);
		lblHeight.setEnabled(enabled);
		cmbProfile.setEnabled(enabled);
		spinWidth.setEnabled(enabled);
		spinHeight.setEnabled(enabled);
		spinZoom.setEnabled(enabled);
		estimateFilesSize();
	}


	public void profileChanged(Integer index) {
		// Indices 0 to 11 copy the preset size into the spin boxes; index 13 hides width and
		// height and shows the zoom box, and every other index, "other" included, shows width and
		// height again. Setting the spin boxes fires widthChanged and heightChanged, which
		// re-match the combo; since preset pairs are unique, choosing index 1 ends with 1024x768
		// and index 1 still selected.
		if (index >= 0 && index < predefinedSizeConfigs.length) {
			spinWidth.setValue(predefinedW[index]);
			spinHeight.setValue(predefinedH[index]);
		}
		// the last entry ("percent of original") switches to zoom mode
		if (index == predefinedSizeConfigs.length + 1) {
			spinWidth.setVisible(false);
			spinHeight.setVisible(false);
			lblWidth.setVisible(false);
			lblHeight.setVisible(false);
			spinZoom.setVisible(true);
			lblZoom.setVisible(true);
		} else {
			spinWidth.setVisible(true);
			spinHeight.setVisible(true);
			spinZoom.setVisible(false);
			lblWidth.setVisible(true);
			lblHeight.setVisible(true);
			lblZoom.setVisible(false);
		}
	}
	/**
	 * The zoom percentage only affects output size, so a change just emits changed.
	 */
	public void zoomChanged(Integer w) {
		estimateFilesSize();
	}
	
	/**
	 * Re-selects the profile that matches the new width before emitting changed.
	 */
	public void widthChanged(Integer w) {
		setIndexProfile(w, spinHeight.value());
		estimateFilesSize();
	}

	public void heightChanged(Integer h) {
		setIndexProfile(spinWidth.value(), h);
		estimateFilesSize();
	}

	/**
	 * Selects the first preset whose width equals the width spin box's current value (the w
	 * argument is not read) and whose height equals h; with no match it selects the item whose
	 * text equals the translated "other". Example: 800x600 selects index 2, while 800x601 selects
	 * "other". Either way a size change leaves the "percent of original" profile.
	 */
	private void setIndexProfile(Integer w, Integer h) {
		int indexFound = -1;
		for (int i = 0; i < predefinedSizeConfigs.length; i++) {
			if (spinWidth.value() == predefinedW[i] && h == predefinedH[i]) {
				cmbProfile.setCurrentIndex(i);
				indexFound = i;
				break;
			}
		}
		if (indexFound < 0) {
			String other = T.tr("other");
			for (int i = 0; i < cmbProfile.count(); i++) {
				if (other.equals(cmbProfile.itemText(i))) {
					cmbProfile.setCurrentIndex(i);
				}
			}
		}
	}
	@Override
	public void hideOrShowDependingFormat() {
		// Compares the combo's display text, not the extension, so the literals below must match
		// the ConvertAPI.formatAppearance labels.
		String format = cmbFormat.currentText();
		String sameFormatAsOriginal = T.tr("same_format_as_original");

		// Every format-dependent option is hidden first, so only the blocks below that match the
		// current format show anything; the same-as-original entry matches both JPEG blocks and
		// gets their options.
		sldQuality.setVisible(false);
		lblQuality.setVisible(false);
		chkPreserveMetadata.setVisible(false);
		chkis48bits.setVisible(false);
		chkExtractPreview.setVisible(false);
		chkEmbedAsJPEG.setVisible(false);
		chkIsAnimated.setVisible(false);

		radioDoSimpleImage.setVisible(false);
		radioDoSingleMultipage.setVisible(false);
		radioDoManyMultipage.setVisible(false);

		spinTimeAnimation.setVisible(false);
		lblAnimation.setVisible(false);
		chkDoTransparentBackground.setVisible(false);

		if ("JPEG".equals(format) || sameFormatAsOriginal.equals(format)) {
			chkExtractPreview.setVisible(true);
			chkPreserveMetadata.setVisible(true);
			sldQuality.setVisible(true);
			lblQuality.setVisible(true);
		}

		if ("JPEG 2000".equals(format) || sameFormatAsOriginal.equals(format)) {
			chkExtractPreview.setVisible(true);
			chkPreserveMetadata.setVisible(true);
			sldQuality.setVisible(true);
			lblQuality.setVisible(true);
		}


		if ("TIFF".equals(format)) {
			chkExtractPreview.setVisible(true);
			chkPreserveMetadata.setVisible(true);
			radioDoSimpleImage.setVisible(true);
			radioDoSingleMultipage.setVisible(true);
			radioDoManyMultipage.setVisible(true);
			chkis48bits.setVisible(true);
		}

		if ("EPS".equals(format)) {
			chkEmbedAsJPEG.setVisible(true);
		}

		if ("ICO".equals(format)) {
			chkIsAnimated.setVisible(true);
			spinTimeAnimation.setVisible(true);
			lblAnimation.setVisible(true);
		}

		if ("GIF".equals(format)) {
			chkIsAnimated.setVisible(true);
			spinTimeAnimation.setVisible(true);
			lblAnimation.setVisible(true);
		}

		if ("PNG".equals(format)) {
			chkExtractPreview.setVisible(true);
			chkDoTransparentBackground.setVisible(true);
		}

		if ("SVG".equals(format)) {
			chkDoTransparentBackground.setVisible(true);
		}

	}

	@Override
	public String getSelectedParams() {
		return null;
	}

	/**
	 * Keeps the label in step with the slider, the translated word followed by the value, then
	 * emits changed.
	 */
	public void qualityChanged() {
		String quality = T.tr("quality");
		lblQuality.setText(quality + " " + this.sldQuality.value());
		estimateFilesSize();
	}

	@Override
	public void init() {
		// The last combo entry (index formatExt.length) maps to "Same"; any other index maps to
		// the extension at that index, which is passed to formatChanged as if the user had picked
		// it.
		int formatIndex = cmbFormat.currentIndex();
		if (formatIndex == ConvertAPI.formatExt.length) {
			formatChanged("Same");
		} else {
			formatChanged(ConvertAPI.formatExt[formatIndex]);
		}
	}

	@Override
	public BasicParameters getBasicParameters(BasicParameters params) {
		// Same index-to-extension mapping as init: the last entry becomes "Same".
		int formatIndex = cmbFormat.currentIndex();
		if (formatIndex == ConvertAPI.formatExt.length) {
			params.format = "Same";
		} else {
			params.format = ConvertAPI.formatExt[formatIndex];
		}
		params.doReduce = groupDoReduce.isChecked();
		params.width = spinWidth.value();
		params.height = spinHeight.value();
		params.quality = sldQuality.value();
		params.gamma = (float) spinGamma.value();
		// Metadata preservation is reported only when the panel was built with
		// isNeededPreserveMetadata; otherwise it is always false.
		if (isNeededPreserveMetadata) {
			params.doPreserveMetadata 
			= chkPreserveMetadata.isChecked();
		} else {
			params.doPreserveMetadata = false;
		}
		// Format-specific options count only for the formats that use them, tested against the
		// lower-case extension: a checked 48-bit box with format "png" yields is48bits false.
		// Size, quality and gamma are copied whatever the format or resize state.
		params.is48bits = chkis48bits.isChecked() && "tif".equals(params.format);
		params.onlyExtractPreview = chkExtractPreview.isChecked();
		params.doEmbedAsJPEG = chkEmbedAsJPEG.isChecked() && "eps".equals(params.format);
		params.isAnimated = chkIsAnimated.isChecked() &&  ("gif".equals(params.format) || "ico".equals(params.format));
		params.animationTime = spinTimeAnimation.value();
		params.isTransparentBackground = chkDoTransparentBackground.isChecked() && ("png".equals(params.format) || "gif".equals(params.format) || "ico".equals(params.format)) ;
		params.doSimpleImage = radioDoSimpleImage.isChecked() && "tif".equals(params.format); 
		params.doSingleMultipage = radioDoSingleMultipage.isChecked() && "tif".equals(params.format); 
		params.doManyMultipage = radioDoManyMultipage.isChecked() && "tif".equals(params.format); 
		// Autorotation is always requested; no control in this panel changes it.
		params.autorotate = true;
		// True only when the last profile item, "percent of original", is selected.
		params.doReducePercentoforiginal = cmbProfile.currentIndex() == cmbProfile.count() -1;
		params.percentoforiginal = spinZoom.value();
		return params;
	}

	@Override
	public void setBasicParams(BasicParameters params) {
		// Looks up params.format in ConvertAPI.formatExt; a null or unlisted value, "Same"
		// included, leaves indexOf at 0 and selects the first format.
		String format = params.format;
		int indexOf = 0;
		int index = 0;
		if (format != null) {
			for (String app : ConvertAPI.formatExt) {
				if (format.equals(app)) {
					indexOf = index;
					break;
				}
				index++;
			}
		}
		// Changing the format index fires formatChanged, and setting width and height fires the
		// handlers that re-match the size profile, so the profile ends on the preset or "other"
		// that fits the stored size.
		cmbFormat.setCurrentIndex(indexOf);
		spinWidth.setValue(params.width);
		spinHeight.setValue(params.height);
		groupDoReduce.setChecked(params.doReduce);
		sldQuality.setValue(params.quality);
		spinGamma.setValue(params.gamma);
		chkPreserveMetadata.setChecked(params.doPreserveMetadata);
		chkEmbedAsJPEG.setChecked(params.doEmbedAsJPEG);
		radioDoSimpleImage.setChecked(params.doSimpleImage);
		radioDoSingleMultipage.setChecked(params.doSingleMultipage);
		chkIsAnimated.setChecked(params.isAnimated);
		spinTimeAnimation.setValue(params.animationTime);
		chkis48bits.setChecked(params.is48bits);
		chkExtractPreview.setChecked(params.onlyExtractPreview);
		chkDoTransparentBackground.setChecked(params.isTransparentBackground);
		radioDoManyMultipage.setChecked(params.doManyMultipage); 
		// Only this flag moves the profile to "percent of original"; without it the profile stays
		// where the width and height handlers left it.
		if (params.doReducePercentoforiginal) {
			cmbProfile.setCurrentIndex(cmbProfile.count()-1);
		}
		spinZoom.setValue(params.percentoforiginal);
	}

	@Override
	public void formatChanged(String format) {
		// In free mode, choosing PS, EPS, PDF or SVG shows a modal Limitation dialog listing those
		// formats, resets the combo to its first entry and returns without updating visibility; if
		// the index actually changes, the combo's signal calls formatChanged again for that entry.
		if (isFree) {
			if ("PS".equals(format) || "EPS".equals(format) || "PDF".equals(format) || "SVG".equals(format)) {
				StringBuffer bufBrowserText = new StringBuffer();
				String followingSavedPremium = T.tr("following_saved_premium");
				String pleaseUpgradePremium = T.tr("please_upgrade_premium");
				bufBrowserText.append(pleaseUpgradePremium + "<br>" + followingSavedPremium + "<ul>"); 
				bufBrowserText.append("<li>SVG");
				bufBrowserText.append("<li>PS");
				bufBrowserText.append("<li>EPS");
				bufBrowserText.append("<li>PDF");
				bufBrowserText.append("</ul>");
				Limitation limitation = new Limitation(info);
				limitation.setBrowserText(bufBrowserText.toString());
				limitation.exec();
				cmbFormat.setCurrentIndex(0);
				return;
			}
		}
		hideOrShowDependingFormat();
	}

	/**
	 * No size is computed here; it only emits the inherited changed signal so connected code can
	 * react.
	 */
	private void estimateFilesSize() {
		this.changed.emit();
	}
}
