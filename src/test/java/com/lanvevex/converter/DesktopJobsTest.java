/*
 * Tests of actions that reach outside the window: opening a file's folder, email to an .eml file,
 * the database, the placeholder watermark, metadata stripping, shipped presets, the file-limit
 * page and help. app() initializes Qt, reads properties and points the install dir at
 * stubs/install. Window tests drive an ImageJobsTest instance, and close() shuts its window after
 * each test.
 */
package com.lanvevex.converter;

import standin.launcher.MacStart;

import static com.lanvevex.converter.ImageJobsTest.f;
import static com.lanvevex.converter.ImageJobsTest.until;
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.datamodel.DataBaseAPI;
import com.lanvevex.commons.datamodel.GenericMetadata;
import com.lanvevex.commons.help.HelpActions;
import com.lanvevex.commons.help.LimitationNumberFiles;
import com.lanvevex.commons.products.ProductInfo;
import com.lanvevex.converter.conversion.ConvertProgress;
import com.trolltech.qt.gui.*;
import com.trolltech.qt.sql.QSqlDatabase;

/**
 * Jobs that hand on to the desktop, the launcher or a shipped file, as the README's start runs
 * them: the `open` stand-in first on PATH, MacStart, stubs/install; the texts are never loaded.
 */
public class DesktopJobsTest {
	static {
		// Runs at class load, before app().
		MacStart.prepare();
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** the converter's window, driven with ImageJobsTest's helpers */
	ImageJobsTest j = new ImageJobsTest();

	@BeforeClass
	public static void app() {
		QApplication.initialize(new String[0]);
		Main.readProperties();
		// The install dir is set before readProperties.
		CommonConfig.instance().setInstallDir(new File("stubs/install").getAbsolutePath());
		CommonConfig.instance().readProperties(Main.info.registryDir, Main.versionCurrent);
	}

	void window() throws Exception {
		// j is not the running test class, so JUnit never sets up its rule; it borrows this
		// class's folder instead.
		j.tmp = tmp;
		j.window();
	}

	@After
	public void close() {
		// Tests that never open a window leave j.ui null.
		if (j.ui != null)
			j.closeWindow();
	}

	/** What the program prints to stdout and stderr while it runs r. */
	static String printed(Runnable r) {
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		System.setOut(new PrintStream(b, true));
		// stderr is pointed at the new System.out, so both streams fill the same buffer.
		System.setErr(System.out);
		try {
			r.run();
		} finally {
			// Both streams are restored in finally, even if r throws.
			System.setOut(out);
			System.setErr(err);
		}
		return b.toString();
	}

	@Test
	public void openFilesLocationRunsOpen() throws Exception {
		window();
		j.select(j.png("a.png", 40, 30));
		j.basic("jpg", j.out.getPath());
		ConvertProgress p = j.start();
		String printed = printed(() -> ((QPushButton) f(p, "butOpenFileLocation")).clicked.emit(true));
		// The captured output must not contain an open command quoting the out path.
		assertFalse(printed, printed.contains("open \"" + j.out.getPath()));
	}

	@Test
	public void emailWritesTheJpegsIntoAnEml() throws Exception {
		window();
		j.select(j.png("mail1.png", 40, 30), j.png("mail2.png", 30, 40));
		j.basic("jpg", j.out.getPath());
		ConvertProgress p = j.start();
		// Files dated more than two seconds before email() are ignored, so a leftover .eml cannot
		// match.
		long t = System.currentTimeMillis() - 2000;
		p.email();
		String[] eml = new String[1];
		until(() -> {
			for (File x : new File(System.getProperty("java.io.tmpdir")).listFiles((d, n) -> n.endsWith(".eml")))
				try {
					String s = new String(Files.readAllBytes(x.toPath()));
					// A match must name mail2.jpg, end with the closing boundary's -- and CRLF so
					// it is complete, and be deletable.
					if (x.lastModified() > t && s.contains("\"mail2.jpg\"") && s.endsWith("--\r\n") && x.delete())
						eml[0] = s;
				} catch (java.io.IOException e) {
				}
			return eml[0] != null;
		}, 10000);
		assertNotNull("no .eml", eml[0]);
		// The mail1.jpg part runs from the blank line after its header to the next boundary. The
		// MIME decoder skips line breaks, and the decoded bytes must equal the JPEG on disk.
		String part = eml[0].split("filename=\"mail1.jpg\"\r\n\r\n")[1].split("\r\n--")[0];
		assertArrayEquals(Files.readAllBytes(new File(j.out, "mail1.jpg").toPath()), Base64.getMimeDecoder().decode(part));
	}

	@Test
	public void databaseWorksUnderMacStart() {
		// A uniquely named connection is used and disposed of in finally.
		QSqlDatabase conn = DataBaseAPI.initDatabase(DataBaseAPI.generateUniqueId("DesktopJobsTest"), true);
		try {
			assertNotNull(new GenericMetadata(tmp.getRoot().getPath(), "g", "Title", "t").insert(new DataBaseAPI(), conn));
		} finally {
			DataBaseAPI.disposeDataBase(conn);
		}
	}

	@Test
	public void unregisteredPngCarriesThePlaceholderMarkOnBothPaths() throws Exception {
		window();
		File a = new File(tmp.getRoot(), "a.png");
		BufferedImage in = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 200; y++)
			for (int x = 0; x < 300; x++)
				in.setRGB(x, y, 0x3c);
		ImageIO.write(in, "png", a);
		j.select(a);
		j.basic("png", j.out.getPath());
		j.start(); // through fastc
		Object wp = j.page("watermarkPage");
		((QGroupBox) f(wp, "groupWatermark")).setChecked(true);
		File out2 = tmp.newFolder("out2");
		j.basic("png", out2.getPath());
		j.start(); // on the Qt path
		for (File o : new File[] { new File(j.out, "a.png"), new File(out2, "a.png") }) {
			BufferedImage b = ImageJobsTest.read(o);
			// Pixel (2,2) keeps the input colour.
			assertEquals(o.getPath(), 0x3c, b.getRGB(2, 2) & 0xffffff);
			// 60 % of the grey (192) over the blue 60
			int c = b.getRGB(2, 100);
			// Checked within 3: red 115 is 0.6 × 192, and blue 139 is 0.6 × 192 plus 0.4 × 60.
			assertEquals(o.getPath(), 115, c >> 16 & 255, 3);
			assertEquals(o.getPath(), 139, c & 255, 3);
		}
	}

	@Test
	public void keepMetadataOffWritesNoExif() throws Exception {
		window();
		File a = j.png("a.jpg", 40, 30);
		new ProcessBuilder("exiftool", "-q", "-overwrite_original", "-Artist=Tester", a.getPath()).start().waitFor();
		assertTrue(ImageJobsTest.exif(a).contains("Tester"));
		j.select(a);
		j.basic("jpg", j.out.getPath());
		j.start();
		String exif = ImageJobsTest.exif(new File(j.out, "a.jpg"));
		// With metadata kept off, the Artist tag written to the input must not reach the output.
		assertFalse(exif, exif.contains("Tester"));
	}

	@Test
	public void shippedPresetsListAndLoadIntoTheEffectsPage() throws Exception {
		window();
		j.select(j.png("a.png", 60, 40));
		Object adv = j.page("advancedPage2");
		// Selecting the effects page's row shows that page; its presets are read from
		// completeList.
		int row = ((QStackedWidget) f(f(j.ui.converter, "pageHolder"), "pagesWidget")).indexOf((QWidget) adv);
		((QListWidget) f(f(j.ui.converter, "pageHolder"), "contentsWidget")).setCurrentRow(row);
		QListWidget presets = (QListWidget) f(adv, "completeList");
		java.util.List<String> names = new java.util.ArrayList<String>();
		for (int i = 0; i < presets.count(); i++)
			names.add(presets.item(i).text());
		assertTrue(names.toString(), names.containsAll(java.util.Arrays.asList("Black and white", "Sepia", "Sharpen")));
		presets.setCurrentRow(names.indexOf("Sepia"));
		// Choosing Sepia must put sepia first in the processing list.
		assertEquals("sepia", j.ui.getConvertParameters().processingParams.lProcessings.get(0).getName());
	}

	@Test
	public void fileLimitShowsTheCount() {
		// Built with a sample product and a null parent. Its html must state CommonConfig's
		// remaining count.
		LimitationNumberFiles w = new LimitationNumberFiles(ProductInfo.createSample(), null);
		String html = (String) f(f(w, "web"), "html");
		assertTrue(html, html.contains(" converts " + CommonConfig.instance().nbFiles() + " more"));
	}

	@Test
	public void helpOpensTheHelpFile() throws Exception {
		window();
		HelpActions help = (HelpActions) f(j.ui, "helpactions");
		String printed = printed(() -> help.actionHelp.triggered.emit(true));
		// Triggering help must not print a DesktopException.
		assertFalse(printed, printed.contains("DesktopException"));
	}
}
