package com.lanvevex.converter.conversion.page.processings;

import com.lanvevex.converter.conversion.ConvertWidget;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QSpinBox;

import java.util.HashMap;

/**
 * Parameters of the window filters: the size in pixels of the neighbourhood each pixel is
 * computed from, stored under "window".
 */
public class ParamsWindow extends ProcessingWidget {
	private QSpinBox spinWindow = new QSpinBox();

	public ParamsWindow(ConvertWidget parent) {
		String strWindow = "Window size:";
		// Every change reloads the parent's selected preview.
		changed.connect(parent, "loadPreviewSelected()");

		spinWindow.setMinimum(1);
		spinWindow.setMaximum(25);
		spinWindow.setValue(3);
		spinWindow.setSuffix(" px");

		QHBoxLayout layout = new QHBoxLayout();
		layout.addWidget(new QLabel(strWindow));
		layout.addWidget(spinWindow);
		setLayout(layout);

		spinWindow.valueChanged.connect(changed, "emit()");
	}

	public HashMap<String,String> getParams() {
		HashMap<String,String> hm = new HashMap<String,String>();
		hm.put("window", spinWindow.value()+"");
		return hm;
	}

	/**
	 * A missing or unreadable window keeps the current size.
	 */
	public void setParams(HashMap<String,String> params) {
		try {
			spinWindow.setValue(Integer.valueOf(params.get("window")));
		}
		catch(NumberFormatException e) {}
	}
}
