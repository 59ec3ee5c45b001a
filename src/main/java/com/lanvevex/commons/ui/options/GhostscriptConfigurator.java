/*
 * Modal dialog that finds the Ghostscript executable, records its path through ExternalAPI under
 * GS_PROG, and shows whether ExternalAPI now reports Ghostscript as installed. The constructor
 * builds the widgets and wires the signals. If ExternalAPI reports no install, it runs automatic
 * detection, and then it refreshes the labels through updateGhostscriptConfig, which switches
 * between showSuccess and showFailure. A directory entered in the chooser reaches setGhostScript
 * through directoryChanged, and setGhostScript picks the Windows or Mac lookup. ok() retries the
 * chosen directory and then automatic detection before accepting; otherwise it keeps the dialog
 * open and shows a message.
 */
package com.lanvevex.commons.ui.options;

import com.lanvevex.commons.Icons;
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

public class GhostscriptConfigurator extends QDialog {
	private QPushButton		okButton;
	private QPushButton		cancelButton;
	
	private QLabel lblStatusMessage;
	
	private DirectoryChooser directoryChooser;
	private QLabel		lblExplanation;
	
	/**
	 * Download locations: gotoGsWebsite opens one, and showFailure writes one into the status text
	 * in place of the %%%URL%%% placeholder.
	 */
	public static final String GS_URL_WIN = "http://www.photo-tools.example/downloads/gs904w32.exe";
	public static final String GS_URL_MAC = "http://www.photo-tools.example/downloads/Ghostscript-8.63.pkg.zip";
	
	public GhostscriptConfigurator(QWidget parent ) {
		super(parent);
		String str_CANCEL = T.tr("cancel");
		String str_OK = T.tr("ok");
		String str_Configure_Ghostscript = T.tr("configure_ghostscript");

		directoryChooser = new DirectoryChooser(Util.isMac());
		
		lblExplanation = new QLabel();
		okButton = new QPushButton(str_OK);
		okButton.setIcon(new QIcon("classpath:iconshock/48/ok_48.png"));		
		
		cancelButton = new QPushButton(str_CANCEL);
		cancelButton.setIcon(new QIcon("classpath:iconshock/48/cancel_48.png"));
		
		QHBoxLayout buttonsLayout = new QHBoxLayout();
		buttonsLayout.addStretch(1);
		buttonsLayout.addWidget(okButton);
		buttonsLayout.addWidget(cancelButton);
		
		lblStatusMessage = new QLabel();
		QHBoxLayout layoutSuccess = new QHBoxLayout();
		layoutSuccess.addWidget(lblStatusMessage);
		
		QVBoxLayout layout = new QVBoxLayout();
		layout.addLayout(layoutSuccess);
		layout.addWidget(directoryChooser);  
		layout.addWidget(lblExplanation);
						
		QVBoxLayout mainlayout = new QVBoxLayout();
		mainlayout.addLayout(layout);
		mainlayout.addStretch();
		mainlayout.addLayout(buttonsLayout);				
		setLayout(mainlayout);

		setWindowIcon(new QIcon(Icons.WINDOW_ICON("")));
		setWindowTitle(str_Configure_Ghostscript);
		setModal(true);

		// The status label's text carries a link (see showFailure); activating any link there
		// opens the download page for the platform, whatever the link's target.
		lblStatusMessage.linkActivated.connect(this, "gotoGsWebsite()");
		directoryChooser.changed.connect(this, "directoryChanged()");        		
		okButton.clicked.connect(this, "ok()");
		cancelButton.clicked.connect(this, "cancel()");
		
		//100% automatic config of GhostScript
		if(!ExternalAPI.isGhostScriptInstalled())
			automaticGhostscriptDetection();
		
		//We update the GUI to make aware the user that the validation wizard is done
		updateGhostscriptConfig();		
	}
	
	/**
	 * 100% automatic detection of GhostScript
	 */
	private void automaticGhostscriptDetection() {
		// Candidates are every drive, folder and version combination, 3 × 3 × 14 = 126 paths,
		// tried in array order. The search stops at the first path that exists and also leaves
		// ExternalAPI reporting an install.
		String[] driveLetters = new String[] {"C", "D", "E"};
		String[] installDirs = new String[] {"","Program Files", "Program"};
		String[] gsVersions = new String[] {"8.15","8.54","8.56","8.57","8.60","8.61","8.62","8.63","8.64","8.71","9.00","9.01","9.02","9.03"};
		
		boolean b_Windows = Util.isWindows();
		if(b_Windows) {
			//Determine if Ghostscript is installed on the hardisk. Walk through known parameters
			//C:\Program Files\gs\gs8.61\bin\gswin32.exe
			String path	= "UU:\\DD\\gs\\gsXX\\bin\\gswin32.exe";
			for(String UUelement:driveLetters) {
				for(String DDelement:installDirs) {
					for(String XXelement:gsVersions) {
						String trial = path.replaceAll("UU", UUelement);
						trial = trial.replaceAll("DD",DDelement);
						// Placeholders are filled in the order UU, DD, XX. With an empty DD the
						// template holds a doubled backslash, which this regex collapses to one.
						// For example, drive C, folder "" and version 8.61 give
						// C:\gs\gs8.61\bin\gswin32.exe.
						if("".equals(DDelement))
							trial = trial.replaceAll("\\\\\\\\","\\\\");  
						trial = trial.replaceAll("XX",XXelement);

						File f = new File(trial);	  
						if(f.exists()) {
							// setGhostScript gets the folder that holds the executable, while the
							// chooser is given the full executable path.
							boolean b = setGhostScript(FileUtil.getPath(trial));
							if(b&&ExternalAPI.isGhostScriptInstalled()) {
								directoryChooser.setDirectory(trial);
								return;
							}
						}
					}
				}	
			}
		} else {
			//Mac automatic GS detection
			String path = "/usr/local/bin/gs";
			// Outside Windows only this one fixed path is checked; nothing else is searched if it
			// is absent.
			File f = new File(path);
			if(f.exists()) {
				boolean b = setGhostScript(FileUtil.getPath(path));
				if(b&&ExternalAPI.isGhostScriptInstalled()) {
					directoryChooser.setDirectory(path);
				}
			}
		}
	}
	
	/**
	 * Does nothing once ExternalAPI already reports an install, so editing the chooser after a
	 * successful setup leaves GS_PROG unchanged. An empty or null entry is ignored, and a failed
	 * lookup leaves the failure labels in place.
	 */
	public void directoryChanged() {
		if(!ExternalAPI.isGhostScriptInstalled()) {
			String directory = directoryChooser.directory();		
			if(directory!=null&&directory.length()>0) {
				boolean b = setGhostScript(directory);
				if(b) updateGhostscriptConfig();
			}
		}
	}
	
	/**
	 * Tries the chooser's directory first and then automatic detection, and accepts only when
	 * ExternalAPI reports an install after either step. Otherwise it shows a message box and
	 * leaves the dialog open for another try.
	 */
	public void ok() {
		String str_Ghostscript_not_found = T.tr("Ghostscript_not_found");
		String str_Ghostscript_not_found_message = T.tr("Ghostscript_was_not_found");
					
		//Apply the directory picked by the user
		directoryChanged();
		
		if(ExternalAPI.isGhostScriptInstalled()) {
			accept();	
		} else {
			//Try 100% auto detection
			automaticGhostscriptDetection();
			
			if(ExternalAPI.isGhostScriptInstalled()) {
				accept();
			} else {				   
				QMessageBox.information(this,
					str_Ghostscript_not_found,
					str_Ghostscript_not_found_message+"\r\n",
					QMessageBox.StandardButton.Ok);
			}
		}
	}		

	public void cancel() { reject(); }
		
	private static void setGS_PROG(String filename) {
		ExternalAPI.setEnvVar("GS_PROG", filename);
	}	

	/**
	 * Dispatches on Util.isMac and returns true only when the executable was found in the given
	 * directory and its path was passed to setGS_PROG.
	 */
	public static boolean setGhostScript(String directory) {
		if(Util.isMac())
			return setGhostScriptMac(directory);
		else
			return setGhostScriptWin(directory);
	}

	/**
	 * Looks for gswin32.exe before gswin64.exe, so when both are in the folder the 32-bit one is
	 * recorded; the path is joined with a forward slash.
	 */
	private static boolean setGhostScriptWin(String directory) {
		boolean isFound = false;
		String gs32 = directory+"/gswin32.exe";
		String gs64 = directory+"/gswin64.exe";
		File f = new File(gs32);
		if(f.exists()) {
			setGS_PROG(gs32);
			isFound = true;
		} else {
			File f64 = new File(gs64);
			if(f64.exists()) {
				setGS_PROG(gs64);
				isFound = true;
			}
		}		
		return isFound;
	}

	/**
	 * Adds a separator only when needed: both /usr/local/bin and /usr/local/bin/ give
	 * /usr/local/bin/gs.
	 */
	private static boolean setGhostScriptMac(String directory) {
		boolean isFound = false;
		String gs = null;
		if(directory.endsWith("/")) {
			gs = directory+"gs";
		} else {
			gs = directory+"/gs";
		}
		File f = new File(gs);
		if(f.exists()) {
			setGS_PROG(gs);
			isFound = true;
		}		
		return isFound;
	}

	/* Updates the labels to show whether Ghostscript was found */
	private void updateGhostscriptConfig() {
		if(ExternalAPI.isGhostScriptInstalled()) {
			showSuccess();
		} else {
			showFailure();
		}		
	}			
	
	public void gotoGsWebsite() {
		if(Util.isMac())
			Util.openLink(GS_URL_MAC);
		else
			Util.openLink(GS_URL_WIN);
	}

	/**
	 * Fills the download location into the translated text, then shows the chooser with an example
	 * path so the user can point to the install by hand.
	 */
	private void showFailure() {
		String strReadingWritingPS = T.tr("ReadingWritingPS");
		String str_Example = T.tr("Example");
		
		if(Util.isWindows())
			strReadingWritingPS = strReadingWritingPS.replaceAll("%%%URL%%%",GS_URL_WIN);
		else
			strReadingWritingPS = strReadingWritingPS.replaceAll("%%%URL%%%",GS_URL_MAC);

		lblStatusMessage.setText(strReadingWritingPS);
		
		directoryChooser.setVisible(true);
		if(Util.isWindows()) {
			lblExplanation.setText(str_Example+" C:\\Program Files\\gs\\gsX.XX\\bin");
		} else {
			lblExplanation.setText(str_Example+" /usr/local/bin/");
		}
		lblExplanation.setVisible(true);
	}
	
	/**
	 * Hides the chooser and the example line, which showFailure makes visible again.
	 */
	private void showSuccess() {
		String str_You_have_successfully_ghostscript = T.tr("You_have_successfully_ghostscript");
		
		lblStatusMessage.setText(str_You_have_successfully_ghostscript);	
		
		directoryChooser.setVisible(false);
		lblExplanation.setVisible(false);
	}	
}
