/*
 * End-to-end tests of the converter window, built on WindowJobs (w and tmp are inherited) and
 * helpers from ImageJobsTest and VideoAudioJobsTest. A typical test selects inputs, sets the
 * output format and folder with w.basic, starts with w.start, then inspects the output files or
 * private widget fields read by reflection through f. Modal dialogs are answered in advance by
 * pushing values into QDialog.answers. Tests that swap Main.info or the static ConvertAPI format
 * arrays restore them in finally, because that state outlives the test.
 */
package com.lanvevex.converter;

import static org.junit.Assert.*;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.T;
import com.lanvevex.commons.api.ConvertAPI;
import com.lanvevex.commons.products.ProductInfo;
import com.lanvevex.converter.conversion.FinishedData;
import com.lanvevex.converter.conversion.parameters.ConvertParameters;
import com.lanvevex.converter.email.MailTool;
import com.trolltech.qt.gui.*;

import standin.server.LocalVendor;

/** The converter's run from the selection to the finished page: sharing, existing outputs, multipage and PDF inputs, the album, the free files left and the rename preview, driven as ImageJobsTest drives them. */
public class ConversionFlowJobsTest extends WindowJobs {
	/** Shadows WindowJobs.app, so that the hosts file is set before the first name lookup. */
	@BeforeClass
	public static void app() throws Exception {
		// The machine's name resolves to 127.0.0.1 here, which the sharing page takes for no network:
		// a hosts file gives it 127.0.1.1, as Debian's own does.
		File hosts = File.createTempFile("hosts", "");
		// The temporary hosts file is removed when the JVM exits.
		hosts.deleteOnExit();
		// The machine name comes from the kernel's hostname file, which exists only on Linux.
		String name = new String(Files.readAllBytes(Paths.get("/proc/sys/kernel/hostname"))).trim();
		Files.write(hosts.toPath(), ("127.0.0.1 localhost\n127.0.1.1 " + name + "\n").getBytes());
		// jdk.net.hosts.file makes the JDK resolve names from this file instead of the system
		// resolver. It is set ahead of both calls below.
		System.setProperty("jdk.net.hosts.file", hosts.getPath());
		WindowJobs.app();
		LocalVendor.start();
	}

	@Test
	public void sharingByMailUploadsToTheLinkedFolder() throws Exception {
		w.select(w.png("a.png", 60, 40));
		Object sharing = w.page("sharingPage");
		LocalVendor.find((QWidget) sharing, QPushButton.class, T.tr("sharingEmail")).click();
		// the link that email() opens
		java.lang.reflect.Method m = sharing.getClass().getDeclaredMethod("getEmailLink");
		m.setAccessible(true);
		String link = (String) m.invoke(sharing);
		String page = new String(new URL(link).openStream().readAllBytes());
		// The link and the fetched page go into the failure message for diagnosis.
		assertTrue(link + " " + page, page.contains("2 files: a"));
	}

	/**
	 * Shorthand for ImageJobsTest.f, the reflective private-field reader used throughout these
	 * tests.
	 */
	static Object f(Object o, String name) { return ImageJobsTest.f(o, name); }

	@Test
	public void mailIsHandedOverBeforeTheWindowCloses() throws Exception {
		File a = w.png("big.png", 400, 300);
		// Records the test thread, so the security manager below stalls only other threads.
		final Thread gui = Thread.currentThread();
		final boolean[] reached = new boolean[1];
		// MailTool's thread is held up where the message takes the attachment
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) {
				// File accesses pass through checkPermission with the path as the permission name.
				// The first check on the converted attachment made from a non-GUI thread sleeps
				// one second, once. Every other permission is granted because the method simply
				// returns.
				if (Thread.currentThread() != gui && p.getName().endsWith("big.converted.jpg") && !reached[0]) {
					reached[0] = true;
					try { Thread.sleep(1000); } catch (InterruptedException e) { }
				}
			}
		});
		try {
			// Drives the command-line path with -e and the PNG.
			w.ui.interpretArgs(new String[] { "", "-e", a.getPath() });
		} finally {
			// The manager is removed in finally, so later tests do not run under it.
			System.setSecurityManager(null);
		}
		// reached proves the stall happened. No live thread may still have MailTool in its stack
		// afterwards, so interpretArgs must not return while the mail work is still running.
		assertTrue(reached[0]);
		for (StackTraceElement[] s : Thread.getAllStackTraces().values())
			assertFalse(Arrays.toString(s).contains(MailTool.class.getName()));
	}

	@Test
	public void existingOutputIsAskedAbout() throws Exception {
		w.select(w.png("a.png", 20, 20));
		w.basic("jpg", w.out.getPath());
		File o = new File(w.out, "a.jpg");
		Files.write(o.toPath(), "mine".getBytes());
		// No is queued for the overwrite question. An empty queue afterwards shows the question
		// was asked, and the unchanged "mine" bytes show No was honoured.
		QDialog.answers.add(QMessageBox.StandardButton.No);
		w.start();
		assertTrue(QDialog.answers.isEmpty());
		assertEquals("mine", new String(Files.readAllBytes(o.toPath())));
	}

	@Test
	public void multipageLeavesTheInputsAlone() throws Exception {
		File a = w.png("a.png", 30, 20);
		byte[] before = Files.readAllBytes(a.toPath());
		w.select(a, w.png("b.png", 30, 20));
		w.basic("tif", w.out.getPath());
		((QRadioButton) f(w.chooser(), "radioDoSingleMultipage")).setChecked(true);
		// The multipage run asks for an output file; this answer names all.tif.
		QDialog.answers.add(new File(w.out, "all.tif").getPath());
		w.start();
		assertTrue(new File(w.out, "all.tif").length() > 0);
		// The input must be byte-for-byte what it was before the run.
		assertArrayEquals(before, Files.readAllBytes(a.toPath()));
	}

	@Test
	public void pdfPagesAreNamedByTheirNumber() throws Exception {
		File pdf = new File(tmp.getRoot(), "two.pdf");
		try (org.apache.pdfbox.pdmodel.PDDocument d = new org.apache.pdfbox.pdmodel.PDDocument()) {
			d.addPage(new org.apache.pdfbox.pdmodel.PDPage());
			d.addPage(new org.apache.pdfbox.pdmodel.PDPage());
			d.save(pdf);
		}
		w.select(pdf);
		w.basic("png", w.out.getPath());
		w.start();
		// Each PDF page becomes its own PNG, named after the input plus a five-digit, zero-based
		// page number: two pages give -00000 and -00001.
		assertEquals(Arrays.asList("two-00000.png", "two-00001.png"), w.names(w.out));
	}

	@Test
	public void previewLeavesTheEffectsListAlone() throws Exception {
		File a = w.png("a.png", 120, 80);
		w.select(a);
		// until with a condition that is never true simply waits out its full timeout, letting the
		// selection settle.
		ImageJobsTest.until(() -> false, 500);
		((QCheckBox) f(w.page("rawPage"), "chkContrast")).setChecked(true);
		Object preview = f(w.ui, "preview");
		java.lang.reflect.Field img = preview.getClass().getDeclaredField("img");
		img.setAccessible(true);
		// img is cleared, so the wait below can only be satisfied by the preview that loadPreview
		// produces.
		img.set(preview, null);
		w.ui.loadPreview(a.getPath());
		ImageJobsTest.until(() -> f(preview, "img") != null, 8000);
		assertNotNull(f(preview, "img"));
		// The processing list stays empty even after contrast was checked and a preview was
		// rendered.
		assertEquals(0, w.ui.getConvertParameters().processingParams.lProcessings.size());
	}

	@Test
	public void selectionDockKeepsTheSelectionsSizeAfterTheConverterPage() throws Exception {
		w.select(w.png("a.png", 90, 60));
		((QPushButton) f(w.ui.converter, "previousButton")).clicked.emit(true);
		Object add = f(w.ui.selector, "addDelWidget");
		// Clear All empties the selection before the new files are added.
		w.trigger(add, "actionClearAll");
		Object preview = f(w.ui, "preview");
		java.lang.reflect.Field img = preview.getClass().getDeclaredField("img");
		img.setAccessible(true);
		img.set(preview, null);
		File b = w.png("b.jpg", 40, 30), c = w.png("c.jpg", 50, 30);
		// The file dialog answers with both paths at once.
		QDialog.answers.add(Arrays.asList(b.getPath(), c.getPath()));
		w.trigger(add, "actionAddFiles");
		ImageJobsTest.until(() -> f(preview, "img") != null, 8000);
		// An extra wait after the preview appears gives the size label time to update.
		ImageJobsTest.until(() -> false, 1500);
		// The expected label is the translated Before over the summed size of b and c, formatted
		// by FileUtil.getSizeString. a.png must no longer count.
		String both = T.tr("Before") + "\n" + com.lanvevex.commons.util.FileUtil.getSizeString(b.length() + c.length());
		assertEquals(both, ((QLabel) f(f(w.ui, "sizecompare"), "lblOriginal")).text());
	}

	@Test
	public void cropWithoutValuesLeavesTheOtherEffectsToDo() throws Exception {
		File a = w.png("a.png", 90, 60);
		w.select(a);
		w.basic("png", w.out.getPath());
		Object adv = w.page("advancedPage2");
		w.trigger(adv, "actionCompositionCrop");
		w.trigger(adv, "actionBlackWhite");
		// Crop with no values is followed by black and white. The run must end with no errors and
		// keep the 90x60 size, and the sampled pixel must come out grey: equal channels, with red
		// above 100.
		FinishedData data = (FinishedData) f(f(w.start(), "finishedProgress"), "data");
		assertEquals(0, data.errors.size());
		QImage o = new QImage(new File(w.out, "a.png").getPath());
		assertEquals("90x60", o.width() + "x" + o.height());
		QColor px = new QColor(o.pixel(80, 10));
		assertTrue(px.red() > 100 && px.red() == px.green() && px.green() == px.blue());
		// the quality preview draws its converted pane through the same steps
		QWidget qp = w.qualityPreview(a);
		QPixmap converted = ((QLabel) f(qp, "imageLabel2")).pixmap();
		qp.close();
		assertEquals("90x60", converted.width() + "x" + converted.height());
	}

	@Test
	public void images2pdfMakesOnlyTheAlbum() throws Exception {
		// Main.info and the format arrays are static and shared with other tests, so they are
		// saved here and restored in finally.
		ProductInfo saved = Main.info;
		String[] appearance = ConvertAPI.formatAppearance, ext = ConvertAPI.formatExt;
		Main.info = ProductInfo.getContentaImages2PDF(Main.versionCurrent, Main.isFree);
		try {
			w.ui.close();
			// A new MainUI is built after the product swap, so the window is made under the new
			// product.
			w.ui = new MainUI();
			w.ui.show();
			w.select(w.png("a.png", 80, 60), w.png("b.png", 80, 60));
			// Answers the save dialog for the album.
			QDialog.answers.add(new File(w.out, "album.pdf").getPath());
			FinishedData data = (FinishedData) f(f(w.start(), "finishedProgress"), "data");
			assertEquals(0, data.errors.size());
			// The output folder holds only album.pdf, with no per-image files.
			assertEquals(Arrays.asList("album.pdf"), w.names(w.out));
		} finally {
			Main.info = saved;
			ConvertAPI.formatAppearance = appearance;
			ConvertAPI.formatExt = ext;
		}
	}

	@Test
	public void finishedPageCountsTheFreeFilesLeft() throws Exception {
		ProductInfo saved = Main.info;
		String[] appearance = ConvertAPI.formatAppearance, ext = ConvertAPI.formatExt;
		// The remaining free-file count is saved and restored in finally.
		int left = CommonConfig.instance().nbFiles();
		Main.info = ProductInfo.getContentaAudioConverter(Main.versionCurrent, Main.isFree);
		try {
			w.ui.close();
			w.ui = new MainUI();
			w.ui.show();
			// more files than workers, so some are taken only after the progress page is made
			List<String> tones = new ArrayList<String>();
			// The loop runs to NB_PROCESSORS inclusive; with 4 processors it makes t0 to t4, five
			// tones.
			for (int i = 0; i <= Main.NB_PROCESSORS; i++)
				tones.add(VideoAudioJobsTest.media(tmp.getRoot(), "t" + i + ".flac", "-f", "lavfi", "-i", "sine=duration=1"));
			VideoAudioJobsTest.select(w.ui, tones);
			ConvertParameters p = w.ui.converter.getConvertParameters();
			p.basicParams.format = "mp3";
			p.basicParams.directory = w.out.getPath();
			w.ui.converter.setConvertParameters(p);
			// The allowance is set to 10 just before start, so with five tones the page must
			// report 5 left.
			CommonConfig.instance().setNumberFiles(10);
			String text = ((QLabel) f(f(w.start(), "finishedProgress"), "textLabel")).text();
			assertEquals(tones.size(), w.out.list().length);
			// Spaces on both sides stop, for example, 5 from matching inside 15.
			assertTrue(text, text.contains(" " + (10 - tones.size()) + " "));
		} finally {
			Main.info = saved;
			CommonConfig.instance().setNumberFiles(left);
			ConvertAPI.formatAppearance = appearance;
			ConvertAPI.formatExt = ext;
		}
	}

	@Test
	public void renamePreviewShowsTheOutputExtension() throws Exception {
		w.select(w.png("b.jpg", 20, 20));
		w.basic("png", w.out.getPath());
		// Selecting the renaming page's index in the page list brings that page up.
		QWidget rp = (QWidget) w.page("renamingPage");
		((QRadioButton) f(rp, "radioRename")).setChecked(true);
		((QListWidget) w.page("contentsWidget")).setCurrentRow(((QStackedWidget) w.page("pagesWidget")).indexOf(rp));
		// The preview shows the input's base name with the output extension: b.jpg becomes b.png.
		assertEquals("<html>b.png<br></html>", ((QLabel) f(rp, "previewRenaming")).text());
	}

	@Test
	public void addEffectMenuOffersCropAndTheAnnotations() throws Exception {
		w.select(w.png("a.png", 40, 30));
		java.util.Map<String, QMenu> menus = new java.util.HashMap<String, QMenu>();
		// Only actions that carry a submenu are collected, keyed by title. Composition is looked
		// up translated and Annotation literally.
		for (QAction a : ((QPushButton) f(w.page("advancedPage2"), "butAdd")).menu().actions())
			if (a.menu() != null) menus.put(a.menu().title(), a.menu());
		assertTrue(menus.keySet().toString(), menus.containsKey(T.tr("Composition")) && menus.containsKey("Annotation"));
		// The first Composition action must put crop first in the processing list.
		menus.get(T.tr("Composition")).actions().get(0).trigger();
		assertEquals("crop", w.ui.getConvertParameters().processingParams.lProcessings.get(0).getName());
	}

	@Test
	public void movingDownTheCheckedLastRowsKeepsTheirOrder() throws Exception {
		Object add = f(w.ui.selector, "addDelWidget");
		// The add-files dialog answers with three PNG paths.
		QDialog.answers.add(Arrays.asList(w.png("a.png", 20, 20).getPath(), w.png("b.png", 20, 20).getPath(), w.png("c.png", 20, 20).getPath()));
		w.trigger(add, "actionAddFiles");
		// Adding is asynchronous, so the test waits until all three are in the selection.
		ImageJobsTest.until(() -> w.ui.selector.selection().size() == 3, 3000);
		List<String> before = new ArrayList<String>(w.ui.selector.selection());
		com.lanvevex.commons.ui.select.SelectionTableModel m = w.ui.selector.selectStack.listSelection.model;
		// Rows 1 and 2, the last two, are checked. They cannot move further down, so the order
		// must stay as before.
		for (int row = 1; row < 3; row++)
			m.setData(m.index(row, 0), com.trolltech.qt.core.Qt.CheckState.Checked.value(), com.trolltech.qt.core.Qt.ItemDataRole.CheckStateRole);
		((QPushButton) f(add, "butMoveDown")).clicked.emit(true);
		assertEquals(before, w.ui.selector.selection());
	}
}
