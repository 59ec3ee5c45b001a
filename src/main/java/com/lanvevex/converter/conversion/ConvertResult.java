/*
 * Holds the totals of a conversion: the count of converted files, the byte sizes before and after,
 * and the compression factor as an integer percent.
 */
package com.lanvevex.converter.conversion;

public class ConvertResult {
	private int nbConverted;
	private long finalSize;
	private int compressionFactor;
	private long sizeBefore;
	
	public ConvertResult(long sizeBefore, long finalSize, int nbConverted) {
		this.sizeBefore = sizeBefore;
		this.finalSize = finalSize;
		this.nbConverted = nbConverted;
		// For example, 2,000,000 bytes before and 500,000 after give 25.
		this.compressionFactor = sizeBefore == 0 ? 100 : (int) (100 * finalSize / sizeBefore);
	}
	
	public int getNbConverted() {
		return nbConverted;
	}
	public void setNbConverted(int nbConverted) {
		this.nbConverted = nbConverted;
	}
	public long getFinalSize() {
		return finalSize;
	}
	public void setFinalSize(long finalSize) {
		this.finalSize = finalSize;
	}
	public int getCompressionFactor() {
		return compressionFactor;
	}
	/**
	 * The setters store values as given and never recompute the factor, so a caller that changes
	 * the sizes must also set the factor to keep them consistent.
	 */
	public void setCompressionFactor(int compressionFactor) {
		this.compressionFactor = compressionFactor;
	}
	public void setSizeBefore(long sizeOriginals) {
		this.sizeBefore = sizeOriginals;
	}
	public long getSizeBefore() {
		return sizeBefore;
	}
}
