/*
 * Lets the user either keep the source folder hierarchy or sort output into sub-folders named by a
 * pattern, and previews the folder names that would result. The constructor fills an editable
 * pattern list by file type and wires four preset radio buttons so that each one picks a list
 * entry; editing the pattern text refreshes the preview. updatePreview takes the paths from the
 * TagsChooser, adds any metadata that DynamicConfig holds for each path, interprets the pattern
 * and lists the distinct folder names. getSubFoldersParameters and setSubFoldersParameters copy
 * the page state to and from a SubFoldersParameters object.
 */
package com.lanvevex.commons.ui.commonpages;

import com.lanvevex.commons.DynamicConfig;
import com.lanvevex.commons.T;
import com.lanvevex.commons.metadata.Metadata;
import com.lanvevex.commons.metadata.MetadataMap;
import com.lanvevex.commons.parameters.SubFoldersParameters;
import com.lanvevex.commons.util.FileUtil;
import com.lanvevex.commons.util.FileUtil.FileType;
import com.lanvevex.commons.util.Util;
import com.trolltech.qt.gui.QButtonGroup;
import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QGridLayout;
import com.trolltech.qt.gui.QGroupBox;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QRadioButton;
import com.trolltech.qt.gui.QScrollArea;
import com.trolltech.qt.gui.QShowEvent;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Sub-folders selection page
 */
public class SubFoldersPage extends QWidget implements PreviewUpdater, Page {
	/** GroupBox subfolders */
	private QGroupBox groupboxOrganize;
	/** preview of output folder */
	private QLabel previewRenaming;
	/** folder pattern */
	private QComboBox cmbFolderPattern;
	/** tags chooser */
	private TagsChooser tagsChooser;
	/** radio buttons */
	private QRadioButton radioDefault, radioOrganize, butYearMonth,
			butCameraModelYearMonth, butImageSize, butCustom;
	/**
	 * Used only to forward toggleConversion with a false argument.
	 */
	private BasicPage basicPage;

	/**
	 * Constructs A SubFoldersPage.
	 * 
	 * @param basicPage
	 *            the basic page
	 * @param filetype
	 *            the filetype
	 */
	public SubFoldersPage(BasicPage basicPage, FileType filetype) {
		this.basicPage = basicPage;

		String strCloneHierarchy = T.tr("CloneHierarchy");
		String strPreview = T.tr("Preview");
		String strCreateSubFolders = T.tr("CreateSubFolders");
		String strPattern = T.tr("Pattern");
		T.tr("NoConversion");
		T.tr("NoConversion2");
		T.tr("Optional");

		// Entries 0 to 2 of the photo list line up with the three preset buttons, which
		// managefilenameMode selects by index; other file types get an empty list.
		List<String> listPatterns = new ArrayList<String>();
		if (FileType.Photo.equals(filetype)) {
			listPatterns.add("%y%.%m%");
			listPatterns.add("%cameramodel% - %y%.%m%");
			listPatterns.add("%imagesize%");
			listPatterns.add("%y%%m%%d%");
			listPatterns.add("%y%/%y%%m%%d%");
		} else if (FileType.Audio.equals(filetype)) {
			listPatterns.add("%artist%_%album%");
			listPatterns.add("%artist%/%album%");
		}

		this.cmbFolderPattern = new QComboBox();
		// Editable so the user can type a custom pattern; editTextChanged, connected below,
		// refreshes the preview on every change.
		this.cmbFolderPattern.setEditable(true);
		this.cmbFolderPattern.addItems(listPatterns);

		this.previewRenaming = new QLabel();

		QLabel lblTitlePreview = new QLabel(strPreview);
		tagsChooser = new TagsChooser(this, filetype);
		tagsChooser.showCounter(false);

		QScrollArea scrollArea = new QScrollArea();
		scrollArea.setWidget(this.previewRenaming);
		scrollArea.setMaximumWidth(200);
		radioDefault = new QRadioButton(strCloneHierarchy);
		radioOrganize = new QRadioButton(strCreateSubFolders);

		groupboxOrganize = new QGroupBox();

		butYearMonth = new QRadioButton(T.tr("Year") + "."
				+ T.tr("Month"));
		butCameraModelYearMonth = new QRadioButton(T.tr("CameraModel")
				+ " - " + T.tr("Year") + "." + T.tr("Month"));
		butImageSize = new QRadioButton(T
				.tr("Image_Size"));
		butCustom = new QRadioButton(T.tr("Custom"));
		butYearMonth.setFixedHeight(40);
		butCameraModelYearMonth.setFixedHeight(40);
		butImageSize.setFixedHeight(40);
		butCustom.setFixedHeight(40);

		QHBoxLayout layoutButtons = new QHBoxLayout();
		layoutButtons.addWidget(butYearMonth);
		layoutButtons.addWidget(butCameraModelYearMonth);
		layoutButtons.addWidget(butImageSize);
		layoutButtons.addWidget(butCustom);
		layoutButtons.addStretch();

		QGridLayout layoutRenaming = new QGridLayout();
		layoutRenaming.addLayout(layoutButtons, 0, 0, 1, 4);
		layoutRenaming.addWidget(new QLabel(strPattern), 1, 0, 1, 1);
		layoutRenaming.addWidget(this.cmbFolderPattern, 1, 1, 1, 2);
		layoutRenaming.addWidget(lblTitlePreview, 2, 0);
		layoutRenaming.addWidget(tagsChooser, 2, 1, 2, 1);
		layoutRenaming.addWidget(scrollArea, 3, 0);

		tagsChooser.setTagsVisible(false);
		// Checked before its toggled signal is connected, so no handler runs here; the combo
		// already shows entry 0 after addItems.
		butYearMonth.setChecked(true);
		// The handlers ignore the toggled state, so they run both when a button is checked and
		// when it is unchecked.
		butYearMonth.toggled.connect(this, "filenameToggled()");
		butCameraModelYearMonth.toggled.connect(this,
				"filenameCounterToggled()");
		butImageSize.toggled.connect(this, "dateFilenameToggled()");
		butCustom.toggled.connect(this, "customToggled()");

		groupboxOrganize.setLayout(layoutRenaming);

		QVBoxLayout mainlayout = new QVBoxLayout();

		mainlayout.addWidget(radioDefault);
		mainlayout.addWidget(radioOrganize);
		mainlayout.addWidget(groupboxOrganize);

		setLayout(mainlayout);

		this.cmbFolderPattern.editTextChanged.connect(this, "updatePreview()");

		// Only the two top radios are grouped here; the four pattern buttons share the group box
		// as parent, and Qt's default auto-exclusivity for radio buttons keeps one of them checked
		// at a time.
		QButtonGroup group = new QButtonGroup();

		group.addButton(radioDefault);
		group.addButton(radioOrganize);

		radioDefault.toggled.connect(this, "setDefaultOrOrganize()");
		radioOrganize.toggled.connect(this, "setDefaultOrOrganize()");

		// Checked last, after its signal is connected, so setDefaultOrOrganize runs and the
		// pattern group box starts disabled.
		radioDefault.setChecked(true);
	}

	/**
	 * Toggle conversion.
	 */
	public void toggleConversion() {
		basicPage.toggleConversion(false);
	}

	/**
	 * Sets the radio buttons default or organize.
	 */
	public void setDefaultOrOrganize() {
		// Runs for both radios' toggled signals, so it fires twice per switch; it reads the
		// current state, so the result is the same either way.
		if (radioDefault.isChecked()) {
			groupboxOrganize.setEnabled(false);
		} else {
			groupboxOrganize.setEnabled(true);
		}
	}

	/**
	 * Manages folder pattern mode selection
	 * 
	 * @param mode
	 *            0:year.month, 1:camera model - year.month, 2:image size,
	 *            3:custom
	 */
	private void managefilenameMode(int mode) {
		// Tags are hidden first so that only custom mode shows them; modes 0 to 2 replace the
		// pattern text with the preset entry, while mode 3 leaves the typed text alone.
		this.tagsChooser.setTagsVisible(false);

		switch (mode) {
		case 0:
			this.cmbFolderPattern.setCurrentIndex(0);
			break;
		case 1:
			this.cmbFolderPattern.setCurrentIndex(1);
			break;
		case 2:
			this.cmbFolderPattern.setCurrentIndex(2);
			break;
		case 3:
			this.tagsChooser.setTagsVisible(true);
			break;
		}
	}

	/**
	 * Year.month pattern is selected
	 */
	@SuppressWarnings("unused")
	public void filenameToggled() {
		managefilenameMode(0);
	}

	/**
	 * Camera model - year.month pattern is selected
	 */
	@SuppressWarnings("unused")
	public void filenameCounterToggled() {
		managefilenameMode(1);
	}

	/**
	 * Image size pattern is selected
	 */
	@SuppressWarnings("unused")
	public void dateFilenameToggled() {
		managefilenameMode(2);
	}

	/**
	 * Custom pattern is selected
	 */
	@SuppressWarnings("unused")
	public void customToggled() {
		managefilenameMode(3);
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see PreviewUpdater#updatePreview()
	 */
	@Override
	public void updatePreview() {
		String pattern = this.cmbFolderPattern.currentText();

		List<String> lFolders = new ArrayList<String>();
		List<String> myListPaths = tagsChooser.getPaths();
		for (String path : myListPaths) {
			// Backslashes become forward slashes before interpretation, e.g. "C:\a\b.jpg" becomes
			// "C:/a/b.jpg".
			path = path.replaceAll("\\\\", "/");
			// The base map holds only the file name; metadata from DynamicConfig is added on top
			// with putAll, so an entry under the same key replaces it.
			MetadataMap hmMeta = constructMeta(path);
			MetadataMap metadatas = DynamicConfig.instance()
					.getMetadatas(path);
			if (metadatas != null) {
				hmMeta.putAll(metadatas);
			}
			String renamed = FileUtil.interpretFolderForPreview(pattern, hmMeta);
			// Duplicates are dropped, so ten photos from the same month give one preview line.
			if (!lFolders.contains(renamed))
				lFolders.add(renamed);
		}
		Collections.sort(lFolders);

		String html = "<html>";
		for (String path : lFolders) {
			// Converts to the platform separator for display, e.g. "2010/20100315" shows as
			// "2010\20100315" on Windows.
			if (Util.isWindows()) {
				path = path.replaceAll("/", "\\\\");
			} else {
				path = path.replaceAll("\\\\", "/");
			}
			html += path + "<br>";
		}
		html = html + "</html>";

		previewRenaming.setText(html);
		// Resizes the label to its content so the scroll area, capped at 200 pixels wide, can
		// scroll the full list.
		previewRenaming.adjustSize();
	}

	/**
	 * Construct metadatas.
	 * 
	 * @param path
	 *            the path
	 * @return the metadata map
	 */
	private MetadataMap constructMeta(String path) {
		MetadataMap metas = new MetadataMap();
		Metadata metaFilename = new Metadata();
		metaFilename.groupid = "File";
		metaFilename.key = "File Name";
		metaFilename.value = path;
		// The map key joins the group id and the key with "|||".
		metas.put("File|||File Name", metaFilename);

		return metas;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see QWidget#showEvent(com.trolltech.qt.gui.QShowEvent)
	 */
	@Override
	public void showEvent(QShowEvent event) {
		// Refreshes on every show, since the paths or metadata may have changed while the page was
		// hidden.
		updatePreview();
	}

	/**
	 * Gets the sub folders parameters.
	 * 
	 * @return the sub folders parameters
	 */
	public SubFoldersParameters getSubFoldersParameters() {
		// A new object is built on each call from the current widget state.
		SubFoldersParameters params = new SubFoldersParameters();
		params.doSubfolders = radioOrganize.isChecked();
		params.pattern = cmbFolderPattern.currentText();
		if (butYearMonth.isChecked())
			params.currentSelection = 0;
		if (butCameraModelYearMonth.isChecked())
			params.currentSelection = 1;
		if (butImageSize.isChecked())
			params.currentSelection = 2;
		if (butCustom.isChecked())
			params.currentSelection = 3;
		return params;
	}

	/**
	 * Sets the sub folders parameters.
	 * 
	 * @param params
	 *            the new sub folders parameters
	 */
	public void setSubFoldersParameters(SubFoldersParameters params) {
		radioDefault.setChecked(!params.doSubfolders);
		radioOrganize.setChecked(params.doSubfolders);
		// For modes 0 to 2 the later managefilenameMode call replaces this text with the preset
		// entry, so a stored pattern survives only in custom mode.
		cmbFolderPattern.setEditText(params.pattern);
		// A currentSelection outside 0 to 3 unchecks all four buttons but keeps mode 0, so the
		// year.month entry is still applied.
		int mode = 0;

		if (params.currentSelection == 0)
			butYearMonth.setChecked(true);
		else
			butYearMonth.setChecked(false);

		if (params.currentSelection == 1) {
			mode = 1;
			butCameraModelYearMonth.setChecked(true);
		} else
			butCameraModelYearMonth.setChecked(false);

		if (params.currentSelection == 2) {
			mode = 2;
			butImageSize.setChecked(true);
		} else
			butImageSize.setChecked(false);

		if (params.currentSelection == 3) {
			mode = 3;
			butCustom.setChecked(true);
			// Sets the pattern again, because handlers fired by the unchecking above may have
			// replaced it with a preset entry.
			cmbFolderPattern.setEditText(params.pattern);
		} else
			butCustom.setChecked(false);

		// Applied once more so that the combo text and tag visibility match the final selection,
		// whatever handlers fired along the way.
		managefilenameMode(mode);
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see Page#helpURL()
	 */
	@Override
	public String helpURL() {
		return "http://www.docs.example/guidedtour_subfolder.php";
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see Page#helpMessage()
	 */
	@Override
	public String helpMessage() {
		return T.tr("EXPLANATION_SUBFOLDERS");
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see Page#insertTag(java.lang.String)
	 */
	@Override
	public void insertTag(String tag) {
		// The tag is prepended to the current text, e.g. tag "%y%" with "abc" gives "%y%abc".
		this.cmbFolderPattern.setEditText(tag + this.cmbFolderPattern.currentText());
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see Page#removeTag(java.lang.String)
	 */
	@Override
	public void removeTag(String tag) {
		String pattern = this.cmbFolderPattern.currentText();
		// The tag is matched as literal text, and every occurrence is removed.
		pattern = pattern.replace(tag, "");
		this.cmbFolderPattern.setEditText(pattern);

	}

}
