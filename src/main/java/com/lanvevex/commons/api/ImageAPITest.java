/*
 * Unit tests for ImageAPI loading, saving, thumbnail, screen-fit and RAW calls, plus the
 * IndexingAPI indexable check, run against fixed files under C:/contenta/TestData. setUp
 * initialises the environment through TestHandler before each test, and tearDown quits the Qt core
 * application. The static list helpers at the end are also used by LargeScaleConvertAPITest to
 * pick test files by type.
 */
package com.lanvevex.commons.api;

import com.lanvevex.commons.TestHandler;
import com.lanvevex.commons.util.FileUtil;
import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.gui.QImage;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

public class ImageAPITest extends TestCase {
	
	/**
	 * Folders read by the loop tests and list helpers; testLoadImage expects every file in the
	 * image folder to load, so an unreadable file there fails it.
	 */
	public static final String TEST_IMAGE_FOLDER = "C:/contenta/TestData/image";
	public static final String TEST_RAW_FOLDER = "C:/contenta/TestData/raw";
	
	public static final String EXISTING_RAW_FILENAME = "C:/contenta/TestData/raw/DSC_1162.nef";
	public static final String LARGE_EXISTING_IMAGE_FILENAME = "C:/contenta/TestData/image/loading_large.bmp";
	public static final String EXISTING_BMP_FILENAME = "C:/contenta/TestData/image/loading.bmp";
	public static final String EXISTING_PNG_FILENAME = "C:/contenta/TestData/image/loading.png";
	public static final String EXISTING_GIF_FILENAME = "C:/contenta/TestData/image/loading.gif";
	public static final String EXISTING_JPG_FILENAME = "C:/contenta/TestData/image/loading.jpg";
	public static final String EXISTING_JPG_FILENAME2 = "C:/contenta/TestData/image/loading2.jpg";
	public static final String EXISTING_PPM_FILENAME = "C:/contenta/TestData/image/loading.ppm";
	public static final String EXISTING_JPEG2000_FILENAME = "C:/contenta/TestData/image/kissen.jp2";
	public static final String EXISTING_MOV_FILENAME = "C:/contenta/TestData/image/P1000005.MOV";
	/**
	 * These two paths are expected to be absent, so calls on them must take the missing-file
	 * branch.
	 */
	public static final String NOT_EXISTING_RAW_FILENAME = "Z:/Test images/Raws/DSC_1162.nef";
	public static final String NOT_EXISTING_IMAGE_FILENAME = "Z:/fkdjfdslkjfk/loading.bmp";

	/**
	 * Output folder for the save and load round trips; each file written there is deleted at the
	 * end of its loop step.
	 */
	public static final String C_THUMBS = "C:/thumbs_test";
	
	private java.util.List<String> lExistingImages;	
	
	@Override
	public void setUp() throws Exception {
		TestHandler.initTests();	
	}
	
	@Override
	public void tearDown() throws Exception {
		QCoreApplication.quit();	
	}
	
	
	/**
	 * Expected mapping: white balance 0 puts " -w " at the very start of the result, 1 puts " -a
	 * ", 2 puts " -r ", and 3 adds none of the three.
	 */
	public void testInterpretRAWParameters() 
	{
		ConvertParams params = new ConvertParams();
		params.useBrightness = false;
		
		params.cameraWhiteBalance = 0;
		String res = ImageAPI.interpretRAWParameters("", params);
		assertTrue(res.indexOf(" -w ")==0);
						
		params = new ConvertParams();
		params.cameraWhiteBalance = 1;
		res = ImageAPI.interpretRAWParameters("", params);
		assertTrue(res.indexOf(" -a ")==0);

		params = new ConvertParams();
		params.cameraWhiteBalance = 2;
		res = ImageAPI.interpretRAWParameters("", params);
		assertTrue(res.indexOf(" -r ")==0);
		
		// This case reuses the params object from the value-2 case, so only cameraWhiteBalance
		// changes.
		params.cameraWhiteBalance = 3;
		res = ImageAPI.interpretRAWParameters("", params);
		assertTrue(res.indexOf(" -w ")<0);
		assertTrue(res.indexOf(" -a ")<0);
		assertTrue(res.indexOf(" -r ")<0);
		
		// Test Brightness		
		params.useBrightness = true;
		// With useBrightness set, a brightness of 1.0 must appear as " -b 1.0 "; clearing the flag
		// must drop it even though brightness is still 1.0.
		params.brightness = 1.0;
		res = ImageAPI.interpretRAWParameters("", params);
		assertTrue(res.indexOf(" -b 1.0 ")>=0);	
		
		params.useBrightness = false;
		res = ImageAPI.interpretRAWParameters("", params);
		assertTrue(res.indexOf(" -b 1.0 ")<0);	
	}

	/**
	 * Round trip: saving must return 0, the reloaded image must have the same width and height,
	 * and the written file must then be deletable.
	 */
	public void testLoadSavePS() {
		QImage img = new QImage(EXISTING_PNG_FILENAME);			
		String fileName = C_THUMBS+"/test.ps";
		int res = ImageAPI.saveImage(img, fileName);
		assertEquals(fileName, 0, res);			
								
		QImage img2 = ImageAPI.loadImage(fileName, false);
		assertImageEquals(fileName, img, img2);
			
		// Delete file		
		assertTrue("deleteFile "+fileName, FileUtil.deleteFile(fileName));		
	}

	public void testLoadSaveFormats() {
		
		// Repeats the round trip for every extension in ConvertAPI.formatExt, each time starting
		// from a fresh copy of the PNG source.
		for (String ext : ConvertAPI.formatExt)
		{
			QImage img = new QImage(EXISTING_PNG_FILENAME);			
			String fileName = C_THUMBS+"/test."+ext;
			int res = ImageAPI.saveImage(img, fileName);
			assertEquals(fileName, 0, res);			
									
			QImage img2 = ImageAPI.loadImage(fileName, false);
			assertImageEquals(fileName, img, img2);
				
			// Delete file		
			assertTrue("deleteFile "+fileName, FileUtil.deleteFile(fileName));			
		}		
	}
		
	/**
	 * Only the size is compared and pixel content is not, so lossy formats can pass.
	 */
	private void assertImageEquals(String path, QImage img, QImage img2) {
		assertEquals(path+" width should be equals", img.width(), img2.width());
		assertEquals(path+" height should be equals", img.height(), img2.height());
	}

	public void testLoadImageWithNullReturn()
	{
		// With both arguments null, the call must return null rather than throw.
		QImage img = ImageAPI.loadImageWithNullReturn(null, null);
		assertNull(img);		
	}
	
	public void testLoadImage() 
	{
		
		// Unlike loadImageWithNullReturn, loadImage must give a non-null image for a null or empty
		// path.
		QImage img = ImageAPI.loadImage(null, false);
		assertNotNull(img);
		
		img = ImageAPI.loadImage("", false);
		assertNotNull(img);
		
		File f = new File(ImageAPITest.TEST_IMAGE_FOLDER);
		for (String name : f.list())
		{
			String path = TEST_IMAGE_FOLDER+"/"+name;
			img = ImageAPI.loadImage(path, false);
			assertOkImage(img, path);
			// dispose releases the native Qt image for each file before the next one is loaded.
			img.dispose();
		}		
	}
	
	public void testLoadPSD() {
		java.util.List<String> filenames = ImageAPITest.getAllPSDPhotoFilenames(); 		
		for (String path : filenames)
		{
			// Only files that ImageAPI.isPSD accepts are loaded here, each with default
			// ConvertParams.
			QImage img = ImageAPI.loadImageWithNullReturn(path, new ConvertParams());
			assertOkImage(img, path);
			img.dispose();							
		}			
	}
	
	public void testCreateImageForScreen()
	{		
		Dimension bounds = Toolkit.getDefaultToolkit().getScreenSize();
		
		try {
			ImageAPI.createImageForScreen(null);
			fail("should trigger an InvalidParameterException");
		} catch (InvalidParameterException e) {
			assertTrue("should trigger an InvalidParameterException", true);
		}	

		// The BMP is 500 by 100, smaller than the screen, so it must keep its size; the large BMP
		// must be scaled until one side equals the screen's width or height.
		QImage qimgRes = ImageAPI.createImageForScreen(EXISTING_BMP_FILENAME);		
		assertTrue("The image should stay small if the image smaller than the screen size", 
				qimgRes.width()==500 && qimgRes.height()==100);		
		qimgRes = ImageAPI.createImageForScreen(LARGE_EXISTING_IMAGE_FILENAME);		
		assertTrue("The large image should fit the screen size after transformation", 
				qimgRes.width()==bounds.width || qimgRes.height()==bounds.height);			
	}
	
	public void testCreateThumbnailWithWidthHeight()
	{
		try {
			ImageAPI.createThumbnail(null, 0, 0, false);
			fail("should trigger an InvalidParameterException");
		} catch (InvalidParameterException e) {
			assertTrue("should trigger an InvalidParameterException", true);
		}	
	
		try {
			ImageAPI.createThumbnail(NOT_EXISTING_IMAGE_FILENAME, 0, 0, false);
			fail("should trigger an InvalidParameterException");
		} catch (InvalidParameterException e) {
			assertTrue("should trigger an InvalidParameterException", true);
		}	
		
		// Negative width and height count as invalid parameters, just like a null or missing path.
		try {
			ImageAPI.createThumbnail(EXISTING_BMP_FILENAME, -1, -1, false);
			fail("should trigger an InvalidParameterException");
		} catch (InvalidParameterException e) {
			assertTrue("should trigger an InvalidParameterException", true);
		}	

		// The 500 by 100 BMP fitted into a 200 by 200 box keeps its aspect ratio: the scale is
		// 200/500 = 0.4, so the height becomes 100 × 0.4 = 40.
		QImage qres = ImageAPI.createThumbnail(EXISTING_BMP_FILENAME, 200, 200, false);		
		assertNotNull("The result should be not null if filename does exists",qres);
		assertFalse("The result should be not null if filename does exists",qres.isNull());
		assertEquals("width image should be 200", 200, qres.width());
		assertEquals("height image should be 200", 40, qres.height());	
	}

		
	public void testCheckIfImage() {
		boolean bRes = IndexingAPI.checkIfIndexable(null);
		assertFalse(bRes);

		bRes = IndexingAPI.checkIfIndexable("");
		assertFalse(bRes);
		
		// toto.jpeg need not exist, so the check is expected to decide by the name alone; null and
		// empty names are rejected.
		bRes = IndexingAPI.checkIfIndexable("toto.jpeg");
		assertEquals(true, bRes);
		
		bRes = IndexingAPI.checkIfIndexable(EXISTING_BMP_FILENAME);
		assertEquals(true, bRes);	

		bRes = IndexingAPI.checkIfIndexable(EXISTING_PNG_FILENAME);
		assertEquals(true, bRes);
	}
	

	public void testExtractImageFromRaw() {		
		String filename = EXISTING_RAW_FILENAME;
		
		ConvertParams params = new ConvertParams();
		params.temperature = 3000.0;
		// temperature is set to 3000.0 as a RAW conversion parameter, and the result must be a
		// non-empty image.
		QImage img = ImageAPI.processRAW(EXISTING_RAW_FILENAME,params);
		assertNotNull("the image should not be null", img);	
		assertOkImage(img, EXISTING_RAW_FILENAME);
	}	


	public void testExtractThumbFromRaw() {
		
	
		String filename = EXISTING_RAW_FILENAME;
		// The returned ImageWithBoolean holds the image in its img field, which is what
		// assertOkImage checks.
		ImageWithBoolean img = ImageAPI.extractThumbFromRaw(EXISTING_RAW_FILENAME, 20, 20, false);
			assertNotNull("the image should not be null", img);	
		assertOkImage(img.img, EXISTING_RAW_FILENAME);
	}
	
	public void testGetFilters() {
		List<String> lFilters = ImageAPI.getFilters();
		assertNotNull("The list of filters is null", lFilters);
	}

	public void testLoadThumbnail() 
	{	
		// Deletes the cached thumbnail of the JPG first, so loadThumbnail has to rebuild at least
		// that one; the assertion requires deleteFile to report success, so the thumbnail must
		// exist beforehand.
		String thumb_filename = IndexingAPI.getThumbnameFromFilename(EXISTING_JPG_FILENAME);
		assertTrue("deleteFile "+thumb_filename, FileUtil.deleteFile(thumb_filename));
		
		File f = new File(ImageAPITest.TEST_IMAGE_FOLDER);
		for (String name : f.list())
		{
			String path = TEST_IMAGE_FOLDER+"/"+name;
			QImage img = ImageAPI.loadThumbnail(path, false);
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
		
	
	public void testSaveAcceleratedImage() {
		
		QImage img = new QImage(EXISTING_JPG_FILENAME);			
		
		String filename = EXISTING_JPG_FILENAME2;
		
		// Any earlier copy of the target is removed, so the later exists check shows that
		// saveFreeImage wrote the file.
		File f = new File(EXISTING_JPG_FILENAME2);
		if (f.exists())
		{
			f.delete();
		}
		
		int quality = 100;
		float gamma = 1.0f;
		// A return value of 0 counts as success.
		int res = ImageAPI.saveFreeImage(img, filename, quality, gamma);	
		
		assertEquals(0, res);
		
		if (!f.exists())
		{
			fail("file should exists");
		}
		f.delete();
	}
	

	// ******************* Utility functions *******************
	public static java.util.List<String> getAllPSDPhotoFilenames() {
		// Lists the image folder and keeps the paths that ImageAPI.isPSD accepts; if the folder is
		// missing, File.list returns null and the loop throws NullPointerException.
		java.util.List<String> batch = new ArrayList<String>();
		File f = new File(ImageAPITest.TEST_IMAGE_FOLDER);
		String[] names = f.list();
		for (String name : names) {
			String path = TEST_IMAGE_FOLDER + "/" + name;
			if (ImageAPI.isPSD(path)) {
				batch.add(path);
			}
		}
		return batch;
	}

	public static java.util.List<String> getAllTestPhotoFilenames() {
		// Same scan as above, filtered by ImageAPI.isImage; the result feeds the large-scale input
		// conversion test.
		java.util.List<String> batch = new ArrayList<String>();
		File f = new File(ImageAPITest.TEST_IMAGE_FOLDER);
		String[] names = f.list();
		for (String name : names) {
			String path = TEST_IMAGE_FOLDER + "/" + name;
			if (ImageAPI.isImage(path)) {
				batch.add(path);
			}
		}
		return batch;
	}

	public static java.util.List<String> getAllTestRAWFilenames() {
		
		// Scans the RAW folder instead, keeping the paths that ImageAPI.isRAW accepts.
		java.util.List<String> batch = new ArrayList<String>();
		File f = new File(ImageAPITest.TEST_RAW_FOLDER);
		String[] names = f.list();
		for (String name : names) {
			String path = TEST_RAW_FOLDER + "/" + name;
			if (ImageAPI.isRAW(path)) {
				batch.add(path);
			}
		}
		return batch;
	}
	
}
