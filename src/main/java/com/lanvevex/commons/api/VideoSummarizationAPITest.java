/*
 * JUnit 3 test case for VideoSummarizationAPI. setUp prepares the environment through TestHandler
 * before each test, and tearDown quits the Qt core application afterwards.
 */
package com.lanvevex.commons.api;

import com.lanvevex.commons.TestHandler;
import com.lanvevex.commons.parameters.SummarizeParameters;
import com.trolltech.qt.core.QCoreApplication;

import junit.framework.TestCase;

public class VideoSummarizationAPITest extends TestCase {

	@Override
	public void setUp() throws Exception {
		TestHandler.initTests();
	}

	@Override
	public void tearDown() throws Exception {
		QCoreApplication.quit();
	}

	public final void testSummarize() {
	}
	
	private SummarizeParameters prepareParamsData() {
		SummarizeParameters paramsData = new SummarizeParameters();		
		paramsData.format = "jpg";
		paramsData.outputdir = null;
		paramsData.widthThumbnail = 320;
		paramsData.heightThumbnail = 240;
		// Math.random() is below 1, so the scale lands in 0 to 99.
		paramsData.scale = (int)(Math.random() * 100);
		return paramsData;
	}

	public final void testDoMultiScaleGroupingExists() {
		fail("Not yet implemented");
	}

}
