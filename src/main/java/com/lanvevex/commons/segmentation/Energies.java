package com.lanvevex.commons.segmentation;

/**
 * The message lengths of a segment hypothesis (MML): the cost of the hypothesis, the cost of the
 * data given it, and their weighted total.
 */
public class Energies {

	public double eHyp;

	public double eDat;

	public double eTotal;
}
