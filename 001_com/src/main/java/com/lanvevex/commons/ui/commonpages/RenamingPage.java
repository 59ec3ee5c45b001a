/*
 * Lets the user choose between keeping file names and renaming them with an editable pattern, and
 * shows a live preview of the new names. The paths to preview come from the TagsChooser, which is
 * built with this page as its owner. Editing the pattern, and showing the page, call
 * updatePreview. updatePreview builds a metadata map for each path and passes the pattern and that
 * map to FileUtil.interpretFilename. getRenameParameters and setRenameParams move the choice, the
 * pattern and the counter settings in and out of a RenameParameters object.
 */
package com.lanvevex.commons.ui.commonpages;

import com.lanvevex.commons.DynamicConfig;
import com.lanvevex.commons.T;
import com.lanvevex.commons.metadata.MetadataMap;
import com.lanvevex.commons.parameters.RenameParameters;
import com.lanvevex.commons.util.FileUtil;
import com.lanvevex.commons.util.MetadataUtil;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QButtonGroup;
import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QGridLayout;
import com.trolltech.qt.gui.QGroupBox;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QRadioButton;
import com.trolltech.qt.gui.QScrollArea;
import com.trolltech.qt.gui.QShowEvent;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.util.ArrayList;
import java.util.List;

public class RenamingPage extends QWidget implements PreviewUpdater, Page
{
	private QComboBox	cmbNamePattern;
	private QGroupBox	groupboxRenaming;
	private QLabel		previewRenaming;
	private TagsChooser	tagsChooser;

	private QRadioButton	radioDefault;
	private QRadioButton	radioRename;

	public RenamingPage()
	{		
		String strDonotRename = T.tr("DonotRename");
		String strPreview = T.tr("Preview");
		String strDoRename = T.tr("DoRename");
		String strPattern = T.tr("Pattern");
		List<String> listPatterns = new ArrayList<String>();
		listPatterns.add("%name%.%ext%");
		listPatterns.add("%counter%_%name%.%ext%");
		listPatterns.add("%y%_%name%.%ext%");
		listPatterns.add("%creator% %name%.%ext%");
		listPatterns.add("%cameramodel% %name%.%ext%");
		listPatterns.add("%lens% %name%.%ext%");
		cmbNamePattern = new QComboBox();
		cmbNamePattern.setEditable(true);
		cmbNamePattern.addItems(listPatterns);
		Qt.Alignment flags = new Qt.Alignment();
		flags.set(Qt.AlignmentFlag.AlignCenter);
		flags.set(Qt.AlignmentFlag.AlignVCenter);
		previewRenaming = new QLabel();
		QLabel lblTitlePreview = new QLabel(strPreview);
		QScrollArea scrollArea1 = new QScrollArea();
		scrollArea1.setWidget(previewRenaming);
		scrollArea1.setMaximumWidth(200);
		tagsChooser = new TagsChooser(this);
		radioDefault = new QRadioButton(strDonotRename);
		radioRename = new QRadioButton(strDoRename);// Rename
		groupboxRenaming = new QGroupBox();
		QGridLayout layoutRenaming = new QGridLayout();
		layoutRenaming.addWidget(new QLabel(strPattern), 0, 0);
		layoutRenaming.addWidget(cmbNamePattern, 0, 1, 1, 2);
		layoutRenaming.addWidget(lblTitlePreview, 1, 0);
		layoutRenaming.addWidget(tagsChooser, 1, 1, 2, 1);
		layoutRenaming.addWidget(scrollArea1, 2, 0);
		groupboxRenaming.setLayout(layoutRenaming);

		QVBoxLayout mainlayout = new QVBoxLayout();
		mainlayout.addWidget(radioDefault);
		mainlayout.addWidget(radioRename);
		mainlayout.addWidget(groupboxRenaming);

		this.setLayout(mainlayout);

		QButtonGroup group = new QButtonGroup();
		group.addButton(radioDefault);
		group.addButton(radioRename);

		// ///////////////////////
		// Signals / Slots
		// ///////////////////////
		cmbNamePattern.editTextChanged.connect(this, "updatePreview()");
		radioDefault.toggled.connect(this, "setDefaultOrRename()");
		// Both radios call the same slot, which reads only radioDefault, so the order of the two
		// toggled signals does not matter. The later setChecked(true) on radioDefault goes through
		// this slot, so the page starts with the pattern group disabled.
		radioRename.toggled.connect(this, "setDefaultOrRename()");

		// ///////////////////////
		// Default Values
		// ///////////////////////
		radioDefault.setChecked(true);
	}

	public void setDefaultOrRename()
	{
		if (radioDefault.isChecked())
			groupboxRenaming.setEnabled(false);
		else
			groupboxRenaming.setEnabled(true);
	}

	public void updatePreview()
	{
		String pattern = cmbNamePattern.currentText();
		// The counter options in the TagsChooser are shown only while the pattern contains the
		// %counter% tag.
		if (pattern.indexOf("%counter%") >= 0)
			tagsChooser.showCounter(true);
		else
			tagsChooser.showCounter(false);
		int nbdigits = tagsChooser.getNbNumbers();
		String str = "<html>";
		List<String> myListPaths = tagsChooser.getPaths();
		// The counter starts at the chosen start value and goes up by one for each path in list
		// order. For example, a start value of 1 and three paths preview the counters 1, 2 and 3.
		int counter = tagsChooser.getStartNumValue();
		for (String path : myListPaths)
		{
			path = path.replaceAll("\\\\", "/"); // for Windows
			// build the metadata used to interpret the pattern
			MetadataMap hmMetadata = constructMeta(path, counter, nbdigits);
			// The file's own metadata is added last, so it overrides any entry with the same key
			// from the filename and counter data.
			MetadataMap metadatas = DynamicConfig.instance().getMetadatas(path);
			if (metadatas != null)
				hmMetadata.putAll(metadatas);
			String renamed = FileUtil.interpretFilename(pattern, hmMetadata);
			// Only the name part of the interpreted result is shown, one line for each path.
			str += FileUtil.getName(renamed) + "<br>";
			counter++;
		}
		str += "</html>";
		previewRenaming.setText(str);
		previewRenaming.adjustSize();
	}

	/**
	 * Merges the metadata derived from the path with the counter metadata. If both hold the same
	 * key, the counter entry wins because it is added second.
	 */
	private MetadataMap constructMeta(String path, int counter, int nbdigits)
	{
		MetadataMap hm = new MetadataMap();
		hm.putAll(MetadataUtil.getMetadataFilename(path));
		hm.putAll(MetadataUtil.getMetadataCounter(counter, nbdigits));
		return hm;
	}

	@Override
	public void showEvent(QShowEvent event)
	{
		// The preview is rebuilt each time the page is shown, so it picks up any change to the
		// path list made while the page was hidden.
		updatePreview();
	}

	public RenameParameters getRenameParameters()
	{
		RenameParameters params = new RenameParameters();
		params.doRename = radioRename.isChecked();
		params.pattern = cmbNamePattern.currentText();
		params.startNum = tagsChooser.getStartNumValue();
		params.nbDigits = tagsChooser.getNbNumbers();
		return params;
	}

	public void setRenameParams(RenameParameters renameParams)
	{
		if (renameParams.doRename)
			radioRename.setChecked(true);
		else
			radioDefault.setChecked(true);
		// Setting the radio runs the enable slot. Setting the pattern text emits editTextChanged,
		// so the preview is rebuilt at this step, before the counter values below are applied.
		cmbNamePattern.setEditText(renameParams.pattern);
		tagsChooser.setStartNumValue(renameParams.startNum);
		tagsChooser.setNbNumbers(renameParams.nbDigits);
	}

	public String helpMessage()
	{
		return T.tr("EXPLANATION_RENAME");
	}

	/**
	 * insert a tag at the start of the pattern
	 */
	public void insertTag(String tag)
	{
		// The new text also emits editTextChanged and refreshes the preview. For example,
		// inserting "%y%" into "%name%.%ext%" gives "%y%%name%.%ext%".
		cmbNamePattern.setEditText(tag + cmbNamePattern.currentText());
	}

	/**
	 * remove a tag from the pattern
	 */
	public void removeTag(String tag)
	{
		String pattern = cmbNamePattern.currentText();
		// The tag is matched as literal text, and every occurrence is removed.
		pattern = pattern.replace(tag, "");
		// For example, removing "%y%" from "%y%_%name%.%ext%" leaves "_%name%.%ext%".
		cmbNamePattern.setEditText(pattern);
	}
}
