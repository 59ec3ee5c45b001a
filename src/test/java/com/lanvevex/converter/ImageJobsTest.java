/*
 * Drives the converter's main window end to end, as a user would. Helpers fill the file selection,
 * set the output folder and format, press Convert and wait for the progress dialog; each test then
 * checks the written files with ImageIO, PDFBox, exiftool or byte comparisons. Private widgets are
 * reached by field name through f, and until pumps the Qt event loop while asynchronous work
 * finishes. Dialogs take their replies from the QDialog.answers queue, so a test queues answers
 * before the action that opens them. app must run once before any window exists, and
 * EditionsJobsTest reuses window, closeWindow and the helpers with its own folder.
 */
package com.lanvevex.converter;

import standin.launcher.MacStart;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.T;
import com.lanvevex.commons.util.ComputationControl;
import com.lanvevex.converter.conversion.ConvertProgress;
import com.lanvevex.converter.conversion.ConvertWidget;
import com.trolltech.qt.gui.*;
import com.trolltech.qt.core.Qt;

/** The converter's image jobs driven through its window. */
public class ImageJobsTest {
	static {
		// Runs once when the class loads, before app or any other Qt call.
		MacStart.prepare();
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A new window is made for each test in window and closed in closeWindow.
	 */
	MainUI ui;
	/**
	 * This test's output folder, created inside tmp after the window opens.
	 */
	File out;

	@BeforeClass
	public static void app() {
		// The Qt application must exist before any widget is created.
		QApplication.initialize(new String[0]);
		Main.readProperties();
		// Made absolute so the install folder still resolves if the working directory is changed
		// later.
		CommonConfig.instance().setInstallDir(new File("stubs/install").getAbsolutePath());
		// Read after readProperties, because it uses the registry folder and version that Main has
		// just set.
		CommonConfig.instance().readProperties(Main.info.registryDir, Main.versionCurrent);
		T.loadProperties(CommonConfig.instance().language());
	}

	@Before
	public void window() throws Exception {
		// Drops replies that an earlier test queued but no dialog took, so they cannot answer this
		// test's dialogs.
		QDialog.answers.clear();
		// Clears the started flag, so a run left over from an earlier test does not count as
		// running in this one.
		ComputationControl.getInstance().setStarted(false);
		ui = new MainUI();
		ui.show();
		out = tmp.newFolder("out");
	}

	@org.junit.After
	public void closeWindow() {
		// The condition is always false, so this pumps events for the full 200 ms and lets queued
		// work finish before the window closes.
		until(() -> false, 200);
		ui.close();
		// Pumps again after close, so the close events are handled before the next test builds a
		// window.
		until(() -> false, 100);
	}

	// ---- helpers: reach the window's widgets as a user sees them

	static Object f(Object o, String name) {
		// getDeclaredField sees only fields declared on one class, so the loop walks up the
		// superclasses. The subclass's field wins if a name is shadowed, and
		// IllegalArgumentException is thrown only when no class in the chain declares the name.
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field fd = c.getDeclaredField(name);
				// Needed to read private fields.
				fd.setAccessible(true);
				return fd.get(o);
			} catch (NoSuchFieldException e) {
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		throw new IllegalArgumentException(name);
	}

	/**
	 * Returns as soon as b holds or ms milliseconds have passed, whichever comes first. It never
	 * fails on timeout, so callers assert afterwards, and a constant false makes it a plain
	 * event-pumping wait.
	 */
	static void until(BooleanSupplier b, long ms) {
		long t = System.currentTimeMillis();
		while (!b.getAsBoolean() && System.currentTimeMillis() - t < ms) {
			QApplication.processEvents();
			// A 10 ms sleep between pumps; an interrupt just ends that sleep early.
			try { Thread.sleep(10); } catch (InterruptedException e) { }
		}
	}

	File png(String name, int w, int h) throws Exception {
		File file = new File(tmp.getRoot(), name);
		// Lets names with folders, such as "s/sub/c.png", be written without creating the folders
		// first.
		file.getParentFile().mkdirs();
		BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				im.setRGB(x, y, (x * 255 / w) << 16 | (y * 255 / h) << 8 | 0x40);
		// A name ending in .jpg gives JPEG; any other name gives PNG, whatever its extension.
		ImageIO.write(im, name.endsWith(".jpg") ? "jpg" : "png", file);
		return file;
	}

	/** Add photos through the file dialog, then Next. */
	void select(File... files) {
		List<String> l = new ArrayList<String>();
		for (File x : files) l.add(x.getAbsolutePath());
		// The file dialog that actionAddFiles opens takes this list of absolute paths as its
		// reply.
		QDialog.answers.add(l);
		((QAction) f(f(ui.selector, "addDelWidget"), "actionAddFiles")).triggered.emit(true);
		// Waits up to 3 s for every file to appear. If some are refused, the wait times out and
		// Next is still pressed.
		until(() -> ui.selector.selection().size() == files.length, 3000);
		((QPushButton) f(ui.selector, "butNext")).clicked.emit(true);
	}

	/** Drops files on the list as a file manager would. */
	static void drop(com.lanvevex.converter.selection.SelectionView target, File... files) {
		com.trolltech.qt.core.QMimeData mime = new com.trolltech.qt.core.QMimeData();
		List<com.trolltech.qt.core.QUrl> urls = new ArrayList<com.trolltech.qt.core.QUrl>();
		for (File x : files) urls.add(com.trolltech.qt.core.QUrl.fromLocalFile(x.getPath()));
		mime.setUrls(urls);
		// dropEvent is called directly with a copy action at (5, 5), the left button and no
		// modifiers; the point only has to lie inside the view.
		target.dropEvent(new QDropEvent(new com.trolltech.qt.core.QPoint(5, 5), new Qt.DropActions(Qt.DropAction.CopyAction), mime,
				new Qt.MouseButtons(Qt.MouseButton.LeftButton), new Qt.KeyboardModifiers(0)));
	}

	/**
	 * Each page is a field of the converter's pageHolder, looked up by its field name.
	 */
	Object page(String name) { return f(f(ui.converter, "pageHolder"), name); }
	Object chooser() { return f(page("basicPage"), "multimediachooser"); }

	void basic(String format, String dir) {
		((com.lanvevex.commons.ui.DirectoryChooser) f(page("basicPage"), "directoryChooser")).setDirectory(dir);
		QComboBox cmb = (QComboBox) f(chooser(), "cmbFormat");
		// The format's position in ConvertAPI.formatExt is used as the combo index, so the combo
		// must list formats in that same order. A format missing from the array gives -1.
		cmb.setCurrentIndex(Arrays.asList(com.lanvevex.commons.api.ConvertAPI.formatExt).indexOf(format));
	}

	/** Start, wait in the progress dialog until the run is over, then close it. */
	ConvertProgress start() {
		// A one-slot array, so the lambda can hand the dialog it handled back to this method.
		final ConvertProgress[] p = new ConvertProgress[1];
		// rename and subfolder runs show a first progress dialog before the tasks are made
		int dialogs = ui.getConvertParameters().renameParams.doRename || ui.getConvertParameters().subfoldersParams.doSubfolders ? 2 : 1;
		// One handler is queued for each progress dialog expected. Each handler waits up to 20 s
		// for the dialog's isReadyToClose flag, then closes it.
		for (int i = 0; i < dialogs; i++)
			QDialog.answers.add((Consumer<QDialog>) d -> {
				p[0] = (ConvertProgress) d;
				until(() -> (Boolean) f(d, "isReadyToClose"), 20000);
				d.close();
			});
		((QPushButton) f(ui.converter, "convertButton")).clicked.emit(true);
		// p[0] holds the last dialog handled, so in a two-dialog run this waits for the second one
		// to be hidden, for up to 25 s.
		until(() -> p[0] != null && !p[0].isVisible(), 25000);
		assertNotNull("progress dialog shown", p[0]);
		return p[0];
	}

	/** Shows the file in the preview, opens its quality preview and waits until both panes are drawn. */
	QWidget qualityPreview(File file) {
		// The current path is set, then the selection handler is called directly, so the preview
		// loads without a click.
		ui.selector.selectStack.listSelection.setCurrentPath(file.getPath());
		ui.selector.onSelectionChanged(null, null);
		until(() -> file.getPath().equals(ui.getCurrentPreviewFilename()), 5000);
		((com.lanvevex.converter.previewimage.ImagePreview) f(ui, "preview")).on_qualitypreview_clicked();
		QWidget qp = null;
		// Keeps the last QualityPreview among the top-level windows.
		for (QWidget x : QWidget.topLevelWidgets())
			if (x instanceof com.lanvevex.converter.previewimage.QualityPreview) qp = x;
		QWidget progress = (QWidget) f(qp, "progress");
		// The panes are taken as drawn once the dialog's progress widget is hidden, waiting up to
		// 15 s.
		until(() -> !progress.isVisible(), 15000);
		return qp;
	}

		static BufferedImage read(File file) throws Exception {
		// ImageIO.read returns null when no reader can decode the file; the assertion then names
		// that file.
		BufferedImage b = ImageIO.read(file);
		assertNotNull(file + " readable", b);
		return b;
	}

	// ---- jobs

	@Test
	public void convertAndResize() throws Exception {
		// The 200 x 150 box fits each image keeping its aspect. For a, min(200/400, 150/200) = 0.5
		// gives 200 x 100; for b, min(200/100, 150/300) = 0.5 gives 50 x 150.
		File a = png("src/a.png", 400, 200), b = png("src/b.png", 100, 300);
		select(a, b);
		basic("jpg", out.getPath());
		((QGroupBox) f(chooser(), "groupDoReduce")).setChecked(true);
		((QSpinBox) f(chooser(), "spinWidth")).setValue(200);
		((QSpinBox) f(chooser(), "spinHeight")).setValue(150);
		start();
		BufferedImage ra = read(new File(out, "a.jpg"));
		assertEquals(200, ra.getWidth());
		assertEquals(100, ra.getHeight());
		assertEquals(150, read(new File(out, "b.jpg")).getHeight());
	}

	List<String> names(File dir) {
		List<String> l = new ArrayList<String>();
		// Only files are listed, and the list is sorted, so comparisons do not depend on the order
		// listFiles returns.
		for (File x : dir.listFiles()) if (x.isFile()) l.add(x.getName());
		java.util.Collections.sort(l);
		return l;
	}

	void trigger(Object owner, String action) { ((QAction) f(owner, action)).triggered.emit(true); }

	@Test
	public void selection() throws Exception {
		File a = png("s/a.png", 40, 30), b = png("s/b.jpg", 40, 30), c = png("s/sub/c.png", 40, 30);
		new File(tmp.getRoot(), "s/notes.txt").createNewFile();
		Object add = f(ui.selector, "addDelWidget");
		// only accepted extensions get in
		QDialog.answers.add(Arrays.asList(a.getPath(), new File(tmp.getRoot(), "s/notes.txt").getPath()));
		trigger(add, "actionAddFiles");
		until(() -> ui.selector.selection().size() == 1, 3000);
		assertEquals(Arrays.asList(a.getPath()), ui.selector.selection());
		// total size of the selection in the size dock, after a second add too
		QLabel before = (QLabel) f(f(ui, "sizecompare"), "lblOriginal");
		// The dock's label gains a second line once the size of the selection is shown.
		until(() -> before.text().contains("\n"), 3000);
		// the preview of a loads meanwhile and sets the dock once more
		until(() -> false, 1000);
		QDialog.answers.add(Arrays.asList(b.getPath()));
		trigger(add, "actionAddFiles");
		// The label is the translated word "Before", a line break, then the combined size of both
		// files.
		String both = T.tr("Before") + "\n" + com.lanvevex.commons.util.FileUtil.getSizeString(a.length() + b.length());
		until(() -> before.text().equals(both), 3000);
		assertEquals(both, before.text());
		trigger(add, "actionClearAll");
		assertTrue(ui.selector.selection().isEmpty());
		QDialog.answers.add(new File(tmp.getRoot(), "s").getPath());
		// A plain folder add takes a.png and b.jpg but neither notes.txt nor the sub folder, hence
		// 2; the recursive add below also takes sub/c.png, hence 3.
		trigger(add, "actionAddFolder");
		until(() -> ui.selector.selection().size() == 2, 3000);
		trigger(add, "actionClearAll");
		QDialog.answers.add(new File(tmp.getRoot(), "s").getPath());
		trigger(add, "actionAddFolderRecursively");
		until(() -> ui.selector.selection().size() == 3, 3000);
		// select all / none, tick one row, invert, then remove the ticked rows
		com.lanvevex.commons.ui.select.SelectionTableModel m = ui.selector.selectStack.listSelection.model;
		((QPushButton) f(ui.selector, "selectAllWidget")).menu().actions().get(0).triggered.emit(true);
		assertEquals(3, m.checkedRows().size());
		((QPushButton) f(ui.selector, "selectAllWidget")).menu().actions().get(1).triggered.emit(true);
		assertEquals(0, m.checkedRows().size());
		int row = ui.selector.selection().indexOf(c.getPath());
		// Ticks only c's row; inverting then leaves a and b ticked, which is why the count is 2.
		m.setData(m.index(row, 0), Qt.CheckState.Checked.value(), Qt.ItemDataRole.CheckStateRole);
		((QPushButton) f(ui.selector, "selectAllWidget")).menu().actions().get(2).triggered.emit(true);
		assertEquals(2, m.checkedRows().size());
		// Deletes the ticked rows, so only c stays in the selection.
		trigger(add, "actionDelete");
		assertEquals(Arrays.asList(c.getPath()), ui.selector.selection());
		trigger(add, "actionClearAll");
		// drag and drop a folder and a file
		drop(ui.selector.selectStack.listSelection, new File(tmp.getRoot(), "s/sub"), a);
		until(() -> ui.selector.selection().size() == 2, 3000);
		// list or thumbnail view
		ui.selector.selectStack.list_selected();
		assertSame(ui.selector.selectStack.listSelection, ui.selector.selectStack.currentWidget());
		ui.selector.selectStack.thumbs_selected();
		assertSame(ui.selector.selectStack.thumbSelection, ui.selector.selectStack.currentWidget());
	}

	@Test
	public void nextInTheThumbnailViewShowsTheNextPhoto() throws Exception {
		// CommonConfig is one shared instance, so the thumbnail setting is turned back off in
		// finally for later tests.
		CommonConfig.instance().setShowThumbnails(true);
		try {
			ui.selector.setupThumbnails();
			File a = png("a.png", 40, 30), b = png("b.png", 40, 30);
			select(a, b, png("c.png", 40, 30), png("d.png", 40, 30));
			until(() -> a.getPath().equals(ui.getCurrentPreviewFilename()), 3000);
			((com.lanvevex.converter.previewimage.ImagePreviewToolbar) f(ui, "previewtoolbar")).butNext.clicked.emit(true);
			// A fixed half-second wait, after which the preview must already show b, the photo
			// after a.
			until(() -> false, 500);
			assertEquals(b.getPath(), ui.getCurrentPreviewFilename());
		} finally {
			CommonConfig.instance().setShowThumbnails(false);
		}
	}

	@Test
	public void refusals() throws Exception {
		// Next with nothing selected warns and stays on the selection page
		QDialog.answers.add(QMessageBox.StandardButton.Ok);
		((QPushButton) f(ui.selector, "butNext")).clicked.emit(true);
		assertTrue(QDialog.answers.isEmpty());
		assertSame(ui.selector, ((QStackedWidget) f(ui, "stackedWidget")).currentWidget());
		// Start with no output folder is refused
		select(png("a.png", 20, 20));
		basic("jpg", "");
		QDialog.answers.add(QMessageBox.StandardButton.Ok);
		((QPushButton) f(ui.converter, "convertButton")).clicked.emit(true);
		assertTrue(QDialog.answers.isEmpty());
		// The refusal happens before a run starts, so the started flag stays false.
		assertFalse(ComputationControl.getInstance().isStarted());
		// a missing output folder is made when the user says Yes
		File made = new File(out, "new/deeper");
		// Two folder levels that do not yet exist; the Yes reply lets the run create both.
		basic("png", made.getPath());
		QDialog.answers.add(QMessageBox.StandardButton.Yes);
		start();
		assertEquals(Arrays.asList("a.png"), names(made));
	}

	@Test
	public void freeEditionRefusesSvgOutput() throws Exception {
		// The test window runs as the free edition, which the assertion requires before testing
		// the limit.
		assertTrue(Main.isFree);
		select(png("a.png", 20, 20));
		QComboBox cmb = (QComboBox) f(chooser(), "cmbFormat");
		final Object[] shown = new Object[1];
		// The dialog is recorded and rejected, so the format change is not accepted.
		QDialog.answers.add((Consumer<QDialog>) d -> { shown[0] = d; d.reject(); });
		cmb.setCurrentIndex(Arrays.asList(com.lanvevex.commons.api.ConvertAPI.formatExt).indexOf("svg"));
		assertTrue(String.valueOf(shown[0]), shown[0] instanceof com.lanvevex.commons.help.Limitation);
		// After the refusal the combo goes back to its first entry.
		assertEquals(0, cmb.currentIndex());
	}

	@Test
	public void renamePattern() throws Exception {
		select(png("r/x.png", 20, 20), png("r/y.png", 20, 20));
		basic("png", out.getPath());
		Object rp = page("renamingPage");
		((QRadioButton) f(rp, "radioRename")).setChecked(true);
		((QRadioButton) f(rp, "butCustom")).setChecked(true);
		QComboBox pattern = (QComboBox) f(rp, "cmbNamePattern");
		// %counter% may be zero-padded, so the check below accepts any number of leading zeros
		// before the 1.
		pattern.setEditText("pic_%counter%_%name%");
		start();
		assertEquals(2, names(out).size());
		// Sorted names put x's output first, with counter 1.
		assertTrue(names(out).toString(), names(out).get(0).matches("pic_0*1_x\\.png"));
	}

	@Test
	public void renamePatternKeepsADollarInTheName() throws Exception {
		// "$1" is what a regex replacement would read as a group reference; the output name must
		// still hold it literally.
		select(png("r/pay$1.png", 20, 20));
		basic("png", out.getPath());
		Object rp = page("renamingPage");
		((QRadioButton) f(rp, "radioRename")).setChecked(true);
		((QRadioButton) f(rp, "butCustom")).setChecked(true);
		((QComboBox) f(rp, "cmbNamePattern")).setEditText("pic_%counter%_%name%");
		start();
		assertTrue(names(out).toString(), names(out).size() == 1 && names(out).get(0).matches("pic_0*1_pay\\$1\\.png"));
	}

	@Test
	public void subfoldersPatternAndMirror() throws Exception {
		select(png("m/one/a.png", 20, 20), png("m/two/b.jpg", 20, 20));
		// Renaming is off, but the subfolder option makes start expect two progress dialogs.
		basic("png", out.getPath());
		// the subfolder pattern: %ext% is the source extension
		Object sp = page("subFoldersPage");
		((QRadioButton) f(sp, "radioOrganize")).setChecked(true);
		((QRadioButton) f(sp, "butCustom")).setChecked(true);
		((QComboBox) f(sp, "cmbFolderPattern")).setEditText("%ext%");
		start();
		// The folders are named after the source extensions, so the JPEG input lands in jpg
		// although it is written as PNG.
		assertEquals(Arrays.asList("a.png"), names(new File(out, "png")));
		assertEquals(Arrays.asList("b.png"), names(new File(out, "jpg")));
		// without it, the source tree below the common folder is mirrored
		((QRadioButton) f(sp, "radioDefault")).setChecked(true);
		// A fresh folder, so the mirrored output is not mixed with the first run's files.
		File out2 = tmp.newFolder("out2");
		basic("png", out2.getPath());
		start();
		// m is the inputs' common folder, so the one and two folders below it are rebuilt under
		// out2.
		assertTrue(new File(out2, "one/a.png").exists());
		assertTrue(new File(out2, "two/b.png").exists());
	}

	@Test
	public void advancedResizeCrop() throws Exception {
		select(png("a.png", 400, 200));
		basic("png", out.getPath());
		((QGroupBox) f(chooser(), "groupDoReduce")).setChecked(true);
		QComboBox prof = (QComboBox) f(chooser(), "cmbProfile");
		// Selects the profile third from the end of the list.
		prof.setCurrentIndex(prof.count() - 3);
		((QSpinBox) f(chooser(), "spinWidth")).setValue(100);
		((QSpinBox) f(chooser(), "spinHeight")).setValue(100);
		((QRadioButton) f(chooser(), "radioCropToPreserveAR")).setChecked(true);
		start();
		BufferedImage r = read(new File(out, "a.png"));
		// Cropping to keep the aspect gives exactly 100 x 100 from a 400 x 200 input, where a
		// plain fit would give 100 x 50.
		assertEquals(100, r.getWidth());
		assertEquals(100, r.getHeight());
	}

	@Test
	public void metadataPageWritesTags() throws Exception {
		select(png("a.jpg", 60, 40));
		basic("jpg", out.getPath());
		Object desc = f(page("metadataPage"), "paramsDescription");
		((QLineEdit) f(desc, "edtTitle")).setText("Harbour at dawn");
		start();
		String tags = exif(new File(out, "a.jpg"));
		assertTrue(tags, tags.contains("Harbour at dawn"));
		// Besides the user's title, the output's tags must also carry the program's own name.
		assertTrue(tags, tags.contains(Main.info.name()));
	}

	@Test
	public void metadataPageWritesATitleWithAQuoteExactly() throws Exception {
		select(png("a.jpg", 60, 40));
		basic("jpg", out.getPath());
		Object desc = f(page("metadataPage"), "paramsDescription");
		((QLineEdit) f(desc, "edtTitle")).setText("The 12\" single");
		start();
		String tags = exif(new File(out, "a.jpg"));
		// The double quote must come back unchanged in exiftool's listing.
		assertTrue(tags, tags.contains("The 12\" single"));
		assertTrue(tags, tags.contains(Main.info.name()));
	}

	static String exif(File file) throws Exception {
		// Standard error is merged in, so any complaint from exiftool also ends up in the text and
		// in the assertion messages.
		Process p = new ProcessBuilder("exiftool", file.getPath()).redirectErrorStream(true).start();
		// All output is read before waitFor, so the process cannot block on a full pipe.
		String s = new String(p.getInputStream().readAllBytes());
		p.waitFor();
		return s;
	}

	@Test
	public void unregisteredOutputIsWatermarked() throws Exception {
		// The watermark applies to unregistered use, so the test requires that state first.
		assertFalse(CommonConfig.instance().isRegistered());
		File a = png("a.png", 300, 200);
		select(a);
		basic("png", out.getPath());
		start();
		BufferedImage in = read(a), o = read(new File(out, "a.png"));
		int diff = 0;
		// Alpha is masked off, so only colour changes count; more than 50 of the 300 x 200 pixels
		// must differ.
		for (int y = 0; y < 200; y++) for (int x = 0; x < 300; x++) if ((in.getRGB(x, y) & 0xffffff) != (o.getRGB(x, y) & 0xffffff)) diff++;
		assertTrue("watermark pixels: " + diff, diff > 50);
	}

	@Test
	public void overwriteQuestion() throws Exception {
		select(png("a.png", 20, 20));
		basic("tif", out.getPath());
		((QRadioButton) f(chooser(), "radioDoManyMultipage")).setChecked(true);
		File o = new File(out, "a.tif");
		start();
		// The first run's bytes, to compare after the second run answers No.
		byte[] first = java.nio.file.Files.readAllBytes(o.toPath());
		// the output a.tif exists: the run asks, and No leaves it as it is
		QDialog.answers.add(QMessageBox.StandardButton.No);
		start();
		// The queue is empty, so the overwrite question was asked and took the No.
		assertTrue(QDialog.answers.isEmpty());
		assertArrayEquals(first, java.nio.file.Files.readAllBytes(o.toPath()));
	}

	@Test
	public void finishedDialogAndErrorReport() throws Exception {
		File bad = new File(tmp.getRoot(), "broken.png");
		// A .png file whose content is plain text, which the run must report as an error.
		java.nio.file.Files.write(bad.toPath(), "not an image".getBytes());
		select(png("a.png", 20, 20), bad);
		basic("jpg", out.getPath());
		ConvertProgress p = start();
		com.lanvevex.converter.conversion.FinishedProgress fin = (com.lanvevex.converter.conversion.FinishedProgress) f(p, "finishedProgress");
		assertSame(fin, ((QStackedWidget) f(p, "stack")).currentWidget());
		// The good input is still converted even though the other one fails.
		assertEquals(Arrays.asList("a.jpg"), names(out));
		com.lanvevex.converter.conversion.FinishedData data = (com.lanvevex.converter.conversion.FinishedData) f(fin, "data");
		assertEquals(1, data.errors.size());
		assertEquals(bad.getPath(), data.errors.get(0).getErrorPath());
	}

	@Test
	public void multipageTiff() throws Exception {
		select(png("a.png", 30, 20), png("b.png", 30, 20));
		basic("tif", out.getPath());
		((QRadioButton) f(chooser(), "radioDoSingleMultipage")).setChecked(true);
		// The reply to the dialog that asks for the single multipage file's path.
		QDialog.answers.add(new File(out, "all.tif").getPath());
		start();
		javax.imageio.stream.ImageInputStream iis = ImageIO.createImageInputStream(new File(out, "all.tif"));
		javax.imageio.ImageReader r = ImageIO.getImageReaders(iis).next();
		r.setInput(iis);
		// With true the reader scans the whole stream, so this counts every page in the file.
		assertEquals(2, r.getNumImages(true));
	}

	@Test
	public void transparentBackgroundClearsTheCornerColour() throws Exception {
		select(png("a.png", 40, 40));
		basic("png", out.getPath());
		((QCheckBox) f(chooser(), "chkDoTransparentBackground")).setChecked(true);
		start();
		BufferedImage o = read(new File(out, "a.png"));
		// The unsigned shift leaves only the alpha byte: 0 at the corner, whose colour is cleared,
		// and 255 at the centre, whose colour differs.
		assertEquals(0, o.getRGB(0, 0) >>> 24);
		assertEquals(255, o.getRGB(20, 20) >>> 24);
	}

	@Test
	public void splitPdfInput() throws Exception {
		File pdf = new File(tmp.getRoot(), "doc.pdf");
		// Two blank pages in PDFBox's default page size.
		try (org.apache.pdfbox.pdmodel.PDDocument d = new org.apache.pdfbox.pdmodel.PDDocument()) {
			d.addPage(new org.apache.pdfbox.pdmodel.PDPage());
			d.addPage(new org.apache.pdfbox.pdmodel.PDPage());
			d.save(pdf);
		}
		select(pdf);
		basic("jpg", out.getPath());
		// the pages split out as JPEG are still resized like any input
		((QGroupBox) f(chooser(), "groupDoReduce")).setChecked(true);
		((QSpinBox) f(chooser(), "spinWidth")).setValue(200);
		((QSpinBox) f(chooser(), "spinHeight")).setValue(200);
		start();
		assertEquals(2, names(out).size());
		// The pages are portrait, so height is the side that meets the 200 x 200 box.
		for (String page : names(out))
			assertEquals(200, read(new File(out, page)).getHeight());
	}

	@Test
	public void postscriptWithAGhostscriptThatCannotRunIsReportedAsAnError() throws Exception {
		File ps = new File(tmp.getRoot(), "one.ps");
		java.nio.file.Files.write(ps.toPath(), "%!PS\nshowpage\n".getBytes());
		File home = tmp.newFolder("gshome");
		File gs = new File(home, "gs");
		java.nio.file.Files.write(gs.toPath(), "not a program".getBytes());
		// .gsprofile in the home folder holds the path of a gs file that is plain text and cannot
		// run.
		java.nio.file.Files.write(new File(home, ".gsprofile").toPath(), gs.getPath().getBytes());
		String oldHome = System.getProperty("user.home");
		// user.home is redirected so that this profile is read, and it is restored in finally.
		System.setProperty("user.home", home.getPath());
		try {
			select(ps);
			basic("png", out.getPath());
			ConvertProgress p = start();
			assertFalse(((com.lanvevex.converter.conversion.queue.ConvertQueue) f(p, "queue")).errors().isEmpty());
		} finally {
			System.setProperty("user.home", oldHome);
		}
	}

	@Test
	public void damagedPdfInputIsReportedAsAnError() throws Exception {
		File bad = new File(tmp.getRoot(), "bad.pdf");
		// A PDF header followed by nothing a reader can parse.
		java.nio.file.Files.write(bad.toPath(), "%PDF-1.4 garbage".getBytes());
		select(bad);
		basic("png", out.getPath());
		ConvertProgress p = start();
		assertFalse(((com.lanvevex.converter.conversion.queue.ConvertQueue) f(p, "queue")).errors().isEmpty());
		// A failed page must leave no partial output behind.
		assertTrue(names(out).isEmpty());
	}

	@Test
	public void saveLoadAndResetSettings() throws Exception {
		select(png("a.png", 20, 20));
		basic("gif", out.getPath());
		File cnv = new File(tmp.getRoot(), "mine");
		// Saved as "mine", and the check below shows the .cnv extension is added.
		QDialog.answers.add(cnv.getPath());
		trigger(ui, "actionsaveConfig");
		assertTrue(new File(tmp.getRoot(), "mine.cnv").exists());
		basic("png", out.getPath());
		QDialog.answers.add(new File(tmp.getRoot(), "mine.cnv").getPath());
		trigger(ui, "actionloadConfig");
		// Loading the saved file brings back the format it was saved with, although png was set
		// after saving.
		assertEquals("gif", ui.getConvertParameters().basicParams.format);
		trigger(ui, "actionresetConfig");
		assertFalse("gif".equals(ui.getConvertParameters().basicParams.format));
		// the last settings are kept on close
		ui.close();
		// Closing the window keeps the last settings as last.cfg in the temp folder.
		assertTrue(new File(CommonConfig.instance().tempFolder(), "last.cfg").exists());
	}

	@Test
	public void optionsDialogs() throws Exception {
		trigger(ui, "actionGeneralOptions");
		trigger(ui, "actionManageTemp");
		trigger(ui, "actionConfigureGhostscript");
		// Nothing was queued, so the dialogs cannot have consumed any reply.
		assertTrue(QDialog.answers.isEmpty());
	}

	@Test
	public void trialTitleAndRegisterOnly() throws Exception {
		ui.checkForRegistration();
		String title = ui.windowTitle();
		// In trial the title is the program name, then " - ", then further text.
		assertTrue(title, title.startsWith(Main.info.name() + " - "));
		// register-only: Next opens the end-of-trial dialog
		ui.selector.setOnlyRegisterMode();
		// Replies Ok to the message that Next shows in register-only mode, after which the
		// end-of-trial window must be visible.
		QDialog.answers.add(QMessageBox.StandardButton.Ok);
		((QPushButton) f(ui.selector, "butNext")).clicked.emit(true);
		boolean shown = false;
		for (QWidget w : QWidget.topLevelWidgets())
			shown |= w instanceof com.lanvevex.commons.help.EndTrialPeriod && w.isVisible();
		assertTrue(shown);
	}

	static int sepiaLike(BufferedImage o) {
		int n = 0;
		for (int y = 0; y < o.getHeight(); y++)
			for (int x = 0; x < o.getWidth(); x++) {
				int c = o.getRGB(x, y), r = c >> 16 & 255, g = c >> 8 & 255, b = c & 255;
				// Counts warm pixels whose channels fall from red to blue: (200, 150, 100) counts,
				// while a grey (128, 128, 128) fails r > b.
				if (r >= g && g >= b && r > b) n++;
			}
		return n;
	}

	@Test
	public void effectsListAndPresets() throws Exception {
		// an install folder with the tools and a filters/ folder of predefined .cnv configurations
		File install = tmp.newFolder("install");
		// Every tool from stubs/install is linked into the new install folder except filters,
		// which is made empty, so the only preset is the one this test saves.
		for (File t : new File("stubs/install").listFiles())
			if (!t.getName().equals("filters"))
				java.nio.file.Files.createSymbolicLink(new File(install, t.getName()).toPath(), t.getAbsoluteFile().toPath());
		new File(install, "filters").mkdir();
		// The previous install folder is restored in finally, because CommonConfig is shared by
		// later tests.
		String saved = CommonConfig.instance().getInstallDir();
		CommonConfig.instance().setInstallDir(install.getPath());
		try {
			select(png("a.png", 120, 80));
			basic("png", out.getPath());
			Object adv = page("advancedPage2");
			trigger(adv, "actionSepia");
			// The Sepia action adds exactly one processing step.
			assertEquals(1, ui.getConvertParameters().processingParams.lProcessings.size());
			// The save dialog's reply puts the configuration in the filters folder, where the
			// presets dialog looks.
			QDialog.answers.add(new File(install, "filters/Old_sepia.cnv").getPath());
			trigger(ui, "actionsaveConfig");
			// the effect removed, then the preset brings the sepia back
			((QListWidget) f(adv, "listEffects")).setCurrentRow(0);
			((QPushButton) f(adv, "butDel")).clicked.emit(true);
			assertEquals(0, ui.getConvertParameters().processingParams.lProcessings.size());
			// The presets dialog fills its list asynchronously, so the handler waits for the one
			// row before selecting it, clicking it and accepting.
			QDialog.answers.add((Consumer<QDialog>) d -> {
				com.lanvevex.commons.ui.thumbview.ThumbView list = (com.lanvevex.commons.ui.thumbview.ThumbView) f(d, "listConfigs");
				until(() -> list.model() != null && list.model().rowCount(null) == 1, 5000);
				list.selectionModel().setCurrentIndex(list.model().index(0, 0), com.trolltech.qt.gui.QItemSelectionModel.SelectionFlag.SelectCurrent);
				list.clicked.emit(list.model().index(0, 0));
				d.accept();
			});
			trigger(ui, "actionshowPresetsConfig");
			assertEquals("sepia", ui.getConvertParameters().processingParams.lProcessings.get(0).getName());
			start();
			BufferedImage o = read(new File(out, "a.png"));
			// For 120 x 80 = 9600 pixels, more than 8640 must read as sepia.
			assertTrue(sepiaLike(o) > o.getWidth() * o.getHeight() * 9 / 10);
		} finally {
			CommonConfig.instance().setInstallDir(saved);
		}
	}

	@Test
	public void watermarkPage() throws Exception {
		File a = png("a.png", 300, 200);
		select(a);
		basic("png", out.getPath());
		start();
		// Output without the watermark page, to compare with the marked run.
		BufferedImage plain = read(new File(out, "a.png"));
		Object wp = page("watermarkPage");
		((QGroupBox) f(wp, "groupWatermark")).setChecked(true);
		((QLineEdit) f(f(wp, "paramsWatermark"), "edtText")).setText("COPYRIGHT");
		File out2 = tmp.newFolder("out2");
		basic("png", out2.getPath());
		start();
		BufferedImage marked = read(new File(out2, "a.png"));
		int diff = 0;
		for (int y = 0; y < 200; y++) for (int x = 0; x < 300; x++) if (plain.getRGB(x, y) != marked.getRGB(x, y)) diff++;
		// More than 30 pixels must differ for the text to count as drawn.
		assertTrue("text pixels " + diff, diff > 30);
		// the Effects page's watermark draws its text too: with and without text, on the same path
		((QGroupBox) f(wp, "groupWatermark")).setChecked(false);
		Object adv = page("advancedPage2");
		trigger(adv, "actionWatermark");
		// Two runs with the same effect, without text and with text, so only the text can account
		// for the pixels that differ.
		BufferedImage[] effect = new BufferedImage[2];
		for (int k = 0; k < 2; k++) {
			((QLineEdit) f(((QStackedWidget) f(adv, "paramsEffects")).currentWidget(), "edtText")).setText(k == 0 ? "" : "COPYRIGHT");
			File o = tmp.newFolder("effect" + k);
			basic("png", o.getPath());
			start();
			effect[k] = read(new File(o, "a.png"));
		}
		diff = 0;
		for (int y = 0; y < 200; y++) for (int x = 0; x < 300; x++) if (effect[0].getRGB(x, y) != effect[1].getRGB(x, y)) diff++;
		assertTrue("effect text pixels " + diff, diff > 30);
	}

	@Test
	public void pdfAlbum() throws Exception {
		select(png("a.png", 80, 60), png("b.png", 80, 60), png("c.png", 80, 60));
		basic("png", out.getPath());
		Object pdf = page("pdfPage");
		((QGroupBox) f(pdf, "groupBoxDoPDF")).setChecked(true);
		// Ticking the group box turns the album option on in the window's parameters.
		assertTrue(ui.getConvertParameters().pdfParams.doPDFAlbum);
		File album = new File(out, "album.pdf");
		// The reply to the dialog that asks where to save the album.
		QDialog.answers.add(album.getPath());
		start();
		try (org.apache.pdfbox.pdmodel.PDDocument d = org.apache.pdfbox.pdmodel.PDDocument.load(album)) {
			assertTrue(d.getNumberOfPages() >= 1);
		}
	}

	@Test
	public void animatedGif() throws Exception {
		select(png("a.png", 30, 20), png("b.png", 30, 20), png("c.png", 30, 20));
		basic("gif", out.getPath());
		((QCheckBox) f(chooser(), "chkIsAnimated")).setChecked(true);
		QDialog.answers.add(new File(out, "anim.gif").getPath());
		start();
		javax.imageio.stream.ImageInputStream iis = ImageIO.createImageInputStream(new File(out, "anim.gif"));
		javax.imageio.ImageReader r = ImageIO.getImageReaders(iis).next();
		r.setInput(iis);
		// One frame for each of the three inputs.
		assertEquals(3, r.getNumImages(true));
	}

	@Test
	public void postscriptInputThroughGhostscript() throws Exception {
		File ps = new File(tmp.getRoot(), "two.ps");
		java.nio.file.Files.write(ps.toPath(), ("%!PS\n/Helvetica findfont 40 scalefont setfont\n"
				+ "100 400 moveto (one) show showpage\n100 400 moveto (two) show showpage\n").getBytes());
		// Ghostscript is configured when the first PostScript file is added (~/.gsprofile on a Mac)
		String home = System.getProperty("user.home");
		// A fresh home has no Ghostscript profile, so adding the first PostScript file opens the
		// configuration dialog.
		System.setProperty("user.home", tmp.newFolder("home").getPath());
		try {
			// First reply to the file dialog, second to the Ghostscript dialog, which is pointed
			// at /usr/bin and confirmed.
			QDialog.answers.add(Arrays.asList(ps.getPath()));
			QDialog.answers.add((Consumer<QDialog>) d -> {
				((com.lanvevex.commons.ui.DirectoryChooser) f(d, "directoryChooser")).setDirectory("/usr/bin");
				((QPushButton) f(d, "okButton")).clicked.emit(true);
			});
			trigger(f(ui.selector, "addDelWidget"), "actionAddFiles");
			until(() -> ui.selector.selection().size() == 1, 5000);
			((QPushButton) f(ui.selector, "butNext")).clicked.emit(true);
			basic("png", out.getPath());
			start();
			// gs prints no "Page N" lines for a PostScript file, so its first page is the output
			assertTrue(read(new File(out, "two.png")).getWidth() > 100);
		} finally {
			System.setProperty("user.home", home);
		}
	}

	@Test
	public void previewQualityPreviewAndSizeEstimate() throws Exception {
		File a = png("a.png", 300, 200);
		select(a);
		basic("jpg", out.getPath());
		ui.selector.selectStack.listSelection.setCurrentPath(a.getPath());
		ui.selector.onSelectionChanged(null, null);
		// Waits until the preview shows a and its inner pixmap is set.
		until(() -> a.getPath().equals(ui.getCurrentPreviewFilename()) && f(f(f(ui, "preview"), "preview"), "pixmap") != null, 5000);
		assertNotNull(f(f(f(ui, "preview"), "preview"), "pixmap"));
		// the size dock: before and after sizes
		QLabel est = (QLabel) f(f(ui, "sizecompare"), "lblEstimated");
		// The estimate is read only once it has two lines and no longer says it is still
		// estimating.
		until(() -> est.text().contains("\n") && !est.text().contains(T.tr("Estimating")), 8000);
		assertTrue(est.text(), est.text().startsWith(T.tr("After")));
		// pause and resume
		ui.converter.pauseOrResumeEstimation();
		assertTrue(ComputationControl.getInstance().isEstimationPaused());
		ui.converter.pauseOrResumeEstimation();
		assertFalse(ComputationControl.getInstance().isEstimationPaused());
		// the quality preview: original beside converted
		QDialog.answers.add((Consumer<QDialog>) d -> { });
		((com.lanvevex.converter.previewimage.ImagePreview) f(ui, "preview")).on_qualitypreview_clicked();
	}

	@Test
	public void outputFolderClean() throws Exception {
		select(png("a.png", 20, 20));
		basic("jpg", out.getPath());
		start();
		File keep = new File(out, "notes.txt");
		keep.createNewFile();
		QDialog.answers.add(QMessageBox.StandardButton.Yes);
		((QPushButton) f(page("basicPage"), "butCleanDirectory")).clicked.emit(true);
		// Cleaning removes the converted a.jpg and keeps notes.txt, which the run did not write.
		assertEquals(Arrays.asList("notes.txt"), names(out));
	}

	@Test
	public void registerAndBuyDialogs() throws Exception {
		// Rejected answers the registration dialog, so the program stays unregistered.
		QDialog.answers.add(QDialog.DialogCode.Rejected);
		ui.register();
		ui.buy();
		assertFalse(CommonConfig.instance().isRegistered());
	}
}
