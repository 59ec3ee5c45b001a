/*
 * Provides a dialog for two viewing preferences and for managing the temporary folder. The radio
 * buttons are read from CommonConfig when the dialog is built and written back only on OK. When
 * the temp folder changes, the old size scan is cancelled and polling stops. The user may then
 * move the folder's content, and a new background size scan starts. A 500 ms timer polls that scan
 * and shows the total in a label. Clean deletes the folder after confirmation, emits cleaned,
 * recreates the folder and rescans it, and both OK and reject stop the polling timer.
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
	 * Emitted by clean() after the temp folder has been deleted and before it is recreated with
	 * mkdir.
	 */
	public QSignalEmitter.Signal0 cleaned = new QSignalEmitter.Signal0();
	
	private QPushButton okButton;
	private DirectoryChooser directoryChooser;
	
	private QLabel lblTempSize;
	/**
	 * Null until the first show; each estimateTempSize() call replaces it with a new scanner
	 * running on its own thread, and the timer reads its running size.
	 */
	private EstimateSizeFoldersRunnable tempFolderEstimator;
	/**
	 * Polls the current estimator; showEvent uses whether it is active to decide if a new scan
	 * must start.
	 */
	private QTimer timer=new QTimer(null);
	private QPushButton butClean;
	private QPushButton cancelButton;
	private QRadioButton radioList;
	private QRadioButton radioThumb;
	private QRadioButton radioMetaYes;
	private QRadioButton radioMetaNo;	
	private ProductInfo info;

	public GeneralOptions(QWidget parent,ProductInfo info) {
		super(parent);
		this.info=info;
		final String str_Configure_temporary_folder = T.tr("manage_temp");
		final String str_OK = T.tr("ok");
		final String str_cancel = T.tr("cancel");
		final String str_Clean = T.tr("Clean");
		final String str_GeneralOptions=T.tr("general_options");
		final String strViewSelection=T.tr("view_selection")+":";
		final String strViewMetadata=T.tr("Metadata");
		final String strViewFileSize=T.tr("Size_preview");
		final String strView=T.tr("view")+":";
		
		directoryChooser = new DirectoryChooser(false);
		lblTempSize=new QLabel();

		cancelButton = new QPushButton(str_cancel);
		cancelButton.setIcon(new QIcon("classpath:iconshock/48/cancel_48.png"));
		okButton = new QPushButton(str_OK);
		okButton.setIcon(new QIcon("classpath:iconshock/48/ok_48.png"));
		
	    butClean = new QPushButton(str_Clean);
	    butClean.setObjectName("butClean");
	    butClean.setShortcut("CTRL+C");
	    butClean.setIcon(new QIcon("classpath:iconshock/48/trash_48.png"));	    
	    
	    QHBoxLayout buttonsLayout = new QHBoxLayout();
	    buttonsLayout.addStretch();
		buttonsLayout.addWidget(okButton);
		buttonsLayout.addWidget(cancelButton);
		
		QLabel lblViewSelection=new QLabel(strViewSelection);
		QLabel lblViewMetadata=new QLabel(strView);		
		radioList=new QRadioButton(T.tr("List"));
		radioThumb=new QRadioButton(T.tr("Thumbnails"));
		radioMetaYes=new QRadioButton(strViewMetadata);
		radioMetaNo=new QRadioButton(strViewFileSize);
		
		// Must run after the four radio buttons exist, because it groups them and sets their
		// checked state.
		loadRadioValues();
		QGridLayout generalOptionsLayout=new QGridLayout();
		generalOptionsLayout.addWidget(lblViewSelection,0,0);	
		generalOptionsLayout.addWidget(radioList,0,1);	
		generalOptionsLayout.addWidget(radioThumb,0,2);	
		generalOptionsLayout.addWidget(lblViewMetadata,1,0);	
		generalOptionsLayout.addWidget(radioMetaYes,1,1);	
		generalOptionsLayout.addWidget(radioMetaNo,1,2);
		
	    QHBoxLayout tempFolderLayout=new QHBoxLayout();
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
	    
	    // Slots are resolved by name and signature at runtime, so renaming these public methods
	    // breaks the connections without a compile error.
	    directoryChooser.changed.connect(this, "directoryChanged(String,String)");
		okButton.clicked.connect(this, "ok()");
		cancelButton.clicked.connect(this, "reject()");
		butClean.clicked.connect(this, "clean()");
		
		// The timer is only configured here; estimateTempSize() starts it.
		timer.setInterval(500);
		timer.timeout.connect(this, "showEstimatedSizeTempFolder()");
		this.resize(400, 200);
	}
	
	/**
	 * Copies the checked button of each exclusive pair into CommonConfig and persists the
	 * properties, passing info.tinyurl to saveProperties.
	 */
	private void saveRadioValues(){
		boolean showThumbnails=radioThumb.isChecked();
		boolean viewMeta=radioMetaYes.isChecked();
		
		CommonConfig.instance().setViewMeta(viewMeta);
		CommonConfig.instance().setShowThumbnails(showThumbnails);
		CommonConfig.instance().saveProperties(info.tinyurl);
		
	}
	
	/**
	 * Puts each pair into its own QButtonGroup so that checking one button unchecks the other,
	 * then lets the stored CommonConfig flags override the initial checks.
	 */
	private void loadRadioValues(){
		radioThumb.setChecked(true);
		radioMetaYes.setChecked(true);
		
		QButtonGroup fileGroup=new QButtonGroup(this);
		fileGroup.addButton(radioThumb);
		fileGroup.addButton(radioList);
		QButtonGroup fileMeta=new QButtonGroup(this);
		fileMeta.addButton(radioMetaYes);
		fileMeta.addButton(radioMetaNo);
		
		if (CommonConfig.instance().isShowThumbnails())
			radioThumb.setChecked(true);
		else
			radioList.setChecked(true);
		
		if (CommonConfig.instance().isViewMeta())
			radioMetaYes.setChecked(true);
		else 
			radioMetaNo.setChecked(true);
		
	}
	
	@Override
	public void showEvent(QShowEvent event)
	{
		// The scan starts on the first show, and again on a later show after polling was stopped.
		if (tempFolderEstimator == null)
			estimateTempSize();
		else if (!timer.isActive()){
			estimateTempSize();
		}
	}
	
	/**
	 * Scans only the folder currently shown by the chooser. It does not cancel the previous
	 * estimator; directoryChanged and clean do that before calling here.
	 */
	private void estimateTempSize(){
			List<String> listSizeEstimator = new ArrayList<String>();
			listSizeEstimator.add(getTempFolder());
			tempFolderEstimator = new EstimateSizeFoldersRunnable(listSizeEstimator);
			Thread t = new Thread(tempFolderEstimator);
			// The minimum priority keeps a scan of a large folder from competing with the GUI
			// thread.
			t.setPriority(Thread.MIN_PRIORITY);
			t.start();
			if (!timer.isActive()){
				timer.start();
			}		
	}
	
	private String getTempFolder(){
		return directoryChooser.directory();
	}
	
	/**
	 * Timer slot, called every 500 ms, that formats the estimator's running byte count for the
	 * current folder with FileUtil.getSizeString; with no estimator, the label is left unchanged.
	 */
	public void showEstimatedSizeTempFolder(){
		final String str_Total_size=T.tr("Total_size");
		if (tempFolderEstimator!=null){
			String byteSize=FileUtil.getSizeString(tempFolderEstimator.getSize(getTempFolder()));
			lblTempSize.setText(str_Total_size+" "+byteSize);
		}		
	}
	
	/**
	 * Called when the chooser reports a new folder. The old scan and polling stop before any files
	 * are moved, and the rescan runs afterwards on whatever folder move() left in the chooser.
	 */
	public void directoryChanged(String before, String after){
		if (tempFolderEstimator!=null)
			tempFolderEstimator.cancel();
		timer.stop();
		move(before, after);
		estimateTempSize();
	}
	
	/**
	 * The Yes branch uses tempFolderEstimator directly, so it expects showEvent to have created
	 * one already.
	 */
	public void clean(){
		final String str_Warning=T.tr("Warning");
		final String str_Message=T.tr("Warning_Delete_Folder_Message");
		
		// backslashes and dollar signs are quoted so that they survive as a regex replacement
		String pathToDisplay=Matcher.quoteReplacement(FileUtil.correctDirectorySeparator(getTempFolder()));
		// The translated message carries the %%%FOLDER%%% placeholder. pathToDisplay is used as a
		// regex replacement, which is why it was quoted.
		String str_Message2=str_Message.replaceAll("%%%FOLDER%%%",pathToDisplay);		
		// Only an explicit Yes deletes anything; No or closing the box leaves the folder as it is.
		if (QMessageBox.StandardButton.Yes.equals(QMessageBox.warning(this,str_Warning, str_Message2, 
				new QMessageBox.StandardButtons(QMessageBox.StandardButton.Yes,QMessageBox.StandardButton.No)))) {
			File f = new File(getTempFolder());
			QtUtil.waitCursor();
			tempFolderEstimator.cancel();
			timer.stop();
			FileUtil.deleteAllRecursively(f);
			cleaned.emit();
			// Makes sure the folder path exists again for the rescan; the boolean result of mkdir
			// is ignored.
			f.mkdir();			
			QtUtil.normalCursor();
			// Resets the cancel flag on the old estimator; estimateTempSize() then replaces it
			// with a fresh one anyway.
			tempFolderEstimator.setNotCanceled();			
			estimateTempSize();
		}
	}
	
	/**
	 * A null or empty target is ignored. Otherwise the target becomes the temp folder, even if the
	 * user declines. If the move throws, the user is told and the previous folder is kept.
	 */
	public void move(final String strTempBefore, final String strTempAfter){
		if (strTempAfter!=null && strTempAfter.length()>0){			
			File fTo = new File(strTempAfter);
			if (strTempBefore != null) {
				File fSrc=new File(strTempBefore);
				// A source folder that does not exist has nothing to move, so the target is taken
				// without asking.
				if (fSrc.exists()){

					String pathToDisplay=FileUtil.correctDirectorySeparator(strTempBefore);
					String strMessage="Are you really sure that you want to do that ? \n" +
					"The content of the folder "+pathToDisplay+" and all its subdirectories will be moved to the new location.";
					if (QMessageBox.StandardButton.Yes.equals(QMessageBox.warning(this, QApplication.instance().tr("Warning"),
							QApplication.instance().tr(strMessage), 
							new QMessageBox.StandardButtons(QMessageBox.StandardButton.Yes,QMessageBox.StandardButton.No)))) {
						QtUtil.waitCursor();
						try {
							FileUtil.moveFiles(strTempBefore, strTempAfter);
						} catch (IOException ioe) {
							ioe.printStackTrace();
							QtUtil.normalCursor();
							QMessageBox.warning(this, QApplication.instance().tr("Warning"),
									QApplication.instance().tr("The content of the folder could not be moved.")+"\n"+ioe.getMessage());
							// Blocking signals keeps the chooser's reset from reaching
							// directoryChanged, which would otherwise call move() again.
							directoryChooser.blockSignals(true);
							this.setTempFolder(strTempBefore);
							directoryChooser.blockSignals(false);
							return;
						}
						QtUtil.normalCursor();
					}					
					this.setTempFolder(strTempAfter);
				} else {
					this.setTempFolder(strTempAfter);
				}
			} else {
				this.setTempFolder(strTempAfter);				
			}
			
		}
	}
	
	/**
	 * Saves the preferences before accept() closes the dialog; the temp folder was already written
	 * to CommonConfig by setTempFolder.
	 */
	public void ok(){
		saveRadioValues();
		timer.stop();
		accept();
	}
	
	@Override
	public void reject(){
		timer.stop();
		if (tempFolderEstimator!=null)
			tempFolderEstimator.cancel();
		super.reject();
	}

	
	public void hideOk(){
		okButton.setVisible(false);
	}
	

	public void setCannotChangeFolder(){
		directoryChooser.setCannotChangeFolder();
	}
	
	/**
	 * Updates both the chooser's display and CommonConfig; no properties file is written here.
	 */
	public void setTempFolder(String directory){
		directoryChooser.setDirectory(directory);
		CommonConfig.instance().setTempFolder(directory);		
		
	}

}
