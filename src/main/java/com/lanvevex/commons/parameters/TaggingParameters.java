package com.lanvevex.commons.parameters;

import java.io.Serializable;

/**
 * Whether the output files get tagged.
 */
public class TaggingParameters implements Serializable {

	private static final long serialVersionUID = 1L;

	public boolean doTagging;

}
