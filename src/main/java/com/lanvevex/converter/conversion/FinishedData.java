package com.lanvevex.converter.conversion;

import com.lanvevex.converter.conversion.parameters.ConvertParameters;
import com.lanvevex.converter.error.ConvertError;

import java.util.ArrayList;
import java.util.List;

/**
 * What a conversion run produced, as shown by the finished page: the size figures, the errors,
 * the converted files and, apart from them, the PDF album and the slideshow (null when not made).
 */
public class FinishedData {
	public ConvertResult result;
	public List<ConvertError> errors;
	public List<String> listImages;
	public ConvertParameters parameters;
	public String pathPDF;
	public String pathSlideshow;

	public List<String> getListImages() {
		return listImages;
	}

	/**
	 * The PDF album as a list, empty when no album was made.
	 */
	public List<String> getPDF() {
		List<String> list = new ArrayList<String>();
		if (pathPDF != null)
			list.add(pathPDF);
		return list;
	}
}
