/*
 * Shows images from a path list in a Qt dialog, in one of three ways: one loaded image, an
 * original beside its converted version, or, when PDF album mode is on, all images laid out on a
 * single page. The static showIt and showOne methods build the dialog and store its parameters and
 * paths, then call doQualityPreview or doShowMeOne. Those set the mode flags, build the layout and
 * call reload, which takes the path at currentIndex and hands it to the matching display method.
 * Images are loaded on QThread workers, and their results go back to the GUI thread. The
 * side-by-side view runs as a chain: each worker's finished signal starts the next step, in
 * continuePreview and then continuePreview2.
 */
package com.lanvevex.converter.previewimage;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.Icons;
import com.lanvevex.commons.T;
import com.lanvevex.commons.api.ConvertAPI;
import com.lanvevex.commons.api.ConvertParams;
import com.lanvevex.commons.api.ExportAPI;
import com.lanvevex.commons.api.ExternalAPI;
import com.lanvevex.commons.api.ImageAPI;
import com.lanvevex.commons.parameters.BasicParameters;
import com.lanvevex.commons.parameters.PDFBackgroundParameters;
import com.lanvevex.commons.parameters.PDFForegroundParameters;
import com.lanvevex.commons.parameters.PageLayoutParameters;
import com.lanvevex.commons.ui.options.GhostscriptConfigurator;
import com.lanvevex.commons.util.FileUtil;
import com.lanvevex.commons.util.Util;
import com.lanvevex.converter.Main;
import com.lanvevex.converter.conversion.parameters.ConvertParameters;
import com.lanvevex.converter.conversion.parameters.ParametersUtil;
import com.trolltech.qt.QThread;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.QRect;
import com.trolltech.qt.core.Qt.AlignmentFlag;
import com.trolltech.qt.core.Qt.Key;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QBrush;
import com.trolltech.qt.gui.QCloseEvent;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QFontMetrics;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QImage;
import com.trolltech.qt.gui.QKeySequence;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPalette;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QProgressBar;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QScrollArea;
import com.trolltech.qt.gui.QScrollBar;
import com.trolltech.qt.gui.QSizePolicy;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Random;

public class QualityPreview extends QDialog {

	/**
	 * Fields are shared between the GUI thread and the worker runnables; the workers reach the
	 * widgets only through invokeLater or invokeAndWait, except for originImageWidth.
	 */
	private QScrollArea scroll1;
	private QScrollArea scroll2;
	private QLabel imageLabel1; // original
	private QLabel imageLabel2; // preview
	private QPushButton butZoomIn;
	private QAction zoomInAct;
	private QAction zoomOutAct;
	private QAction normalSizeAct;
	/**
	 * Zoom factor applied to both panes on top of their pixmap size; normalSize resets it to 1.0
	 * and scaleImage multiplies it.
	 */
	private double scaleFactor;
	private QPushButton butZoomOut;
	private QPushButton butPrevious;
	private QPushButton butNext;
	private QPushButton butNormalSize;
	private ConvertParameters parameters;
	/**
	 * Paths that currentIndex walks through; setPath must run before reload reads them.
	 */
	private List<String> lPaths;
	private QProgressBar progress;
	private QPushButton cancelProgress;
	/**
	 * Together with parameters.pdfParams.doPDFAlbum, selects the multipage sheet instead of single
	 * images.
	 */
	private boolean pdfActive;
	private QPushButton closeButton;
	private QAction previousAct;
	private QAction nextAct;
	private int currentIndex;
	/**
	 * doQualityPreview() and doShowMeOne() each set one of these two flags and clear the other,
	 * which decides both the layout and reload's dispatch.
	 */
	public boolean doQualityPreview;
	public boolean doShowMeOne;
	private QLabel lblPath;
	/**
	 * Stored by showQualitySingleImage so that continuePreview's worker converts the same file
	 * that was just loaded.
	 */
	private String pathOri;
	private ConvertParams paramsInput;
	/**
	 * True until the window is first sized; that first sizing fits the image to the screen and
	 * moves the window to the top-left corner.
	 */
	private boolean isFirstTime = true;
	/**
	 * Set by the cancel button and polled by the multipage loop between images; reload resets it.
	 */
	boolean isCanceled;
	/**
	 * Written by the loading worker in showQualitySingleImage and read by continuePreview's worker
	 * to build the conversion parameters.
	 */
	private int originImageWidth;

	/**
	 * Creates the widgets and connects their signals but adds no layout, so setLayout must run
	 * before the dialog is shown; the zoom actions stay disabled until scaleImage enables them.
	 */
	public QualityPreview(final QWidget parent, boolean pdfActive) {
		super(parent);

		this.pdfActive = pdfActive;

		String zoomIn = T.tr("Zoom_in");
		String zoomOut = T.tr("Zoom_out");
		String normalSize = T.tr("Normal_Size");
		String previous = T.tr("Previous");
		String next = T.tr("Next");
		String close = T.tr("Close");

		isCanceled = false;

		closeButton = new QPushButton(close);
		closeButton.setShortcut("ESC");
		closeButton.setIcon(new QIcon("classpath:close.png"));

		zoomInAct = new QAction(zoomIn, this);
		zoomInAct.setShortcut(tr("Ctrl++"));
		zoomInAct.setEnabled(false);
		zoomOutAct = new QAction(zoomOut, this);
		zoomOutAct.setShortcut(tr("Ctrl+-"));
		zoomOutAct.setEnabled(false);
		normalSizeAct = new QAction(normalSize, this);
		normalSizeAct.setShortcut(tr("Ctrl+S"));
		normalSizeAct.setEnabled(false);

		previousAct = new QAction(previous, this);
		previousAct.setShortcut(tr("PageUp"));

		nextAct = new QAction(next, this);
		nextAct.setShortcut(tr("PageDown"));

		butZoomIn = new QPushButton();
		butZoomIn.setIcon(new QIcon("classpath:iconshock/48/zoom_in_48.png"));
		butZoomIn.addAction(zoomInAct);
		// Plain key shortcuts on the buttons, in addition to the Ctrl shortcuts on the attached
		// actions.
		butZoomIn.setShortcut(new QKeySequence(Key.Key_Plus.value()));

		butZoomOut = new QPushButton();
		butZoomOut.setIcon(new QIcon("classpath:iconshock/48/zoom_out_48.png"));
		butZoomOut.addAction(zoomOutAct);
		butZoomOut.setShortcut(new QKeySequence(Key.Key_Minus.value()));

		butPrevious = new QPushButton();
		butPrevious.setIcon(new QIcon("classpath:iconshock/48/back_48.png"));
		butPrevious.addAction(previousAct);
		butPrevious.setShortcut(new QKeySequence(Key.Key_Left.value()));

		butNext = new QPushButton();
		butNext.setIcon(new QIcon("classpath:iconshock/48/next_48.png"));
		butNext.addAction(nextAct);
		butNext.setShortcut(new QKeySequence(Key.Key_Right.value()));

		butNormalSize = new QPushButton();
		butNormalSize.setIcon(new QIcon("classpath:iconshock/48/windows_window_reload_48.png"));
		butNormalSize.addAction(normalSizeAct);

		lblPath = new QLabel();

		progress = new QProgressBar();
		// A 0..0 range makes the bar a busy indicator; the multipage view later sets the maximum
		// to the number of paths.
		progress.setRange(0, 0);

		cancelProgress = new QPushButton(T.tr("Cancel"));
		cancelProgress.clicked.connect(this, "cancel()");
		imageLabel1 = new QLabel();
		// With the Ignored size policy and scaled contents, drawAtRightScale can resize the label
		// freely, and the pixmap stretches to fit it.
		imageLabel1.setSizePolicy(QSizePolicy.Policy.Ignored, QSizePolicy.Policy.Ignored);
		imageLabel1.setAlignment(AlignmentFlag.AlignCenter, AlignmentFlag.AlignHCenter);
		imageLabel1.setScaledContents(true);

		scroll1 = new QScrollArea();
		scroll1.setBackgroundRole(QPalette.ColorRole.Dark);
		scroll1.setWidget(imageLabel1);

		imageLabel2 = new QLabel();
		imageLabel2.setSizePolicy(QSizePolicy.Policy.Ignored, QSizePolicy.Policy.Ignored);
		imageLabel2.setAlignment(AlignmentFlag.AlignCenter, AlignmentFlag.AlignHCenter);
		imageLabel2.setScaledContents(true);
		scroll2 = new QScrollArea();
		scroll2.setBackgroundRole(QPalette.ColorRole.Dark);
		scroll2.setWidget(imageLabel2);

		scaleFactor = 1.0;

		butZoomIn.clicked.connect(this, "zoomIn()");
		butZoomOut.clicked.connect(this, "zoomOut()");
		butNormalSize.clicked.connect(this, "normalSize()");

		butNext.clicked.connect(this, "next()");
		butPrevious.clicked.connect(this, "previous()");

		closeButton.clicked.connect(this, "close()");

		// The close button is shown only on macOS; on other platforms the window's own controls
		// close the dialog.
		if (!Util.isMac())
			closeButton.setVisible(false);
	}

	/**
	 * The model row is used directly as an index into lPaths; selecting the row already shown does
	 * not reload.
	 */
	public void showOneFromThumb(final QModelIndex index) {
		if (currentIndex != index.row()) {
			currentIndex = index.row();
			reload();
		}
	}

	void cancel() {
		isCanceled = true;
	}

	/**
	 * Places only scroll1, so only imageLabel1 is visible in this layout.
	 */
	private void createSimpleWindow() {
		QHBoxLayout beforeLayout;

		beforeLayout = new QHBoxLayout();
		beforeLayout.addWidget(butNormalSize);

		beforeLayout.addWidget(butZoomIn);
		beforeLayout.addWidget(butZoomOut);
		beforeLayout.addWidget(butPrevious);
		beforeLayout.addWidget(butNext);
		beforeLayout.addWidget(lblPath);
		beforeLayout.addStretch();
		beforeLayout.addWidget(closeButton);

		QHBoxLayout hbox1;
		hbox1 = new QHBoxLayout();
		hbox1.addWidget(scroll1);

		QHBoxLayout hbox2;
		hbox2 = new QHBoxLayout();
		hbox2.addWidget(progress);
		hbox2.addWidget(cancelProgress);

		QVBoxLayout vbox;
		vbox = new QVBoxLayout();
		vbox.addLayout(beforeLayout);
		vbox.addLayout(hbox1);
		vbox.addLayout(hbox2);

		this.setLayout(vbox);
	}

	/**
	 * Places the original (scroll1) and the converted preview (scroll2) side by side above the
	 * progress row.
	 */
	private void createDoubleWindow() {
		QHBoxLayout beforeLayout;

		beforeLayout = new QHBoxLayout();
		beforeLayout.addWidget(butNormalSize);

		beforeLayout.addWidget(butZoomIn);
		beforeLayout.addWidget(butZoomOut);
		beforeLayout.addWidget(butPrevious);
		beforeLayout.addWidget(butNext);
		beforeLayout.addWidget(lblPath);
		beforeLayout.addStretch();
		beforeLayout.addWidget(closeButton);

		QHBoxLayout hbox1;
		hbox1 = new QHBoxLayout();
		hbox1.addWidget(scroll1);
		hbox1.addWidget(scroll2);

		QHBoxLayout hbox2;
		hbox2 = new QHBoxLayout();
		hbox2.addWidget(progress);
		hbox2.addWidget(cancelProgress);

		QVBoxLayout vbox;
		vbox = new QVBoxLayout();

		vbox.addLayout(beforeLayout);
		vbox.addLayout(hbox1);
		vbox.addLayout(hbox2);

		this.setLayout(vbox);
	}

	/**
	 * Reads parameters.pdfParams, so setParameters must come first; show-one mode uses the
	 * single-pane layout on both of its branches.
	 */
	public void setLayout() {
		if (doQualityPreview) {
			if (pdfActive && parameters.pdfParams.doPDFAlbum) {
				createSimpleWindow();
			} else {
				createDoubleWindow();
			}
		}
		if (doShowMeOne) {
			if (pdfActive && parameters.pdfParams.doPDFAlbum) {
				createSimpleWindow();
			} else {
				createSimpleWindow();
			}
		}

	}

	/**
	 * Hides nothing until the chosen display method finishes; each path ends in closeProgress.
	 * Only quality mode copies autorotate into pInput, so show-one single images load with a
	 * freshly constructed ConvertParams.
	 */
	public void reload() {
		isCanceled = false;
		progress.setVisible(true);
		cancelProgress.setVisible(true);
		final ConvertParams pInput = new ConvertParams();

		// lPaths must be non-empty and currentIndex must be in range, or get throws.
		String pathOri = lPaths.get(currentIndex);
		lblPath.setText(FileUtil.correctDirectorySeparator(pathOri));

		if (doQualityPreview) {
			pInput.autorotate = parameters.basicParams.autorotate;
			if (pdfActive && parameters.pdfParams.doPDFAlbum) {
				ConvertParams paramsInput = ParametersUtil.buildConvertParamsNoWatermark(parameters);
				showQualityMultipage(lPaths, pInput, paramsInput);
			} else {
				showQualitySingleImage(pathOri, pInput);
			}
		}

		if (doShowMeOne) {
			if (pdfActive && parameters.pdfParams.doPDFAlbum) {
				ConvertParams paramsInput = ParametersUtil.buildConvertParamsNoWatermark(parameters);
				showQualityMultipage(lPaths, pInput, paramsInput);
			} else {
				showSingleImage(pathOri, pInput);
			}
		}
	}

	/**
	 * Wraps around: with 3 paths, index 2 becomes 3 and is reset to 0.
	 */
	void next() {
		currentIndex++;
		if (currentIndex >= lPaths.size()) {
			currentIndex = 0;
		}
		reload();
	}

	/**
	 * Wraps around: index 0 becomes -1 and is set to the last index, size - 1.
	 */
	void previous() {
		currentIndex--;
		if (currentIndex < 0) {
			currentIndex = lPaths.size() - 1;
		}
		reload();
	}

	/**
	 * Zooming in by 1.25 and out by 0.8 undo each other, since 1.25 × 0.8 = 1.0.
	 */
	void zoomIn() {
		scaleImage(1.25);
	}

	void zoomOut() {
		scaleImage(0.8);
	}

	/**
	 * Puts the labels back to their pixmap's natural size, then shrinks just enough to fit the
	 * screen by taking the smaller ratio. For a 3000×1500 image on a 1920×1080 screen, widthFactor
	 * is 0.64 and heightFactor is 0.72, so scaleFactor becomes 0.64. Only imageLabel1 is measured,
	 * but both panes receive the factor.
	 */
	void normalSize() {
		scaleFactor = 1.0;

		imageLabel1.adjustSize();
		imageLabel2.adjustSize();

		QRect rect = QApplication.desktop().screenGeometry();
		double widthFactor = 1;
		double heightFactor = 1;

		if (imageLabel1.width() > rect.width()) {
			widthFactor = (double) rect.width() / imageLabel1.width();
		}
		if (imageLabel1.height() > rect.height()) {
			heightFactor = (double) rect.height() / imageLabel1.height();
		}
		double factor = widthFactor > heightFactor ? heightFactor : widthFactor;
		scaleImage(factor);
	}

	/** Sizes both panes at scaleFactor; factor is the zoom step just taken (1 for none), which the scroll bars follow. */
	void drawAtRightScale(double factor) {
		// A pane with no pixmap is skipped, so calls made before the converted image arrives
		// resize only the original.
		if (imageLabel1.pixmap() != null) {
			imageLabel1.resize(imageLabel1.pixmap().size().multiply(scaleFactor));
			adjustScrollBar(scroll1.horizontalScrollBar(), factor);
			adjustScrollBar(scroll1.verticalScrollBar(), factor);
		}
		if (imageLabel2.pixmap() != null) {
			imageLabel2.resize(imageLabel2.pixmap().size().multiply(scaleFactor));
			adjustScrollBar(scroll2.horizontalScrollBar(), factor);
			adjustScrollBar(scroll2.verticalScrollBar(), factor);
		}
	}

	/**
	 * Does nothing while imageLabel1 has no pixmap, even if imageLabel2 has one. The actions are
	 * enabled only while scaleFactor stays between 0.01 and 10.
	 */
	void scaleImage(double factor) {

		if ((imageLabel1.pixmap() == null || imageLabel1.pixmap().isNull())){
			return;
		}

			scaleFactor *= factor;
			drawAtRightScale(factor);

			zoomInAct.setEnabled(scaleFactor < 10.0);
			zoomOutAct.setEnabled(scaleFactor > 0.01);
	}

	void adjustScrollBar(QScrollBar scrollBar, double factor) {
		// Keeps the point at the centre of the view in place while zooming. For value 100,
		// pageStep 200 and factor 1.25, the new value is 125 + 25 = 150.
		scrollBar.setValue((int) (factor * scrollBar.value() + ((factor - 1) * scrollBar.pageStep() / 2)));
	}


	/**
	 * Entry point for the side-by-side (or album) preview; the layout is built before reload so
	 * the panes exist when images arrive.
	 */
	public void doQualityPreview() {
		doQualityPreview = true;
		doShowMeOne = false;
		setLayout();
		reload();
	}

	public void doShowMeOne() {
		doQualityPreview = false;
		doShowMeOne = true;
		setLayout();
		reload();
	}

	/**
	 * Builds the whole sheet on the GUI thread. Each pass calls processEvents, so cancel clicks
	 * are delivered between images. Each path takes the rectangle with the same index, so rects
	 * must hold at least as many entries as lPaths. A path that fails to load still uses up its
	 * slot, which stays empty.
	 */
	private void showQualityMultipage(List<String> lPaths, ConvertParams pInput, ConvertParams paramsInput) {
		this.show();
		String outputtype = parameters.basicParams.format;
		String filename = CommonConfig.instance().tempFolder() + "/tempmulti." + outputtype;
		PageLayoutParameters layoutParams = parameters.layoutParams;
		PDFBackgroundParameters param2 = parameters.pdfbackgroundParams;
		PDFForegroundParameters foregroundParams = parameters.pdfforegroundParams;

		QImage res = ExportAPI.preparePreviewImageForMultipage(layoutParams, param2, filename);

		QPainter painter = new QPainter(res);
		doBackground(res, painter, param2);

		QFontMetrics fm = new QFontMetrics(painter.font());
		int h = fm.height();

		/*
		 * list de rectangles
		 */
		List<QRect> rects = layoutParams.getRectanglesPaged(res.width(), res.height(), 1, layoutParams.nbImagesPerPage, h,
				layoutParams.spacebetweencolumns);

		/*
		 * la boucle d'affichage des images
		 */
		int i = 0;
		QImage img2;
		progress.setMaximum(lPaths.size());

		for (String path : lPaths) {
			progress.setValue(i);
			if (wasCanceled()) {
				// The painter is ended before closing so the image is no longer being painted on
				// when the dialog goes away.
				painter.end();
				this.close();
				return;
			}

			QImage img = ImageAPI.loadImageWithEffect(path, ParametersUtil.buildConvertParams(parameters),
					pInput.autorotate);
			if (img != null) {

				QRect r = rects.get(i);
				img2 = ImageAPI.fitInRectWithWhiteBackground(img, r);

				painter.drawImage(r, img2);

				ImageAPI.addFilename(painter, path, r, foregroundParams);

				// Frees each image's native memory right away, so a long list does not keep every
				// loaded image alive until the loop ends.
				clean(img, img2);

			}
			i++;

			QApplication.processEvents();
		}

		/*
		 * add the watermark
		 */
		if (!CommonConfig.instance().isRegistered())
			ImageAPI.addWatermark(painter, res.width(), res.height(), Main.info.tinyURL(), param2);

		painter.end();

		/*
		 * on affiche l'image
		 */
		imageLabel1.setPixmap(QPixmap.fromImage(res));

		closeProgress();

	}

	public boolean wasCanceled() {
		return isCanceled;
	}

	/**
	 * dispose releases the native image data at once; setting the parameters to null affects only
	 * these local copies.
	 */
	private void clean(QImage img, QImage img2) {
		img.dispose();
		img = null;

		img2.dispose();
		img2 = null;

	}

	/**
	 * If isColorOrImage is true, fills the page with the colour; otherwise it draws the background
	 * file in the chosen mode, and leaves the page untouched if that file cannot be loaded.
	 */
	private static void doBackground(QImage res, QPainter painter, PDFBackgroundParameters param) {
		if (param.isColorOrImage) {
			painter.fillRect(0, 0, res.width(), res.height(), new QBrush(param.color()));
		} else {
			QRect rectBg = new QRect(0, 0, res.width(), res.height());
			QImage imgBackground = ImageAPI.loadImageWithNullReturn(param.backgroundFilename, new ConvertParams());
			if (imgBackground != null) {
				QImage background = ImageAPI.createBackground(res.width(), res.height(), imgBackground,
						param.modeBackground, rectBg);

				painter.drawImage(new QRect(0, 0, res.width(), res.height()), background);
			}

		}

	}

	/**
	 * Disables navigation while the worker loads the image. invokeAndWait then blocks the worker
	 * until the GUI thread has shown the result and resized the window. The size adds 24 px of
	 * width and 54 + 94 px of height to the label: an 800×600 label gives 824×748. The width is
	 * capped at the screen width and the height at the screen height minus 80.
	 */
	private void showSingleImage(final String pathOri, final ConvertParams paramsInput) {
		this.show();
		butPrevious.setEnabled(false);
		butNext.setEnabled(false);
		imageLabel1.clear();

		imageLabel2.clear();

		QThread thread;

		final String format = parameters.basicParams.format;
		// This name is only checked for PostScript; if Ghostscript is missing, the modal
		// configurator blocks before loading starts.
		final String filename = CommonConfig.instance().tempFolder() + "/temp" + FileUtil.getNameNoExtension(pathOri) + "." + format;
		if (ImageAPI.isPS(filename) && !ExternalAPI.isGhostScriptInstalled()) {
			new GhostscriptConfigurator(this).exec();
		}

		thread = new QThread(new Runnable() {
			public void run() {
				final QImage res = ImageAPI.loadImage(pathOri, paramsInput);

				QApplication.invokeAndWait(new Runnable() {

					public void run() {
						if (res != null && !res.isNull()) {
							imageLabel1.setPixmap(QPixmap.fromImage(res));

							drawAtRightScale(1);
							QApplication.processEvents();

							QRect rect = QApplication.desktop().screenGeometry();
							int widthToSet = imageLabel1.width() + 24;
							int heightToSet = imageLabel1.height() + 54;
							heightToSet = heightToSet + 94;

							if (imageLabel1.width() > rect.width()) {
								widthToSet = rect.width();
							}
							if (res.height() > rect.height() - 80) {
								heightToSet = rect.height() - 80;
							}

							resize(widthToSet, heightToSet);

							if (isFirstTime) {
								move(0, 0);
								isFirstTime = false;
							}
						} else {
							imageLabel1.clear();
							closeProgress();
							QApplication.processEvents();
							QRect rect = QApplication.desktop().screenGeometry();
							int widthToSet = imageLabel1.width() + 24;
							int heightToSet = imageLabel1.height() + 54;
							heightToSet = heightToSet + 94;

							if (imageLabel1.width() > rect.width()) {
								widthToSet = rect.width();
							}
							if (imageLabel1.height() > rect.height() - 80) {
								heightToSet = rect.height() - 80;
							}
							resize(widthToSet, heightToSet);
							if (isFirstTime) {
								move(0, 0);
								isFirstTime = false;
							}
						}
						butPrevious.setEnabled(true);
						butNext.setEnabled(true);
						closeProgress();
						
					}
				});

			}
		});

		thread.start();

	}

	/**
	 * Drops both pixmaps when the dialog closes, so their image memory is not held by a hidden
	 * dialog.
	 */
	@Override
	protected void closeEvent(final QCloseEvent e) {
		if (imageLabel1.pixmap() != null)
			imageLabel1.clear();
		if (imageLabel2.pixmap() != null)
			imageLabel2.clear();
	}

	/**
	 * First of three steps. It shows "please wait" text and loads the original on a worker, which
	 * posts the pixmap through invokeLater before finishing. The thread's finished signal then
	 * runs continuePreview on the GUI thread. The random suffix lies between 1000 and 9998,
	 * because nextInt(8999) + 1000 is used. The printed timings measure only the setup on this
	 * thread, not the load itself.
	 */
	private void showQualitySingleImage(final String pathOri, final ConvertParams paramsInput) {
		Instant startTime = Instant.now();

		this.pathOri = pathOri;
		this.paramsInput = paramsInput;
		butPrevious.setEnabled(false);
		butNext.setEnabled(false);

		imageLabel1.setAlignment(AlignmentFlag.AlignHCenter, AlignmentFlag.AlignVCenter);

		imageLabel1.clear();
		imageLabel1.setText("<font size= '24' color='black'>" + T.tr("PleaseWait") + "</font>");
		imageLabel1.resize(500, 500);

		imageLabel2.setAlignment(AlignmentFlag.AlignHCenter, AlignmentFlag.AlignVCenter);
		imageLabel2.clear();
		imageLabel2.setText("<font size= '24' color='black'>" + T.tr("PleaseWait") + "</font>");
		imageLabel2.resize(500, 500);

		BasicParameters params = parameters.basicParams;

		Random random = new Random();
		int min = 1000;
		int max = 9999;
		int randomNumber = random.nextInt(max - min) + min;

		final String format = params.format;
		final String filename = CommonConfig.instance().tempFolder() + "/" + FileUtil.getNameNoExtension(pathOri) + randomNumber + "." + format;
		// PostScript input or output needs Ghostscript, so the modal configurator runs before the
		// worker starts.
		if ((ImageAPI.isPS(pathOri) || ImageAPI.isPS(filename)) && !ExternalAPI.isGhostScriptInstalled()) {
			new GhostscriptConfigurator(this).exec();
		}

        Duration elapsedTime = Duration.between(startTime, Instant.now());
        System.out.println("before Thread Elapsed time: " + elapsedTime.toMillis() + " milliseconds");

        
		startTime = Instant.now();
		QThread thread = new QThread(new Runnable() {
			public void run() {
				final QImage res = ImageAPI.loadImage(pathOri, paramsInput);

				if (res != null && !res.isNull()) {
					// Set before the thread finishes, so continuePreview's worker sees the width
					// once the finished signal arrives.
					originImageWidth = res.width();
					QApplication.invokeLater(new Runnable() {
						public void run() {
							imageLabel1.setPixmap(QPixmap.fromImage(res));
							imageLabel1.setText("");
						}
					});

				} else {
					QApplication.invokeLater(new Runnable() {
						public void run() {
							imageLabel1.clear();
							imageLabel1.setText("");
						}
					});
				}
			}
		});

		thread.finished.connect(this, "continuePreview()");

		thread.start();

		elapsedTime = Duration.between(startTime, Instant.now());
        System.out.println("after Thread Elapsed time: " + elapsedTime.toMillis() + " milliseconds");
        
        
		startTime = Instant.now();
        
		this.show();
		
		elapsedTime = Duration.between(startTime, Instant.now());
        System.out.println("show Elapsed time: " + elapsedTime.toMillis() + " milliseconds");
        

	}

	/**
	 * Second step. The first time, it fits the image to the screen with normalSize; later it keeps
	 * the current scaleFactor. The window is sized for two panes: a 640×480 label gives a width of
	 * 640 + 36 + 640 = 1316 (capped at the screen width) and a height of 480 + 64 + 94 = 638. A
	 * worker then converts the original into a temp file with a new random suffix and posts the
	 * result. Its finished signal runs continuePreview2.
	 */
	public void continuePreview() {

		if (isFirstTime) {
			normalSize();
		} else {
			drawAtRightScale(1);
		}

		QRect rect = QApplication.desktop().screenGeometry();
		int widthToSet = imageLabel1.width() + 36;
		int heightToSet = imageLabel1.height() + 64;
		heightToSet = heightToSet + 94;
		widthToSet = widthToSet + imageLabel1.width();

		if (widthToSet > rect.width()) {
			widthToSet = rect.width();
		}

		resize(widthToSet, heightToSet);

		if (isFirstTime) {
			move(0, 0);
			isFirstTime = false;
		}

		QThread thread = new QThread(new Runnable() {
			public void run() {

				final QImage convertedImage;

				String format = parameters.basicParams.format;

				Random random = new Random();
				int min = 1000;
				int max = 9999;
				int randomNumber = random.nextInt(max - min) + min;

				final String converted_filename = CommonConfig.instance().tempFolder() + "/"
						+ FileUtil.getNameNoExtension(pathOri) + randomNumber + "." + format;
				
 				QImage convertedImageTemp = null;
				// With no output format, no conversion runs, and the preview pane is simply
				// cleared.
				if (format != null) {
					// The conversion parameters are built from the original's width recorded in
					// the first step.
					ConvertParams paramsConvert = ParametersUtil.buildConvertParamsNoWatermarkForImage(originImageWidth, parameters);

					if (ImageAPI.isPS(pathOri)) {
						convertedImageTemp = ConvertAPI.fastConvert(pathOri, converted_filename, paramsConvert);
					} else {
						convertedImageTemp = ConvertAPI.fastConvert(pathOri, converted_filename, paramsConvert);
					}
				} else {
					convertedImageTemp = null;
				}
				convertedImage = convertedImageTemp;

				QApplication.invokeLater(new Runnable() {
					public void run() {

						if (convertedImage != null && !convertedImage.isNull()) {
							imageLabel2.setPixmap(QPixmap.fromImage(convertedImage));
						} else {
							imageLabel2.clear();
						}
						imageLabel2.setText("");
						// The temp file is deleted on the GUI thread after its pixels are in the
						// pixmap; a failed delete is only logged.
						if(FileUtil.deleteFile(converted_filename) == false) {
							System.out.println("QualityPreview.on_image_changed(): problem delete "+converted_filename);						
						}


					}
				});

			}
		});

		thread.finished.connect(this, "continuePreview2()");

		thread.start();

	}

	/**
	 * Third step: rescales both panes now that imageLabel2 may hold a pixmap, then re-enables
	 * navigation and hides the progress row.
	 */
	public void continuePreview2() {

		drawAtRightScale(1);
		butPrevious.setEnabled(true);
		butNext.setEnabled(true);
		closeProgress();

	}

	private void closeProgress() {
		progress.setVisible(false);
		cancelProgress.setVisible(false);
	}

	/**
	 * Parameters and paths are set before doQualityPreview, because both setLayout and reload read
	 * them; the dialog starts at 500×500 until continuePreview resizes it.
	 */
	public static void showIt(QWidget parent, List<String> lPaths, int currentIndex, ConvertParameters parameters,
			boolean pdfActive) {

		String qualitypreview = T.tr("Quality_preview");

		QualityPreview preview = new QualityPreview(parent, pdfActive);
		preview.setParameters(parameters);
		preview.setPath(lPaths, currentIndex);

		preview.setWindowTitle(qualitypreview);
		preview.setWindowIcon(new QIcon(Icons.WINDOW_ICON(Main.info.tinyurl)));

		preview.resize(500, 500);
		preview.doQualityPreview();

	}

	/**
	 * Same setup as showIt but with no initial size; showSingleImage sizes the window from the
	 * loaded image.
	 */
	public static void showOne(QWidget parent, List<String> lPaths, int currentIndex, ConvertParameters parameters,
			boolean pdfActive) {

		String qualitypreview = T.tr("Quality_preview");

		QualityPreview preview = new QualityPreview(parent, pdfActive);
		preview.setParameters(parameters);
		preview.setPath(lPaths, currentIndex);
		preview.setWindowTitle(qualitypreview);
		preview.setWindowIcon(new QIcon(Icons.WINDOW_ICON(Main.info.tinyurl)));

		preview.doShowMeOne();

	}

	public void setParameters(ConvertParameters parameters) {
		this.parameters = parameters;
	}

	/**
	 * Stores the caller's list as given and does not check currentIndex against its size; reload's
	 * get fails if the index is out of range.
	 */
	public void setPath(List<String> paths, int currentIndex) {
		this.lPaths = paths;
		this.currentIndex = currentIndex;
	}

}
