/*
 * Builds a Qt settings page where the user picks an output folder, a target format with its
 * format-specific options, and an optional resize. The constructor creates the widgets and lays
 * them out. Depending on Main.info.tinyurl, it uses either the image option column plus the resize
 * group, or a VideoFormatChooser. Widget signals feed handlers on this page or on the parent
 * ConvertWidget. These handlers keep the size profile combo and the width/height spin boxes in
 * step and ask the parent to re-estimate output sizes. getBasicParameters reads the widgets into a
 * BasicParameters, and setBasicParams writes one back. Both map the format combo to
 * ConvertAPI.formatExt by position.
 */
package com.lanvevex.converter.conversion.page;

import com.lanvevex.commons.T;
import com.lanvevex.commons.api.ConvertAPI;
import com.lanvevex.commons.help.Limitation;
import com.lanvevex.commons.parameters.BasicParameters;
import com.lanvevex.commons.ui.DirectoryChooser;
import com.lanvevex.commons.ui.QtUtil;
import com.lanvevex.commons.ui.commonpages.Page;
import com.lanvevex.commons.ui.video.VideoFormatChooser;
import com.lanvevex.commons.util.FileUtil;
import com.lanvevex.commons.util.QUtil;
import com.lanvevex.commons.util.Util;
import com.lanvevex.converter.Main;
import com.lanvevex.converter.conversion.ConvertWidget;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QCheckBox;
import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QDoubleSpinBox;
import com.trolltech.qt.gui.QFont;
import com.trolltech.qt.gui.QGridLayout;
import com.trolltech.qt.gui.QGroupBox;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QSizePolicy;
import com.trolltech.qt.gui.QSlider;
import com.trolltech.qt.gui.QSpinBox;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.io.File;
import java.util.regex.Matcher;

public class BasicPage extends QWidget implements Page {
	/**
	 * Parallel to predefinedW and predefinedH: entry i is shown in cmbProfile as "name - WxH". The
	 * three arrays must keep the same length and order, because combo index i is used directly as
	 * an index into all of them.
	 */
	private static String predefinedSizeConfigs[] = { "Desktop screen", "Desktop screen", //
			"Desktop screen", "Desktop screen", //
			"DVD (PAL)", "DVD (NTSC)", //
			"HDTV", "HDTV", //
			"iPod Video", "Sony PSP", //
			"Thumbnail", "Icon" };
	/**
	 * Widths for each profile. Index 2 is 800, and with predefinedH[2] = 600 it gives the "Desktop
	 * screen - 800x600" entry.
	 */
	private static int predefinedW[] = { 1280, 1024, 800, 640, 720, 720, 1280, 1920, 320, 480, 200, 32 };
	private static int predefinedH[] = { 1024, 768, 600, 480, 576, 480, 720, 1080, 240, 272, 200, 32 };

	/**
	 * Holds one entry per predefined profile, followed by a final "other" entry at index
	 * predefinedSizeConfigs.length (12). That entry is selected whenever the width and height
	 * match no profile.
	 */
	private QComboBox cmbProfile;
	private QComboBox cmbFormat;
	private QSpinBox spinTimeAnimation;
	private QSpinBox spinWidth;
	private QSpinBox spinHeight;
	private QGroupBox groupDoReduce;
	/**
	 * Receives estimateFilesSize() and formatChanged(String) calls whenever a setting that affects
	 * output changes.
	 */
	private ConvertWidget parent;
	private QCheckBox chkis48bits;
	private QCheckBox chkisMultipage;
	private QCheckBox chkPreserveMetadata;
	private QCheckBox chkEmbedAsJPEG;
	private QSlider sldQuality;
	private QDoubleSpinBox spinGamma;
	private QLabel lblQuality;
	private QGroupBox groupboxDoConvert;
	private QLabel lblProfile;
	private QLabel lblWidth;
	private QLabel lblHeight;
	private DirectoryChooser directoryChooser;
	/**
	 * When false, the convert group has no checkbox and getBasicParameters always reports
	 * doConvert as true, except for the one tinyURL value that forces it false.
	 */
	private boolean isNeededToAskforConversion;
	/**
	 * When false, the preserve-metadata box stays hidden for every format and doPreserveMetadata
	 * is always returned as false.
	 */
	private boolean isNeededPreserveMetadata;
	private QLabel lblAnimation = new QLabel("ms");  // TODO need to be translated
	private QPushButton butCleanDirectory;
	private QPushButton butOpenDirectory;
	private QCheckBox chkExtractPreview;
	private QCheckBox chkDoTransparentBackground;

	private VideoFormatChooser videooptions; //Only for VIDEO converter

	/**
	 * The two flags are stored before any widget is built, because the metadata checkbox
	 * visibility and the convert group's checkability are set from them further down.
	 */
	public BasicPage(ConvertWidget parent, boolean isNeededToAskforConversion, boolean isNeededPreserveMetadata) {
		String strCleanDirectory = T.tr("Clean");
		String strOutputDirectory = T.tr("output_dir");
		String strDirectory = T.tr("directory");
		String strQuality = T.tr("quality");
		String strPreserveMetadatas = T.tr("preserve_metadatas");
		String strDoReduceImagesSize = T.tr("do_reduce_images_size");
		String strDoConvertToFormat = T.tr("do_convert_to_format");
		String strOther = T.tr("other");
		String sFormat = T.tr("format");
		String sProfile = T.tr("profile");
		String sWidth = T.tr("width");
		String sHeight = T.tr("height");
		String strEmbedAsJPEG = T.tr("embed_as_jpeg");
		String str48bits = T.tr("is_48bits");
		String strExtractOnlyPreview = T.tr("only_extract_raw");
		String sOpenDirecotry = T.tr("Open_Folder");
		String sTransparentBackground = T.tr("transparent_background");
		T.tr("SharpnessBoost");
		T.tr("recommended");
		String sVideoOptions = T.tr("video_options");

		this.parent = parent;
		this.isNeededToAskforConversion = isNeededToAskforConversion;
		this.isNeededPreserveMetadata = isNeededPreserveMetadata;

		directoryChooser = new DirectoryChooser();
		butCleanDirectory = new QPushButton(strCleanDirectory);
		butCleanDirectory.setIcon(new QIcon("classpath:iconshock/48/trash_48.png"));
		butOpenDirectory = new QPushButton(sOpenDirecotry);
		butOpenDirectory.setIcon(new QIcon("classpath:contenta.png"));

		spinGamma = new QDoubleSpinBox();
		spinGamma.setMaximum(1.0);
		spinGamma.setSingleStep(0.01);
		// The label starts at 90 to match the slider default set below. The slider's value signal
		// is connected only at the end of the constructor, so qualityChanged does not run for this
		// first value.
		lblQuality = new QLabel(strQuality + " " + 90);
		spinWidth = new QSpinBox();
		spinHeight = new QSpinBox();
		sldQuality = new QSlider();
		sldQuality.setSizePolicy(QSizePolicy.Policy.Ignored, QSizePolicy.Policy.Ignored);
		sldQuality.setPageStep(5);
		sldQuality.setMaximum(100);
		sldQuality.setMinimum(0);
		sldQuality.setValue(90);
		sldQuality.setOrientation(Qt.Orientation.Horizontal);
		sldQuality.setMaximumHeight(24);
		spinTimeAnimation = new QSpinBox();
		// Animation delay in milliseconds, ranging from 1 ms to 3600000 ms (one hour), with a
		// default of 1000.
		spinTimeAnimation.setMaximum(3600000);
		spinTimeAnimation.setMinimum(1);
		spinTimeAnimation.setValue(1000);
		chkPreserveMetadata = new QCheckBox(this);
		chkPreserveMetadata.setText(strPreserveMetadatas);
		chkPreserveMetadata.setVisible(isNeededPreserveMetadata);
		chkPreserveMetadata.setChecked(false);
		chkEmbedAsJPEG = new QCheckBox(this);
		chkEmbedAsJPEG.setText(strEmbedAsJPEG);
		chkEmbedAsJPEG.setChecked(false);
		chkExtractPreview = new QCheckBox(this);
		chkExtractPreview.setText(strExtractOnlyPreview);
		chkExtractPreview.setChecked(false);
		chkDoTransparentBackground = new QCheckBox(this);
		chkDoTransparentBackground.setText(sTransparentBackground);
		chkDoTransparentBackground.setChecked(false);
		chkis48bits = new QCheckBox(this);
		chkis48bits.setText(str48bits);
		chkis48bits.setChecked(false);
		chkisMultipage = new QCheckBox(this);
		chkisMultipage.setChecked(false);
		// Hidden until a format that uses it is chosen. The same box serves as "multipage" for
		// TIFF and as "animated" for GIF and ICO, and its text is set in
		// hideOrShowDependingFormat.
		chkisMultipage.setVisible(false);

		cmbFormat = new QComboBox(this);
		// Items are added in ConvertAPI.formatAppearance order. getBasicParameters and
		// setBasicParams translate the combo index through ConvertAPI.formatExt, so both arrays
		// must list formats in the same order.
		for (String sValue : ConvertAPI.formatAppearance) {
			cmbFormat.addItem(sValue);
		}

		cmbProfile = new QComboBox(this);
		for (int i = 0; i < predefinedSizeConfigs.length; i++) {
			cmbProfile.addItem(predefinedSizeConfigs[i] + " - " + predefinedW[i] + "x" + predefinedH[i]);
		}
		// The "other" entry added last sits at index 12, the value that widthChanged and
		// heightChanged select when no profile matches.
		cmbProfile.addItem(strOther);

		groupDoReduce = new QGroupBox(strDoReduceImagesSize);
		groupDoReduce.setCheckable(true);
		groupboxDoConvert = new QGroupBox(strDoConvertToFormat);
		// A checkable group also turns its child widgets on and off with its check state. With the
		// flag false, conversion is always on.
		if (isNeededToAskforConversion) {
			groupboxDoConvert.setCheckable(true);
		} else {
			groupboxDoConvert.setCheckable(false);
		}

		lblProfile = new QLabel(sProfile);
		lblWidth = new QLabel(sWidth);
		lblHeight = new QLabel(sHeight);

		QVBoxLayout reducedRightVL = new QVBoxLayout();
		QGridLayout reducedRightLayout = new QGridLayout();
		reducedRightLayout.addWidget(lblProfile, 0, 0);
		reducedRightLayout.addWidget(cmbProfile, 0, 1);
		reducedRightLayout.addWidget(lblWidth, 1, 0);
		reducedRightLayout.addWidget(spinWidth, 1, 1);
		reducedRightLayout.addWidget(lblHeight, 2, 0);
		reducedRightLayout.addWidget(spinHeight, 2, 1);
		reducedRightVL.addLayout(reducedRightLayout);
		reducedRightVL.addStretch();
		groupDoReduce.setLayout(reducedRightVL);

		QHBoxLayout doConvertHL = new QHBoxLayout();

		// videooptions is created only in the else branch, so it stays null for image builds. The
		// later tinyurl checks in hideOrShowDependingFormat and getBasicParameters must use this
		// same condition before touching it.
		if (!"contenta-videoconverter.com".equals(Main.info.tinyurl)) {
			// images options ////////////////////////////////////////////////
			QGroupBox doConvertimagesOptionsgroup = new QGroupBox();

			QVBoxLayout optionsSecondColumnVL = new QVBoxLayout();
			QGridLayout optionsSecondColumnLayout = new QGridLayout();

			QLabel sFormatLabel = new QLabel(sFormat);
			optionsSecondColumnLayout.addWidget(sFormatLabel, 0, 0);
			optionsSecondColumnLayout.addWidget(cmbFormat, 0, 1);

			optionsSecondColumnLayout.addWidget(lblQuality, 1, 0);
			optionsSecondColumnLayout.addWidget(sldQuality, 1, 1);
			optionsSecondColumnLayout.addWidget(chkEmbedAsJPEG, 2, 0, 1, 2);
			optionsSecondColumnLayout.addWidget(chkPreserveMetadata, 3, 0, 1, 2);
			optionsSecondColumnLayout.addWidget(chkisMultipage, 4, 0, 1, 2);
			optionsSecondColumnLayout.addWidget(spinTimeAnimation, 5, 0, 1, 1);
			optionsSecondColumnLayout.addWidget(lblAnimation, 5, 1, 1, 1);
			optionsSecondColumnLayout.addWidget(chkis48bits, 6, 0, 1, 2);
			optionsSecondColumnLayout.addWidget(chkExtractPreview, 7, 0, 1, 2);
			optionsSecondColumnLayout.addWidget(chkDoTransparentBackground, 8, 0, 1, 2);

			optionsSecondColumnVL.addLayout(optionsSecondColumnLayout);
			optionsSecondColumnVL.addStretch();
			doConvertimagesOptionsgroup.setLayout(optionsSecondColumnVL);

			//Options 1st column
			doConvertHL.addWidget(doConvertimagesOptionsgroup);

			//Options 2nd column
			doConvertHL.addWidget(groupDoReduce);
		} else {
			// In the video build the image option widgets are created but never placed in a
			// layout, and groupDoReduce is not added either.
			videooptions = new VideoFormatChooser();
			QGridLayout formatgrid = new QGridLayout();
			formatgrid.addWidget(new QLabel(sFormat), 0, 0);
			formatgrid.addWidget(cmbFormat, 0, 1);
			QVBoxLayout videoformats = new QVBoxLayout();
			videoformats.addLayout(formatgrid);
			videoformats.addWidget(new QLabel(sVideoOptions));
			videoformats.addWidget(videooptions);

			//Options, 1st column
			doConvertHL.addLayout(videoformats);
		}
		//Set layout - Do convert to
		groupboxDoConvert.setLayout(doConvertHL);

		//Caption
		QFont captionFont = new QFont("Verdana", 10);
		captionFont.setBold(true);

		//create common panel
		//Directory
		QHBoxLayout buttonsHL = new QHBoxLayout();
		buttonsHL.addStretch();
		buttonsHL.addWidget(butOpenDirectory);
		buttonsHL.addWidget(butCleanDirectory);

		QGroupBox directoryGroup = new QGroupBox(strOutputDirectory);
		QGridLayout directoryLayout = new QGridLayout();
		directoryLayout.addWidget(new QLabel(strDirectory), 0, 0);
		directoryLayout.addWidget(directoryChooser, 0, 1);
		directoryLayout.addLayout(buttonsHL, 1, 1);
		directoryGroup.setLayout(directoryLayout);

		//Set Layout
		QVBoxLayout mainVL = new QVBoxLayout();
		mainVL.addWidget(directoryGroup);
		mainVL.addWidget(groupboxDoConvert);
		setLayout(mainVL);

		// QSpinBox defaults to a range of 0 to 99. These limits must be in place before any
		// profile or saved size is applied; otherwise a width of 1280 would be clamped to 99.
		spinWidth.setMinimum(8);
		spinHeight.setMinimum(8);
		spinWidth.setMaximum(10000);
		spinHeight.setMaximum(10000);

		//Signals
		butOpenDirectory.clicked.connect(this, "openDirectory()");
		// Qt Jambi connects by method signature strings, so each handler named here must stay
		// public with exactly this name and parameter type, or the connection fails at run time.
		butCleanDirectory.clicked.connect(this, "cleanDirectory()");
		// The combo was filled before this connection, so selecting its first item emitted no
		// signal here. init() makes up for that by running formatChanged once.
		cmbFormat.currentStringChanged.connect(this, "formatChanged(String)");
		spinWidth.valueChanged.connect(this, "widthChanged(Integer)");
		spinHeight.valueChanged.connect(this, "heightChanged(Integer)");
		groupDoReduce.toggled.connect(this, "doReducedChanged()");
		// Changes that only affect size estimates go straight to the parent. Changes that also
		// need local updates go through this page's handlers, which call the parent themselves.
		groupboxDoConvert.toggled.connect(parent, "estimateFilesSize()");
		chkExtractPreview.toggled.connect(parent, "estimateFilesSize()");
		spinGamma.valueChanged.connect(parent, "estimateFilesSize()");
		sldQuality.valueChanged.connect(this, "qualityChanged()");
		cmbProfile.currentIndexChanged.connect(this, "profileChanged(Integer)");
		chkEmbedAsJPEG.toggled.connect(parent, "estimateFilesSize()");
	}

	/**
	 * If the folder is missing, the user is asked whether to create it. A Yes answer tries mkdirs
	 * and stops with a warning if that fails, and a No answer stops. Otherwise the path is handed
	 * to Util.openFolder.
	 */
	public void openDirectory() {
		String sdirectory = directoryChooser.directory();
		File directory = new File(sdirectory);
		if (!directory.exists()) {
			String sAskToCreateOutputDirectory = T.tr("output_dir_does_not_exists");
			String sExceptionOutputDirectoryCouldNotBeCreated = T.tr("output_dir_could_not_be_created");
			QUtil.StandardAnswer response = QUtil.questionYesNo(null, Main.info.name(), sAskToCreateOutputDirectory);
			if (QUtil.StandardAnswer.Yes.equals(response)) {
				if (!directory.mkdirs()) {
					QMessageBox.warning(this, Main.info.name(), sExceptionOutputDirectoryCouldNotBeCreated, QMessageBox.StandardButton.Ok, QMessageBox.StandardButton.Ok);
					return;
				}
			} else if (QUtil.StandardAnswer.No.equals(response)){
				return;
			}
		}
		Util.openFolder(sdirectory);
	}

	public void cleanDirectory() {
		String sOk =T.tr("Warning");
		// The folder path is used as a regex replacement string, where backslashes and dollar signs
		// are special, so it is quoted first. For example, C:\out is inserted as C:\out.
		String sDeleteFolder = T.tr("Warning_Delete_Folder_Message").replaceAll("%%%FOLDER%%%",
				Matcher.quoteReplacement(directoryChooser.directory()));

		// Nothing is deleted unless the user explicitly presses Yes in the warning box.
		if (QMessageBox.StandardButton.Yes.equals(QMessageBox.warning(this, sOk, sDeleteFolder,
				new QMessageBox.StandardButtons(QMessageBox.StandardButton.Yes, QMessageBox.StandardButton.No)))){
			File directory = new File(directoryChooser.directory());
			QtUtil.waitCursor();
			// ConvertAPI.formatExt is passed along with the folder to
			// FileUtil.deleteAllRecursively. The folder is recreated afterwards if the call
			// removed it, so later conversions still have a target.
			FileUtil.deleteAllRecursively(directory, ConvertAPI.formatExt);
			if (!directory.exists()){
				directory.mkdir();
			}
			QtUtil.normalCursor();
		}
	}

	/**
	 * Enables or disables the whole size row (labels, profile and spin boxes) together, then
	 * re-estimates, since the output size depends on whether resizing applies.
	 */
	public void withTransform(boolean isWithTransform) {
		lblProfile.setEnabled(isWithTransform);
		lblWidth.setEnabled(isWithTransform);
		lblHeight.setEnabled(isWithTransform);
		cmbProfile.setEnabled(isWithTransform);
		spinWidth.setEnabled(isWithTransform);
		spinHeight.setEnabled(isWithTransform);
		parent.estimateFilesSize();
	}

	public void doReducedChanged() {
		parent.estimateFilesSize();
	}

	/**
	 * Indexes outside the predefined range, including the trailing "other" entry at 12 and -1 for
	 * an empty combo, leave the spin boxes as they are. Width is set before height, so
	 * widthChanged briefly sees the old height; for example, moving from 800x600 to 1024x768 first
	 * finds no 1024x600 profile and selects "other", and then heightChanged matches 1024x768 and
	 * selects index 1.
	 */
	public void profileChanged(Integer itemIndex) {
		if(itemIndex>=0 && itemIndex < predefinedSizeConfigs.length){
			spinWidth.setValue(predefinedW[itemIndex]);
			spinHeight.setValue(predefinedH[itemIndex]);
		}
	}

	/**
	 * Looks for the first profile matching the new width together with the current height. For
	 * example, 800 with height 600 selects index 2, while 800 with height 768 matches nothing and
	 * selects "other". Selecting an index fires profileChanged, which writes back the same values,
	 * so no further change is triggered.
	 */
	public void widthChanged(Integer value) {
		boolean bFound = false;
		for (int i = 0; i < predefinedSizeConfigs.length; i++) {
			if (value == predefinedW[i] && spinHeight.value() == predefinedH[i]) {
				cmbProfile.setCurrentIndex(i);
				bFound = true;
				break;
			}
		}
		if (!bFound) {
			cmbProfile.setCurrentIndex(predefinedSizeConfigs.length);
		}

		parent.estimateFilesSize();
	}

	/**
	 * Mirror of widthChanged: the new height is paired with the current width, and the result is
	 * the same first-match-or-"other" selection.
	 */
	public void heightChanged(Integer value) {
		boolean bFound = false;
		for (int i = 0; i < predefinedSizeConfigs.length; i++) {
			if (spinWidth.value() == predefinedW[i] && value == predefinedH[i]) {
				cmbProfile.setCurrentIndex(i);
				bFound = true;
				break;
			}
		}
		if (!bFound) {
			cmbProfile.setCurrentIndex(predefinedSizeConfigs.length);
		}

		parent.estimateFilesSize();
	}

	/**
	 * In the free build, picking PS, EPS, PDF or SVG shows the upgrade dialog and resets the combo
	 * to index 0. That reset emits currentStringChanged again when the index actually changes, so
	 * this method runs once more for the first format. The early return skips the visibility
	 * update and the parent notification for the blocked format.
	 */
	public void formatChanged(String value) {
		if (Main.isFree
				&& ("PS".equals(value) || "EPS".equals(value) || "PDF".equals(value) || "SVG".equals(value))) {
			StringBuffer sb = new StringBuffer();
			String  following_saved_premiums  =T.tr("following_saved_premium");
			String  please_upgrade_premium  =T.tr("please_upgrade_premium");
			sb.append(please_upgrade_premium +"<br>" + following_saved_premiums + "<ul>");
			sb.append("<li>SVG");
			sb.append("<li>PS");
			sb.append("<li>EPS");
			sb.append("<li>PDF");
			sb.append("</ul>");
			Limitation limitation = new Limitation(Main.info);
			limitation.setBrowserText(sb.toString());
			limitation.exec();
			cmbFormat.setCurrentIndex(0);
			return;
		}
		hideOrShowDependingFormat();
		parent.formatChanged(value);
	}

	/**
	 * Hides every format-specific control first and then reveals only those for the current combo
	 * text, so options from a previously chosen format never stay on screen. Checked states are
	 * not cleared here; getBasicParameters filters them by format instead.
	 */
	public void hideOrShowDependingFormat() {
		String sFormat = cmbFormat.currentText();
		String strIsMultipage = T.tr("isMultipage");
		String strIsAnimated = T.tr("isAnimated");

		sldQuality.setVisible(false);
		lblQuality.setVisible(false);
		chkPreserveMetadata.setVisible(false);
		chkis48bits.setVisible(false);
		chkExtractPreview.setVisible(false);
		chkEmbedAsJPEG.setVisible(false);
		chkisMultipage.setVisible(false);
		spinTimeAnimation.setVisible(false);
		lblAnimation.setVisible(false);
		chkDoTransparentBackground.setVisible(false);

		if ("JPEG".equals(sFormat)) {
			chkExtractPreview.setVisible(true);
			chkPreserveMetadata.setVisible(true);
			sldQuality.setVisible(true);
			lblQuality.setVisible(true);
		} else if ("JPEG 2000".equals(sFormat)) {
			chkPreserveMetadata.setVisible(true);
			sldQuality.setVisible(true);
			lblQuality.setVisible(true);
		} else if ("TIFF".equals(sFormat)) {
			chkPreserveMetadata.setVisible(true);
			chkisMultipage.setText(strIsMultipage);
			chkisMultipage.setVisible(true);
			chkis48bits.setVisible(true);
		} else if ("EPS".equals(sFormat)) {
			chkEmbedAsJPEG.setVisible(true);
		} else if ("ICO".equals(sFormat)) {
			chkisMultipage.setText(strIsAnimated);
			chkisMultipage.setVisible(true);
			spinTimeAnimation.setVisible(true);
			lblAnimation.setVisible(true);
		} else if ("GIF".equals(sFormat)) {
			chkisMultipage.setText(strIsAnimated);
			chkisMultipage.setVisible(true);
			spinTimeAnimation.setVisible(true);
			lblAnimation.setVisible(true);
		} else if ("PNG".equals(sFormat)){
			chkDoTransparentBackground.setVisible(true);
		}else if ("SVG".equals(sFormat)){
			chkDoTransparentBackground.setVisible(true);
		}
		// Applied after the per-format branches, so this flag overrides the JPEG, JPEG 2000 and
		// TIFF cases that would otherwise show the box.
		if (!isNeededPreserveMetadata)
			chkPreserveMetadata.setVisible(false);

		if (Main.info.tinyurl.equals("contenta-videoconverter.com")){
			videooptions.setFormat(sFormat);
		}
	}

	/**
	 * Rebuilds the label from the slider each time, so it always shows the current value, for
	 * example "quality 75" after dragging to 75.
	 */
	public void qualityChanged() {
		String  strQuality =T.tr("quality");
		lblQuality.setText(strQuality + " " + sldQuality.value());
		parent.estimateFilesSize();
	}

	/**
	 * Reads the current widget states into a fresh BasicParameters. The format field takes the
	 * extension from ConvertAPI.formatExt at the combo's index, not the displayed text.
	 */
	public BasicParameters getBasicParameters() {
		BasicParameters basicParams = new BasicParameters();
		// For this one tinyURL value, conversion is reported as off regardless of the group box.
		if ("contenta-images2pdf.com".equals(Main.info.tinyURL())) {
			basicParams.doConvert = false;
		} else {
			if (isNeededToAskforConversion) {
				basicParams.doConvert = groupboxDoConvert.isChecked();
			} else {
				basicParams.doConvert = true;
			}
		}
		basicParams.format = ConvertAPI.formatExt[cmbFormat.currentIndex()];
		basicParams.directory = directoryChooser.directory();
		basicParams.doReduce = groupDoReduce.isChecked();
		basicParams.width = spinWidth.value();
		basicParams.height = spinHeight.value();
		basicParams.quality = sldQuality.value();
		basicParams.gamma = (float) spinGamma.value();
		if (isNeededPreserveMetadata) {
			basicParams.doPreserveMetadata = chkPreserveMetadata.isChecked();
		} else {
			basicParams.doPreserveMetadata = false;
		}
		// Checkbox states survive while hidden, so each format-specific flag is also gated on the
		// selected format. A box left checked under another format is not passed on.
		basicParams.is48bits = chkis48bits.isChecked() && "tif".equals(basicParams.format);
		basicParams.onlyExtractPreview = chkExtractPreview.isChecked() && "JPEG".equals(cmbFormat.currentText());
		basicParams.doEmbedAsJPEG = chkEmbedAsJPEG.isChecked() && "eps".equals(basicParams.format);
		basicParams.doMultipage = chkisMultipage.isChecked()
				&& ( "tif".equals(basicParams.format) || "gif".equals(basicParams.format) || "ico".equals(basicParams.format)) ;
		// The animation time is copied for every format without a gate, unlike the flags above.
		basicParams.animationTime = spinTimeAnimation.value();
		// PNG, GIF and ICO are matched by extension, while SVG is matched by its displayed text.
		// For example, a box checked under PNG and then left checked after switching to TIFF
		// yields false.
		basicParams.isTransparentBackground = 
				chkDoTransparentBackground.isChecked() 
				&& ("png".equals(basicParams.format) 
						|| "gif".equals(basicParams.format) 
						|| "ico".equals(basicParams.format)
						|| "SVG".equals(cmbFormat.currentText()));

		if (Main.info.tinyurl.equals("contenta-videoconverter.com")){
			basicParams.ffmpegParams = videooptions.getSelectedParams();
		}
		return basicParams;
	}

	/**
	 * Looks up the saved extension in ConvertAPI.formatExt to find the combo index, falling back
	 * to index 0 when the format is null or not listed. Setting the index first lets the format
	 * signal update option visibility before the option values are restored.
	 */
	public void setBasicParams(BasicParameters basicParams) {
		String format = basicParams.format;
		int index = 0;
		int count = 0;
		if (format != null) {
			for (String sValue : ConvertAPI.formatExt) {
				if (format.equals(sValue)) {
					index = count;
					break;
				}
				count++;
			}
		}
		cmbFormat.setCurrentIndex(index);
		// Width and height go through the same signal path as user edits, so after both are set
		// the profile combo reflects the restored pair, or "other" if it matches no profile.
		spinWidth.setValue(basicParams.width);
		spinHeight.setValue(basicParams.height);
		groupDoReduce.setChecked(basicParams.doReduce);
		groupboxDoConvert.setChecked(basicParams.doConvert);
		// Setting the slider fires qualityChanged, which also refreshes the quality label text.
		sldQuality.setValue(basicParams.quality);
		spinGamma.setValue(basicParams.gamma);
		directoryChooser.setDirectory(basicParams.directory);
		chkPreserveMetadata.setChecked(basicParams.doPreserveMetadata);
		chkEmbedAsJPEG.setChecked(basicParams.doEmbedAsJPEG);
		chkisMultipage.setChecked(basicParams.doMultipage);
		spinTimeAnimation.setValue(basicParams.animationTime);
		chkis48bits.setChecked(basicParams.is48bits);
		chkExtractPreview.setChecked(basicParams.onlyExtractPreview);
		chkDoTransparentBackground.setChecked(basicParams.isTransparentBackground);
	}

	@Override
	public String helpMessage() {
		// Any tinyurl containing "video" gets the video help text; all others get the general
		// conversion text.
		if (Main.info.tinyurl.indexOf("video")>=0) {
			return T.tr("EXPLANATION_CONVERT_VIDEO");
		}
		return T.tr("EXPLANATION_CONVERT");
	}

	public void setDirectory(String directory) {
		directoryChooser.setDirectory(directory);
	}

	/**
	 * Must be called once after construction, because the first format item was selected before
	 * the combo's signal was connected. Without it, no format-specific visibility would be applied
	 * until the user changes format.
	 */
	public void init(){
		int index = cmbFormat.currentIndex();
		String format = ConvertAPI.formatExt[index];
		formatChanged(format);
	}
}
