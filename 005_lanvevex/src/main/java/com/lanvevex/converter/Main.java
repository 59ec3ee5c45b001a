/*
 * Starts a desktop converter application. main reads a bundled properties file to choose the
 * product description and edition, and refuses to start if another instance holds the lock. run
 * then initializes Qt, checks the operating system, finds the install directory, loads
 * configuration and language, shows MainUI and enters the Qt event loop. The static info, isFree
 * and isSandis fields are filled by readProperties before anything else, and the rest of the
 * program reads them through this class. Settings are saved, external processes stopped and the
 * JVM exited only after the event loop returns.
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
import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QCursor;
import com.trolltech.qt.gui.QIcon;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * Main module.
 * 
 */
public class Main {
  /**
   * if free, else Premium.
   */
  public static boolean isFree = true;

  /**
   * true for the images2pdf_sandis product
   */
  public static boolean isSandis = false;
  
  public static String language = "en";
  
  /**
   * Current version of this application.
   */
  public final static String versionCurrent = "5.8";

  /**
   * provides general info like product name, registry directory etc,
   */
  public static ProductInfo info;
  
  /**
   * Shared by the static and instance methods below for startup tracing and fatal messages.
   */
  private final static Logger logger = Logger.getLogger(Main.class);
  
  /**
   * Track number of processor cores available for running
   */

  public final static int NB_PROCESSORS = Math.min(Math.max(1, Runtime
      .getRuntime().availableProcessors()), 8);

  /**
   * Prefix for the message shown when Qt initialization fails; the other public titles are
   * available to callers elsewhere.
   */
  public final static String STR_FATAL = "Fatal error";

  public final static String STR_ERROR = "Error";

  public final static String STR_WARNING = "Warning";

  public final static String STR_INFORMATION = "Information";

  private final static String STR_OS_NOT_SUPPORTED = "Sorry but your operating system is not supported.";

  private final static String STR_PPC_NOT_SUPPORTED = "Sorry but your architectecture is PPC and it is not supported.";

  /**
   * Appended to fatal messages from Qt startup and from a missing properties file.
   */
  private final static String STR_REBOOT = "Rebooting your system or reinstalling contenta might solve the problem, otherwise contact your system administrator.";
  
  private final static String STR_INSTALL_DIR_IS_NOT_SET = "Registry key INSTALL_DIR is not set. "
      + "Rebooting your system or reinstalling contenta might solve the problem, otherwise contact your system administrator.";

  /**
   * Comes from the registry on Windows and from the first command-line argument elsewhere; it is
   * passed to CommonConfig before any configuration is read.
   */
  private String INSTALL_DIR;
  
  /**
   * Set only on Windows from the registry; on other systems it stays null when handed to
   * LanguageChooser.
   */
  private String LANGUAGE;

  /**
   * Get seconds difference between 2 dates
   * 
   * @param h1
   *          GregorianCalendar
   * @param h2
   *          GregorianCalendar
   * @return seconds
   */
  public static long getElapsedSeconds(final GregorianCalendar h1,
      final GregorianCalendar h2) {
    long seconds = 0;
    final Date d1 = h1.getTime();
    final Date d2 = h2.getTime();
    final long m1 = d1.getTime();
    final long m2 = d2.getTime();
    // Math.abs makes the argument order irrelevant, and integer division truncates, so dates 2,500
    // ms apart give 2.
    seconds = Math.abs(m2 - m1) / 1000;
    return seconds;
  }

  /**
   * new Main
   * @param args
   */
  public static void main(String [] args) {
    // Must run first, because info, used for the lock name below, is null until readProperties
    // assigns it.
    logger.debug("readProperties");
    readProperties();
    final String name = info.name();
    logger.debug("name: " + name);
    // Strips colons, slashes, backslashes and spaces so the name can serve as a lock identifier,
    // e.g. "My App/X" becomes "MyAppX".
    final String uniqueProcessName = name.replaceAll(":", "")
        .replaceAll("/", "").replaceAll("\\\\", "").replaceAll(" ", "");
    // A second launch exits with status 0 before any Qt setup; the explanatory dialog appears only
    // on Windows.
    if (new JustOneLock(uniqueProcessName).isAppActive()) {
      logger.debug("Already active.");
      if (Util.isWindows())
        JOptionPane.showMessageDialog(null, "One instance of "
            + info.name() + " is already active. Terminating this instance.");
      System.exit(0);
      return;
    }
    logger.debug("start Main");
    new Main().run(args);
  }
  
  /**
   * run
   * @param args
   */
  public void run(String [] args) {
    logger.debug("QApplication.initialize");
    try {
      // A failure here is logged, the temporary Qt Jambi files are cleared, and startup is
      // aborted.
      com.trolltech.qt.gui.QApplication.initialize(args);
    } catch (Throwable th) {
      logger.debug(th.getMessage());
      th.printStackTrace();
      Util.deleteTempQtJambi(th.getMessage());
      trulyfatalError(STR_FATAL + ": " + th.getMessage() + "\n" + STR_REBOOT);
    }
    // Runs after the Qt initialization above, which it depends on.
    if (Util.isMac()) {
      QCoreApplication.setOrganizationDomain("com.lanvevex-software");
    }
    logger.debug("checkOS");
    // Ends the process for unsupported systems before any registry or configuration access.
    checkOS();
    if (Util.isWindows()) {
      logger.debug("checkRegistry");
      Map <String, String> mapKeys = Util.checkRegistry(info);
      INSTALL_DIR = mapKeys.get("INSTALL_DIR");
      LANGUAGE = mapKeys.get("LANGUAGE");
    } else {
      // Outside Windows, the install directory must be passed as the first command-line argument.
      INSTALL_DIR = args[0];
    }
    logger.debug("setInstallDir");
    // The install directory and temp folder are set before either readProperties call below.
    CommonConfig.instance().setInstallDir(INSTALL_DIR);
    CommonConfig.instance().setTempFolder(
        CommonConfig.createTempString(info.name));
    logger.debug("ConverterConfig.readProperties");
    ConverterConfig.getInstance().readProperties(info.registryDir);
    logger.debug("CommonConfig.readProperties");
    // A false result from reading common properties leads to the language chooser, so the language
    // is picked before T loads its texts.
    if (!CommonConfig.instance().readProperties(info.registryDir,
        Main.versionCurrent)) {
      LanguageChooser.run(info, LANGUAGE);
    }
    // Loads translated strings for whatever language CommonConfig now holds, whether stored or
    // just chosen.
    T.loadProperties(CommonConfig.instance().language());
    logger.debug("checkForRegistration");
    RegistrationUtil.checkForRegistration(info);
    
    logger.debug("new MainUI();");
    final MainUI converter = new MainUI();
    logger.debug("show()");
    converter.setWindowTitle(info.name());
    converter.setWindowIcon(new QIcon(Icons.WINDOW_ICON(info.tinyurl)));
    converter.show();
    logger.debug("checkUpdate");
    checkUpdate(converter);
    // Only the premium edition runs the window-level registration check; RegistrationUtil above
    // runs for every edition.
    if (!isFree) {
      logger.debug("checkForRegistration()");
      converter.checkForRegistration();
    }
    logger.debug("interpretArgs()");
    // Deferred with invokeLater so the arguments are interpreted once exec starts the event loop
    // and the window is already shown.
    QApplication.invokeLater(new Runnable() {
      public void run() {
        converter.interpretArgs(args);
      }
    });
    logger.debug("exec()");
    // Blocks until the application quits; everything after it is the shutdown sequence.
    QApplication.exec();
    // Settings are saved only after the loop ends, then external processes are stopped before the
    // exit with status 0.
    CommonConfig.instance().saveProperties(info.registryDir);
    QCoreApplication.quit();
    ExternalAPI.killAll();
    System.exit(0);
  }

  /**
   * Builds info from the bundled properties file in two passes: the first sets isFree and picks
   * the product, the second copies source into the product created by the first. A missing file
   * ends the process through trulyfatalError.
   */
  protected static void readProperties() {
    logger.debug("loadProperties()");
    Properties props = PropertyLoader.loadProperties("contenta.properties");
    logger.debug("loadProperties() done.");
    if (props != null) {
      // Keys arrive in the Properties key-set order, so the product factory receives whatever
      // isFree holds when the product key is reached.
      for (Iterator <?> iter = props.keySet().iterator(); iter.hasNext();) {
        String key = (String) iter.next();
        String value = (String)props.get(key);
        logger.debug("readProperties: " + key + " - " + value);
        // Only the exact value "premium" clears isFree; any other value of this key sets it back
        // to true.
        if ("version".equals(key)) {
          if ("premium".equals(value))
            isFree = false;
          else
            isFree = true;
        }
        // Each recognized product name maps to one ProductInfo factory with the current version
        // and edition; an unrecognized name leaves info unchanged.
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
          } else if ("rawconverter".equals(value)) {
            info = ProductInfo.getContentaRAWConverter(versionCurrent, isFree);
          } else if ("svgconverter".equals(value)) {
            info = ProductInfo.getContentaSVGConverter(versionCurrent, isFree);
          } else if ("images2pdf_sandis".equals(value)) {
            // This variant reuses the images2pdf description and differs only in the two flags set
            // below, on both this class and info.
            info = ProductInfo.getContentaImages2PDF(versionCurrent, isFree);
            Main.isSandis = true;
            info.isSandis = true;
          } else if ("nefconverter".equals(value)) {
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
          } else if ("ac3converter".equals(value)) {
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
          } else if ("3gpconverter".equals(value)) {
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
      // A separate pass, so source is written into the info chosen by the first loop whatever
      // order the keys come in.
      for (Iterator <?> iter = props.keySet().iterator(); iter.hasNext();) {
          String key = (String) iter.next();
          String value = (String) props.get(key);
          if ("source".equals(key)) {
            info.source = value;
          }
        }
      // An empty source is replaced by one of two fixed codes, chosen by the edition flag.
      if ("".equals(info.source)) {
        if (isFree)
          info.source = "ba";
        else
          info.source = "pr";
      }
      logger.debug("readProperties done: " + info.source);
    } else {
      logger.debug("properties null.");
      // Exits with status 1; info stays unset.
      trulyfatalError("contenta.properties could not be read. " + STR_REBOOT);
    }
  }
  
  private void checkUpdate(MainUI converter) {
    CheckUpdate.isUpdateAvailable(converter, info);
  }
    
  /**
   * Only Windows and Mac pass, and a PowerPC architecture is refused even on those; each refusal
   * ends the process.
   */
  private void checkOS() {
    if (Util.isWindows() || Util.isMac()) {
      logger.debug("OS=" + Util.OS_NAME);
    } else {
      System.out.println(Util.OS_NAME);
      trulyfatalError(STR_OS_NOT_SUPPORTED);
    }
    if (Util.isPowerPC())
      trulyfatalError(STR_PPC_NOT_SUPPORTED);
  }

  /**
   * Logs, prints and shows a modal dialog before exiting with status 1, so callers never continue
   * past it.
   */
  public static void trulyfatalError(final String msg) {
    logger.fatal(msg);
    System.out.println(msg);
    JOptionPane.showMessageDialog(null, msg);
    System.exit(1);
  }

  /**
   * Unlike trulyfatalError, this returns to the caller: on Mac the message only goes to standard
   * output, elsewhere a dialog is shown.
   */
  public static void fatalError(final String msg) {
    logger.fatal(msg);
    if (Util.isMac())
      System.out.println(msg);
    else
      JOptionPane.showMessageDialog(null, msg);
  }

  /**
   * Qt keeps override cursors on a stack, so each call must be matched by a normalCursor call to
   * restore the previous cursor.
   */
  public static void waitCursor() {
    QApplication.setOverrideCursor(new QCursor(
        Qt.CursorShape.WaitCursor));
  }

  public static void normalCursor() {
    QApplication.restoreOverrideCursor();
  }
  
  /**
   * Both product-type checks delegate to ProductInfo using the tinyurl of the info chosen in
   * readProperties, so they require readProperties to have run.
   */
  public static boolean isContentaAudioConverter() {
    return com.lanvevex.commons.products.ProductInfo.isContentaAudioConverter(info.tinyurl);
  }

  public static boolean isContentaVideoConverter() {
    return com.lanvevex.commons.products.ProductInfo.isContentaVideoConverter(info.tinyurl);
  }

  /**
   * Matches the tinyurl exactly against a fixed string; any other product, including one with a
   * null tinyurl, gives false.
   */
  public static boolean isContentaImages2PDF() {
    return "images2pdf.example".equals(info.tinyurl);
  }

  public static boolean isContentaImages2EPS() {
    return "images2eps.example".equals(info.tinyurl);
  }
  
}
