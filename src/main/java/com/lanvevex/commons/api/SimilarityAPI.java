/*
 * Scores two images by computing a color histogram for each and returning
 * ColorHisto.compareHistograms on the pair.
 */
package com.lanvevex.commons.api;

import com.lanvevex.commons.collection.ColorHisto;
import com.trolltech.qt.gui.QImage;

public class SimilarityAPI {

	public static double compareImages(QImage qImage1, QImage qImage2){
		ColorHisto hist1 = ColorHisto.computeColorHistogram(qImage1);
		ColorHisto hist2 = ColorHisto.computeColorHistogram(qImage2);
		
		return ColorHisto.compareHistograms(hist1, hist2);
	}
	

}
