/*
 * Estimates the total output size of a batch conversion by converting a sample of inputs into a
 * temp folder and measuring the results. Input sizes are grouped with one-dimensional k-means, and
 * the file nearest each cluster centre is moved to the front, so early measurements cover the
 * whole range of sizes. After each file, the estimate is rebuilt from the original total: measured
 * files add their real change in size, and unmeasured files add their cluster's average measured
 * size minus their own. perform() runs the loop, and other threads use suspend(), resume(), stop()
 * and the getters through volatile flags.
 */
package com.lanvevex.converter.conversion.task;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.api.AudioAPI;
import com.lanvevex.commons.api.ConvertAPI;
import com.lanvevex.commons.api.ConvertParams;
import com.lanvevex.commons.api.ExportAPI;
import com.lanvevex.commons.api.ExternalAPI;
import com.lanvevex.commons.api.ImageAPI;
import com.lanvevex.commons.api.PDFAPI;
import com.lanvevex.commons.api.PSAPI;
import com.lanvevex.commons.api.VideoAPI;
import com.lanvevex.commons.util.FileUtil;
import com.lanvevex.commons.util.Util;
import com.lanvevex.converter.Main;
import com.lanvevex.converter.conversion.parameters.ConvertParameters;
import com.lanvevex.converter.conversion.parameters.ParametersUtil;
import com.lanvevex.converter.error.ConvertError;
import com.trolltech.qt.core.QRect;
import com.trolltech.qt.gui.QFontMetrics;
import com.trolltech.qt.gui.QImage;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPrinter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

public class ConvertSizeEstimator {

	private static final Logger logger = Logger.getLogger(ConvertSizeEstimator.class);
	
	/**
	 * Converted to a list of per-file conversion parameters by ParametersUtil.buildConvertParams
	 * for each file.
	 */
	private ConvertParameters params;
	/**
	 * Reordered in place by sortByCentroids, and must stay index-aligned with initSizes and
	 * clusters, because the estimate loop looks up all three by the same index.
	 */
	private List<String> lpaths;
	private long estimatedSize;
	private volatile boolean isStopped = false;
	private volatile boolean isSuspended = false;
	private volatile boolean hasFinished = false;
	private int counter; 
	/**
	 * Sum of all input sizes, the baseline that every re-estimate starts from.
	 */
	private long initSize;
	private ArrayList<Long> initSizes;
	/**
	 * Cluster number for each path, in the same order as lpaths.
	 */
	private int[] clusters;
	/**
	 * Holds, for each cluster, the index of its member nearest the centroid; this is the file to
	 * measure first.
	 */
	private int[] centroids;
	private ConvertAPI.ErrorCode errorcode;
	private String errorpath;
	private ArrayList<ConvertError> lErrors;
	private int nbPaths;
	
	public ConvertSizeEstimator(List<String> lpaths, ConvertParameters params, long size, ArrayList<Long> initSizes, boolean isSuspended) {
		logger.debug("ConvertSizeEstimator init");
		// A null path list leaves every field null, so perform() returns at once and the getters
		// report zero progress.
		if (lpaths == null)
			return;
		logger.debug("ConvertSizeEstimator init2");			
		this.lpaths = new ArrayList<>();
		this.lpaths.addAll(lpaths);
		this.params = params;
		initSize = size;
		estimatedSize = size;
		this.initSizes = new ArrayList<>();
		this.initSizes.addAll(initSizes);
		this.lErrors = new ArrayList();
		nbPaths = lpaths.size();
		this.isSuspended = isSuspended;
	}
	
	public void perform() {
		logger.debug("ConvertSizeEstimator perform");		
		String tmpDir = CommonConfig.instance().tempFolder();
		if (lpaths == null)
			return;
		logger.debug("ConvertSizeEstimator perform2");			
		estimatedSize = initSize;
		// With neither conversion nor PDF album requested, the estimate stays at the input total.
		if (!params.basicParams.doConvert && !params.pdfParams.doPDFAlbum) {
			hasFinished = true;
			return;
		}
		int nbClusters = 1;
		// More than 15 files gives floor(3·ln n) clusters; for example, 20 files give floor(8.99)
		// = 8 clusters.
		if (initSizes.size() > 15)
			nbClusters = (int)(3*Math.log(initSizes.size()));
		centroids = new int[nbClusters];
		if (isStopped) {
			hasFinished = true;
			return;
		}
		clusters = cluster_kmean(initSizes.toArray(new Long[0]), nbClusters, centroids);
		if (isStopped) {
			hasFinished = true;
			return;
		}
		// Files closest to each centroid are processed first
		List<String> lInPaths = new ArrayList<>(); 
		lInPaths.addAll(lpaths);
		// Also reorders lpaths, initSizes and clusters the same way, so counter indexes initSizes
		// in processing order.
		sortByCentroids(lInPaths);
		counter = 0;
		List<String> lDonePaths = new ArrayList<>();
		List<Long> lDoneSizes = new ArrayList<>();
		List<Long> lDoneInitSizes = new ArrayList<>();
		while (lInPaths.size() > 0) {
			try {
				if (isSuspended) {
					// resume() does not notify, so the thread polls every 250 ms; stop() clears
					// the suspend flag so this wait ends.
					synchronized(this) { while (isSuspended) this.wait(250); }
				}
			} catch (InterruptedException ex) {}
			if (isStopped) 
				break;
			String inPath = lInPaths.get(0);
			lInPaths.remove(0);
			long initSize = initSizes.get(counter).longValue();
			File dirTmp = new File(tmpDir);
			if ((!dirTmp.exists()) && (!dirTmp.mkdirs())) {
				fail(ConvertAPI.ErrorCode.COULD_NOT_CREATE_TEMP, tmpDir);
				hasFinished = true;
				return;
			}
			long effectiveSize = 0;
			String outPath;
			if (Main.isContentaAudioConverter() && AudioAPI.isAudio(inPath)) {
				if (params.basicParams.doConvert) {
					outPath = buildTempFileName(tmpDir, params.basicParams.format, inPath);
					StringBuilder err = new StringBuilder();
					ConvertAPI.ErrorCode ec = AudioAPI.convert(inPath, outPath, ParametersUtil.buildConvertParams(params), err);
					// A failed conversion counts the file at its input size, leaving its share of
					// the estimate unchanged, and still advances counter so initSizes stays in
					// step.
					if (ec != ConvertAPI.ErrorCode.OK) {
						showErrorMessage(err);
						fail(ec, inPath);
						lDonePaths.add(inPath);
						lDoneInitSizes.add(initSize);
						lDoneSizes.add(initSize);
						counter++;
						continue;
					}
					try {effectiveSize = Files.size(Paths.get(outPath));} catch (IOException ex) {ex.printStackTrace();}			
					if (!FileUtil.deleteFile(outPath))
						System.out.println("ConvertSizeEstimator.perform(): problem delete " + outPath);
				}
			} else if (Main.isContentaVideoConverter() && VideoAPI.isVideo(inPath)) {
				if (params.basicParams.doConvert) {
					outPath = buildTempFileName(tmpDir, params.basicParams.format, inPath);
					StringBuilder err = new StringBuilder();
					ConvertAPI.ErrorCode ec = VideoAPI.convert(inPath, outPath, ParametersUtil.buildConvertParams(params), err);
					if (ec != ConvertAPI.ErrorCode.OK) {
						showErrorMessage(err);
						fail(ec, inPath);
						lDonePaths.add(inPath);
						lDoneInitSizes.add(initSize);
						lDoneSizes.add(initSize);
						counter++;
						continue;
					}
					try {effectiveSize = Files.size(Paths.get(outPath));} catch (IOException ex) {ex.printStackTrace();}			
					if (!FileUtil.deleteFile(outPath))
						System.out.println("ConvertSizeEstimator.perform(): problem delete " + outPath);
				}
			} else {
				if (params.basicParams.doConvert) {
					outPath = buildTempFileName(tmpDir, params.basicParams.format, inPath);
					int nbPages = 1;
					ConvertParams cparams = ParametersUtil.buildConvertParams(params);
					ConvertAPI.ErrorCode ec; 
					if (ImageAPI.isPDF(inPath)) {
						try {
							nbPages = PDFAPI.GetNumberPage(inPath,"");
						} catch (IOException ex) {ex.printStackTrace();}
					}
					if (ImageAPI.isPS(inPath)) {
						ec = ConvertAPI.convertOnePagePS(inPath, outPath, cparams);
						// The PostScript branch converts only the first page and scales its size
						// by the page count read here.
						nbPages = PSAPI.GetNumberPage(inPath);
					} else {
						if (ImageAPI.isPotentiallyMultipage(inPath)) {
							nbPages = ExternalAPI.executeMultiPageCount(inPath);
						}
						File inFile = new File(inPath);
						// Inputs over 5,000,000 bytes are estimated from one 1500×1500 tile; a
						// 4000×3000 image gives 4000/1500+1 = 3 tiles per side, so 9 times the
						// tile's output size.
						if (ImageAPI.isJPEG2000(inPath) && (inFile.length() > 5000000)) {
							// Large JPEG2000: convert one tile and extrapolate to the whole image
							String outJpeg = ImageAPI.generateTempFilename("jpg");
							QRect bigRect = ExternalAPI.executeMrsidSize(inPath, outJpeg);
							if (bigRect != null) {
								FileUtil.deleteFile(outJpeg);

								int tilesPerSide = 0;
								if (bigRect.width() > bigRect.height()) {
									tilesPerSide = bigRect.width()/1500 + 1;
								} else {
									tilesPerSide = bigRect.height()/1500 + 1;
								}
								nbPages = tilesPerSide * tilesPerSide;
								ExternalAPI.executeMrsidLimited(inPath, outJpeg, new QRect(750,750,1500,1500));
								ec = ConvertAPI.convert(outJpeg, outPath, cparams);
								FileUtil.deleteFile(outJpeg);
							} else {
								ec = ConvertAPI.ErrorCode.NOT_LOADABLE_INPUT;
							}
						} else {	
							ec = ConvertAPI.convert(inPath, outPath, cparams);
						}
					}
					if (ec != ConvertAPI.ErrorCode.OK) {
						fail(ec, inPath);
						lDonePaths.add(inPath);
						lDoneInitSizes.add(initSize);
						lDoneSizes.add(initSize);
						counter++;
						continue;
					}
					// Single-page output times page count approximates the multipage result.
					try {effectiveSize = nbPages*Files.size(Paths.get(outPath));} catch (IOException ex) {ex.printStackTrace();}			
					if (!FileUtil.deleteFile(outPath))
						System.out.println("ConvertSizeEstimator.perform(): problem delete " + outPath);
				} 
				if (params.pdfParams.doPDFAlbum) {
					outPath = buildTempFileName(tmpDir, params.pdfParams.format, inPath);
					convertToPDF(inPath, outPath);
					// The album's one-page PDF adds to the converted size, because the album is
					// produced in addition to the converted files.
					try {effectiveSize += Files.size(Paths.get(outPath));} catch (IOException ex) {ex.printStackTrace();}						
					if (!params.pdfbackgroundParams.isColorOrImage) {
						int mode = params.pdfbackgroundParams.modeBackground;
						String pathBackground = params.pdfbackgroundParams.backgroundFilename;
						QPrinter printerBackground = ExportAPI.preparePrinterForMultipage(params.layoutParams, "bogus.pdf", false);
						QRect rect = new QRect(0, 0, printerBackground.width(), printerBackground.height());
						QImage bgImage = ImageAPI.loadImageWithNullReturn(pathBackground, new ConvertParams());
						if (bgImage != null) {
							ImageAPI.createBackground(printerBackground.width(), printerBackground.height(), bgImage, mode, rect);		
							// Overwrites the same temp PDF, so its measured size is that of the
							// background page alone.
							convertToPDF(pathBackground, outPath);
							try {effectiveSize += Files.size(Paths.get(outPath));} catch (IOException ex) {ex.printStackTrace();}	
						}
					}
					if (!FileUtil.deleteFile(outPath))
						System.out.println("ConvertSizeEstimator.perform(): problem delete " + outPath);
				}
			}
			if (!params.basicParams.doConvert && !params.pdfParams.doPDFAlbum) {
				try {effectiveSize = Files.size(Paths.get(inPath));} catch (IOException ex) {ex.printStackTrace();}			
			}
			
			lDonePaths.add(inPath);
			lDoneInitSizes.add(initSize);
			lDoneSizes.add(effectiveSize);
			
			// Measured files use their real size, the others the average of their cluster
			long estimSize = this.initSize;
			int i = 0;
			for (String st : lpaths) {
				int clusteri = clusters[i];
				int idx = lDonePaths.indexOf(st);
				if (idx >= 0) {
					estimSize += lDoneSizes.get(idx) - lDoneInitSizes.get(idx);
				} else {
					long esti = estimateFromCluster(clusteri, clusters, lpaths, lDonePaths, lDoneSizes);
					// Zero means no file of that cluster has been measured yet, so the file keeps
					// its input size.
					if (esti != 0)
						estimSize += esti - initSizes.get(i);
				}
				i++;
			}
			// Published after every file so estimatedSizeString() shows a refining value while the
			// loop runs.
			estimatedSize = estimSize;
			counter++;
		}
		hasFinished = true;
	}

	private void showErrorMessage(StringBuilder err) {
		System.out.println(err.toString());		
	}

	/**
	 * Produces tempDir + "/temp" + name + "." + fmt, using the name from
	 * FileUtil.getNameNoExtension; inputs with the same name share a temp file, which works only
	 * because each temp file is deleted before the next input is processed.
	 */
	private String buildTempFileName(String tempDir, String fmt, String inPath) {
		String in = FileUtil.getNameNoExtension(inPath) + ".";
		in += fmt;
		return tempDir + "/temp" + in;
	}
	
	/**
	 * Renders the image alone into the first layout cell of a one-page PDF that uses the album
	 * layout; if the image cannot be loaded, an empty page is still written when end() is called.
	 */
	private synchronized void convertToPDF(String inPath, String outPath) {
		QPrinter printerMultipage;
		printerMultipage = ExportAPI.preparePrinterForMultipage(params.layoutParams, outPath, false);
		QPainter painterMultipage;
		painterMultipage = new QPainter(printerMultipage);
		int textHeight = new QFontMetrics(painterMultipage.font()).height();
		List<QRect> lRectsPaged = params.layoutParams.getRectanglesPaged(
				printerMultipage.pageRect().width(), 
				printerMultipage.pageRect().height(), 
				1, params.layoutParams.nbImagesPerPage, 
				textHeight, params.layoutParams.spacebetweencolumns);
		QImage img = ImageAPI.loadImageWithNullReturn(inPath, new ConvertParams());
		if (img != null) {
			img = ImageAPI.fitInRect(img, lRectsPaged.get(0));
			painterMultipage.drawImage(lRectsPaged.get(0), img);
		}
		painterMultipage.end();
	}

	private void sortByCentroids(List<String> lPaths) {
		List<Integer> lidx = new ArrayList<>();
		for (int cen : centroids) {
			// When several clusters share the same representative index, that file is moved only
			// once.
			if (!lidx.contains(cen)) {
				// The current position of original index cen is cen plus the number of
				// already-moved items with a larger original index, because each move to the front
				// shifts only the items before it. Example: centroids {4,1} move item 4 first;
				// then item 1 sits at position 2.
				int pos = cen;
				for (int m : lidx)
					if (m > cen)
						pos++;
				lidx.add(cen);
				String st = lPaths.get(pos);
				lPaths.remove(pos);
				lPaths.add(0, st);
				lpaths.remove(pos);
				lpaths.add(0, st);
				long size = initSizes.get(pos);
				initSizes.remove(pos);
				initSizes.add(0, size);
				int cl = clusters[pos];
				// Shifts the cluster ids before pos up by one, which matches the
				// remove-and-insert-at-front done on the lists.
				System.arraycopy(clusters, 0, clusters, 1, pos);
				clusters[0] = cl;
			}
		}
	}

	/**
	 * Averages the measured output sizes of the done files in cluster clusteri; it returns 0 when
	 * none are done or when all of them measured 0 bytes.
	 */
	private long estimateFromCluster(int clusteri, int[] clusters, List<String> lpaths, List<String> lDonePaths,
			List<Long> lDoneSizes) {
		long estim = 0;
		int nb = 0;
		int i = 0;
		for (String st : lDonePaths) {
			int idx = lpaths.indexOf(st);
			if (clusters[idx] == clusteri) {
				estim += lDoneSizes.get(i);
				nb++;
			}
			i++;
		}
		if (nb != 0) 
			estim /= nb;
		return estim;
	}

	// k-means on the file sizes; minIdxs receives, per cluster, the index of a representative element
	private int[] cluster_kmean(Long[] thearray, int K, int[] minIdxs) {
		int[] idxs = new int[thearray.length];
		long[] centroidsValues = new long[K];
		long min = Util.min(thearray);
		long max = Util.max(thearray);
		for (int i = 0 ; i < K ; ++i) {
			// Centroids start evenly spaced from the minimum; min 100, max 1000 and K=3 give 100,
			// 400 and 700.
			centroidsValues[i] = min + i * (max - min) / K;
		}
		boolean isEqual = false;
		int[] prevIdx = new int[idxs.length];
		while (!isEqual) {			
			for (int i = 0; i < prevIdx.length; i++)
				prevIdx[i] = idxs[i];
			long[] bestDist = new long[K];
			Arrays.fill(bestDist, Long.MAX_VALUE);
			for (int i = 0; i < idxs.length; i++) {
				long leastDist = Long.MAX_VALUE;
				for (int j = 0; j < K ; ++j) {
					long dist = Math.abs(thearray[i] - centroidsValues[j]);
					// The strict comparison sends ties to the lowest-numbered centroid.
					if (dist < leastDist) {
						if (j != idxs[i])
							idxs[i] = j;
						leastDist = dist;
					}
				}
				// Records the element closest to each centroid in this pass; the last pass decides
				// the representatives.
				if (leastDist < bestDist[idxs[i]]) {
					bestDist[idxs[i]] = leastDist;
					minIdxs[idxs[i]] = i;
				}
			} 
			isEqual = true;
			for (int i = 0; i < prevIdx.length; i++)
				if (prevIdx[i] != idxs[i]) {
					isEqual = false;
					break;
				}
			if (isEqual)
				break;
			for (int i = 0; i < K ; ++i) {
				long avg = 0;
				int n = 0;
				for (int j = 0; j < idxs.length; j++)
					if (idxs[j] == i) {
						avg += thearray[j];
						n++;
					}
				// A cluster left empty keeps its previous centroid value.
				if (n != 0)
					centroidsValues[i] = avg / n;
			}
		}
		return idxs;
	}
	
	/**
	 * Keeps the most recent failure in errorcode and errorpath, and every failure in lErrors.
	 */
	protected void fail(ConvertAPI.ErrorCode errorcode, String errorpath) {
		this.errorcode = errorcode;
		this.errorpath = errorpath;
		lErrors.add(new ConvertError(errorcode, errorpath));
	}
	
	public long estimatedSize() { return estimatedSize;	}
	
	/**
	 * Counter advances once per input, whether or not it failed, so 3 of 12 files done gives 25.
	 */
	public int percentDone() { return (nbPaths > 0) ? 100 * counter / nbPaths : 0; }

	public String estimatedSizeString() { 
		// A negative estimate is reported as an error; otherwise the text depends on whether the
		// loop has finished or was stopped.
		if (estimatedSize >= 0) {
			if (hasFinished) {
				return FileUtil.getSizeString(estimatedSize); 
			} else {
				if (isStopped)
					return "Stopped: " + FileUtil.getSizeString(estimatedSize);
				else 
					return "Estimating " + percentDone() + "% finished: " + FileUtil.getSizeString(estimatedSize); 
			}
		} else {
			return "Error occured: not possible to estimate";
		}
	}
	
	public void stop() { isSuspended = false; isStopped = true; }

	public void resume() { isSuspended = false; }

	public void suspend() { isSuspended = true; }
	
	public ConvertAPI.ErrorCode getErrorcode() { return errorcode; }

	public String getErrorpath() { return errorpath; }

	public ArrayList<ConvertError> getErrors() { return lErrors; }
	
	
}
