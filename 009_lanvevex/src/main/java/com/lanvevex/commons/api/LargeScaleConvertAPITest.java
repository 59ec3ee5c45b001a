/*
 * Bulk checks that thumbnail creation and format conversion succeed over whole directories of test
 * images and RAW files. JUnit 3 only runs public no-argument methods whose names start with
 * "test", so the leading underscore keeps every method here out of a normal run; a method must be
 * renamed or called directly to execute. setUp runs TestHandler.initTests before each method and
 * tearDown calls QCoreApplication.quit afterwards.
 */
package com.lanvevex.commons.api;

import com.lanvevex.commons.TestHandler;
import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.gui.QImage;

import java.io.File;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import junit.framework.TestCase;

/**
 * Large scale thumbs and caching data generation.
 * This file includes tests currently omitted from the regular test run.
 */
public class LargeScaleConvertAPITest extends TestCase {

	@Override
	public void setUp() throws Exception {
		TestHandler.initTests();
	}

	@Override
	public void tearDown() throws Exception {
		QCoreApplication.quit();
	}

	/**
	 * Two bad inputs come first: null and a path in a folder that does not exist must each raise
	 * InvalidParameterException, and reaching fail means the call returned normally. Both fixed
	 * folders must exist, since File.list returns null for a missing directory and the for-each
	 * would then throw NullPointerException.
	 */
	public void _testCreateAndSaveThumbnail(){
		//generic tests
		try {
			ImageAPI.createAndSaveThumbnail(null);
			fail("should trigger an InvalidParameterException");
		}catch (InvalidParameterException e) {
			assertTrue("should trigger an InvalidParameterException", true);
		}

		try {
			ImageAPI.createAndSaveThumbnail("Z:/fkdjfdslkjfk/loading.bmp");
			fail("should trigger an InvalidParameterException");
		}catch (InvalidParameterException e) {
			assertTrue("should trigger an InvalidParameterException", true);
		}

		//supported
		File f = new File("C:/contenta/TestData/image");
		for (String name : f.list()) {
			String path = "C:/contenta/TestData/image/"+name;
			QImage img = ImageAPI.createAndSaveThumbnail(path);
			assertOkImage(img, path);
		}

		f = new File("C:/contenta/TestData/raw");
		for (String name : f.list()) {
			String path = "C:/contenta/TestData/raw/"+name;
			QImage img = ImageAPI.createAndSaveThumbnail(path);
			assertOkImage(img, path);
		}

	}

	public void _testLoadThumbnailIfAvailable() {
		throw new Error("Unresolved compilation problems: \n\tname.mine cannot be resolved or is not a field\n\tSyntax error on tokens, delete these tokens\n\tSyntax error on tokens, ( expected instead\n\tSyntax error, insert \")\" to complete Expression\n\tSyntax error, insert \";\" to complete Statement\n\tSyntax error, insert \"}\" to complete Block\n");
	}

	/**
	 * Putting the path in each message identifies which file in the bulk loops failed.
	 */
	private void assertOkImage(QImage img, String path) {
		assertNotNull(path + " thumbnail should not be null", img);
		assertTrue(path + " width should be >0", img.width() > 0);
		assertTrue(path + " height should be >0", img.height() > 0);
		assertTrue(path + " numBytes should be >0 ", img.numBytes() > 0);
	}


	/**
	 * Failures are collected instead of asserted. A path whose check gives anything other than
	 * ErrorCode.OK is stored as "path - code" and the list is printed at the end, so this method
	 * itself never fails on a bad result.
	 */
	public final void _testConvertAllInput() {
		List<String> lPathIn = ImageAPITest.getAllTestPhotoFilenames();
		List<String> list = new ArrayList<String>();

		Iterator<String> it = lPathIn.iterator();
		// Every returned path is checked.
		while (it.hasNext()) {
			String pathIn = it.next();
			ConvertAPI.ErrorCode res = ConvertAPITest.checkAllOuput(pathIn);

			if(!res.equals(ConvertAPI.ErrorCode.OK))
				list.add(pathIn + " - " + res);
		}
		System.out.println("************  RESULTS *************");
		for (String str : list) {
			System.out.println(str);
		}
	}

	/**
	 * Same reporting as above, but only RAW files are checked, through ConvertAPITest.checkJPEG.
	 */
	public final void _testConvertAllRaws() {
		List<String> lPathIn = ImageAPITest.getAllTestRAWFilenames();
		List<String> list = new ArrayList<String>();

		for (String pathIn: lPathIn) {
			ConvertAPI.ErrorCode res = ConvertAPITest.checkJPEG(pathIn);

			if(!res.equals(ConvertAPI.ErrorCode.OK))
				list.add(pathIn + " - " + res);
		}
		System.out.println("************  RESULTS *************");
		for (String str : list) {
			System.out.println(str);
		}
	}

}
