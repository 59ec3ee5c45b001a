/*
 * Shows a thumbnail of the selected image, switching between a loading animation and the finished
 * preview. loadPreview reads the label size on the GUI thread, shows the animation and starts a
 * LoadingRunnable thread that builds the thumbnail and applies any processing effects. It then
 * posts the result back to the GUI thread to set the pixmap and show the preview. clearPreview
 * cancels any pending load and shows either a blank label or an upgrade/purchase image. The mouse
 * handlers and the isOnPay flag turn that image into a clickable link.
 */
package com.lanvevex.converter.previewimage;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.Icons;
import com.lanvevex.commons.api.ImageAPI;
import com.lanvevex.commons.api.ImageEffectsAPI;
import com.lanvevex.commons.parameters.Processing;
import com.lanvevex.commons.util.Util;
import com.lanvevex.converter.Main;
import com.lanvevex.converter.MainUI;
import com.lanvevex.converter.conversion.parameters.ConvertParameters;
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

import java.util.ArrayList;
import java.util.List;

public class ImagePreview extends QStackedWidget
{
	/**
	 * Last path passed to loadPreview; clearPreview sets it back to null, and
	 * on_qualitypreview_clicked does nothing while it is null.
	 */
	String path = null;
	ConvertParameters params = null;
	
	private QLabel preview;

	private QLabel movie;

	private LoadingRunnable runnableLoader;
	
	MainUI parent;
	
	/**
	 * True only while clearPreview's upgrade or purchase image is showing; the mouse handlers read
	 * it to pick the cursor and to decide whether a click opens a link.
	 */
	boolean isOnPay;
	
	public ImagePreview(MainUI parent)
	{
		super(parent);
		
		this.parent = parent;
		
		setMinimumWidth(200);
		
		Qt.Alignment flags = new Qt.Alignment();
		flags.set(Qt.AlignmentFlag.AlignCenter);
		flags.set(Qt.AlignmentFlag.AlignVCenter);
		
		QPalette newPalette = palette();
		newPalette.setColor(QPalette.ColorGroup.Active, QPalette.ColorRole.Window, QColor.white);
		newPalette.setColor(QPalette.ColorGroup.Inactive, QPalette.ColorRole.Window, QColor.white);
		
		preview = new QLabel(this);
		preview.setAlignment(flags);
		
		movie = new QLabel(this);
		movie.setAlignment(flags);

		// The insertion order fixes the page indexes: 0 is the loading animation and 1 is the
		// preview label, and every setCurrentIndex call in this class relies on that.
		addWidget(movie);
		addWidget(preview);

		preview.setMinimumHeight(200);
		movie.setMinimumHeight(200);
		
		QMovie animatedgif = new QMovie("classpath:roller.gif");
		animatedgif.setCacheMode(QMovie.CacheMode.CacheAll);
		animatedgif.start();
		movie.setMovie(animatedgif);
		setCurrentIndex(1);
		clearPreview();
		
		setMouseTracking(true);
		preview.setMouseTracking(true);
		setAutoFillBackground(true);
		preview.setAutoFillBackground(true);
		movie.setAutoFillBackground(true);
		setPalette(newPalette);
		preview.setPalette(newPalette);
		movie.setPalette(newPalette);
	}

	/**
	 * With PDF active and album mode on, the parent supplies one path per page; otherwise the list
	 * holds only the current path. The quality preview is skipped when no path is loaded or the
	 * parent returns no parameters.
	 */
	public void on_qualitypreview_clicked()
	{
		if (path == null) return;
		
		params = parent.getConvertParameters();
		
		if (params == null) {
			return; 
		}

		List<String> lPaths = new ArrayList<String>();
		
		if(parent.pdfActive() && params.pdfParams.doPDFAlbum) {
			createPathListForPage(lPaths);
		}else{
			lPaths.add(path);
		}
		
		QualityPreview.showIt(parent, lPaths, params);
	}
	
	private void createPathListForPage(List<String> paths) {
		paths.addAll(parent.createPathListForPage());
	}

	public void setPreview(QImage img) 
	{
		if(img == null) return;
		preview.setPixmap(QPixmap.fromImage(img));

		setCurrentIndex(1);
	}

	public void loadPreview(String path, ConvertParameters convertParameters)
	{
		if(path == null) return;
		

		isOnPay = false;
		this.path = path;
		
		// The thumbnail is sized to the label's current size, read here on the GUI thread before
		// the worker starts.
		int width = preview.width();
		int height = preview.height();

		setCurrentIndex(0);

		// Only flags the previous loader; its thread keeps running, but its result is dropped once
		// it finishes.
		if(runnableLoader!=null)
		{
			runnableLoader.interrupt();
		}
		runnableLoader = new LoadingRunnable(path, width, height, convertParameters);
		Thread t = new Thread(runnableLoader);
		t.setPriority(2);
		t.start();
	}

	public void clearPreview()
	{
		path = null;
		if(runnableLoader!=null)
		{
			runnableLoader.interrupt();
		}
		setCurrentIndex(1);
		// A registered, non-free build shows an empty label. Otherwise the free build shows the
		// upgrade image and any other build shows the purchase image, and isOnPay is set so clicks
		// open the matching page.
		if(CommonConfig.instance().isRegistered() && !Main.isFree)
		{
			preview.setPixmap(null);
		}
		else
		{
			QImage img = null;
			if(Main.isFree)
			{
				img= new QImage(Icons.upgradeBUY());
			}
			else
			{
				img= new QImage(Icons.imagePay());
			}
			preview.setPixmap(QPixmap.fromImage(img));
			isOnPay= true;
		}
	}

	/**
	 * Worker for one load request. bIsInterrupted is checked before the thumbnail is built and
	 * again in the GUI-thread callback, so a replaced request never overwrites the image of a
	 * newer one.
	 */
	private class LoadingRunnable implements Runnable
	{
		boolean bIsInterrupted = false;
		
		private String path;
		private int width;
		private int height;
		private ConvertParameters params;

		public LoadingRunnable(String path, int width, int height, ConvertParameters params)
		{
			this.path = path;
			this.width = width;
			this.height = height;
			this.params = params;
		}

		public void run()
		{
			
			if(bIsInterrupted) return;
			
			QImage img;
			// Effects are applied only when the whole chain down to lProcessings is non-null;
			// otherwise the plain thumbnail is used.
			if(params != null && params.processingParams != null && params.processingParams.lProcessings != null)
			{
				List<Processing> processings = params.processingParams.lProcessings;
				final QImage img2 = ImageAPI.createThumbnail(path, width, height);
				img = ImageEffectsAPI.doAll(img2, processings);
			}
			else 
			{
				img = ImageAPI.createThumbnail(path, width, height);
			}
			// The pixmap is created and the widget changed only inside invokeLater, which runs on
			// the GUI thread.
			QApplication.invokeLater(new Runnable(){public void run(){
				// a newer load has replaced this one
				if(bIsInterrupted) return;
				preview.setPixmap(QPixmap.fromImage(img));
				setCurrentIndex(1);
			}});
		}

		public void interrupt()
		{
			bIsInterrupted  = true;
		}
	}

	@Override
	public void mouseMoveEvent(QMouseEvent event) {

		if(isOnPay)
		{
			this.setCursor(new QCursor(Qt.CursorShape.PointingHandCursor));
		}
		else
		{
			this.setCursor(new QCursor(Qt.CursorShape.ArrowCursor));
		}
	}

	@Override
	public void mousePressEvent(QMouseEvent event) {
		if(isOnPay)
		{
			if(Main.isFree)
			{
				Util.openLink(Main.info.getComparisonURL(CommonConfig.instance().language()));
			}
			else
			{
				Util.openLink(Main.info.getBuyURL(CommonConfig.instance().language()));
			}
		}
	}

	public void showMyPreview() {
		setCurrentIndex(1);
	}

	public String getPath() {
		return path;
	}
}
