/*
 * Boots a desktop converter built on Qt Jambi and acts as its global controller. main reads the
 * bundled properties into the static product description info and the free/premium flag, and shows
 * a Windows splash. It then enforces a single instance on Windows and hands off to run. run
 * initializes Qt and resolves the install directory, loads both configurations, builds and shows
 * MainUI, then blocks in the Qt event loop; config is saved and the process exits when the loop
 * ends. The static helpers (fatal errors, cursors, product checks) read the same shared static
 * state, so readProperties must have run before any of them.
 */
package com.lanvevex.converter;

import com.lanvevex.commons.ABTesting;
import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.Icons;
import com.lanvevex.commons.JustOneLock;
import com.lanvevex.commons.PropertyLoader;
import com.lanvevex.commons.T;
import com.lanvevex.commons.api.ExternalAPI;
import com.lanvevex.commons.help.CheckUpdate;
import com.lanvevex.commons.help.LanguageChooser;
import com.lanvevex.commons.help.LanguageChooserNew;
import com.lanvevex.commons.help.RegistrationUtil;
import com.lanvevex.commons.products.ProductInfo;
import com.lanvevex.commons.util.Util;
import com.trolltech.qt.QSysInfo;
import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QCursor;
import com.trolltech.qt.gui.QFont;
import com.trolltech.qt.gui.QIcon;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * Entry point of the application as well as its controller.
 * Holds global static variables and methods that are used across the application.
 */
public class Main {
	/**
	 * Starts true and is overwritten by readProperties from the "version" key; only the value
	 * "premium" makes it false.
	 */
	public static boolean isFree = true;
	public static boolean isSandis = false;
	
	public static String language = "en";
	
	public static final String versionCurrent = "6.6";
	/**
	 * Assigned only by readProperties; every later use (splash download URL, lock name, window
	 * title, product checks) dereferences it, so it must be set first.
	 */
	public static ProductInfo info;
	
	private static final Logger logger = Logger.getLogger(Main.class);
	public static final String STR_FATAL = "Fatal error";
	public static final String STR_ERROR = "Error";
	public static final String STR_WARNING = "Warning";
	public static final String STR_INFORMATION = "Information";
	
	private static final String STR_OS_NOT_SUPPORTED = "Sorry but your operating system is not supported.";
	private static final String STR_PPC_NOT_SUPPORTED = "Sorry but your architectecture is PPC and it is not supported.";
	
	private static final String STR_REBOOT = "Rebooting your system or reinstalling contenta might solve the problem, otherwise contact your system administrator.";
	private static final String STR_INSTALL_DIR_IS_NOT_SET = "Registry key INSTALL_DIR is not set. " + STR_REBOOT;
	
	// number of processors to use, between 1 and 4
	public static final int NB_PROCESSORS = Math.min(Math.max(1,Runtime.getRuntime().availableProcessors() ),4);
	
	/**
	 * Filled by run: from the registry on Windows, otherwise INSTALL_DIR comes from the first
	 * argument and LANGUAGE stays null before being passed to the language chooser.
	 */
	private String INSTALL_DIR, LANGUAGE;

	/**
	 * Order of the arguments does not matter because the difference is made absolute; whole
	 * seconds are truncated, e.g. 2,500 ms apart gives 2.
	 */
	public static long getElapsedSeconds (GregorianCalendar before, GregorianCalendar after) {
		Date before2 = before.getTime();
		Date after2 = after.getTime();
		long l1 = before2.getTime();
		long l2 = after2.getTime();
		return Math.abs(l2 - l1) / 1000;
	}

	/**
	 * The same flag scan is repeated in run because run receives only the raw arguments.
	 */
	public static void main(String[] args) {
		boolean prepare = false;
		for (int i = 0; i < args.length; i++) {
			if ("-preparefirststart".equals(args[i])) prepare = true;
		}
		System.out.println("readProperties");
		// Must precede showSplash, whose background thread builds the image URL from info.
		readProperties();

		if (! prepare) showSplash ();

		System.out.println(NB_PROCESSORS);
		
		String name = info.name();
		System.out.println("name: " + name);
		// Strips colons, slashes, backslashes and spaces so the product name can name the lock,
		// e.g. "A: B/C" becomes "ABC"; the "\\\\" regex matches one literal backslash.
		String normalized = name
			.replaceAll(":", "")
			.replaceAll("/", "")
			.replaceAll("\\\\", "")
			.replaceAll(" ", "")
			;
		
		JustOneLock limit = new JustOneLock(normalized);
		// Because of short-circuit evaluation, the lock is only queried on Windows; other systems
		// always proceed to run.
		if (Util.isWindows() && limit.isAppActive()) {
			Main.killSplash();
			JOptionPane.showMessageDialog(
					null, 
					"One instance of " + info.name() + " is already active. Terminating this instance.");
			System.exit(0);
		} else {
			new Main().run(args);
		}
	}

	public void run(final String[] args) {
		boolean prepare = false;
		for (int i = 0; i < args.length; i++) {
			if ("-preparefirststart".equals(args[i])) prepare = true;
		}

		try {
			// The font substitutions are registered before QApplication.initialize, only on macOS
			// when QSysInfo reports a version above 10.
			if (Util.isMac() && QSysInfo.macVersion() > 10 ) {
				QFont.insertSubstitution(".Lucida Grande UI", "Lucida Grande");
				QFont.insertSubstitution(".Helvetica Neue DeskInterface", "Helvetica Neue");
			}
			QApplication.initialize(args);
		} catch (Throwable t) {
			System.out.println(t.getMessage());
			t.printStackTrace();

			if (! prepare) Util.deleteTempQtJambi(t.getMessage());
			if (! prepare) trulyfatalError(STR_FATAL + ": " + t.getMessage() + "\n" + STR_REBOOT);
		}
		// With -preparefirststart the process stops here with exit code 0 whether or not Qt
		// initialized, before any window or configuration is touched.
		if (prepare) System.exit(0);
		
		if (Util.isMac()) {
			String appname = info.name()
				.replaceAll(" ", "")
				.replaceAll("-", "");
			if (info.isFree) {
				appname = appname + appname + "basic";
			}
			QCoreApplication.setOrganizationDomain("com.lanvevex.software." + appname);
		}
		
		checkOS();

		if (Util.isWindows()) {
			Map<String, String> map = Util.checkRegistry(Main.info);
			INSTALL_DIR = map.get("INSTALL_DIR");
			LANGUAGE = map.get("LANGUAGE");
		} else {
			// first argument is the installation prefix; a bundle path is completed to Contents/MacOS
			INSTALL_DIR = args[0];

			if(INSTALL_DIR.endsWith(".app")) {
				INSTALL_DIR = INSTALL_DIR + "/Contents/MacOS";
			} else if (INSTALL_DIR.endsWith(".app/")) {
				INSTALL_DIR = INSTALL_DIR + "Contents/MacOS";
			}
		}
		// Set before either readProperties call below so the configuration can resolve paths
		// against it.
		CommonConfig.instance().setInstallDir(INSTALL_DIR);
		
		final ConverterConfig config = ConverterConfig.getInstance ();
		config.readProperties(Main.info.registryDir);

		// When the common configuration reports false, the splash is hidden so the language
		// chooser is visible, and it is shown again afterwards.
		if (!CommonConfig.instance().readProperties(Main.info.registryDir, versionCurrent)) {
			Main.killSplash();

			if (! ABTesting.experience(43)) {
				LanguageChooser.run(Main.info, LANGUAGE);
			} else {
				LanguageChooserNew.run(Main.info, LANGUAGE);
			}
			Main.showSplash();
		}
		// Runs after the chooser so a language picked there is the one whose translations are
		// loaded.
		T.loadProperties(CommonConfig.instance().language());
		
		RegistrationUtil.checkForRegistration(info);
		
		final MainUI converter = new MainUI();

		converter.setWindowTitle(Main.info.name());
		converter.setWindowIcon(new QIcon(Icons.WINDOW_ICON(Main.info.tinyurl )));
		converter.show();

		// Hidden only after the main window is shown, so some window stays visible during startup.
		Main.killSplash();
		
		checkUpdate(converter);
		if (! Main.isFree) converter.checkForRegistration();
		
		// Deferred so the arguments are interpreted inside the event loop started by execStatic,
		// after the window exists.
		QApplication.invokeLater(new Runnable() {
			public void run() {
				converter.interpretArgs(args);
			}
		});

		// Blocks until the Qt event loop ends; everything below is shutdown, saving the common
		// configuration before external processes are killed and the JVM exits with 0.
		QApplication.execStatic();

		CommonConfig.instance().saveProperties(Main.info.registryDir);
		QCoreApplication.quit();

		ExternalAPI.killAll();
		System.exit(0);
	}

	static Splash splash;
	/**
	 * Does nothing outside Windows or when no splash exists, so repeated calls are harmless.
	 * disposed is set before dispose so a pending Splash.load task on the Swing thread will not
	 * make the frame visible again.
	 */
	static void killSplash () {
		if (Util.isWindows ()) {
			if (splash != null) {
				splash.disposed = true;
				splash.dispose();
				splash = null;
			}
		}
	}

	/**
	 * Streams the resource into the file in 4 KB chunks until read reports end of stream. The
	 * nested finally closes the output file even if closing the input throws; exceptions propagate
	 * to the caller.
	 */
	static void downloadFromUrl(URL url, String localFilename) throws IOException {
		InputStream is = null;
		FileOutputStream fos = null;

		try {
			URLConnection urlConn = url.openConnection(); //connect
			is = urlConn.getInputStream();             //get connection inputstream
			fos = new FileOutputStream(localFilename); //open outputstream to local file

			byte[] buffer = new byte[4096];
			int len;

			while ((len = is.read(buffer)) > 0) {
				fos.write(buffer, 0, len);
			}

		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} finally {
				if (fos != null) {
					fos.close();
				}
			}
		}
	}

	/**
	 * The frame is created on the calling thread but stays invisible until its image loads. A
	 * background thread fetches the image into the temp folder only when it is not already cached.
	 * A failed download deletes the partial file so the next start retries. Any exception is
	 * swallowed, which leaves the splash hidden rather than stopping startup.
	 */
	static void showSplash () {
		if (Util.isWindows ()) {
			splash = new Splash();
			new Thread(new Runnable() {
				public void run() {
					try {
						String localPath = CommonConfig.instance().tempFolder() + "/loading2.gif";
						if (! new File (localPath).exists()) {
							try {
								downloadFromUrl(
										new URL("http://www." + info.tinyURL() + "/loading2.gif"),
										localPath);
							} catch (IOException e) {
								new File (localPath).delete();
								throw e;
							}
						}
						String loadPath = localPath;
						splash.load(loadPath);
						System.out.println("loading from localPath=" + loadPath);
					} catch (Exception e) {}
				}
			}).start();
		}
	}

	/**
	 * Ends with a fatal error when the file cannot be loaded. "images2pdf_sandis" uses the
	 * Images2PDF product and also sets both sandis flags.
	 */
	protected static void readProperties() {
		final Properties props = PropertyLoader.loadProperties("contenta.properties");
		if (props == null) trulyfatalError("contenta.properties could not be read. " + STR_REBOOT);
		if (props != null) {
			// The first pass sets isFree and maps the product key to a ProductInfo factory,
			// passing the current isFree.
			for (Iterator i = props.keySet().iterator(); i.hasNext();) {
				String key = (String) i.next();
				String value = (String) props.get(key);

				if ("version".equals(key)) {
					if ("premium".equals(value)) {
						isFree = false;
					} else {
						isFree = true;
					}
				}
				
				if ("product".equals(key)) {
					if ("converter".equals(value)) info = ProductInfo.getContentaConverter         (versionCurrent, isFree);
					else if ("videoconverter".equals(value)) info = ProductInfo.getContentaVideoConverter     (versionCurrent, isFree);
					else if ("audioconverter".equals(value)) info = ProductInfo.getContentaAudioConverter     (versionCurrent, isFree);
					else if ("images2pdf"    .equals(value)) info = ProductInfo.getContentaImages2PDF    (versionCurrent, isFree);
					else if ("images2eps"    .equals(value)) info = ProductInfo.getContentaImages2EPS    (versionCurrent, isFree);
					else if ("images2svg"    .equals(value)) info = ProductInfo.getContentaImages2SVG    (versionCurrent, isFree);
					
					else if ("rawconverter"  .equals(value)) info = ProductInfo.getContentaRAWConverter  (versionCurrent, isFree);
					else if ("svgconverter"  .equals(value)) info = ProductInfo.getContentaSVGConverter  (versionCurrent, isFree);
					else if ("images2pdf_sandis".equals(value)) {
						info = ProductInfo.getContentaImages2PDF    (versionCurrent, isFree);
						isSandis = true;
						info.isSandis = true;
					}

					else if ("nefconverter"  .equals(value)) info = ProductInfo.getContentaNEFConverter (versionCurrent, isFree);
					else if ("orfconverter"  .equals(value)) info = ProductInfo.getContentaORFConverter (versionCurrent, isFree);
					else if ("cr2converter"  .equals(value)) info = ProductInfo.getContentaCR2Converter (versionCurrent, isFree);
					else if ("rafconverter"  .equals(value)) info = ProductInfo.getContentaRAFConverter (versionCurrent, isFree);
					else if ("pefconverter"  .equals(value)) info = ProductInfo.getContentaPEFConverter (versionCurrent, isFree);
					else if ("sidconverter"  .equals(value)) info = ProductInfo.getContentaSIDConverter (versionCurrent, isFree);
					else if ("rw2converter"  .equals(value)) info = ProductInfo.getContentaRW2Converter (versionCurrent, isFree);
					else if ("ptxconverter"  .equals(value)) info = ProductInfo.getContentaPTXConverter (versionCurrent, isFree);
					else if ("pcdconverter"  .equals(value)) info = ProductInfo.getContentaPCDConverter (versionCurrent, isFree);
					else if ("3frconverter"  .equals(value)) info = ProductInfo.getContenta3FRConverter (versionCurrent, isFree);
					else if ("arwconverter"  .equals(value)) info = ProductInfo.getContentaARWConverter (versionCurrent, isFree);
					else if ("mrwconverter"  .equals(value)) info = ProductInfo.getContentaMRWConverter (versionCurrent, isFree);
					else if ("sr2converter"  .equals(value)) info = ProductInfo.getContentaSR2Converter (versionCurrent, isFree);
					else if ("dngconverter"  .equals(value)) info = ProductInfo.getContentaDNGConverter (versionCurrent, isFree);
					else if ("thmconverter"  .equals(value)) info = ProductInfo.getContentaTHMConverter (versionCurrent, isFree);
					else if ("multipagetiff"  .equals(value)) info = ProductInfo.getContentaMultiPageTIFF( versionCurrent, isFree);

					else if ("ac3converter"  .equals(value)) info = ProductInfo.getContentaAC3Converter (versionCurrent, isFree);
					else if ("flacconverter"  .equals(value)) info = ProductInfo.getContentaFLACConverter (versionCurrent, isFree);
					else if ("m4aconverter"  .equals(value)) info = ProductInfo.getContentaM4AConverter (versionCurrent, isFree);
					else if ("mp2converter"  .equals(value)) info = ProductInfo.getContentaMP2Converter (versionCurrent, isFree);
					else if ("mp3converter"  .equals(value)) info = ProductInfo.getContentaMP3Converter (versionCurrent, isFree);
					else if ("oggconverter"  .equals(value)) info = ProductInfo.getContentaOGGConverter (versionCurrent, isFree);
					else if ("wavconverter"  .equals(value)) info = ProductInfo.getContentaWAVConverter (versionCurrent, isFree);
					else if ("wmaconverter"  .equals(value)) info = ProductInfo.getContentaWMAConverter (versionCurrent, isFree);

					else if ("3gpconverter"  .equals(value)) info = ProductInfo.getContenta3GPConverter (versionCurrent, isFree);
					else if ("aviconverter"  .equals(value)) info = ProductInfo.getContentaAVIConverter (versionCurrent, isFree);
					else if ("dvconverter"  .equals(value)) info = ProductInfo.getContentaDVConverter (versionCurrent, isFree);
					else if ("flvconverter"  .equals(value)) info = ProductInfo.getContentaFLVConverter (versionCurrent, isFree);
					else if ("m4vconverter"  .equals(value)) info = ProductInfo.getContentaM4VConverter (versionCurrent, isFree);
					else if ("movconverter"  .equals(value)) info = ProductInfo.getContentaMOVConverter (versionCurrent, isFree);
					else if ("mp4converter"  .equals(value)) info = ProductInfo.getContentaMP4Converter (versionCurrent, isFree);
					else if ("mpgconverter"  .equals(value)) info = ProductInfo.getContentaMPGConverter (versionCurrent, isFree);

					else if ("wmvconverter"  .equals(value)) info = ProductInfo.getContentaWMVConverter (versionCurrent, isFree);
				}
			}
			// A separate pass because source is written onto info, which exists only after the
			// first pass has built it.
			for (Iterator i = props.keySet().iterator(); i.hasNext();) {
				String key = (String) i.next();
				String value = (String) props.get(key);

				if ("source".equals(key)) {
					info.source = value;
				}
			}
			// An empty source falls back to "ba" for free builds and "pr" for premium ones.
			if ("".equals(info.source)) {
				if (isFree) {
					info.source = "ba";
				} else {
					info.source = "pr";
				}
			}
		}
	}

	private void checkUpdate(MainUI converter) {
		CheckUpdate.isUpdateAvailable (converter, Main.info);
	}
	
	/**
	 * Ends the process with exit code 1 on any system other than Windows or macOS, and also on
	 * PowerPC hardware.
	 */
	private void checkOS() {
		if (! Util.isWindows() && !Util.isMac ()) {
			System.out.println(Util.OS_NAME);
			Main.trulyfatalError(STR_OS_NOT_SUPPORTED);
		} else {
			System.out.println("OS=" + Util.OS_NAME);
		}

		if (Util.isPowerPC()) Main.trulyfatalError(STR_PPC_NOT_SUPPORTED);
	}

	/**
	 * Logs, prints, and shows a blocking dialog, then exits with code 1; it never returns to the
	 * caller.
	 */
	public static void trulyfatalError(final String message) {
		logger.fatal(message);
		System.out.println(message);

		JOptionPane.showMessageDialog(null, message);
		System.exit(1);
	}
	
	/**
	 * Unlike trulyfatalError it returns and lets the application continue; on macOS the message
	 * goes only to the log and console, with no dialog.
	 */
	public static void fatalError(final String message) {
		logger.fatal(message);
		if (Util.isMac ()) {
			System.out.println(message);
		} else {
			JOptionPane.showMessageDialog(null, message);
		}
	}
	
	public static void waitCursor() {
		// Qt keeps override cursors on a stack, so each call needs a matching normalCursor to
		// restore the previous cursor.
		QApplication.setOverrideCursor(new QCursor(Qt.CursorShape.WaitCursor));
	}
	
	public static void normalCursor() {
		QApplication.restoreOverrideCursor();
	}

	public static boolean isContentaAudioConverter () {
		return ProductInfo.isContentaAudioConverter(info.tinyurl);
	}
	public static boolean isContentaVideoConverter () {
		return ProductInfo.isContentaVideoConverter(info.tinyurl);
	}
	public static boolean isContentaImages2PDF() {
		// These checks compare the product's tinyurl against a fixed address, so each holds only
		// for that product.
		return "contenta-images2pdf.com".equals(info.tinyurl);
	}
	public static boolean isContentaImages2EPS() {
		return "contenta-images2eps.com".equals(info.tinyurl);
	}
	public static boolean isContentaImages2SVG() {
		return "contenta-images2svg.com".equals(info.tinyurl);
	}
	public static boolean isContentaPhotoConverter() {
		// Builds "contenta-" + entry + "converter.com" for each entry, e.g. "nef" matches an
		// info.tinyurl of "contenta-nefconverter.com"; any other value yields false.
		final String[] names = {"", "3fr", "arw", "cr2", "dng", "mrw", "nef", "orf", "pcd", "pef", "ptx", "raf", "rw2", "sr2", "thm" };
		for (String name : names) {
			if (("contenta-"+name+"converter.com").equals(info.tinyurl)) return true;
		}
		return false;
	}
	
}
