/*
 * Turns a video into a small set of representative thumbnails and a preview image, keeping its
 * working files in the per-video folder named by IndexingAPI. summarize checks that the file is
 * readable and hands off to summarize_intern. summarize_intern extracts thumbnails through
 * VideoAPI, builds the preview, and gets a similarity profile from FastSim over the sorted
 * thumbnail names. It then wraps the thumbnails as timed VideoSegments, segments them into a tree,
 * precomputes and caches a MultiScaleGrouping, and finally deletes the thumbnails that are not
 * centroids. doOutput and copyCentroids then work only from the groups' centroid paths.
 */
package com.lanvevex.commons.api;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.collection.Group;
import com.lanvevex.commons.collection.MultiScaleGrouping;
import com.lanvevex.commons.collection.VideoSegment;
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

/**
 * call this class to get a list of thumbnails representing the content of a video.
 * The thumbnails are kept in the video's working folder given by IndexingAPI.
 */
public class VideoSummarizationAPI {

	
	/*
	 *  1. extract one thumbnail per second from the video
	 *  2. calculate the similarity profile between all thumbnails
	 *  3. segment the video and pre-calculate the multi-scale grouping
	 *  4. delete the thumbnails that are not centroids
	 */
	/**
	 * Summarize the video to a sequence of images. The method returns when the result is complete.
	 *
	 * <p>To change the way the summary is performed: SummarizeParameters class.
	 *
	 * @param filename path of the video file to summarize.
	 * @param params parameters to change the algorithm
	 */
	public static void summarize(final String filename, final SummarizeParameters params) {
		// A missing or unreadable file makes the call return silently, with no folder created and
		// nothing reported to the caller.
		File f = new File(filename);
		if (!f.exists()) {
			return;			
		}		
		if (!f.canRead()) {
			return;
		}
		summarize_intern(filename, params);
	}

	
	/**
	 * Copies each group's centroid image into dirOut under its own file name, creating dirOut
	 * first; a failed copy is printed and the loop goes on with the next group.
	 */
	protected static void copyCentroids(String filename, String dirOut, List<Group> lGroups) {
		File f = new File(dirOut);
		if (!f.exists()) {
			f.mkdirs();
		}
		
		for( Group group : lGroups ) {
			String strIn = group.getCentroidPath();
			String strOut = dirOut + "/" + FileUtil.getName(strIn);
			try {
				FileUtil.copyFiles(strIn, strOut);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs summarize_intern directly, so the existence and readability checks in summarize are
	 * skipped.
	 */
	public static void main(String[] args) {
		CommonConfig.instance().setInstallDir( "/Applications/Contenta-VideoBrowser.app/Contents/MacOs" );
		String strTemp = CommonConfig.instance().tempFolder();
		System.out.println( strTemp );
		
		strTemp = CommonConfig.instance().getInstallDir();
		System.out.println( strTemp );
		SummarizeParameters params = new SummarizeParameters();
		String filename = "/Users/demo/Movies/Home (2009) - English.mp4";
		
		summarize_intern(filename, params);
	}

	
	private static void summarize_intern(String filename, SummarizeParameters params) {
	
		// The folder must exist before the later calls to list(), which would return null for a
		// missing directory.
		String dirForThumbnails = IndexingAPI.getVideoDirFromFilename(filename);
		File dirExecution = new File(dirForThumbnails);
		if (!dirExecution.exists()) {
			dirExecution.mkdirs();
		}
		
		Util.tic();
		VideoAPI.extractOneThumbnailPerSecond(filename);
		Util.toc("prepareThumbnailExtraction(lDocs)");		
		
		Util.tic();
		// This must come after extraction, because buildPreview reads the numbered thumbnails from
		// the same working folder.
		VideoSummarizationAPI.buildPreview(filename);
		Util.toc("buildPreview");
		
		Util.tic();
		String[] bigList = dirExecution.list();
		// Thumbnail names are zero-padded to eight digits (see buildPreview), so the lexical sort
		// also puts them in time order.
		Arrays.sort(bigList);
		int nbFiles = bigList.length;
		// An empty folder ends the run before any similarity, segmentation or cache file is
		// produced.
		if (nbFiles <= 0) {
			return;
		}
		Double[] colsim;
		
		colsim = FastSim.run(dirForThumbnails, bigList, params);				
		Util.toc("prepareSimilarityProfile");
		
		Util.tic();
		// The folder is listed again after FastSim has run, and this second list is the one used
		// for the segments, nbFiles and the deletion pass.
		bigList = dirExecution.list();
		Arrays.sort(bigList);
		nbFiles = bigList.length;
		// Timestamps follow the sorted name order: the first segment gets (0,0), then
		// (0,1), (1,2), (2,3) and so on.
		int beginTime = 0;
		int endTime = 0;
		List<VideoSegment> lDocs = new ArrayList<VideoSegment>();
		for (String name: bigList) {
			VideoSegment doc = VideoSegment.create( dirForThumbnails + "/" + name );
			doc.setTimestamps(beginTime, endTime);
			lDocs.add(doc);
			beginTime = endTime;
			endTime ++;
		}
		Util.toc("lDocs.add");	

		
		Util.tic();
		// The tree is built from the similarity values alone; the thumbnails are attached only
		// when preCalculate receives lDocs.
		SegmentationTree tree = Segmentation.createFromSimilarityProfile(colsim);
		Util.toc("Segmentation.createFromSimilarityProfile");
		
		MultiScaleGrouping multiscale = new MultiScaleGrouping(filename, nbFiles);
		Util.tic();
		multiscale.preCalculate(tree, lDocs);
		Util.toc("multiscale.preCalculate");
		
		Util.tic();
		// doMultiScaleGroupingExists later tests for the file this writes.
		IndexingAPI.cacheMultiScaleGrouping(filename, multiscale);
		Util.toc("IndexingAPI.cacheMultiScaleGrouping");
		
		// keep only the centroid thumbnails on disk
		List<String> lCentroids = multiscale.listCentroids();
		// Centroids are matched by their full path string, so listCentroids must return paths
		// built the same way, directory plus "/" plus name. Any thumbnail that is not matched is
		// deleted together with its histogram file.
		for (String name: bigList) {
			String thepath = dirForThumbnails + "/" + name;
			if (!lCentroids.contains(thepath)) {
				FileUtil.deleteFile(thepath);
				FileUtil.deleteFile(IndexingAPI.getHistoFilename(thepath));
			}
		}
		
		
	}
	
    /**
     * Output type 0 builds one large image, 1 builds an image sequence in outputdir using
     * destPrefix, and 2 builds pages with default PDF background settings. Any other value
     * produces nothing, and images keep the order of the groups.
     */
    public static void doOutput(List<Group> groups, SummarizeParameters params) {
	
		List<String> lPaths = new ArrayList<String>();
    	for( Group group: groups ) {
    		lPaths.add(group.getCentroidPath());
    	}
		
		switch (params.outputType) {
		case 1:
			ExportAPI.makeSequenceImages(lPaths, params.outputdir, params.destPrefix, params.format, params.imageLayoutParams);
			break;
		case 2:
			ExportAPI.makePages(lPaths, params.destImage, params.pagesLayoutParams, new PDFBackgroundParameters(), false);
			break;
		case 0:
			ExportAPI.makeOneLargeImage(lPaths, params.destImage, params.imageLayoutParams);
			break;
		}			
		
	}


	/**
	 * An empty cache file counts as absent, as does one that exists but cannot be read.
	 */
	public static boolean doMultiScaleGroupingExists(String filename) {
		String summName = IndexingAPI.getMultiScaleGroupingFromFilename(filename);
		File f = new File(summName);
		if (f.exists() && f.canRead() && f.length() > 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Being static and synchronized, concurrent callers cannot interleave building and saving
	 * preview.png. A stored preview that loads is returned as it is; otherwise one is rebuilt, and
	 * a missing or unlistable working folder gives a black placeholder.
	 */
	public synchronized static QPixmap buildPreview(String filename) {
		String directory = IndexingAPI.getPreviewDirFromFilename(filename);
		File fFolder = new File(directory);
		fFolder.mkdirs();
		
		/*
		 * just read the directory/preview.png if it exists
		 */
		String previewFilename = directory + "/preview.png";
		File fpreview = new File(previewFilename);
		if (fpreview.exists()) {
			QImage qImage = new QImage(previewFilename);
			if (qImage != null && !qImage.isNull()) {
				return QPixmap.fromImage(qImage);
			}
		}
		
		String workFilename = IndexingAPI.getVideoDirFromFilename(filename);
		File f = new File(workFilename);
		if (!f.exists()) {
			return blackPixmap();
		}
		File [] files = f.listFiles();
		if (files == null) {
			return blackPixmap();
		}
		
		int nbThumbs = files.length;
		
		// Nine frame numbers are spread over the folder's file count. For 90 files they are 1, 10,
		// 20, 30, 40, 50, 60, 70 and 89, so the first is 00000001.jpg. For 4 files they come out
		// as 1, 0, 0, 1, 1, 2, 2, 3, 3.
		String thumb1 = (new PrintfFormat("%08d")).sprintf(1);
		String thumb2 = (new PrintfFormat("%08d")).sprintf(nbThumbs / 9);
		String thumb3 = (new PrintfFormat("%08d")).sprintf(2* nbThumbs / 9);
		String thumb4 = (new PrintfFormat("%08d")).sprintf(3* nbThumbs / 9);
		String thumb5 = (new PrintfFormat("%08d")).sprintf(4* nbThumbs / 9);
		String thumb6 = (new PrintfFormat("%08d")).sprintf(5* nbThumbs / 9);
		String thumb7 = (new PrintfFormat("%08d")).sprintf(6* nbThumbs / 9);
		String thumb8 = (new PrintfFormat("%08d")).sprintf(7* nbThumbs / 9);
		String thumb9 = (new PrintfFormat("%08d")).sprintf(nbThumbs - 1);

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
		// The 960x720 canvas holds three 320x240 cells per side and is scaled down to 640x480
		// later.
		QImage img = new QImage(320 * 3, 240 * 3, QImage.Format.Format_ARGB32_Premultiplied);
		QPainter p = new QPainter(img);
		p.save();
		p.setRenderHint(QPainter.RenderHint.SmoothPixmapTransform);
		p.setPen( QPen.NoPen);
		p.fillRect(new QRect(0,0, 320 * 3 , 240 * 3), new QBrush(QColor.white));
		
		// 3x3 grid of thumbnails
		for (int i=0 ; i<3; i++ ) {
			for (int j=0 ; j<3; j++ ) {
				brush.setTextureImage(vQImages.get(j*3+i).scaled(320, 240));
				p.setBrush(brush);
				p.drawRect(320*i, 240*j, 320, 240);
			}
		}
		p.restore();
		p.end();

		// The canvas is already 4:3, so keeping the aspect ratio gives exactly 640x480.
		img = img.scaled(640, 480,Qt.AspectRatioMode.KeepAspectRatio);
		img.save(previewFilename);
		return QPixmap.fromImage(img);

	}


	/**
	 * Builds the 200x200 solid black image that buildPreview returns when there are no thumbnails
	 * to read.
	 */
	private static QPixmap blackPixmap() {
		QImage img = new QImage(200, 200, QImage.Format.Format_ARGB32);
		QPainter painter = Drawing.getAntiAliasingPainterNoFill( img );
		painter.fillRect(0, 0, img.width(), img.height(), new QBrush(QColor.black ));
		painter.end();
		return QPixmap.fromImage((img));
	}


}
