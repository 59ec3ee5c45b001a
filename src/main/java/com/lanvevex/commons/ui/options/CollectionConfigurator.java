/*
 * Dialog for editing a list of folders held in a CollectionFolderModel and shown in a table.
 * Buttons add a folder, or remove the current one or all of them. On first show it starts a
 * low-priority background thread that estimates folder sizes, plus a one-second timer that copies
 * the current estimates into the model's rows. The add and remove handlers update both the model
 * and the estimator. They are wired by object name through connectSlotsByName. Callers read the
 * edited list with getFolderList.
 */
package com.lanvevex.commons.ui.options;

import com.lanvevex.commons.CollectionFolderModel;
import com.lanvevex.commons.util.EstimateSizeFoldersRunnable;
import com.lanvevex.commons.util.FileUtil;
import com.trolltech.qt.core.QDir;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.QTimer;
import com.trolltech.qt.gui.QAbstractItemView;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QFileDialog;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QHeaderView;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QMenu;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QShowEvent;
import com.trolltech.qt.gui.QTableView;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.util.ArrayList;
import java.util.List;

public class CollectionConfigurator extends QDialog {

	private QPushButton okButton;
	private QTableView listCollectionFolders;
	/**
	 * Its object name "pushButton_add" ties its clicked signal to on_pushButton_add_clicked.
	 */
	private QPushButton pushButton_add = new QPushButton("Add folder");
	private CollectionFolderModel model;
	private QPushButton butDel;
	private EstimateSizeFoldersRunnable folderSizeEstimator;
	private QTimer timer = new QTimer(null);	
	
	public CollectionConfigurator(QWidget parent, List<String> folderList) {
		super(parent);

        pushButton_add.setObjectName("pushButton_add");
        pushButton_add.setIcon(new QIcon("classpath:iconshock/48/add_48.png"));
		pushButton_add.setMinimumWidth(130);

        butDel = new QPushButton("Remove");
        butDel.setIcon(new QIcon("classpath:iconshock/48/trash_48.png"));
		butDel.setMinimumWidth(130);

		// Parented to the dialog and named so that connectSlotsByName can bind its triggered
		// signal to on_actionDelete_triggered; the DEL shortcut fires the same handler.
		QAction actionDelete = new QAction(this);
		actionDelete.setObjectName("actionDelete");
		actionDelete.setShortcut("DEL");
		actionDelete.setIcon(new QIcon("classpath:iconshock/48/trash_48.png"));
		actionDelete.setToolTip("Remove selected folders");
		actionDelete.setText("Remove selected");
		
		// Bound the same way to on_actionClearAll_triggered through its object name.
		QAction actionClearAll = new QAction(this);
		actionClearAll.setObjectName("actionClearAll");
		actionClearAll.setShortcut("ALT+DEL");
		actionClearAll.setIcon(new QIcon("classpath:iconshock/48/trash_48.png"));
		actionClearAll.setToolTip("Clear all");
		actionClearAll.setText("Clear all");

		QMenu menuClear = new QMenu();
		menuClear.addAction(actionDelete);
		menuClear.addAction(actionClearAll);
		butDel.setMenu(menuClear);

		this.listCollectionFolders = new QTableView();
		this.listCollectionFolders.verticalHeader().hide();
		this.listCollectionFolders.horizontalHeader().setResizeMode(QHeaderView.ResizeMode.Interactive);
		this.listCollectionFolders
				.setSelectionBehavior(QAbstractItemView.SelectionBehavior.SelectRows);
		this.listCollectionFolders.setObjectName("listView");
		this.model = new CollectionFolderModel(this);
		this.listCollectionFolders.setModel(model);
		this.model.setStringList(folderList);

		this.okButton= new QPushButton("OK");
		this.okButton.setIcon(new QIcon("classpath:iconshock/48/ok_48.png"));

		QHBoxLayout buttonsLayout = new QHBoxLayout();
		buttonsLayout.addStretch(1);
		buttonsLayout.addWidget(this.okButton);
		
		QHBoxLayout buttonsAddDelLayout = new QHBoxLayout();
		buttonsAddDelLayout.addWidget(this.pushButton_add);
		buttonsAddDelLayout.addSpacing(12);
		buttonsAddDelLayout.addWidget(this.butDel);
		buttonsAddDelLayout.addStretch();
		
		QVBoxLayout mainlayout = new QVBoxLayout();
		mainlayout.addLayout(buttonsAddDelLayout);
		mainlayout.addWidget(this.listCollectionFolders);
		mainlayout.addStretch();
		mainlayout.addLayout(buttonsLayout);

		setLayout(mainlayout);

		this.okButton.clicked.connect(this, "accept()");

		setWindowIcon(new QIcon("classpath:iconshock/48/mypc_48.png"));
		setWindowTitle("Configure collection");
		
		updateConfig();
		
        // Must stay after every setObjectName above; only objects already named at this point are
        // matched to their on_..._ handlers.
        connectSlotsByName();
	}
	
	@Override
	public void showEvent(QShowEvent event) {
		if (folderSizeEstimator==null){
			
			List<String> listSizeEstimator = new ArrayList<String>();
			
			if(model.stringList() !=null){
				for (String strFolder : model.stringList()) {
					listSizeEstimator.add(strFolder);
				}
			}
			folderSizeEstimator = new EstimateSizeFoldersRunnable(listSizeEstimator);
			
			// Minimum priority keeps the size scan from competing with the UI thread.
			Thread thread = new Thread(folderSizeEstimator);
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.start();
			
			timer.setInterval(1000);
			timer.timeout.connect(this, "showEstimatedSizeCollection()");
			timer.start();
		}
	}

	/**
	 * Rows follow the model's list order, so the nth folder's size goes to row n. Each timer tick
	 * rewrites every row from the estimator's current value.
	 */
	public void showEstimatedSizeCollection(){
		int row = 0;
		if(model.stringList() !=null){
			for (String strFolder : model.stringList()) {
				String byteSize = FileUtil.getSizeString(folderSizeEstimator.getSize(strFolder));
				model.setByteSize(byteSize, row);
				row++;
			}
		}
	}
	
	/**
	 * Uses folderSizeEstimator, which exists only after the dialog has been shown. A cancelled
	 * chooser, which gives an empty string, adds nothing. So does a folder already in the model,
	 * compared after separator correction. Any other choice sends the corrected path to both the
	 * model and the estimator.
	 */
	public void on_pushButton_add_clicked() {
		String directory= "";
		directory = QFileDialog.getExistingDirectory(this, tr("Choose a directory:"), QDir.rootPath());
		
		if (directory != null 
				&& directory.length()>0
				&& !this.model.contains(FileUtil.correctDirectorySeparator(directory))){
			directory = FileUtil.correctDirectorySeparator(directory);
			this.model.addPath(directory);
			this.folderSizeEstimator.addPath(directory);
		}
	}
	
	public void on_actionDelete_triggered(){
		// Acts on the table's current row and returns when there is no current index.
		QModelIndex index = this.listCollectionFolders.currentIndex();
		if (index == null){
			return;
		}
		int row = index.row();
		// The path is read before removePath so the estimator can be told which folder to drop.
		String path = this.model.stringList().get(row);
		this.model.removePath(row);
		this.folderSizeEstimator.removePath(path);
	}

	public void on_actionClearAll_triggered(){
		List<String> stringList = this.model.stringList();
		if (stringList == null){
			return;
		}
		
		// Walks from the last row down, so each removal leaves the lower row numbers unchanged:
		// with three folders it removes rows 2, 1, then 0.
		for (int row=stringList.size()-1; row>=0; row--){
			String path = stringList.get(row);
			this.model.removePath(row);
			this.folderSizeEstimator.removePath(path);
		}
		
	}
	
	private void updateConfig(){

	}
	
	
	/**
	 * Closes the dialog instead of running QDialog's own accept handling.
	 */
	@Override
	public void accept(){
		this.close();
	}
	
	public List<String> getFolderList(){
		return this.model.stringList();
	}
}
