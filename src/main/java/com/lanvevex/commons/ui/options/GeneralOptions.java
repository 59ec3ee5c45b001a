/*
 * Options dialog for two view settings held in CommonConfig and for the temporary folder. The
 * radio buttons are loaded from CommonConfig on construction and written back, with
 * saveProperties, only by ok. Choosing a new folder offers to move its contents, and setTempFolder
 * writes the folder to CommonConfig at once, so cancel does not undo it. The folder's size is
 * estimated by a runnable on a low-priority thread while a 500 ms timer polls the result into a
 * label. Clean deletes the folder after confirmation, recreates it, emits cleaned and starts a new
 * estimate.
 */
package com.lanvevex.commons.ui.options;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.Icons;
import com.lanvevex.commons.T;
import com.lanvevex.commons.products.ProductInfo;
import com.lanvevex.commons.ui.DirectoryChooser;
import com.lanvevex.commons.ui.QtUtil;
import com.lanvevex.commons.util.EstimateSizeFoldersRunnable;
import com.lanvevex.commons.util.FileUtil;
import com.trolltech.qt.QSignalEmitter;
import com.trolltech.qt.core.QTimer;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QButtonGroup;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QGridLayout;
import com.trolltech.qt.gui.QGroupBox;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QRadioButton;
import com.trolltech.qt.gui.QShowEvent;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public class GeneralOptions extends QDialog {
	
	/**
	 * Emitted after the folder contents are deleted and before the folder is recreated.
	 */
	public QSignalEmitter.Signal0 cleaned = new QSignalEmitter.Signal0(this);

	private QPushButton okButton;
	private DirectoryChooser directoryChooser;
	private QLabel lblTempSize;
	private EstimateSizeFoldersRunnable tempFolderEstimator;

	/**
	 * Parentless timer. Once started, it refreshes the size label every 500 ms until ok, cancel or
	 * clean stops it.
	 */
	private QTimer timer=new QTimer(null);

	private QPushButton butClean;

	private QPushButton cancelButton;

	private QRadioButton radioList;
	private QRadioButton radioThumb;
	private QRadioButton radioMetaYes;
	private QRadioButton radioMetaNo;

	private ProductInfo info;
	
	public GeneralOptions(QWidget parent, ProductInfo info) {
		super(parent);
		
		this.info=info;
		

		String str_Configure_temporary_folder = T
				.tr("manage_temp");
		String str_OK = T.tr("ok");
		String str_cancel = T.tr("cancel");
		String str_Clean = T.tr("Clean");
		String str_GeneralOptions=T.tr("general_options");

		String strViewSelection=T.tr("view_selection");
		String strViewMetadata =T.tr("view_metadata");
	
		
		
		directoryChooser = new DirectoryChooser(false);
		lblTempSize = new QLabel();

		cancelButton = new QPushButton(str_cancel);

		this.okButton = new QPushButton(str_OK);

		butClean=new QPushButton(str_Clean);
		butClean.setObjectName("butClean");
		// Ctrl+C in the dialog triggers clean, which still asks for confirmation first.
		butClean.setShortcut("CTRL+C");
		
		butClean.setIcon(new QIcon("classpath:iconshock/48/trash_48.png"));
		
		QHBoxLayout buttonsLayout = new QHBoxLayout();
		buttonsLayout.addStretch();
		buttonsLayout.addWidget(cancelButton);
		buttonsLayout.addWidget(this.okButton);

		QLabel lblViewSelection=new QLabel(strViewSelection);
		QLabel lblViewMetadata =new QLabel(strViewMetadata);
		
	
		radioList=new QRadioButton(T.tr("List"));
		radioThumb=new QRadioButton(T.tr("Thumbnails"));
		
		// Each QButtonGroup makes its two radio buttons mutually exclusive.
		QButtonGroup fileGroup=new QButtonGroup(this);
		fileGroup.addButton(radioList);
		fileGroup.addButton(radioThumb);
		
		
		radioMetaYes=new QRadioButton(T.tr("yes"));
		radioMetaNo=new QRadioButton(T.tr("no"));
		
		QButtonGroup fileMeta=new QButtonGroup(this);
		fileMeta.addButton(radioMetaYes);
		fileMeta.addButton(radioMetaNo);
		
		
		
		QGridLayout generalOptionsLayout=new QGridLayout();
		generalOptionsLayout.addWidget(lblViewSelection,0,0);
		generalOptionsLayout.addWidget(radioList,0,1);
		generalOptionsLayout.addWidget(radioThumb,0,2);
		
		generalOptionsLayout.addWidget(lblViewMetadata,1,0);
		generalOptionsLayout.addWidget(radioMetaYes,1,1);
		generalOptionsLayout.addWidget(radioMetaNo,1,2);


		QHBoxLayout tempFolderLayout = new QHBoxLayout();
		tempFolderLayout.addWidget(butClean);
		tempFolderLayout.addWidget(lblTempSize);
		tempFolderLayout.addStretch();

		QVBoxLayout vmainlayout=new QVBoxLayout();
		vmainlayout.addWidget(directoryChooser);
		vmainlayout.addLayout(tempFolderLayout);
	

		QGroupBox generalBox=new QGroupBox(str_GeneralOptions);
		generalBox.setLayout(generalOptionsLayout);
		
		QGroupBox tempFolderBox=new QGroupBox(str_Configure_temporary_folder);
		tempFolderBox.setLayout(vmainlayout);
		
		QVBoxLayout mainlayout=new QVBoxLayout();
		mainlayout.addWidget(generalBox);
		mainlayout.addWidget(tempFolderBox);
		mainlayout.addStretch();
		mainlayout.addLayout(buttonsLayout);
			
		this.setLayout(mainlayout);
		this.setWindowIcon(new QIcon(Icons.WINDOW_ICON("")));
		this.setWindowTitle(str_GeneralOptions);
		
		loadRadioValues();
		
		// The chooser's changed signal drives directoryChanged, which moves files and restarts the
		// estimate.
		directoryChooser.changed.connect(this, "directoryChanged(String,String)");
		okButton.clicked.connect(this, "ok()");
		cancelButton.clicked.connect(this, "reject()");

		butClean.clicked.connect(this,"clean()");

		
		timer.setInterval(500);
		timer.timeout.connect(this, "showEstimatedSizeTempFolder()");
		
		this.resize(400,200);
	}



	/**
	 * Writes only the two view settings; saveProperties is passed info.registryDir, so info must
	 * be non-null.
	 */
	private void saveRadioValues() {
		boolean showThumbnails = radioThumb.isChecked();
		boolean viewMeta = radioMetaYes.isChecked();
				
		CommonConfig.instance().setViewMeta(viewMeta);
		
		CommonConfig.instance().setShowThumbnails(showThumbnails);
		
		CommonConfig.instance().saveProperties(info.registryDir);
	}

	
	/**
	 * Exactly one button of each pair ends up checked, so saveRadioValues always reads a definite
	 * choice.
	 */
	private void loadRadioValues() {
		if (CommonConfig.instance().isShowThumbnails()) {
			radioThumb.setChecked(true);
		} else {
			radioList.setChecked(true);
		}
		
		if (CommonConfig.instance().isViewMeta()) {
			radioMetaYes.setChecked(true);
		} else {
			radioMetaNo.setChecked(true);
		}
		
		
	}

	/**
	 * Only the first show starts an estimate. Later shows keep the existing estimator and restart
	 * the timer if it was stopped.
	 */
	public void showEvent(QShowEvent event) {
		if (tempFolderEstimator == null) {
			estimateTempSize();
		} else if (!timer.isActive()) {
			timer.start();
		}
	}

	/**
	 * Each call starts a new thread with a new runnable for the folder the chooser shows now. The
	 * previous runnable is only replaced here, not cancelled, so directoryChanged and clean cancel
	 * it first.
	 */
	private void estimateTempSize() {

		List<String> listSizeEstimator=new ArrayList<>();
		listSizeEstimator.add(getTempFolder());
		
		tempFolderEstimator = new EstimateSizeFoldersRunnable(listSizeEstimator);
		Thread t = new Thread(tempFolderEstimator);
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
		if (!timer.isActive()) {
			timer.start();
		}
	}

	private  String getTempFolder() {
		return this.directoryChooser.directory();
	}

	/**
	 * Passes the current folder to getSize, so after a folder change the label follows the new
	 * folder; the null check covers calls before any estimate has started.
	 */
	public void showEstimatedSizeTempFolder() {
		String str_Total_size = T.tr("Total_size");
		if (tempFolderEstimator != null) {
			String byteSize = FileUtil.getSizeString(tempFolderEstimator.getSize(getTempFolder()));
			lblTempSize.setText(str_Total_size + " " + byteSize);
		}

	}

	/**
	 * The old estimate is cancelled first. The move may restore the old folder on failure, and
	 * estimateTempSize then reads whichever folder the chooser ends up showing. Example: a failed
	 * move from X to Y restores X, so X is estimated again.
	 */
	public void directoryChanged(String before, String after) {
		if (tempFolderEstimator != null)
			tempFolderEstimator.cancel();
		move(before,after);
		estimateTempSize();
	}
	
	public void clean() {
		String str_Warning = T.tr("Warning");
		String str_Message = T.tr("Warning_Delete_Folder_Message");

		// Quote backslashes and dollar signs so the path survives use as a regex replacement.
		String pathToDisplay = Matcher.quoteReplacement(FileUtil.correctDirectorySeparator(getTempFolder()));
		// The placeholder in the translated message is replaced with the quoted path.
		str_Message = str_Message.replaceAll("%%%FOLDER%%%", pathToDisplay);

		// Only Yes proceeds; No or closing the box leaves the folder untouched.
		if (QMessageBox.StandardButton.Yes.equals(QMessageBox.warning(this, str_Warning, str_Message,
				new QMessageBox.StandardButtons(QMessageBox.StandardButton.Yes, QMessageBox.StandardButton.No)))) {

			File f = new File(getTempFolder());
			QtUtil.waitCursor();
			// Relies on tempFolderEstimator set by the first show. The running estimate and the
			// timer stop before deletion, so no size is read from a half-deleted folder.
			this.tempFolderEstimator.cancel();
			timer.stop();
			FileUtil.deleteAllRecursively(f);
			this.cleaned.emit();
			// Recreates the folder in case deletion removed it; mkdir does nothing if the folder
			// still exists.
			f.mkdir();
			QtUtil.normalCursor();
			this.tempFolderEstimator.setNotCanceled();
			estimateTempSize();
		}
	}

	/**
	 * A null or empty new folder changes nothing. With no previous folder, or one that no longer
	 * exists, only the setting changes and no files are moved. If the move fails, the user is told
	 * and the previous folder is kept.
	 */
	public void move(String strTempBefore, String strTempAfter) {
		
		// Change only when a new folder is given
		if (strTempAfter!=null && strTempAfter.length()>0) {
			File fTo=new File(strTempAfter);

			// without an existing previous folder, only change the value
			if (strTempBefore!=null) {
				File fSrc=new File(strTempBefore);
				if (fSrc.exists()) {
					String pathToDisplay = FileUtil.correctDirectorySeparator(strTempBefore);
					String strMessage = "Are you really sure that you want to do that ? \nThe content of the folder "+pathToDisplay+" and all its subdirectories will be moved to the new location.";
					if (QMessageBox.StandardButton.Yes.equals(QMessageBox.warning(this, QApplication.instance().tr("Warning"), QApplication.instance().tr(strMessage), new QMessageBox.StandardButtons(QMessageBox.StandardButton.Yes,QMessageBox.StandardButton.No)))){
					    // The wait cursor covers the move and is reset on both the success and the
					    // failure branch.
					    QtUtil.waitCursor();
					    try {
							// The new folder below is recorded whether the user answers Yes or No.
							FileUtil.moveFiles(strTempBefore, strTempAfter);
						} catch (IOException e) {
							e.printStackTrace();
							QtUtil.normalCursor();
							QMessageBox.warning(this, QApplication.instance().tr("Warning"),
									QApplication.instance().tr("The content of the folder could not be moved.")+"\n"+e.getMessage());
							// Signals are blocked around the restore, so a changed signal from
							// setDirectory cannot re-enter directoryChanged and start another
							// move.
							directoryChooser.blockSignals(true);
							setTempFolder(strTempBefore);
							directoryChooser.blockSignals(false);
							return;
						}
					    QtUtil.normalCursor();
					}	
					
					setTempFolder(strTempAfter);
				} else {
					setTempFolder(strTempAfter);
				}
			} else {
				setTempFolder(strTempAfter);
			}
			
		}

		
	}




	/**
	 * The temp folder needs no saving here, as setTempFolder already recorded it; stopping the
	 * timer ends label polling while the dialog is hidden.
	 */
	public void ok() {
		
		this.saveRadioValues();
		timer.stop();
        this.accept();
	}

	/**
	 * The radio choices are dropped here, but a folder change already made stays in CommonConfig.
	 */
	@Override
	public void reject() {
		timer.stop();
		super.reject();
	}


	public void hideOk() {
		this.okButton.setVisible(false);		
	}
	
	public void setCannotChangeFolder() {
		this.directoryChooser.setCannotChangeFolder();
	}

	/**
	 * Keeps the chooser's display and CommonConfig in step; move uses this both to set the new
	 * folder and to restore the old one.
	 */
	public void setTempFolder(String directory) {
		this.directoryChooser.setDirectory(directory);
		CommonConfig.instance().setTempFolder(directory);
	}
}
