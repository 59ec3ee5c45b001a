/*
 * Builds a row of buttons for editing a file list: an add button whose menu adds chosen files, one
 * folder or a folder tree, a delete button whose menu removes the selection or clears everything,
 * and move up/down buttons. Every action ends in a call on the AddDelete owner, which also
 * supplies the button texts, the file dialog filter, the per-file acceptance test, progress
 * reporting and the cancel flag. Folder scans gather accepted paths into one list before handing
 * it over in a single addToSelection call. folderName carries the last used directory from one
 * dialog to the next.
 */
package com.lanvevex.commons.ui.select;

import com.lanvevex.commons.T;
import com.lanvevex.commons.util.FileUtil;
import com.trolltech.qt.core.QDir;
import com.trolltech.qt.core.QDirIterator;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QFileDialog;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QMenu;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.util.ArrayList;
import java.util.List;

public class AddDeleteWidget extends QWidget {

	/**
	 * Last directory used by a dialog; null until the first dialog, which then opens at the
	 * filesystem root.
	 */
	private String folderName;
	/**
	 * Owner that receives every add, delete, clear and move request.
	 */
	private AddDelete parent;

	private QPushButton butDel;

	private QPushButton butAddFolder;




	private QPushButton butMoveUp;

	private QPushButton butMoveDown;

	public AddDeleteWidget(AddDelete parent) {
		this.parent = parent;
		// Button add images & add folder
		String[] arrText = parent.getTexts();

		// getTexts() must return at least 12 strings: indexes 0 to 6 label the add button and its
		// three actions, and indexes 7 to 11 label the delete button and its two actions.
		butAddFolder = new QPushButton(arrText[0]);
		butAddFolder.setIcon(new QIcon("classpath:iconshock/48/add_48.png"));

		butAddFolder.setMinimumWidth(130);
		butAddFolder.setMinimumHeight(64);
		butAddFolder.setIconSize(new QSize(64, 64));

		QAction actionAddFiles = new QAction(this);
		actionAddFiles.setObjectName("actionAddFiles");
		actionAddFiles.setShortcut("ALT+A"); 
		actionAddFiles.setIcon(new QIcon("classpath:iconshock/48/add_48.png"));
		actionAddFiles.setToolTip(arrText[1]);
		actionAddFiles.setText(arrText[2]);

		QAction actionAddFolder = new QAction(this);
		actionAddFolder.setObjectName("actionAddFolder");
		actionAddFolder.setShortcut("ALT+O");
		actionAddFolder.setIcon(new QIcon("classpath:iconshock/48/add_48.png"));
		actionAddFolder.setToolTip(arrText[3]);
		actionAddFolder.setText(arrText[4]);

		QAction actionAddFolderRecursively = new QAction(this);
		actionAddFolderRecursively.setObjectName("actionAddFolderRecursively");
		actionAddFolderRecursively.setShortcut("ALT+R");
		actionAddFolderRecursively.setIcon(new QIcon(
				"classpath:iconshock/48/add_48.png"));
		actionAddFolderRecursively.setToolTip(arrText[5]);
		actionAddFolderRecursively.setText(arrText[6]);

		QMenu menuAddFolder = new QMenu();
		menuAddFolder.addAction(actionAddFiles);
		menuAddFolder.addAction(actionAddFolder);
		menuAddFolder.addAction(actionAddFolderRecursively);

		butAddFolder.setMenu(menuAddFolder);

		
		butDel = new QPushButton(arrText[7]);
		butDel.setIcon(new QIcon("classpath:iconshock/48/trash_48.png"));

		butDel.setMinimumWidth(130);
		butDel.setMinimumHeight(64);
		butDel.setIconSize(new QSize(64, 64));

		QAction actionDelete = new QAction(this);
		actionDelete.setObjectName("actionDelete");
		actionDelete.setShortcut("DEL");
		actionDelete.setIcon(new QIcon("classpath:iconshock/48/trash_48.png"));
		actionDelete.setToolTip(arrText[8]);
		actionDelete.setText(arrText[9]);

		QAction actionClearAll = new QAction(this);
		actionClearAll.setObjectName("actionClearAll");
		actionClearAll.setShortcut("ALT+DEL");
		actionClearAll.setIcon(new QIcon("classpath:iconshock/48/trash_48.png"));
		actionClearAll.setToolTip(arrText[10]);
		actionClearAll.setText(arrText[11]);

		
		QMenu menuClear = new QMenu();
		menuClear.addAction(actionDelete);
		menuClear.addAction(actionClearAll);

		butDel.setMenu(menuClear);

		String strMoveDown = T.tr("Move_down");
		String strMoveUp = T.tr("Move_up");

		butMoveDown = new QPushButton(strMoveDown);
		butMoveDown.setObjectName("actionButMoveDown");

		butMoveDown.setIcon(new QIcon("classpath:iconshock/48/down_48.png"));

		butMoveDown.setMinimumWidth(130);
		butMoveDown.setMinimumHeight(24);
		butMoveDown.setIconSize(new QSize(24, 24));

		butMoveUp = new QPushButton(strMoveUp);
		butMoveUp.setObjectName("actionButMoveUp");

		butMoveUp.setIcon(new QIcon("classpath:iconshock/48/up_48.png"));

		butMoveUp.setMinimumWidth(130);
		butMoveUp.setMinimumHeight(24);
		butMoveUp.setIconSize(new QSize(24, 24));

		QVBoxLayout layoutUpDown = new QVBoxLayout();
		layoutUpDown.addWidget(butMoveUp);
		layoutUpDown.addWidget(butMoveDown);

		QHBoxLayout hlayout = new QHBoxLayout();
		hlayout.addWidget(butAddFolder);
		hlayout.addWidget(butDel);
		hlayout.addLayout(layoutUpDown);
		hlayout.addStretch();
		setLayout(hlayout);

		// Connects each child whose object name matches a method on_<name>_<signal>, e.g.
		// actionAddFiles.triggered to on_actionAddFiles_triggered. It runs after setLayout so that
		// the buttons are already children, and renaming either the object or the method breaks
		// the link.
		connectSlotsByName();

	}
	//================ ADD ==============================
	public void on_actionAddFiles_triggered() {
		if (folderName == null)
			folderName = QDir.rootPath();

		QFileDialog.Filter filters = new QFileDialog.Filter(parent.buildFilters());
		

		List<String> fileNames = QFileDialog.getOpenFileNames(null,
				"Add photos", folderName, filters);

		if (fileNames != null && fileNames.size() > 0) {
			// Remembers the directory of the first chosen file, so the next dialog opens there.
			folderName = FileUtil.getPath(fileNames.get(0));

			List<String> listNames = new ArrayList<String>();
			
			listNames.addAll(fileNames);


			addFiles(listNames);
		}
	}

	public void on_actionAddFolderRecursively_triggered() {
		addFolder(true);
	}

	public void on_actionAddFolder_triggered() {
		addFolder(false);
	}

	/**
	 * A cancelled dialog gives null or an empty string; the method then returns and folderName
	 * keeps its previous value.
	 */
	private void addFolder(boolean doRecursively) {
		if (folderName == null)
			folderName = QDir.rootPath();
		String chosen = QFileDialog.getExistingDirectory(this,
				tr("Choose a directory:"), folderName);
		if (chosen == null || chosen.length() == 0)
			return;
		folderName = chosen;
		List<String> lFolders = new ArrayList<String>();
		lFolders.add(folderName);
		addFolder(lFolders, doRecursively);
	}

	/**
	 * Sets up determinate progress, unlike addFolder, which uses indefinite progress because the
	 * file count is unknown until the scan ends.
	 */
	public void addFiles(List<String> fileNames) {
		parent.initProgress();
		parent.addToSelection(fileNames);

	}

	/**
	 * Every folder adds into the same list. The list is passed on even when the user cancels
	 * mid-scan, so the files found up to that point are still added.
	 */
	public void addFolder(List<String> lFolders, boolean doRecursively) {
		parent.initProgressIndefinite();
		List<String> lImages = new ArrayList<String>();
		for (String folder : lFolders) {

			if (doRecursively)
				addImagesRecursively(folder, lImages);
			else
				addImages(folder, lImages);
		}
		parent.addToSelection(lImages);
	}

	/**
	 * Walks depth first: the files of this directory, then each subdirectory in entryList order.
	 * Symbolic links to directories are not listed, so a link loop cannot make the recursion run
	 * forever.
	 */
	private void addImagesRecursively(String path, List<String> listFiles) {

		// Checked on entry as well as per file, so once the scan is cancelled, every remaining
		// subdirectory call returns at once.
		if (parent.isCanceled()) {
			return;
		}

		QDir.Filters onlyFiles = new QDir.Filters();
		onlyFiles.set(QDir.Filter.NoDotAndDotDot);
		onlyFiles.set(QDir.Filter.Files);

		QDirIterator it = new QDirIterator(path, onlyFiles);
		int counter = 0;
		while (it.hasNext()) {
			if (parent.isCanceled()) {
				return;
			}

			String filename = it.next();

			if (isAccepted(filename)) {
				listFiles.add(filename);
			}

			// counter is local to one directory, so progress reports 0, 20, 40... within a
			// directory and restarts at 0 for each subdirectory. It counts every file, accepted or
			// not.
			if (counter % 20 == 0) {
				parent.updateProgress(counter);
			}

			counter++;

		}
		// Process sub dirs
		QDir.Filters onlySubdirs = new QDir.Filters();
		onlySubdirs.set(QDir.Filter.Dirs);
		onlySubdirs.set(QDir.Filter.NoDotAndDotDot);
		onlySubdirs.set(QDir.Filter.NoSymLinks);

		QDir dir = new QDir(path);
		for (String subDir : dir.entryList(onlySubdirs)) {
			addImagesRecursively(path + "/" + subDir, listFiles);
		}

	}

	/**
	 * Same file loop as addImagesRecursively, but without descending into subdirectories.
	 */
	private void addImages(String foldername, List<String> listFiles) {
		QDir.Filters onlyFiles = new QDir.Filters();
		onlyFiles.set(QDir.Filter.NoDotAndDotDot);
		onlyFiles.set(QDir.Filter.Files);

		QDirIterator it = new QDirIterator(foldername, onlyFiles);

		int counter = 0;

		while (it.hasNext()) {
			if (parent.isCanceled()) {
				return;
			}

			String filename = it.next();

			if (isAccepted(filename)) {
				listFiles.add(filename);
			}

			if (counter % 20 == 0) {
				parent.updateProgress(counter);

			}

			counter++;

		}

	}

	private boolean isAccepted(String filename) {
		return parent.isAccepted(filename);

	}

	//========== DELETE ================
	public void on_actionDelete_triggered() {
		parent.deleteSelection();
	}

	//=============== DELETE ALL ==============
	public void on_actionClearAll_triggered() {
		parent.clearSelection();
	}

	/**
	 * Buttons are connected through clicked and the menu actions through triggered; the object
	 * names actionButMoveUp and actionButMoveDown are what link them to these methods.
	 */
	public void on_actionButMoveUp_clicked() {
		parent.moveUp();
	}

	public void on_actionButMoveDown_clicked() {
		parent.moveDown();
	}

	/**
	 * Only hides the buttons; their slots stay connected.
	 */
	public void hideMoveUpMoveDown() {
		butMoveUp.setVisible(false);
		butMoveDown.setVisible(false);
	}

}
