/*
 * Supplies no crop settings: getParams returns null and setParams ignores its argument.
 */
package com.lanvevex.converter.conversion.page.processings;

import java.util.HashMap;

public class ParamsCompositionCrop extends ProcessingWidget {

	@Override
	public HashMap<String, String> getParams() {
		return null;
	}

	@Override
	public void setParams(HashMap<String, String> params) {
	}

}
