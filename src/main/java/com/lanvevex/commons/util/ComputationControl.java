/*
 * Holds process-wide flags for a long-running computation: whether it has started or been stopped,
 * the user's yes-to-all or no-to-all answer about overwriting, a definitive flag, and whether size
 * estimation is paused. getInstance creates one shared instance on its first call and returns that
 * instance afterwards. Each flag starts false and changes only through its setter.
 */
package com.lanvevex.commons.util;

public class ComputationControl {

	private static ComputationControl control = null;
	private boolean bConvertionStarted;
	private boolean bConversionStopped;
	private boolean isOverwriteYesToAll;
	private boolean definitive;
	private boolean isOverwriteNoToAll;
	private boolean isEstimationPaused;

	public static ComputationControl getInstance() {
		if(control==null) {
			control = new ComputationControl();
		}
		return control;
	}

	public boolean isStarted() {
		return bConvertionStarted;
	}

	public void setStarted(boolean convertionStarted) {
		this.bConvertionStarted = convertionStarted;
	}

	public boolean isStopped() {
		return bConversionStopped;
	}

	public void setStopped(boolean conversionStopped) {
		this.bConversionStopped = conversionStopped;
	}

	public boolean isOverwriteYesToAll() {
		return isOverwriteYesToAll;
	}

	public void setOverwriteYesToAll(boolean isOverwriteYesToAll) {
		this.isOverwriteYesToAll = isOverwriteYesToAll;
	}

	public boolean isDefinitive() {
		return definitive;
	}

	public void setDefinitive(boolean definitive) {
		this.definitive = definitive;
	}

	public boolean isOverwriteNoToAll() {
		return isOverwriteNoToAll;
	}

	public void setOverwriteNoToAll(boolean isOverwriteNoToAll) {
		this.isOverwriteNoToAll = isOverwriteNoToAll;
	}

	public void setEstimationPaused(boolean estimationPaused) {
		this.isEstimationPaused = estimationPaused;
	}

	public boolean isEstimationPaused() {
		return isEstimationPaused;
	}


}
