/*
 * Previews an image in a stacked widget that holds a loading animation and a MyGraphicsView.
 * loadPreview stores the path and parameters and calls reload, which interrupts the previous
 * LoadingRunnable and starts a new one on a QThread for the current widget size. The runnable
 * makes a thumbnail and applies the processing effects, then shows the result on the GUI thread
 * through invokeAndWait. Once per path, size and autorotate key, it then renders sprites.png with
 * an external effect and refreshes the advanced page's list. Interruption is only a flag checked
 * between steps, so an old loader can still be busy while a new one starts.
 */
package com.lanvevex.converter.previewimage;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.Icons;
import com.lanvevex.commons.api.ConvertAPI;
import com.lanvevex.commons.api.ConvertParams;
import com.lanvevex.commons.api.ExternalAPI;
import com.lanvevex.commons.api.ImageAPI;
import com.lanvevex.commons.api.ImageEffectsAPI;
import com.lanvevex.commons.parameters.ProcessingParameters;
import com.lanvevex.commons.util.FileUtil;
import com.lanvevex.converter.Main;
import com.lanvevex.converter.MainUI;
import com.lanvevex.converter.conversion.page.AdvancedPage2;
import com.lanvevex.converter.conversion.parameters.ConvertParameters;
import com.lanvevex.converter.conversion.parameters.ParametersUtil;
import com.trolltech.qt.QThread;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QImage;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QMovie;
import com.trolltech.qt.gui.QPalette;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QResizeEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * A class to preview an Image. It contains a graphical representation of the
 * file, and a preview of the output file. The images can be cropped or
 * watermarked (only visual, not in the output).
 * 
 */
public class ImagePreview extends MultimediaPreview {

	/**
	 * Graphics view that shows the pixmap; its isOnPay flag is set by clearPreview and cleared by
	 * reload.
	 */
	private MyGraphicsView preview;

	private QLabel movie;

	/**
	 * Latest loader started by reload; starting a new one first interrupts this one.
	 */
	private LoadingRunnable runnableLoader;

	String path = null;

	ConvertParameters params = null;

	MainUI parent;

	boolean isOnPay;

	public String currentPreviewString;

	/**
	 * Static, so shared by all instances: the key of the last sprite rendering, used to skip
	 * rendering it twice.
	 */
	public static String currentlyRunning;

	private AdvancedPage2 advpage;
	
	
	/**
	 * Last processed image, written from the loader thread and rescaled by resizeEvent.
	 */
	QImage img;

	
	public void updatePreview() {
	}

	public ImagePreview(MainUI parent, AdvancedPage2 advpage) {
		this.parent = parent;
		this.advpage = advpage;

		// StackedWidget

		Qt.Alignment align = new Qt.Alignment();

		align.set(new Qt.AlignmentFlag[] { Qt.AlignmentFlag.AlignCenter });
		align.set(new Qt.AlignmentFlag[] { Qt.AlignmentFlag.AlignVCenter });

		QPalette pal = palette();
		pal.setColor(QPalette.ColorGroup.Active, QPalette.ColorRole.Window,
				QColor.white);
		pal.setColor(QPalette.ColorGroup.Inactive, QPalette.ColorRole.Window,
				QColor.white);

		preview = new MyGraphicsView(this);
		preview.setAlignment(align);
		movie = new QLabel(this);
		movie.setAlignment(align);
		addWidget(movie);
		addWidget(preview);

		QMovie mymovie = new QMovie("classpath:roller.gif");
		mymovie.setCacheMode(QMovie.CacheMode.CacheAll);
		mymovie.start();

		movie.setMovie(mymovie);

		setCurrentIndex(1);
		clearPreview();

		setMouseTracking(true);
		preview.setMouseTracking(true);

		setAutoFillBackground(true);
		preview.setAutoFillBackground(true);
		movie.setAutoFillBackground(true);

		setPalette(pal);
		preview.setPalette(pal);
		movie.setPalette(pal);

		// For resizing

		setMinimumWidth(250);
		// The view and the animation get the same 250 px minimum height, so switching pages
		// doesn't change the layout height.
		preview.setMinimumHeight(250);
		movie.setMinimumHeight(250);

	}

	/**
	 * Opens QualityPreview on the PDF album page list starting at index 0, or on all of the
	 * parent's paths at the current path index.
	 */
	public void on_qualitypreview_clicked() {

		if (path == null) {
			return;
		}

		params = parent.getConvertParameters();
		if (params == null) {
			return;
		}

		int index = 0;

		List<String> list = new ArrayList<String>();
		if (parent.pdfActive() && params.pdfParams.doPDFAlbum) {
			createPathListForPage(list);
		} else {
			list.addAll(parent.pathList());
			index = parent.pathIndex();
		}

		QualityPreview.showIt(parent, list, index, params, parent.pdfActive());
	}

	private void createPathListForPage(List<String> list) {
		list.addAll(parent.createPathListForPage());

	}

	public void setPreview(QImage img) {
		if (img == null) {
			return;
		}
		preview.setPixmap(QPixmap.fromImage(img));
	}

	@Override
	public void loadPreview(String path, ConvertParameters params) {
		if (path == null) {
			return;
		}
		isOnPay = false;
		this.path = path;
		this.params = params;
		reload();
	}

	public void reload() {
		// Needs both fields, which loadPreview sets, so a reload before the first load does
		// nothing.
		if (path == null || params == null) {
			return;
		}
		preview.isOnPay = false;

		// The size is read on the GUI thread now; the loader makes its thumbnail for this size.
		int width = this.width();
		int height = this.height();
		if (this.runnableLoader != null) {
			// Only sets the old loader's flag; its thread runs on until its next check.
			this.runnableLoader.interrupt();
		}

		this.runnableLoader = new LoadingRunnable(path, width, height, params);
		QThread t = new QThread(runnableLoader);
		t.start();

	}

	public void clearPreview() {
		// Acts only while no path is loaded: an unregistered user gets the pay image with isOnPay
		// set, a registered one an empty pixmap.
		if (getPath() == null) {
			path = null;
			if (!CommonConfig.instance().isRegistered()) {
				QImage img = new QImage(Icons.imagePay(Main.info.tinyurl));
				preview.setPixmap(QPixmap.fromImage(img));
				preview.isOnPay = true;
			} else {
				preview.setPixmap(new QPixmap());
				preview.isOnPay = false;
			}
		}
	}

	@Override
	public void resizeEvent(QResizeEvent event) {
		// Rescales the stored image to the new size, keeping its aspect ratio, e.g. an 800x600
		// image in a 400x400 widget becomes 400x300.
		if (preview != null && img != null && !img.isNull()) {
			preview.setPixmap(QPixmap.fromImage(img.scaled(event.size(),
					Qt.AspectRatioMode.KeepAspectRatio,
					Qt.TransformationMode.SmoothTransformation)));
		}
	}

	@Override
	public void showMyPreview() {
		setCurrentIndex(1);
	}

	@Override
	public String getPath() {
		return path;
	}

	private void showCropMode() {
		if (img == null) {
			return;
		}
		// Starts cropping with the image's own pixel size; does nothing without an image.
		int width = img.width();
		int height = img.height();
		preview.startCrop(width, height);
	}

	private void showWatermarkMode() {
	}

	private class LoadingRunnable implements Runnable {

		/**
		 * Set by interrupt() from the GUI thread and checked by the loader and by the runnables it
		 * posts.
		 */
		boolean bIsInterrupted = false;

		private String path;

		private int width;

		private int height;

		private ConvertParameters params;

		public LoadingRunnable(String path, int width, int height,
				ConvertParameters params) {

			this.path = path;
			this.width = width;
			this.height = height;
			this.params = params;

		}

		@Override
		public void run() {

			if (bIsInterrupted) {
				return;
			}

			if (params != null && params.processingParams != null
					&& params.processingParams.lProcessings != null) {

				// Cache key made of path, size and autorotate, e.g. path + "_s_400x300-" + the
				// autorotate value.
				String currentPreviewStringTmp = path + "_s_" + width + "x"
						+ height + "-" + params.basicParams.autorotate;

				final QImage img;
				String PATH = CommonConfig.instance().tempFolder()
						+ "/preview.png";

				// A key that differs from currentPreviewString means a new thumbnail saved to
				// preview.png; a matching key reloads the saved file instead.
				if (!currentPreviewStringTmp.equals(currentPreviewString)) {

					img = ImageAPI.createAndCacheThumbnail(path, width, height,
							params.basicParams.autorotate);
					if (img == null) {
						// Without a thumbnail the run ends and the displayed image stays as it
						// was.
						return;
					}
					img.save(PATH);
				} else {
					img = new QImage(PATH);
				}

				if (bIsInterrupted) {
					return;
				}

				// Copies the list so that addExtraProcessing extends the copy, not the list in
				// params.
				List lProcessing = new ArrayList();
				lProcessing.addAll(params.processingParams.lProcessings);

				ConvertParams convertParams = ParametersUtil
						.buildConvertParams(params);
				// because the values are used to give the correct preview
				// we have to add some processing after the construction of the
				// parameters
				ConvertAPI.addExtraProcessing(lProcessing, convertParams);

				// Swaps the built list for the extended copy so the extra steps apply in the
				// preview.
				convertParams.lProcessings.clear();
				convertParams.lProcessings.addAll(lProcessing);

				// Effects are applied to the small thumbnail, not to the full-size file.
				ImagePreview.this.img = ImageEffectsAPI.doAll(img, convertParams,
						path);
			} else {
				ImagePreview.this.img = ImageAPI.createAndCacheThumbnail(path,
						width, height, params.basicParams.autorotate);
			}

			if (bIsInterrupted) {
				return;
			}

			// Widgets are changed only on the GUI thread; invokeAndWait blocks the loader until
			// the image is shown.
			QApplication.invokeAndWait(new Runnable() {
				public void run() {

					if (bIsInterrupted) {
						return;
					}
					preview.setPixmap(QPixmap.fromImage(img));

					setCurrentIndex(1);
				}
			});

			QApplication.processEvents();
			if (bIsInterrupted) {
				return;
			}
			// Render all images files only once
			if (params != null && params.processingParams != null
					&& params.processingParams.lProcessings != null) {

				String currentPreviewStringTmp = path + "_s_" + width + "x"
						+ height + "-" + params.basicParams.autorotate;
				// Another loader with the same key has already started the sprite rendering, so
				// this one stops.
				if (currentlyRunning != null
						&& currentlyRunning.equals(currentPreviewStringTmp)) {
					return;
				}
				currentlyRunning = currentPreviewStringTmp;

				String PATH = CommonConfig.instance().tempFolder()
						+ "/preview.png";
				final String PATH2 = CommonConfig.instance().tempFolder()
						+ "/sprites.png";
				// Deletes the old sprites first so that a stale file is never read after a failed
				// run.
				FileUtil.deleteFile(PATH2);
				// The effect reads the saved preview.png and writes sprites.png.
				ExternalAPI.executeFastcEffect(PATH, PATH2,
						"-effect previewall 90");
				// Runs even when interrupted: a newer loader with the same key skips the rendering
				// above and relies on this refresh.
				QApplication.invokeAndWait(new Runnable() {
					public void run() {
						// Keeps the current parameters across the list rebuild and restores them,
						// so the user's selection survives.
						ProcessingParameters param = advpage
								.getProcessingParameters();
						advpage.updateCompleteList();
						advpage.setProcessingParameters(param);

					}
				});
				QApplication.processEvents();
				currentlyRunning = currentPreviewStringTmp;

			}
		}

		public void interrupt() {
			// Only flags the loader; each step checks the flag before it goes on.
			bIsInterrupted = true;

		}
	}

}
