package com.lanvevex.commons.api;

import com.lanvevex.commons.filter.QtImageFilter;
import com.lanvevex.commons.parameters.SummarizeParameters;
import com.lanvevex.commons.util.FileUtil;
import com.lanvevex.commons.util.Util;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QImage;
import com.trolltech.qt.gui.QPainter;

import java.io.File;
import java.security.InvalidParameterException;
import java.util.Arrays;

	/**
	 * Computes colour-histogram distances between consecutive images of a folder. Along the way it
	 * shrinks oversized or PNG images to JPEG thumbnails.
	 */
	public class FastSim {

		public static void main(String[] args) {
			// Expects exactly two arguments: the folder and the maximum number of images. A
			// non-numeric second argument makes Integer.valueOf throw NumberFormatException.
			if(args.length != 2) {
				System.out.println("Missing argument: you did'nt provide the folder containing images");
				return;
			}
			
			// Open Qt app in order to read pictures
			QApplication.initialize(args);
			
			// obtain folder with pictures and maximum number of images
			String folder  = args[0];
			int maxImgs = Integer.valueOf(args[1]);
			
			FastSim fastsim = new FastSim();
			String[] names = new File(folder).list(new QtImageFilter());
			Arrays.sort(names);
			names = Arrays.copyOf(names, Math.min(maxImgs, names.length));
			
			Util.tic();
			Double[] sims = fastsim.run(folder, names, new SummarizeParameters());
			Util.toc("Fastsim.run()");
			System.out.println(Arrays.toString(sims));
		}


		/**
		 * Process the list of images in names. 
		 * Returns a list of similarities between consecutive images. 
		 *    i.e. the first value corresponds to the similarity between first and second image.
		 *    i.e. the last value corresponds to the similarity between last and next to last image.
		 * @param folder
		 * @param names
		 * @param params
		 */
		static Double[] run(String folder, String[] names, SummarizeParameters params) {
			int width = params.widthThumbnail;
			int height = params.heightThumbnail;

			// Holds one value per consecutive pair, so 5 names give 4 values. An empty names array
			// makes the size -1, which throws NegativeArraySizeException.
			Double[] arrSim = new Double[names.length-1];
			Double[] previousHisto = null;
			int i = 0;
			boolean dontResize = false;
			for(String name : names) {

				String imgPath = folder + "/" + name;
				String jpgPath = folder + "/" + FileUtil.getNameNoExtension(name) + ".jpg";

				QImage img = new QImage(imgPath);

				if(!dontResize) {

					// Any PNG is rewritten even if small. For example, a.png becomes a.jpg and
					// a.png is deleted, while an oversized b.jpg is overwritten in place.
					if(img.width() > width || img.height() > height || name.toLowerCase().endsWith(".png")) {
						img = resizeToThumbnail(img, width, height);
						if(img != null && !img.save(jpgPath))
							System.out.println("Could not save thumbnail " + imgPath);
						else if(img != null && !imgPath.equals(jpgPath)) {
							File f = new File(imgPath);
							f.delete();
						}
					}

				} else {
					dontResize = true;
				}

				// The histogram is taken from the image after resizing, not from the file as it
				// was on disk.
				Double[] histo = computeColorHistogram(img);
				if(previousHisto != null) {
					double sim = compareHistograms(histo, previousHisto);
					arrSim[i] = sim;
					i++;
				}

				// The first image only seeds previousHisto, so i lags the loop by one.
				previousHisto = histo.clone();
			}

			return arrSim;
		}


		// ****************************************
		// COLOR HISTOGRAM
		// ****************************************

		/**
		 * Computes color (RGB) histogram
		 * with 8 levels per color channel (512 bins)
		 * @param bi
		 * @return normalized color histogram
		 */
		
		
		
		public static Double[] computeColorHistogram (QImage bi) {

			int w = bi.width();
			int h = bi.height();

			int nbbins = 512;
			Double[] histo = new Double[nbbins];
			for(int i = 0; i < nbbins; i++) histo[i] = new Double(0);


			//	 Traverse	all	pixels
			for	(int i=0; i<w; i++) {
				for	(int j=0; j<h; j++) {

					int pixelvalue = bi.pixel(i,j);

					// Scales 0..255 to 0..7.9999992, so 255 truncates to 7 and never to 8. For
					// example, 128 gives 4.0157, which becomes 4.
					double notone = 7.9999992;
					int rr = (int) (notone * ((pixelvalue>>16)&0xff)/255d);
					int gg = (int) (notone * ((pixelvalue>> 8)&0xff)/255d);
					int bb = (int) (notone * ((pixelvalue>> 0)&0xff)/255d);

					// Packs three 3-bit levels into 0..511. Pure red (7,0,0) is bin 7, pure blue
					// (0,0,7) is bin 448, and white is bin 511.
					int hist_index = 8*(8*bb + gg) + rr;
					// With nbbins at 512, this leaves the index unchanged.
					hist_index = hist_index * nbbins / 512;

					//	adds	1	to	histogram	bin
					histo[hist_index] = histo[hist_index] + 1;
				}
			}


			//	Normalizes	the	histogram
			for	(int i=0; i < nbbins; i++) {
				// Afterwards the bins sum to 1. An image of width or height 0 gives 0/0, so every
				// bin becomes NaN.
				histo[i] = histo[i] / (w*h);
			}

			return histo;

		}

		

		/**
		 * Compare two histograms
		 * @param hist1
		 * @param hist2
		 * @return distance (0-1)
		 */
		
		
	
		public static double compareHistograms(Double[] hist1, Double[] hist2) {
			double res = 0.0;
			// Bin 0 is left out of the sum. hist2 must be at least as long as hist1.
			for (int col=1; col<hist1.length; col++) {
				double h = (double) hist1[col];
				double k = (double) hist2[col];
				res += Math.abs(h - k);
			}

			// For normalized inputs the summed difference is at most 2, so with 512 bins the
			// result is at most 2/512, about 0.0039.
			res = res / (hist1.length);

			return res;
		}
			
			
			
		
	/**
	 * @param img
	 * @return
	 */
	protected static QImage resizeToThumbnail(QImage img, int maxSizeW, int maxSizeH) {
		if (img == null)
			return null;
		
		// Non-positive bounds throw before any scaling happens. A null image is returned as null.
		if (!(maxSizeW > 0 && maxSizeH > 0)) {
			throw new InvalidParameterException("width and height should be >0");
		}
		
		// Larger images are scaled to fit inside maxSizeW x maxSizeH, keeping the aspect ratio.
		// For example, 4000x3000 into 200x200 gives 200x150.
		QImage qthumbnail;
		
		int WIDTH = img.width();
		int HEIGHT = img.height();
		
		
		// fill with white if image is smaller than thumbnail
		if(WIDTH <= maxSizeW && HEIGHT <= maxSizeH) {
			// Images that already fit keep their size. They are redrawn onto a new ARGB32
			// premultiplied image rather than returned as they are.
			qthumbnail = new QImage(WIDTH, HEIGHT, QImage.Format.Format_ARGB32_Premultiplied);
			qthumbnail.fill(0xFFFFFFFF);
			QPainter painter = new QPainter(qthumbnail);
			painter.drawImage(0, 0, img);
			painter.end();
		} else {
			// resample using Qt
			qthumbnail = img.scaled(new QSize(maxSizeW, maxSizeH), Qt.AspectRatioMode.KeepAspectRatio, Qt.TransformationMode.SmoothTransformation);
		}
		

		return qthumbnail;
	}

	

	
}
