/*
 * Starts the desktop converter: main reads the bundled properties file to choose the ProductInfo
 * and free or premium mode, exits if another instance holds the lock named after the product, and
 * otherwise calls run. run initialises QtJambi, rejects unsupported systems, resolves the install
 * dir and language, configures CommonConfig and ConverterConfig, offers a language choice when the
 * saved settings report an improper install, loads translations, checks registration, shows MainUI
 * and queues argument handling before entering the Qt event loop. When the loop ends it saves
 * settings and exits the JVM. The static info, isFree and isSandis are set by readProperties and
 * read by other code.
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
import java.util.Set;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class Main
{

    /**
     * Set from the "version" key: "premium" makes it false, any other value true; stays true when
     * the key is absent.
     */
    public static boolean isFree = true;

    /**
     * True only when the product key is images2pdf_sandis.
     */
    public static boolean isSandis = false;

    public static String language = "en";

    public static final String versionCurrent = "5.4";

    public static ProductInfo info;

    private static final Logger logger = Logger.getLogger(Main.class);

    /**
     * Processor count clamped to 1..8: 16 cores gives 8, 4 cores gives 4.
     */
    public final static int NB_PROCESSORS = Math.min(Math.max(1, Runtime
        .getRuntime().availableProcessors()), 8);

    public final static String STR_FATAL = "Fatal error";

    public final static String STR_ERROR = "Error";

    public final static String STR_WARNING = "Warning";

    public final static String STR_INFORMATION = "Information";

    private final static String STR_OS_NOT_SUPPORTED = "Sorry but your operating system is not supported.";

    private final static String STR_PPC_NOT_SUPPORTED = "Sorry but your architectecture is PPC and it is not supported.";

    private final static String STR_REBOOT = "Rebooting your system or reinstalling contenta might solve the problem, "
        + "otherwise contact your system administrator.";

    private final static String STR_INSTALL_DIR_IS_NOT_SET = "Registry key INSTALL_DIR is not set. "
        + STR_REBOOT;

    /**
     * Filled by run from the registry on Windows or from args[0] otherwise.
     */
    private String INSTALL_DIR;

    /**
     * Set only on Windows; elsewhere it is still null when passed to LanguageChooser.run.
     */
    private String LANGUAGE;

    /**
     * Absolute difference in whole seconds, truncated: 1999 ms apart gives 1, in either argument
     * order.
     */
    public static long getElapsedSeconds(GregorianCalendar gc1,
        GregorianCalendar gc2)
    {
        Date d1 = gc1.getTime();
        Date d2 = gc2.getTime();
        long milli1 = d1.getTime();
        long milli2 = d2.getTime();
        long diff = Math.abs(milli2 - milli1);
        long diffSeconds = diff / 1000;
        return diffSeconds;
    }

    public static void main(final String[] args)
    {
        logger.debug("readProperties");
        // Must come first: the lock name below and everything in run use info.
        readProperties();
        // Replacing colons, forward slashes and backslashes with underscores keeps separator
        // characters out of the lock name; the four-backslash literal is a regex matching one
        // backslash.
        String Name = info
            .name()
            .replaceAll(":", "_")
            .replaceAll("/", "_")
            .replaceAll("\\\\", "_");
        JustOneLock justOnelock = new JustOneLock(Name);

        // A second instance exits with status 0, and only on Windows shows a message box first.
        if (justOnelock.isAppActive())
        {
            System.out.println("Already active.");
            if (Util.isWindows())
            {
                JOptionPane
                    .showMessageDialog(null, "One instance of "
                        + info.name()
                        + " is already active. Terminating this instance.");
            }
            System.exit(0);
        } else
        {
            new Main().run(args);
        }

    }

    public void run(final String[] args)
    {
        logger.debug("QApplication.initialize");
        try
        {
            // Failure is logged, stale QtJambi temp folders are removed, and startup is aborted.
            QApplication.initialize(args);
        } catch (Throwable e)
        {
            logger.debug(e.getMessage());
            e.printStackTrace();
            Util.deleteTempQtJambi(e.getMessage());
            // trulyfatalError ends the JVM, so run never continues past a failed Qt
            // initialisation.
            trulyfatalError(STR_FATAL + ": " + e.getMessage() + "\n" + STR_REBOOT);
        }

        if (Util.isMac())
            QCoreApplication.setOrganizationDomain("com.lanvevex-software");

        // Get the INSTALL_DIR from the registry
        logger.debug("checkOS");
        // checkOS exits unless the system is Windows or Mac and not PowerPC, so the else branch
        // below runs only on Mac.
        checkOS();
        if (Util.isWindows())
        {
            logger.debug("checkRegistry");
            Map<String, String> map = Util.checkRegistry(info);
            INSTALL_DIR = map.get("INSTALL_DIR");
            LANGUAGE = map.get("LANGUAGE");
        } else
        {
            // On Mac the install dir must be the first command-line argument; with no arguments
            // this line throws ArrayIndexOutOfBoundsException.
            INSTALL_DIR = args[0];
        }

        logger.debug("setInstallDir");

        CommonConfig.instance().setInstallDir(INSTALL_DIR);
        CommonConfig.instance().setTempFolder(
            CommonConfig.createTempString(info.name));

        logger.debug("ConverterConfig.readProperties");
        ConverterConfig.getInstance().readProperties(info.registryDir);

        logger.debug("CommonConfig.readProperties");
        boolean installed_properly = CommonConfig.instance()
            .readProperties(info.registryDir, versionCurrent);
        // A false result leads to the language chooser, the download-success page opened in
        // CommonConfig's language, and a save of the settings; T.loadProperties runs after this
        // block, so it reads the language that was just saved.
        if (!installed_properly)
        {
            LanguageChooser.run(info, LANGUAGE, false);
            Util.openLink(info.getDownloadSuccessURL(
                CommonConfig.instance().language()));
            CommonConfig.instance().saveProperties(info.registryDir);
        }

        // Initialize the user language configuration
        T.loadProperties(CommonConfig.instance().language());

        logger.debug("checkForRegistration");
        // Runs for every edition; premium builds get a second check through MainUI below.
        RegistrationUtil.checkForRegistration(info);

        logger.debug("new MainUI();");
        final MainUI converter = new MainUI();
        logger.debug("show()");
        converter.setWindowTitle(info.name());

        // The classpath: prefix makes QtJambi load the icon from the classpath rather than the
        // file system.
        converter.setWindowIcon(new QIcon("classpath:iconshock/48/mypc_48.png"));
        converter.show();

        logger.debug("checkUpdate");
        checkUpdate(converter);

        if (!isFree)
        {
            logger.debug("checkForRegistration()");
            converter.checkForRegistration();
        }

        logger.debug("interpretArgs()");

        // Queued with invokeLater so MainUI handles the arguments from inside the event loop, once
        // exec below starts processing events.
        QApplication.invokeLater(new Runnable() {
            public void run()
            {
                converter.interpretArgs(args);
            }
        });

        logger.debug("exec()");
        // Blocks until the Qt application quits; only then are settings saved, external work
        // stopped with ExternalAPI.killAll and the JVM ended with status 0.
        QApplication.exec();

        CommonConfig.instance().saveProperties(info.registryDir);
        QCoreApplication.quit();
        ExternalAPI.killAll();

        System.exit(0);
    }

    protected static void readProperties()
    {
        Properties prop;
        logger.debug("loadProperties()");
        // A null result is fatal; trulyfatalError exits the JVM, so prop is non-null past the
        // check.
        prop = PropertyLoader.loadProperties("contenta.properties");
        logger.debug("loadProperties() done.");
        if (prop == null)
            trulyfatalError("contenta.properties could not be read. " + STR_REBOOT);
        Set<Object> names = prop.keySet();
        String value;
        // Properties iterates in Hashtable order, which is unspecified, so when "product" is
        // reached before "version" the ProductInfo is built with the isFree value current at that
        // moment, the default true.
        for (Iterator<Object> iterator = names.iterator(); iterator.hasNext();)
        {
            String key = (String) iterator.next();
            value = (String) prop.get(key);

            if ("version".equals(key))
            {
                if ("premium".equals(value))
                    isFree = false;
                else
                    isFree = true;
            }
            if ("product".equals(key))
            {
                // A product value matching none of these branches leaves info unset.
                if ("converter".equals(value))
                    info = ProductInfo.getContentaConverter(versionCurrent, isFree);
                else if ("videoconverter".equals(value))
                    info = ProductInfo.getContentaVideoConverter(versionCurrent, isFree);
                else if ("images2pdf".equals(value))
                    info = ProductInfo.getContentaImages2PDF(versionCurrent, isFree);
                else if ("images2eps".equals(value)) info = ProductInfo.getContentaImages2EPS(versionCurrent, isFree);
                else if ("images2svg".equals(value)) info = ProductInfo.getContentaImages2SVG(versionCurrent, isFree);
                else if ("rawconverter".equals(value))
                    info = ProductInfo.getContentaRAWConverter(versionCurrent, isFree);
                else if ("svgconverter".equals(value))
                    info = ProductInfo.getContentaSVGConverter(versionCurrent, isFree);
                else if ("images2pdf_sandis".equals(value))
                {
                    // Same product info as images2pdf, with the sandis flag set both on Main and
                    // on info.
                    info = ProductInfo.getContentaImages2PDF(versionCurrent, isFree);
                    isSandis = true;
                    info.isSandis = true;
                }
                else if ("nefconverter".equals(value))
                    info = ProductInfo.getContentaNEFConverter(versionCurrent, isFree);
                else if ("orfconverter".equals(value))
                    info = ProductInfo.getContentaORFConverter(versionCurrent, isFree);
                else if ("cr2converter".equals(value))
                    info = ProductInfo.getContentaCR2Converter(versionCurrent, isFree);
                else if ("rafconverter".equals(value))
                    info = ProductInfo.getContentaRAFConverter(versionCurrent, isFree);
                else if ("pefconverter".equals(value))
                    info = ProductInfo.getContentaPEFConverter(versionCurrent, isFree);
                else if ("sidconverter".equals(value))
                    info = ProductInfo.getContentaSIDConverter(versionCurrent, isFree);
                else if ("rw2converter".equals(value))
                    info = ProductInfo.getContentaRW2Converter(versionCurrent, isFree);
                else if ("ptxconverter".equals(value))
                    info = ProductInfo.getContentaPTXConverter(versionCurrent, isFree);
                else if ("pcdconverter".equals(value))
                    info = ProductInfo.getContentaPCDConverter(versionCurrent, isFree);
                else if ("3frconverter".equals(value))
                    info = ProductInfo.getContenta3FRConverter(versionCurrent, isFree);
                else if ("arwconverter".equals(value))
                    info = ProductInfo.getContentaARWConverter(versionCurrent, isFree);
                else if ("mrwconverter".equals(value))
                    info = ProductInfo.getContentaMRWConverter(versionCurrent, isFree);
                else if ("sr2converter".equals(value))
                    info = ProductInfo.getContentaSR2Converter(versionCurrent, isFree);
                else if ("dngconverter".equals(value))
                    info = ProductInfo.getContentaDNGConverter(versionCurrent, isFree);
                else if ("thmconverter".equals(value))
                    info = ProductInfo.getContentaTHMConverter(versionCurrent, isFree);
                else if ("multipagetiff".equals(value))
                    info = ProductInfo.getContentaMultiPageTIFF(versionCurrent, isFree);
            }
        }

        // A second pass, because source is written into info, which the first pass must have
        // created; this loop and the default below both dereference it.
        for (Iterator<Object> iterator = names.iterator(); iterator.hasNext();)
        {
            String key = (String) iterator.next();
            value = (String) prop.get(key);
            if ("source".equals(key)) info.source = value;
        }
        // this is the default download platform when no source is given:
        if ("".equals(info.source))
            if(isFree)info.source = "ba";
            else info.source = "pr";
            
    }

    private void checkUpdate(MainUI converter)
    {
        CheckUpdate.isUpdateAvailable(converter, info);
    }

    private void checkOS()
    {
        // A system that is neither Windows nor Mac, or any PowerPC machine, ends the program with
        // status 1; for an unsupported OS its name is printed first.
        if (!Util.isWindows() && !Util.isMac())
        {
            System.out.println(Util.OS_NAME);
            trulyfatalError(STR_OS_NOT_SUPPORTED);
        } else
        {
            logger.debug("OS=" + Util.OS_NAME);
        }
        if (Util.isPowerPC()) trulyfatalError(Main.STR_PPC_NOT_SUPPORTED);

    }

    /**
     * Logs, prints, shows a modal dialog and exits with status 1, so it never returns; startup
     * code relies on that to stop.
     */
    public static void trulyfatalError(String errorMessage)
    {
        logger.fatal(errorMessage);
        System.out.println(errorMessage);
        JOptionPane.showMessageDialog(null, errorMessage);
        System.exit(1);
    }

    /**
     * Unlike trulyfatalError this returns to the caller; on Mac the message goes to stdout instead
     * of a dialog.
     */
    public static void fatalError(String errorMessage)
    {
        logger.fatal(errorMessage);
        if (Util.isMac()) System.out.println(errorMessage);
        else
            JOptionPane.showMessageDialog(null, errorMessage);
    }

    /**
     * Qt keeps override cursors on a stack, so each waitCursor needs a matching normalCursor to
     * bring back the previous cursor.
     */
    public static void waitCursor()
    {
        QApplication.setOverrideCursor(new QCursor(
            Qt.CursorShape.WaitCursor));
    }

    public static void normalCursor()
    {
        QApplication.restoreOverrideCursor();
    }
    
    /**
     * Identifies the edition by comparing info.tinyurl with a fixed host name, so info must
     * already be set by readProperties.
     */
    public static boolean isContentaVideoConverter(){
        return "contenta-videoconverter.com".equals(info.tinyurl);
    }
    public static boolean isContentaImages2PDF(){
        return "contenta-images2pdf.com".equals(info.tinyurl);
    }

}
