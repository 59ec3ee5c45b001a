/*
 * JUnit 3 test case for the metadata package that prepares the shared test environment through
 * TestHandler.initTests in setUp and tells the Qt core application to quit in tearDown, around
 * each test method.
 */
package com.lanvevex.commons.metadata;

import com.lanvevex.commons.TestHandler;
import com.trolltech.qt.core.QCoreApplication;

import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

public class AbstractMetadataTest extends TestCase {

	
	private static final String NOT_EXISTING_IMAGE_FILENAME = "Z:\\fkdjfdslkjfk\\loading.bmp";
	private static final String EXISTING_JPG_FILENAME = "d:\\dropbox\\contenta\\newworkspace\\ContentaQt2\\deploy_image\\loading.jpg";
	private static final String COPY_EXISTING_JPG_FILENAME = "d:\\dropbox\\contenta\\newworkspace\\ContentaQt2\\deploy_image\\loading2.jpg";
	List<String> lCols = new ArrayList<String>();
	List<String> lValues= new ArrayList<String>();

	@Override
	protected void setUp() throws Exception {
		
		super.setUp();
            TestHandler.initTests();

	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
		// This runs after every test, after super.tearDown, so each test's application event loop
		// is asked to exit before the next setUp starts again.
		QCoreApplication.quit();
	}

	/**
	 * The body is empty, so JUnit reports this test as passing whenever setUp and tearDown
	 * complete.
	 */
	public final void testReadXmp() {
	}

	
}
