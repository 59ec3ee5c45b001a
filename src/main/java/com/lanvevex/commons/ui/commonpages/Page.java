package com.lanvevex.commons.ui.commonpages;

/**
 * A settings page of the conversion window. PageHolder shows its help text, with a link to more
 * help when helpURL gives one.
 */
public interface Page {

	/** Help text shown beside the page (translated). */
	String helpMessage();

	/** Web page with more help about this page, or null when there is none. */
	default String helpURL() {
		return null;
	}

	/** Prepares the page before it is first shown; most pages have nothing to prepare. */
	default void init() {
	}
}
