/*
 * JUnit 3 tests for ImageAPI that run against files in fixed local test-data folders. They cover a
 * load/save round trip per format, loading a missing file, thumbnail creation and RAW thumbnail
 * extraction. setUp rebuilds a list of four existing images before each test. The static helpers
 * list regular files in the test folders, optionally filtered by ImageAPI's type checks.
 */
package com.lanvevex.commons.api;

import com.trolltech.qt.gui.QImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

public class ImageAPITest extends TestCase {
	public static final String TEST_IMAGE_FOLDER = "C:/contenta/TestData/image";
	public static final String TEST_RAW_FOLDER = "C:/contenta/TestData/raw";
	
	public static final String EXISTING_RAW_FILENAME = TEST_RAW_FOLDER+"/DSC_1162.nef";
	public static final String LARGE_EXISTING_IMAGE_FILENAME = TEST_IMAGE_FOLDER+"/loading_large.bmp";
	public static final String EXISTING_BMP_FILENAME = TEST_IMAGE_FOLDER+"/loading.bmp";
	public static final String EXISTING_PNG_FILENAME = TEST_IMAGE_FOLDER+"/loading.png";
	public static final String EXISTING_GIF_FILENAME = TEST_IMAGE_FOLDER+"/loading.gif";
	public static final String EXISTING_JPG_FILENAME = TEST_IMAGE_FOLDER+"/loading.jpg";
	public static final String EXISTING_JPG_FILENAME2 = TEST_IMAGE_FOLDER+"/loading2.jpg";
	public static final String EXISTING_PPM_FILENAME = TEST_IMAGE_FOLDER+"/loading.ppm";
	public static final String EXISTING_JPEG2000_FILENAME = TEST_IMAGE_FOLDER+"/kissen.jp2";	
	public static final String EXISTING_MOV_FILENAME = TEST_IMAGE_FOLDER+"/P1000005.MOV";
	
	public static final String NOT_EXISTING_RAW_FILENAME = "Z:/Test images/Raws/DSC_1162.nef";
	public static final String NOT_EXISTING_IMAGE_FILENAME = "Z:/fkdjfdslkjfk/loading.bmp";

	public static String C_THUMBS;

	/**
	 * Rebuilt by setUp before every test method, so changes in one test do not reach the next.
	 */
	private List<String> lExistingImages;
	
	public ImageAPITest() {
		super();
	}
	
	@Override
	public void setUp() throws Exception {
		lExistingImages = new ArrayList<String>();
		lExistingImages.add(EXISTING_BMP_FILENAME);
		lExistingImages.add(EXISTING_GIF_FILENAME);
		lExistingImages.add(EXISTING_JPG_FILENAME);
		lExistingImages.add(EXISTING_PNG_FILENAME);
	}

	@Override
	public void tearDown() throws Exception {
	}

	public void testInterpretRAWParameters() {
	}

	public void testLoadSavePS() {
	}
	
	
	/**
	 * For each image: load, save as test.<suffix> in the same folder, reload, and compare sizes.
	 * For example, loading.png becomes TEST_IMAGE_FOLDER/test.png.
	 */
	public void testLoadSaveFormats() {		
		final String M_FILENAME = TEST_IMAGE_FOLDER+"/test.";
		for (String s:lExistingImages) {
			File f = new File(s);
			assertTrue(f.exists());
		
			QImage img = ImageAPI.loadImage(s, null);
			assertFalse(img.isNull());

			// Lower-casing makes the target name and the ppm check independent of the source
			// file's suffix case.
			String suffix = ImageAPI.fileSuffix(s).toLowerCase();
			assertNotNull(suffix);
			// save the image
			String newFilename = M_FILENAME + suffix;

			f = new File(newFilename);
			// if file exists, delete it
			if (f.exists()) {
				// Deleting first means the later exists check proves that saveImage wrote the
				// file, not an earlier run.
				f.delete();
			}
			assertFalse(f.exists());

			boolean c = ImageAPI.saveImage(img, newFilename, false);
			f = new File(newFilename);
			if (suffix.equals("ppm")) {
				// ppm is saved with only "P" as extension
				f = new File(newFilename.substring(0,newFilename.length()-3)+"P");
			}
			assertTrue(c);
			assertTrue(f.exists());

			QImage img2 = ImageAPI.loadImage(newFilename, null);
			assertFalse(img2.isNull());
			
			assertImageEquals(s,img,img2);
		}
	}

	/**
	 * Compares only width and height, not pixel data; a failure reports the source path.
	 */
	private void assertImageEquals(String path, QImage img, QImage img2) {
		if (Double.compare(img.width(),img2.width())!=0) {
			fail(path);
		}
		if (Double.compare(img.height(),img2.height())!=0) {
			fail(path);
		}
	}
	
	public void testLoadImageWithNullReturn() {
		// A missing file is expected to give null rather than throw.
		assertNull(ImageAPI.loadImage(NOT_EXISTING_IMAGE_FILENAME, null));
	}
	
	public void testLoadImage() {
	}
	
	
	public void testLoadPSD() {
	}
	
	public void testCreateImageForScreen() {
	}

	public void testCreateThumbnailWithWidthHeight() {
		QImage thumb;
		List<String> lFilenames = getAllTestPhotoFilenames();
		for (String filename:lFilenames) {
			// Every file in the image folder that ImageAPI.isImage accepts is thumbnailed within a
			// square bound of THUMBNAIL_SIZE on each side.
			thumb = ImageAPI.createThumbnail(filename,ImageAPI.THUMBNAIL_SIZE,ImageAPI.THUMBNAIL_SIZE);
			assertNotNull(filename,thumb);
			assertOkImage(thumb, filename);
		}
	}

	public void testCheckIfImage() {
	}

	public void testExtractImageFromRaw() {
	}

	public void testExtractThumbFromRaw() {
		QImage img;
		// Assertions run only when TestHandler.THUMBS_TEST is false.
		if (TestHandler.THUMBS_TEST) {
		}
		else {
			img = ImageAPI.extractThumbFromRaw(EXISTING_RAW_FILENAME);
			assertTrue(img!=null && !img.isNull());

			img = ImageAPI.extractThumbFromRaw(NOT_EXISTING_RAW_FILENAME);
			assertNull(img);
		}
	}

	public void testGetFilters() {
	}

	public void testLoadThumbnail() {
		// The load happens before the flag check, so it runs in both modes; only the assertions
		// depend on the flag.
		QImage img = ImageAPI.loadThumbnail(EXISTING_RAW_FILENAME);
		if (TestHandler.THUMBS_TEST) {
		}
		else {
			assertNotNull(img);
			assertFalse(img.isNull());
		
			img = ImageAPI.loadThumbnail(NOT_EXISTING_RAW_FILENAME);
			assertEquals(img,null);
		}
	}
	
	/**
	 * Asserts that the image is not null and not entirely black
	 */
	private void assertOkImage(QImage img, String path) {
		assertNotNull(img);
		int all = 0;
		// A pixel counts as black here only when its QRgb value is exactly 0; the first nonzero
		// pixel ends the check successfully.
		for (int j=0;j<img.height(); j++) {
			for (int i=0;i<img.width();i++) {
				int pixel = img.pixel(i, j);
				if (pixel!=0) {
					return;
				}
				all += pixel;
			}
		}
		// Reached only when every pixel is 0, or when the image has no pixels at all, so a 0×0
		// image also fails.
		if (all==0) {
			fail("All black image :"+path);
		}
	}
	
	public void testSaveAcceleratedImage() {
	}

	/**
	 * Returns the absolute path of every regular file in the image folder, with no type filter;
	 * order follows File.listFiles, which is not guaranteed.
	 */
	public static List<String> getAllPSDPhotoFilenames() {
		File f = new File(TEST_IMAGE_FOLDER);
		File[] allFiles = f.listFiles();
		List<String> lFilenames = new ArrayList<String>();

		for (File file:allFiles) {
			if (file.isFile()) {
				String filename = file.getAbsolutePath();
				lFilenames.add(filename);
			}
		}

		return lFilenames;
	}

	/**
	 * Same listing as above, keeping only files that ImageAPI.isImage accepts.
	 */
	public static List<String> getAllTestPhotoFilenames() {
		File f = new File(TEST_IMAGE_FOLDER);
		File[] allFiles = f.listFiles();
		List<String> lFilenames = new ArrayList<String>();

		for (File file:allFiles) {
			if (file.isFile()) {
				String filename = file.getAbsolutePath();
				if (ImageAPI.isImage(filename)) {
					lFilenames.add(filename);
				}
			}
		}

		return lFilenames;
	}

	/**
	 * Lists the RAW folder instead, keeping only files that ImageAPI.isRawImage accepts.
	 */
	public static List<String> getAllTestRAWFilenames() {
		File f = new File(TEST_RAW_FOLDER);
		File[] allFiles = f.listFiles();
		List<String> lFilenames = new ArrayList<String>();

		for (File file:allFiles) {
			if (file.isFile()) {
				String filename = file.getAbsolutePath();
				if (ImageAPI.isRawImage(filename)) {
					lFilenames.add(filename);
				}
			}
		}

		return lFilenames;
	}


}
