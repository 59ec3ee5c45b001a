/*
 * Drives the converter's MainUI through its actions and dialogs and checks what settings files and
 * the settings store keep. Dialogs are answered ahead of time through QDialog.answers: a queued
 * Consumer is handed the dialog to fill in, and a queued path answers the file chooser of a save
 * or load action. f reads a private field by reflection, trigger emits an action's triggered
 * signal, and config queues a path and then triggers. Each test gets a new shown window and an
 * empty queue, and the window is closed and pending events processed afterwards.
 */
package com.lanvevex.commons.ui;

import standin.launcher.MacStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static standin.server.LocalVendor.find;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.api.ImageEffectsAPI;
import com.lanvevex.commons.parameters.BasicParameters;
import com.lanvevex.converter.ImageJobsTest;
import com.lanvevex.converter.Main;
import com.lanvevex.converter.MainUI;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.gui.*;

/** Option pages and dialogs of the converter's window, as a user drives them, and what they keep. */
public class OptionPagesJobsTest {
	static {
		// Runs as the class loads, before the class rule and the setup below.
		MacStart.prepare();
	}

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	MainUI ui;

	@BeforeClass
	public static void app() throws Exception {
		// settings of their own, so that what a dialog saves is all a new start can read
		System.setProperty("qtjambi.settings.dir", tmp.newFolder("settings").getPath());
		// The shared application start runs only after the settings directory property is set, so
		// it picks up the private directory.
		ImageJobsTest.app();
	}

	@Before
	public void window() {
		// Drops answers a previous test left unused, so each test's queue starts empty.
		QDialog.answers.clear();
		ui = new MainUI();
		ui.show();
	}

	@After
	public void close() {
		ui.close();
		// Lets the closed window's pending events run before the next test builds a new window.
		QApplication.processEvents();
	}

	/**
	 * Walks from the object's runtime class up through its superclasses and returns the first
	 * declared field with that name; if none declares it, an IllegalArgumentException names the
	 * field.
	 */
	static Object f(Object o, String name) throws Exception {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
			for (Field fd : c.getDeclaredFields())
				if (fd.getName().equals(name)) {
					fd.setAccessible(true);
					return fd.get(o);
				}
		throw new IllegalArgumentException(name);
	}


	/**
	 * Emitting triggered with true runs the action's connected slot as a menu click would.
	 */
	void trigger(String action) throws Exception {
		((QAction) f(ui, action)).triggered.emit(true);
	}

	@Test
	public void generalOptionsAreKeptByANewStart() throws Exception {
		// Fills the general options dialog: thumbnails shown, metadata view on, then OK.
		QDialog.answers.add((Consumer<QDialog>) d -> {
			try {
				((QRadioButton) f(d, "radioThumb")).setChecked(true);
				((QRadioButton) f(d, "radioMetaYes")).setChecked(true);
				((QPushButton) f(d, "okButton")).click();
			} catch (Exception e) {
				// Consumer.accept cannot throw checked exceptions, so the reflection exceptions
				// are wrapped.
				throw new RuntimeException(e);
			}
		});
		trigger("actionGeneralOptions");
		// the next start reads the settings, here before any exit save of this run
		CommonConfig.instance().setShowThumbnails(false);
		CommonConfig.instance().setViewMeta(false);
		// Both values were just cleared, so reading true back here shows that the dialog's OK
		// wrote them to the settings store.
		CommonConfig.instance().readProperties(Main.info.registryDir, Main.versionCurrent);
		try {
			assertTrue(CommonConfig.instance().isShowThumbnails());
			assertTrue(CommonConfig.instance().isViewMeta());
		} finally {
			// CommonConfig is a shared singleton, so both values are reset even on failure and do
			// not leak into other tests.
			CommonConfig.instance().setShowThumbnails(false);
			CommonConfig.instance().setViewMeta(false);
		}
	}

	void config(String action, File file) throws Exception {
		QDialog.answers.add(file.getPath());
		trigger(action);
	}

	@Test
	public void loadedSettingsKeepTheCropAreaAndThePercentOfOriginal() throws Exception {
		// Follows the nested private fields from the converter down to the chooser that owns the
		// reduce and crop controls.
		Object chooser = f(f(f(ui.converter, "pageHolder"), "basicPage"), "multimediachooser");
		((QGroupBox) f(chooser, "groupDoReduce")).setChecked(true);
		// the crop wizard: 16x9, keeping the bottom right
		QDialog.answers.add((Consumer<QDialog>) d -> {
			QWizard w = (QWizard) d;
			QComboBox ratios = find(w.page(0), QComboBox.class).get(0);
			ratios.setCurrentIndex(ratios.findText("16x9"));
			w.next();
			for (QComboBox c : find(w.page(1), QComboBox.class))
				c.setCurrentIndex(2);
			w.next();
			w.accept();
		});
		((QLabel) f(chooser, "lblCropWizard")).linkActivated.emit("#cropwizard");
		File crop = new File(tmp.getRoot(), "crop.cnv"), percent = new File(tmp.getRoot(), "percent.cnv");
		// crop.cnv is saved right after the wizard, before the profile and zoom changes that only
		// percent.cnv holds.
		config("actionsaveConfig", crop);
		QComboBox profile = (QComboBox) f(chooser, "cmbProfile");
		// Picks the second-to-last profile before zoom is set to 25 and the second file saved.
		profile.setCurrentIndex(profile.count() - 2);
		QSpinBox zoom = (QSpinBox) f(chooser, "spinZoom");
		zoom.setValue(25);
		config("actionsaveConfig", percent);
		// Zoom and alignment are moved away from the saved values, so the loads below must restore
		// them.
		zoom.setValue(100);
		((QComboBox) f(chooser, "comboAlignment")).setCurrentIndex(0);

		config("actionloadConfig", crop);
		BasicParameters p = ui.getConvertParameters().basicParams;
		assertTrue(p.scaleDoAspectRatio);
		assertEquals(16, p.aspectRatioX);
		// Alignment is horizontal index plus three times vertical index: 2 + 2*3 = 8.
		assertEquals(2 + 2 * 3, p.scaleCropAlign);
		config("actionloadConfig", percent);
		assertEquals(25, ui.getConvertParameters().basicParams.percentoforiginal);
	}

	@Test
	public void cropWizardBottomLeftCropsTheLeftOfAWidePhoto() throws Exception {
		Object chooser = f(f(f(ui.converter, "pageHolder"), "basicPage"), "multimediachooser");
		((QGroupBox) f(chooser, "groupDoReduce")).setChecked(true);
		// the crop wizard: 16x9, keeping the bottom left
		QDialog.answers.add((Consumer<QDialog>) d -> {
			QWizard w = (QWizard) d;
			QComboBox ratios = find(w.page(0), QComboBox.class).get(0);
			ratios.setCurrentIndex(ratios.findText("16x9"));
			w.next();
			List<QComboBox> align = find(w.page(1), QComboBox.class);
			align.get(0).setCurrentIndex(0);
			align.get(1).setCurrentIndex(2);
			w.next();
			w.accept();
		});
		((QLabel) f(chooser, "lblCropWizard")).linkActivated.emit("#cropwizard");
		BasicParameters p = ui.getConvertParameters().basicParams;
		// 320x90, left half red, right half blue: the 16x9 area is the 160x90 red half
		QImage photo = new QImage(320, 90, QImage.Format.Format_RGB32);
		photo.fill(QColor.red.rgb());
		QPainter paint = new QPainter(photo);
		paint.fillRect(160, 0, 160, 90, new QColor(0, 0, 255));
		paint.end();
		// Cropping 320x90 to 16x9 at full height keeps 160x90; horizontal index 0 and vertical
		// index 2 give 0 + 2*3 = 6, keeping the left half.
		QImage cropped = ImageEffectsAPI.rescaleAspectRatio(photo, p.aspectRatioX, p.aspectRatioY, p.scaleCropAlign);
		assertEquals(160, cropped.width());
		// A pixel near the bottom-left of the kept area must come from the red half.
		assertEquals(255, new QColor(cropped.pixel(5, 85)).red());
	}
}
