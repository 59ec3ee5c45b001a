/*
 * Qt page that lets the user rename output files with a pattern built from %tag% placeholders. Two
 * radio buttons choose between keeping names and renaming, which enables the renaming group. Four
 * preset buttons go through managefilenameMode to set the pattern and what TagsChooser shows.
 * Every edit of the pattern runs updatePreview, which lists the resulting names for TagsChooser's
 * paths. The output format is read from basicPage each time the page is shown, and
 * getRenameParameters and setRenameParams save and restore the page state.
 */
package com.lanvevex.commons.ui.commonpages;

import com.lanvevex.commons.DynamicConfig;
import com.lanvevex.commons.T;
import com.lanvevex.commons.metadata.MetadataMap;
import com.lanvevex.commons.parameters.BasicParameters;
import com.lanvevex.commons.parameters.RenameParameters;
import com.lanvevex.commons.util.FileUtil;
import com.lanvevex.commons.util.MetadataUtil;
import com.trolltech.qt.core.Qt;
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
import java.util.List;

public class RenamingPage extends QWidget implements PreviewUpdater, Page {

	private QComboBox cmbNamePattern;
	private QGroupBox groupboxRenaming;
	private QLabel previewRenaming;

	
	/**
	 * Supplies the file paths, the counter start and the digit count for the preview, and shows
	 * the counter settings and the tag list.
	 */
	private TagsChooser tagsChooser;
	
	private QRadioButton radioDefault;
	private QRadioButton radioRename;
	/**
	 * Output extension used for the preview. It is null when conversion is off, and it is set in
	 * showEvent.
	 */
	private String outputformat;
	
	private QRadioButton butFilename;
	private QRadioButton butFilenameCounter;
	private QRadioButton butDateFilename;
	private QRadioButton butCustom;
	/**
	 * Read for the conversion settings when the page is shown; toggleConversion also writes
	 * through it.
	 */
	private BasicPage basicPage;
	
	
	/**
	 * filetype chooses the extra preset patterns and is passed on to TagsChooser.
	 */
	public RenamingPage(BasicPage basicPage, FileUtil.FileType filetype) {
		this.basicPage = basicPage;
		String strDonotRename = T.tr("DonotRename");
		String strPreview = T.tr("Preview");
		String strDoRename = T.tr("DoRename");
		String strPattern = T.tr("Pattern");
		T.tr("NoConversion");
		T.tr("NoConversion2");
		T.tr("Optional");
		
		// managefilenameMode picks the plain name by index, so index 0 must stay the plain name.
		// The counter and date presets set their pattern text directly.
		List<String> listPatterns = new ArrayList<String>();
		listPatterns.add("%name%.%ext%");
		listPatterns.add("%counter%_%name%.%ext%");
		// Photos get four more patterns (six in total), audio gets two more (four in total), and
		// other types keep only the first two.
		if (FileUtil.FileType.Photo.equals(filetype)) {
			// Photos
			listPatterns.add("%name% - %counter%.%ext%");
			listPatterns.add("%y%-%m%-%d%_%name%.%ext%");
			listPatterns.add("%y%_%name%.%ext%");
			listPatterns.add("%cameramodel% %name%.%ext%");
		
		} else if (FileUtil.FileType.Audio.equals(filetype)) {
			// Audio
			listPatterns.add("%track%_%artist%_%name%.%ext%");
			listPatterns.add("%track%_%album%_%name%.%ext%");
	
		}

		
		cmbNamePattern = new QComboBox();
		// Editable so the user can type a custom pattern; every text change reaches updatePreview
		// through editTextChanged.
		cmbNamePattern.setEditable(true);
		cmbNamePattern.addItems(listPatterns);
		Qt.Alignment flags = new Qt.Alignment();
		flags.set(Qt.AlignmentFlag.AlignCenter);
		flags.set(Qt.AlignmentFlag.AlignVCenter);
		
		
		previewRenaming = new QLabel();
		
		QLabel lblTitlePreview = new QLabel(strPreview);
		
		
		QScrollArea scrollArea1 = new QScrollArea() ;
		scrollArea1.setWidget(previewRenaming);
		// The preview is limited to 200 pixels wide, and the scroll area lets long name lists
		// scroll.
		scrollArea1.setMaximumWidth(200);

		
		tagsChooser = new TagsChooser(this, filetype);
	
		radioDefault = new QRadioButton(strDonotRename);
		radioRename = new QRadioButton(strDoRename);
	
		groupboxRenaming = new QGroupBox();
		butFilename = new QRadioButton(T.tr("Filename"));
		butFilenameCounter = new QRadioButton(T.tr("Filename") + " - "  + T.tr("Counter"));
		butDateFilename = new QRadioButton(T.tr("Date") + " - "  + T.tr("Filename"));
		butCustom = new QRadioButton(T.tr("Custom"));
		
		butFilename.setFixedHeight(40);
		butFilenameCounter.setFixedHeight(40);
		butDateFilename.setFixedHeight(40);
		butCustom.setFixedHeight(40);
	
		
	
		QHBoxLayout layoutButtons = new QHBoxLayout();
		layoutButtons.addWidget(butFilename);
		layoutButtons.addWidget(butFilenameCounter);
		layoutButtons.addWidget(butDateFilename);
		layoutButtons.addWidget(butCustom);
		layoutButtons.addStretch();
		
		QGridLayout layoutRenaming = new QGridLayout();
	
		
		// Grid plan: row 0 holds the preset buttons across four columns, row 1 holds the pattern
		// label and the combo box across two columns, TagsChooser spans rows 2 and 3 in column 1,
		// and column 0 holds the preview title above its scroll area.
		layoutRenaming.addLayout(layoutButtons,0 , 0, 1, 4);	


		layoutRenaming.addWidget(new QLabel(strPattern), 1, 0);
		layoutRenaming.addWidget(cmbNamePattern, 1, 1, 1, 2);

	
		layoutRenaming.addWidget(lblTitlePreview, 2, 0);
		layoutRenaming.addWidget(tagsChooser, 2, 1, 2, 1);
		layoutRenaming.addWidget(scrollArea1, 3, 0);
		
		tagsChooser.setTagsVisible(false);
		// Checked before the toggled connections exist, so this initial choice does not call
		// managefilenameMode.
		butFilename.setChecked(true);
		
	
		// toggled fires both when a button is checked and when it is unchecked, and these slots
		// ignore the state. One switch between presets therefore runs managefilenameMode for both
		// the old mode and the new one.
		butFilename.toggled.connect(this, "filenameToggled()");
		
		butFilenameCounter.toggled.connect(this, "filenameCounterToggled()");
		
		butDateFilename.toggled.connect(this, "dateFilenameToggled()");
		
		butCustom.toggled.connect(this, "customToggled()");
		groupboxRenaming.setLayout(layoutRenaming);
		
		QVBoxLayout mainlayout = new QVBoxLayout();
		mainlayout.addWidget(radioDefault);
		mainlayout.addWidget(radioRename);
		mainlayout.addWidget(groupboxRenaming);
		setLayout(mainlayout);
	
		QButtonGroup group = new QButtonGroup();
		group.addButton(radioDefault);
		group.addButton(radioRename);
		
		cmbNamePattern.editTextChanged.connect(this, "updatePreview()");
		radioDefault.toggled.connect(this, "setDefaultOrRename()");
		radioRename.toggled.connect(this, "setDefaultOrRename()");
		// Checked last, after the connections, so setDefaultOrRename runs and the renaming group
		// starts disabled.
		radioDefault.setChecked(true);
	}

	
	public void toggleConversion() {
		basicPage.toggleConversion(false);
		
	}
	
	public void setDefaultOrRename() {
		if (radioDefault.isChecked())
			groupboxRenaming.setEnabled(false);
		else
			groupboxRenaming.setEnabled(true);
		
	}
	
	/**
	 * Counter visibility is first judged from the current text, before the mode changes it. Each
	 * setEditText then triggers updatePreview, which judges it again. For example, a switch from a
	 * counter pattern to mode 2 first shows the counter, and the date pattern's preview then hides
	 * it again.
	 */
	private void managefilenameMode(int mode) {
		tagsChooser.setTagsVisible(false);
		String pattern = cmbNamePattern.currentText();
		if (pattern.indexOf("%counter%") >= 0) {
			tagsChooser.showCounter(true);
			
		} else {
			tagsChooser.showCounter(false);
		}
		switch (mode) {
		case 0:
			cmbNamePattern.setCurrentIndex(0);
			
			break;
		case 1:
			cmbNamePattern.setEditText("%name% - %counter%.%ext%");
			tagsChooser.showCounter(true);
			
			break;
		case 2:
			cmbNamePattern.setEditText("%y%-%m%-%d%_%name%.%ext%");
			break;
		case 3:
			tagsChooser.setTagsVisible(true);
			break;
			default:
		}
		
	}
	
	public void filenameToggled() {
		managefilenameMode(0);
	}
	public void filenameCounterToggled() {
		managefilenameMode(1);
	}
	public void dateFilenameToggled() {
		managefilenameMode(2);
	}
	public void customToggled() {
		managefilenameMode(3);
	}
	
	@Override
	public void updatePreview() {
		String pattern = cmbNamePattern.currentText();
		if (pattern.indexOf("%counter%") >= 0) {
			tagsChooser.showCounter(true);
			
		} else {
			tagsChooser.showCounter(false);
		}
			
		if (pattern.length() == 0) {
			pattern = "%name%.%ext%";
			cmbNamePattern.setEditText(pattern);
		} else if (!pattern.endsWith(".%ext%")) {
			pattern = pattern + ".%ext%";
			cmbNamePattern.setEditText(pattern);
		}
		
		int nbdigits = tagsChooser.getNbNumbers();
		
		String html = "<html>";
		List<String> myListPaths = tagsChooser.getPaths();
		int counter = tagsChooser.getStartNumValue();
		for (String path : myListPaths) {
			// The regex matches one backslash, so C:\in\a.jpg becomes C:/in/a.jpg before the
			// metadata lookups.
			path = path.replaceAll("\\\\", "/");
			
			// Built before the DynamicConfig lookup, so it is used on its own when no metadata is
			// stored for the path.
			MetadataMap hmMetadata = constructMeta(path, outputformat, counter, nbdigits);
			
			MetadataMap metadatas = DynamicConfig.instance().getMetadatas(path);
			
			if (metadatas != null) {
				// File-derived values are put back last, so they win over DynamicConfig's values with
				// the same key, as in the names of the conversion.
				hmMetadata.putAll(metadatas);
				hmMetadata.putAll(constructMeta(path, outputformat, counter, nbdigits));
			}
			
			String renamed = FileUtil.interpretFilename(pattern, hmMetadata);
			// Only the file name of the interpreted pattern is shown, one name per line.
			html += FileUtil.getName(renamed)+"<br>";
			counter++;
		}
		
		html += "</html>";
		previewRenaming.setText(html);
		previewRenaming.adjustSize();
	}
	
	public void setOutputFormat(String format) {
		this.outputformat = format;
	}
	

	/**
	 * Builds a fresh map from the filename values, which depend on the output format, and then the
	 * counter values. Because the counter values are added second, they win on any key both share.
	 */
	private MetadataMap constructMeta(String path, String outputformat2, int counter,
			int nbdigits) {
		
		MetadataMap hm = new MetadataMap();
		hm.putAll(MetadataUtil.getMetadataFilename(path, outputformat2));
		hm.putAll(MetadataUtil.getMetadataCounter(counter, nbdigits ));
		return hm;
	}


	/**
	 * Runs every time the page is shown, so the preview reflects whatever was last set on the
	 * basic page.
	 */
	public void showEvent(QShowEvent event) {
		BasicParameters basic = basicPage.getBasicParameters();
		// Without conversion the files keep their own extension.
		setOutputFormat(basic.doConvert ? basic.format : null);
		updatePreview();
	}

	
	/**
	 * The preset checks run in order, and a later match overwrites an earlier one. If no preset is
	 * checked, currentSelection keeps the value RenameParameters starts with.
	 */
	public RenameParameters getRenameParameters() {
		RenameParameters params = new RenameParameters();
		params.doRename = radioRename.isChecked();
		params.pattern = cmbNamePattern.currentText();
		params.startNum = tagsChooser.getStartNumValue();
		params.nbDigits = tagsChooser.getNbNumbers();
		if (butFilename.isChecked() )
			params.currentSelection = 0;
		if (butFilenameCounter.isChecked() )
			params.currentSelection = 1;
		if (butDateFilename.isChecked() )
			params.currentSelection= 2;
		if (butCustom.isChecked()) 
			params.currentSelection = 3;
		
	
		return params;
	}

	public void setRenameParams(RenameParameters params) {
		// Both radios are set, so the stored choice holds whichever of them was checked before.
		radioDefault.setChecked(!params.doRename);
		radioRename.setChecked(params.doRename);
		tagsChooser.setStartNumValue(params.startNum);
		tagsChooser.setNbNumbers(params.nbDigits);
		// Unknown selection values leave mode 0. The pattern is restored only for Custom, since
		// the other presets set theirs. managefilenameMode runs last and settles the
		// final state after the toggled slots.
		int mode = 0;
		if (params.currentSelection == 0)
			butFilename.setChecked(true);
		else 
			butFilename.setChecked(false);
		
		if (params.currentSelection == 1) {
			mode = 1;
			butFilenameCounter.setChecked(true);
		} else
			butFilenameCounter.setChecked(false);

		if (params.currentSelection == 2) {
			mode = 2;
			butDateFilename.setChecked(true);
		} else
			butDateFilename.setChecked(false);
		
		if (params.currentSelection == 3) {
			mode = 3;
			butCustom.setChecked(true);
			cmbNamePattern.setEditText(params.pattern);
		} else
			butCustom.setChecked(false);
		
		managefilenameMode(mode);
	}


	@Override
	public String helpURL() {
		return "http://www.product-site.example/guidedtour_rename.php";
	}


	@Override
	public String helpMessage() {
		return T.tr("EXPLANATION_RENAME");
	}


	 @Override
	 public void insertTag(String tag) {
	     // The tag is put in front of the current pattern. For example, %y%_ added to %name%.%ext%
	     // gives %y%_%name%.%ext%, and the text change refreshes the preview.
	     cmbNamePattern.setEditText(tag + cmbNamePattern.currentText());
	 }
	    
	 @Override
	 public void removeTag(String tag) {
	       // For example, removing %y%_ from %y%_%name%.%ext% leaves %name%.%ext%. If that leaves
	       // the text empty, updatePreview restores the default pattern.
	       String pattern = cmbNamePattern.currentText();
	       // The tag is matched as literal text, and every occurrence is removed.
	       pattern = pattern.replace(tag, "");
	       cmbNamePattern.setEditText(pattern); 
	     }
}
