/*
 * Builds the Qt panel where the user picks an output image format and how images are resized, then
 * turns those choices into a BasicParameters object and back. The constructor creates the widgets,
 * lays out a format box beside a checkable resize box, and connects widget signals to the handlers
 * in this class. The profile combo holds the predefined sizes followed by three extra entries:
 * Advanced, percent of original, and crop to aspect ratio. profileChanged and
 * hideOrShowDependingFormat decide which controls are visible. getBasicParameters reads the widget
 * state and setBasicParams writes it back, and most edits end in estimateFilesSize, which emits
 * the inherited changed signal.
 */
package com.lanvevex.commons.ui.video;

import com.lanvevex.commons.T;
import com.lanvevex.commons.api.ConvertAPI;
import com.lanvevex.commons.help.Limitation;
import com.lanvevex.commons.parameters.BasicParameters;
import com.lanvevex.commons.products.ProductInfo;
import com.lanvevex.commons.ui.printing.CropInfo;
import com.lanvevex.commons.ui.printing.CropWizard;
import com.lanvevex.commons.ui.printing.PrintInfo;
import com.lanvevex.commons.ui.printing.PrintWizard;
import com.trolltech.qt.core.QTimer;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QBrush;
import com.trolltech.qt.gui.QButtonGroup;
import com.trolltech.qt.gui.QCheckBox;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QColorDialog;
import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QDoubleSpinBox;
import com.trolltech.qt.gui.QGridLayout;
import com.trolltech.qt.gui.QGroupBox;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QImage;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QRadioButton;
import com.trolltech.qt.gui.QSizePolicy;
import com.trolltech.qt.gui.QSlider;
import com.trolltech.qt.gui.QSpinBox;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the Qt widget used to configure parameters like
 * - image resizing
 * - image format
 *
 * The place this widget is used is one where you need to choose one or several
 * images and choose how to transform them.
 *
 */
public class ImageFormatChooser extends MultimediaFormatChooser {

	/**
	 * Side length in pixels of the fill-colour swatch; updateColor also uses it as the size of the
	 * image it paints.
	 */
	private int W = 20;

	/**
	 * These predefined sizes, they will be used in <b>advandced size chooser</b>
	 */
	private static String[] predefinedSizeConfigs = {
		"Desktop screen", // 1280x1024
		"Desktop screen", // 1024x768
		"Desktop screen", // 800x600
		"Desktop screen", // 640x480
		"DVD (PAL)", // 720x576
		"DVD (NTSC)", // 720x480
		"HDTV",     // 1280x720
		"HDTV",     // 1920x1080
		"iPod Video",  // 320x240
		"Sony PSP",    // 480x272
		"Thumbnail",     // 200x200
		"Icon",   // 32x32
		"Facebook Cover", // 851x315
		"Facebook Profile", // 180x180
		"Twitter Header", // 520x260
		"Google+ Cover", // 2120x1192
		"Google+ Profile", // 270x270
		"Instagram Photo", // 510x510
		"Youtube Cover", // 2560×1440
		"900p",
		"HDV 1080i", // 1440x1080
		"UXGA (1600x1200)", // 1600x1200
		"WUXGA (1920x1200)", // 1920x1200
		"2K", // 2048x1152
		"iPad (3rd)",   // 2048x1536
		"iMac",   // 2560x1440
		"Nexus 10",   // 2560x1600
		"MacBook Pro Retina", // 2880x1800
		"4K"};     // 3840x2160
	/**
	 * predefinedW and predefinedH are read with the same index as predefinedSizeConfigs, so all
	 * three arrays must keep the same length (29); the profile combo label for index 0 is built as
	 * "Desktop screen - 1280x1024".
	 */
	private static int[] predefinedW = {1280, 1024, 800, 640, 720, 720, 1280, 1920, 320, 480,200, 32, 851, 180, 520, 2120, 270, 510, 2560, 1600, 1440, 1600, 1920, 2048, 2048, 2560, 2560, 2880, 3840};
	private static int[] predefinedH = {1024, 768, 600, 480, 576, 480, 720, 1080, 240, 272,200, 32, 315, 180, 260, 1192, 270, 510, 1440, 900, 1080, 1200, 1200, 1152, 1536, 1440, 1600, 1800, 2160};


	/**
	 * Contains the selected profile, this profile has a name for easy selection
	 */
	private QComboBox cmbProfile;

	/**
	 * These are the main output image formats
	 */
	private QComboBox cmbFormat;

	/**
	 * This box is checked if the image size does not have to be the same!
	 */
	private QGroupBox groupDoReduce;

	/**
	 * Number of milliseconds between slideshow photos
	 */
	private QSpinBox spinTimeAnimation;

	/**
	 * Number of pixels in x axis
	 * It can be changed by the youser
	 */
	private QSpinBox spinWidth;

	/**
	 * Number of pixels in y axis
	 * It can be changed by the user
	 */
	private QSpinBox spinHeight;

	/**
	 * Used when crop can be needed
	 */
	private QRadioButton radioFitinToPreserveAR, radioCropToPreserveAR, radioStretchAndNotPreserve;

	/**
	 * Used when fill_color is needed in tool 'resize or convert it to'
	 */
	private QRadioButton radioFitWithColor;

	/**
	 * aspectRatio has to be preserved using a crop operator
	 */
	private QSpinBox spinAspectRatioX;

	/**
	 * aspectRatio has to be preserved using a crop operator
	 */
	private QSpinBox spinAspectRatioY;
	/**
	 * Both combos are filled from the same nine-entry area list, so an index from 0 (top left) to
	 * 8 (bottom right) means the same area in each; comboAlignment serves the aspect-ratio crop
	 * and comboAlignment2 the crop choice of the Advanced profile.
	 */
	private QComboBox comboAlignment, comboAlignment2;
	/**
	 * lblColorFill is the swatch that shows colorFill; lblAlignment labels comboAlignment.
	 */
	private QLabel lblColorFill, lblAlignment;

	/**
	 * If generated image should be 48bpp (in tif format)
	 */
	private QCheckBox chkis48bits;

	/**
	 * TIFF-only choices that form one exclusive group with radioDoSimpleImage; they are hidden
	 * unless the format is TIFF.
	 */
	private QRadioButton radioDoSingleMultipage, radioDoManyMultipage;

	/**
	 * if you should preserve metadatas from original image.
	 */
	private QCheckBox chkPreserveMetadata;

	/**
	 * it is used when converting to EPS.
	 */
	private QCheckBox chkEmbedAsJPEG;

	/**
	 * If you want to preserve animation in .gif/.ico!
	 */
	private QCheckBox chkIsAnimated;

	/**
	 * The output image quality
	 */
	private QSlider sldQuality;

	/**
	 * Gamma value in the process
	 */
	private QDoubleSpinBox spinGamma;

	/**
	 * Quality of compression
	 */
	private QLabel lblQuality;
	/**
	 * Mirrors sldQuality; qualityChanged and qualityChanged2 keep the two at the same value.
	 */
	private QSpinBox spinQuality2;

	/**
	 * Shows image profile
	 */
	private QLabel lblProfile, lblWidth, lblHeight;

	/**
	 * In case of working over RAW pictures, you can just choose "extract preview"
	 */
	private QCheckBox chkExtractPreview;

	/**
	 * Used to have a transparent background in the output image
	 */
	private QCheckBox chkDoTransparentBackground;
	/**
	 * When false, the metadata checkbox is kept hidden and getBasicParameters forces
	 * doPreserveMetadata and doDpiResolution to false.
	 */
	private boolean isNeededPreserveMetadata;

	/**
	 * Unit label shown after the slideshow delay spin box.
	 */
	private QLabel lblAnimation;
	/**
	 * When true, formatChanged refuses the PS, EPS, PDF and SVG formats.
	 */
	private boolean isFree;
	/**
	 * Passed to the Limitation dialog that formatChanged shows.
	 */
	private ProductInfo info;
	private QRadioButton radioDoSimpleImage;
	/**
	 * Percent of the original size, limited to 5..500 and read only when the percent-of-original
	 * profile is selected.
	 */
	private QSpinBox spinZoom;
	private QLabel lblZoom;
	private QLabel lblAspectRatio, lblAspectRatioX, lblTimeBetweenPhotos;
	/**
	 * DPI value limited to 10..10000 with 72 at start; it is enabled only while chkResolution is
	 * checked.
	 */
	private QSpinBox edtResolution;
	private QCheckBox chkResolution;
	private QLabel lblAspectRatio2;

	/**
	 * Kept so doReducedChanged can schedule a slot call on the parent window.
	 */
	private QWidget parent;
	/**
	 * Rich-text links; their linkActivated signals open the print and crop wizards.
	 */
	private QLabel lblPrintWizard, lblCropWizard;
	/**
	 * Fill colour used by the fit-with-colour resize and painted into lblColorFill; it falls back
	 * to white when null.
	 */
	private QColor colorFill = QColor.white;
	private QPushButton butOpenColorFill;
	private QLabel lblTools;


	/**
	 * @param parent            Window
	 * @param isNeededPreserveMetadata   If we need that a natural grahics format preserve metadatas or not.
	 * @param _isFree           If true, premium output formats are blocked
	 * @param _info             Product information shown in the limitation dialog
	 */
	public ImageFormatChooser(QWidget parent, boolean isNeededPreserveMetadata, boolean _isFree, ProductInfo _info) {
		super(parent);
		this.parent = parent;

		isFree = _isFree;
		info = _info;
		/**
		 * These strings will be translated
		 */
		String str_quality = T.tr("quality");
		String str_preserve_metadatas = T.tr("preserve_metadatas");
		String str_do_reduce_images_size = T.tr("do_reduce_images_size");
		String str_format = T.tr("format");
		String str_profile = T.tr("profile");
		String str_width = T.tr("width");
		String str_height = T.tr("height");
		String str_embed_as_jpeg = T.tr("embed_as_jpeg");
		String str_is48_bits = T.tr("is_48bits");
		String str_extract_preview = T.tr("only_extract_raw");
		String str_transparent_background = T.tr("transparent_background");
		String str_other = T.tr("Advanced");
		String str_sameformatasoriginal = T.tr("same_format_as_original");
		String str_is_simple_image = T.tr("doJustTIFFImage");
		String str_is_single_multipage = T.tr("doSingleMultipage");
		String str_is_many_multipage = T.tr("doManyMultipage");
		String str_is_animated = T.tr("isAnimated");
		String str_percentoforiginal = T.tr("percentoforiginal");
		String str_percentoforiginal2 = T.tr("percentoforiginal2");
		String strSlideshowTimeBetweenphotos = T.tr("SlideshowTimebetweenphotos");
		String str_aspectratio = T.tr("Crop_to_match_aspect_ratio");
		String str_aspectratio2 = T.tr("Aspect_ratio");
		String str_resolution = T.tr("EnterResolution");
		String strAlignment = T.tr("Area_to_preserve") + ":";
		String strFitInToPreserveAR = T.tr("Fit");
		String strFitWithColor = T.tr("Fit_with_color");
		String strCropToPreserveAR = T.tr("Crop_and_preserve_area_in");
		String strStretchAndNotPreserve = T.tr("Stretch");
		String strAspectRatioPreserve = T.tr("Picture_position") + ":";
		String strSpecialResizeTools = T.tr("Special_resize_tools_for");
		String strPrinting = T.tr("Printing");
		String strTopLeft = T.tr("Top_left");
		String strTopCenter = T.tr("Top_center");
		String strTopRight = T.tr("Top_right");
		String strCenterLeft = T.tr("Center_left");
		String strCenterCenter = T.tr("Center");
		String strCenterRight = T.tr("Center_right");
		String strBottomLeft = T.tr("Bottom_left");
		String strBottomCenter = T.tr("Bottom_center");
		String strBottomRight = T.tr("Bottom_right");

		chkResolution = new QCheckBox(str_resolution);
		chkResolution.setChecked(false);

		// The value stays disabled until chkResolution is toggled, through the signal connection
		// made below.
		edtResolution = new QSpinBox();
		edtResolution.setMinimum(10);
		edtResolution.setMaximum(10000);
		edtResolution.setValue(72);

		Qt.Alignment flag = new Qt.Alignment(new Qt.AlignmentFlag[0]);
		flag.set(new Qt.AlignmentFlag[]{Qt.AlignmentFlag.AlignLeft});
		edtResolution.setEnabled(false);

		this.isNeededPreserveMetadata = isNeededPreserveMetadata;
		lblAnimation = new QLabel("ms");

		// Gamma is capped at 1 with steps of 0.01; getBasicParameters copies its value into
		// params.gamma as a float.
		spinGamma = new QDoubleSpinBox();
		spinGamma.setMaximum(1);
		spinGamma.setSingleStep(0.01);

		lblQuality = new QLabel(str_quality);

		// Starts at 90, the same value as sldQuality, so the equality checks in the quality
		// handlers see the pair as already in sync.
		spinQuality2 = new QSpinBox();
		spinQuality2.setValue(90);
		spinQuality2.setSuffix("%");
		spinQuality2.setMinimum(0);
		spinQuality2.setMaximum(100);
		spinQuality2.setMaximumWidth(46);
		spinWidth = new QSpinBox();
		spinHeight = new QSpinBox();

		// The order is row by row, top to bottom; the index of an area in this list is what
		// travels as scaleCropAlign.
		List<String> listAreas = new ArrayList<String>();
		listAreas.add(strTopLeft);
		listAreas.add(strTopCenter);
		listAreas.add(strTopRight);
		listAreas.add(strCenterLeft);
		listAreas.add(strCenterCenter);
		listAreas.add(strCenterRight);
		listAreas.add(strBottomLeft);
		listAreas.add(strBottomCenter);
		listAreas.add(strBottomRight);

		// Each side of the aspect ratio is limited to 1..20, for example 16 x 9.
		spinAspectRatioX = new QSpinBox();
		spinAspectRatioX.setMinimum(1);
		spinAspectRatioX.setMaximum(20);
		spinAspectRatioY = new QSpinBox();
		spinAspectRatioY.setMinimum(1);
		spinAspectRatioY.setMaximum(20);
		lblAlignment = new QLabel(strAlignment);
		comboAlignment = new QComboBox();
		comboAlignment.addItems(listAreas);
		comboAlignment2 = new QComboBox();
		comboAlignment2.addItems(listAreas);
		// A fixed W x W square, 20x20 pixels, whose pixmap updateColor paints.
		lblColorFill = new QLabel("   ");
		lblColorFill.setAutoFillBackground(true);
		lblColorFill.setMaximumSize(W, W);
		lblColorFill.setMinimumSize(W, W);
		butOpenColorFill = new QPushButton("...");
		lblAspectRatio = new QLabel(str_aspectratio2 + ":");
		lblAspectRatioX = new QLabel("x");
		lblAspectRatio2 = new QLabel(strAspectRatioPreserve);
		radioFitinToPreserveAR = new QRadioButton(strFitInToPreserveAR);
		radioFitWithColor = new QRadioButton(strFitWithColor);
		radioCropToPreserveAR = new QRadioButton(strCropToPreserveAR);
		radioStretchAndNotPreserve = new QRadioButton(strStretchAndNotPreserve);
		// Hidden until the percent-of-original profile is chosen; its minimum is raised to 5
		// further down.
		spinZoom = new QSpinBox();
		spinZoom.setVisible(false);
		spinZoom.setMaximum(500);
		spinZoom.setValue(100);
		spinZoom.setMinimum(0);
		// Quality runs from 0 to 100 in page steps of 5 and starts at 90.
		sldQuality = new QSlider();
		sldQuality.setSizePolicy(QSizePolicy.Policy.Ignored, QSizePolicy.Policy.Ignored);
		sldQuality.setPageStep(5);

		sldQuality.setMaximum(100);
		sldQuality.setMinimum(0);
		sldQuality.setValue(90);
		sldQuality.setOrientation(Qt.Orientation.Horizontal);
		// Delay between frames in milliseconds, from 1 up to 3600000 (one hour), 1000 at start.
		spinTimeAnimation = new QSpinBox();
		spinTimeAnimation.setMaximum(3600000);
		spinTimeAnimation.setMinimum(1);
		spinTimeAnimation.setValue(1000);

		chkPreserveMetadata = new QCheckBox(this);
		chkPreserveMetadata.setText(str_preserve_metadatas);
		chkPreserveMetadata.setVisible(isNeededPreserveMetadata);
		chkPreserveMetadata.setChecked(false);

		chkEmbedAsJPEG = new QCheckBox(this);
		chkEmbedAsJPEG.setText(str_embed_as_jpeg);
		chkEmbedAsJPEG.setChecked(false);

		chkExtractPreview = new QCheckBox(this);
		chkExtractPreview.setText(str_extract_preview);
		chkExtractPreview.setChecked(false);

		chkDoTransparentBackground = new QCheckBox(this);
		chkDoTransparentBackground.setText(str_transparent_background);
		chkDoTransparentBackground.setChecked(false);

		chkis48bits = new QCheckBox(this);
		chkis48bits.setText(str_is48_bits);
		chkis48bits.setChecked(false);

		// Shown only for GIF and ICO by hideOrShowDependingFormat.
		chkIsAnimated = new QCheckBox(this);
		chkIsAnimated.setChecked(false);
		chkIsAnimated.setVisible(false);
		chkIsAnimated.setText(str_is_animated);

		// The single-image choice is the default of the three TIFF options.
		radioDoSimpleImage = new QRadioButton(this);
		radioDoSimpleImage.setChecked(true);

		radioDoSingleMultipage = new QRadioButton(this);
		radioDoSingleMultipage.setChecked(false);

		radioDoManyMultipage = new QRadioButton(this);
		radioDoManyMultipage.setChecked(false);

		radioDoSimpleImage.setText(str_is_simple_image);
		radioDoSingleMultipage.setText(str_is_single_multipage);
		radioDoManyMultipage.setText(str_is_many_multipage);
		// One item per entry of ConvertAPI.formatAppearance, then "same format as original" last;
		// init and getBasicParameters map the chosen index into ConvertAPI.formatExt, with an
		// index equal to its length meaning "Same".
		cmbFormat = new QComboBox(this);

		for (String app : ConvertAPI.formatAppearance) {
			cmbFormat.addItem(app);
		}

		cmbFormat.addItem(str_sameformatasoriginal);


		cmbProfile = new QComboBox(this);

		// Items 0..28 are the predefined sizes; the three items added after them sit at indices 29
		// (Advanced), 30 (percent of original) and 31 (aspect ratio), which other methods reach as
		// predefinedSizeConfigs.length + 0, 1, 2 or as count() - 3, - 2, - 1.
		for (int i = 0; i < predefinedSizeConfigs.length; i++) {
			cmbProfile.addItem(predefinedSizeConfigs[i] + " - " + predefinedW[i] + "x" + predefinedH[i]);
		}

		cmbProfile.addItem(str_other);
		cmbProfile.addItem(str_percentoforiginal);
		cmbProfile.addItem(str_aspectratio);

		lblProfile = new QLabel(str_profile);
		lblWidth = new QLabel(str_width);
		lblWidth.setMinimumWidth(90);
		lblHeight = new QLabel(str_height);
		lblHeight.setMinimumWidth(90);
		lblZoom = new QLabel(str_percentoforiginal2 + ":");

		// Checking the box turns resizing on and fires doReducedChanged.
		groupDoReduce = new QGroupBox(str_do_reduce_images_size);
		groupDoReduce.setCheckable(true);

		QHBoxLayout layIS1 = new QHBoxLayout();
		layIS1.addWidget(lblProfile);
		layIS1.addWidget(cmbProfile);
		QHBoxLayout layIS2 = new QHBoxLayout();
		layIS2.addWidget(lblWidth);
		layIS2.addWidget(spinWidth);
		QHBoxLayout layIS3 = new QHBoxLayout();
		layIS3.addWidget(lblHeight);
		layIS3.addWidget(spinHeight);
		QHBoxLayout layIS4 = new QHBoxLayout();
		layIS4.addWidget(lblZoom);
		layIS4.addWidget(spinZoom);

		QHBoxLayout layoutAspectRatio = new QHBoxLayout();
		layoutAspectRatio.addWidget(lblAspectRatio);
		layoutAspectRatio.addWidget(spinAspectRatioX);
		layoutAspectRatio.addWidget(lblAspectRatioX);
		layoutAspectRatio.addWidget(spinAspectRatioY);
		layoutAspectRatio.addStretch();

		QHBoxLayout layIS5 = new QHBoxLayout();
		layIS5.addWidget(lblAlignment);
		layIS5.addWidget(comboAlignment);

		QHBoxLayout layIS6 = new QHBoxLayout();
		layIS6.addWidget(lblAspectRatio2);
		layIS6.addWidget(radioFitinToPreserveAR);

		QHBoxLayout layoutFill = new QHBoxLayout();
		layoutFill.addWidget(radioFitWithColor);
		layoutFill.addStretch();
		layoutFill.addWidget(lblColorFill);
		layoutFill.addWidget(butOpenColorFill);

		QHBoxLayout layoutCrop = new QHBoxLayout();
		layoutCrop.addWidget(radioCropToPreserveAR);
		layoutCrop.addStretch();
		layoutCrop.addWidget(comboAlignment2);

		// All size controls sit in one column; profileChanged shows only the rows that belong to
		// the chosen profile.
		QVBoxLayout layoutImageSize = new QVBoxLayout();
		layoutImageSize.addLayout(layIS1);
		layoutImageSize.addLayout(layIS2);
		layoutImageSize.addLayout(layIS3);
		layoutImageSize.addLayout(layIS4);
		layoutImageSize.addLayout(layoutAspectRatio);
		layoutImageSize.addLayout(layIS5);
		layoutImageSize.addLayout(layIS6);
		layoutImageSize.addLayout(layoutFill);
		layoutImageSize.addLayout(layoutCrop);
		layoutImageSize.addWidget(radioStretchAndNotPreserve);

		lblTools = new QLabel(strSpecialResizeTools);
		// External opening is off, so a click only emits linkActivated to the wizard handler.
		lblPrintWizard = new QLabel("<a href=#printwizard>" + strPrinting + "</a>");
		lblPrintWizard.setOpenExternalLinks(false);

		lblCropWizard = new QLabel("<a href=#cropwizard>" + str_aspectratio2 + "</a>");
		lblCropWizard.setOpenExternalLinks(false);
		QHBoxLayout hh = new QHBoxLayout();
		hh.addWidget(lblTools);
		hh.addStretch();
		hh.addWidget(lblPrintWizard);
		hh.addWidget(lblCropWizard);
		QVBoxLayout vLayoutImageSize = new QVBoxLayout();
		vLayoutImageSize.addLayout(layoutImageSize);
		vLayoutImageSize.addStretch();
		vLayoutImageSize.addLayout(hh);
		groupDoReduce.setLayout(vLayoutImageSize);

		QHBoxLayout animationLayout = new QHBoxLayout();
		lblTimeBetweenPhotos = new QLabel(strSlideshowTimeBetweenphotos);
		animationLayout.addWidget(lblTimeBetweenPhotos);
		animationLayout.addWidget(spinTimeAnimation);
		animationLayout.addWidget(lblAnimation);

		QGroupBox groupFormat2 = new QGroupBox();

		QVBoxLayout vLayoutFormat = new QVBoxLayout();
		// Thirteen rows in three columns: the format row, the quality row with its slider and spin
		// box, then one full-width row per option.
		QGridLayout layoutFormat = new QGridLayout();
		layoutFormat.addWidget(new QLabel(str_format), 0, 0);
		layoutFormat.addWidget(cmbFormat, 0, 1, 1, 2);
		layoutFormat.addWidget(lblQuality, 1, 0, 1, 1);
		layoutFormat.addWidget(sldQuality, 1, 1, 1, 1);
		layoutFormat.addWidget(spinQuality2, 1, 2, 1, 1);
		layoutFormat.addWidget(chkEmbedAsJPEG, 2, 0, 1, 3);
		layoutFormat.addWidget(chkPreserveMetadata, 3, 0, 1, 3);
		layoutFormat.addWidget(chkIsAnimated, 4, 0, 1, 3);
		layoutFormat.addLayout(animationLayout, 5, 0, 1, 3);
		layoutFormat.addWidget(chkis48bits, 6, 0, 1, 3);
		layoutFormat.addWidget(chkExtractPreview, 7, 0, 1, 3);
		layoutFormat.addWidget(chkDoTransparentBackground, 8, 0, 1, 3);
		layoutFormat.addWidget(radioDoSimpleImage, 9, 0, 1, 3);
		layoutFormat.addWidget(radioDoSingleMultipage, 10, 0, 1, 3);
		layoutFormat.addWidget(radioDoManyMultipage, 11, 0, 1, 3);
		layoutFormat.addWidget(chkResolution, 12, 0, 1, 2);
		layoutFormat.addWidget(edtResolution, 12, 2, 1, 1);
		vLayoutFormat.addLayout(layoutFormat);
		vLayoutFormat.addStretch();
		groupFormat2.setLayout(vLayoutFormat);

		// Puts the three TIFF radio buttons in one exclusive group so only one of them is checked
		// at a time.
		QButtonGroup groupRadio = new QButtonGroup();
		groupRadio.addButton(radioDoSimpleImage);
		groupRadio.addButton(radioDoSingleMultipage);
		groupRadio.addButton(radioDoManyMultipage);

		QHBoxLayout b = new QHBoxLayout();
		b.addWidget(groupFormat2);
		b.addWidget(groupDoReduce);
		setLayout(b);

		// Width and height are limited to 8..10000 pixels.
		spinWidth.setMinimum(8);
		spinHeight.setMinimum(8);
		spinWidth.setMaximum(10000);
		spinHeight.setMaximum(10000);
		spinZoom.setMinimum(5);
		spinZoom.setMaximum(500);

		// The slot signatures are given as strings, so they must match the handler names and
		// parameter types in this class.
		cmbFormat.currentStringChanged.connect(this, "formatChanged(String)");
		spinWidth.valueChanged.connect(this, "widthChanged(Integer)");
		spinHeight.valueChanged.connect(this, "heightChanged(Integer)");
		spinZoom.valueChanged.connect(this, "zoomChanged(Integer)");
		groupDoReduce.toggled.connect(this, "doReducedChanged()");
		sldQuality.valueChanged.connect(this, "qualityChanged()");
		spinQuality2.valueChanged.connect(this, "qualityChanged2()");
		cmbProfile.currentIndexChanged.connect(this, "profileChanged(Integer)");
		chkExtractPreview.toggled.connect(this, "estimateFilesSize()");
		spinGamma.valueChanged.connect(this, "estimateFilesSize()");
		chkEmbedAsJPEG.toggled.connect(this, "estimateFilesSize()");
		// The checkbox enables the DPI spin box directly, without any handler in this class.
		chkResolution.toggled.connect(edtResolution, "setEnabled(boolean)");
		lblPrintWizard.linkActivated.connect(this, "printWizard()");
		lblCropWizard.linkActivated.connect(this, "cropWizard()");
		butOpenColorFill.clicked.connect(this, "openColor()");
		// TIFF and resolution controls start hidden; hideOrShowDependingFormat shows them for the
		// formats that use them.
		radioDoSingleMultipage.setVisible(false);
		radioDoManyMultipage.setVisible(false);
		radioDoSimpleImage.setVisible(false);
		chkResolution.setVisible(false);
		edtResolution.setVisible(false);

		lblZoom.setVisible(false);

		// Fit inside the target size is the default resize mode.
		radioFitinToPreserveAR.setChecked(true);
		// The special tool links appear only once resizing is checked.
		lblTools.setVisible(false);
		lblPrintWizard.setVisible(false);
		lblCropWizard.setVisible(false);

		setSizePolicy(new QSizePolicy(QSizePolicy.Policy.Minimum, QSizePolicy.Policy.Minimum));
		// Applies the first profile: the spins become 1280x1024 and only the width and height rows
		// stay visible.
		profileChanged(0);

		QApplication.processEvents();
	}


	/**
	 * This event is called when the reduce size group box is toggled
	 */
	public void doReducedChanged() {
		// The tool links follow the check state of the resize box.
		boolean visible = groupDoReduce.isChecked();
		lblTools.setVisible(visible);
		lblPrintWizard.setVisible(visible);
		lblCropWizard.setVisible(visible);
		QApplication.processEvents();
		// After control returns to the event loop, calls a slot with the same name on the parent
		// window.
		QTimer.singleShot(0, parent, "doReducedChanged()");
	}


	/**
	 * This event is called when someone clicks the button to choose the fill color
	 */
	public void openColor() {
		// On cancel the dialog returns an invalid colour, which leaves colorFill unchanged; the
		// swatch is redrawn either way.
		QColor res = QColorDialog.getColor(colorFill);
		if (res.isValid()) {
			colorFill = res;
		}
		updateColor();
	}

	public void updateColor() {
		// A null colour, for example one from the print wizard, falls back to white.
		if (colorFill == null) {
			colorFill = QColor.white;
		}
		// Paints a W x W square of the fill colour with a one-pixel black border drawn from 0 to W
		// - 1, so a 20-pixel swatch keeps its border inside the image; end() is called before the
		// image is turned into a pixmap.
		QImage img = new QImage(W, W, QImage.Format.Format_ARGB32_Premultiplied);
		QPainter p = new QPainter(img);
		p.fillRect(0, 0, W, W, new QBrush(colorFill));
		p.setPen(QColor.black);
		p.drawRect(0, 0, W - 1, W - 1);
		p.end();
		lblColorFill.setPixmap(QPixmap.fromImage(img));
	}


	/**
	 * Opens the print wizard and applies the chosen settings
	 */
	public void printWizard() {
		PrintWizard p = new PrintWizard();
		p.setModal(true);

		// Settings are copied only when the wizard is accepted; on cancel nothing changes.
		if (p.exec() == QDialog.DialogCode.Accepted.value()) {
			PrintInfo printinfo = p.printInfo();
			// Selects the Advanced entry, so profileChanged shows width, height and the fit, crop
			// and stretch choices; setIndexProfile returns early for this entry, so the printed
			// size stays under Advanced even when it matches a preset.
			cmbProfile.setCurrentIndex(predefinedSizeConfigs.length);
			spinWidth.setValue(printinfo.X);
			spinHeight.setValue(printinfo.Y);
			chkResolution.setChecked(true);
			edtResolution.setValue(printinfo.resolution);
			// One resize mode is chosen by priority: fill first, then crop, then stretch, and fit
			// when none of these is set.
			if (printinfo.isFill) {
				radioFitWithColor.setChecked(true);
			} else if (printinfo.isCrop) {
				radioCropToPreserveAR.setChecked(true);
			} else if (printinfo.isStretch) {
				radioStretchAndNotPreserve.setChecked(true);
			} else {
				radioFitinToPreserveAR.setChecked(true);
			}

			colorFill = printinfo.colorFill;
			updateColor();

			comboAlignment2.setCurrentIndex(printinfo.alignment);
		}
	}


	/**
	 * Opens the crop wizard and applies the chosen aspect ratio
	 */
	public void cropWizard() {
		CropWizard p = new CropWizard();

		if (p.exec() == QDialog.DialogCode.Accepted.value()) {
			CropInfo cropinfo = p.cropInfo();
			// Selects the aspect-ratio entry, predefinedSizeConfigs.length + 2, which shows the
			// ratio spins and comboAlignment.
			cmbProfile.setCurrentIndex(predefinedSizeConfigs.length + 2);
			spinAspectRatioX.setValue(cropinfo.X);
			spinAspectRatioY.setValue(cropinfo.Y);
			comboAlignment.setCurrentIndex(cropinfo.alignment);
		}
	}


	/**
	 * Enables or disables the size controls
	 */
	public void withTransform(boolean b) {
		// Enables or disables the profile, size and zoom controls together, then signals a change.
		lblProfile.setEnabled(b);
		lblWidth.setEnabled(b);
		lblHeight.setEnabled(b);
		cmbProfile.setEnabled(b);
		spinWidth.setEnabled(b);
		spinHeight.setEnabled(b);
		spinZoom.setEnabled(b);
		estimateFilesSize();
	}


	/**
	 * A preset index first copies its width and height into the spins; every size control is then
	 * hidden and only the group for the chosen entry is shown again. For example, index 3 sets
	 * 640x480 and shows only the width and height rows.
	 */
	public void profileChanged(Integer index) {
		if (index >= 0 && index <= predefinedSizeConfigs.length - 1) {
			spinWidth.setValue(predefinedW[index]);
			spinHeight.setValue(predefinedH[index]);
		}

		spinWidth.setVisible(false);
		spinHeight.setVisible(false);
		lblWidth.setVisible(false);
		lblHeight.setVisible(false);
		spinZoom.setVisible(false);
		lblZoom.setVisible(false);
		spinAspectRatioX.setVisible(false);
		spinAspectRatioY.setVisible(false);
		lblAlignment.setVisible(false);
		comboAlignment.setVisible(false);
		lblAspectRatio.setVisible(false);
		lblAspectRatioX.setVisible(false);
		comboAlignment2.setVisible(false);
		lblColorFill.setVisible(false);
		butOpenColorFill.setVisible(false);
		lblAspectRatio2.setVisible(false);
		radioFitinToPreserveAR.setVisible(false);
		radioFitWithColor.setVisible(false);
		radioCropToPreserveAR.setVisible(false);
		radioStretchAndNotPreserve.setVisible(false);

		// Aspect-ratio entry: ratio spins plus the area to keep.
		if (index == predefinedSizeConfigs.length + 2) {
			spinAspectRatioX.setVisible(true);
			spinAspectRatioY.setVisible(true);
			comboAlignment.setVisible(true);
			lblAspectRatio.setVisible(true);
			lblAspectRatioX.setVisible(true);
			lblAlignment.setVisible(true);
		} else if (index == predefinedSizeConfigs.length + 1) {
			spinZoom.setVisible(true);
			lblZoom.setVisible(true);
		} else if (index == predefinedSizeConfigs.length) {
			spinWidth.setVisible(true);
			spinHeight.setVisible(true);
			lblWidth.setVisible(true);
			lblHeight.setVisible(true);
			lblAspectRatio2.setVisible(true);
			radioFitWithColor.setVisible(true);
			radioFitinToPreserveAR.setVisible(true);
			radioCropToPreserveAR.setVisible(true);
			radioStretchAndNotPreserve.setVisible(true);
			comboAlignment2.setVisible(true);
			lblColorFill.setVisible(true);
			butOpenColorFill.setVisible(true);
		} else {
			spinWidth.setVisible(true);
			spinHeight.setVisible(true);
			lblWidth.setVisible(true);
			lblHeight.setVisible(true);
		}
	}


	/**
	 * A zoom change only needs a new size estimate.
	 */
	public void zoomChanged(Integer w) {
		estimateFilesSize();
	}


	public void widthChanged(Integer w) {
		// Re-selects a preset when the new width, together with the current height, matches one.
		setIndexProfile(w, spinHeight.value());
		estimateFilesSize();
	}


	public void heightChanged(Integer h) {
		setIndexProfile(spinWidth.value(), h);
		estimateFilesSize();
	}


	/**
	 * Sets the profile index in the combo when the right width/height values are set!
	 */
	private void setIndexProfile(Integer w, Integer h) {
		// Under Advanced (count - 3) or aspect ratio (count - 1) typed sizes are left alone, so
		// the combo does not jump to a preset.
		if (cmbProfile.currentIndex() == cmbProfile.count() - 1 || cmbProfile.currentIndex() == cmbProfile.count() - 3) {
			return;
		}

		// The scan returns at the first match, so a size listed twice, such as 2560x1440, selects
		// the lower index. For example, with 640x480 selected, typing 800 keeps index 3, and
		// typing 600 for the height then selects index 2 (800x600).
		for (int i = 0; i < predefinedSizeConfigs.length; i++) {
			if (spinWidth.value() == predefinedW[i] && h == predefinedH[i]) {
				cmbProfile.setCurrentIndex(i);
				return;
			}
		}
	}


	/**
	 * Shows or hides the options depending on the selected output format
	 */
	@Override
	public void hideOrShowDependingFormat() {
		// Compares the display text of the combo, not the file extension; the translated "same
		// format" text must equal the item added in the constructor.
		String format = cmbFormat.currentText();
		String str_sameformatasoriginal = T.tr("same_format_as_original");
		// Everything that depends on the format is hidden first, then each matching block below
		// shows its own controls.
		qualityVisible(false);
		chkPreserveMetadata.setVisible(false);
		chkis48bits.setVisible(false);
		chkExtractPreview.setVisible(false);
		chkEmbedAsJPEG.setVisible(false);
		chkIsAnimated.setVisible(false);
		radioDoSimpleImage.setVisible(false);
		radioDoSingleMultipage.setVisible(false);
		radioDoManyMultipage.setVisible(false);
		spinTimeAnimation.setVisible(false);
		lblTimeBetweenPhotos.setVisible(false);
		lblAnimation.setVisible(false);
		chkDoTransparentBackground.setVisible(false);
		showResolution(false);

		// "Same format as original" passes the JPEG, JPEG 2000 and WebP checks, so it gets the
		// union of their options.
		if ("JPEG".equals(format) ||
				str_sameformatasoriginal.equals(format)) {
			chkExtractPreview.setVisible(true);
			chkPreserveMetadata.setVisible(true);
			qualityVisible(true);
			showResolution(true);
		}

		if ("JPEG 2000".equals(format) ||
				str_sameformatasoriginal.equals(format)) {
			chkExtractPreview.setVisible(true);
			chkPreserveMetadata.setVisible(true);
			qualityVisible(true);
			showResolution(true);
		}

		if ("WebP".equals(format) ||
				str_sameformatasoriginal.equals(format)) {
			chkExtractPreview.setVisible(true);
			qualityVisible(true);
		}

		if ("TIFF".equals(format)) {
			chkExtractPreview.setVisible(true);
			chkPreserveMetadata.setVisible(true);
			radioDoSimpleImage.setVisible(true);
			radioDoSingleMultipage.setVisible(true);
			radioDoManyMultipage.setVisible(true);
			chkis48bits.setVisible(true);
			showResolution(true);
		}

		if ("EPS".equals(format)) {
			chkEmbedAsJPEG.setVisible(true);
		}

		/**
		 * Animated formats show the animation time
		 */
		if ("ICO".equals(format)) {
			chkIsAnimated.setVisible(true);
			spinTimeAnimation.setVisible(true);
			lblTimeBetweenPhotos.setVisible(true);
			lblAnimation.setVisible(true);
		}
		if ("GIF".equals(format)) {
			chkIsAnimated.setVisible(true);
			spinTimeAnimation.setVisible(true);
			lblTimeBetweenPhotos.setVisible(true);
			lblAnimation.setVisible(true);
		}

		/**
		 * This option depends on output format
		 */
		if ("PNG".equals(format)) {
			chkExtractPreview.setVisible(true);
			chkDoTransparentBackground.setVisible(true);
		}

		/**
		 * This option depends on output format
		 */
		if ("SVG".equals(format)) {
			chkDoTransparentBackground.setVisible(true);
		}
		// Runs last so that no format block can show the metadata option when it is not wanted.
		if (!isNeededPreserveMetadata)
			chkPreserveMetadata.setVisible(false);
	}


	/**
	 * Shows or hides the quality label, slider and spin box together.
	 */
	private void qualityVisible(boolean b) {
		sldQuality.setVisible(b);
		lblQuality.setVisible(b);
		spinQuality2.setVisible(b);
	}

	/**
	 * Shows or hides the DPI checkbox and its spin box together.
	 */
	private void showResolution(boolean b) {
		chkResolution.setVisible(b);
		edtResolution.setVisible(b);
	}

	@Override
	public String getSelectedParams() {
		return null;
	}


	/**
	 * Copies the slider value to the spin box
	 */
	public void qualityChanged() {
		// The inequality check ends the echo: moving the slider to 75 sets the spin box to 75, and
		// qualityChanged2 then finds equal values and returns, so only one change is signalled.
		if (sldQuality.value() != spinQuality2.value()) {
			spinQuality2.setValue(sldQuality.value());
			estimateFilesSize();
		}
	}


	/**
	 * Copies the spin box value to the slider
	 */
	public void qualityChanged2() {
		// Same guard as qualityChanged, in the other direction.
		if (sldQuality.value() != spinQuality2.value()) {
			sldQuality.setValue(spinQuality2.value());
			estimateFilesSize();
		}
	}


	/**
	 * Method to call to show the chooser for the first time
	 */
	@Override
	public void init() {
		// The last combo index, equal to the length of ConvertAPI.formatExt, is the "same format"
		// entry and maps to "Same"; hideOrShowDependingFormat reads the combo text itself, so
		// visibility does not depend on the string passed here.
		int formatIndex = cmbFormat.currentIndex();
		if (formatIndex == ConvertAPI.formatExt.length) {
			formatChanged("Same");
		} else {
			formatChanged(ConvertAPI.formatExt[formatIndex]);
		}
	}


	@Override
	public BasicParameters getBasicParameters(BasicParameters params) {
		// Fills the given object in place and returns that same object.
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

		// Metadata and DPI flags pass through only when metadata handling was requested at
		// construction.
		if (isNeededPreserveMetadata) {
			params.doPreserveMetadata = chkPreserveMetadata.isChecked();
			params.doDpiResolution = chkResolution.isChecked();
		} else {
			params.doPreserveMetadata = false;
			params.doDpiResolution = false;
		}

		params.dpiresolution = edtResolution.value();
		// Flags from options that may be hidden are ANDed with the chosen extension, so a stale
		// checkbox has no effect: 48 bits checked while the format is "png" yields false.
		params.is48bits = chkis48bits.isChecked() && "tif".equals(params.format);
		params.onlyExtractPreview = chkExtractPreview.isChecked();
		params.doEmbedAsJPEG = chkEmbedAsJPEG.isChecked() && "eps".equals(params.format);
		params.isAnimated = chkIsAnimated.isChecked() && ("gif".equals(params.format) || "ico".equals(params.format));
		params.animationTime = spinTimeAnimation.value();
		params.isTransparentBackground = chkDoTransparentBackground.isChecked()
				&& ("png".equals(params.format) || "gif".equals(params.format) || "ico".equals(params.format) || "svg".equals(params.format));
		params.doSimpleImage = radioDoSimpleImage.isChecked() && "tif".equals(params.format);
		params.doSingleMultipage = radioDoSingleMultipage.isChecked() && "tif".equals(params.format);
		params.doManyMultipage = radioDoManyMultipage.isChecked() && "tif".equals(params.format);
		// Autorotation is set for every conversion.
		params.autorotate = true; // always

		// Set to true only with the reduction on and the percent of original profile selected;
		// otherwise it is cleared.
		if (params.doReduce && cmbProfile.currentIndex() == cmbProfile.count() - 2) {
			// Index count - 2 is the percent-of-original entry; the zoom value is copied only in
			// this case.
			params.doReducePercentoforiginal = true;
			params.percentoforiginal = spinZoom.value();
		} else {
			params.doReducePercentoforiginal = false;
		}


		// Scale fields are written only for the two advanced entries; for any other profile they
		// keep whatever the caller passed in.
		params.doAdvancedResize = false;
		if (params.doReduce) {
			// Aspect-ratio entry: crop to spinAspectRatioX:spinAspectRatioY, keeping the area
			// chosen in comboAlignment.
			if (cmbProfile.currentIndex() == cmbProfile.count() - 1) {
				params.doAdvancedResize = true;
				params.scaleDoAspectRatio = true;
				params.scaleDoFitIn = false;
				params.scaleDoFitWithColor = false;
				params.scaleDoCrop = false;
				params.scaleDoStretch = false;
				params.aspectRatioX = spinAspectRatioX.value();
				params.aspectRatioY = spinAspectRatioY.value();
				params.scaleCropAlign = comboAlignment.currentIndex();
			}

			// Advanced entry: exactly one of the four radio choices is true, the fill colour is
			// sent as RGBA and the crop area comes from comboAlignment2.
			if (cmbProfile.currentIndex() == cmbProfile.count() - 3) {
				params.doAdvancedResize = true;
				params.scaleDoAspectRatio = false;
				params.scaleDoFitIn = radioFitinToPreserveAR.isChecked();
				params.scaleDoFitWithColor = radioFitWithColor.isChecked();
				params.scaleColorR = colorFill.red();
				params.scaleColorG = colorFill.green();
				params.scaleColorB = colorFill.blue();
				params.scaleColorA = colorFill.alpha();
				params.scaleDoCrop = radioCropToPreserveAR.isChecked();
				params.scaleCropAlign = comboAlignment2.currentIndex();
				params.scaleDoStretch = radioStretchAndNotPreserve.isChecked();
			}
		}
		return params;
	}


	@Override
	public void setBasicParams(BasicParameters params) {
		String format = params.format;
		int indexOf = 0;
		// A null or unknown format leaves index 0; a known extension gives its position in
		// ConvertAPI.formatExt, and "Same" maps to the entry after the last one.
		if (format != null) {

			int i = 0;
			for (String app : ConvertAPI.formatExt) {
				if (format.equals(app)) {
					indexOf = i;
					break;
				}
				i++;
			}
			// "Same" is the last entry, after all known formats
			if ("Same".equals(format)) {
				indexOf = ConvertAPI.formatExt.length;
			}
		}

		// Width and height are set here and again at the end, because selecting a preset profile
		// in between overwrites them.
		spinWidth.setValue(params.width);
		spinHeight.setValue(params.height);
		groupDoReduce.setChecked(params.doReduce);

		sldQuality.setValue(params.quality);
		spinGamma.setValue(params.gamma);
		chkPreserveMetadata.setChecked(params.doPreserveMetadata);
		chkResolution.setChecked(params.doDpiResolution);
		edtResolution.setValue(params.dpiresolution);
		chkEmbedAsJPEG.setChecked(params.doEmbedAsJPEG);
		radioDoSimpleImage.setChecked(params.doSimpleImage);
		radioDoSingleMultipage.setChecked(params.doSingleMultipage);
		chkIsAnimated.setChecked(params.isAnimated);
		spinTimeAnimation.setValue(params.animationTime);
		chkis48bits.setChecked(params.is48bits);
		chkExtractPreview.setChecked(params.onlyExtractPreview);
		chkDoTransparentBackground.setChecked(params.isTransparentBackground);
		radioDoManyMultipage.setChecked(params.doManyMultipage);
		// Changing the index emits currentStringChanged, which runs formatChanged and updates the
		// visible options.
		cmbFormat.setCurrentIndex(indexOf);

		// Percent of original is applied first; an advanced resize then overrides it, and with
		// neither flag the profile index stays as it was.
		if (params.doReducePercentoforiginal) {
			cmbProfile.setCurrentIndex(cmbProfile.count() - 2);
		}
		if (params.doAdvancedResize && params.scaleDoAspectRatio) {
			cmbProfile.setCurrentIndex(cmbProfile.count() - 1);
		} else if (params.doAdvancedResize) {
			cmbProfile.setCurrentIndex(cmbProfile.count() - 3);
		}

		radioFitinToPreserveAR.setChecked(params.scaleDoFitIn);
		radioFitWithColor.setChecked(params.scaleDoFitWithColor);
		radioCropToPreserveAR.setChecked(params.scaleDoCrop);
		radioStretchAndNotPreserve.setChecked(params.scaleDoStretch);

		spinAspectRatioX.setValue(params.aspectRatioX);
		spinAspectRatioY.setValue(params.aspectRatioY);
		// A single stored alignment fills both combos, since only the active profile reads its own
		// combo.
		comboAlignment.setCurrentIndex(params.scaleCropAlign);
		comboAlignment2.setCurrentIndex(params.scaleCropAlign);
		spinZoom.setValue(params.percentoforiginal);
		// The saved RGBA fill colour replaces the current one and is repainted into the swatch.
		colorFill =
				new QColor(
						params.scaleColorR,
						params.scaleColorG,
						params.scaleColorB,
						params.scaleColorA);
		updateColor();

		// Called explicitly because setCurrentIndex emits nothing when the index does not change,
		// so the visible controls might not match the restored profile.
		profileChanged(cmbProfile.currentIndex());
		// Restores the saved size after profileChanged may have replaced it with preset values.
		spinWidth.setValue(params.width);
		spinHeight.setValue(params.height);
	}


	/**
	 * This event is called when the user clickes on output format!
	 */
	@Override
	public void formatChanged(String format) {
		// Only matches the display names PS, EPS, PDF and SVG; for a free product the chooser
		// explains the limit and then falls back to the first format.
		if (isFree && ("PS".equals(format) || "EPS".equals(format) || "PDF".equals(format) || "SVG".equals(format))) {
			StringBuffer bufBrowserText = new StringBuffer();
			String str_following_saved_premium = T.tr("following_saved_premium");
			String str_please_upgrade_premium = T.tr("please_upgrade_premium");
			bufBrowserText.append(str_please_upgrade_premium + "<br>" + str_following_saved_premium + "<ul>");
			bufBrowserText.append("<li>SVG");
			bufBrowserText.append("<li>PS");
			bufBrowserText.append("<li>EPS");
			bufBrowserText.append("<li>PDF");
			bufBrowserText.append("</ul>");
			Limitation limitation = new Limitation(info);
			limitation.setBrowserText(bufBrowserText.toString());
			limitation.exec();
			// This change fires formatChanged again with the first format, which then takes the
			// normal branch.
			cmbFormat.setCurrentIndex(0);
		} else {
			// Visibility is refreshed before listeners are told that the settings changed.
			hideOrShowDependingFormat();
			estimateFilesSize();
		}
	}


	/**
	 * Notifies listeners that the settings changed, so the estimated files size can be updated
	 */
	private void estimateFilesSize() {
		// No size is computed here; this only emits the inherited changed signal so listeners can
		// refresh their estimate.
		changed.emit();
	}
}
