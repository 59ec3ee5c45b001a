/*
 * Exercises page counting of PDF and PostScript files, splitting of MPO images, the audio preset
 * list of a format and a multipart POST, all against files and a server the test builds itself. A
 * TemporaryFolder holds every file. The PDF test encrypts three blank pages, the PostScript test
 * writes its comment lines by hand, the MPO test concatenates two JPEGs, and the POST test runs a
 * JDK HttpServer on a free local port that records the raw request.
 */
package com.lanvevex.commons.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static standin.server.LocalVendor.find;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lanvevex.commons.ui.video.AudioFormatChooser;
import com.lanvevex.converter.conversion.task.ConvertTask;
import com.lanvevex.converter.conversion.task.ImagePage;
import com.sun.net.httpserver.HttpServer;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QImage;

/** Page counts of PDF and PostScript files, MPO split, audio presets by format, multipart POST. */
public class DocumentFormatsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void init() {
		// Initialized once before any test, since the QImage, QComboBox and chooser widget used
		// below need an application object.
		QApplication.initialize(new String[0]);
	}

	@Test
	public void pdfPageCountAndWrongPassword() throws Exception {
		File pdf = tmp.newFile("locked.pdf");
		PDDocument doc = new PDDocument();
		for (int i = 0; i < 3; i++)
			doc.addPage(new PDPage());
		// Owner and user passwords differ. Opening with the user password must give 3 pages, while
		// an empty password must throw IOException.
		doc.protect(new StandardProtectionPolicy("owner", "secret", new AccessPermission()));
		doc.save(pdf);
		doc.close();

		assertEquals(3, PDFAPI.GetNumberPage(pdf.getPath(), "secret"));
		try {
			// ConvertSizeEstimator passes "" and catches the IOException
			PDFAPI.GetNumberPage(pdf.getPath(), "");
			fail("wrong password read");
		} catch (IOException expected) {
		}
	}

	@Test
	public void psPageCountFromHeaderOrTrailer() throws Exception {
		File ps = tmp.newFile("two.ps");
		// The Pages 9 line sits between BeginDocument and EndDocument, inside an embedded file.
		// The expected 2 means the header's Pages 2 is the count used.
		Files.write(ps.toPath(), ("%!PS-Adobe-3.0\n%%Pages: 2\n%%EndComments\n%%Page: 1 1\n%%BeginDocument: in.eps\n%%Pages: 9\n%%EndDocument\n"
				+ "showpage\n%%Page: 2 2\nshowpage\n%%EOF\n")
				.getBytes(StandardCharsets.ISO_8859_1));
		assertEquals(2, PSAPI.GetNumberPage(ps.getPath()));

		File atend = tmp.newFile("atend.ps");
		// "(atend)" in the header defers the count to the Pages line after Trailer, which gives 3.
		Files.write(atend.toPath(), ("%!PS-Adobe-3.0\n%%Pages: (atend)\n%%EndComments\n%%Page: 1 1\nshowpage\n%%Page: 2 2\nshowpage\n%%Page: 3 3\nshowpage\n"
				+ "%%Trailer\n%%Pages: 3\n%%EOF\n").getBytes(StandardCharsets.ISO_8859_1));
		assertEquals(3, PSAPI.GetNumberPage(atend.getPath()));
		// A path with no file counts as 0 pages instead of throwing.
		assertEquals(0, PSAPI.GetNumberPage(new File(tmp.getRoot(), "none.ps").getPath()));
	}

	@Test
	public void mpoSplitsIntoItsJpegs() throws Exception {
		ByteArrayOutputStream mpo = new ByteArrayOutputStream();
		// Widths 40 and 24 differ, so the assertions can tell which view comes first.
		for (int w : new int[] { 40, 24 }) {
			BufferedImage bi = new BufferedImage(w, 20, BufferedImage.TYPE_INT_RGB);
			bi.setRGB(0, 0, 0xFF0000);
			ImageIO.write(bi, "jpg", mpo);
		}
		File f = tmp.newFile("pair.mpo");
		Files.write(f.toPath(), mpo.toByteArray());

		List<QImage> images = StereoImageAPI.loadMPO(f.getPath());
		assertEquals(2, images.size());
		assertEquals(40, images.get(0).width());
		assertEquals(24, images.get(1).width());
		// the loader of the converter shows the left view
		assertTrue(ImageAPI.isMPO(f.getPath()));
		// loadImage on an MPO yields the first view, 40 pixels wide.
		assertEquals(40, ImageAPI.loadImage(f.getPath(), false).width());

		// ConvertImage hands an MPO to convertMPOMultipage: one BMP page per view
		ConvertTask task = new ConvertTask(f.getPath(), null) {
			{
				strOut = new File(tmp.getRoot(), "pair.png").getPath();
			}

			public void perform() {
			}

			public void after() {
			}
		};
		List<ImagePage> pages = task.convertMPOMultipage(f.getPath());
		assertEquals(2, pages.size());
		assertEquals(24, new QImage(pages.get(1).in).width());
		// The second page's output name ends in .2.png, so the page number is put before the
		// extension.
		assertTrue(pages.get(1).out.endsWith(".2.png"));
	}

	@Test
	public void audioChooserListsThePresetsOfItsFormat() {
		AudioFormatChooser chooser = new AudioFormatChooser();
		chooser.setFormat("MP3");
		QComboBox profiles = null;
		// The profile combo is the one whose first item is "Custom".
		for (QComboBox c : find(chooser, QComboBox.class))
			if (c.count() > 0 && "Custom".equals(c.itemText(0)))
				profiles = c;
		List<AudioPresets> mp3 = AudioAPI.getPresetsForFormat("mp3", AudioPresets.getAll());
		assertTrue(mp3.size() > 1);
		// Custom takes index 0, so each preset sits one index later: item 1 is preset 0, and index
		// 2 selects preset 1.
		assertEquals(mp3.size() + 1, profiles.count());
		assertEquals(mp3.get(0).label, profiles.itemText(1));
		profiles.setCurrentIndex(2);
		assertEquals(mp3.get(1).params, chooser.getSelectedParams());
		// A format with no presets gives an empty list.
		assertTrue(AudioAPI.getPresetsForFormat("xyz", AudioPresets.getAll()).isEmpty());
	}

	@Test
	public void multipartPostReachesTheServer() throws Exception {
		File text = tmp.newFile("note.txt");
		Files.write(text.toPath(), "file body".getBytes(StandardCharsets.UTF_8));
		final String[] received = new String[2];
		// Port 0 lets the system pick a free port, read back later through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/up", ex -> {
			received[0] = ex.getRequestHeaders().getFirst("Content-Type");
			received[1] = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] ok = "ok".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, ok.length);
			ex.getResponseBody().write(ok);
			ex.close();
		});
		server.start();
		try {
			URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/up");
			// The array alternates field names and values. The File value becomes a file part
			// carrying its name and a text/plain type.
			InputStream in = ClientHttpRequest.post(url, new Object[] { "title", "Hello", "file", text });
			assertEquals("ok", new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} finally {
			server.stop(0);
		}
		// The boundary is the text after "boundary=" in the Content-Type; adding 9 skips that
		// 9-character marker.
		String boundary = received[0].substring(received[0].indexOf("boundary=") + 9);
		assertTrue(received[0].startsWith("multipart/form-data"));
		// Each part opens with two dashes, the boundary and CRLF, its headers end with a blank
		// line, and the body ends with CRLF; the final boundary carries two extra trailing dashes.
		assertEquals("--" + boundary + "\r\nContent-Disposition: form-data; name=\"title\"\r\n\r\nHello\r\n"
				+ "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"note.txt\"\r\n"
				+ "Content-Type: text/plain\r\n\r\nfile body\r\n--" + boundary + "--\r\n", received[1]);
	}

}
