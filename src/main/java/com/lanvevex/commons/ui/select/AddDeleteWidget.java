/*
 * Builds a button bar whose buttons and fixed menu actions forward to the AddDelete given to the
 * constructor: adding files or folders, deleting or clearing the selection, moving entries, buying
 * and registering. Adding first sets up the parent's progress and then hands paths to the parent
 * through addToSelection. Folder scans hand over partial batches with updateText false after every
 * 100 directory entries, then one final batch with updateText true. folderName remembers the last
 * place browsed and is written back to CommonConfig as the current folder. refreshRecentFolders
 * rebuilds a recent-folder submenu from CommonConfig, whose entries reach handleRecent through the
 * signal mapper.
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
import com.trolltech.qt.gui.QApplication;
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
   * Last folder browsed, shared by the file and folder dialogs. It is null until first use, then
   * filled from CommonConfig's current folder or, failing that, the filesystem root, and it is
   * replaced after each successful choice.
   */
  private String folderName;

  /*
   * widgets
   */
  private QPushButton butAddFolder, butDel, butMoveUp, butMoveDown;

  /**
   * Receives every user action and all scanned paths, and supplies the labels, the dialog filter
   * string, the per-file acceptance test and the cancel flag.
   */
  private AddDelete parent;

  private QAction actionDelete, actionClearAll;

  private QPushButton butRegisterNow;
  private QPushButton butBuy;

  // add folder drop down menu
  private QMenu menuAddFolder;
  private QAction actionAddFiles;
  private QAction actionAddFolder;
  private QAction actionAddFolderRecursively;

  // maps the recent folder actions to their index
  private final QSignalMapper mapper = new QSignalMapper();

  public AddDeleteWidget(AddDelete parent) {
    super();
    this.parent = parent;

    // The parent's texts must hold at least twelve strings: indices 0 to 6 label the add button
    // and its three actions, and 7 to 11 label the delete button and its two actions.
    String[] texts = parent.getTexts();

    /*
     * ADD FOLDER BUTTON
     */
    butAddFolder = new QPushButton(texts[0]);
    butAddFolder.setIcon(new QIcon("classpath:iconshock/48/add_48.png"));
    butAddFolder.setMinimumWidth(130);
    butAddFolder.setMinimumHeight(64);
    butAddFolder.setIconSize(new QSize(64, 64));

    actionAddFiles = new QAction(this);
    actionAddFiles.setObjectName("actionAddFiles");
    actionAddFiles.setShortcut("ALT+A");
    actionAddFiles.setIcon(new QIcon("classpath:iconshock/48/add_48.png"));
    actionAddFiles.setToolTip(texts[1]);
    actionAddFiles.setText(texts[2]);

    actionAddFolder = new QAction(this);
    actionAddFolder.setObjectName("actionAddFolder");
    actionAddFolder.setShortcut("ALT+O");
    actionAddFolder.setIcon(new QIcon("classpath:iconshock/48/add_48.png"));
    actionAddFolder.setToolTip(texts[3]);
    actionAddFolder.setText(texts[4]);
    actionAddFolderRecursively = new QAction(this);

    actionAddFolderRecursively.setObjectName("actionAddFolderRecursively");
    actionAddFolderRecursively.setShortcut("ALT+R");
    actionAddFolderRecursively.setIcon(new QIcon(
            "classpath:iconshock/48/add_48.png"));

    actionAddFolderRecursively.setToolTip(texts[5]);
    actionAddFolderRecursively.setText(texts[6]);

    menuAddFolder = new QMenu();
    menuAddFolder.addAction(actionAddFiles);
    menuAddFolder.addAction(actionAddFolder);
    menuAddFolder.addAction(actionAddFolderRecursively);

    // Clicking the button opens this menu; the button's own clicked signal is not connected, so
    // adding only happens through the actions.
    butAddFolder.setMenu(menuAddFolder);

    /*
     * DELETE BUTTON
     */
    butDel = new QPushButton(texts[7]);
    butDel.setIcon(new QIcon("classpath:iconshock/48/trash_48.png"));
    butDel.setMinimumWidth(130);
    butDel.setMinimumHeight(64);
    butDel.setIconSize(new QSize(64, 64));

    actionDelete = new QAction(this);
    actionDelete.setObjectName("actionDelete");
    actionDelete.setShortcut("DEL");
    actionDelete.setIcon(new QIcon("classpath:iconshock/48/trash_48.png"));
    actionDelete.setToolTip(texts[8]);
    actionDelete.setText(texts[9]);

    actionClearAll = new QAction(this);
    actionClearAll.setObjectName("actionClearAll");
    actionClearAll.setShortcut("ALT+DEL");
    actionClearAll.setIcon(new QIcon("classpath:iconshock/48/trash_48.png"));
    actionClearAll.setToolTip(texts[10]);
    actionClearAll.setText(texts[11]);

    QMenu menuDelete = new QMenu();
    menuDelete.addAction(actionDelete);
    menuDelete.addAction(actionClearAll);
    butDel.setMenu(menuDelete);

    String txtMoveDown = T.tr("Move_down");
    String txtMoveUp = T.tr("Move_up");
    butMoveDown = new QPushButton(txtMoveDown);
    butMoveDown.setObjectName("actionButMoveDown");
    butMoveDown.setIcon(new QIcon("classpath:iconshock/48/down_48.png"));
    butMoveDown.setMinimumWidth(130);
    // On Mac the minimum heights are larger: 35 instead of 24 for the move buttons, and 32 instead
    // of 24 for buy and register.
    if (Util.isMac()) {
      butMoveDown.setMinimumHeight(35);
    } else {
      butMoveDown.setMinimumHeight(24);
    }
    butMoveDown.setIconSize(new QSize(20, 20));

    butMoveUp = new QPushButton(txtMoveUp);
    butMoveUp.setObjectName("actionButMoveUp");
    butMoveUp.setIcon(new QIcon("classpath:iconshock/48/up_48.png"));
    butMoveUp.setMinimumWidth(130);
    if (Util.isMac()) {
      butMoveUp.setMinimumHeight(35);
    } else {
      butMoveUp.setMinimumHeight(24);
    }
    butMoveUp.setIconSize(new QSize(20, 20));

    String buyNow = T.tr("buy_now");
    butBuy = new QPushButton();
    butBuy.setText("1. " + buyNow);
    butBuy.setIcon(new QIcon("classpath:iconshock/48/star_48.png"));
    butBuy.setMaximumWidth(160);
    if (Util.isMac()) {
      butBuy.setMinimumHeight(32);
    } else {
      butBuy.setMinimumHeight(24);
    }
    butBuy.setIconSize(new QSize(24, 24));

    String txtRegisterNow = T.tr("register");
    butRegisterNow = new QPushButton();
    butRegisterNow.setText("2. " + txtRegisterNow);
    butRegisterNow.setIcon(new QIcon("classpath:iconshock/48/unlock_48.png"));
    butRegisterNow.setMaximumWidth(160);
    if (Util.isMac()) {
      butRegisterNow.setMinimumHeight(32);
    } else {
      butRegisterNow.setMinimumHeight(24);
    }
    butRegisterNow.setIconSize(new QSize(24, 24));

    /*
     * LAYOUTS
     */
    QVBoxLayout upDownButLayout = new QVBoxLayout();
    upDownButLayout.addWidget(butMoveUp);
    upDownButLayout.addWidget(butMoveDown);

    QVBoxLayout vboxTop = new QVBoxLayout();
    vboxTop.addWidget(butBuy);
    vboxTop.addWidget(butRegisterNow);

    QHBoxLayout mainLayout = new QHBoxLayout();
    mainLayout.addWidget(butAddFolder);
    mainLayout.addWidget(butDel);
    mainLayout.addLayout(upDownButLayout);
    // The stretch pushes the buy/register column to the far right, away from the selection
    // buttons.
    mainLayout.addStretch();
    mainLayout.addLayout(vboxTop);
    this.setLayout(mainLayout);

    // Only an unregistered copy makes buy and register visible explicitly here.
    if (!CommonConfig.instance().isRegistered()) {
      butBuy.setVisible(true);
      butRegisterNow.setVisible(true);
    }

    // Each recent-folder action wired in refreshRecentFolders arrives here as its integer index in
    // the recent list.
    mapper.mappedInteger.connect(this, "handleRecent(int)");

    /*
     * SIGNALS AND SLOTS
     */
    butBuy.clicked.connect(this, "on_actionBuy_triggered()");
    // Slots are named by string signature, so each handler's method name and parameter list must
    // match these strings exactly.
    butRegisterNow.clicked.connect(this, "on_actionRegister_triggered()");
    actionAddFiles.triggered.connect(this, "on_actionAddFiles_triggered()");
    actionAddFolderRecursively.triggered.connect(this,
            "on_actionAddFolderRecursively_triggered()");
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

  public void on_actionAddFiles_triggered() {
    // The start folder falls back from the remembered folder to CommonConfig's current folder,
    // then to the filesystem root.
    if (folderName == null) {
      folderName = CommonConfig.instance().currentFolder();
    }
    if (folderName == null) {
      folderName = QDir.rootPath();
    }

    // The parent's filter string decides which file types the dialog offers.
    QFileDialog.Filter filter = new QFileDialog.Filter(
            parent.buildFilters());

    List<String> openFileNames = QFileDialog.getOpenFileNames(null, T
            .tr("Add_photos"), folderName, filter);
    // A cancelled dialog yields an empty list, which is ignored. Otherwise the folder of the first
    // chosen file becomes both the remembered folder and the configured current folder.
    if (openFileNames != null && openFileNames.size() > 0) {
      String s = openFileNames.get(0);
      folderName = FileUtil.getPath(s);
      CommonConfig.instance().setCurrentFolder(folderName);
      // The chosen paths are copied into a fresh list, so the parent gets a list separate from the
      // one the dialog returned.
      List<String> accepted = new ArrayList<String>();
      accepted.addAll(openFileNames);
      addFiles(accepted);
    }
  }

  public void on_actionAddFolderRecursively_triggered() {
    addFolder(true);
  }

  public void on_actionAddFolder_triggered() {
    addFolder(false);
  }

  /**
   * With subFolders true every subdirectory is walked as well; with false only the chosen folder's
   * own files are taken.
   */
  private void addFolder(boolean subFolders) {
    // Same start-folder fallback as when adding files.
    if (folderName == null) {
      folderName = CommonConfig.instance().currentFolder();
    }
    if (folderName == null) {
      folderName = QDir.rootPath();
    }
    String chosen = QFileDialog.getExistingDirectory(this, tr("Choose a directory:"),
            folderName);

    // The dialog returns an empty string when cancelled; in that case nothing changes, not even
    // folderName.
    if (chosen != null && chosen.length() != 0) {
      folderName = chosen;
      List<String> folders = new ArrayList<String>();
      folders.add(folderName);
      CommonConfig.instance().setCurrentFolder(folderName);
      addFolder(folders, subFolders);
    }
  }

  /**
   * Explicit files get determinate progress through initProgress, unlike folder scans, and reach
   * the parent in a single final batch.
   */
  public void addFiles(List<String> seFiles) {
    parent.initProgress();
    parent.addToSelection(seFiles, true);
  }

  /**
   * Scans each folder in order, showing its path as progress text and running the event loop
   * before each scan. All folders share one files list. The scans flush it to the parent after
   * every 100 entries, and whatever remains goes over here in one last call with updateText true.
   * That includes anything gathered before a cancel.
   */
  public void addFolder(List<String> folders, boolean subFolders) {
    parent.initProgressIndefinite();
    List<String> files = new ArrayList<String>();
    for (String filename : folders) {
      parent.updateProgress(filename);
      QApplication.processEvents();
      if (subFolders) {
        addImagesRecursively(filename, files);
      } else {
        addImages(filename, files);
      }
    }

    parent.addToSelection(files, true);
  }

  private void addImagesRecursively(String folderName, List<String> files) {
    QDir.Filters qDirFilters;
    QDirIterator directoryIterator;

    // Checked on entry, so after a cancel each remaining subdirectory call returns at once.
    if (parent.isCanceled()) {
      return;
    }

    qDirFilters = new QDir.Filters();
    qDirFilters.set(com.trolltech.qt.core.QDir.Filter.NoDotAndDotDot);
    qDirFilters.set(com.trolltech.qt.core.QDir.Filter.Files);
    // Without the iterator's Subdirectories flag, only this folder's own files are listed;
    // recursion happens below, one call per subdirectory.
    directoryIterator = new QDirIterator(folderName, qDirFilters);

    // i counts every entry the iterator yields, accepted or not, and is reset per folder. For
    // example, with 250 entries the list is flushed at entries 100 and 200. Accepted files among
    // the last 50 stay in files for the caller, and each flush also carries leftovers from folders
    // scanned earlier.
    int i = 1;
    while (directoryIterator.hasNext()) {
      if (parent.isCanceled()) {
        return;
      }
      String filePath = directoryIterator.next();
      if (isAccepted(filePath)) {
        files.add(filePath);
      }
      // hand the collected files over every 100 entries
      if (i % 100 == 0) {
        // A copy is passed before files is cleared, so the parent keeps its batch while this list
        // is reused.
        List<String> list = new ArrayList<String>();
        list.addAll(files);
        parent.addToSelection(list, false);
        // reset list
        files.clear();
        QApplication.processEvents();
      }
      i++;
    }

    // Subdirectories are listed without symbolic links, so linked folders are not entered and link
    // cycles cannot recurse forever.
    qDirFilters = new QDir.Filters();
    qDirFilters.set(com.trolltech.qt.core.QDir.Filter.Dirs);
    qDirFilters.set(com.trolltech.qt.core.QDir.Filter.NoDotAndDotDot);
    qDirFilters.set(com.trolltech.qt.core.QDir.Filter.NoSymLinks);

    QDir dir = new QDir(folderName);
    List<String> directories = dir.entryList(qDirFilters);
    for (String directoryName : directories) {
      // Paths are joined with '/', and the progress text names a subdirectory only after its whole
      // subtree has been scanned.
      addImagesRecursively(folderName + "/" + directoryName, files);
      parent.updateProgress(folderName + "/" + directoryName);
      QApplication.processEvents();
    }

  }

  /**
   * Same batching every 100 entries and same cancel handling as the recursive scan, without
   * descending into subdirectories.
   */
  private void addImages(String folderName, List<String> files) {
    QDir.Filters qDirFilters = new QDir.Filters();
    qDirFilters.set(com.trolltech.qt.core.QDir.Filter.NoDotAndDotDot);
    qDirFilters.set(com.trolltech.qt.core.QDir.Filter.Files);
    QDirIterator directoryIterator = new QDirIterator(folderName, qDirFilters);
    int i = 1;
    while (directoryIterator.hasNext()) {
      if (parent.isCanceled()) {
        return;
      }
      String filePath = directoryIterator.next();
      if (isAccepted(filePath)) {
        files.add(filePath);
      }
      // hand the collected files over every 100 entries
      if (i % 100 == 0) {
        List<String> list = new ArrayList<String>();
        list.addAll(files);
        parent.addToSelection(list, false);
        // reset list
        files.clear();
        QApplication.processEvents();
      }
      i++;
    }
  }

  /**
   * Whether a path joins the selection is decided by the parent alone.
   */
  private boolean isAccepted(String filePath) {
    return parent.isAccepted(filePath);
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

  public void hideRemoveSelection() {
    // Only the single-delete entry is hidden; clear all stays in the menu.
    actionDelete.setVisible(false);
  }

  /**
   * Rebuilds the add menu from scratch. Submenus of the current entries, that is the previous
   * Recent menu, are disposed later, the menu is cleared and the three fixed actions are re-added.
   * A Recent submenu is appended only when CommonConfig lists at least one folder.
   */
  public void refreshRecentFolders() {
    String txtRecentFolder = T.tr("Recent");
    String txtClearRecent = T.tr("Clear_recent_list");

    for (QAction action : menuAddFolder.actions()) {
      if (action.menu() != null) {
        action.menu().disposeLater();
      }
    }
    menuAddFolder.clear();
    menuAddFolder.addAction(actionAddFiles);
    menuAddFolder.addAction(actionAddFolder);
    menuAddFolder.addAction(actionAddFolderRecursively);
    List<String> recentList = CommonConfig.instance().recentFolders();
    if (recentList != null && recentList.size() > 0) {
      menuAddFolder.addSeparator();
      QMenu menuRecent = new QMenu();
      menuRecent.setTitle(txtRecentFolder);
      int i = 0;
      for (String recentFolder : recentList) {
        QAction actionFolder = new QAction(menuRecent);
        actionFolder.setIcon(new QIcon(
                "classpath:iconshock/48/add_48.png"));
        actionFolder.setText(recentFolder);
        actionFolder.triggered.connect(mapper, "map()");
        // The mapped value is the folder's position in the list read here; handleRecent resolves
        // it against a fresh read of the same list.
        mapper.setMapping(actionFolder, i++);
        menuRecent.addAction(actionFolder);
      }
      QAction actionClear = new QAction(menuRecent);
      actionClear.setIcon(new QIcon(
              "classpath:iconshock/48/trash_48.png"));
      actionClear.setText(txtClearRecent);

      actionClear.triggered.connect(this, "clearRecent()");
      menuRecent.addAction(actionClear);
      menuAddFolder.addMenu(menuRecent);
    }
  }

  /**
   * Empties the configured list and rebuilds the menu, which then has no Recent submenu.
   */
  public void clearRecent() {
    CommonConfig.instance().clearRecentFolders();
    this.refreshRecentFolders();
  }

  @SuppressWarnings("unchecked")
  public void handleRecent(int index) {
    List<String> recentList = CommonConfig.instance().recentFolders();
    List<String> folders = new ArrayList<String>();
    // A null list or an out-of-range index is ignored; a valid index re-adds that single folder
    // without its subfolders.
    if (recentList != null && index >= 0 && index < recentList.size()) {
      folders.add(recentList.get(index));
      this.addFolder(folders, false);
    }
  }
}
