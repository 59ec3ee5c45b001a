/*
 * Drives the metadata viewer's main window on a live Qt event loop. Files and folders are added
 * through the selector's actions, and private fields of MainUI and its widgets are read by
 * reflection. Each test then pumps events until the file list, the thumbnail preview and the
 * metadata docks update. Dialogs get their answers from QDialog.answers, filled before each action
 * is triggered. Class setup initializes QApplication once and points the config at stubs/install
 * and a class-level temporary folder. The global format arrays and temp folder are put back
 * afterwards, and each test opens a fresh window and waits for the preview to settle before
 * closing it.
 */
package com.lanvevex.metadataviewer;

import standin.launcher.MacStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.DynamicConfig;
import com.lanvevex.commons.api.ConvertAPI;
import com.lanvevex.commons.api.ExternalAPI;
import com.lanvevex.commons.metadata.MetadataMap;
import com.lanvevex.commons.ui.metadataviewer.MetadataViewer;
import com.lanvevex.commons.ui.select.AddDeleteWidget;
import com.lanvevex.commons.ui.select.SelectionView;
import com.lanvevex.commons.util.FileUtil;
import com.lanvevex.commons.util.Util;
import com.lanvevex.metadataviewer.previewimage.ImagePreview;
import com.lanvevex.metadataviewer.selection.SelectWidget;
import com.trolltech.qt.core.QAbstractItemModel;
import com.trolltech.qt.core.QMimeData;
import com.trolltech.qt.core.QPoint;
import com.trolltech.qt.core.QUrl;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QDropEvent;
import com.trolltech.qt.gui.QImage;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QMenu;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QPushButton;

/**
 * The metadata viewer's jobs through its own window (MainUI), as on macOS with the install folder
 * stubs/install (exiftool).
 */
public class MetadataViewerJobsTest {
	static {
		// Runs in the static initializer, so before the JUnit rules and the @BeforeClass setup.
		MacStart.prepare();
	}

	/**
	 * Per-test folder for the images each test writes.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Shared by all tests as the program's temp folder, set in start.
	 */
	@ClassRule
	public static TemporaryFolder temp = new TemporaryFolder();

	private MainUI ui;
	private SelectionView list;

	/**
	 * Copies of the global ConvertAPI format arrays, put back in stop.
	 */
	private static String[] formats, exts;
	private static String tempFolder;

	@BeforeClass
	public static void start() {
		// The tests expect the macOS behaviour and fail here on any other system.
		assertTrue(Util.isMac());
		// QApplication must exist before any widget is built; it is initialized once for all
		// tests.
		QApplication.initialize(new String[0]);
		CommonConfig.instance().setInstallDir(new File("stubs/install").getAbsolutePath());
		// The previous temp folder is kept so stop can restore it.
		tempFolder = CommonConfig.instance().tempFolder();
		CommonConfig.instance().setTempFolder(temp.getRoot().getPath());
		formats = ConvertAPI.formatAppearance;
		exts = ConvertAPI.formatExt;
		new Main().readProperties();
	}

	/** The product's output formats and the temp folder are global: they go back for other tests. */
	@AfterClass
	public static void stop() {
		ConvertAPI.formatAppearance = formats;
		ConvertAPI.formatExt = exts;
		CommonConfig.instance().setTempFolder(tempFolder);
	}

	@Before
	public void window() throws Exception {
		// Empties the stored path list before each window is built.
		DynamicConfig.instance().setPaths(new ArrayList<String>());
		// Drops answers left over by an earlier test, so a dialog in this test can't take them.
		QDialog.answers.clear();
		ui = new MainUI();
		ui.show();
		// The file list is the private fileList field of the private selector field; both are read
		// by reflection.
		list = (SelectionView) field(field(ui, "selector"), "fileList");
	}

	@After
	public void close() throws Exception {
		// lets a thumbnail still loading finish before the files go
		ImagePreview preview = (ImagePreview) field(ui, "preview");
		// Waits for the preview's current index to reach 1, the same state the thumbnail test
		// waits for.
		waitFor(() -> preview.currentIndex() == 1);
		ui.close();
	}

	/**
	 * getDeclaredField does not search superclasses, so the name must be declared on the object's
	 * runtime class.
	 */
	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/**
	 * Pumps Qt events until the condition holds or 20 s pass; asynchronous adding only progresses
	 * while events are processed. The last assertion reports a timeout.
	 */
	private static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 20000;
		while (!cond.getAsBoolean() && System.currentTimeMillis() < end)
			QApplication.processEvents(20);
		assertTrue("timed out", cond.getAsBoolean());
	}

	/**
	 * Writes a w×h solid red image at rel under the per-test folder and gives its path. Qt picks
	 * the file format from the extension, and parent folders are created so rel may contain
	 * subfolders.
	 */
	private String image(String rel, int w, int h) {
		File f = new File(tmp.getRoot(), rel);
		f.getParentFile().mkdirs();
		QImage img = new QImage(w, h, QImage.Format.Format_RGB32);
		img.fill(QColor.red.rgb());
		assertTrue(img.save(f.getPath()));
		return f.getPath();
	}

	/**
	 * File names of the list, sorted, so assertions don't depend on the order in which files
	 * arrive.
	 */
	private List<String> names() {
		List<String> l = new ArrayList<String>();
		for (String p : list.selection())
			l.add(new File(p).getName());
		java.util.Collections.sort(l);
		return l;
	}

	private AddDeleteWidget buttons() throws Exception {
		return (AddDeleteWidget) field(field(ui, "selector"), "addDelWidget");
	}

	/**
	 * Fires a QAction held in a private field of the add/delete widget, as a menu click would.
	 */
	private void trigger(String action) throws Exception {
		((QAction) field(buttons(), action)).trigger();
	}

	@Test
	public void addsFilesFoldersRecursivelyAndDropped() throws Exception {
		String a = image("a.jpg", 40, 30);
		image("b.png", 40, 30);
		image("sub/c.jpg", 40, 30);
		String d = image("drop/d.png", 40, 30);
		new File(tmp.getRoot(), "notes.txt").createNewFile();

		// One answer per dialog: a list of paths for the file chooser, a folder path for the
		// folder chooser.
		QDialog.answers.add(Arrays.asList(a));
		trigger("actionAddFiles");
		waitFor(() -> list.selection().size() == 1);

		// Non-recursive folder add finds a.jpg and b.png but not notes.txt. Since a.jpg is already
		// listed, the count goes from 1 to 2, not 3.
		QDialog.answers.add(tmp.getRoot().getPath());
		trigger("actionAddFolder");
		waitFor(() -> list.selection().size() == 2);
		assertEquals(Arrays.asList("a.jpg", "b.png"), names());

		QDialog.answers.add(tmp.getRoot().getPath());
		// The recursive add also reaches sub/c.jpg and drop/d.png without repeating a and b,
		// giving 4.
		trigger("actionAddFolderRecursively");
		waitFor(() -> list.selection().size() == 4);
		assertEquals(Arrays.asList("a.jpg", "b.png", "c.jpg", "d.png"), names());

		trigger("actionClearAll");
		waitFor(() -> list.selection().isEmpty());
		QMimeData mime = new QMimeData();
		mime.setUrls(Arrays.asList(QUrl.fromLocalFile(d), QUrl.fromLocalFile(new File(tmp.getRoot(), "sub").getPath())));
		// The dropped file d.png and the folder sub, which gives c.jpg, leave 2 rows.
		list.dropEvent(new QDropEvent(new QPoint(5, 5), new Qt.DropActions(Qt.DropAction.CopyAction), mime,
				new Qt.MouseButtons(Qt.MouseButton.LeftButton), new Qt.KeyboardModifiers(0)));
		waitFor(() -> list.selection().size() == 2);
		assertEquals(Arrays.asList("c.jpg", "d.png"), names());
	}

	@Test
	public void tickedRowsMoveDownTogetherAndAnAddedFolderIsOfferedAgain() throws Exception {
		String a = image("r/a.png", 8, 8), b = image("r/b.png", 8, 8), c = image("r/c.png", 8, 8);
		QDialog.answers.add(Arrays.asList(a, b, c));
		trigger("actionAddFiles");
		waitFor(() -> list.selection().size() == 3);
		QAbstractItemModel m = list.model();
		for (int i = 0; i < 2; i++)
			m.setData(m.index(i, 0), Qt.CheckState.Checked.value(), Qt.ItemDataRole.CheckStateRole);
		((QPushButton) field(buttons(), "butMoveDown")).click();
		assertEquals(Arrays.asList(c, a, b), list.selection());

		// The folder of s/d.png must, once added, appear among the submenu entries of the
		// add-folder menu.
		String folder = new File(image("s/d.png", 8, 8)).getParent();
		QDialog.answers.add(folder);
		trigger("actionAddFolder");
		waitFor(() -> list.selection().size() == 4);
		List<String> recent = new ArrayList<String>();
		// Collects the text of every submenu action under the add-folder menu.
		for (QAction act : ((QMenu) field(buttons(), "menuAddFolder")).actions())
			if (act.menu() != null)
				for (QAction folderAction : act.menu().actions())
					recent.add(folderAction.text());
		assertTrue(recent.toString(), recent.contains(folder));
	}

	@Test
	public void folderScanGoesOnPastABatch() throws Exception {
		// files reach the list in batches of 100 during a scan; the progress dialog stays open
		for (int i = 0; i < 120; i++)
			image("many/" + (i % 2) + "/" + i + ".png", 4, 4);
		QDialog.answers.add(tmp.getRoot().getPath());
		trigger("actionAddFolderRecursively");
		waitFor(() -> list.selection().size() == 120);
	}

	@Test
	public void listShowsNameTypeAndSize() throws Exception {
		String a = image("photo.png", 64, 48);
		QDialog.answers.add(Arrays.asList(a));
		trigger("actionAddFiles");
		waitFor(() -> list.selection().size() == 1);
		QAbstractItemModel m = list.model();
		// Three columns: path, type and size.
		assertEquals(3, m.columnCount(null));
		// Column 0 shows the path as FileUtil.getFriendlyPath gives it with 84.
		assertEquals(FileUtil.getFriendlyPath(a, 84), m.data(m.index(0, 0), Qt.ItemDataRole.DisplayRole));
		assertEquals("PNG", m.data(m.index(0, 1), Qt.ItemDataRole.DisplayRole));
		// the size as exiftool gives it when adding, e.g. "181 bytes"
		assertEquals(new File(a).length() + " bytes", m.data(m.index(0, 2), Qt.ItemDataRole.DisplayRole));
	}

	@Test
	public void selectingShowsThumbnail() throws Exception {
		String a = image("a.jpg", 300, 200);
		String b = image("b.jpg", 120, 240);
		QDialog.answers.add(Arrays.asList(a, b));
		trigger("actionAddFiles");
		waitFor(() -> list.selection().size() == 2);
		// The preview holds a QLabel field also named preview, whose pixmap is the thumbnail.
		ImagePreview preview = (ImagePreview) field(ui, "preview");
		QLabel label = (QLabel) field(preview, "preview");
		// the first row is selected on adding
		waitFor(() -> a.equals(preview.getPath()) && preview.currentIndex() == 1 && label.pixmap() != null);
		// Moves to b, which is 120×240, so its thumbnail must be taller than wide, unlike the
		// 300×200 a.
		list.selectNext();
		waitFor(() -> b.equals(preview.getPath()) && preview.currentIndex() == 1);
		waitFor(() -> label.pixmap() != null && label.pixmap().height() > label.pixmap().width());
	}

	@Test
	public void docksShowTagsByGroupReadInOneBatch() throws Exception {
		String a = image("tagged.jpg", 80, 60);
		String b = image("other.jpg", 80, 60);
		// Writes one EXIF, one IPTC and one XMP tag into a only; the call must give 0 before the
		// files are added.
		assertEquals(0, ExternalAPI.executeExifTool("-overwrite_original -EXIF:Artist=\"Ann Example\" "
				+ "-IPTC:City=Lund -XMP:Title=\"Harbour view\" \"" + a + "\""));
		QDialog.answers.add(Arrays.asList(a, b));
		trigger("actionAddFiles");
		waitFor(() -> list.selection().size() == 2);
		MetadataViewer viewer = (MetadataViewer) field(ui, "metadataViewer");
		@SuppressWarnings("unchecked")
		Map<String, MetadataMap> cache = (Map<String, MetadataMap>) field(viewer, "hmMetadatas");
		// After adding, the viewer's private map holds metadata keyed by each file's path.
		assertTrue(cache.keySet().containsAll(Arrays.asList(a, b)));

		// field0 turns the checked exception into an unchecked one so the reflection call can run
		// inside the lambda.
		waitFor(() -> ((QAbstractItemModel) field0(viewer, "model")).rowCount(null) > 0);
		// the toolbar's group button offers the file's groups; a chosen group shows its rows alone
		QPushButton button = (QPushButton) field(field(viewer, "toolbar"), "butMetadata");
		// The group button's menu actions, keyed by their text, which is the group name.
		Map<String, QAction> menu = new HashMap<String, QAction>();
		for (QAction action : button.menu().actions())
			menu.put(action.text(), action);
		assertTrue(menu.keySet().toString(), menu.keySet().containsAll(Arrays.asList("File", "EXIF", "IPTC", "XMP")));
		// Each row: group, tag name, expected value.
		String[][] tags = { { "EXIF", "Artist", "Ann Example" }, { "IPTC", "City", "Lund" }, { "XMP", "Title", "Harbour view" } };
		for (String[] tag : tags) {
			menu.get(tag[0]).trigger();
			QAbstractItemModel m = (QAbstractItemModel) field(viewer, "model");
			// Tag name (column 0) to value (column 1) for the rows shown for the chosen group.
			Map<String, String> shown = new HashMap<String, String>();
			for (int r = 0; r < m.rowCount(null); r++)
				shown.put((String) m.data(m.index(r, 0), Qt.ItemDataRole.DisplayRole),
						(String) m.data(m.index(r, 1), Qt.ItemDataRole.DisplayRole));
			// Only the chosen group's tag may show. With EXIF chosen, Artist has its value, while
			// City and Title give null.
			for (String[] other : tags)
				assertEquals(tag[0] + " " + shown, other == tag ? tag[2] : null, shown.get(other[1]));
		}
	}

	@Test
	public void tagsOfTheLastOfManyFilesStayWithIt() throws Exception {
		List<String> paths = new ArrayList<String>();
		// 101 files, p000 to p100, of which only the last gets a tag.
		for (int i = 0; i <= 100; i++)
			paths.add(image(String.format("p%03d.jpg", i), 4, 4));
		String last = paths.get(100);
		assertEquals(0, ExternalAPI.executeExifTool("-overwrite_original -EXIF:Artist=Ann \"" + last + "\""));
		QDialog.answers.add(paths);
		trigger("actionAddFiles");
		MetadataViewer viewer = (MetadataViewer) field(ui, "metadataViewer");
		@SuppressWarnings("unchecked")
		Map<String, MetadataMap> cache = (Map<String, MetadataMap>) field(viewer, "hmMetadatas");
		// The wait covers all 101 paths, so the single-file packet must be read as well.
		waitFor(() -> cache.keySet().containsAll(paths));
		// exiftool reads them in a packet of 100 and one of a single file
		assertEquals("Ann", cache.get(last).get("EXIF", "Artist").value);
		// The untagged first file must not get the last file's Artist.
		assertEquals(null, cache.get(paths.get(0)).get("EXIF", "Artist"));
	}

	@Test
	public void clearingTheListClearsTheTags() throws Exception {
		QDialog.answers.add(Arrays.asList(image("a.jpg", 40, 30)));
		trigger("actionAddFiles");
		MetadataViewer viewer = (MetadataViewer) field(ui, "metadataViewer");
		// The viewer must show the added file's tags before the list is cleared.
		waitFor(() -> ((QAbstractItemModel) field0(viewer, "model")).rowCount(null) > 0);
		trigger("actionClearAll");
		waitFor(() -> list.selection().isEmpty());
		assertEquals(0, ((QAbstractItemModel) field(viewer, "model")).rowCount(null));
	}

	/**
	 * Same as field, but unchecked, so it can be called from a BooleanSupplier.
	 */
	private static Object field0(Object o, String name) {
		try {
			return field(o, name);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void menusOfTheFreeBuild() throws Exception {
		List<String> titles = new ArrayList<String>();
		QAction premium = null, language = null;
		// Records each top-level menu title and keeps the PREMIUM menu. The menu with more than 5
		// actions is taken as the language menu.
		for (QAction a : ui.menuBar().actions()) {
			titles.add(a.menu().title());
			if ("&PREMIUM".equals(a.menu().title()))
				premium = a;
			if (a.menu().actions().size() > 5)
				language = a;
		}
		// The free build has four menus, with PREMIUM second and holding 3 actions.
		assertEquals(4, titles.size());
		assertEquals("&PREMIUM", titles.get(1));
		assertNotNull(premium);
		assertEquals(3, premium.menu().actions().size());
		// English and the ten other languages the product offers
		assertEquals(11, language.menu().actions().size());

		// a language change asks for a restart
		String before = CommonConfig.instance().language();
		// Picks a language other than the current one: index 0 when the current is fr, else index
		// 2.
		QAction other = language.menu().actions().get("fr".equals(before) ? 0 : 2);
		// Ok is queued for the message box; the empty queue afterwards shows the box took it.
		QDialog.answers.add(QMessageBox.StandardButton.Ok);
		other.trigger();
		assertTrue(QDialog.answers.isEmpty());
		assertFalse(before.equals(CommonConfig.instance().language()));
		// Puts the language back for later tests.
		CommonConfig.instance().setLanguage(before);
	}

	@Test
	public void refusesFilesItDoesNotAccept() throws Exception {
		String txt = new File(tmp.getRoot(), "readme.txt").getPath();
		new File(txt).createNewFile();
		String pdf = new File(tmp.getRoot(), "doc.pdf").getPath();
		new File(pdf).createNewFile();
		String ok = image("ok.png", 20, 20);
		SelectWidget selector = (SelectWidget) field(ui, "selector");
		// isAccepted refuses the text and the PDF file directly.
		assertFalse(selector.isAccepted(txt));
		assertFalse(selector.isAccepted(pdf));
		QMimeData mime = new QMimeData();
		mime.setUrls(Arrays.asList(QUrl.fromLocalFile(txt), QUrl.fromLocalFile(pdf), QUrl.fromLocalFile(ok)));
		list.dropEvent(new QDropEvent(new QPoint(5, 5), new Qt.DropActions(Qt.DropAction.CopyAction), mime,
				new Qt.MouseButtons(Qt.MouseButton.LeftButton), new Qt.KeyboardModifiers(0)));
		waitFor(() -> list.selection().size() == 1);
		// More event processing after the first arrival lets any late addition show before the
		// exact list is checked.
		QApplication.processEvents(200);
		assertEquals(Arrays.asList(ok), list.selection());
	}
}
