/*
 * JUnit fixture that runs TestHandler's setup before each test and quits the Qt core application
 * after each one.
 */
package com.lanvevex.commons.util;

import com.lanvevex.commons.TestHandler;
import com.trolltech.qt.core.QCoreApplication;

import junit.framework.TestCase;

public class ErrorUtilTest extends TestCase {

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		TestHandler.initTests();
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
		QCoreApplication.quit();
	}

}
