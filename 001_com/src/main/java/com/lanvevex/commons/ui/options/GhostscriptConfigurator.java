/*
 * Dialog that checks through ExternalAPI whether Ghostscript is available and switches between two
 * states. One state shows a success message alone; the other shows a failure message with a
 * directory chooser and a platform-specific example path. When the user picks a directory,
 * setGhostScript looks for the executable there and, if found, stores its path under GS_PROG
 * through ExternalAPI. The dialog then re-checks and redraws its state. The static setGhostScript
 * helpers can also be called without building the dialog.
 */
package com.lanvevex.commons.ui.options;

import com.lanvevex.commons.T;
import com.lanvevex.commons.api.ExternalAPI;
import com.lanvevex.commons.ui.DirectoryChooser;
import com.lanvevex.commons.util.FileUtil;
import com.lanvevex.commons.util.Util;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.io.File;

/**
 * Prompts the user for a directory that contains
 * Ghostscript 'gs' program (or gswin32.exe/gswin64.exe on Windows). If the path
 * is found, it is stored in the corresponding environment variable and a
 * success message is shown, otherwise a message with a link to the
 * Ghostscript download is shown along with the directory chooser.
 */
public class GhostscriptConfigurator extends QDialog {

	/**
	 * Base of the download address. showFailure appends a platform-specific file name to it for
	 * the message, and gotoGsWebsite opens it as is.
	 */
	public static final String GS_URL = "http://mirror.switch.ch/ftp/mirror/ghost/GPL/gs864/";
	
	private QPushButton okButton;
	private QLabel lblSuccessMessage;
	private DirectoryChooser directoryChooser;
	private QLabel lblExplanation;
	
	/**
	 * The layout is built before updateGhostscriptConfig runs, because that call shows or hides
	 * the chooser and the explanation label created here.
	 */
	public GhostscriptConfigurator(QWidget parent) {
		super(parent);

		String okText = T.tr("ok");
		String configureTitle = T.tr("configure_ghostscript");
		
		this.directoryChooser = new DirectoryChooser();
		
		this.lblExplanation = new QLabel();
		
		this.okButton= new QPushButton(okText);
		okButton.setIcon(new QIcon("classpath:iconshock/48/ok_48.png"));

		QHBoxLayout buttonsLayout = new QHBoxLayout();
		buttonsLayout.addStretch(1);
		buttonsLayout.addWidget(this.okButton);
		
		this.lblSuccessMessage = new QLabel();
		QHBoxLayout layoutSuccess = new QHBoxLayout();
		layoutSuccess.addWidget(this.lblSuccessMessage);
		
		
		QVBoxLayout layout = new QVBoxLayout();
		layout.addLayout(layoutSuccess);
		layout.addWidget(this.directoryChooser);
		layout.addWidget(this.lblExplanation);
		
		QVBoxLayout mainlayout = new QVBoxLayout();
		mainlayout.addLayout(layout);
		mainlayout.addStretch();
		mainlayout.addLayout(buttonsLayout);

		setLayout(mainlayout);
		
		setWindowIcon(new QIcon("classpath:iconshock/48/mypc_48.png"));
		setWindowTitle(configureTitle);
		this.setModal(true);
		
		// Any link activated in the message label opens GS_URL, whatever link was clicked.
		this.lblSuccessMessage.linkActivated.connect(this, "gotoGsWebsite()");
		this.directoryChooser.changed.connect(this, "directoryChanged()");
		this.okButton.clicked.connect(this, "accept()");
		
		updateGhostscriptConfig();
	}
	
	/**
	 * Does nothing once Ghostscript is reported installed, or when the chooser returns null or an
	 * empty path. A directory without the executable only shows a message box and leaves the
	 * dialog in its failure state.
	 */
	public void directoryChanged(){
		String ghostscriptNotFoundTitle = T.tr("Ghostscript_not_found");
		String ghostscriptNotFoundMessage = T.tr("Ghostscript_was_not_found");
		
		if (!ExternalAPI.isGhostScriptInstalled()) {
			String directory = this.directoryChooser.directory();
			if (directory != null
					&& directory.length() > 0){
				boolean isSet = setGhostScript(directory);
				if (isSet == false){
					QMessageBox.information(this, 
							ghostscriptNotFoundTitle,
							ghostscriptNotFoundMessage+"\r\n",
							QMessageBox.StandardButton.Ok);
				} else {
					updateGhostscriptConfig();
				}
			}
		}
		
	}
	
	/**
	 * Sets the environment variable 'GS_PROG' with
	 * the path to ghostscript executable
	 */
	private static void setGS_PROG(String filename){
		filename = FileUtil.makePathForOS(filename);
		ExternalAPI.setEnvVar("GS_PROG", filename);	
	}
	
	/**
	 * 
	 * @param directory the directory containing the 'gs' executable 
	 * (or gswin32.exe/gswin64.exe on Windows)
	 * @return true if the executable was found
	 */
	public static boolean setGhostScript(String directory){
		// Every platform that Util.isWindows rejects takes the 'gs' lookup.
		if (Util.isWindows()){
			return setGhostScriptWin(directory);
		} else {
			return setGhostScriptMac(directory);
		}
	}
	
	/**
	 * gswin32.exe is tried first, so a directory holding both files sets GS_PROG to gswin32.exe.
	 * gswin64.exe is checked only when the first one is missing.
	 */
	private static boolean setGhostScriptWin(String directory){
		boolean isFound = false;
		String gs32 = directory+"/gswin32.exe";
		String gs64 = directory+"/gswin64.exe";
		File file = new File(gs32);
		if (file.exists()){
			setGS_PROG(gs32);
			isFound = true;
		} else {
			File file64 = new File(gs64);
			if (file64.exists()){
				setGS_PROG(gs64);
				isFound = true;
			}
		}
		return isFound;
	}
	
	private static boolean setGhostScriptMac(String directory){
		boolean isFound = false;
		String gs;
		// Avoids a doubled separator: both "/usr/local/bin" and "/usr/local/bin/" give
		// "/usr/local/bin/gs".
		if (directory.endsWith("/")){
			gs = directory+"gs";
		} else {
			gs = directory+"/gs";
		}
		File file = new File(gs);
		if (file.exists()){
			setGS_PROG(gs);
			isFound = true;
		}
		return isFound;
	}
	
	/**
	 * The view is chosen from ExternalAPI's installed check alone, not from the result of the last
	 * directory lookup.
	 */
	private void updateGhostscriptConfig(){
		if (ExternalAPI.isGhostScriptInstalled()) {
			showSuccess();
		} else {
			showFailure();
		}
		
	}
	
	public void gotoGsWebsite(){
		Util.openLink(GS_URL);
	}
	
	private void showFailure(){
		
		String strReadingWritingPS = T.tr("ReadingWritingPS");
		String exampleText = T.tr("Example");
		
		// The message text carries a %%%URL%%% placeholder, replaced here with GS_URL plus a
		// Windows installer name or a source archive name.
		if (Util.isWindows()) {
			strReadingWritingPS = strReadingWritingPS.replaceAll("%%%URL%%%", GS_URL+"gs864w32.exe");
		} else {
			strReadingWritingPS = strReadingWritingPS.replaceAll("%%%URL%%%", GS_URL+"ghostscript-8.64.tar.gz");
		}
		
		this.lblSuccessMessage.setText(strReadingWritingPS);

		// The chooser and explanation are made visible again here because showSuccess hides them,
		// and one dialog can pass through both states.
		this.directoryChooser.setVisible(true);
		
		if (Util.isWindows()){
			this.lblExplanation.setText(exampleText+" C:\\Program Files\\gs\\gsX.XX\\bin");
		} else {
			this.lblExplanation.setText(exampleText+" /usr/local/bin/");
		}

		this.lblExplanation.setVisible(true);
	}
	
	/**
	 * Hides the chooser, so no further directory can be picked once Ghostscript is detected.
	 */
	private void showSuccess(){
		String successText = T.tr("You_have_successfully_ghostscript");
		this.lblSuccessMessage.setText(successText);

		this.directoryChooser.setVisible(false);
		this.lblExplanation.setVisible(false);
	}
}
