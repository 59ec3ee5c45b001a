/*
 * Tests of converter options, using the WindowJobs window with ImageJobsTest's f and until. run()
 * presses the convert button and passes the progress dialog to a callback as soon as it shows. It
 * then waits until the dialog reports it can close and closes it. exiftool() runs the exiftool
 * command to write or read tags. Tests that change the product or the free-file count restore that
 * shared static state in finally.
 */
package com.lanvevex.converter;

import static com.lanvevex.converter.ImageJobsTest.f;
import static com.lanvevex.converter.ImageJobsTest.until;
import static org.junit.Assert.*;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.T;
import com.lanvevex.commons.api.ConvertAPI;
import com.lanvevex.commons.api.ConvertParams;
import com.lanvevex.commons.products.ProductInfo;
import com.lanvevex.converter.conversion.ConvertProgress;
import com.lanvevex.converter.conversion.parameters.ConvertParameters;
import com.lanvevex.converter.conversion.queue.ConvertSizeEstimatorQueue;
import com.trolltech.qt.core.QDate;
import com.trolltech.qt.core.QDateTime;
import com.trolltech.qt.core.QTime;
import com.trolltech.qt.gui.*;

/** Options of the converter's window: the error report, parallel workers, the size estimate, resizing, autorotate, the quality preview and the metadata page. */
public class ConversionOptionsJobsTest extends WindowJobs {
	/** Start; during() acts on the progress dialog as soon as it shows, then the run is waited for. */
	ConvertProgress run(Consumer<ConvertProgress> during) {
		// A one-element array lets the lambda hand the dialog back out.
		final ConvertProgress[] p = new ConvertProgress[1];
		// The queued Consumer is applied to the progress dialog when it opens, instead of a fixed
		// answer.
		QDialog.answers.add((Consumer<QDialog>) d -> {
			p[0] = (ConvertProgress) d;
			during.accept(p[0]);
			// Inside the callback, the dialog is given up to 20 s to report isReadyToClose before
			// it is closed.
			until(() -> (Boolean) f(d, "isReadyToClose"), 20000);
			d.close();
		});
		((QPushButton) f(w.ui.converter, "convertButton")).clicked.emit(true);
		// The outer wait needs the dialog to have been seen and then hidden, allowing 25 s.
		until(() -> p[0] != null && !p[0].isVisible(), 25000);
		return p[0];
	}

	static String exiftool(File file, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList("exiftool"));
		cmd.addAll(Arrays.asList(args));
		cmd.add(file.getPath());
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		// stderr is merged into the output and the exit code is not checked, so an error shows up
		// as text the caller compares.
		String s = new String(p.getInputStream().readAllBytes()).trim();
		p.waitFor();
		return s;
	}

	@Test
	public void errorsEntryShowsTheErrorReport() throws Exception {
		File bad = new File(tmp.getRoot(), "broken.png");
		Files.write(bad.toPath(), "not an image".getBytes());
		// One valid input and one broken input, so the run has an error to report.
		w.select(w.png("a.png", 20, 20), bad);
		w.basic("jpg", w.out.getPath());
		Object fin = f(w.start(), "finishedProgress");
		((QListWidget) f(fin, "menu")).setCurrentRow(2);
		// Menu row 2 must switch the stack to errorview.
		assertSame(f(fin, "errorview"), ((QStackedWidget) f(fin, "stack")).currentWidget());
	}

	@Test
	public void parallelCountOfTheBoxHoldsForLaterRunsAndElapsedTimeStartsAtZero() throws Exception {
		// The test is skipped on single-processor machines.
		assumeTrue(Main.NB_PROCESSORS > 1);
		w.select(w.png("a.png", 200, 100), w.png("b.png", 200, 100), w.png("c.png", 200, 100));
		w.basic("jpg", w.out.getPath());
		// The first run sets the box to index 0 while it runs. The second run's box must read
		// NB_PROCESSORS, and no worker may be paused.
		run(p -> ((QComboBox) f(p, "comboParallel")).setCurrentIndex(0));
		w.basic("jpg", tmp.newFolder("out2").getPath());
		final String[] elapsed = new String[1];
		ConvertProgress p = run(d -> elapsed[0] = ((QLabel) f(d, "lblTimeRemaining")).text());
		// The label is read as soon as the dialog shows, so the elapsed time must begin with
		// 00:00:0, meaning under ten seconds.
		assertTrue(elapsed[0], elapsed[0].startsWith(T.tr("time_elapsed") + ": 00:00:0"));
		assertEquals("" + Main.NB_PROCESSORS, ((QComboBox) f(p, "comboParallel")).currentText());
		for (Object worker : (List<?>) f(f(p, "queue"), "listRunnable"))
			assertFalse((Boolean) f(worker, "isPaused"));
	}

	@Test
	public void outputFormatChangeStartsTheSizeEstimate() throws Exception {
		w.select(w.png("a.png", 300, 200));
		w.basic("jpg", w.out.getPath());
		ConvertSizeEstimatorQueue q = (ConvertSizeEstimatorQueue) f(w.ui.converter, "estimateQueue");
		// the preview of the selection starts one more estimate a moment later
		until(() -> false, 3000);
		// The first complete, positive estimate is for JPEG.
		until(() -> q.percentDone() == 100 && q.estimatedSize() > 0, 8000);
		long jpg = q.estimatedSize();
		((QComboBox) f(w.chooser(), "cmbFormat")).setCurrentIndex(Arrays.asList(ConvertAPI.formatExt).indexOf("bmp"));
		until(() -> q.percentDone() == 100 && q.estimatedSize() > 100000, 8000);
		assertTrue(jpg + " then " + q.estimatedSize(), jpg < 100000 && q.estimatedSize() > 100000);
		// a PDF album as well: the estimate adds the album to the converted file
		long bmp = q.estimatedSize();
		((QGroupBox) f(w.page("pdfPage"), "groupBoxDoPDF")).setChecked(true);
		// Turning on the PDF album must change the estimate, and it must grow.
		until(() -> q.percentDone() == 100 && q.estimatedSize() != bmp, 8000);
		assertTrue(bmp + " then " + q.estimatedSize(), q.estimatedSize() > bmp);
	}

	@Test
	public void percentOfOriginalNeedsTheReductionAndWebpShowsItsQuality() throws Exception {
		File a = w.png("a.png", 400, 300);
		w.select(a);
		w.basic("webp", w.out.getPath());
		// The quality slider is visible for webp output.
		assertTrue(((QSlider) f(w.chooser(), "sldQuality")).isVisible());
		// a transparent PNG goes the Qt way; 50% of the original is chosen, the reduction left off
		w.basic("png", w.out.getPath());
		((QCheckBox) f(w.chooser(), "chkDoTransparentBackground")).setChecked(true);
		QComboBox profile = (QComboBox) f(w.chooser(), "cmbProfile");
		// count() - 2 picks the second-to-last profile.
		profile.setCurrentIndex(profile.count() - 2);
		((QSpinBox) f(w.chooser(), "spinZoom")).setValue(50);
		((QGroupBox) f(w.chooser(), "groupDoReduce")).setChecked(false);
		w.start();
		// The width stays 400, because percent of original has no effect while the reduction group
		// is off.
		assertEquals(400, new QImage(new File(w.out, "a.png").getPath()).width());
	}

	@Test
	public void percentOfOriginalAloneResizesAPngWrittenByFastc() throws Exception {
		File a = w.png("a.png", 400, 200), o = new File(w.out, "a.png");
		ConvertParams p = new ConvertParams();
		p.doReducePercentoforiginal = true;
		p.percentoforiginal = 25;
		// Calls ConvertAPI.convert directly, without the window: 25 % of 400x200 gives 100x50.
		assertEquals(ConvertAPI.ErrorCode.OK, ConvertAPI.convert(a.getPath(), o.getPath(), p));
		QImage r = new QImage(o.getPath());
		assertEquals("100x50", r.width() + "x" + r.height());
	}

	@Test
	public void autorotateTurnsAJpegUpright() throws Exception {
		File a = w.png("a.jpg", 60, 40);
		// EXIF Orientation 6 (Rotate 90 CW); a PNG output is one that fastc writes
		exiftool(a, "-overwrite_original", "-n", "-Orientation=6");
		w.select(a);
		w.basic("png", w.out.getPath());
		((QCheckBox) f(w.chooser(), "chkPreserveMetadata")).setChecked(true);
		w.start();
		QImage o = new QImage(new File(w.out, "a.png").getPath());
		// 60x40 turned a quarter turn gives 40 wide by 60 high.
		assertEquals(40, o.width());
		assertEquals(60, o.height());
		// the kept metadata no longer asks a viewer to turn it again
		assertEquals("1", exiftool(new File(w.out, "a.png"), "-s3", "-n", "-Orientation").trim());
	}

	@Test
	public void qualityPreviewShowsTheOriginalUpright() throws Exception {
		File a = w.png("a.jpg", 300, 200);
		exiftool(a, "-overwrite_original", "-n", "-Orientation=6");
		w.select(a);
		w.basic("png", w.out.getPath());
		QWidget qp = w.qualityPreview(a);
		QPixmap original = ((QLabel) f(qp, "imageLabel1")).pixmap(), converted = ((QLabel) f(qp, "imageLabel2")).pixmap();
		qp.close();
		// 300x200 becomes 200x300 in both panes, the original included.
		assertEquals(200 + "x" + 300, converted.width() + "x" + converted.height());
		assertEquals(200 + "x" + 300, original.width() + "x" + original.height());
	}

	@Test
	public void metadataPageKeepsTheCopyrightAndWritesDatesAndRating() throws Exception {
		File a = w.png("a.jpg", 60, 40);
		exiftool(a, "-overwrite_original", "-IPTC:CopyrightNotice=(c) Ann");
		w.select(a);
		w.basic("jpg", w.out.getPath());
		((QCheckBox) f(w.chooser(), "chkPreserveMetadata")).setChecked(true);
		Object mp = w.page("metadataPage");
		((QSpinBox) f(f(mp, "paramsDescription"), "edtRating")).setValue(3);
		((com.lanvevex.converter.conversion.page.MetadataPage) mp).setDoDateTime(true);
		QDateTime when = new QDateTime(new QDate(2001, 2, 3), new QTime(4, 5, 6));
		((QDateTimeEdit) f(f(mp, "paramsDateTime"), "datetimeedit_created")).setDateTime(when);
		((QDateTimeEdit) f(f(mp, "paramsDateTime"), "datetimeedit_modified")).setDateTime(when);
		w.start();
		assertEquals("(c) Ann\n2001:02:03 04:05:06\n2001:02:03 04:05:06\n3",
				exiftool(new File(w.out, "a.jpg"), "-s3", "-f", "-IPTC:CopyrightNotice", "-EXIF:DateTimeOriginal", "-XMP:ModifyDate", "-XMP:Rating"));
	}

	@Test
	public void metadataPageWritesLocationCityAndPhotographersPhoneToTheirOwnTags() throws Exception {
		w.select(w.png("a.jpg", 60, 40));
		w.basic("jpg", w.out.getPath());
		Object mp = w.page("metadataPage");
		((QLineEdit) f(f(mp, "paramsLocation"), "edtLocation")).setText("Old Port");
		((QLineEdit) f(f(mp, "paramsLocation"), "edtCity")).setText("Marseille");
		((QLineEdit) f(f(mp, "paramsPhotographer"), "edtPhotographerPhone")).setText("555 0199");
		w.start();
		// Location must land in IPTC Sub-location, City in IPTC City and the phone in XMP
		// CreatorWorkTelephone.
		assertEquals("Old Port\nMarseille\n555 0199",
				exiftool(new File(w.out, "a.jpg"), "-s3", "-f", "-IPTC:Sub-location", "-IPTC:City", "-XMP:CreatorWorkTelephone"));
	}

	@Test
	public void freeFileAllowanceIsExactWithParallelWorkers() throws Exception {
		assumeTrue(Main.NB_PROCESSORS > 1);
		ProductInfo info = Main.info;
		String[] app = ConvertAPI.formatAppearance, ext = ConvertAPI.formatExt;
		int left = CommonConfig.instance().nbFiles();
		try {
			Main.info = ProductInfo.getContentaAudioConverter(Main.versionCurrent, Main.isFree);
			// Properties are reread from the swapped product's registry dir; finally rereads the
			// original product's.
			CommonConfig.instance().readProperties(Main.info.registryDir, Main.versionCurrent);
			MainUI ui = new MainUI();
			ui.show();
			List<String> tones = new ArrayList<String>();
			// One tone per processor, so every worker takes a file at once.
			for (int i = 0; i < Main.NB_PROCESSORS; i++)
				tones.add(VideoAudioJobsTest.media(tmp.getRoot(), "t" + i + ".flac", "-f", "lavfi", "-i", "sine=duration=2"));
			VideoAudioJobsTest.select(ui, tones);
			ConvertParameters p = ui.converter.getConvertParameters();
			p.basicParams.format = "mp3";
			p.basicParams.directory = w.out.getPath();
			ui.converter.setConvertParameters(p);
			// one file fewer left than workers that take the files at once
			CommonConfig.instance().setNumberFiles(Main.NB_PROCESSORS - 1);
			VideoAudioJobsTest.start(ui);
			// Waits for NB_PROCESSORS - 1 outputs, then 3 s more so a late extra file would show.
			// With 4 processors: 4 tones and an allowance of 3 give 3 mp3 files and 0 left.
			until(() -> w.out.list().length >= Main.NB_PROCESSORS - 1, 20000);
			until(() -> false, 3000);
			assertEquals(Main.NB_PROCESSORS - 1, w.out.list().length);
			assertEquals(0, CommonConfig.instance().nbFiles());
			ui.close();
		} finally {
			Main.info = info;
			CommonConfig.instance().readProperties(info.registryDir, Main.versionCurrent);
			CommonConfig.instance().setNumberFiles(left);
			ConvertAPI.formatAppearance = app;
			ConvertAPI.formatExt = ext;
		}
	}
}
