/*
 * Starts the desktop converter application and holds the product state shared across it. main
 * reads a bundled properties file to pick the product descriptor and edition, refuses a second
 * instance on Windows, then hands over to run. run initializes Qt, checks the platform, resolves
 * the install directory, loads configuration and translations, shows MainUI, and blocks in the Qt
 * event loop; when that loop ends it saves configuration and exits. The static fields info, isFree
 * and isSandis are filled by readProperties, so it must run before run or any helper that reads
 * info. Shared error-dialog and cursor helpers complete the class.
 */
package com.lanvevex.converter;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.Icons;
import com.lanvevex.commons.JustOneLock;
import com.lanvevex.commons.PropertyLoader;
import com.lanvevex.commons.T;
import com.lanvevex.commons.api.ExternalAPI;
import com.lanvevex.commons.help.CheckUpdate;
import com.lanvevex.commons.help.LanguageChooser;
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
import com.trolltech.qt.gui.QPlastiqueStyle;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class Main {

	/**
	 * Edition flag: readProperties sets it false only when the "version" key is exactly "premium";
	 * any other value, including empty, keeps it true.
	 */
	public static boolean isFree = true;

	/**
	 * Set true only by the "images2pdf_sandis" product value, which also sets the same flag on
	 * info.
	 */
	public static boolean isSandis = false;
	public static String language = "en";

	/**
	 * Passed to every ProductInfo factory and to CommonConfig.readProperties.
	 */
	public static final String versionCurrent = "6.2";

	/**
	 * Null until readProperties matches a "product" value; main, run and the product tests below
	 * all dereference it.
	 */
	public static ProductInfo info;

	private static final Logger logger = Logger.getLogger(Main.class);

	/**
	 * Clamped to the range 1..4, e.g. 8 reported processors give 4 and 2 give 2.
	 */
	public static final int NB_PROCESSORS = Math.min(Math.max(1, Runtime.getRuntime().availableProcessors()), 4);

	public static final String STR_FATAL = "Fatal error";
	public static final String STR_ERROR = "Error";
	public static final String STR_WARNING = "Warning";
	public static final String STR_INFORMATION = "Information";

	/**
	 * User-facing texts below are only passed to trulyfatalError, so each ends the process.
	 */
	private static final String STR_OS_NOT_SUPPORTED = "Sorry but your operating system is not supported.";
	private static final String STR_PPC_NOT_SUPPORTED = "Sorry but your architectecture is PPC and it is not supported.";
	private static final String STR_REBOOT = "Rebooting your system or reinstalling contenta might solve the problem, otherwise contact your system administrator.";
	private static final String STR_INSTALL_DIR_IS_NOT_SET = "Registry key INSTALL_DIR is not set. Rebooting your system or reinstalling contenta might solve the problem, otherwise contact your system administrator.";

	/**
	 * Set in run; LANGUAGE is filled only from the Windows registry and stays null on other
	 * platforms when handed to LanguageChooser.
	 */
	private String INSTALL_DIR, LANGUAGE;

	/**
	 * Converts both calendars to epoch milliseconds and divides the absolute difference by 1000,
	 * truncating; argument order does not matter, e.g. times 2500 ms apart in either order give 2.
	 */
	public static long getElapsedSeconds(GregorianCalendar d1, GregorianCalendar d2) {
		Date da1 = d1.getTime();
		Date da2 = d2.getTime();

		long ldStartTime = da1.getTime();
		long ldEndTime = da2.getTime();

		long ldElapsedTime = Math.abs(ldEndTime - ldStartTime) / 1000;
		return ldElapsedTime;
	}

	/**
	 * Product info must be known before the lock name and the single-instance check can be built,
	 * so readProperties comes first.
	 */
	public static void main(String[] args) {
		System.out.println(NB_PROCESSORS);

		logger.debug("readProperties");
		readProperties();

		String name = info.name();
		logger.debug("name: " + name);

		// Removes colons, forward slashes, backslashes (the regex "\\\\" matches one backslash)
		// and spaces, e.g. "Foo: A/B" becomes "FooAB".
		String lockName = name;
		lockName = lockName.replaceAll(":", "");
		lockName = lockName.replaceAll("/", "");
		lockName = lockName.replaceAll("\\\\", "");
		lockName = lockName.replaceAll(" ", "");

		JustOneLock lock = new JustOneLock(lockName);
		// The lock object is created on every platform but only consulted on Windows.
		if (Util.isWindows()) {
			if (lock.isAppActive()) {
				logger.debug("Already active.");
				JOptionPane.showMessageDialog(null, "One instance of " + info.name() + " is already active. Terminating this instance.");
				// Status 0 because a second launch is treated as a normal end, not an error.
				System.exit(0);
				return;
			}
		}

		logger.debug("start Main");
		Main main = new Main();
		main.run(args);
	}

	/**
	 * Order matters: Qt must be initialized before any style, dialog or widget call, and the
	 * install directory must be set before either config reads properties.
	 */
	public void run(final String[] args) {
		logger.debug("QApplication.initialize");
		try {
			// On Mac with a macVersion above 10, a font substitution is registered before
			// QApplication exists.
			if (Util.isMac() && QSysInfo.macVersion() > 10) {
				System.out.println("Maverick detected");
				QFont.insertSubstitution(".Lucida Grande UI", "Lucida Grande");
			}

			QApplication.initialize(args);
		} catch (Throwable t) {
			logger.debug(t.getMessage());
			t.printStackTrace();
			Util.deleteTempQtJambi(t.getMessage());
			trulyfatalError(STR_FATAL + ": " + t.getMessage() + "\n" + STR_REBOOT);
		}

		// Builds a Qt organization domain from the name without spaces or hyphens, e.g. "Foo
		// Bar-X" gives "FooBarX"; when info.isFree is set the result is "FooBarXFooBarXbasic".
		if (Util.isMac()) {
			String appName = info.name();
			String noWhiteSpaceAppName = appName.replaceAll(" ", "").replaceAll("-", "");
			if (info.isFree) {
				noWhiteSpaceAppName = noWhiteSpaceAppName + noWhiteSpaceAppName + "basic";
			}
			QCoreApplication.setOrganizationDomain("com.lanvevex.software." + noWhiteSpaceAppName);
		}

		logger.debug("checkOS");
		checkOS();

		if (Util.isWindows()) {
			logger.debug("checkRegistry");
			Map<String, String> map = Util.checkRegistry(info);
			INSTALL_DIR = map.get("INSTALL_DIR");
			LANGUAGE = map.get("LANGUAGE");
		} else {
			// Outside Windows the first command-line argument is taken as the install directory,
			// so args must hold at least one element there.
			INSTALL_DIR = args[0];
		}

		logger.debug("setInstallDir");
		CommonConfig.instance().setInstallDir(INSTALL_DIR);

		logger.debug("ConverterConfig.readProperties");
		ConverterConfig.getInstance().readProperties(info.registryDir);

		logger.debug("CommonConfig.readProperties");
		boolean prop = CommonConfig.instance().readProperties(info.registryDir, versionCurrent);
		// no saved configuration yet: let the user pick a language
		if (!prop) {
			LanguageChooser.run(info, LANGUAGE);
		}

		// Reads the language only after the optional chooser has run, so translations match the
		// current configuration.
		T.loadProperties(CommonConfig.instance().language());
		RegistrationUtil.checkForRegistration(info);

		logger.debug("new MainUI();");
		final MainUI converter = new MainUI();

		logger.debug("show()");
		converter.setWindowTitle(info.name());

		converter.setWindowIcon(new QIcon(Icons.WINDOW_ICON(info.tinyurl)));

		converter.show();

		logger.debug("checkUpdate");
		checkUpdate(converter);

		// Uses the static edition flag, whereas the Mac domain above reads info.isFree.
		if (!isFree) {
			converter.checkForRegistration();
		}

		logger.debug("interpretArgs()");
		// Deferring with invokeLater makes interpretArgs run inside the event loop, after the
		// window is shown; the whole args array is passed, including the install directory on
		// non-Windows.
		QApplication.invokeLater(new Runnable() {
			public void run() {
				converter.interpretArgs(args);
			}
		});

		logger.debug("exec()");
		// Blocks until the application quits; everything below is shutdown: save configuration,
		// quit Qt, stop external processes through ExternalAPI.killAll, then exit with status 0.
		QApplication.exec();
		CommonConfig.instance().saveProperties(info.registryDir);

		QCoreApplication.quit();
		ExternalAPI.killAll();

		System.exit(0);
	}

	/**
	 * First pass over the keys sets the edition from "version" and the descriptor from "product";
	 * an unrecognized product value leaves info as it was. A second pass then applies "source",
	 * and an empty source gets an edition default.
	 */
	protected static void readProperties() {
		logger.debug("loadProperties()");
		Properties properties = PropertyLoader.loadProperties("contenta.properties");
		logger.debug("loadProperties() done.");

		// A missing properties file is fatal: the else branch exits with status 1.
		if (properties != null) {
			Iterator<Object> it = properties.keySet().iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				String value = (String) properties.get(key);
				logger.debug("readProperties: " + key + " - " + value);

				if ("version".equals(key)) {
					if ("premium".equals(value)) {
						isFree = false;
					} else {
						isFree = true;
					}
				}

				if ("product".equals(key)) {
					if ("converter".equals(value)) {
						info = ProductInfo.getContentaConverter(versionCurrent, isFree);
					} else if ("videoconverter".equals(value)) {
						info = ProductInfo.getContentaVideoConverter(versionCurrent, isFree);
					} else if ("audioconverter".equals(value)) {
						info = ProductInfo.getContentaAudioConverter(versionCurrent, isFree);
					} else if ("images2pdf".equals(value)) {
						info = ProductInfo.getContentaImages2PDF(versionCurrent, isFree);
					} else if ("images2eps".equals(value)) {
						info = ProductInfo.getContentaImages2EPS(versionCurrent, isFree);
					} else if ("images2svg".equals(value)) {
						info = ProductInfo.getContentaImages2SVG(versionCurrent, isFree);
					}

					else if ("rawconverter".equals(value)) {
						info = ProductInfo.getContentaRAWConverter(versionCurrent, isFree);
					} else if ("svgconverter".equals(value)) {
						info = ProductInfo.getContentaSVGConverter(versionCurrent, isFree);
					} else if ("images2pdf_sandis".equals(value)) {
						// Reuses the Images2PDF descriptor and marks both the static and the
						// descriptor flag.
						info = ProductInfo.getContentaImages2PDF(versionCurrent, isFree);
						isSandis = true;
						info.isSandis = true;
					}

					else if ("nefconverter".equals(value)) {
						info = ProductInfo.getContentaNEFConverter(versionCurrent, isFree);
					} else if ("orfconverter".equals(value)) {
						info = ProductInfo.getContentaORFConverter(versionCurrent, isFree);
					} else if ("cr2converter".equals(value)) {
						info = ProductInfo.getContentaCR2Converter(versionCurrent, isFree);
					} else if ("rafconverter".equals(value)) {
						info = ProductInfo.getContentaRAFConverter(versionCurrent, isFree);
					} else if ("pefconverter".equals(value)) {
						info = ProductInfo.getContentaPEFConverter(versionCurrent, isFree);
					} else if ("sidconverter".equals(value)) {
						info = ProductInfo.getContentaSIDConverter(versionCurrent, isFree);
					} else if ("rw2converter".equals(value)) {
						info = ProductInfo.getContentaRW2Converter(versionCurrent, isFree);
					} else if ("ptxconverter".equals(value)) {
						info = ProductInfo.getContentaPTXConverter(versionCurrent, isFree);
					} else if ("pcdconverter".equals(value)) {
						info = ProductInfo.getContentaPCDConverter(versionCurrent, isFree);
					} else if ("3frconverter".equals(value)) {
						info = ProductInfo.getContenta3FRConverter(versionCurrent, isFree);
					} else if ("arwconverter".equals(value)) {
						info = ProductInfo.getContentaARWConverter(versionCurrent, isFree);
					} else if ("mrwconverter".equals(value)) {
						info = ProductInfo.getContentaMRWConverter(versionCurrent, isFree);
					} else if ("sr2converter".equals(value)) {
						info = ProductInfo.getContentaSR2Converter(versionCurrent, isFree);
					} else if ("dngconverter".equals(value)) {
						info = ProductInfo.getContentaDNGConverter(versionCurrent, isFree);
					} else if ("thmconverter".equals(value)) {
						info = ProductInfo.getContentaTHMConverter(versionCurrent, isFree);
					} else if ("multipagetiff".equals(value)) {
						info = ProductInfo.getContentaMultiPageTIFF(versionCurrent, isFree);
					}

					else if ("ac3converter".equals(value)) {
						info = ProductInfo.getContentaAC3Converter(versionCurrent, isFree);
					} else if ("flacconverter".equals(value)) {
						info = ProductInfo.getContentaFLACConverter(versionCurrent, isFree);
					} else if ("m4aconverter".equals(value)) {
						info = ProductInfo.getContentaM4AConverter(versionCurrent, isFree);
					} else if ("mp2converter".equals(value)) {
						info = ProductInfo.getContentaMP2Converter(versionCurrent, isFree);
					} else if ("mp3converter".equals(value)) {
						info = ProductInfo.getContentaMP3Converter(versionCurrent, isFree);
					} else if ("oggconverter".equals(value)) {
						info = ProductInfo.getContentaOGGConverter(versionCurrent, isFree);
					} else if ("wavconverter".equals(value)) {
						info = ProductInfo.getContentaWAVConverter(versionCurrent, isFree);
					} else if ("wmaconverter".equals(value)) {
						info = ProductInfo.getContentaWMAConverter(versionCurrent, isFree);
					}

					else if ("3gpconverter".equals(value)) {
						info = ProductInfo.getContenta3GPConverter(versionCurrent, isFree);
					} else if ("aviconverter".equals(value)) {
						info = ProductInfo.getContentaAVIConverter(versionCurrent, isFree);
					} else if ("dvconverter".equals(value)) {
						info = ProductInfo.getContentaDVConverter(versionCurrent, isFree);
					} else if ("flvconverter".equals(value)) {
						info = ProductInfo.getContentaFLVConverter(versionCurrent, isFree);
					} else if ("m4vconverter".equals(value)) {
						info = ProductInfo.getContentaM4VConverter(versionCurrent, isFree);
					} else if ("movconverter".equals(value)) {
						info = ProductInfo.getContentaMOVConverter(versionCurrent, isFree);
					} else if ("mp4converter".equals(value)) {
						info = ProductInfo.getContentaMP4Converter(versionCurrent, isFree);
					} else if ("mpgconverter".equals(value)) {
						info = ProductInfo.getContentaMPGConverter(versionCurrent, isFree);
					} else if ("wmvconverter".equals(value)) {
						info = ProductInfo.getContentaWMVConverter(versionCurrent, isFree);
					}
				}
			}
			// A separate pass so the source is applied to info whatever order the keys come in.
			Iterator<Object> it2 = properties.keySet().iterator();
			while (it2.hasNext()) {
				String key = (String) it2.next();
				String value = (String) properties.get(key);
				if ("source".equals(key)) {
					info.source = value;
				}
			}

			if ("".equals(info.source)) { // no source set in contenta.properties: use the edition default
				if (isFree) {
					info.source = "ba";
				} else {
					info.source = "pr";
				}
			}
			logger.debug("readProperties done: " + info.source);
		} else {
			logger.debug("properties null.");
			trulyfatalError("contenta.properties could not be read. " + STR_REBOOT);
		}
	}

	/**
	 * Delegates to CheckUpdate with the shown window and the current product info.
	 */
	private void checkUpdate(MainUI tinyStore) {
		CheckUpdate.isUpdateAvailable(tinyStore, info);
	}

	/**
	 * Only Windows and Mac get past the first check; any other OS, or a PowerPC machine, exits
	 * with status 1. Called from run after QApplication.initialize, and on Windows 8 it switches
	 * the application to the Plastique style.
	 */
	private void checkOS() {
		if (Util.isWindows()) {
			;
		} else if (Util.isMac()) {
			;
		} else {
			System.out.println(Util.OS_NAME);
			trulyfatalError(Main.STR_OS_NOT_SUPPORTED);
		}
		logger.debug("OS=" + Util.OS_NAME);

		if (Util.isPowerPC()) {
			trulyfatalError(Main.STR_PPC_NOT_SUPPORTED);
		}

		if (Util.isWindows8()) {
			QApplication.setStyle(new QPlastiqueStyle());
		}
	}

	/**
	 * Logs, prints, shows a modal Swing dialog and exits with status 1, so callers never continue
	 * past it.
	 */
	public static void trulyfatalError(String message) {
		logger.fatal(message);
		System.out.println(message);
		JOptionPane.showMessageDialog(null, message);
		System.exit(1);
	}

	/**
	 * Unlike trulyfatalError it does not exit; on Mac the message goes only to the console,
	 * elsewhere to a dialog.
	 */
	public static void fatalError(String message) {
		logger.fatal(message);
		if (Util.isMac()) {
			System.out.println(message);
		} else {
			JOptionPane.showMessageDialog(null, message);
		}
	}

	/**
	 * Qt override cursors stack, so each call must be matched by one normalCursor call to get the
	 * normal cursor back.
	 */
	public static void waitCursor() {
		QApplication.setOverrideCursor(new QCursor(Qt.CursorShape.WaitCursor));
	}

	public static void normalCursor() {
		QApplication.restoreOverrideCursor();
	}

	/**
	 * This and the tests below compare info.tinyurl, so they need readProperties to have set info.
	 */
	public static boolean isContentaAudioConverter() {
		return ProductInfo.isContentaAudioConverter(Main.info.tinyurl);
	}

	public static boolean isContentaVideoConverter() {
		return ProductInfo.isContentaVideoConverter(Main.info.tinyurl);
	}

	public static boolean isContentaImages2PDF() {
		return "contenta-images2pdf.com".equals(Main.info.tinyurl);
	}

	public static boolean isContentaImages2EPS() {
		return "contenta-images2eps.com".equals(Main.info.tinyurl);
	}

	public static boolean isContentaImages2SVG() {
		return "contenta-images2svg.com".equals(Main.info.tinyurl);
	}

	/**
	 * Builds each candidate url from the prefix, the entry and "converter.com"; the empty first
	 * entry makes the plain "contenta-converter.com" url match as well.
	 */
	public static boolean isContentaPhotoConverter() {
		String[] compress = new String[] { "", "3fr", "arw", "cr2", "dng", "mrw", "nef", "orf", "pcd", "pef", "ptx", "raf", "rw2", "sr2", "thm" };

		for (String comp : compress) {
			if (("contenta-" + comp + "converter.com").equals(Main.info.tinyurl)) {
				return true;
			}
		}
		return false;
	}

}
