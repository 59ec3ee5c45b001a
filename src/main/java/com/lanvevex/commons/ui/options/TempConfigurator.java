/*
 * Lets the user view and clean a temporary folder chosen with a DirectoryChooser, showing the
 * folder's size next to a Clean button. The size is computed by an EstimateSizeFoldersRunnable on
 * a low-priority thread, and a 500 ms timer reads it into the label. The timer runs while the
 * dialog is shown and stops on hide or accept. Each folder change or clean starts a fresh estimate
 * for the current folder.
 */
package com.lanvevex.commons.ui.options;

import com.lanvevex.commons.T;
import com.lanvevex.commons.ui.DirectoryChooser;
import com.lanvevex.commons.ui.QtUtil;
import com.lanvevex.commons.util.EstimateSizeFoldersRunnable;
import com.lanvevex.commons.util.FileUtil;
import com.trolltech.qt.core.QTimer;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QHideEvent;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QShowEvent;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TempConfigurator extends QDialog {

	private QPushButton okButton;
	private DirectoryChooser directoryChooser;
	private QLabel lblTempSize;
	private EstimateSizeFoldersRunnable tempFolderEstimator;
	/**
	 * Has no parent. Once started it keeps firing every 500 ms until the dialog is hidden.
	 */
	private QTimer timer = new QTimer(null);
	private QPushButton butClean;

	public TempConfigurator(QWidget parent) {
		super(parent);
		String str_Configure_temporary_folder = T
				.tr("manage_temp");
		String str_OK = T.tr("ok");
		String str_Clean = T.tr("Clean");

		directoryChooser = new DirectoryChooser();
		lblTempSize = new QLabel();

		okButton = new QPushButton(str_OK);
		okButton.setIcon(new QIcon(
				"classpath:iconshock/48/ok_48.png"));

		
		butClean = new QPushButton(str_Clean);
		butClean.setObjectName("butClean");
		butClean.setShortcut("CTRL+C");
		butClean.setIcon(new QIcon(
				"classpath:iconshock/48/trash_48.png"));

		
		
		QHBoxLayout buttonsLayout = new QHBoxLayout();
		buttonsLayout.addStretch(1);
		buttonsLayout.addWidget(okButton);

	

		QHBoxLayout tempFolderLayout = new QHBoxLayout();
		tempFolderLayout.addWidget(butClean);
		tempFolderLayout.addWidget(lblTempSize);
		tempFolderLayout.addStretch();

		QVBoxLayout mainlayout = new QVBoxLayout();
		mainlayout.addWidget(directoryChooser);
		mainlayout.addLayout(tempFolderLayout);
		mainlayout.addStretch();
		mainlayout.addLayout(buttonsLayout);

		setLayout(mainlayout);

		setWindowIcon(new QIcon("classpath:iconshock/48/mypc_48.png"));
		setWindowTitle(str_Configure_temporary_folder);

		// Slots are named by strings, so renaming these methods is not caught at compile time.
		directoryChooser.changed.connect(this, "directoryChanged()");
		okButton.clicked.connect(this, "accept()");
		butClean.clicked.connect(this, "clean()");

		
		timer.setInterval(500);
		timer.timeout.connect(this, "showEstimatedSizeTempFolder()");

		updateTempConfig();
		resize(400, 200);
	}


	/**
	 * The first show starts an estimate, which also starts the timer; later shows reuse the
	 * existing estimator and only restart the timer.
	 */
	@Override
	public void showEvent(QShowEvent event) {
		if (tempFolderEstimator == null)
			estimateTempSize();
		else if (!timer.isActive())
			timer.start();
	}

	@Override
	protected void hideEvent(QHideEvent event) {
		// Stops only the polling; a running estimator thread carries on.
		timer.stop();
		super.hideEvent(event);
	}

	/**
	 * Each call replaces the field with a new estimator on its own thread. An earlier thread is
	 * not stopped, and its results are no longer read.
	 */
	private void estimateTempSize() {
		List<String> listSizeEstimator = new ArrayList<String>();
		listSizeEstimator.add(getTempFolder());
		tempFolderEstimator = new EstimateSizeFoldersRunnable(
				listSizeEstimator);
		Thread t = new Thread(tempFolderEstimator);
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();

		if (!timer.isActive()) {
			timer.start();
		}
	}

	private String getTempFolder() {
		return directoryChooser.directory();
	}

	public void showEstimatedSizeTempFolder() {

		String str_Total_size = T.tr("Total_size");

		// Nothing is shown until the first estimate has started. After that, each tick shows the
		// size the estimator reports for the current folder.
		if (tempFolderEstimator != null) {
			String byteSize = FileUtil.getSizeString(tempFolderEstimator
					.getSize(getTempFolder()));

			lblTempSize.setText(str_Total_size + " " + byteSize);

		}
	}


	private void updateTempConfig() {

	}

	public void directoryChanged() {
		estimateTempSize();

		move();
	}


	/**
	 * The %%%FOLDER%%% placeholder in the translated message is replaced by the folder path, and
	 * only Yes proceeds. The folder is then deleted with its contents and recreated empty by
	 * mkdir, with the wait cursor shown during the work, before a new estimate starts.
	 */
	public void clean() {

		String str_Warning = T.tr("Warning");

		String str_Message = T
				.tr("Warning_Delete_Folder_Message");

		str_Message = str_Message.replace("%%%FOLDER%%%", getTempFolder());

		if (QMessageBox.StandardButton.Yes
				.equals(QMessageBox.warning(
						this,
						str_Warning,
						str_Message,
						new QMessageBox.StandardButtons(
								QMessageBox.StandardButton.Yes,
								QMessageBox.StandardButton.No)))) {
			File f = new File(getTempFolder());
			// waiting cursor
			QtUtil.waitCursor();
			FileUtil.deleteAllRecursively(f);
			f.mkdir();
			QtUtil.normalCursor();
			estimateTempSize();
		}

	}

	public void move() {
		
	}

	@Override
	public void accept() {
		// Stops polling before closing the dialog.
		timer.stop();

		close();
	}

	public void setCannotChangeFolder() {
		directoryChooser.setCannotChangeFolder();

	}

	public void setTempFolder(String directory) {
		directoryChooser.setDirectory(directory);
		
	}

}
