/*
 * Builds a window that previews how the current conversion settings change images. showIt creates
 * the widget, stores the parameters and path list, then calls doQualityPreview. That method opens
 * a busy dialog and picks a mode: a single pane that draws every path onto one multipage preview
 * sheet, or two panes that show the first path beside its converted result, produced on a worker
 * thread. Each mode finishes in closeProgress, which resets zoom and shows the widget. The zoom
 * buttons scale both labels together through one shared scaleFactor.
 */
package com.lanvevex.converter.previewimage;

import com.lanvevex.commons.CommonConfig;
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
import com.lanvevex.converter.Main;
import com.lanvevex.converter.MainUI;
import com.lanvevex.converter.conversion.parameters.ConvertParameters;
import com.lanvevex.converter.conversion.parameters.ParametersUtil;
import com.trolltech.qt.core.QRect;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QBrush;
import com.trolltech.qt.gui.QFontMetrics;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QImage;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPalette;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QProgressDialog;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QScrollArea;
import com.trolltech.qt.gui.QScrollBar;
import com.trolltech.qt.gui.QSizePolicy;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.io.File;
import java.util.List;

public class QualityPreview extends QWidget
{
	private QScrollArea scroll1;

	private QScrollArea scroll2;

	private QLabel imageLabel1;

	private QLabel imageLabel2;

	private QPushButton butZoomIn;

	private QAction zoomInAct;

	private QAction zoomOutAct;

	private QAction normalSizeAct;

	/**
	 * Cumulative zoom relative to each pixmap's natural size. One zoomIn (×1.25) followed by one
	 * zoomOut (×0.8) returns it to exactly 1.0.
	 */
	private double scaleFactor;

	private QPushButton butZoomOut;

	private QPushButton butNormalSize;

	private ConvertParameters parameters;

	/**
	 * Multipage mode draws every entry, while two-pane mode uses only index 0, so the list must
	 * not be empty there.
	 */
	private List<String> lPaths;

	/**
	 * Created anew by each doQualityPreview and set to null by closeProgress.
	 */
	private QProgressDialog progress;

	private MainUI parent;

	public QualityPreview(MainUI parent)
	{
		this.parent = parent;
		String str_Zoom_in = T.tr("Zoom_in");
		String str_Zoom_out = T.tr("Zoom_out");
		String str_Normal_Size = T.tr("Normal_Size");

		zoomInAct = new QAction(str_Zoom_in, this);
		zoomInAct.setShortcut(tr("Ctrl++"));
		zoomInAct.setEnabled(false);

		zoomOutAct = new QAction(str_Zoom_out, this);
		zoomOutAct.setShortcut(tr("Ctrl+-"));
		zoomOutAct.setEnabled(false);

		normalSizeAct = new QAction(str_Normal_Size, this);
		normalSizeAct.setShortcut(tr("Ctrl+S"));
		normalSizeAct.setEnabled(false);

		// Zooming is driven by the clicked connections below; the attached actions carry the
		// shortcuts, and scaleImage enables or disables them.
		butZoomIn = new QPushButton();
		butZoomIn.setIcon(new QIcon("classpath:iconshock/48/zoom_in_48.png"));
		butZoomIn.addAction(zoomInAct);

		butZoomOut = new QPushButton();
		butZoomOut.setIcon(new QIcon("classpath:iconshock/48/zoom_out_48.png"));
		butZoomOut.addAction(zoomOutAct);

		butNormalSize = new QPushButton();
		butNormalSize.setIcon(new QIcon("classpath:iconshock/48/windows_window_reload_48.png"));
		butNormalSize.addAction(normalSizeAct);

		imageLabel1 = new QLabel();
		// The Ignored size policy together with scaled contents lets scaleImage resize the label
		// freely, with the pixmap stretched to the label's size.
		imageLabel1.setSizePolicy(QSizePolicy.Policy.Ignored, QSizePolicy.Policy.Ignored);
		imageLabel1.setAlignment(Qt.AlignmentFlag.AlignCenter, Qt.AlignmentFlag.AlignHCenter);
		imageLabel1.setScaledContents(true);
		scroll1 = new QScrollArea();
		scroll1.setBackgroundRole(QPalette.ColorRole.Dark);
		scroll1.setWidget(imageLabel1);

		imageLabel2 = new QLabel();
		imageLabel2.setSizePolicy(QSizePolicy.Policy.Ignored, QSizePolicy.Policy.Ignored);
		imageLabel2.setAlignment(Qt.AlignmentFlag.AlignCenter, Qt.AlignmentFlag.AlignHCenter);
		imageLabel2.setScaledContents(true);
		scroll2 = new QScrollArea();
		scroll2.setBackgroundRole(QPalette.ColorRole.Dark);
		scroll2.setWidget(imageLabel2);

		scaleFactor = 1.0;

		// Slots are resolved by their signature strings, so renaming zoomIn, zoomOut or normalSize
		// requires updating these strings too.
		butZoomIn.clicked.connect(this, "zoomIn()");
		butZoomOut.clicked.connect(this, "zoomOut()");
		butNormalSize.clicked.connect(this, "normalSize()");
	}

	private void createSimpleWindow()
	{
		QHBoxLayout layoutMenus = new QHBoxLayout();
		layoutMenus.addWidget(butNormalSize);
		layoutMenus.addWidget(butZoomIn);
		layoutMenus.addWidget(butZoomOut);
		layoutMenus.addStretch();

		QHBoxLayout layoutImages = new QHBoxLayout();
		layoutImages.addWidget(scroll1);

		QVBoxLayout layout = new QVBoxLayout();
		layout.addLayout(layoutMenus);
		layout.addLayout(layoutImages);

		setLayout(layout);

	}

	private void createDoubleWindow()
	{
		QHBoxLayout layoutMenus = new QHBoxLayout();
		layoutMenus.addWidget(butNormalSize);
		layoutMenus.addWidget(butZoomIn);
		layoutMenus.addWidget(butZoomOut);
		layoutMenus.addStretch();

		QHBoxLayout layoutImages = new QHBoxLayout();
		layoutImages.addWidget(scroll1);
		layoutImages.addWidget(scroll2);

		QVBoxLayout layout = new QVBoxLayout();
		layout.addLayout(layoutMenus);
		layout.addLayout(layoutImages);

		setLayout(layout);
	}

	/**
	 * Reached only through the string-based signal connections in the constructor.
	 */
	@SuppressWarnings("unused")
	void zoomIn()
	{
		scaleImage(1.25);
	}

	@SuppressWarnings("unused")
	void zoomOut()
	{
		scaleImage(0.8);
	}

	@SuppressWarnings("unused")
	void normalSize()
	{
		// adjustSize shrinks each label back to its pixmap's natural size. Resetting scaleFactor
		// makes the next zoom start from 1.0 again.
		imageLabel1.adjustSize();
		imageLabel2.adjustSize();
		scaleFactor = 1.0;
	}

	void scaleImage(double factor)
	{
		// Until the first pane has an image there is nothing to scale, and scaleFactor stays
		// unchanged.
		if (imageLabel1.pixmap() == null || imageLabel1.pixmap().isNull()) {
			return;
		}
		scaleFactor *= factor;
		if (imageLabel1.pixmap() != null) {
			// For example, a 400×300 pixmap at scaleFactor 1.25 becomes a 500×375 label.
			imageLabel1.resize(imageLabel1.pixmap().size().multiply(scaleFactor));
			adjustScrollBar(scroll1.horizontalScrollBar(), factor);
			adjustScrollBar(scroll1.verticalScrollBar(), factor);
		}

		if (imageLabel2.pixmap() != null) {
			imageLabel2.resize(imageLabel2.pixmap().size().multiply(scaleFactor));
			adjustScrollBar(scroll2.horizontalScrollBar(), factor);
			adjustScrollBar(scroll2.verticalScrollBar(), factor);
		}

		// Starting from 1.0, ten zoom-ins give about 9.31, so zoom-in stays enabled; an eleventh
		// gives about 11.64 and disables it.
		zoomInAct.setEnabled(scaleFactor < 10.0);
		zoomOutAct.setEnabled(scaleFactor > 0.01);
	}

	void adjustScrollBar(QScrollBar scrollBar, double factor)
	{
		// Keeps the point at the centre of the view fixed. With value 100, pageStep 200 and factor
		// 1.25, the centre at 200 moves to 250, and the new value is 1.25×100 + 0.25×200/2 = 150,
		// whose centre is 150 + 100 = 250.
		scrollBar.setValue((int) (factor * scrollBar.value() + ((factor - 1) * scrollBar.pageStep() / 2)));
	}

	public void doQualityPreview()
	{
		String str_Preparing_quality_preview = T.tr("Preparing_quality_preview");
		String str_Abort = T.tr("Abort");
		// A minimum and maximum of 0 make the dialog show a busy indicator instead of a
		// percentage.
		progress = new QProgressDialog(str_Preparing_quality_preview, str_Abort, 0, 0, null);
		progress.setWindowTitle(Main.info.name());
		progress.setWindowIcon(new QIcon("classpath:iconshock/48/mypc_48.png"));
		progress.setWindowModality(com.trolltech.qt.core.Qt.WindowModality.WindowModal);
		progress.show();
		// Lets the dialog paint before the preview work runs on the GUI thread.
		QApplication.processEvents();

		BasicParameters basicParams = parameters.basicParams;
		ConvertParams paramsInput = new ConvertParams();
		// The output parameters carry no watermark; multipage mode draws its own watermark at the
		// end, and only under a condition.
		ConvertParams paramsOutput = ParametersUtil.buildConvertParamsNoWatermark(parameters);
		if (parent.pdfActive() && parameters.pdfParams.doPDFAlbum) {
			this.createSimpleWindow();
			showQualityMultipage(lPaths, paramsInput, paramsOutput);
		} else {
			this.createDoubleWindow();
			showQualitySingleImage(lPaths.get(0), paramsInput, paramsOutput);
		}
	}

	// mode multipage
	private void showQualityMultipage(List<String> lPaths, ConvertParams paramsInput, ConvertParams paramsOutput)
	{
		String format = parameters.basicParams.format;
		// Built from the tempFolder() path and the output format.
		String converted_filename = CommonConfig.instance().tempFolder() + "/tempmulti." + format;

		PageLayoutParameters layout = parameters.layoutParams;
		PDFBackgroundParameters background = parameters.pdfbackgroundParams;
		PDFForegroundParameters foreground = parameters.pdfforegroundParams;

		QImage printer = ExportAPI.preparePreviewImageForMultipage(layout, background, converted_filename);
		QPainter painter = new QPainter(printer);
		doBackground(printer, painter, background);
		QFontMetrics fm = new QFontMetrics(painter.font());
		int hFont = fm.height();

		// Rectangles are computed for page 1 only, so lPaths must have no more entries than
		// lRects, or get(currentRect) throws.
		List<QRect> lRects = layout.getRectanglesPaged(printer.width(), printer.height(), 1,
				layout.nbImagesPerPage, hFont, layout.spacebetweencolumns);

		int currentRect = 0;
		progress.setMaximum(lPaths.size());
		for (String path : lPaths) {
			// The dialog value counts the images already drawn, and cancellation is checked before
			// each load. On cancel the painter is ended first; closeProgress shows the widget, so
			// close() follows to dismiss it.
			progress.setValue(currentRect);
			if (progress.wasCanceled()) {
				painter.end();
				closeProgress();
				close();
				return;
			}
			QImage img = ImageAPI.loadImageWithEffect(path, parameters.processingParams);
			// An image that fails to load is skipped but still uses up its slot, because
			// currentRect advances regardless.
			if (img != null) {
				QRect rect = lRects.get(currentRect);
				QImage img2 = ImageAPI.fitInRectWithWhiteBackground(img, rect);
				painter.drawImage(rect, img2);
				ImageAPI.addFilename(painter, path, rect, foreground);
				clean(img, img2);
			}
			currentRect++;

			// The loop runs on the GUI thread, so this call keeps the dialog painting and lets it
			// register an Abort click.
			QApplication.processEvents();
		}

		// Drawn after every image so that it lies on top of them.
		if (!Main.isFree && !CommonConfig.instance().isRegistered()) {
			ImageAPI.addWatermark(painter, printer.width(), printer.height(), Main.info.tinyURL(), background);
		}
		// The painter must be ended before the sheet is turned into a pixmap.
		painter.end();
		imageLabel1.setPixmap(QPixmap.fromImage(printer));
		closeProgress();
	}

	/**
	 * Releases the native memory of both images right after drawing; the null assignments affect
	 * only the local parameters.
	 */
	private void clean(QImage img, QImage img2)
	{
		img.dispose();
		img = null;
		img2.dispose();
		img2 = null;

	}

	/**
	 * Fills the sheet either with a flat colour or with a pattern image laid out by
	 * modeBackground. If the pattern fails to load, the sheet is left as prepared.
	 */
	private static void doBackground(QImage printer, QPainter painter,
			PDFBackgroundParameters background)
	{
		if (background.isColorOrImage) {
			painter.fillRect(0, 0, printer.width(), printer.height(), new QBrush(background.color()));
		} else {
			QRect page = new QRect(0, 0, printer.width(), printer.height());
			QImage pattern = ImageAPI.loadImageWithNullReturn(background.backgroundFilename,
					new ConvertParams());
			if (pattern != null) {
				QImage img = ImageAPI.createBackground(printer.width(), printer.height(), pattern,
						background.modeBackground, page);
				painter.drawImage(new QRect(0, 0, printer.width(), printer.height()), img);
			}
		}
	}

	// converts the image in a background thread, then shows original and converted side by side
	private void showQualitySingleImage(final String pathOri, final ConvertParams paramsInput,
			final ConvertParams paramsOutput)
	{
		// Clears the pixmaps from any earlier preview while the new one is built.
		imageLabel1.setPixmap(null);
		imageLabel2.setPixmap(null);

		BasicParameters basicParams = parameters.basicParams;

		final String format = basicParams.format;
		// Named after the input's base name, so two inputs with the same base name share one temp
		// file.
		final String converted_filename = CommonConfig.instance().tempFolder() + "/temp"
				+ FileUtil.getNameNoExtension(pathOri) + "." + format;

		// PostScript on either side needs Ghostscript. The configurator dialog blocks until
		// closed, and conversion proceeds whatever its outcome.
		if ((ImageAPI.isPS(pathOri) || ImageAPI.isPS(converted_filename))
				&& !ExternalAPI.isGhostScriptInstalled()) {
			GhostscriptConfigurator configurator = new GhostscriptConfigurator(this);
			configurator.exec();
		}
		Thread t = new Thread(new Runnable()
		{
			public void run()
			{
				// Loaded with the output parameters; for non-PS input this image is the source
				// that convert writes to the temp file.
				QImage imageConverted = ImageAPI.loadImage(pathOri, paramsOutput);
				// With no format there is nothing to convert, so the right pane stays empty.
				if (format != null) {

					ConvertAPI.ErrorCode errorcode;
					// PostScript input is converted file to file; other input is converted from
					// the image already loaded.
					if (ImageAPI.isPS(pathOri)) {
						errorcode = ConvertAPI.convertOnePagePS(pathOri, converted_filename,
								paramsOutput);
					} else {
						errorcode = ConvertAPI.convert(imageConverted, pathOri, converted_filename,
								paramsOutput);
					}

					// On success the written file is read back, so the right pane shows what the
					// output format actually produced.
					if (errorcode == ConvertAPI.ErrorCode.OK) {
						imageConverted = ImageAPI.loadImage(converted_filename,
								new ConvertParams());
					} else {
						imageConverted = null;
					}
				} else {
					imageConverted = null;
				}

				// The temp file is deleted whether or not conversion succeeded; a failed delete is
				// only logged.
				if (!FileUtil.deleteFile(converted_filename)) {
					System.out.println("QualityPreview.on_image_changed(): problem delete "
							+ converted_filename);
				}
				// The original is loaded here as well, keeping file work off the GUI thread.
				final QImage image1 = ImageAPI.loadImage(pathOri, paramsInput);
				final QImage image2 = imageConverted;

				// Labels and the progress dialog must be touched only on the GUI thread, so the
				// results are queued onto it.
				QApplication.invokeLater(new Runnable()
				{
					public void run()
					{
						imageLabel1.setPixmap(QPixmap.fromImage(image1));

						if (image2 == null) {
							imageLabel2.setPixmap(null);
						} else {
							imageLabel2.setPixmap(QPixmap.fromImage(image2));
						}
						closeProgress();
					}
				});
			}
		});
		t.start();
	}

	// création du répertoire temporaire

	private String createTempAndExists()
	{
		// Returns the temp folder path, creating it if needed, or null when mkdirs fails.
		String converted_path = CommonConfig.instance().tempFolder();
		File fTemp = new File(converted_path);
		if (!fTemp.exists()) {
			boolean res = fTemp.mkdirs();
			if (!res) {
				return null;
			}
		}
		return converted_path;
	}

	private void closeProgress()
	{
		// progress becomes null afterward, so this must run once per dialog. normalSize then fits
		// the labels to their new pixmaps before the widget appears.
		progress.close();
		progress.dispose();
		progress = null;
		normalSize();
		show();
	}

	/**
	 * The setters must run before doQualityPreview, which reads parameters and lPaths. The widget
	 * becomes visible only when closeProgress runs.
	 */
	public static void showIt(MainUI parent, List<String> path, ConvertParameters parameters)
	{
		String str_Quality_preview = T.tr("Quality_preview");

		QualityPreview view = new QualityPreview(parent);
		view.setParameters(parameters);
		view.setPath(path);
		view.setWindowTitle(str_Quality_preview);
		view.setWindowIcon(new QIcon("classpath:iconshock/48/mypc_48.png"));

		view.resize(500, 500);

		view.doQualityPreview();
	}

	private void setParameters(ConvertParameters parameters)
	{
		this.parameters = parameters;

	}

	private void setPath(List<String> path)
	{
		this.lPaths = path;

	}

}
