/*
 * Estimates the total output size of a batch conversion by converting a sample of the input images
 * to temporary files and extrapolating to the rest. perform first groups the input sizes with a
 * one-dimensional k-means. It then moves one representative path per group to the front of the
 * shared lists and converts paths in that order. It recomputes estimatedSize after every image, so
 * another thread can poll it through estimatedSizeString and percentDone. lpaths, initSizes and
 * clusters must stay aligned index by index, which is why sortByCentroids reorders all of them
 * together; stop, suspend and resume only flip volatile flags that perform checks between images.
 */
package com.lanvevex.converter.conversion.task;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.api.ConvertAPI;
import com.lanvevex.commons.api.ConvertAPI.ErrorCode;
import com.lanvevex.commons.api.ConvertParams;
import com.lanvevex.commons.api.ExportAPI;
import com.lanvevex.commons.api.ExternalAPI;
import com.lanvevex.commons.api.ImageAPI;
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
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class ConvertSizeEstimator {
	private static final Logger logger = Logger.getLogger(ConvertSizeEstimator.class);
	private ConvertParameters params;
	private List<String> lpaths;
	private long estimatedSize;
	/**
	 * Volatile flags written by control calls from another thread and read by the perform loop
	 * between images; hasFinished marks that perform has returned.
	 */
	private volatile boolean isStopped = false;
	private volatile boolean isSuspended = false;
	private volatile boolean hasFinished = false;
	/**
	 * Number of paths consumed so far; it is both the index into initSizes for the current path
	 * and the numerator of percentDone.
	 */
	private int counter;
	private long initSize;
	private ArrayList<Long> initSizes;
	/**
	 * Cluster number for each path, aligned with lpaths and initSizes; centroids holds, per
	 * cluster, a data index chosen by cluster_kmean.
	 */
	private int[] clusters;
	private int[] centroids;
	private ErrorCode errorcode;
	private String errorpath;
	private ArrayList<ConvertError> lErrors;
	private int nbPaths;

	public ConvertSizeEstimator(List<String> lpaths, ConvertParameters params, long initSize2, ArrayList<Long> initSizes2, boolean isSuspended) {
		logger.debug("ConvertSizeEstimator init");
		// With a null list every list field stays null, and perform then returns at once without
		// setting hasFinished.
		if (lpaths == null)
			return;
		logger.debug("ConvertSizeEstimator init2");
		// Copies are kept because sortByCentroids reorders these lists in place.
		this.lpaths = new ArrayList<String>();
		this.lpaths.addAll(lpaths);
		this.params = params;
		this.initSize = initSize2;
		this.estimatedSize = initSize2;
		this.initSizes = new ArrayList<Long>();
		this.initSizes.addAll(initSizes2);
		lErrors = new ArrayList<ConvertError>();
		nbPaths = lpaths.size();
		this.isSuspended = isSuspended;
	}

	public void perform() {
		logger.debug("ConvertSizeEstimator perform");
		String converted_path = CommonConfig.instance().tempFolder();
		if (lpaths == null)
			return;
		logger.debug("ConvertSizeEstimator perform2");
		estimatedSize = initSize;
		// With neither a plain conversion nor a PDF album requested, the initial estimate is
		// already final.
		if ((!params.basicParams.doConvert) && (!params.pdfParams.doPDFAlbum)) {
			hasFinished = true;
			return;
		}

		int nbClusters = 1;
		// More than 15 inputs get three times the natural log of the count, truncated: 16 inputs
		// give 8 clusters, 100 give 13.
		if (initSizes.size() > 15)
			nbClusters = (int) (3 * Math.log(initSizes.size()));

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

		List<String> lRemainings = new ArrayList<String>();
		lRemainings.addAll(lpaths);

		// Representatives of each cluster go first, so every cluster gets a measured sample early
		// and the other paths can be extrapolated from it.
		sortByCentroids(lRemainings);
		counter = 0;
		List<String> lCalculatedPath = new ArrayList<String>();
		List<Long> lCalculatedLength = new ArrayList<Long>();
		List<Long> lOriginalLength = new ArrayList<Long>();

		while (lRemainings.size() > 0) {
			try {
				// Polls every 250 ms instead of waiting for a notify, because resume and stop only
				// clear the flag; an interrupt is swallowed and the loop continues.
				if (isSuspended) {
					synchronized (this) {
						while (isSuspended) {
							this.wait(250);
						}
					}
				}
			} catch (InterruptedException e) {

			}
			if (isStopped)
				break;

			String path = lRemainings.get(0);
			lRemainings.remove(0);

			if (ImageAPI.isImage(path)) {
				// counter indexes initSizes correctly because sortByCentroids gave lRemainings the
				// same order, and counter advances once per path, also for non-images and
				// failures.
				long orilenght = initSizes.get(counter);

				File f = new File(converted_path);
				//if doesn't exist, create it
				if (!f.exists()) {
					boolean res = f.mkdirs();
					if (!res) {
						fail(ErrorCode.COULD_NOT_CREATE_TEMP, converted_path);
						hasFinished = true;
						return;
					}
				}

				long converted_length = 0;
				if (params.basicParams.doConvert) {
					String converted_filename = buildTempFileName(converted_path, params.basicParams.format, path);
					ConvertParams p = ParametersUtil.buildConvertParams(params);

					int nbPages = 1;
					ErrorCode errorcode;
					if (ImageAPI.isPS(path)) {
						errorcode = ConvertAPI.convertOnePagePS(path, converted_filename, p);
					} else {
						if (ImageAPI.isPotentiallyMultipage(path))
							nbPages = ExternalAPI.executeMultiPageCount(path);
						File ff = new File(path);
						// JPEG 2000 files over 5,000,000 bytes are measured from one 1500x1500
						// sample tile and multiplied by the tile count: a 4000x3000 rect gives
						// 4000/1500+1 = 3 squares per side, so nbPages becomes 9.
						if (ImageAPI.isJPEG2000(path) && ff.length() > 5000000) {
							//special case for very big jpeg2000 to convert to jpeg and get the size
							String strTempfileName = ImageAPI.generateTempFilename("jpg");
							QRect rect = ExternalAPI.executeMrsidSize(path, strTempfileName);

							//call external
							if (rect != null) {
								FileUtil.deleteFile(strTempfileName);
								int nbSquares = 0;
								int squareSize = 1500;
								if (rect.width() > rect.height())
									nbSquares = rect.width() / squareSize + 1;
								else
									nbSquares = rect.height() / squareSize + 1;

								nbPages = nbSquares * nbSquares;

								// convert a single sample square and extrapolate to the whole image
								QRect square = new QRect(750, 750, 1500, 1500);
								ExternalAPI.executeMrsidLimited(path, strTempfileName, square);

								errorcode = ConvertAPI.convert(strTempfileName, converted_filename, p);
								FileUtil.deleteFile(strTempfileName);
							} else {
								errorcode = ErrorCode.NOT_LOADABLE_INPUT;
							}
						} else {
							errorcode = ConvertAPI.convert(path, converted_filename, p);
						}
					}
					// A failed conversion is recorded with its original size as its measured size,
					// so it leaves the total unchanged and enters its cluster mean at that size;
					// counter is bumped here because continue skips the increment at the loop's
					// end.
					if (errorcode != ErrorCode.OK) {
						fail(errorcode, path);
						lCalculatedPath.add(path);
						lOriginalLength.add(orilenght);
						lCalculatedLength.add(orilenght);

						counter++;
						continue;
					}
					f = new File(converted_filename);
					// Multipage inputs are sized as the page count times the size of the one
					// converted file.
					converted_length = nbPages * f.length();

					if (!FileUtil.deleteFile(converted_filename)) {
						System.out.println("ConvertSizeEstimator.perform(): problem delete " + converted_filename);
					}
				}

				// The PDF album size is added on top of any plain-conversion size, measured from a
				// one-image PDF page written by convertToPDF.
				if (params.pdfParams.doPDFAlbum) {
					//convert to pdf
					String converted_filename = buildTempFileName(converted_path, params.pdfParams.format, path);
					this.convertToPDF(path, converted_filename);
					f = new File(converted_filename);
					converted_length += f.length();

					//convert a background pdf page
					if (!params.pdfbackgroundParams.isColorOrImage) {

						int mode = params.pdfbackgroundParams.modeBackground;
						String backgroundPath = params.pdfbackgroundParams.backgroundFilename;

						QPrinter printer = ExportAPI.preparePrinterForMultipage(params.layoutParams, "bogus.pdf", Main.info.isSandis);
						QRect page = new QRect(0, 0, printer.width(), printer.height());

						QImage pattern = ImageAPI.loadImageWithNullReturn(backgroundPath, new ConvertParams());
						if (pattern != null) {
							ImageAPI.createBackground(printer.width(), printer.height(), pattern, mode, page);
							convertToPDF(backgroundPath, converted_filename);
							f = new File(converted_filename);
							converted_length += f.length();
						}
					}
					// Deleted only after both measurements because they share one temporary name.
					if (!FileUtil.deleteFile(converted_filename)) {
						System.out.println("ConvertSizeEstimator.perform(): problem delete " + converted_filename);
					}
				}

				if (!(params.basicParams.doConvert || params.pdfParams.doPDFAlbum)) {
					f = new File(path);
					converted_length = f.length();
				}
				lCalculatedPath.add(path);
				lOriginalLength.add(orilenght);
				lCalculatedLength.add(converted_length);

				// Recomputes the whole estimate after each image. Measured paths add their size
				// difference, and unmeasured ones add their cluster's mean measured size minus
				// their own size. A cluster with no measurement yet (mean 0) keeps original sizes.
				// Example: two paths of 4,000,000 and 2,000,000 bytes in one cluster, initSize
				// 6,000,000, the first measured at 1,000,000: 6,000,000 - 3,000,000 - 1,000,000 =
				// 2,000,000.
				long estimatedSizeTmp = initSize;
				int path_index = 0;
				for (String str : lpaths) {
					int clusterOriginal = clusters[path_index];
					int index = lCalculatedPath.indexOf(str);
					if (index >= 0) {
						estimatedSizeTmp += (lCalculatedLength.get(index) - lOriginalLength.get(index));
					} else {
						long estimatedFromCluster = estimateFromCluster(clusterOriginal, clusters, lpaths, lCalculatedPath, lCalculatedLength);
						if (estimatedFromCluster != 0)
							estimatedSizeTmp += (estimatedFromCluster - initSizes.get(path_index));
					}

					path_index++;
				}
				estimatedSize = estimatedSizeTmp;

			}
			counter++;
		}
		hasFinished = true;
	}

	/**
	 * Example: an input named photo with ext "jpg" gives converted_path + "/tempphoto.jpg", using
	 * the name from FileUtil.getNameNoExtension.
	 */
	private String buildTempFileName(String converted_path, String ext, String path) {
		String filenameOut = FileUtil.getNameNoExtension(path) + ".";
		filenameOut += ext;
		String converted_filename = converted_path + "/temp" + filenameOut;

		return converted_filename;
	}

	/**
	 * Renders one image, fitted into the first layout rectangle of a page, into a PDF at
	 * converted_filename; painter.end completes the file so perform can read its length. If the
	 * image does not load, the page is written without it.
	 */
	private synchronized void convertToPDF(String path, String converted_filename) {
		QPrinter printer = ExportAPI.preparePrinterForMultipage(params.layoutParams, converted_filename, Main.isSandis);
		QPainter painter = new QPainter(printer);

		QFontMetrics fm = new QFontMetrics(painter.font());
		int hFont = fm.height();

		List<QRect> lRects = params.layoutParams.getRectanglesPaged(printer.pageRect().width(),
		printer.pageRect().height(), 1, params.layoutParams.nbImagesPerPage, hFont, params.layoutParams.spacebetweencolumns);

		QImage img = ImageAPI.loadImageWithNullReturn(path, new ConvertParams());
		if (img != null) {
			img = ImageAPI.fitInRect(img, lRects.get(0));
			painter.drawImage(lRects.get(0), img);
		}
		painter.end();
	}

	/**
	 * Moves the path at each distinct centroid index to the front of remainings, lpaths, initSizes
	 * and clusters together. Moving position m to the front shifts every lower position up by one,
	 * so a later centroid c is offset by the number of already moved indices greater than c.
	 * Example: centroids {5, 2}: 5 moves first, 2 now sits at 2 + 1 = 3.
	 */
	private void sortByCentroids(List<String> remainings) {
		List<Integer> lAlready = new ArrayList<Integer>();
		for (int centroid : centroids) {
			if (!lAlready.contains(centroid)) {
				int index = centroid;
				for (int moved : lAlready)
					if (moved > centroid)
						index++;
				lAlready.add(centroid);
				String path = remainings.get(index);
				remainings.remove(index);
				remainings.add(0, path);

				lpaths.remove(index);
				lpaths.add(0, path);

				long initS = initSizes.get(index);
				initSizes.remove(index);
				initSizes.add(0, initS);

				int cluster = clusters[index];
				System.arraycopy(clusters, 0, clusters, 1, index);
				clusters[0] = cluster;
			}
		}
	}

	/**
	 * Returns the integer mean of the measured lengths whose paths belong to clusterOriginal, or 0
	 * when none has been measured; perform treats 0 as no information. The local counter tracks
	 * the position in calculatedLengths and shadows the field.
	 */
	private long estimateFromCluster(int clusterOriginal, int[] clusters, List<String> lpaths, List<String> calculatedPaths, List<Long> calculatedLengths) {
		long mean = 0;
		int nbAppearance = 0;
		int counter = 0;
		for (String path : calculatedPaths) {
			int pos = lpaths.indexOf(path);
			if (clusters[pos] == clusterOriginal) {
				mean += calculatedLengths.get(counter);
				nbAppearance++;
			}
			counter++;
		}
		if (nbAppearance != 0)
			mean = mean / nbAppearance;
		return mean;
	}

	/**
	 * One-dimensional k-means. Starting means are spaced evenly from Util.min in steps of (max -
	 * min) / nbClusters: 100 to 400 with 3 clusters gives 100, 200, 300. Each pass assigns every
	 * value to the nearest mean, the lowest group winning a tie, and recomputes the means of
	 * non-empty clusters. It stops after a pass that changes no assignment.
	 */
	private int[] cluster_kmean(Long[] data, int nbClusters, int[] centroidOut) {
		int nb = data.length;
		int[] clusters = new int[nb];

		long[] mclusters = new long[nbClusters];
		long min = Util.min(data);
		long max = Util.max(data);

		for (int i = 0; i < nbClusters; i++) {
			mclusters[i] = min + i * (max - min) / nbClusters;
		}

		boolean bIsFinished = false;
		int[] old_clusters = new int[nb];

		while (bIsFinished == false) {

			// we record the previous clusters into old_cluster
			for (int i = 0; i < nb; i++) {
				old_clusters[i] = clusters[i];
			}

			for (int i = 0; i < nb; i++) {
				long min_distance = Long.MAX_VALUE;
				for (int group = 0; group < nbClusters; group++) {
					long dist = Math.abs(data[i] - mclusters[group]);
					if (dist < min_distance) {
						if (group != clusters[i])
							clusters[i] = group;
						min_distance = dist;
					}
				}
				// centroidOut gets, per cluster, the index of the last data point assigned to it
				// in the final pass; a cluster left empty keeps an earlier index or 0.
				centroidOut[clusters[i]] = i;
			}

			boolean bAtleastOneChanged = false;
			for (int i = 0; i < old_clusters.length; i++) {
				if (old_clusters[i] != clusters[i]) {
					bAtleastOneChanged = true;
					break;
				}
			}

			if (bAtleastOneChanged == false) {
				bIsFinished = true;
				return clusters;
			}

			// For each cluster, computes the centroid whose coordinates are the means of all data points of that cluster.
			for (int group = 0; group < nbClusters; group++) {
				long mean = 0;
				int nbsample = 0;
				for (int i = 0; i < nb; i++) {
					if (clusters[i] == group) {
						mean += data[i];
						nbsample++;
					}
				}
				if (nbsample != 0) {
					mean = mean / nbsample;
					mclusters[group] = mean;
				}
			}
		}
		return clusters;
	}

	/**
	 * The fields keep only the latest code and path, while lErrors collects every failure.
	 */
	protected void fail(ErrorCode code, String path) {
		this.errorcode = code;
		this.errorpath = path;
		lErrors.add(new ConvertError(code, path));
	}

	public long estimatedSize() {
		return estimatedSize;
	}

	/**
	 * Integer percentage: 3 of 8 paths gives 37.
	 */
	public int percentDone() {
		if (nbPaths > 0) {
			int percent = (100 * counter) / nbPaths;
			return percent;
		}
		return 0;
	}

	/**
	 * A negative estimate reads as an error; otherwise the text reflects finished, stopped or
	 * in-progress state, checked in that order.
	 */
	public String estimatedSizeString() {
		if (estimatedSize >= 0) {
			if (hasFinished) {
				return FileUtil.getSizeString(estimatedSize);
			} else if (isStopped) {
				return "Stopped: " + FileUtil.getSizeString(estimatedSize);
			} else {
				int percent = percentDone();
				return "Estimating " + percent + "% finished: " + FileUtil.getSizeString(estimatedSize);
			}
		} else {
			return "Error occured: not possible to estimate";
		}
	}

	public void stop() {
		// Clearing isSuspended lets a suspended perform leave its wait loop and then see
		// isStopped.
		isSuspended = false;
		isStopped = true;
	}

	public void resume() {
		isSuspended = false;
	}

	public void suspend() {
		isSuspended = true;
	}

	public ErrorCode getErrorcode() {
		return errorcode;
	}

	public String getErrorpath() {
		return errorpath;
	}

	public ArrayList<ConvertError> getErrors() {
		return lErrors;
	}
}
