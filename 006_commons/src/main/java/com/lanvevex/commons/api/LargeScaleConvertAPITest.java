/*
 * Runs ImageAPI thumbnail calls and ConvertAPITest conversion checks over every file in the test
 * folders of ImageAPITest. Each test method starts with an underscore, so JUnit 3, which only runs
 * public methods named test..., skips them unless they are renamed. setUp initialises the test
 * environment through TestHandler before each test, and tearDown quits the Qt core application
 * after it.
 */
package com.lanvevex.commons.api;

import com.lanvevex.commons.TestHandler;
import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.gui.QImage;

import java.io.File;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Iterator;

import junit.framework.TestCase;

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
	 * First checks that a null path and a path that does not exist both raise
	 * InvalidParameterException. Then it requires a usable thumbnail for every entry in the image
	 * and RAW folders, with no filtering by file type.
	 */
	public void _testCreateAndSaveThumbnail() 
	{		
		try {
			ImageAPI.createAndSaveThumbnail(null, false);
			fail("should trigger an InvalidParameterException");
		} catch (InvalidParameterException e) {
			assertTrue("should trigger an InvalidParameterException", true);
		}		
		
		try {
			ImageAPI.createAndSaveThumbnail(ImageAPITest.NOT_EXISTING_IMAGE_FILENAME, false);
			fail("should trigger an InvalidParameterException");
		} catch (InvalidParameterException e) {
			assertTrue("should trigger an InvalidParameterException", true);
		}		
		
		File f = new File(ImageAPITest.TEST_IMAGE_FOLDER);
		for (String name : f.list())
		{
			String path = ImageAPITest.TEST_IMAGE_FOLDER+"/"+name;
			QImage img = ImageAPI.createAndSaveThumbnail(path, false);
			assertOkImage(img, path);
		}		
		
		f = new File(ImageAPITest.TEST_RAW_FOLDER);
		for (String name : f.list())
		{
			String path = ImageAPITest.TEST_RAW_FOLDER+"/"+name;
			QImage img = ImageAPI.createAndSaveThumbnail(path, false);
			assertOkImage(img, path);
		}		
	
	}

	
	public void _testLoadThumbnailIfAvailable() {
			
		File f = new File(ImageAPITest.TEST_IMAGE_FOLDER);
		for (String name : f.list())
		{
			String path = ImageAPITest.TEST_IMAGE_FOLDER+"/"+name;
			// The 20 by 20 arguments are the requested size; assertOkImage only checks that the
			// result is non-null with positive width, height and byte count.
			QImage img = ImageAPI.loadThumbnailIfAvailable(path, 20, 20, false);
			assertOkImage(img, path);
		}			
	}
	
	private void assertOkImage(QImage img, String path)
	{
		assertNotNull(path+" thumbnail should not be null",img);
		assertTrue(path+" width should be >0",img.width()>0);
		assertTrue(path+" height should be >0", img.height()>0);		
		assertTrue(path+" numBytes should be >0 ", img.numBytes()>0);	
	}
	
	
	/**
	 * Failures are collected as "path - errorCode" lines and printed at the end instead of
	 * asserted, so a conversion that returns anything but OK does not fail the test.
	 */
	public final void _testConvertAllInput() {
		
		java.util.List<String> lPathIn = ImageAPITest.getAllTestPhotoFilenames();

		java.util.List<String> list = new ArrayList<String>();
		Iterator iterator = lPathIn.iterator();
		while (iterator.hasNext()) {
			String pathIn = (String) iterator.next();
			ConvertAPI.ErrorCode res = ConvertAPITest.checkAllOuput(pathIn);
			
			if (!res.equals(ConvertAPI.ErrorCode.OK))
			{
				list.add(pathIn+" - "+res);
			}
		}
		
		System.out.println("************  RESULTS *************");
		for (String str : list)
		{
			System.out.println(str);
		}
		
	}

	
	public final void _testConvertAllRaws() {
		
		java.util.List<String> lPathIn = ImageAPITest.getAllTestRAWFilenames();

		java.util.List<String> list = new ArrayList<String>();
		for (String pathIn : lPathIn)
		{
			// Unlike the input test, RAW files are checked only with checkJPEG.
			ConvertAPI.ErrorCode res = ConvertAPITest.checkJPEG(pathIn);	
			if (!res.equals(ConvertAPI.ErrorCode.OK))
			{
				list.add(pathIn+" - "+res);
			}
		}
		
		System.out.println("************  RESULTS *************");
		for (String str : list)
		{
			System.out.println(str);
		}
		
	}
	
}
