/*
 * Runs bulk checks of thumbnail creation, thumbnail loading and format conversion over every file
 * in fixed test-data folders. Before each test setUp calls TestHandler.initTests, and afterwards
 * tearDown calls QCoreApplication.quit. The thumbnail checks stop at the first bad image through
 * assertOkImage. The conversion checks instead gather every non-OK error code and print them at
 * the end without failing. JUnit 3 only runs public methods whose names start with "test", so the
 * leading underscore keeps each of these out of an ordinary run.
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

public class LargeScaleConvertAPITest extends TestCase {
	
  @Override
  public void setUp() throws Exception {
	TestHandler.initTests();
  }
  
  @Override
  public void tearDown() throws Exception {
  	QCoreApplication.quit();
  }

  public void _testCreateAndSaveThumbnail() {
	  try {
		  // test bad parameter
		  ImageAPI.createAndSaveThumbnail(null);
		  // fail throws AssertionFailedError, which the InvalidParameterException catch does not
		  // trap, so a call that returns normally still fails the test.
		  fail("should trigger an InvalidParameterException");
	  } catch(InvalidParameterException e) {
		  assertTrue("should trigger an InvalidParameterException", true);
	  }
	  
	  try {
		  // test bad path (does not exists)
		  ImageAPI.createAndSaveThumbnail("Z:/fkdjfdslkjfk/loading.bmp");
		  fail("should trigger an InvalidParameterException");
	  } catch(InvalidParameterException e) {
		  assertTrue("should trigger an InvalidParameterException", true);
	  }

	  // test valid images

	  // open test dir
	  File f = new File("C:/contenta/TestData/image");
	  // File.list returns null for a missing or unreadable folder, which makes this loop throw
	  // NullPointerException; it also lists subfolder names, and those are passed on like image
	  // files.
	  for (String name : f.list()) {
		  String path = "C:/contenta/TestData/image/"+ name;
		  QImage img = ImageAPI.createAndSaveThumbnail(path);
		  assertOkImage(img, path);  
	  }

	  // open test dir
	  f = new File("C:/contenta/TestData/raw");
	  for (String name : f.list()) {
		  String path = "C:/contenta/TestData/raw/"+ name;
		  QImage img = ImageAPI.createAndSaveThumbnail(path);		  
		  assertOkImage(img, path);  
	  }
  }

  public void _testLoadThumbnailIfAvailable() {

	  // open test dir
	  File f = new File("C:/contenta/TestData/image");
	  for (String name : f.list()) {
		  String path = "C:/contenta/TestData/image/"+ name;
		  QImage img = ImageAPI.loadThumbnailIfAvailable(path);
		  assertOkImage(img, path);  
	  }
  }

  private void assertOkImage(QImage img, String path) {
	  // The null check comes first, so a null image fails with this message rather than with a
	  // NullPointerException from width().
	  assertNotNull(path + " thumbnail should not be null", img);
	  assertTrue(path + " width should be >0", img.width() > 0);
	  assertTrue(path + " height should be >0", img.height() > 0);
	  assertTrue(path + " numBytes should be >0 ", img.numBytes() > 0);
  }
  
  public final void _testConvertAllInput()
  {
	  List<String> lPathIn = ImageAPITest.getAllTestPhotoFilenames();
	  
	  List<String> list = new ArrayList<String>();

	  // every input file is checked
	  Iterator<String> iterator = lPathIn.iterator();
	  while (iterator.hasNext())
	  {
		  String pathIn = iterator.next();
		  ConvertAPI.ErrorCode res = ConvertAPITest.checkAllOuput(pathIn);
		  // Any code other than OK is recorded as the path, a dash and the code name, and the loop
		  // keeps going so that every failing file appears in the printed results.
		  if (!res.equals(ConvertAPI.ErrorCode.OK))
		  {
			  list.add(pathIn + " - " + res);
		  }
	  }
	  // inform user that it is ready
	  System.out.println("************  RESULTS *************");
	  for (String str : list)
	  {
		  System.out.println(str);
	  }
	    
}
  
  public final void _testConvertAllRaws()
  {
	  List<String> lPathIn = ImageAPITest.getAllTestRAWFilenames();
	  
	  List<String> list = new ArrayList<String>();

	  for (String pathIn : lPathIn)
	  {
		  ConvertAPI.ErrorCode res = ConvertAPITest.checkJPEG(pathIn);
		  if (!res.equals(ConvertAPI.ErrorCode.OK))
		  {
			  list.add(pathIn + " - " + res);
		  }
	  }
	  // inform user that it is ready
	  System.out.println("************  RESULTS *************");
	  for (String str : list)
	  {
		  System.out.println(str);
	  }
  }

}
