/*
 * Subclass of ParamsWindow that adds no behaviour of its own, only handing its parent widget to
 * the superclass constructor.
 */
package com.lanvevex.converter.conversion.page.processings;

import com.lanvevex.converter.conversion.ConvertWidget;

public class ParamsFilterRefocus extends ParamsWindow {
	public ParamsFilterRefocus(ConvertWidget parent){
		super(parent);
	}
}
