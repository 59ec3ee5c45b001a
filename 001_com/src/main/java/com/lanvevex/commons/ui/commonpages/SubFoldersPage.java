/*
 * Lets the user choose between cloning the source folder layout and sorting files into subfolders
 * named by an editable pattern, and previews the resulting folders. The paths come from a
 * TagsChooser whose number options are hidden, because no counter is built here. updatePreview
 * interprets the pattern once for each path with FileUtil.interpretFolderForPreview. It keeps each
 * distinct folder once, sorts them and writes them with the platform's separator.
 * getSubFoldersParameters and setSubFoldersParameters move the choice and the pattern in and out
 * of a SubFoldersParameters object.
 */
package com.lanvevex.commons.ui.commonpages;

import com.lanvevex.commons.DynamicConfig;
import com.lanvevex.commons.T;
import com.lanvevex.commons.metadata.Metadata;
import com.lanvevex.commons.metadata.MetadataMap;
import com.lanvevex.commons.parameters.SubFoldersParameters;
import com.lanvevex.commons.util.FileUtil;
import com.lanvevex.commons.util.Util;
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
import java.util.Collections;
import java.util.List;

public class SubFoldersPage extends QWidget implements PreviewUpdater, Page
{
	private QGroupBox	groupboxOrganize;
	private QLabel	previewRenaming;
	private QComboBox	cmbFolderPattern;
	private TagsChooser	tagsChooser;

	private QRadioButton	radioDefault;
	private QRadioButton	radioOrganize;

	public SubFoldersPage()
	{		
		String strCloneHierarchy = T.tr("CloneHierarchy");
		String strPreview = T.tr("Preview");
		String strCreateSubFolders = T.tr("CreateSubFolders");
		String strPattern = T.tr("Pattern");
		List<String> listPatterns = new ArrayList<String>();
		listPatterns.add("%y%");
		listPatterns.add("%y%%m%");
		listPatterns.add("%y%%m%%d%");
		listPatterns.add("%y%/%y%%m%%d%");
		cmbFolderPattern = new QComboBox();
		cmbFolderPattern.setEditable(true);
		cmbFolderPattern.addItems(listPatterns);
		previewRenaming = new QLabel();
		QLabel lblTitlePreview = new QLabel(strPreview);
		tagsChooser= new TagsChooser(this);
		// This page builds no counter metadata, so the counter and digit options are hidden.
		tagsChooser.setNumOptionsVisible(false);
		QScrollArea scrollArea1 = new QScrollArea();
		scrollArea1.setWidget(previewRenaming);
		scrollArea1.setMaximumWidth(200);
		radioDefault = new QRadioButton(strCloneHierarchy);
		radioOrganize = new QRadioButton(strCreateSubFolders);
		groupboxOrganize = new QGroupBox();
		QGridLayout layoutRenaming = new QGridLayout();
		layoutRenaming.addWidget(new QLabel(strPattern), 0, 0, 1, 1);
		layoutRenaming.addWidget(cmbFolderPattern, 0, 1, 1, 2);
		layoutRenaming.addWidget(lblTitlePreview, 1, 0);
		layoutRenaming.addWidget(tagsChooser,1,1,2,1);
		layoutRenaming.addWidget(scrollArea1, 2, 0);
		groupboxOrganize.setLayout(layoutRenaming);

		QVBoxLayout mainlayout = new QVBoxLayout();
		mainlayout.addWidget(radioDefault);
		mainlayout.addWidget(radioOrganize);
		mainlayout.addWidget(groupboxOrganize);

		this.setLayout(mainlayout);
		// ///////////////////////
		// Signals / Slots
		// ///////////////////////
		cmbFolderPattern.editTextChanged.connect(this, "updatePreview()");

		QButtonGroup group = new QButtonGroup();
		group.addButton(radioDefault);
		group.addButton(radioOrganize);

		// ///////////////////////
		// Signals / Slots
		// ///////////////////////
		radioDefault.toggled.connect(this, "setDefaultOrOrganize()");
		radioOrganize.toggled.connect(this, "setDefaultOrOrganize()");

		// ///////////////////////
		// Default Values
		// ///////////////////////
		radioDefault.setChecked(true);
	}

	public void setDefaultOrOrganize()
	{
		if (radioDefault.isChecked())
			groupboxOrganize.setEnabled(false);
		else
			groupboxOrganize.setEnabled(true);
	}

	public void updatePreview()
	{
		String pattern = cmbFolderPattern.currentText();
		List<String> lFolders = new ArrayList<String>();
		List<String> myListPaths = tagsChooser.getPaths();
		for (String path : myListPaths)
		{
			// Backslashes become slashes before the path goes into the metadata, so every path
			// reaches the pattern interpreter in the same form.
			path = path.replaceAll("\\\\", "/"); // for Windows
			// build the metadata used to interpret the pattern
			MetadataMap hmMeta= constructMeta(path);
			MetadataMap metadatas = DynamicConfig.instance().getMetadatas(path);
			if(metadatas!=null)
				hmMeta.putAll(metadatas);
			String renamed = FileUtil.interpretFolderForPreview(pattern, hmMeta);
			// Paths that map to the same folder add only one line. For example, three files that
			// give the same folder produce a single preview entry.
			if (!lFolders.contains(renamed))
				lFolders.add(renamed);
		}
		// The list is sorted while it still uses forward slashes, and only afterwards is each line
		// turned into backslashes on Windows or slashes elsewhere.
		Collections.sort(lFolders);
		String str = "<html>";
		for (String path : lFolders)
		{
			if (Util.isWindows())
				path = path.replaceAll("/", "\\\\");
			else
				path = path.replaceAll("\\\\", "/");
			str += path + "<br>";
		}
		str += "</html>";
		previewRenaming.setText(str);
		previewRenaming.adjustSize();
	}

	/**
	 * Holds a single entry, the full slash-separated path, under the key "File|||File Name". That
	 * key joins the group id and the key with "|||". An entry from DynamicConfig with the same key
	 * replaces it.
	 */
	private MetadataMap constructMeta(String path)
	{
		MetadataMap hm=new MetadataMap();
		Metadata metaFilename=new Metadata();
		metaFilename.groupid="File"; 
		metaFilename.key="File Name";
		metaFilename.value=path;
		hm.put("File|||File Name", metaFilename);
		return hm;
	}

	@Override
	public void showEvent(QShowEvent event)
	{
		// The preview is rebuilt each time the page is shown.
		updatePreview();
	}

	public SubFoldersParameters getSubFoldersParameters()
	{
		SubFoldersParameters params=new SubFoldersParameters();
		params.doSubfolders=radioOrganize.isChecked();
		params.pattern=cmbFolderPattern.currentText();
		return params;
	}

	public void setSubFoldersParameters(SubFoldersParameters subfoldersParams)
	{
		// When doSubfolders is true, checking radioOrganize unchecks radioDefault, and the toggled
		// signals enable the pattern group. Setting the pattern text emits editTextChanged, which
		// refreshes the preview.
		radioOrganize.setChecked(subfoldersParams.doSubfolders);
		cmbFolderPattern.setEditText(subfoldersParams.pattern);		
	}
	
	public String helpMessage()
	{
		return T.tr("EXPLANATION_SUBFOLDERS");
	}
	
	/**
	 * insert a tag at the start of the pattern
	 */
	public void insertTag(String tag)
	{
		// The new text also emits editTextChanged, which refreshes the preview.
		cmbFolderPattern.setEditText(tag+cmbFolderPattern.currentText());
	}
	
	/**
	 * remove a tag from the pattern
	 */
	public void removeTag(String tag)
	{
		String pattern=cmbFolderPattern.currentText();
		// The tag is matched as literal text, and every occurrence is removed.
		pattern=pattern.replace(tag, "");		
		// For example, removing "%m%" from "%y%%m%" leaves "%y%".
		cmbFolderPattern.setEditText(pattern);
	}
}
