/*
 * Shows an image thumbnail on a white two-page stack: page 0 is a looping loading animation and
 * page 1 is the image label. loadPreview switches to the animation, cancels any earlier load and
 * builds the thumbnail on a background thread. That thread hands the result back to the GUI
 * thread, which shows page 1. When clearPreview puts up an upgrade or buy picture instead, isOnPay
 * makes the mouse handlers show a hand cursor and open a web page on click.
 */
package com.lanvevex.metadataviewer.previewimage;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.Icons;
import com.lanvevex.commons.api.ImageAPI;
import com.lanvevex.commons.util.Util;
import com.lanvevex.metadataviewer.Main;
import com.lanvevex.metadataviewer.MainUI;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QCursor;
import com.trolltech.qt.gui.QImage;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QMouseEvent;
import com.trolltech.qt.gui.QMovie;
import com.trolltech.qt.gui.QPalette;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QStackedWidget;

public class ImagePreview extends QStackedWidget {

	private QLabel preview;
	private QLabel movie;
	private LoadingRunnable runnableLoader;
	String path = null;
	MainUI parent = null;
	/**
	 * Set by clearPreview while a pay picture is shown and cleared by loadPreview; it drives both
	 * the cursor shape and the click action.
	 */
	boolean isOnPay;

	public ImagePreview(MainUI parent) {
		super(parent);
		this.parent = parent;

		this.setMinimumWidth(200);

		Qt.Alignment flags = new Qt.Alignment();
		flags.set(Qt.AlignmentFlag.AlignCenter);
		flags.set(Qt.AlignmentFlag.AlignVCenter);

		// Set background group
		QPalette newPalette = this.palette();
		newPalette.setColor(QPalette.ColorGroup.Active,
				QPalette.ColorRole.Window, QColor.white);
		newPalette.setColor(QPalette.ColorGroup.Inactive,
				QPalette.ColorRole.Window, QColor.white);

		preview = new QLabel(this);
		preview.setAlignment(flags);

		movie = new QLabel(this);
		movie.setAlignment(flags);

		// The order of adding fixes the page numbers: the animation becomes index 0 and the image
		// label index 1, which every setCurrentIndex call here relies on.
		this.addWidget(movie);
		this.addWidget(preview);

		preview.setMinimumHeight(200);
		movie.setMinimumHeight(200);

		// CacheAll keeps every decoded frame in memory, so the looping animation does not decode
		// the file again on each cycle.
		QMovie animatedgif = new QMovie("classpath:roller.gif");
		animatedgif.setCacheMode(QMovie.CacheMode.CacheAll);
		animatedgif.start();
		movie.setMovie(animatedgif);

		this.setCurrentIndex(1);
		clearPreview();
		this.setMouseTracking(true);
		preview.setMouseTracking(true);
		setAutoFillBackground(true);
		preview.setAutoFillBackground(true);
		movie.setAutoFillBackground(true);
		this.setPalette(newPalette);
		preview.setPalette(newPalette);
		movie.setPalette(newPalette);
	}

	public void setPreview(QImage img) {
		if (img == null)
			return;
		preview.setPixmap(QPixmap.fromImage(img));
		this.setCurrentIndex(1);
	}

	public void loadPreview(String path) {
		if (path == null)
			return;

		this.isOnPay = false;
		this.path = path;
		// The size is read here on the GUI thread, before the worker starts, so the thumbnail fits
		// the label as it is at request time.
		int width = preview.width();
		int height = preview.height();
		this.setCurrentIndex(0);
		// Flagging the previous loader stops it from replacing the image when its thumbnail
		// finishes, so only the newest path ends up shown.
		if (runnableLoader != null)
			runnableLoader.interrupt();
		runnableLoader = new LoadingRunnable(path, width, height);
		Thread t = new Thread(runnableLoader);
		// Priority 2 is below Java's normal priority of 5, so thumbnail work yields to other
		// threads.
		t.setPriority(2);
		t.start();
	}

	public void clearPreview() {
		path = null;
		// A registered, non-free copy shows an empty label. Otherwise a clickable picture is
		// shown: the upgrade picture when Main.isFree, the pay picture when not.
		if (CommonConfig.instance().isRegistered() && Main.isFree == false) {
			preview.setPixmap(null);
			return;
		}

		QImage img = null;
		if (Main.isFree)
			img = new QImage(Icons.upgradeBUY());
		else
			img = new QImage(Icons.imagePay());
		preview.setPixmap(QPixmap.fromImage(img));
		this.isOnPay = true;
	}

	private class LoadingRunnable implements Runnable {
		boolean bIsInterrupted = false;
		private String path;
		private int width;
		private int height;

		public LoadingRunnable(String path, int width, int height) {
			super();
			this.path = path;
			this.width = width;
			this.height = height;
		}

		@Override
		public void run() {
			// Skips building the thumbnail at all if a newer load arrived before this thread got
			// to run.
			if (bIsInterrupted)
				return;
			final QImage img = ImageAPI.createThumbnail(path, width, height);

			// Qt widgets may only be changed on the GUI thread, so the finished image is posted
			// there rather than set from this worker.
			QApplication.invokeLater(new Runnable() {
				@Override
				public void run() {
					// a newer load has replaced this one
					if (bIsInterrupted)
						return;
					preview.setPixmap(QPixmap.fromImage(img));
					ImagePreview.this.setCurrentIndex(1);
				}
			});
		}

		public void interrupt() {
			bIsInterrupted = true;
		}
	}

	@Override
	public void mouseMoveEvent(QMouseEvent event) {
		if (isOnPay)
			setCursor(new QCursor(Qt.CursorShape.PointingHandCursor));
		else
			setCursor(new QCursor(Qt.CursorShape.ArrowCursor));
	}

	@Override
	public void mousePressEvent(QMouseEvent event) {
		// Only reacts while a pay picture is shown; the page opened depends on Main.isFree,
		// matching the picture clearPreview chose.
		if (isOnPay) {
			if (Main.isFree)
				Util.openLink(Main.info
						.getComparisonURL(CommonConfig.instance().language()));
			else
				Util.openLink(Main.info
						.getBuyURL(CommonConfig.instance().language()));
		}
	}

	public void showMyPreview() {
		this.setCurrentIndex(1);
	}

	public String getPath() {
		return path;
	}

}
