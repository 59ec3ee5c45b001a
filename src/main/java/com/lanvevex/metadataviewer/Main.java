/*
 * Starts the application: it initializes Qt, loads the product info and source tag, rejects
 * unsupported platforms, and finds the install directory. The directory comes from registry
 * preferences on Windows and from the first command-line argument elsewhere. It then sets the
 * shared config and converter settings, asks for a language on first run, checks for updates and
 * registration, shows MainUI and runs the Qt event loop. When the loop ends, it saves settings,
 * stops external processes and exits with status 0. The static flags and info are read by MainUI.
 */
package com.lanvevex.metadataviewer;

import com.lanvevex.commons.CommonConfig;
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

/**
 *	Class responsible for starting MetadataViewer.
 *
 */
public class Main {

	/** Define which version this is : free or premium */
	public static boolean isFree = true;

	/** Special customer version */
	public static boolean isSandis = false;

	/** Language version */
	public static String language = "en";

	/** Current version of the application */
	public static final String versionCurrent = "4.6.1";

	public static ProductInfo info;

	private static final Logger logger = Logger.getLogger( Main.class );

	/** Number of processors */
	public static final int NB_PROCESSORS = Math.max( 1, Runtime.getRuntime().availableProcessors() );

	public static final String STR_FATAL = "Fatal error";
	public static final String STR_ERROR = "Error";
	public static final String STR_WARNING = "Warning";
	public static final String STR_INFORMATION = "Information";
    private static final String STR_OS_NOT_SUPPORTED = "Sorry but your operating system is not supported.";
    private static final String STR_PPC_NOT_SUPPORTED = "Sorry but your architectecture is PPC and it is not supported.";
	private static final String STR_REBOOT = "Rebooting your system or reinstalling contenta might solve the problem, otherwise contact your system administrator.";
	private static final String STR_INSTALL_DIR_IS_NOT_SET = "Registry key INSTALL_DIR is not set. " + STR_REBOOT;

	/** Installation directory */
	private String INSTALL_DIR;
	private String LANGUAGE;

	/**
	 * Order of the two calendars does not matter; integer division truncates, so 2500 ms apart
	 * gives 2 seconds.
	 */
	public static long getElapsedSeconds( GregorianCalendar gc1, GregorianCalendar gc2 ) {
		Date d1 = gc1.getTime();
		Date d2 = gc2.getTime();

		long l1 = d1.getTime();
		long l2 = d2.getTime();

		// work out the absolute value of each date object
		// and store their difference as long
		long difference = Math.abs( l2 - l1 );

		// convert millisec to sec
		// 1000 millisec = 1 sec
		return difference / 1000;
	}

	/**
	 * Main method.
	 *
	 * @param args
	 */
	public static void main( String[] args ) {
		new Main().run( args );
	}

	/**
	 * Run the application
	 *
	 */
	public void run( String[] args ) {

		logger.debug( "QApplication.initialize" );
		try {
			// Any failure to start Qt removes leftover QtJambi temp directories and ends the
			// process with status 1.
			QApplication.initialize( args );
		} catch ( Throwable e ) {
			// remove leftover QtJambi temp folders before exiting
			deleteTempQtJambi();
			System.exit( 1 );
		}

		if ( Util.isMac() ) {
			QCoreApplication.setOrganizationDomain( "com.lanvevex-jansoft" );
		}

		logger.debug( "readProperties" );
		// Must run first: it sets info, which checkRegistry, the temp folder and both
		// readProperties calls below rely on.
		readProperties();
		logger.debug( "checkOS" );
		checkOS();
		if ( Util.isWindows() ) {
			logger.debug( "checkRegistry" );
			checkRegistry();
		} else {
			// Outside Windows the install directory is taken from the first command-line argument.
			INSTALL_DIR = args[0];
		}

		logger.debug( "setInstallDir" );
		// init common default configuration
		CommonConfig.instance().setInstallDir( INSTALL_DIR );

		// must be done once product is known
		CommonConfig.instance().setTempFolder( CommonConfig.createTempString( info.name ) );

		logger.debug( "ConverterConfig.readProperties" );
		// external QSettings configuration
		ConverterConfig.getInstance().readProperties( info.registryDir );

		logger.debug( "CommonConfig.readProperties" );
		// A false result is treated as a first start: the user picks a language and the settings
		// are saved before translations load.
		if ( !CommonConfig.instance().readProperties( info.registryDir, versionCurrent ) ) {
			LanguageChooser.run( info, LANGUAGE, true ); //starting first time, asks user for language
			CommonConfig.instance().saveProperties( info.registryDir );
		}
		T.loadProperties( CommonConfig.instance().language() );

		logger.debug( "checkUpdate" );
		checkUpdate();

		logger.debug( "checkForRegistration" );
		RegistrationUtil.checkForRegistration( info );

		logger.debug( "new MainUI();" );

		MainUI converter = new MainUI();
		logger.debug( "show()" );
		converter.setWindowTitle( info.name() );
		converter.setWindowIcon( new QIcon( "classpath:iconshock/48/mypc_48.png" ) );

		converter.show();

		if ( !isFree ) {
			logger.debug( "checkForRegistration()" );
			converter.checkForRegistration();
		}

		logger.debug( "exec()" );
		// start application
		QApplication.exec();

		// exit
		CommonConfig.instance().saveProperties( Main.info.registryDir );
		// Reached only after the event loop returns, i.e. once all windows are closed.
		QCoreApplication.quit();
		ExternalAPI.killAll();
		System.exit( 0 );

	}

	private void deleteTempQtJambi() {
		String strDir = System.getProperty( "java.io.tmpdir" );
		File folder = new File( strDir );
		File[] listOfFiles = folder.listFiles( new FilenameFilter() {
			public boolean accept( File dir, String name ) {
				// indexOf of 0 means the name starts with "QtJambi"; only such directories are
				// removed, and a null listing (unreadable temp directory) is skipped.
				if ( name.indexOf( "QtJambi" ) == 0 ) {
					return true;
				}
				return false;
			}
		} );
		if ( listOfFiles != null ) {
			for ( File f : listOfFiles ) {
				if ( f.isDirectory() ) {
					FileUtil.deleteAllRecursively( f );
				}
			}
		}

	}

	/**
	 * Read default config.
	 *
	 */
	protected void readProperties() {

		logger.debug( "loadProperties()" );
		// for file just inside a jar, just specify name (compare with getResource)
		Properties props = PropertyLoader.loadProperties( "contenta.properties" );
		logger.debug( "loadProperties() done." );
		info = ProductInfo.getMetadataViewer( versionCurrent, isFree );
		String str;
		String val;
		// Only the "source" key is used; every other property is ignored.
		for ( Object obj : props.keySet() ) {
			str = (String)obj;
			val = (String)props.get( str );
			if ( "source".equals( str ) ) {
				info.source = val;
			}
		}
		// A source left empty is replaced by a value chosen by isFree.
		if ( "".equals( info.source ) ) {
			if ( isFree ) {
				info.source = "ba";
			} else {
				info.source = "pr";
			}
		}
	}

	/**
	 * Check if update is available.
	 *
	 */
	private void checkUpdate() {
		CheckUpdate.isUpdateAvailable( info );
	}

	/**
	 *
	 * Check OS.
	 */
	private void checkOS() {
		// Only Windows and Mac pass; PowerPC is rejected even on those.
		if ( Util.isWindows() || Util.isMac() ) {
			logger.debug( "OS=" + Util.OS_NAME );
		} else {
			fatalError( STR_OS_NOT_SUPPORTED );
		}
		if ( Util.isPowerPC() ) {
			fatalError( STR_PPC_NOT_SUPPORTED );
		}
	}

	/**
	 *
	 * Check system registry
	 */
	private void checkRegistry() {
		try {
			// get install dir
			if ( Util.isWindows() ) {
				// if key doesn't exist
				if ( !Preferences.userRoot().nodeExists( info.registryDir ) ) {
					fatalError( STR_INSTALL_DIR_IS_NOT_SET );
				}

				Preferences prefs = Preferences.userRoot().node( info.registryDir );
				INSTALL_DIR = prefs.get( "installdir", "" );
				LANGUAGE = prefs.get( "language", "" );
			} else if ( Util.isMac() ) {
				INSTALL_DIR = System.getenv( info.registryDir );
			}

			// Null or empty means no install directory was found, which ends the program.
			if ( ( INSTALL_DIR == null ) || ( INSTALL_DIR.length() == 0 ) ) {
				fatalError( STR_INSTALL_DIR_IS_NOT_SET );
			}

		} catch ( BackingStoreException e ) {  //not supposed to happen.
			// A preference store failure is only printed, and startup continues.
			e.printStackTrace();
		}
	}

	/**
	 * Stop program on fatal error.
	 *
	 * @param strMessage
	 */
	public static void fatalError( String strMessage ) {
		// Never returns: on Mac the message goes to standard output; elsewhere a modal Swing
		// dialog blocks until dismissed, then the process exits with status 1.
		logger.fatal( strMessage );
		if ( Util.isMac() ) {
			System.out.println( strMessage );
		} else {
			JOptionPane.showMessageDialog( null, strMessage );
		}
		System.exit( 1 );
	}

	/**
	 * Qt override cursors stack, so each waitCursor call needs a matching normalCursor call to
	 * restore the previous cursor.
	 */
	public static void waitCursor() {
		QApplication.setOverrideCursor( new QCursor( Qt.CursorShape.WaitCursor ) );
	}

	public static void normalCursor() {
		QApplication.restoreOverrideCursor();
	}

}
