/*
 * Saves and reloads the converter's configuration through the window's save and load actions. Each
 * test changes a value between the two steps, so only the load can bring it back. Two further
 * tests check the finished page and changing the parallel count during a run. The window, its
 * pages and the output folder come from the inherited w. Answers for the file, font and progress
 * dialogs are queued in QDialog.answers before the action that opens them.
 */
package com.lanvevex.converter;

import static com.lanvevex.converter.ImageJobsTest.f;
import static com.lanvevex.converter.ImageJobsTest.until;
import static org.junit.Assert.*;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;

import com.lanvevex.commons.ui.thumbview.ThumbView;
import com.lanvevex.converter.conversion.FinishedData;
import com.lanvevex.converter.conversion.page.processings.ParamsWatermark;
import com.lanvevex.converter.previewimage.QualityPreview;
import com.trolltech.qt.core.QDate;
import com.trolltech.qt.core.QDateTime;
import com.trolltech.qt.core.QTime;
import com.trolltech.qt.gui.*;

/** Converter jobs: a saved configuration keeps its metadata dates, the finished page shows a PDF album and opens a converted image, the parallel count is raised during a run. */
public class SavedConfigAndRunJobsTest extends WindowJobs {
	@Test
	public void savedConfigKeepsTheMetadataDates() throws Exception {
		// The created date sits in the metadata page's date editor.
		QDateTimeEdit created = (QDateTimeEdit) f(f(w.page("metadataPage"), "paramsDateTime"), "datetimeedit_created");
		QDateTime when = new QDateTime(new QDate(2001, 2, 3), new QTime(4, 5, 6));
		created.setDateTime(when);
		File cnv = new File(tmp.getRoot(), "dates.cnv");
		QDialog.answers.add(cnv.getPath());
		w.trigger(w.ui, "actionsaveConfig");
		// Changed after saving, so only the load can bring the saved date back.
		created.setDateTime(QDateTime.currentDateTime());
		QDialog.answers.add(cnv.getPath());
		w.trigger(w.ui, "actionloadConfig");
		assertEquals(when, created.dateTime());
	}

	@Test
	public void savedConfigKeepsACustomSizeAndTheWatermarkFont() throws Exception {
		((QGroupBox) f(w.chooser(), "groupDoReduce")).setChecked(true);
		((QSpinBox) f(w.chooser(), "spinWidth")).setValue(321);
		((QSpinBox) f(w.chooser(), "spinHeight")).setValue(123);
		// The font dialog's answer; the font is then read from the parameters, so the check
		// compares the program's own stored form of it.
		QDialog.answers.add(new QFont("Serif", 20));
		((ParamsWatermark) f(w.page("watermarkPage"), "paramsWatermark")).selectFont();
		String font = w.ui.getConvertParameters().watermarkParams.getFont();
		File cnv = new File(tmp.getRoot(), "size.cnv");
		QDialog.answers.add(cnv.getPath());
		w.trigger(w.ui, "actionsaveConfig");
		QDialog.answers.add(cnv.getPath());
		w.trigger(w.ui, "actionloadConfig");
		// Width and height are joined as "WxH" so one assertion shows both.
		assertEquals("321x123", w.ui.getConvertParameters().basicParams.width + "x" + w.ui.getConvertParameters().basicParams.height);
		assertEquals(font, w.ui.getConvertParameters().watermarkParams.getFont());
	}

	@Test
	public void loadedConfigGivesEveryEffectItsOwnValues() throws Exception {
		// Two effects are added; in the effects stack their editors are widget 1, the film choice,
		// and widget 3, the brightness.
		Object adv = w.page("advancedPage2");
		w.trigger(adv, "actionBlackWhite");
		w.trigger(adv, "actionColorBrightnessContrast");
		QStackedWidget widgets = (QStackedWidget) f(adv, "paramsEffects");
		QComboBox film = (QComboBox) f(widgets.widget(1), "cmbFilm");
		QSpinBox brightness = (QSpinBox) f(widgets.widget(3), "spinBrightness");
		film.setCurrentIndex(1);
		brightness.setValue(40);
		File cnv = new File(tmp.getRoot(), "effects.cnv");
		QDialog.answers.add(cnv.getPath());
		w.trigger(w.ui, "actionsaveConfig");
		film.setCurrentIndex(2);
		brightness.setValue(5);
		QDialog.answers.add(cnv.getPath());
		w.trigger(w.ui, "actionloadConfig");
		assertEquals(1, film.currentIndex());
		assertEquals(40, brightness.value());
		// The reloaded brightness also reaches the parameters, as the string "40" in the second
		// processing.
		assertEquals("40", w.ui.getConvertParameters().processingParams.lProcessings.get(1).getParams().get("brightness"));
	}

	@Test
	public void loadedConfigKeepsTheManualColourTemperature() throws Exception {
		Object raw = w.page("rawPage");
		((QRadioButton) f(raw, "radioColortemperature")).setChecked(true);
		QComboBox preset = (QComboBox) f(raw, "cmbProfileTemperature");
		QDoubleSpinBox temperature = (QDoubleSpinBox) f(raw, "spinTemperature");
		preset.setCurrentIndex(0);
		temperature.setValue(3000);
		File cnv = new File(tmp.getRoot(), "raw.cnv");
		QDialog.answers.add(cnv.getPath());
		w.trigger(w.ui, "actionsaveConfig");
		// Changing the preset after saving may move the temperature; the load must restore the
		// saved 3000, within half a unit since the spin box holds a double.
		preset.setCurrentIndex(5);
		QDialog.answers.add(cnv.getPath());
		w.trigger(w.ui, "actionloadConfig");
		assertEquals(3000, temperature.value(), 0.5);
	}

	@Test
	public void pdfAlbumEntryShowsTheAlbumAndAConvertedImageOpensItsPreview() throws Exception {
		w.select(w.png("a.png", 40, 30));
		w.basic("png", w.out.getPath());
		((QGroupBox) f(w.page("pdfPage"), "groupBoxDoPDF")).setChecked(true);
		File album = new File(w.out, "album.pdf");
		QDialog.answers.add(album.getPath());
		// The album's path is queued first, for the dialog that asks where to write the PDF; start
		// returns the object whose finished page is read here.
		Object fin = f(w.start(), "finishedProgress");
		QListWidget menu = (QListWidget) f(fin, "menu");
		ThumbView thumbs = (ThumbView) f(fin, "thumbview");
		// Row 1 is the PDF album entry: it shows the thumbnail view with the album as its only,
		// selected item.
		menu.setCurrentRow(1);
		assertSame(thumbs.parentWidget(), ((QStackedWidget) f(fin, "stack")).currentWidget());
		until(() -> thumbs.getNbThumbs() == 1, 3000);
		assertEquals(Collections.singletonList(album.getPath()), thumbs.selection());
		// Row 0 goes back to the converted images; activating the first one opens a visible
		// QualityPreview window.
		menu.setCurrentRow(0);
		until(() -> !thumbs.selection().contains(album.getPath()) && thumbs.model().index(0, 0, null) != null, 3000);
		thumbs.activated.emit(thumbs.model().index(0, 0, null));
		assertTrue(QWidget.topLevelWidgets().stream().anyMatch(x -> x instanceof QualityPreview && x.isVisible()));
	}

	@Test
	public void raisingTheParallelCountAgainDuringARunKeepsEveryFile() throws Exception {
		// With one processor the count cannot be raised, so the test is skipped.
		assumeTrue(Main.NB_PROCESSORS > 1);
		List<File> files = new ArrayList<File>();
		List<String> names = new ArrayList<String>();
		// Four files per processor, so some are still waiting when the count changes; with 2
		// processors that is p0 to p7.
		for (int i = 0; i < 4 * Main.NB_PROCESSORS; i++) {
			files.add(w.png("p" + i + ".png", 600, 400));
			names.add(new File(w.out, "p" + i + ".jpg").getPath());
		}
		w.select(files.toArray(new File[0]));
		w.basic("jpg", w.out.getPath());
		final FinishedData[] data = new FinishedData[1];
		// Runs with the dialog the convert button opens: the parallel count drops to the first
		// choice and rises to the last during the run, then the finished data is taken once the
		// dialog can close.
		QDialog.answers.add((Consumer<QDialog>) d -> {
			QComboBox box = (QComboBox) f(d, "comboParallel");
			box.setCurrentIndex(0);
			box.setCurrentIndex(box.count() - 1);
			until(() -> (Boolean) f(d, "isReadyToClose"), 30000);
			data[0] = (FinishedData) f(f(d, "finishedProgress"), "data");
			d.close();
		});
		((QPushButton) f(w.ui.converter, "convertButton")).clicked.emit(true);
		// Waits longer than the 30 s inside the dialog answer, so that wait ends first.
		until(() -> data[0] != null, 35000);
		List<String> converted = new ArrayList<String>(data[0].listImages);
		// Both lists are sorted because parallel jobs finish in any order; equality means every
		// file was converted exactly once.
		Collections.sort(converted);
		Collections.sort(names);
		assertEquals(names, converted);
	}
}
