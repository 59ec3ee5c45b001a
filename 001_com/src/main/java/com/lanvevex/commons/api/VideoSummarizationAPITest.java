/*
 * JUnit 3 tests for video summarization: setUp prepares the shared test environment before each
 * test, and tearDown quits the Qt core application afterwards. The summarize test reads tags for
 * all test videos in one call, then for each video fetches its metadata, builds summarization
 * parameters with a random scale and loads the multi-scale grouping.
 */
package com.lanvevex.commons.api;

import com.lanvevex.commons.DynamicConfig;
import com.lanvevex.commons.TestHandler;
import com.lanvevex.commons.api.tagging.VideoTaggingAPI;
import com.lanvevex.commons.parameters.SummarizeParameters;
import com.lanvevex.commons.util.Util;
import com.trolltech.qt.core.QCoreApplication;

import java.util.List;

import junit.framework.TestCase;

public class VideoSummarizationAPITest extends TestCase {

	@Override
	public void setUp() throws Exception {
		TestHandler.initTests();
	}

	@Override
	public void tearDown() throws Exception {
		QCoreApplication.quit();
	}

	public final void testSummarize() {
		
		final List<String> lVids = VideoAPITest.getAllTestVideoFilenames();
		// Tags for the whole list are read once here, before any per-video step in the loop.
		VideoTaggingAPI.readTag(lVids);
		
		for (String path : lVids) {
			final String outFilename = "/Users/tester/thumbs_test/summ" + Util.generateUniqueId() + ".jpg";
			
			DynamicConfig.instance().getMetadatas(path) ;
			final SummarizeParameters params = prepareParamsData();
			
			IndexingAPI.loadMultiScaleGrouping(path);
			
		}		
		
	}

	private SummarizeParameters prepareParamsData() {
		SummarizeParameters params = new SummarizeParameters();
		params.format = "jpg";
		params.outputdir = null;
		params.widthThumbnail =320;
		params.heightThumbnail =240;
		// Math.random() lies in [0,1), so the cast yields a scale from 0 to 99; for example 0.537
		// times 100 gives 53.
		params.scale = (int) (Math.random() * 100);
		return params;
	}
	
	

	public final void testDoMultiScaleGroupingExists() {
		fail("Not yet implemented");
	}
}
