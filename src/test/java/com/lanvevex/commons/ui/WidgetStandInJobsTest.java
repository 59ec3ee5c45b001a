/*
 * Exercises widgets on their own, outside the main window: the quality preview dialog, the
 * renaming page's pattern presets and the time interval slider. app starts Qt and sets product
 * info, install directory, temp folder and translated strings before any widget is built. f reads
 * private fields by reflection. The preview tests find the dialog among the top-level widgets and
 * process events until its progress widget hides or 15 seconds pass.
 */
package com.lanvevex.commons.ui;

import standin.launcher.MacStart;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.T;
import com.lanvevex.commons.parameters.Processing;
import com.lanvevex.commons.products.ProductInfo;
import com.lanvevex.commons.ui.commonpages.RenamingPage;
import com.lanvevex.commons.ui.timeinterval.TimeInterval;
import com.lanvevex.commons.util.FileUtil;
import com.lanvevex.converter.Main;
import com.lanvevex.converter.conversion.parameters.ConvertParameters;
import com.lanvevex.converter.previewimage.QualityPreview;
import com.trolltech.qt.core.QEvent;
import com.trolltech.qt.core.QPoint;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.*;

/** Jobs that hang on how the widgets behave: quality preview panes, pattern list, interval drag. */
public class WidgetStandInJobsTest {
	static {
		MacStart.prepare();
	}

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void app() throws Exception {
		QApplication.initialize(new String[0]);
		Main.info = ProductInfo.getContentaConverter(Main.versionCurrent, true);
		CommonConfig.instance().setInstallDir(new File("stubs/install").getAbsolutePath());
		CommonConfig.instance().setTempFolder(tmp.newFolder("temp").getPath());
		T.loadProperties(CommonConfig.instance().language());
	}

	static Object f(Object o, String name) throws Exception {
		// Has no end condition of its own: it climbs the superclasses until one declares the
		// field, and the empty catch moves it on to the next class.
		for (Class<?> c = o.getClass(); ; c = c.getSuperclass())
			try {
				Field fd = c.getDeclaredField(name);
				fd.setAccessible(true);
				return fd.get(o);
			} catch (NoSuchFieldException e) {
			}
	}

	@Test
	public void qualityPreviewShowsOriginalAndConverted() throws Exception {
		File png = new File(tmp.getRoot(), "a.png");
		// A new TYPE_INT_RGB image has all pixels zero, so this writes a black 120x80 PNG.
		ImageIO.write(new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB), "png", png);
		ConvertParameters params = new ConvertParameters();
		params.basicParams.format = "jpg";
		QualityPreview.showIt(null, Arrays.asList(png.getPath()), 0, params, false);
		QWidget preview = null;
		for (QWidget w : QWidget.topLevelWidgets())
			if (w instanceof QualityPreview)
				preview = w;
		QWidget progress = (QWidget) f(preview, "progress");
		// Processes events every 10 ms while the progress widget shows, capped at 15 seconds.
		for (long end = System.currentTimeMillis() + 15000; progress.isVisible() && System.currentTimeMillis() < end; Thread.sleep(10))
			QApplication.processEvents();
		// Both panes must hold a pixmap once the conversion has finished.
		assertNotNull(((QLabel) f(preview, "imageLabel1")).pixmap());
		assertNotNull(((QLabel) f(preview, "imageLabel2")).pixmap());
		preview.close();
	}

	@Test
	public void qualityPreviewLeavesTheCropOfTheConversion() throws Exception {
		File png = new File(tmp.getRoot(), "c.png");
		ImageIO.write(new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB), "png", png);
		ConvertParameters params = new ConvertParameters();
		params.basicParams.format = "jpg";
		// A crop step at 10,10 of size 60x40, with its parameters as strings.
		Processing crop = new Processing("crop", null, 0);
		crop.setParams(new HashMap<String, String>());
		crop.getParams().put("x", "10");
		crop.getParams().put("y", "10");
		crop.getParams().put("w", "60");
		crop.getParams().put("h", "40");
		params.processingParams.lProcessings.add(crop);
		QualityPreview.showIt(null, Arrays.asList(png.getPath()), 0, params, false);
		QWidget preview = null;
		for (QWidget w : QWidget.topLevelWidgets())
			if (w instanceof QualityPreview && w.isVisible())
				preview = w;
		QWidget progress = (QWidget) f(preview, "progress");
		for (long end = System.currentTimeMillis() + 15000; progress.isVisible() && System.currentTimeMillis() < end; Thread.sleep(10))
			QApplication.processEvents();
		preview.close();
		// The crop entry passed in must still hold its original values after the preview has run
		// and closed.
		assertEquals("10", crop.getParams().get("x"));
		assertEquals("60", crop.getParams().get("w"));
	}

	@Test
	public void choosingAPresetAfterEditingResetsThePattern() throws Exception {
		RenamingPage page = new RenamingPage(null, FileUtil.FileType.Photo);
		((QRadioButton) f(page, "radioRename")).click();
		// Rename mode is on and the pattern is edited before the custom and filename presets are
		// chosen, so the last preset must replace the edit.
		page.insertTag("%y%_");
		((QRadioButton) f(page, "butCustom")).click();
		((QRadioButton) f(page, "butFilename")).click();
		assertEquals("%name%.%ext%", page.getRenameParameters().pattern);
	}

	@Test
	public void timeIntervalDragsOnceShown() {
		TimeInterval ti = new TimeInterval();
		ti.setMaximum(200);
		ti.setBeginning(50);
		ti.setEnd(155);
		ti.resize(400, 40);
		ti.show();
		QApplication.processEvents();
		// The test maps a value v to x = 352*v/200: the beginning 50 sits at x 88, and x 150 maps
		// back to 150*200/352 = 85 by integer division.
		int beginX = 352 * 50 / 200;
		// A move with no button comes first, as a pointer arriving over the handle would, before
		// the press starts the drag.
		ti.mouseMoveEvent(mouse(QEvent.Type.MouseMove, beginX, Qt.MouseButton.NoButton));
		ti.mousePressEvent(mouse(QEvent.Type.MouseButtonPress, beginX, Qt.MouseButton.LeftButton));
		ti.mouseMoveEvent(mouse(QEvent.Type.MouseMove, 150, Qt.MouseButton.LeftButton));
		ti.mouseReleaseEvent(mouse(QEvent.Type.MouseButtonRelease, 150, Qt.MouseButton.LeftButton));
		ti.close();
		assertEquals(150 * 200 / 352, ti.begin());
	}

	private static QMouseEvent mouse(QEvent.Type type, int x, Qt.MouseButton b) {
		// Every event is at y 14 inside the 40-pixel-high widget, with the button mask matching
		// the button.
		return new QMouseEvent(type, new QPoint(x, 14), b, new Qt.MouseButtons(b), new Qt.KeyboardModifiers(0));
	}
}
