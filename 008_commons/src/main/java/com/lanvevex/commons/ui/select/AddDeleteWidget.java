/*
 * Builds a row of buttons for adding, removing and reordering entries in a selection, and turns
 * each button or menu action into a call on the AddDelete owner passed to the constructor. Files
 * come from a multi-file dialog, a folder dialog (flat or recursive) or a Recent submenu. Folder
 * scans collect the paths the owner accepts and hand the whole list to it in one addToSelection
 * call. The folderName field carries the last used folder between dialogs and is mirrored into
 * CommonConfig's current folder. The Recent submenu exists only after refreshRecentFolders runs,
 * and its entries reach handleRecent through the shared signal mapper by index.
 */
package com.lanvevex.commons.ui.select;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.T;
import com.lanvevex.commons.util.FileUtil;
import com.lanvevex.commons.util.Util;
import com.trolltech.qt.core.QDir;
import com.trolltech.qt.core.QDirIterator;
import com.trolltech.qt.core.QSignalMapper;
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
	 * Last folder used by a dialog; null until the first dialog, then seeded from the config or
	 * the root path and replaced on each successful choice.
	 */
	private String folderName;

	private QPushButton butAddFolder;
	private QPushButton butDel, butMoveUp, butMoveDown;
	private AddDelete parent;
	private QAction actionDelete;
	private QAction actionClearAll;

	private QPushButton butRegisterNow;
	private QPushButton butBuy;

	private QMenu menuAddFolder;
	private QAction actionAddFiles;
	private QAction actionAddFolder;
	private QAction actionAddFolderRecursively;
	/**
	 * One mapper serves all recent-folder actions: each action is mapped to its list index, and
	 * any map() call emits mappedInteger, which reaches handleRecent.
	 */
	private final QSignalMapper mapper = new QSignalMapper();
	/**
	 * Holds the current Recent submenu so the next rebuild can dispose of it; null while no recent
	 * folders are listed.
	 */
	private QMenu menuRecentFolders;

	public AddDeleteWidget(final AddDelete parent) {
		super();

		this.parent = parent;

		// The constructor reads entries 0 to 11 of this array, so getTexts must return at least
		// twelve strings: two button labels, plus a tooltip and text pair for each of the five
		// actions.
		String[] arrText = parent.getTexts();

		butAddFolder = new QPushButton(arrText[0]);
		butAddFolder.setIcon(new QIcon("classpath:iconshock/48/add_48.png"));
		butAddFolder.setMinimumWidth(130);
		butAddFolder.setMinimumHeight(64);
		butAddFolder.setIconSize(new QSize(64, 64));

		actionAddFiles = new QAction(this);
		actionAddFiles.setObjectName("actionAddFiles");
		actionAddFiles.setShortcut("ALT+A");
		actionAddFiles.setIcon(new QIcon("classpath:iconshock/48/add_48.png"));
		actionAddFiles.setToolTip(arrText[1]);
		actionAddFiles.setText(arrText[2]);

		actionAddFolder = new QAction(this);
		actionAddFolder.setObjectName("actionAddFolder");
		actionAddFolder.setShortcut("ALT+O");
		actionAddFolder.setIcon(new QIcon("classpath:iconshock/48/add_48.png"));
		actionAddFolder.setToolTip(arrText[3]);
		actionAddFolder.setText(arrText[4]);

		actionAddFolderRecursively = new QAction(this);
		actionAddFolderRecursively.setObjectName("actionAddFolderRecursively");
		actionAddFolderRecursively.setShortcut("ALT+R");
		actionAddFolderRecursively.setIcon(new QIcon("classpath:iconshock/48/add_48.png"));
		actionAddFolderRecursively.setToolTip(arrText[5]);
		actionAddFolderRecursively.setText(arrText[6]);

		menuAddFolder = new QMenu();
		menuAddFolder.addAction(actionAddFiles);
		menuAddFolder.addAction(actionAddFolder);
		menuAddFolder.addAction(actionAddFolderRecursively);

		// With a menu attached, pressing the button opens the three add actions rather than acting
		// on its own.
		butAddFolder.setMenu(menuAddFolder);

		butDel = new QPushButton(arrText[7]);
		butDel.setIcon(new QIcon("classpath:iconshock/48/trash_48.png"));
		butDel.setMinimumWidth(130);
		butDel.setMinimumHeight(64);
		butDel.setIconSize(new QSize(64, 64));

		actionDelete = new QAction(this);
		actionDelete.setObjectName("actionDelete");
		actionDelete.setShortcut("DEL");
		actionDelete.setIcon(new QIcon("classpath:iconshock/48/trash_48.png"));
		actionDelete.setToolTip(arrText[8]);
		actionDelete.setText(arrText[9]);

		actionClearAll = new QAction(this);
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
		// On a Mac the minimum height is 48 instead of 24, while the icon stays 24 by 24.
		if (Util.isMac())
			butMoveDown.setMinimumHeight(48);
		else
			butMoveDown.setMinimumHeight(24);
		butMoveDown.setIconSize(new QSize(24, 24));

		butMoveUp = new QPushButton(strMoveUp);
		butMoveUp.setObjectName("actionButMoveUp");
		butMoveUp.setIcon(new QIcon("classpath:iconshock/48/up_48.png"));
		butMoveUp.setMinimumWidth(130);
		if (Util.isMac())
			butMoveUp.setMinimumHeight(48);
		else
			butMoveUp.setMinimumHeight(24);
		butMoveUp.setIconSize(new QSize(24, 24));

		String str_buy = T.tr("buy_now");
		butBuy = new QPushButton();
		butBuy.setText("1. " + str_buy);
		butBuy.setIcon(new QIcon("classpath:iconshock/48/star_48.png"));
		butBuy.setMaximumWidth(160);
		if (Util.isMac())
			butBuy.setMinimumHeight(32);
		else
			butBuy.setMinimumHeight(24);
		butBuy.setIconSize(new QSize(24, 24));

		String str_register = T.tr("register");
		butRegisterNow = new QPushButton();
		butRegisterNow.setText("2. " + str_register);
		butRegisterNow.setIcon(new QIcon("classpath:iconshock/48/unlock_48.png"));
		butRegisterNow.setMaximumWidth(160);
		if (Util.isMac())
			butRegisterNow.setMinimumHeight(32);
		else
			butRegisterNow.setMinimumHeight(24);
		butRegisterNow.setIconSize(new QSize(24, 24));

		QVBoxLayout layoutUpDown = new QVBoxLayout();
		layoutUpDown.addWidget(butMoveUp);
		layoutUpDown.addWidget(butMoveDown);

		QVBoxLayout layoutBuyRegister = new QVBoxLayout();
		layoutBuyRegister.addWidget(butBuy);
		layoutBuyRegister.addWidget(butRegisterNow);

		QHBoxLayout hlayout = new QHBoxLayout();
		hlayout.addWidget(butAddFolder);
		hlayout.addWidget(butDel);
		hlayout.addLayout(layoutUpDown);
		hlayout.addStretch();
		hlayout.addLayout(layoutBuyRegister);
		setLayout(hlayout);

		// The buy and register buttons show only on a Mac, for an owner that is not free, while
		// the config reports no registration; in every other case both are hidden.
		if (Util.isMac() && !parent.isFree() && !CommonConfig.instance().isRegistered()) {
			butBuy.setVisible(true);
			butRegisterNow.setVisible(true);
		} else {
			butBuy.setVisible(false);
			butRegisterNow.setVisible(false);
		}

		mapper.mappedInteger.connect(this, "handleRecent(int)");

		butBuy.clicked.connect(this, "on_actionBuy_triggered()");
		butRegisterNow.clicked.connect(this, "on_actionRegister_triggered()");

		actionAddFiles.triggered.connect(this, "on_actionAddFiles_triggered()");
		actionAddFolderRecursively.triggered.connect(this, "on_actionAddFolderRecursively_triggered()");
		actionAddFolder.triggered.connect(this, "on_actionAddFolder_triggered()");
		actionDelete.triggered.connect(this, "on_actionDelete_triggered()");
		actionClearAll.triggered.connect(this, "on_actionClearAll_triggered()");
		butMoveUp.clicked.connect(this, "on_actionButMoveUp_clicked()");
		butMoveDown.clicked.connect(this, "on_actionButMoveDown_clicked()");
	}

	public void on_actionBuy_triggered() {
		parent.buy();
	}

	public void on_actionRegister_triggered() {
		parent.register();
	}

	/**
	 * Starts the multi-file dialog at folderName, falling back first to the configured current
	 * folder and then to the filesystem root. A cancelled dialog gives null or an empty list and
	 * adds nothing. Otherwise the folder of the first chosen file becomes the new start folder and
	 * is saved to the config, so the next dialog opens there.
	 */
	public void on_actionAddFiles_triggered() {
		if (folderName == null)
			folderName = CommonConfig.instance().currentFolder();
		if (folderName == null)
			folderName = QDir.rootPath();

		QFileDialog.Filter filters = new QFileDialog.Filter(parent.buildFilters());

		List<String> fileNames = QFileDialog.getOpenFileNames(null, T.tr("Add_photos"), folderName, filters);
		if (fileNames == null || fileNames.size() <= 0)
			return;

		folderName = FileUtil.getPath(fileNames.get(0));
		CommonConfig.instance().setCurrentFolder(folderName);

		// The dialog's result is copied into a new ArrayList before it is handed to addFiles.
		List<String> listNames = new ArrayList<>();
		listNames.addAll(fileNames);
		addFiles(listNames);

	}

	public void on_actionAddFolderRecursively_triggered() {
		addFolder(true);
	}

	public void on_actionAddFolder_triggered() {
		addFolder(false);
	}

	/**
	 * Shared by the flat and recursive folder actions; it uses the same start-folder fallback as
	 * the file dialog.
	 */
	private void addFolder(boolean doRecursively) {
		if (folderName == null)
			folderName = CommonConfig.instance().currentFolder();
		if (folderName == null)
			folderName = QDir.rootPath();

		// The dialog's answer replaces folderName only when a folder is chosen. A null or
		// empty answer adds nothing.
		String chosen = QFileDialog.getExistingDirectory(this, tr("Choose a directory:"), folderName);
		if (chosen != null && chosen.length() != 0) {
			folderName = chosen;
			List<String> lFolders = new ArrayList<>();
			lFolders.add(folderName);
			CommonConfig.instance().setCurrentFolder(folderName);
			addFolder(lFolders, doRecursively);
		}
	}

	/**
	 * Hand-picked files reach the owner after a determinate progress start, whereas folder scans
	 * start an indefinite one.
	 */
	public void addFiles(List<String> fileNames) {
		parent.initProgress();
		parent.addToSelection(fileNames);
	}

	/**
	 * Gathers the accepted paths from every listed folder into one list, then passes it to the
	 * owner in a single addToSelection call. A cancel stops the scan early, but the paths
	 * collected until then are still passed on.
	 */
	public void addFolder(List<String> lFolders, boolean doRecursively) {
		parent.initProgressIndefinite();

		List<String> lImages = new ArrayList<>();
		for (String folder : lFolders) {
			if (doRecursively)
				addImagesRecursively(folder, lImages);
			else
				addImages(folder, lImages);
		}
		parent.addToSelection(lImages);
	}

	/**
	 * Depth-first scan: the files of path are checked first, then each subdirectory is scanned
	 * with the same list. A folder's files therefore come before those of its subfolders. The
	 * cancel check on entry makes every pending recursive call return at once.
	 */
	private void addImagesRecursively(String path, List<String> listFiles) {
		if (parent.isCanceled())
			return;

		QDir.Filters onlyFiles = new QDir.Filters();
		onlyFiles.set(QDir.Filter.NoDotAndDotDot);
		onlyFiles.set(QDir.Filter.Files);
		QDirIterator it = new QDirIterator(path, onlyFiles);
		String filename;
		int counter = 0;
		while (it.hasNext()) {
			if (parent.isCanceled())
				return;
			filename = it.next();
			if (isAccepted(filename))
				listFiles.add(filename);
			// Progress is reported on the first file and on every twentieth after it (counter 0,
			// 20, 40, ...). The counter restarts at zero for each folder, so the value passed
			// counts files within the current folder, not a total.
			if (counter % 20 == 0)
				parent.updateProgress(counter);
			counter++;
		}

		QDir.Filters onlySubdirs = new QDir.Filters();
		onlySubdirs.set(QDir.Filter.Dirs);
		onlySubdirs.set(QDir.Filter.NoDotAndDotDot);
		// NoSymLinks keeps linked directories from being descended into, so a link pointing back
		// up the tree cannot recurse without end.
		onlySubdirs.set(QDir.Filter.NoSymLinks);
		QDir dir = new QDir(path);

		for (String subDir : dir.entryList(onlySubdirs)) {
			addImagesRecursively(path + "/" + subDir, listFiles);
		}
	}

	/**
	 * Scans a single folder without descending into subfolders; unlike the recursive version, it
	 * checks for cancellation only inside the loop.
	 */
	private void addImages(String foldername, List<String> listFiles) {
		QDir.Filters onlyFiles = new QDir.Filters();
		onlyFiles.set(QDir.Filter.NoDotAndDotDot);
		onlyFiles.set(QDir.Filter.Files);
		QDirIterator it = new QDirIterator(foldername, onlyFiles);
		String filename;
		int counter = 0;
		while (it.hasNext()) {
			if (parent.isCanceled())
				return;
			filename = it.next();
			if (isAccepted(filename))
				listFiles.add(filename);
			if (counter % 20 == 0)
				parent.updateProgress(counter);
			counter++;
		}
	}

	/**
	 * Whether a file counts as an image is decided entirely by the owner.
	 */
	private boolean isAccepted(String filename) {
		return parent.isAccepted(filename);
	}

	public void on_actionDelete_triggered() {
		parent.deleteSelection();
	}

	public void on_actionClearAll_triggered() {
		parent.clearSelection();
	}

	public void on_actionButMoveUp_clicked() {
		parent.moveUp();
	}

	public void on_actionButMoveDown_clicked() {
		parent.moveDown();
	}

	public void hideMoveUpMoveDown() {
		butMoveUp.setVisible(false);
		butMoveDown.setVisible(false);
	}

	/**
	 * Hides only the single-entry delete action; Clear all stays in the menu.
	 */
	public void hideRemoveSelection() {
		actionDelete.setVisible(false);
	}

	/**
	 * Rebuilds the add menu from scratch. The old Recent submenu is scheduled for disposal, and
	 * the three add actions are put back in their original order. A separator and a new Recent
	 * submenu follow only when the config holds at least one recent folder.
	 */
	public void refreshRecentFolders() {
		String str_recent = T.tr("Recent");
		String str_clear_recent_list = T.tr("Clear_recent_list");

		if (menuRecentFolders != null) {
			menuRecentFolders.disposeLater();
			menuRecentFolders = null;
		}
		menuAddFolder.clear();
		menuAddFolder.addAction(actionAddFiles);
		menuAddFolder.addAction(actionAddFolder);
		menuAddFolder.addAction(actionAddFolderRecursively);
		List<String> recentFolders = CommonConfig.instance().recentFolders();
		if (recentFolders != null && recentFolders.size() > 0) {
			menuAddFolder.addSeparator();
			QMenu menuRecent = new QMenu();
			menuRecentFolders = menuRecent;
			menuRecent.setTitle(str_recent);
			QAction action1;
			int j = 0;
			for (String recent : recentFolders) {
				action1 = new QAction(menuRecent);
				action1.setIcon(new QIcon("classpath:iconshock/48/add_48.png"));
				action1.setText(recent);
				// the mapper forwards the index of the chosen folder to handleRecent
				action1.triggered.connect(mapper, "map()");
				// Index j follows list order, so with three recent folders the second entry is
				// mapped to 1 and triggers handleRecent(1).
				mapper.setMapping(action1, j);
				menuRecent.addAction(action1);
				j++;
			}
			QAction actionClear = new QAction(menuRecent);
			actionClear.setIcon(new QIcon("classpath:iconshock/48/trash_48.png"));
			actionClear.setText(str_clear_recent_list);
			actionClear.triggered.connect(this, "clearRecent()");
			menuRecent.addAction(actionClear);
			menuAddFolder.addMenu(menuRecent);
		}
	}

	/**
	 * After clearing, the rebuild finds an empty list and leaves only the three add actions.
	 */
	public void clearRecent() {
		CommonConfig.instance().clearRecentFolders();
		refreshRecentFolders();
	}

	/**
	 * Re-reads the recent list on each call and checks the index against it, so an index outside
	 * the current list adds nothing. A valid index scans that one folder without recursion.
	 */
	public void handleRecent(int index) {
		List<String> recentFolders = CommonConfig.instance().recentFolders();
		List<String> listNames = new ArrayList<>();
		if (recentFolders != null && index >= 0 && index < recentFolders.size()) {
			listNames.add(recentFolders.get(index));
			addFolder(listNames, false);
		}
	}

}
