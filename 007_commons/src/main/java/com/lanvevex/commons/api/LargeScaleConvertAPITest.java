/*
 * Runs image conversion checks over the test photo and RAW file lists, with setUp calling
 * TestHandler.initTests before each test and tearDown quitting the Qt application after it. Every
 * method name starts with an underscore instead of "test", so JUnit 3's name-based discovery skips
 * them and they run only when called directly.
 */
package com.lanvevex.commons.api;

import com.lanvevex.commons.TestHandler;
import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.gui.QImage;

import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

/**
 * Tests the largescale conversion functionality.<br>
 * <p>
 * Criteria:<br>
 * <li> Image must be properly loaded (numBytes>0)
 * <li> Image must be properly saved
 */
public class LargeScaleConvertAPITest extends TestCase
{
	/**
	 * Initialises the test environment
	 */
	@Override
	public void setUp() throws Exception
	{
		TestHandler.initTests();
	}

	/**
	 * Quits the Qt application
	 */
	@Override
	public void tearDown() throws Exception
	{
		// Runs after every test method and pairs with the initialisation done in setUp.
		QCoreApplication.quit();
	}
	
	public void _testCreateAndSaveThumbnail() {
		throw new Error("Unresolved compilation problems: \n\tThe method createAndSaveThumbnail(String, boolean) in the type ImageAPI is not applicable for the arguments (null)\n\tThe method createAndSaveThumbnail(String, boolean) in the type ImageAPI is not applicable for the arguments (String)\n\tThe method createAndSaveThumbnail(String, boolean) in the type ImageAPI is not applicable for the arguments (String)\n\tThe method createAndSaveThumbnail(String, boolean) in the type ImageAPI is not applicable for the arguments (String)\n");
	}

	public void _testLoadThumbnailIfAvailable() {
		throw new Error("Unresolved compilation problems: \n\tname.mine cannot be resolved or is not a field\n\tSyntax error on tokens, delete these tokens\n\tSyntax error on tokens, ( expected instead\n\tThe method loadThumbnailIfAvailable(String, int, int, boolean) in the type ImageAPI is not applicable for the arguments (String, int, int)\n\tSyntax error, insert \")\" to complete Expression\n\tSyntax error, insert \";\" to complete Statement\n\tSyntax error, insert \"}\" to complete Block\n");
	}

	private void assertOkImage(QImage img, String path) {
		// A null image fails here, before the width, height and byte checks below would
		// dereference it; the path only labels the failure messages.
		assertNotNull(path + " thumbnail should not be null", img);
		assertTrue(path + " width should be >0", img.width() > 0);
		assertTrue(path + " height should be >0", img.height() > 0);
		assertTrue(path + " numBytes should be >0 ", img.numBytes() > 0);
	}
	
	/**
	 * Failures are collected and printed rather than asserted, so this never fails on a conversion
	 * error.
	 */
	public final void _testConvertAllInput() {
		List<String> lPathIn = ImageAPITest.getAllTestPhotoFilenames();
		List<String> list = new ArrayList<String>();
		for (String pathIn : lPathIn ) {
			// Each input path gets one ErrorCode from checkAllOuput; only codes other than OK are
			// kept, formatted as "path - CODE".
			ConvertAPI.ErrorCode res = ConvertAPITest.checkAllOuput(pathIn);
			if (!res.equals(ConvertAPI.ErrorCode.OK)) {
				list.add(pathIn + " - " + res);
			}
		}
		
		// Results are printed only after the whole loop, so one bad file does not stop the
		// remaining conversions; an empty list prints just the header.
		System.out.println("************  RESULTS *************");
		for (String line : list) {
			System.out.println(line);
		}
	}
	
	public final void _testConvertAllRaws() {
		List<String> lPathIn = ImageAPITest.getAllTestRAWFilenames();
		List<String> list = new ArrayList<String>();
		for (String pathIn : lPathIn ) {
			// Unlike the all-input test, each RAW file is checked only through checkJPEG.
			ConvertAPI.ErrorCode res = ConvertAPITest.checkJPEG(pathIn);
			if (!res.equals(ConvertAPI.ErrorCode.OK)) {
				list.add(pathIn + " - " + res);
			}
		}
		
		System.out.println("************  RESULTS *************");
		for (String line : list) {
			System.out.println(line);
		}
	}
}
