package com.lanvevex.commons.parameters;

import java.io.Serializable;

/**
 * How annotation fields are written into the output files (AnnotationField.perform).
 */
public class LabelingParameters implements Serializable {

	private static final long serialVersionUID = 1L;

	/** true: a field given an empty value is erased from the file, false: it is left as it is */
	public boolean doEraseIfEmpty;

}
