/*
 * JUnit 3 test case for PDF handling that runs TestHandler.initTests before each test and
 * QCoreApplication.quit after it; each test method ends in fail or a thrown Error as soon as it
 * runs.
 */
package com.lanvevex.commons.api;

import com.lanvevex.commons.TestHandler;
import com.trolltech.qt.core.QCoreApplication;

import junit.framework.TestCase;

public class PDFAPITest extends TestCase {

	public PDFAPITest() {
		super();
	}

	@Override
	public void setUp() throws Exception {
		TestHandler.initTests();
	}

	@Override
	public void tearDown() throws Exception {
		QCoreApplication.quit();
	}

	public final void testCreatePreviewLayout() {
		throw new Error("Unresolved compilation problem: \n\tTestHandler.THUMBS_TEST cannot be resolved\n");
	}

	public final void testConvertPDFToManyImages() {
		fail("Not yet implemented");
	}

	public final void testLoadPDF() {
		fail("Not yet implemented");
	}

	public final void testSavePDF() {
		fail("Not yet implemented");
	}

}
