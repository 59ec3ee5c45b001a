/*
 * Starts a desktop converter application: main fills the static product descriptor and edition
 * flags from the bundled properties file, refuses a second instance through a lock named after the
 * product, then hands off to run. run initializes Qt, checks the operating system, takes the
 * install directory and language from the registry on Windows or from the first argument
 * elsewhere, loads configuration and translations, checks registration and shows MainUI.
 * Command-line arguments reach the window only once the event loop is running, and when the loop
 * ends the settings are saved and the process exits. The static info field is read by nearly every
 * method here, so readProperties must run before any of them.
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
import com.trolltech.qt.gui.QPlastiqueStyle;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class Main {

    /**
     * Edition flag, set by readProperties: false only when the "version" property is "premium".
     * When it is false, run also asks the window to check registration.
     */
    public static boolean isFree = true;
    /**
     * Set only for the "images2pdf_sandis" product value, together with the same flag on the
     * descriptor.
     */
    public static boolean isSandis = false;
    public static String language = "en";
    public static final String versionCurrent = "5.991";
    /**
     * Product descriptor shared by the whole class; it is null until readProperties assigns it,
     * and later sets its source field.
     */
    public static ProductInfo info ;
    private final static Logger logger = Logger.getLogger(Main.class);
    /**
     * Worker count clamped to the range 1 to 4, e.g. 8 reported processors give 4 and 2 give 2.
     */
    public static final int NB_PROCESSORS = Math.min(Math.max(1, Runtime.getRuntime().availableProcessors()), 4);
    
    public static final String STR_FATAL="Fatal error";
    public static final String STR_ERROR="Error";
    public static final String STR_WARNING="Warning";
    public static final String STR_INFORMATION="Information";
    private final static String STR_OS_NOT_SUPPORTED = "Sorry but your operating system is not supported.";
    private final static String STR_PPC_NOT_SUPPORTED = "Sorry but your architectecture is PPC and it is not supported.";
    private final static String STR_REBOOT               = "Rebooting your system or reinstalling contenta might solve the problem, otherwise contact your system administrator.";
    private final static String STR_INSTALL_DIR_IS_NOT_SET = "Registry key INSTALL_DIR is not set. "+STR_REBOOT;
    
    /**
     * Taken from the registry on Windows, otherwise from args[0], then handed to CommonConfig.
     */
    private String INSTALL_DIR;
    /**
     * Only filled on Windows; elsewhere it stays null when passed to LanguageChooser.
     */
    private String LANGUAGE;
    
    /**
     * Returns the absolute gap in whole seconds, truncated toward zero, so argument order does not
     * matter, e.g. two times 2999 ms apart give 2.
     */
    public static long getElapsedSeconds(GregorianCalendar g1,GregorianCalendar g2 ) {
        Date d1 = g1.getTime();
        Date d2 = g2.getTime();
        long d1ms = d1.getTime();//number of milliseconds since January 1, 1970, 00:00:00 GMT
        long d2ms = d2.getTime();
        long elapsedsec = Math.abs(d2ms-d1ms)/1000;
        return elapsedsec;                
     }
    
    public static void main(String[] args) {
    	System.out.println(Runtime.getRuntime().availableProcessors());
    	logger.debug("readProperties");
    	// Must come first, because info is only assigned inside readProperties and is read right
    	// below.
    	readProperties();
    	//if another instance is already running, this instance exits
        String str_name = info.name();
        logger.debug("name: " + str_name);
        // Colons, slashes, backslashes and spaces are removed so the name can serve as a lock
        // name, e.g. "A: B/C" becomes "ABC"; the pattern "\\\\" is a regex matching one backslash.
        String str_name_without_multibyte_spaces = str_name.replaceAll(":", "");
        str_name_without_multibyte_spaces = str_name_without_multibyte_spaces.replaceAll("/", "");
        str_name_without_multibyte_spaces = str_name_without_multibyte_spaces.replaceAll("\\\\", "");
        str_name_without_multibyte_spaces = str_name_without_multibyte_spaces.replaceAll(" ", "");
    	JustOneLock justonelock = new JustOneLock(str_name_without_multibyte_spaces);
    	// On a second launch a dialog is shown only on Windows, then the process exits with status
    	// 0.
    	if (justonelock.isAppActive()) {
    		logger.debug("Already active.");
            if (Util.isWindows()) {
            	JOptionPane.showMessageDialog(null, "One instance of "+info.name()+" is already active. Terminating this instance.");
            }
            System.exit(0);
            return;
    	}

    	logger.debug("start Main");
    	new Main().run(args);
    }

    public void run(String[] args) {
	    logger.debug("QApplication.initialize");
	    try {
	    	// Any Throwable here, including native load errors, ends the process through
	    	// trulyfatalError after its message is passed to Util.deleteTempQtJambi.
	    	QApplication.initialize(args);
	    } catch(Throwable t) {
	    	logger.debug(t.getMessage());
	    	t.printStackTrace();
	    	Util.deleteTempQtJambi(t.getMessage());
	    	trulyfatalError(STR_FATAL + ": " + t.getMessage() + "\n" + STR_REBOOT);
	    }
	    if (Util.isMac()) {
	    	QCoreApplication.setOrganizationDomain("com.lanvevex-software");//note reversed syntax!!
	    }

	    logger.debug("checkOS");
	    // Runs before any configuration is read, so an unsupported system or PowerPC exits without
	    // touching settings.
	    checkOS();
	    if (Util.isWindows()) {
	    	logger.debug("checkRegistry");
	        Map<String, String> skeys = Util.checkRegistry(info);
	        INSTALL_DIR = skeys.get("INSTALL_DIR");
	        LANGUAGE = skeys.get("LANGUAGE");
	    } else {
	    	// Outside Windows the install directory must be given as the first command-line
	    	// argument.
	    	INSTALL_DIR = args[0];
	    }

	    logger.debug("setInstallDir");
	    CommonConfig.instance().setInstallDir(INSTALL_DIR);
	    logger.debug("ConverterConfig.readProperties");
	    // ConverterConfig and CommonConfig both read from the same registryDir of the product
	    // descriptor.
	    ConverterConfig.getInstance().readProperties(Main.info.registryDir);
	    logger.debug("CommonConfig.readProperties");
	    boolean b_read_properties = CommonConfig.instance().readProperties(Main.info.registryDir, versionCurrent);
	    // A false result from CommonConfig.readProperties makes the user pick a language, with the
	    // registry value as the starting point.
	    if (b_read_properties == false) {
    		LanguageChooser.run(info, LANGUAGE);
	    }
	    
	    
	    // Translations load after the optional chooser, so they use the language it may have just
	    // set.
	    T.loadProperties(CommonConfig.instance().language());
		logger.debug("checkForRegistration");
	    RegistrationUtil.checkForRegistration(info);
	    
	    logger.debug("new MainUI();");
	    MainUI converter = new MainUI();	    
 	    logger.debug("show()");
	    converter.setWindowTitle(Main.info.name());
	    converter.setWindowIcon(new QIcon(Icons.WINDOW_ICON(Main.info.tinyurl)));
	    converter.show();
	    logger.debug("checkUpdate");
	    // The update check receives the window that has just been shown.
	    checkUpdate(converter);
	    if (!isFree) {
	    	logger.debug("checkForRegistration()");
	    	converter.checkForRegistration();
	    }
	    
	    logger.debug("interpretArgs()");

	    // Deferred with invokeLater, so the arguments are handled only after exec below starts the
	    // event loop and the window is visible.
	    QApplication.invokeLater(new Runnable() {
	        public void run() {
	            converter.interpretArgs(args);
	        }
	    });

	    logger.debug("exec()");
	    // Blocks until the application quits; the shutdown steps below run only after that.
	    QApplication.exec();
	    // Settings are saved before the API instances are killed and the process exits with status
	    // 0.
	    CommonConfig.instance().saveProperties(Main.info.registryDir);
		QCoreApplication.quit();
		ExternalAPI.killAll(); // kill all API instances 
	    System.exit(0);

    }

    
    /**
     * Read contenta.properties and set the product info, edition and source.
     */
    protected static void readProperties() {
    	// Fills the static product info from the bundled properties file. If the file is missing,
    	// startup ends with a fatal error.
    	logger.debug("loadProperties()");
    	Properties properties = PropertyLoader.loadProperties("contenta.properties");
    	logger.debug("loadProperties() done.");
    	if (properties == null) {
    		logger.debug("properties null.");
    		trulyfatalError("contenta.properties could not be read. "+STR_REBOOT);
    		return;
    	}
		Set keys = properties.keySet();
		for(Iterator i = keys.iterator(); i.hasNext(); ) {
			String key = (String)i.next();
			String value = (String)properties.get(key);
			logger.debug("readProperties: " + key + " - " + value);
			// Any value other than "premium" keeps the free edition.
			if ("version".equals(key)) {
				if ("premium".equals(value)) {
					isFree = false;
				} else {
					isFree = true;
				}
			}
			// Each known product value picks one ProductInfo factory, given the current version
			// and edition; an unmatched value leaves info unchanged.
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
					info = ProductInfo.getContentaImages2PDF(versionCurrent, isFree);
					isSandis = true;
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
		// A second pass sets source only after the first loop has created the descriptor.
		keys = properties.keySet();
		for(Iterator i = keys.iterator(); i.hasNext(); ) {
			String key = (String)i.next();
			String value = (String)properties.get(key);
			if ("source".equals(key)) {
				Main.info.source = value;
			}
		}
		// An empty source falls back to an edition code: "ba" for free, "pr" for paid.
		if ("".equals(Main.info.source)) {
			if (isFree) {
				Main.info.source = "ba";
			} else {
				Main.info.source = "pr";
			}
		}
		logger.debug("readProperties done: " + Main.info.source);
	}

    private void checkUpdate(MainUI converter) {
        CheckUpdate.isUpdateAvailable(converter, info);
    }

    /**
     * Only Windows and Mac are supported, PowerPC is not.
     */
    private void checkOS() {
        // Only Windows and Mac pass; any other system name is printed and the process exits.
        if (!Util.isWindows() && !Util.isMac()) {
        	System.out.println(Util.OS_NAME);
            trulyfatalError(STR_OS_NOT_SUPPORTED);
        } else {
        	logger.debug("OS="+Util.OS_NAME);
        }
        // Checked separately, so PowerPC is rejected even on Mac.
        if (Util.isPowerPC()) {
            trulyfatalError(STR_PPC_NOT_SUPPORTED);
        }
        // On Windows 8 the Plastique style replaces the default Qt style.
        if (Util.isWindows8()) {
        	QApplication.setStyle(new QPlastiqueStyle());
        }
    }
    
    /**
     * Logs, prints, shows a modal dialog, then exits with status 1, so callers never continue
     * after it.
     */
    public static void trulyfatalError(String message) {
    	logger.fatal(message);
		System.out.println(message);
    	JOptionPane.showMessageDialog(null, message);
    	System.exit(1);
    }
    
    /**
     * Does not exit: on Mac the message goes to standard output, elsewhere to a modal dialog.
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
	 * Qt keeps a stack of override cursors, so each call must be matched by one normalCursor call.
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
	
	/**
	 * An exact match on the product's tinyurl decides; the next two methods follow the same rule.
	 */
	public static boolean isContentaImages2PDF() {
		if ("contenta-images2pdf.com".equals(info.tinyurl)) {
			return true;
		}
		return false;
	}

	public static boolean isContentaImages2EPS() {
		if ("contenta-images2eps.com".equals(info.tinyurl)) {
			return true;
		}
		return false;
	}
	public static boolean isContentaImages2SVG() {
		if ("contenta-images2svg.com".equals(info.tinyurl)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Builds one domain per prefix around a fixed pattern and compares it with info.tinyurl; the
	 * empty first prefix yields the pattern with nothing inserted.
	 */
	public static boolean isContentaPhotoConverter() {
		String [] saPrefixes = {"", "3fr", "arw", "cr2", "dng", "mrw", "nef", "orf", "pcd", "pef", "ptx", "raf", "rw2", "sr2", "thm"};
		int nLoop = saPrefixes.length;
		String sValue = "";
		for (int n = 0; n < nLoop; n++) {
			String sPrefix = saPrefixes[n];
			sValue = "contenta-"+sPrefix+"converter.com";
			if (sValue.equals(info.tinyurl)) {
				return true;
			}		
		}
		return false;
	}
}
