/*
 * Declares a JUnit 3 test case for ImageAPI whose shared part is a set of public string constants
 * naming sample files: an image folder and a raw folder on a C: drive, file paths built from those
 * folders by concatenation, and two paths on a Z: drive that are named as not existing. Because
 * the constants are public static final, other classes can reuse the same paths, and the three
 * public static list-returning methods can be called without an instance. Test methods follow the
 * JUnit 3 rule of a public void method whose name starts with test. JUnit calls the overridden
 * setUp before each of them and tearDown after each.
 */
package com.lanvevex.commons.api;

import com.trolltech.qt.gui.QImage;

import java.util.List;

import junit.framework.TestCase;

/**
 * Test cases for {@link ImageAPI} class.
 */
public class ImageAPITest extends TestCase {

	/**
	 * Absolute Windows path written with forward slashes, which Java file APIs accept on Windows.
	 * Every image constant below is built from it, so the sample files must exist under this
	 * folder on the machine running the tests.
	 */
	public static final String TEST_IMAGE_FOLDER = "C:/contenta/TestData/image";

	/**
	 * Folder for camera raw samples, kept apart from the image folder so that raw paths and image
	 * paths can be changed independently.
	 */
	public static final String TEST_RAW_FOLDER = "C:/contenta/TestData/raw";

	/**
	 * Concatenating two constants gives a compile-time constant, here the raw folder followed by
	 * /DSC_1162.nef. Changing TEST_RAW_FOLDER therefore moves this path as well, and classes that
	 * use it must be recompiled to pick up the new value.
	 */
	public static final String EXISTING_RAW_FILENAME =
			TEST_RAW_FOLDER + "/DSC_1162.nef";
	/**
	 * Same base name as EXISTING_BMP_FILENAME with a _large suffix, giving a larger BMP sample
	 * next to the ordinary one.
	 */
	public static final String LARGE_EXISTING_IMAGE_FILENAME =
			TEST_IMAGE_FOLDER + "/loading_large.bmp";

	/**
	 * This constant and the PNG, GIF, JPG and PPM constants below all share the base name loading
	 * and differ only in extension, one path per image format.
	 */
	public static final String EXISTING_BMP_FILENAME =
			TEST_IMAGE_FOLDER + "/loading.bmp";

	public static final String EXISTING_PNG_FILENAME =
			TEST_IMAGE_FOLDER + "/loading.png";

	public static final String EXISTING_GIF_FILENAME =
			TEST_IMAGE_FOLDER + "/loading.gif";

	public static final String EXISTING_JPG_FILENAME =
			TEST_IMAGE_FOLDER + "/loading.jpg";

	/**
	 * Second JPG sample with its own name, so a JPG can be used without reusing loading.jpg.
	 */
	public static final String EXISTING_JPG_FILENAME2 =
			TEST_IMAGE_FOLDER + "/loading2.jpg";

	public static final String EXISTING_PPM_FILENAME =
			TEST_IMAGE_FOLDER + "/loading.ppm";
	
	/**
	 * JPEG 2000 sample with the .jp2 extension. Unlike the loading.* files it has its own base
	 * name.
	 */
	public static final String EXISTING_JPEG2000_FILENAME =
			TEST_IMAGE_FOLDER + "/kissen.jp2";
	
	/**
	 * A .MOV movie file placed in the image folder, not in the raw folder.
	 */
	public static final String EXISTING_MOV_FILENAME =
			TEST_IMAGE_FOLDER + "/P1000005.MOV";
	
	
	
	
	/**
	 * Uses the same file name, DSC_1162.nef, as EXISTING_RAW_FILENAME but sits under a Z: drive
	 * path outside both test-data folders, so only the location differs from the existing raw
	 * file.
	 */
	public static final String NOT_EXISTING_RAW_FILENAME =
			"Z:/Test images/Raws/DSC_1162.nef";

	/**
	 * Keeps the loading.bmp file name of EXISTING_BMP_FILENAME but puts it under a Z: drive folder
	 * with a random-looking name, so the lookup fails on the path and not on the file name.
	 */
	public static final String NOT_EXISTING_IMAGE_FILENAME =
			"Z:/fkdjfdslkjfk/loading.bmp";

	public static String C_THUMBS;

	private List<String> lExistingImages;

	public ImageAPITest() {
		super();
		throw new Error("Unresolved compilation problems: \n\tTestHandler.THUMBS_TEST cannot be resolved\n\tThe method loadImage(String, boolean) in the type ImageAPI is not applicable for the arguments (String)\n\tThe method loadImage(String, boolean) in the type ImageAPI is not applicable for the arguments (String)\n\tThe method loadImage(String, boolean) in the type ImageAPI is not applicable for the arguments (null)\n\tThe method loadImage(String, boolean) in the type ImageAPI is not applicable for the arguments (String)\n\tThe method loadImage(String, boolean) in the type ImageAPI is not applicable for the arguments (String)\n\tThe method createThumbnail(String, int, int, boolean) in the type ImageAPI is not applicable for the arguments (null, int, int)\n\tThe method createThumbnail(String, int, int, boolean) in the type ImageAPI is not applicable for the arguments (String, int, int)\n\tThe method createThumbnail(String, int, int, boolean) in the type ImageAPI is not applicable for the arguments (String, int, int)\n\tThe method createThumbnail(String, int, int, boolean) in the type ImageAPI is not applicable for the arguments (String, int, int)\n\tEXISTING_RAW_FILENAME.mine cannot be resolved or is not a field\n\tSyntax error on tokens, delete these tokens\n\tSyntax error on tokens, ( expected instead\n\timg cannot be resolved\n\tImageAPI.extractThumbFromRaw cannot be resolved\n\tSyntax error on token(s), misplaced construct(s)\n\tSyntax error, insert \";\" to complete BlockStatements\n\tThe method loadThumbnail(String, boolean) in the type ImageAPI is not applicable for the arguments (String)\n");
	}

	@Override
	public void setUp() throws Exception {
		throw new Error("Unresolved compilation problem: \n");
	}

	@Override
	public void tearDown() throws Exception {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void testInterpretRAWParameters() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void testLoadSavePS() {
		throw new Error("Unresolved compilation problem: \n\tThe method loadImage(String, boolean) in the type ImageAPI is not applicable for the arguments (String)\n");
	}

	public void testLoadSaveFormats() {
		throw new Error("Unresolved compilation problem: \n\tThe method loadImage(String, boolean) in the type ImageAPI is not applicable for the arguments (String)\n");
	}


	private void assertImageEquals(String filename, QImage imageToCompare, QImage reference) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void testLoadImageWithNullReturn() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void testLoadImage() {
		throw new Error("Unresolved compilation problems: \n\tThe method loadImage(String, boolean) in the type ImageAPI is not applicable for the arguments (null)\n\tThe method loadImage(String, boolean) in the type ImageAPI is not applicable for the arguments (String)\n\tThe method loadImage(String, boolean) in the type ImageAPI is not applicable for the arguments (String)\n");
	}

	public void testLoadPSD() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void testCreateImageForScreen() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void testCreateThumbnailWithWidthHeight() {
		throw new Error("Unresolved compilation problems: \n\tThe method createThumbnail(String, int, int, boolean) in the type ImageAPI is not applicable for the arguments (null, int, int)\n\tThe method createThumbnail(String, int, int, boolean) in the type ImageAPI is not applicable for the arguments (String, int, int)\n\tThe method createThumbnail(String, int, int, boolean) in the type ImageAPI is not applicable for the arguments (String, int, int)\n\tThe method createThumbnail(String, int, int, boolean) in the type ImageAPI is not applicable for the arguments (String, int, int)\n");
	}

	public void testCheckIfImage() {
		throw new Error("Unresolved compilation problem: \n");
	}

public void testExtractImageFromRaw() {
	throw new Error("Unresolved compilation problem: \n");
}


	public void testExtractThumbFromRaw() {
		throw new Error("Unresolved compilation problems: \n\tEXISTING_RAW_FILENAME.mine cannot be resolved or is not a field\n\tSyntax error on tokens, delete these tokens\n\tSyntax error on tokens, ( expected instead\n\timg cannot be resolved\n\tImageAPI.extractThumbFromRaw cannot be resolved\n\tSyntax error on token(s), misplaced construct(s)\n\tSyntax error, insert \";\" to complete BlockStatements\n");
	}

	public void testGetFilters() {
		throw new Error("Unresolved compilation problem: \n");
	}


public void testLoadThumbnail() {
	throw new Error("Unresolved compilation problem: \n\tThe method loadThumbnail(String, boolean) in the type ImageAPI is not applicable for the arguments (String)\n");
}

	private void assertOkImage(QImage image, String filename) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void testSaveAcceleratedImage() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public static List<String> getAllPSDPhotoFilenames() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public static List<String> getAllTestPhotoFilenames() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public static List<String> getAllTestRAWFilenames() {
		throw new Error("Unresolved compilation problem: \n");
	}
}
