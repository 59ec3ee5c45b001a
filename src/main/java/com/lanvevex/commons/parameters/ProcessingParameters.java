package com.lanvevex.commons.parameters;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The chain of effects (and annotations) applied to each image, in order.
 */
public class ProcessingParameters implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Cleared when the effects page is hidden for the product. */
	public boolean doProcessing = true;
	public List<Processing> lProcessings = new ArrayList<Processing>();

}
