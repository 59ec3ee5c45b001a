package com.lanvevex.converter.conversion.page;

import com.lanvevex.commons.T;
import com.lanvevex.commons.parameters.SlideshowParameters;
import com.lanvevex.commons.ui.commonpages.Page;
import com.lanvevex.commons.ui.video.SlideshowWidget;
import com.lanvevex.converter.conversion.PageHolder;
import com.trolltech.qt.gui.QGroupBox;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

/**
 * Page that makes a slideshow video of the selection: the slideshow options in a group box whose
 * check switches the slideshow on. The output file is asked for when the conversion starts.
 */
public class VideoPage extends QWidget implements Page {
	private QGroupBox groupSlideshow;
	private SlideshowWidget slideshowWidget;

	public VideoPage(PageHolder pageHolder) {
		slideshowWidget = new SlideshowWidget();
		groupSlideshow = new QGroupBox(T.tr("Slideshow"));
		groupSlideshow.setCheckable(true);
		groupSlideshow.setChecked(false);
		QVBoxLayout groupLayout = new QVBoxLayout();
		groupLayout.addWidget(slideshowWidget);
		groupSlideshow.setLayout(groupLayout);

		QVBoxLayout layout = new QVBoxLayout();
		layout.addWidget(groupSlideshow);
		layout.addStretch();
		setLayout(layout);
	}

	@Override
	public String helpMessage() {
		return T.tr("EXPLANATION_SLIDESHOW");
	}

	public SlideshowParameters getSlideshowParameters() {
		SlideshowParameters params = slideshowWidget.getSlideshowParameters();
		params.doSlideshow = groupSlideshow.isChecked();
		return params;
	}

	/**
	 * A null argument leaves the page as it is.
	 */
	public void setSlideshowParameters(SlideshowParameters params) {
		if (params == null)
			return;
		groupSlideshow.setChecked(params.doSlideshow);
		slideshowWidget.setSlideshowParameters(params);
	}
}
