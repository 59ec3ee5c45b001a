package com.lanvevex.commons.Plot;

import org.apache.log4j.Logger;

/**
 * Debug view of a curve, such as the similarity profile of a video. Nothing is drawn: the values
 * are written to the log, one "index value" line each.
 */
public class Plot {

	private static final Logger logger = Logger.getLogger(Plot.class);

	public static void showCurve(Double[] curve) {
		StringBuilder sb = new StringBuilder("curve of " + curve.length + " values");
		for (int i = 0; i < curve.length; i++) {
			sb.append("\n").append(i).append(" ").append(curve[i]);
		}
		logger.info(sb.toString());
	}
}
