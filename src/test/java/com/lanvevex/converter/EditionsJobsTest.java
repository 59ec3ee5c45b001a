/*
 * Runs the converter's window under different product editions, each chosen by a small
 * contenta.properties file. edition writes that file into a temporary classpath folder and has
 * Main.readProperties read it. It then reloads the common config and translations and opens the
 * window through an ImageJobsTest instance that shares this test's temporary folder. Each test
 * then drives that window with ImageJobsTest's helpers and checks the files the run leaves behind.
 * The Qt application and base properties must exist before any edition is read, so class setup
 * reuses ImageJobsTest.app, and every window is closed through the same helper.
 */
package com.lanvevex.converter;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.T;
import com.lanvevex.commons.ui.DirectoryChooser;
import com.trolltech.qt.gui.*;

/** Editions that contenta.properties picks, started as Main starts them and driven through their window. */
public class EditionsJobsTest {
	/**
	 * A fresh folder for each test; edition hands it to w, so the inputs and the out folder are
	 * made inside it.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/** ImageJobsTest's window and helpers, on this test's folder */
	ImageJobsTest w = new ImageJobsTest();

	/**
	 * Makes the Qt application and reads the default properties once, before any test builds a
	 * window.
	 */
	@BeforeClass
	public static void app() { ImageJobsTest.app(); }

	/**
	 * Pumps events, then closes the window that w opened for this test.
	 */
	@After
	public void closeWindow() { w.closeWindow(); }

	/** Main.readProperties reads the given contenta.properties from the classpath; then the window opens. */
	void edition(String properties) throws Exception {
		// Each edition gets its own folder holding only contenta.properties, so it can be placed
		// on a class path by itself.
		File dir = tmp.newFolder("classpath");
		Files.write(new File(dir, "contenta.properties").toPath(), properties.getBytes());
		ClassLoader saved = Thread.currentThread().getContextClassLoader();
		// A null parent stops this loader from delegating to the application class path, so the
		// only contenta.properties it can find is the one just written.
		Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] { dir.toURI().toURL() }, null));
		try {
			Main.readProperties();
		} finally {
			// Restored in finally, so a failure in readProperties still leaves the thread's normal
			// loader for later tests.
			Thread.currentThread().setContextClassLoader(saved);
		}
		// Read again after readProperties, so the registry folder and version of the chosen
		// edition are the ones in use.
		CommonConfig.instance().readProperties(Main.info.registryDir, Main.versionCurrent);
		T.loadProperties(CommonConfig.instance().language());
		// Must come before w.window(), which creates its out folder through w.tmp.
		w.tmp = tmp;
		w.window();
	}

	@Test
	public void images2epsWritesOnlyTheEpsAndLeavesTheInputs() throws Exception {
		edition("product=images2eps");
		// png writes only JPEG or PNG, so the second input is written as BMP directly with
		// ImageIO.
		File a = w.png("in/a.png", 60, 40), b = new File(a.getParentFile(), "b.bmp");
		ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "bmp", b);
		// The BMP's bytes are kept to prove, once the run is over, that the input file is
		// unchanged.
		byte[] before = Files.readAllBytes(b.toPath());
		w.select(a, b);
		// the output folder is the inputs' own
		w.basic("eps", a.getParent());
		w.start();
		// names returns a sorted list, so exactly these four entries mean the run added one .eps
		// per input and nothing else.
		assertEquals(Arrays.asList("a.eps", "a.png", "b.bmp", "b.eps"), w.names(a.getParentFile()));
		assertArrayEquals(before, Files.readAllBytes(b.toPath()));
		assertTrue(new String(Files.readAllBytes(new File(a.getParent(), "a.eps").toPath())).startsWith("%!PS-Adobe"));
	}

	@Test
	public void wmvEditionConvertsAClipToWmv() throws Exception {
		edition("product=wmvconverter");
		// The count before the run; converting one clip must lower it by exactly one.
		int left = CommonConfig.instance().nbFiles();
		w.select(new File(VideoAudioJobsTest.clip(tmp.getRoot(), "clip.avi")));
		((DirectoryChooser) ImageJobsTest.f(w.page("basicPage"), "directoryChooser")).setDirectory(w.out.getPath());
		// Only the item whose text is WMV ends up selected; every other format in the list is
		// deselected.
		QListWidget formats = (QListWidget) ImageJobsTest.f(w.chooser(), "listWidgetFormatDevices");
		for (int i = 0; i < formats.count(); i++)
			formats.item(i).setSelected("WMV".equals(formats.item(i).text()));
		w.start();
		String probe = VideoAudioJobsTest.probe(new File(w.out, "clip.wmv").getPath());
		// The probe text is passed as the failure message, and it must show an ASF container
		// holding a video stream.
		assertTrue(probe, probe.contains("format_name=asf") && probe.contains("codec_type=video"));
		assertEquals(left - 1, CommonConfig.instance().nbFiles());
	}

	@Test
	public void rawConverterWritesAPdfOfEachImage() throws Exception {
		// PDF output is for the paid edition; the free one refuses it
		edition("product=rawconverter\nversion=premium");
		// The name ends in .jpg, so png writes a JPEG file.
		w.select(w.png("a.jpg", 120, 80));
		w.basic("pdf", w.out.getPath());
		w.start();
		try (org.apache.pdfbox.pdmodel.PDDocument pdf = org.apache.pdfbox.pdmodel.PDDocument.load(new File(w.out, "a.pdf"))) {
			assertEquals(1, pdf.getNumberOfPages());
		}
	}

	@Test
	public void sandisAlbumHasTheChosenPageSizeAndAPageForEveryTwoImages() throws Exception {
		edition("product=images2pdf_sandis\nversion=premium");
		try {
			// a TIFF of two pages and three single images, two to a page: three pages
			File tif = new File(tmp.getRoot(), "two.tif");
			// ImageMagick's convert joins the two PNGs into one two-page TIFF, and a zero exit
			// code is required before the file is used.
			assertEquals(0, new ProcessBuilder("convert", w.png("p1.png", 60, 40).getPath(), w.png("p2.png", 60, 40).getPath(),
					tif.getPath()).start().waitFor());
			w.select(tif, w.png("c.png", 60, 40), w.png("d.png", 60, 40), w.png("e.png", 60, 40));
			// The page-layout widget sits three fields deep under the PDF page and is reached by
			// reflection.
			Object layout = ImageJobsTest.f(ImageJobsTest.f(ImageJobsTest.f(w.page("pdfPage"), "layoutWidget"), "export"), "pageLayoutWidget");
			for (String[] choice : new String[][] { { "cmbPageSize", "[10x10 inches]" }, { "cmbNbImagePerPage", "2" } }) {
				QComboBox combo = (QComboBox) ImageJobsTest.f(layout, choice[0]);
				// findText looks up the visible entry text, so these strings must match the combo
				// entries exactly.
				combo.setCurrentIndex(combo.findText(choice[1]));
			}
			// The reply to the dialog that asks where to save the album.
			QDialog.answers.add(new File(w.out, "album.pdf").getPath());
			w.start();
			try (org.apache.pdfbox.pdmodel.PDDocument pdf = org.apache.pdfbox.pdmodel.PDDocument.load(new File(w.out, "album.pdf"))) {
				// Two TIFF pages plus three single images make five images; at two images to a
				// page that is ceil(5 / 2) = 3 pages.
				assertEquals(3, pdf.getNumberOfPages());
				// Ten inches at 72 points per inch gives a 720-point-wide media box, checked
				// within one point.
				assertEquals(720, pdf.getPage(0).getMediaBox().getWidth(), 1);
			}
		} finally {
			// Reset in finally, so the static flag does not carry into tests that run later in the
			// same JVM.
			Main.isSandis = false;
		}
	}

	@Test
	public void svgConverterCleansItsOutputFolder() throws Exception {
		edition("product=svgconverter");
		w.select(w.png("a.jpg", 40, 30));
		w.basic("png", w.out.getPath());
		w.start();
		// A file that the converter did not write.
		Files.write(new File(w.out, "notes.txt").toPath(), "mine".getBytes());
		// Confirms the clean when it asks.
		QDialog.answers.add(QMessageBox.StandardButton.Yes);
		((QPushButton) ImageJobsTest.f(w.page("basicPage"), "butCleanDirectory")).clicked.emit(true);
		// The converted a.png is removed and the foreign notes.txt stays.
		assertEquals(Arrays.asList("notes.txt"), w.names(w.out));
		// the last entry keeps each file's own format
		QComboBox format = (QComboBox) ImageJobsTest.f(w.chooser(), "cmbFormat");
		format.setCurrentIndex(format.count() - 1);
		w.start();
		// With the keep-format entry, the JPEG input comes out as a.jpg beside the kept notes
		// file.
		assertEquals(Arrays.asList("a.jpg", "notes.txt"), w.names(w.out));
	}
}
