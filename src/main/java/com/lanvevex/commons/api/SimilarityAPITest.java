/*
 * Checks SimilarityAPI.compareImages on a JPEG and a GIF loaded from a fixed test folder after
 * TestHandler.initTests.
 */
package com.lanvevex.commons.api;

import com.lanvevex.commons.TestHandler;
import com.trolltech.qt.gui.QImage;

import junit.framework.TestCase;

public class SimilarityAPITest extends TestCase {

	protected void setUp() throws Exception {
		super.setUp();
		TestHandler.initTests();
	}

	protected void tearDown() throws Exception {
		super.tearDown();
	}

	//improve tests (both gray pictures should be considered the same)
	public final void testCompareImages() {
		QImage img1 = new QImage("C:/contenta/TestData/image/loading.jpg");
		QImage img2 = new QImage("C:/contenta/TestData/image/loading.gif");
		
		// A null image on either side must surface as NullPointerException from the histogram
		// step.
		try {//null param
			SimilarityAPI.compareImages(img1, null);
			fail("should trigger NPE");
		}catch (NullPointerException e) {
			//OK
		}

		try {
			SimilarityAPI.compareImages(null, img2);
			fail("should trigger NPE");
		}catch (NullPointerException e) {
			//OK
		}

		
		// The score for this pair must fall strictly between 0.0 and 1.0, so an exact 0.0 or 1.0
		// fails the test.
		assertTrue(SimilarityAPI.compareImages(img1, img2) < 1.0);
		assertTrue(SimilarityAPI.compareImages(img1, img2) > 0.0);
	}

}
