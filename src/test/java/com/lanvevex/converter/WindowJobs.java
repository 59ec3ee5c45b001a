package com.lanvevex.converter;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/** A test of the converter's window: ImageJobsTest's window and helpers, on the test's own folder. */
public abstract class WindowJobs {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	ImageJobsTest w = new ImageJobsTest();

	@BeforeClass
	public static void app() throws Exception { ImageJobsTest.app(); }

	@Before
	public void window() throws Exception { w.tmp = tmp; w.window(); }

	@After
	public void closeWindow() { w.closeWindow(); }
}
