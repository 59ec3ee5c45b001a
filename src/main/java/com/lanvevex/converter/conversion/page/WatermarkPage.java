package com.lanvevex.converter.conversion.page;

import com.lanvevex.commons.T;
import com.lanvevex.commons.parameters.WatermarkParameters;
import com.lanvevex.commons.ui.commonpages.Page;
import com.lanvevex.converter.conversion.ConvertWidget;
import com.lanvevex.converter.conversion.page.processings.ParamsWatermark;
import com.trolltech.qt.gui.QGroupBox;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.util.HashMap;

/**
 * Page for a text watermark: the watermark effect's form in a group box whose check switches
 * the watermark on.
 */
public class WatermarkPage extends QWidget implements Page {
	private ConvertWidget parent;
	private QGroupBox groupWatermark;
	private ParamsWatermark paramsWatermark;
	/** Keeps what the form does not show (image watermark, scale) from one setParams to the next. */
	private WatermarkParameters params = new WatermarkParameters();

	public WatermarkPage(ConvertWidget parent) {
		this.parent = parent;
		paramsWatermark = new ParamsWatermark(parent);
		groupWatermark = new QGroupBox(T.tr("Watermark"));
		groupWatermark.setCheckable(true);
		groupWatermark.setChecked(false);
		QVBoxLayout groupLayout = new QVBoxLayout();
		groupLayout.addWidget(paramsWatermark);
		groupWatermark.setLayout(groupLayout);

		QVBoxLayout layout = new QVBoxLayout();
		layout.addWidget(groupWatermark);
		layout.addStretch();
		setLayout(layout);

		groupWatermark.toggled.connect(parent, "loadPreviewSelected()");
	}

	@Override
	public String helpMessage() {
		return T.tr("EXPLANATION_WATERMARK");
	}

	/**
	 * The text is sized relative to the preview it was chosen on, so the preview width goes with
	 * it.
	 */
	public WatermarkParameters getParams() {
		HashMap<String,String> hm = paramsWatermark.getParams();
		params.setDoWatermark(groupWatermark.isChecked());
		params.setTextorimage(true);
		params.setText(hm.get("text"));
		params.setFont(hm.get("font"));
		params.setColor_r(Integer.valueOf(hm.get("color_r")));
		params.setColor_g(Integer.valueOf(hm.get("color_g")));
		params.setColor_b(Integer.valueOf(hm.get("color_b")));
		params.setPlacement(Integer.valueOf(hm.get("placement")));
		params.setTransparency(Integer.valueOf(hm.get("transparency")));
		params.setPreviewWidth(parent.getPreviewWidth());
		return params;
	}

	/**
	 * A null argument leaves the page as it is.
	 */
	public void setParams(WatermarkParameters p) {
		if (p == null)
			return;
		params = p;
		groupWatermark.setChecked(p.isDoWatermark());
		// Only the text watermark fields have a place in the form.
		paramsWatermark.setParams(p.asProcessing().getParams());
	}
}
