package com.lanvevex.converter.conversion;

/**
 * The progress window as seen by its finished page.
 */
public interface ConvertProgressInterface {

	/** Stops what is left of the run and closes the window. */
	void closeMe();

	/** The user has just registered. */
	void registrationIsOK();

	/** Runs the conversion again. */
	void restartJob();

	ConvertWidget getParent();
}
