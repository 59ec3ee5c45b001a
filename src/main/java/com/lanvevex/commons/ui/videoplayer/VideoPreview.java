/*
 * Shows either a drawn purchase banner or a scaled video preview image in a clickable label. The
 * isOnPay flag selects the mode: it starts true, so until showPreview is called a click opens the
 * buy link, and once showPreview has run it stays false and a click calls ui.browse(). The banner
 * is painted only at construction, and only for an unregistered configuration, at the label's size
 * at that moment; resizeEvent rescales the stored preview but never redraws the banner.
 */
package com.lanvevex.commons.ui.videoplayer;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.api.Drawing;
import com.lanvevex.commons.api.VideoSummarizationAPI;
import com.lanvevex.commons.util.Util;
import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.core.QRectF;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QCursor;
import com.trolltech.qt.gui.QFont;
import com.trolltech.qt.gui.QImage;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QMouseEvent;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QResizeEvent;
import com.trolltech.qt.gui.QTextOption;

/** 
 * when unregistered, it simply displays a buy banner,
 * once a preview is shown it allows to browse video 
 */
public class VideoPreview extends QLabel {

	private VideoParentInterface ui;

	private boolean isOnPay = true;

	/**
	 * Full-size preview; the shown pixmap is a scaled copy of it, so each rescale in resizeEvent
	 * and showPreview starts from the original image.
	 */
	private QPixmap preview;

	private String buyURL;

	public VideoPreview(VideoParentInterface ui, String buyURL) {

		this.ui = ui;
		this.buyURL = buyURL;
		this.setMinimumWidth(200);
		this.setMinimumHeight(200);
		setCursor(new QCursor(Qt.CursorShape.PointingHandCursor));

		if (!CommonConfig.instance().isRegistered()) {
			initPixmap();
		}

	}

	@Override
	protected void resizeEvent(QResizeEvent event) {

		// Skips rescaling when the shown pixmap already matches the label size, which avoids
		// repeating the smooth scaling.
		if (preview != null
				&& (pixmap() == null || pixmap().width() != width() || pixmap()
						.height() != height())) {
			setPixmap(preview.scaled(width(), height(),
					Qt.AspectRatioMode.KeepAspectRatio,
					Qt.TransformationMode.SmoothTransformation));
		}

		super.resizeEvent(event);
	}

	private void initPixmap() {
		Util.tic();
		setPixmap(makeBanner());
		Util.toc("initPixmap");
	}

	public void resetPixmap() {
		if (isOnPay) {
			// Does nothing once a preview has been shown; otherwise swaps the banner for an image
			// of the label's size, cleared to transparent.
			QImage img = new QImage(width(), height(),
					QImage.Format.Format_ARGB32);
			img.fill(0);
			QPainter painter = Drawing.getAntiAliasingPainter(img);
			painter.end();
			setPixmap(QPixmap.fromImage(img));
		}

	}

	public void showPreview(String filename) {

		// Cleared first so that resetPixmap leaves the preview alone and clicks switch to
		// browsing.
		isOnPay = false;
		preview = VideoSummarizationAPI.buildPreview(filename);
		setPixmap(preview.scaled(width(), height(),
				Qt.AspectRatioMode.KeepAspectRatio,
				Qt.TransformationMode.SmoothTransformation));
		update();
	}

	public void mousePressEvent(QMouseEvent event) {

		if (isOnPay) {
			Util.openLink(buyURL);
		} else {
			ui.browse();
		}

	}

	private QPixmap makeBanner() {

		QImage logo = new QImage("classpath:logo.png");
		QImage buy = new QImage("classpath:iconshock/48/star_48.png");

		QFont fontBig = new QFont();
		fontBig.setBold(true);
		fontBig.setPixelSize(22);
		fontBig.setFamily("Verdana");
		fontBig.setStyleStrategy(QFont.StyleStrategy.PreferAntialias);

		QFont font = new QFont();
		font.setBold(false);
		font.setPixelSize(18);
		font.setFamily("Arial");
		font.setStyleStrategy(QFont.StyleStrategy.PreferAntialias);

		QTextOption opt = Drawing.getCenteredTextOption();
		QTextOption opt2 = new QTextOption();
		opt2.setAlignment(Qt.AlignmentFlag.AlignLeft, Qt.AlignmentFlag.AlignTop);

		// Layout coordinates are written for a 200x200 label and scaled by width()/200 and
		// height()/200 with integer division; for a 400x300 label, xButton is 36, yButton is 66
		// and the button rectangle is (280, 240, 110, 30).
		int xButton = 18 * width() / 200;
		int yButton = 44 * height() / 200;
		QRectF r = new QRectF(140 * width() / 200, 160 * height() / 200, 55
				* width() / 200, 20 * height() / 200);

		QPointF originLogo = new QPointF(0, 150 * height() / 200);

		QImage img = new QImage(width(), height(),
				QImage.Format.Format_ARGB32);
		QPainter painter = Drawing.getAntiAliasingPainter(img);

		painter.drawImage(originLogo, logo);
		painter.setPen(QColor.black);

		// button
		painter.setFont(font);

		painter.setBrush(QColor.fromRgb(230, 230, 230));
		painter.setPen(QColor.fromRgb(0, 0, 0));
		painter.drawRoundedRect(r, 4, 4);
		painter.setPen(QColor.black);
		painter.drawImage(r.topLeft(), buy);
		// The same font object is made bold for the button caption and reset afterwards, so the
		// later body text is regular.
		font.setBold(true);
		painter.setFont(font);

		painter.drawText(r, "Buy here", opt);

		// banner title
		font.setBold(false);
		painter.setFont(font);

		painter.setFont(fontBig);
		r = new QRectF(xButton, yButton - 40, 175 * width() / 200, 50 * height()/200);
		painter.drawText(r, "Revolutionary video browsing", opt2);

		painter.setFont(font);
		String marketingTextLong = "Contenta Video Browser is more than just a video player.\n"
				+ "Add videos to processing and soon you will be able to:";
		// Later offsets are fixed pixel steps that do not scale with the label, so only the title
		// and button positions follow the label size.
		r = r.translated(0.0, 50.0);
		painter.drawText(r, marketingTextLong, opt2);

		String benef1 = "- Find videos faster";
		String benef2 = "- Play just the right moment";
		String benef3 = "- Zoom in/out and see various level of details";
		String benef4 = "- Bookmark where you are and see the rest later";
		String benef5 = "- Export video scenes as images for sharing";
		String benef6 = "- Upload interesting short clips to Youtube";

		r = r.translated(25.0, 50.0);
		painter.drawText(r, benef1, opt2);
		r = r.translated(0.0, 25.0);
		painter.drawText(r, benef2, opt2);
		r = r.translated(0.0, 25.0);
		painter.drawText(r, benef3, opt2);
		r = r.translated(0.0, 25.0);
		painter.drawText(r, benef4, opt2);
		r = r.translated(0.0, 25.0);
		painter.drawText(r, benef5, opt2);
		r = r.translated(0.0, 25.0);
		painter.drawText(r, benef6, opt2);

		// The painter has to be ended before the image is converted to a pixmap, or the drawing
		// may be incomplete.
		painter.end();

		return QPixmap.fromImage(img);
	}
}
