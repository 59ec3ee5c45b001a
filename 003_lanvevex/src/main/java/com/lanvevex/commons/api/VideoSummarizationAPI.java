/*
 * Builds a multi-scale summary of a video and exports it. summarize_intern first fills a per-video
 * directory with thumbnails, at most one per second of video, unless that directory already holds
 * files. It turns each file into a Doc and compares the colour histograms of consecutive frames.
 * From that profile it builds a segmentation tree, from which MultiScaleGrouping precalculates
 * groups that IndexingAPI caches. doOutput later exports each group's centroid image, and
 * doMultiScaleGroupingExists checks for the cached result.
 */
package com.lanvevex.commons.api;

import com.lanvevex.commons.collection.ColorHisto;
import com.lanvevex.commons.collection.Doc;
import com.lanvevex.commons.collection.Group;
import com.lanvevex.commons.collection.MultiScaleGrouping;
import com.lanvevex.commons.metadata.MetadataMap;
import com.lanvevex.commons.parameters.PDFBackgroundParameters;
import com.lanvevex.commons.parameters.SummarizeParameters;
import com.lanvevex.commons.segmentation.Segmentation;
import com.lanvevex.commons.segmentation.SegmentationTree;
import com.lanvevex.commons.util.FileUtil;
import com.lanvevex.commons.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VideoSummarizationAPI {

	/**
	 * Does nothing if the video file is missing or unreadable; otherwise the summary length is
	 * capped only by Integer.MAX_VALUE seconds.
	 */
	public static void summarize(String pathVideo, MetadataMap hmMeta, SummarizeParameters sp) {
		File f = new File(pathVideo);
		if (!f.exists() || !f.canRead()) {
			return;
		}

		summarize_intern(pathVideo, hmMeta, sp, Integer.MAX_VALUE);

	}

	/**
	 * Each group contributes its centroid file, copied under its own name; a failed copy is
	 * printed and the loop goes on with the next group.
	 */
	protected static void copyCentroids(String pathVideo, String destDir, List<Group> groups) {
		File f = new File(destDir);
		if (!f.exists()) {
			f.mkdirs();
		}

		for (Group group : groups) {
			Doc centroid = group.getCentroid();
			String strIn = centroid.getPath();
			String strOut = destDir + "/" + FileUtil.getName(centroid.getPath());
			try {
				FileUtil.copyFiles(strIn, strOut);
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
	}

	private static void summarize_intern(String pathVideo, MetadataMap hmMeta, SummarizeParameters sp, int maxSummDur) {
		String destDir = IndexingAPI.getVideoDirFromFilename(pathVideo);
		File dirExecution = new File(destDir);
		if (!dirExecution.exists()) {
			dirExecution.mkdirs();
		}

		// Extraction runs only when the directory is empty, so thumbnails left from an earlier run
		// are reused as they are.
		String[] files = dirExecution.list();
		if (files == null || files.length == 0) {
			prepareThumbnailExtraction(pathVideo, hmMeta, sp, maxSummDur);
			files = dirExecution.list();
		}
		// Name order is taken as frame order, and each Doc's index doubles as its time span, so
		// the third file covers [2, 3).
		Arrays.sort(files);
		int nbFiles = files.length;

		if (nbFiles <= 0) {
			return;
		}

		int counter = 0;
		List<Doc> lDocs = new ArrayList<Doc>();
		for (String name : files) {
			Doc doc = Doc.create(destDir + "/" + name, true, false);
			doc.setTimestamps(counter, counter + 1);
			lDocs.add(doc);
			counter++;
		}

		Util.tic();
		Double[] colsim = prepareSimilarityProfile(lDocs);
		Util.toc("prepareSimilarityProfile(lDocs)");

		Util.tic();
		SegmentationTree tree = Segmentation.createFromSimilarityProfile(colsim);
		Util.toc("Segmentation.createFromSimilarityProfile(colsim)");

		// One thumbnail per second, so the frame count is the duration in seconds.
		int duration = counter;

		MultiScaleGrouping multiscale = new MultiScaleGrouping(pathVideo, duration, hmMeta);
		Util.tic();
		multiscale.preCalculate(tree, lDocs);
		Util.toc("multiscale.preCalculate()");

		Util.tic();
		IndexingAPI.cacheMultiScaleGrouping(pathVideo, multiscale);

		Util.toc("IndexingAPI.cacheMultiScaleGrouping(path, multiscale)");

	}

	private static void prepareThumbnailExtraction(String pathVideo, MetadataMap hmMeta, SummarizeParameters sp, int maxSummDur) {
		int width			= sp.widthThumbnail;
		int height			= sp.heightThumbnail;
		
		double frameRate;
		double duration;
		if (hmMeta != null) {
			frameRate	= hmMeta.getFrameRate();
			duration	= hmMeta.getDurationInSeconds();
		} else {
			frameRate	= 25D;
			duration	= 0;
		}
		
		// A 29.97 fps video gives a step of 29 frames; with no metadata the step is 25 and
		// duration is 0, so nbframes is 0.
		int framestep = (int) frameRate; // one image per second
		int nbframes = (int) Math.min(duration, maxSummDur);
		
		VideoAPI.extractThumbnails(pathVideo, framestep, width, height, nbframes);
	}

	public static void doOutput(List<Group> groups, SummarizeParameters sp) {
		List<String> lPaths = new ArrayList<String>();

		for (Group group : groups) {
			Doc doc = group.getCentroid();
			lPaths.add(doc.getPath());
		}

		// 0 gives one large image, 1 a sequence of images, 2 pages with default background
		// parameters; any other value exports nothing.
		switch (sp.outputType) {
		case 0:
			ExportAPI.makeOneLargeImage(lPaths, sp.destImage, sp.imageLayoutParams);
			break;
		case 1:
			ExportAPI.makeSequenceImages(lPaths, sp.destImage, sp.format, sp.imageLayoutParams);
			break;
		case 2:
			PDFBackgroundParameters pbp = new PDFBackgroundParameters();
			ExportAPI.makePages(lPaths, sp.destImage, sp.pagesLayoutParams, pbp, false);
			break;
		}
	}

	public static boolean doMultiScaleGroupingExists(String pathVideo) {
		String summName = IndexingAPI.getMultiScaleGroupingFromFilename(pathVideo);
		File f = new File(summName);
		// An empty cache file counts as absent.
		if (f.exists() && f.canRead() && f.length() > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	protected static Double[] prepareSimilarityProfile(List<Doc> docs) {
		// similarity profile between consecutive frames
		Double[] 		colsim 						= new Double[docs.size() - 1];

		for (int i = 1; i < docs.size(); i++) {
			colsim[i - 1] = ColorHisto.compareHistograms(docs.get(i).getColorHisto(),
					docs.get(i - 1).getColorHisto());
		}

		return colsim;
	}
	
}
