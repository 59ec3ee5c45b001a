/*
 * Starts the application. main first refuses a second instance for the same working directory,
 * then run brings the program up in order. It initialises Qt, reads contenta.properties to choose
 * the ProductInfo and edition, and checks the OS. It then finds the install directory, loads the
 * converter and common settings and the language, and runs the update and registration checks.
 * Finally it shows MainUI and blocks in the Qt event loop, saving settings and exiting once the
 * loop ends. The order matters, because info.registryDir, set by readProperties, is used by every
 * later step. fatalError ends the process at any stage.
 */
package com.lanvevex.converter;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.JustOneLock;
import com.lanvevex.commons.PropertyLoader;
import com.lanvevex.commons.T;
import com.lanvevex.commons.api.ExternalAPI;
import com.lanvevex.commons.help.CheckUpdate;
import com.lanvevex.commons.help.LanguageChooser;
import com.lanvevex.commons.help.RegistrationUtil;
import com.lanvevex.commons.products.ProductInfo;
import com.lanvevex.commons.util.FileUtil;
import com.lanvevex.commons.util.Util;
import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QCursor;
import com.trolltech.qt.gui.QIcon;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Properties;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class Main {

	public static boolean isFree = true;
	public static boolean isSandis = false;
	public static String language = "en";
	public static final String versionCurrent = "4.6.3";
	public static ProductInfo info;
	
	private static final Logger logger = Logger.getLogger(Main.class);
	
	/**
	 * Never below 1, even if availableProcessors reports less.
	 */
	public static final int NB_PROCESSORS = Math.max(1, Runtime.getRuntime().availableProcessors());
	
	/**
	 * Takes the absolute millisecond difference, so argument order does not matter, and truncates
	 * to whole seconds: 10:00:00.000 and 10:00:02.999 differ by 2999 ms, giving 2.
	 */
	public static long getElapsedSeconds(GregorianCalendar gc1, GregorianCalendar gc2) {
		Date d1 = gc1.getTime();
		Date d2 = gc2.getTime();
		long l1 = d1.getTime();
		long l2 = d2.getTime();
		long difference = Math.abs(l2-l1);
		return difference/1000;
	}

	public static void main(String[] args) {
    	// Turns the working directory into a lock name by replacing ":", "/" and "\" with "_":
    	// "C:\Apps\Conv" becomes "C__Apps_Conv".
    	String key = System.getProperty("user.dir");
    	key = key.replaceAll(":", "_");
    	key = key.replaceAll("/", "_");
    	key = key.replaceAll("\\\\", "_");
    	
        JustOneLock lock = new JustOneLock(key);
        // A second launch from the same directory prints a message and exits with status 1 before
        // Qt is touched.
        if(lock.isAppActive()) {
        	System.out.println("Already active.");
        	System.exit(1);
        }
        
		Main main = new Main();
		main.run(args);
	}

	public void run(final String[] args) {
		logger.debug("QApplication.initialize");
		// If Qt initialisation throws, directories in the temp folder whose names start with
		// "QtJambi" are deleted, and the process exits with status 1.
		try {
			QApplication.initialize(args);
		} catch (Throwable th) {
			deleteTempQtJambi();
			System.exit(1);			
		}
		
	    if(Util.isMac()) {
		    QCoreApplication.setOrganizationDomain("com.lanvevex-jansoft");        
	    }
        
		
		logger.debug("readProperties");
		// Must run first, because checkRegistry, ConverterConfig and CommonConfig all use
		// info.registryDir, which is set here.
		readProperties();
		
		logger.debug("checkOS");
		checkOS();
		
		if(Util.isWindows()) {
			logger.debug("checkRegistry");
			checkRegistry();
		} else {
			// Only Windows and Mac survive checkOS, so this branch is Mac; args[0] must hold the
			// install directory, or an ArrayIndexOutOfBoundsException is thrown.
			INSTALL_DIR = args[0];
		}
		logger.debug("setInstallDir");
		CommonConfig.instance().setInstallDir(INSTALL_DIR);
		CommonConfig.instance().setTempFolder(CommonConfig.createTempString(info.name));

	
		logger.debug("ConverterConfig.readProperties");
		ConverterConfig.getInstance().readProperties(info.registryDir);
		
		logger.debug("CommonConfig.readProperties");
		// When CommonConfig.readProperties returns false, the language chooser runs with LANGUAGE,
		// which only the Windows branch of checkRegistry assigns. The download-success page is
		// then opened, and the settings are saved at once.
		if(!CommonConfig.instance().readProperties(info.registryDir, versionCurrent)) {
			LanguageChooser.run(info, LANGUAGE, false);
			Util.openLink(info.getDownloadSuccessURL(CommonConfig.instance().language()));
			CommonConfig.instance().saveProperties(info.registryDir);
		}
		// Loads translations for the language in effect after the chooser may have changed it.
		T.loadProperties(CommonConfig.instance().language());

		logger.debug("checkUpdate");
		checkUpdate();

		logger.debug("checkForRegistration");
		RegistrationUtil.checkForRegistration(info);
		
		logger.debug("new MainUI();");
		final MainUI converter = new MainUI();
		
		logger.debug("show()");
		converter.setWindowTitle(info.name());
		converter.setWindowIcon(new QIcon("classpath:iconshock/48/mypc_48.png"));
		converter.show();

		// Only the premium edition, where isFree is false, gets the MainUI registration check.
		if(!isFree) {
			logger.debug("checkForRegistration()");
			converter.checkForRegistration();
		}

		logger.debug("interpretArgs()");
		// Deferred with invokeLater, so interpretArgs runs only once exec has started the event
		// loop and the window is showing.
		QApplication.invokeLater(new Runnable() {
            public void run() {
            	converter.interpretArgs(args);
            }
        });
				
		logger.debug("exec()");
		// Blocks until the application quits; the common settings are then saved and
		// ExternalAPI.killAll runs before the process exits with status 0.
		QApplication.exec();		
		CommonConfig.instance().saveProperties(info.registryDir);
		QCoreApplication.quit();

		ExternalAPI.killAll();
		System.exit(0);
	}
	
	/**
	 * Matches temp-folder entries whose names begin with "QtJambi" and recursively deletes only
	 * those that are directories; a null listing, as when the folder cannot be read, deletes
	 * nothing.
	 */
	private void deleteTempQtJambi() {
        String strDir = System.getProperty("java.io.tmpdir");
        File folder = new File(strDir);
        File[] listOfFiles = folder.listFiles( new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				if(name.indexOf("QtJambi")==0)
					return true;
				return false;
			}
		});
        if (listOfFiles != null) {
            for (File f : listOfFiles) {
                if (f.isDirectory()) {
					FileUtil.deleteAllRecursively(f);
                }
            }
        }
    }
	
	/**
	 * Set by checkRegistry on Windows or from args[0] otherwise; LANGUAGE is only assigned on
	 * Windows.
	 */
	private String INSTALL_DIR;
	private String LANGUAGE;

	/**
	 * A missing contenta.properties is fatal. The first pass sets isFree from "version", where
	 * "premium" means false and any other value means true. It sets info from "product", and an
	 * unrecognised product leaves info unchanged.
	 */
	protected void readProperties() {
		logger.debug("loadProperties()");
		Properties props = PropertyLoader.loadProperties("contenta.properties");
		logger.debug("loadProperties() done.");
		if (props == null) fatalError("contenta.properties could not be read. " + STR_REBOOT);
		for(Object obj : props.keySet()) {
			String str = (String)obj;
			String val = (String)props.get(str);
			if("version".equals(str)) {
				if("premium".equals(val))
					isFree = false;
				else
					isFree = true;
			}
			if("product".equals(str)) {
				if("converter".equals(val)) {
					info = ProductInfo.getContentaConverter(versionCurrent,isFree);
					continue;
				}
				if("images2pdf".equals(val)) {
					info = ProductInfo.getContentaImages2PDF(versionCurrent,isFree);
					continue;					
				}
				if("images2eps".equals(val)) {
					info = ProductInfo.getContentaImages2EPS(versionCurrent,isFree);
					continue;					
				}
				if("rawconverter".equals(val)) {
					info = ProductInfo.getContentaRAWConverter(versionCurrent,isFree);
					continue;					
				}
				if("svgconverter".equals(val)) {
					info = ProductInfo.getContentaSVGConverter(versionCurrent,isFree);
					continue;					
				}
				// Uses the same ProductInfo as "images2pdf" but also sets the isSandis flag on
				// both Main and info.
				if("images2pdf_sandis".equals(val)) {
					info = ProductInfo.getContentaImages2PDF(versionCurrent,isFree);
					isSandis = true;
					info.isSandis = true;
					continue;					
				}
				if("nefconverter".equals(val)) {
					info = ProductInfo.getContentaNEFConverter(versionCurrent,isFree);
					continue;					
				}
				if("orfconverter".equals(val)) {
					info = ProductInfo.getContentaORFConverter(versionCurrent,isFree);
					continue;					
				}
				if("cr2converter".equals(val)) {
					info = ProductInfo.getContentaCR2Converter(versionCurrent,isFree);
					continue;					
				}
				if("rafconverter".equals(val)) {
					info = ProductInfo.getContentaRAFConverter(versionCurrent,isFree);
					continue;					
				}
				if("pefconverter".equals(val)) {
					info = ProductInfo.getContentaPEFConverter(versionCurrent,isFree);
					continue;					
				}
				if("sidconverter".equals(val)) {
					info = ProductInfo.getContentaSIDConverter(versionCurrent,isFree);
					continue;					
				}
				if("mosconverter".equals(val)) {
					info = ProductInfo.getContentaMOSConverter(versionCurrent,isFree);
					continue;					
				}
				if("ptxconverter".equals(val)) {
					info = ProductInfo.getContentaPTXConverter(versionCurrent,isFree);
					continue;					
				}
				if("drfconverter".equals(val)) {
					info = ProductInfo.getContentaDRFConverter(versionCurrent,isFree);
					continue;					
				}
				if("3frconverter".equals(val)) {
					info = ProductInfo.getContenta3FRConverter(versionCurrent,isFree);
					continue;					
				}
				if("arwconverter".equals(val)) {
					info = ProductInfo.getContentaARWConverter(versionCurrent,isFree);
					continue;					
				}
				if("dcrconverter".equals(val)) {
					info = ProductInfo.getContentaDCRConverter(versionCurrent,isFree);
					continue;					
				}
				if("mrwconverter".equals(val)) {
					info = ProductInfo.getContentaMRWConverter(versionCurrent,isFree);
					continue;					
				}
				if("sr2converter".equals(val)) {
					info = ProductInfo.getContentaSR2Converter(versionCurrent,isFree);
					continue;					
				}
				if("srfconverter".equals(val)) {
					info = ProductInfo.getContentaSRFConverter(versionCurrent,isFree);
					continue;					
				}
				if("dngconverter".equals(val)) {
					info = ProductInfo.getContentaDNGConverter(versionCurrent,isFree);
					continue;					
				}
				if("thmconverter".equals(val)) {
					info = ProductInfo.getContentaTHMConverter(versionCurrent,isFree);
					continue;					
				}
				if("multipagetiff".equals(val)) {
					info = ProductInfo.getContentaMultiPageTIFF(versionCurrent,isFree);
					continue;					
				}
			}
		}
		// A separate pass after info has been chosen, so "source" is applied no matter where it
		// falls in the key order of the first pass.
		for(Object obj : props.keySet()) {
			String str = (String)obj;
			String val = (String)props.get(str);
			if("source".equals(str)) {
				info.source = val;
			}
		}
		// Only an empty source is replaced: "ba" for the free edition, "pr" for premium.
		if("".equals(info.source)) {
			if(isFree) {
				info.source = "ba";
			} else {
				info.source = "pr";
			}
		}		
	}

	private void checkUpdate() {
		// check for update
		CheckUpdate.isUpdateAvailable(info);
	}

	private static final String STR_OS_NOT_SUPPORTED = "Sorry but your operating system is not supported.";
	private static final String STR_PPC_NOT_SUPPORTED = "Sorry but your architectecture is PPC and it is not supported.";

	/**
	 * Accepts Windows and Mac only, then also rejects PowerPC; each failure ends the process
	 * through fatalError.
	 */
	private void checkOS() {
		if(!Util.isWindows() && !Util.isMac())
			fatalError(STR_OS_NOT_SUPPORTED);
		else
			logger.debug("OS="+Util.OS_NAME);
		if(Util.isPowerPC())
			fatalError(STR_PPC_NOT_SUPPORTED);
	}
	
	private static final String STR_REBOOT = "Rebooting your system or reinstalling contenta might solve the problem, otherwise contact your system administrator.";
	private static final String STR_INSTALL_DIR_IS_NOT_SET = 
			"Registry key INSTALL_DIR is not set. " + 
			Main.STR_REBOOT;
	
	/**
	 * On Windows a missing Preferences node at info.registryDir is fatal; otherwise "installdir"
	 * and "language" are read, with "" as the default. An empty or null INSTALL_DIR is fatal. A
	 * BackingStoreException is only printed, and the method returns without stopping the process.
	 */
	private void checkRegistry() {
	  try {
		  if(Util.isWindows()) {

			  if (!Preferences.userRoot().nodeExists(info.registryDir)) {
				  fatalError(Main.STR_INSTALL_DIR_IS_NOT_SET);
			  }
			  Preferences prefs =
				  Preferences.userRoot().node(info.registryDir);
			  INSTALL_DIR = prefs.get("installdir", "");
			  LANGUAGE = prefs.get("language", "");

		  } else if(Util.isMac()) {

			  INSTALL_DIR = System.getenv(info.registryDir);
			  
		  }
		  
		  if (INSTALL_DIR==null || INSTALL_DIR.length()==0) {
			  fatalError(Main.STR_INSTALL_DIR_IS_NOT_SET);
		  }			  
	  } catch (BackingStoreException e) {
	    e.printStackTrace();
	  }
	}
	
	public static final String STR_FATAL = "Fatal error";
	public static final String STR_ERROR = "Error";
	public static final String STR_WARNING = "Warning";
	public static final String STR_INFORMATION = "Information";
	
	/**
	 * Never returns. The message is logged and then shown, on the console on Mac and in a modal
	 * Swing dialog elsewhere, which blocks until it is dismissed before the exit with status 1.
	 */
	public static void fatalError(String strMessage) {
		logger.fatal(strMessage);
		if(Util.isMac()) {
			System.out.println(strMessage);
		} else {
			JOptionPane.showMessageDialog(null, strMessage);
		}
		System.exit(1);
	}
	
	/**
	 * Qt stacks override cursors, so each waitCursor call needs one matching normalCursor call to
	 * get the normal cursor back.
	 */
	public static void waitCursor() {
    	QApplication.setOverrideCursor (new QCursor (Qt.CursorShape.WaitCursor));
	}
			
	public static void normalCursor() {
    	QApplication.restoreOverrideCursor();		
	}

}
