/*
 * Starts the converter desktop application. main reads the bundled properties to choose the
 * product description kept in the static info; run then starts Qt, shows a splash, checks the OS,
 * finds the install directory, loads configuration and language, and opens MainUI until the Qt
 * event loop returns, after which settings are saved and the process exits. readProperties must
 * run before run and before any product check, because all of them read info. The splash is static
 * state shared by showSplash, killSplash and a background loader thread. trulyfatalError shows a
 * dialog and exits with status 1; fatalError only reports.
 */
package com.lanvevex.converter;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.Icons;
import com.lanvevex.commons.PropertyLoader;
import com.lanvevex.commons.T;
import com.lanvevex.commons.api.ExternalAPI;
import com.lanvevex.commons.help.CheckUpdate;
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
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class Main {

  public static final String          versionCurrent = "7.1";

  private static final Logger         logger         = Logger.getLogger( Main.class );

  /**
   * Clamped to the range 1..32: a 48-core machine gives 32, and a reported 0 gives 1.
   */
  public static final int             NB_PROCESSORS = Math.min(Math.max(1, Runtime.getRuntime().availableProcessors()), 32);

  public static String                language       = "en";

  public static final String          STR_FATAL      = "Fatal error";
  public static final String          STR_ERROR      = "Error";
  public static final String          STR_WARNING    = "Warning";
  public static final String          STR_INFORMATION = "Information";

  private static final String         STR_OS_NOT_SUPPORTED = "Sorry but your operating system is not supported.";
  private static final String         STR_PPC_NOT_SUPPORTED = "Sorry but your architectecture is PPC and it is not supported.";
  private static final String         STR_REBOOT     = "Rebooting your system or reinstalling contenta might solve the problem, otherwise contact your system administrator.";
  private static final String         STR_INSTALL_DIR_IS_NOT_SET = "Registry key INSTALL_DIR is not set. " + STR_REBOOT;

  // Registry keys
  private String         INSTALL_DIR;
  /**
   * Set only on Windows from the registry result; elsewhere it stays null when passed to
   * LanguageChooserNew.
   */
  private String         LANGUAGE;

  /**
   * Null until readProperties matches a known "product" value.
   */
  public static ProductInfo info;

  /**
   * Null when no splash is shown; the deferred loader checks this before drawing.
   */
  static Splash            splash;

  /**
   * Takes the absolute difference, so argument order does not matter, and truncates to whole
   * seconds: instants 2.9 s apart give 2.
   */
  public static long getElapsedSeconds(GregorianCalendar cal1, GregorianCalendar cal2) {
    Date date1 = cal1.getTime();
    Date date2 = cal2.getTime();
    return (Math.abs(date2.getTime() - date1.getTime()) / 1000);
  }

  /**
   * Launch the application.
   */
  public static void main(String arg[]) {

    boolean preparefirststart = false;

    for (int i=0; i<arg.length; i++) {
      if ("-preparefirststart".equals(arg[i])) {
        preparefirststart = true;
      }
    }

    System.out.println("readProperties");

    // Must come before info.name() below, since info is only assigned here.
    readProperties();

    System.out.println(NB_PROCESSORS);

    final String name = info.name();

    System.out.println("name: " + name);

    name.replaceAll(":", "").replaceAll("/", "").replaceAll("\\\\", "").replaceAll(" ", "");

    Main main = new Main();
    main.run(arg);
  }


  /**
   * Scans the arguments again for -preparefirststart; the flag decides how a Qt start-up failure
   * is handled and whether the process stops right after Qt is initialized.
   */
  public void run(final String arg[]) {

    boolean preparefirststart = false;

    for (int i=0; i<arg.length; i++) {
      if ("-preparefirststart".equals(arg[i])) {
        preparefirststart = true;
      }
    }

    try {
      // The font substitutions are registered before QApplication.initialize so they are in place
      // when Qt first resolves fonts.
      if (Util.isMac() && QSysInfo.macVersion() > 10) {
        QFont.insertSubstitution(".Lucida Grande UI", "Lucida Grande");
        QFont.insertSubstitution(".Helvetica Neue DeskInterface", "Helvetica Neue");
      }
      QApplication.initialize(arg);
    }
    catch (Throwable e) {
      System.out.println(e.getMessage());
      e.printStackTrace();

      // In a normal start a failed Qt start-up removes the temporary Qt Jambi files and exits
      // fatally; with -preparefirststart the error is only printed.
      if (!preparefirststart) {
        Util.deleteTempQtJambi(e.getMessage());
        trulyfatalError(STR_FATAL + ": " + e.getMessage() + "\n" + STR_REBOOT);
      }
    }

    // A -preparefirststart run stops here with status 0 and never shows a window.
    if (preparefirststart) {
      System.exit(0);
    }

    showSplash();

    if (Util.isMac()) {
      // Spaces and hyphens are removed, so a name such as "Video Converter-X" gives
      // "VideoConverterX" in the organization domain.
      final String reverseDom =
          info.name().replaceAll(" ", "").replaceAll("-", "");
      QCoreApplication.setOrganizationDomain("com.lanvevex.software." + reverseDom);
    }

    checkOS();

    // check Registry
    if (Util.isWindows()) {

      final Map<String, String> result = Util.checkRegistry(info);
      INSTALL_DIR = result.get("INSTALL_DIR");
      LANGUAGE = result.get("LANGUAGE");
    }
    else {
      // Outside Windows the first argument is the install path; a macOS bundle path ending in
      // ".app" or ".app/" is extended to its Contents/MacOS folder, e.g. "/Applications/X.app"
      // becomes "/Applications/X.app/Contents/MacOS".
      INSTALL_DIR = arg[0];
      if (INSTALL_DIR.endsWith(".app")) {
        INSTALL_DIR += "/Contents/MacOS";
      }
      else if (INSTALL_DIR.endsWith(".app/")) {
        INSTALL_DIR += "Contents/MacOS";
      }
    }

    ConverterConfig.getInstance().readProperties(info.registryDir);
    final boolean result = CommonConfig.instance().readProperties(info.registryDir, versionCurrent);
    // A false result leads to the language chooser; the splash is hidden while the chooser is open
    // and a new one is shown afterwards.
    if (!result) {
      killSplash();
      LanguageChooserNew.run(info, LANGUAGE);
      showSplash();
    }

    // Runs after the possible language choice so T loads the strings for the language now stored
    // in CommonConfig.
    CommonConfig.instance().setInstallDir(INSTALL_DIR);
    T.loadProperties(CommonConfig.instance().language());

    RegistrationUtil.checkForRegistration(info);

    final MainUI form = new MainUI();
    form.setWindowTitle(info.name());
    form.setWindowIcon(new QIcon(Icons.WINDOW_ICON(info.tinyurl)));
    form.show();

    // The splash is disposed only after the main window is shown.
    killSplash();

    checkUpdate(form);

    form.checkForRegistration();

    // Blocks until the Qt event loop ends; the steps after it save settings, call
    // ExternalAPI.killAll, delete the thumbnail temp files and exit with status 0.
    QApplication.execStatic();

    CommonConfig.instance().saveProperties(info.registryDir);
    QCoreApplication.quit();
    ExternalAPI.killAll();

    Util.deleteThumbsTemp();

    System.exit(0);
  }


  /**
   * Safe to call repeatedly; setting splash to null also tells a pending loader runnable not to
   * draw.
   */
  static void killSplash() {
    if (splash != null) {
      splash.hide();
      splash.dispose();
      splash = null;
    }
  }


  /**
   * Copies the stream in 4 KB chunks; the nested finally closes the output file even when closing
   * the input throws. The file can be left partly written on failure, so showSplash deletes it.
   */
  static void downloadFromUrl(URL url, String localFilename) throws IOException {

    InputStream is = null;
    FileOutputStream fos = null;

    try {
      is = url.openConnection().getInputStream();
      fos = new FileOutputStream(localFilename);

      byte[] buffer = new byte[(int) 4096];
      int length;

        while ((length = is.read(buffer)) > 0) {
          fos.write(buffer, 0, length);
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
   * Each call replaces the static splash. The animation is cached in the temp folder and
   * downloaded only when missing, on a separate thread so start-up does not wait; display is
   * posted back to the Qt thread with invokeLater. Any failure leaves the splash without the
   * animation.
   */
  static void showSplash() {

    splash = new Splash();

    final Thread t = new Thread(new Runnable() {
      public void run() {

        URL url = null;

        try {
          final String loadingGifPath = CommonConfig.instance().tempFolder() + "/loading2.gif";

          if (!(new File(loadingGifPath)).exists()) {
            url = new URL("http://www." + info.tinyURL() + "/loading2.gif");
            try {
              downloadFromUrl(url, loadingGifPath);
            }
            catch (IOException e) {
              // Removes a partial download so the next start tries again instead of loading a
              // truncated file.
              new File(loadingGifPath).delete();
              throw e;
            }
          }

          QApplication.invokeLater(new Runnable() {
            public void run() {
              // killSplash may have run before this posted runnable executes.
              if (splash != null) {
                splash.load(loadingGifPath);
              }
            }
          });
        }
        catch (Exception e) {
          // too bad
        }
      }
    });

    t.start();
  }


  /**
   * The "product" key selects the ProductInfo: "converter", "videoconverter" or "audioconverter".
   * Any other value leaves info unchanged. When the properties file cannot be loaded, startup
   * ends with a fatal error.
   */
  protected static void readProperties() {

    final Properties properties = PropertyLoader.loadProperties("contenta.properties");
    if (properties == null) {
      trulyfatalError("contenta.properties could not be read. " + STR_REBOOT);
    }

    if (properties != null) {

      for (final String key : (Set<String>) (Set) properties.keySet()) {

        final String value = (String) properties.get(key);

        if ("product".equals(key)) {

          if ("converter".equals(value)) {
            info = ProductInfo.getContentaConverter(versionCurrent, false);
            continue;
          }

          if ("videoconverter".equals(value)) {
            info = ProductInfo.getContentaVideoConverter(versionCurrent, false);
            continue;
          }

          if ("audioconverter".equals(value)) {
            info = ProductInfo.getContentaAudioConverter(versionCurrent, false);
            continue;
          }

        }

      }

      // A second pass is needed because Properties key order is unspecified and "source" can only
      // be written once info exists.
      for (final String key : (Set<String>) (Set) properties.keySet()) {
        final String value = (String) properties.get(key);
        if ("source".equals(key)) {
          info.source = value;
          continue;
        }
      }

      // An empty source value defaults to "pr".
      if ("".equals(info.source)) {
        info.source = "pr";
      }

    }

  }

  private void checkUpdate(final MainUI form) {
    CheckUpdate.isUpdateAvailable(form, info);
  }

  /**
   * Only Windows and macOS pass; PowerPC is rejected afterwards even on those systems.
   */
  private void checkOS() {
      if (!(Util.isWindows() || Util.isMac())) {
        System.out.println(Util.OS_NAME);
        trulyfatalError(STR_OS_NOT_SUPPORTED);
    }
    else {
        System.out.println("OS=" + Util.OS_NAME);
      }

        if(Util.isPowerPC()){
          trulyfatalError(STR_PPC_NOT_SUPPORTED);
      }
    }

  /**
   * Logs, prints, shows a modal Swing dialog, then exits with status 1; it uses Swing so it also
   * works before Qt is initialized.
   */
  public static void trulyfatalError(final String error) {
    logger.fatal(error);

    System.out.println(error);

      JOptionPane.showMessageDialog(null, error);
      System.exit(1);
  }

  /**
   * Unlike trulyfatalError the process keeps running; on macOS the error is only printed,
   * elsewhere a dialog is shown.
   */
  public static void fatalError(final String error) {
    logger.fatal(error);

    if (Util.isMac()) {
      System.out.println(error);
    }
    else {
      JOptionPane.showMessageDialog(null, error);
    }

  }

  /**
   * Qt keeps override cursors on a stack, so each call needs a matching normalCursor.
   */
  public static void waitCursor() {
    QApplication.setOverrideCursor(new QCursor(Qt.CursorShape.WaitCursor));
  }

  public static void normalCursor() {
    QApplication.restoreOverrideCursor();
  }

  public static boolean isContentaAudioConverter() {
    return ProductInfo.isContentaAudioConverter(info.tinyurl);
  }

  public static boolean isContentaVideoConverter() {
    return ProductInfo.isContentaVideoConverter(info.tinyurl);
  }

  public static boolean isContentaImages2PDF() {
    return "contenta-images2pdf.com".equals(info.tinyurl);
  }

  public static boolean isContentaImages2EPS() {
    return "contenta-images2eps.com".equals(info.tinyurl);
  }

  public static boolean isContentaImages2SVG() {
    return "contenta-images2svg.com".equals(info.tinyurl);
  }

  /**
   * True when the product tinyurl equals the fixed prefix, one entry of the format list and the
   * fixed suffix joined together.
   */
  public static boolean isContentaPhotoConverter() {

    // product urls have the form contenta-<format>converter.com
    final String[] rawsFormats = new String[]{"", "3fr", "arw", "cr2", "cr3", "dng", "mrw", "nef", "orf", "pcd", "pef",
                                              "ptx", "raf", "rw2", "sr2", "thm",};

    for (final String format : rawsFormats) {
      if (("contenta-" + format + "converter.com").equals(info.tinyurl)) {
        return true;
      }
    }
    return false;
  }

}
