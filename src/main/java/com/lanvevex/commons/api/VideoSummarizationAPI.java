/*
 * Turns a video file into a cached multi-scale grouping of its thumbnails, plus a 3x3 preview
 * image. summarize checks the file and calls summarize_intern. That method extracts thumbnails
 * into the video's work folder, computes a similarity profile and builds a segmentation tree from
 * it. It then groups the thumbnails, caches the grouping and deletes every thumbnail that is not a
 * centroid. buildPreview must run while all thumbnails still exist. doOutput, copyCentroids and
 * doMultiScaleGroupingExists work on the groups and on the cache this pipeline leaves behind.
 */
package com.lanvevex.commons.api;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.collection.Group;
import com.lanvevex.commons.collection.MultiScaleGrouping;
import com.lanvevex.commons.collection.VideoSegment;
import com.lanvevex.commons.metadata.MetadataMap;
import com.lanvevex.commons.parameters.PDFBackgroundParameters;
import com.lanvevex.commons.parameters.SummarizeParameters;
import com.lanvevex.commons.segmentation.Segmentation;
import com.lanvevex.commons.segmentation.SegmentationTree;
import com.lanvevex.commons.util.FileUtil;
import com.lanvevex.commons.util.PrintfFormat;
import com.lanvevex.commons.util.Util;
import com.trolltech.qt.core.QRect;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QBrush;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QImage;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPen;
import com.trolltech.qt.gui.QPixmap;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class VideoSummarizationAPI {

	// ====================================================================================================
	// summarize()
	// ====================================================================================================
	public static void summarize(String path,
			MetadataMap hmMeta, SummarizeParameters params){

		// A missing or unreadable video returns silently, with no folder created and no error
		// reported; Integer.MAX_VALUE leaves the metadata duration as the only cap on thumbnail
		// count.
		File f = new File(path);
		if (!f.exists() || !f.canRead())
			return;

		summarize_intern(path, hmMeta, params, Integer.MAX_VALUE);
	}

	protected static void copyCentroids(String path, String tempFolder, List<Group> grouping){
		// Copy all the centroids in the temp directory
		File f = new File(tempFolder);
		// Creates the destination on first use; a failed copy is printed and the loop goes on with
		// the next group, so the folder can end up partial.
		if (!f.exists())
			f.mkdirs();

		for (Group group : grouping){
			String strIn = group.getCentroidPath();
			String strOut = tempFolder + "/" + FileUtil.getName(strIn);
			try {
				FileUtil.copyFiles(strIn, strOut);
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
	}

// ====================================================================================================
// main() -- For testing only
// ====================================================================================================
	public static void main(String[] args) {
		// Hard-codes an install directory and a local video path, and prints the temp and install
		// folders before running the pipeline with empty metadata and default parameters.
		CommonConfig.instance().setInstallDir("/Applications/Contenta-VideoBrowser.app/Contents/MacOs");
		System.out.println(CommonConfig.instance().tempFolder());
		System.out.println(CommonConfig.instance().getInstallDir());

		MetadataMap hmMeta = new MetadataMap();
		SummarizeParameters params = new SummarizeParameters();

		summarize_intern("/Users/jdoe/Movies/Home (2009) - English.mp4", hmMeta, params, Integer.MAX_VALUE);
	}

// ====================================================================================================
// summarize_intern()
// ====================================================================================================
	/**
	 * Extracts the thumbnails of the video, builds its preview, groups the thumbnails into a
	 * multi-scale segmentation which is cached, then deletes every thumbnail that is not a centroid.
	 *
	 * @param path aimed video
	 * @param hmMeta video metadata, used for the frame rate and the duration
	 * @param params summarize parameters (thumbnail size)
	 * @param maxSummaryDuration Limit of length of the summary
	 */
	private static void summarize_intern(String path, MetadataMap hmMeta, SummarizeParameters params, int maxSummaryDuration) {
		String tempFolder = IndexingAPI.getVideoDirFromFilename(path);

		File dirExecution = new File(tempFolder);
		if (!dirExecution.exists())
			dirExecution.mkdirs();

Util.tic();

		// Extract and save the thumbnails
		prepareThumbnailExtraction(path, hmMeta, params, maxSummaryDuration);

Util.toc("prepareThumbnailExtraction(lDocs)");
		// ====================================================================================================
		// Similarity profile computing
		// ====================================================================================================
Util.tic();

		// The listing is sorted so the zero-padded thumbnail names come in time order; nbFiles is
		// taken here, before FastSim.run renames files, and is later handed to MultiScaleGrouping.
		String[] names = dirExecution.list();
		Arrays.sort(names);
		int nbFiles = names.length;

		// Nothing to process
		if(nbFiles <=  0){
			return;
		}

		Double[] colsim = FastSim.run(tempFolder, names, params);
		// FastSim.run rewrites PNG thumbnails as JPEG, so the folder is listed again
		names = dirExecution.list();
		Arrays.sort(names);

Util.toc("prepareSimilarityProfile");
Util.tic();

		// Runs after FastSim.run, which gives the extracted thumbnails the .jpg names the preview
		// reads, and before the cleanup below, which deletes every thumbnail that is not a centroid.
		buildPreview(path);

Util.toc("buildPreview");
Util.tic();

		int beginTime = 0;
		// Each segment spans one index step, so the pairs chain without gaps and segment k covers
		// [k, k+1).
		int endTime = 1;

		List<VideoSegment> lDocs = new ArrayList<VideoSegment>();
		// Timestamps are list indices, not seconds. With three files the pairs are (0,1), (1,2),
		// (2,3).
		for (String str : names) {
			VideoSegment doc = VideoSegment.create(tempFolder + "/" + str);
			doc.setTimestamps(beginTime, endTime);
			lDocs.add(doc);
			beginTime = endTime;
			++endTime;
		}

Util.toc("lDocs.add");
Util.tic();

		// Construct the segmentation tree
		SegmentationTree tree = Segmentation.createFromSimilarityProfile(colsim);

Util.toc("Segmentation.createFromSimilarityProfile");

		MultiScaleGrouping multiscale = new MultiScaleGrouping(path, nbFiles, hmMeta);
Util.tic();

		// lDocs must be in the same sorted order as the similarity profile, since the tree is
		// built from colsim positions and the segments from the re-listed names.
		multiscale.preCalculate(tree, lDocs);

Util.toc("multiscale.preCalculate");
Util.tic();

		IndexingAPI.cacheMultiScaleGrouping(path, multiscale);

Util.toc("IndexingAPI.cacheMultiScaleGrouping");

		// Clean cache

		List<String> lCentroids = multiscale.listCentroids();
		// Centroids are matched by exact string, so the path built here must be spelled the same
		// way as the paths stored in the segments (folder, slash, name); for each removed
		// thumbnail its histogram file is deleted too.
		for (String str : names) {
			String thepath = tempFolder + "/" + str;
			if (!lCentroids.contains(thepath)){
				FileUtil.deleteFile(thepath);
				FileUtil.deleteFile(IndexingAPI.getHistoFilename(thepath));
			}
		}
	}

	// ====================================================================================================
	// prepareThumbnailExtraction()
	// ====================================================================================================
	private static void prepareThumbnailExtraction(String path, MetadataMap hmMeta, SummarizeParameters params, int maxSummaryDuration) {
		int width = params.widthThumbnail;
		int height = params.heightThumbnail;

		double framerate;
		double duration;
		if (hmMeta != null) {
			framerate = hmMeta.getFrameRate();
			duration = hmMeta.getDurationInSeconds();
		}
		else {
			// Without metadata the step defaults to 25 and the duration to 0, so the frame count
			// passed on is 0.
			framerate = 25.0;
			duration = 0;
		}

		// Math.round then the cast give an int step, e.g. 29.97 fps gives 30.
		int framestep = (int) Math.round(framerate);
		// The cast truncates, e.g. a 125.6 s duration under the default cap gives 125.
		int nbframes = (int) Math.min(duration, maxSummaryDuration);

		VideoAPI.extractThumbnails(path, framestep, width, height, nbframes);
	}

	public static void doOutput(List<Group> groups, SummarizeParameters params) {

		List<String> lPaths = new ArrayList<String>();
		for(Group group: groups) {
			lPaths.add(group.getCentroidPath());
		}

		// Only types 0, 1 and 2 produce output; any other value returns without writing anything.
		// Centroid paths keep the order of the groups.
		switch(params.outputType) {
		case 0:
			ExportAPI.makeOneLargeImage(lPaths, params.destImage, params.imageLayoutParams);
			break;

		case 1:
			ExportAPI.makeSequenceImages(lPaths, params.destImage, params.format, params.imageLayoutParams);
			break;

		case 2:
			ExportAPI.makePages(lPaths, params.destImage, params.pagesLayoutParams, new PDFBackgroundParameters(), false);
			break;
		}
	}

	// ====================================================================================================
	// doMultiScaleGroupingExists()
	// ====================================================================================================
	public static boolean doMultiScaleGroupingExists(String filename) {
		String summName = IndexingAPI.getMultiScaleGroupingFromFilename(filename);
		File f = new File(summName);
		// Reports a usable cache only if the file exists, is readable and is non-empty, so a
		// zero-length file left by an interrupted write counts as absent.
		if (!f.exists())
			return false;
		if (!f.canRead())
			return false;
		if (f.length() <= 0)
			return false;
		return true;
	}

	// ====================================================================================================
	// buildPreview()
	// ====================================================================================================
	public static synchronized QPixmap buildPreview(String path) {

		// Check if pre-image exists first
		String previewFolder = IndexingAPI.getPreviewDirFromFilename(path);
		File fFolder = new File(previewFolder);
		// Creating the folder up front lets the save at the end succeed on the first build.
		fFolder.mkdirs();

		String previewFilename = previewFolder + "/" + "preview.png";
		File fpreview = new File(previewFilename);
		// A cached preview that fails to load (null image) falls through and is rebuilt and
		// overwritten.
		if (fpreview.exists()) {
			QImage qImage = new QImage(previewFilename);
			if (qImage != null && !qImage.isNull())
				return QPixmap.fromImage(qImage);
		}

		// Nope, build it ...
		String workFilename = IndexingAPI.getVideoDirFromFilename(path);

		File f = new File(workFilename);
		// A missing or unlistable work folder yields a plain black placeholder instead of a grid.
		if (!f.exists())
			return blackPixmap();

		File[] files = f.listFiles();
		if (files == null)
			return blackPixmap();

		// nbThumbs counts every entry in the folder. With 90 entries the picks are 1, 10, 20, 30,
		// 40, 50, 60, 70 and 89, each padded to eight digits such as 00000010. Math.max keeps
		// every index at least 1 when there are fewer than 9 entries.
		int nbThumbs = files.length;
		String thumb1 = new PrintfFormat("%08d").sprintf(1);
		String thumb2 = new PrintfFormat("%08d").sprintf(Math.max(1, nbThumbs / 9));
		String thumb3 = new PrintfFormat("%08d").sprintf(Math.max(1, (2 * nbThumbs) / 9));
		String thumb4 = new PrintfFormat("%08d").sprintf(Math.max(1, (3 * nbThumbs) / 9));
		String thumb5 = new PrintfFormat("%08d").sprintf(Math.max(1, (4 * nbThumbs) / 9));
		String thumb6 = new PrintfFormat("%08d").sprintf(Math.max(1, (5 * nbThumbs) / 9));
		String thumb7 = new PrintfFormat("%08d").sprintf(Math.max(1, (6 * nbThumbs) / 9));
		String thumb8 = new PrintfFormat("%08d").sprintf(Math.max(1, (7 * nbThumbs) / 9));
		String thumb9 = new PrintfFormat("%08d").sprintf(Math.max(1, nbThumbs-1));

		String workFilename1 = workFilename + "/" + thumb1 + ".jpg";
		String workFilename2 = workFilename + "/" + thumb2 + ".jpg";
		String workFilename3 = workFilename + "/" + thumb3 + ".jpg";
		String workFilename4 = workFilename + "/" + thumb4 + ".jpg";
		String workFilename5 = workFilename + "/" + thumb5 + ".jpg";
		String workFilename6 = workFilename + "/" + thumb6 + ".jpg";
		String workFilename7 = workFilename + "/" + thumb7 + ".jpg";
		String workFilename8 = workFilename + "/" + thumb8 + ".jpg";
		String workFilename9 = workFilename + "/" + thumb9 + ".jpg";

		Vector<QImage> vQImages = new Vector<QImage>();
		vQImages.add(new QImage(workFilename1));
		vQImages.add(new QImage(workFilename2));
		vQImages.add(new QImage(workFilename3));
		vQImages.add(new QImage(workFilename4));
		vQImages.add(new QImage(workFilename5));
		vQImages.add(new QImage(workFilename6));
		vQImages.add(new QImage(workFilename7));
		vQImages.add(new QImage(workFilename8));
		vQImages.add(new QImage(workFilename9));

		QBrush brush = new QBrush();
		// The canvas is three cells of 320x240 across and down, filled white first so any cell
		// whose image is missing stays visible.
		QImage img = new QImage(960, 720, QImage.Format.Format_ARGB32_Premultiplied);
		QPainter p = new QPainter(img);
		p.save();
		p.setRenderHint(QPainter.RenderHint.SmoothPixmapTransform);
		// With no pen the rectangles get no outline, so neighbouring cells touch with no border
		// line.
		p.setPen(QPen.NoPen);
		p.fillRect(new QRect(0, 0, 960, 720), new QBrush(QColor.white));

//0   1    2
//3   4    5
//6   7    8
		for (int i = 0; i < 3; ++i) {
			for (int j = 0; j < 3; ++j) {
				// i is the column and j the row, so index j*3+i follows the row-major layout
				// above. Each image is scaled to exactly 320x240 because the texture tiles from
				// the painter origin, so a tile of cell size lines up with the cell at 320*i,
				// 240*j and shows one whole image.
				brush.setTextureImage(vQImages.get(j*3+i).scaled(320, 240));
				p.setBrush(brush);
				p.drawRect(320*i,240*j, 320, 240);
			}
		}
		p.restore();
		p.end();
		// The canvas is 4:3 and so is 640x480, so keeping the aspect ratio gives exactly 640x480.
		img = img.scaled(640, 480, Qt.AspectRatioMode.KeepAspectRatio);
		img.save(previewFilename);

		return QPixmap.fromImage(img);
	}

	private static QPixmap blackPixmap() {
		// Fixed 200x200 black fallback used when no thumbnails can be read.
		QImage img = new QImage(200, 200, QImage.Format.Format_ARGB32);
		QPainter painter = Drawing.getAntiAliasingPainterNoFill(img);
		painter.fillRect(0,0,img.width(),img.height(),new QBrush(QColor.black));
		painter.end();
		return QPixmap.fromImage(img);
	}
}
