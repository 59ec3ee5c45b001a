package com.lanvevex.commons.collection;

import com.lanvevex.commons.api.FastSim;
import com.trolltech.qt.gui.QImage;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Normalized colour histogram of an image (512 RGB bins, 8 levels per channel, summing to 1), as
 * computed by FastSim. It is cached on disk through serialization.
 */
public class ColorHisto implements Serializable {

	private static final long serialVersionUID = 1L;

	private Double[] colorHisto;

	/**
	 * An empty histogram (no bins); add() gives it the bins of the first histogram added.
	 */
	public ColorHisto() {
		this.colorHisto = new Double[0];
	}

	public ColorHisto(Double[] colorHisto) {
		this.colorHisto = colorHisto;
	}

	public Double[] getColorHisto() {
		return colorHisto;
	}

	/**
	 * Adds the other histogram bin by bin, e.g. to sum the histograms of a group before divide().
	 */
	public void add(ColorHisto other) {
		Double[] bins = other.getColorHisto();
		if (colorHisto.length == 0) {
			colorHisto = new Double[bins.length];
			Arrays.fill(colorHisto, 0.0);
		}
		for (int i = 0; i < colorHisto.length; i++) {
			colorHisto[i] = colorHisto[i] + bins[i];
		}
	}

	/**
	 * Divides every bin, e.g. by the number of histograms added to get their mean.
	 */
	public void divide(Double d) {
		for (int i = 0; i < colorHisto.length; i++) {
			colorHisto[i] = colorHisto[i] / d;
		}
	}

	/**
	 * @throws NullPointerException when the image is null
	 */
	public static ColorHisto computeColorHistogram(QImage image) {
		if (image == null) {
			throw new NullPointerException("image is null");
		}
		return new ColorHisto(FastSim.computeColorHistogram(image));
	}

	/**
	 * @return the distance between the two histograms, 0 when they are equal and at most 1 for
	 *         bins between 0 and 1
	 * @throws NullPointerException when a histogram is null
	 */
	public static double compareHistograms(ColorHisto histo1, ColorHisto histo2) {
		return FastSim.compareHistograms(histo1.getColorHisto(), histo2.getColorHisto());
	}

	@Override
	public String toString() {
		return Arrays.toString(colorHisto);
	}
}
