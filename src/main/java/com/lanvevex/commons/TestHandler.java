package com.lanvevex.commons;

import com.trolltech.qt.gui.QApplication;

/**
 * Class changes settings when doing advanced tests like performance tests and automatic tests.
 */
public class TestHandler
{
	/**
	 * Global switch read elsewhere. Both init methods set it to true, and nothing here resets it.
	 */
	public static boolean isForTest = false;  // false for the release situation!!
	
	public static final String THUMBS_TEST = "C:/thumbs_test";  // for unit tests
	public static final String THUMBS_PERF = "C:/thumbs_perf";  // for performance tests

	public static final String INSTALL_DIR_TEST = "c:/contenta test";
	public static final String INSTALL_DIR_PERFORMANCE = "c:/contenta_perf";
	
	//	======================================================================
	public static void initTests()
	{
		TestHandler.isForTest = true;
		CommonConfig instance = CommonConfig.instance();
		// Set before any tempFolder() call so the lazy default is never computed. tempFolder()
		// will still create this directory if it is missing.
		instance.setTempFolder(THUMBS_TEST);
		String FILENAME_PROPERTIES = "c:/contenta test/contenta.ini";
		instance.setInstallDir(INSTALL_DIR_TEST);
		
		// initialize Qt if no application is running yet
		if(QApplication.instance()==null)
			QApplication.initialize(new String[]{});
	}
	
	//	======================================================================
	public static void initPerformance()
	{
		TestHandler.isForTest = true;
		CommonConfig instance = CommonConfig.instance();
		// Same sequence as initTests, with the performance folders.
		instance.setTempFolder(THUMBS_PERF);
		String FILENAME_PROPERTIES = "c:/contenta_perf/contenta.ini";
		instance.setInstallDir(INSTALL_DIR_PERFORMANCE);
		
		// initialize Qt if no application is running yet
		if(QApplication.instance()==null)
			QApplication.initialize(new String[]{});
	}
}
