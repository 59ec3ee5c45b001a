/*
 * Checks how the mail tool splits zipped photos across messages by running it in a child JVM
 * through this class's main, with the photo paths as arguments. The child runs in the temp folder,
 * so the parent can then open photos1.zip, photos2.zip and so on there and check which single
 * entry each holds. A zero exit within 60 s is required before any zip is read.
 */
package com.lanvevex.commons.api;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lanvevex.commons.parameters.EmailParameters;
import com.lanvevex.commons.products.ProductInfo;
import com.lanvevex.converter.Main;
import com.lanvevex.converter.email.MailTool;
import com.trolltech.qt.gui.QApplication;

/** Sharing by e-mail: the mail tool's zips split by message size. */
public class MailZipJobsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void eachMailZipHoldsOnlyItsOwnFiles() throws Exception {
		// The child uses the same java and classpath, runs headless with its temp folder in the
		// test's temp folder, and starts this class's main.
		List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"-Djava.awt.headless=true", "-Djava.io.tmpdir=" + tmp.getRoot(), "-cp", System.getProperty("java.class.path"), MailZipJobsTest.class.getName()));
		// three 0.6 MB photos, mailed in messages of at most 1 MB
		Random r = new Random(1);
		for (String name : new String[] { "a.jpg", "b.jpg", "c.jpg" }) {
			byte[] b = new byte[600000];
			r.nextBytes(b);
			// Files.write returns the written path, which becomes a command-line argument of the
			// child.
			cmd.add(Files.write(new File(tmp.getRoot(), name).toPath(), b).toString());
		}
		// the zips are written in the working folder
		Process p = new ProcessBuilder(cmd).directory(tmp.getRoot()).inheritIO().start();
		// A timeout maps to -1, so a child that is still running after 60 s fails the test.
		assertEquals(0, p.waitFor(60, TimeUnit.SECONDS) ? p.exitValue() : -1);
		for (int i = 1; i <= 3; i++)
			try (ZipFile zip = new ZipFile(new File(tmp.getRoot(), "photos" + i + ".zip"))) {
				assertEquals(1, zip.size());
				// Any two 0.6 MB photos exceed 1 MB, so zip i holds only photo i: a, b, c by
				// "abc".charAt(i - 1). Each entry is named by the photo's full path.
				assertEquals(tmp.getRoot() + "/" + "abc".charAt(i - 1) + ".jpg", zip.entries().nextElement().getName());
			}
	}

	@Test
	public void aFirstPhotoOverTheLimitIsZippedAlone() throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"-Djava.awt.headless=true", "-Djava.io.tmpdir=" + tmp.getRoot(), "-cp", System.getProperty("java.class.path"), MailZipJobsTest.class.getName()));
		// a 1.2 MB photo then a 0.3 MB one, mailed in messages of at most 1 MB
		cmd.add(Files.write(new File(tmp.getRoot(), "a.jpg").toPath(), new byte[1200000]).toString());
		cmd.add(Files.write(new File(tmp.getRoot(), "b.jpg").toPath(), new byte[300000]).toString());
		Process p = new ProcessBuilder(cmd).directory(tmp.getRoot()).inheritIO().start();
		assertEquals(0, p.waitFor(60, TimeUnit.SECONDS) ? p.exitValue() : -1);
		// The zero-filled 1.2 MB photo alone is over the limit, yet it must fill photos1.zip by
		// itself.
		try (ZipFile zip = new ZipFile(new File(tmp.getRoot(), "photos1.zip"))) {
			assertEquals(1, zip.size());
			assertEquals(tmp.getRoot() + "/a.jpg", zip.entries().nextElement().getName());
		}
	}

	/** The program's side: MailTool mails the files args, zipped, one message per megabyte. */
	public static void main(String[] args) throws Exception {
		QApplication.initialize(new String[0]);
		// Main.info is set before mailing.
		Main.info = ProductInfo.getContentaConverter(Main.versionCurrent, Main.isFree);
		EmailParameters params = new EmailParameters();
		params.doZip = true;
		params.doMultipleMessages = true;
		params.maxSizeMessage = 1;
		// Takes a snapshot of the live threads so that the threads the mail tool starts can be
		// told apart afterwards.
		Set<Thread> running = Thread.getAllStackTraces().keySet();
		MailTool.mailIt(Arrays.asList(args), params);
		// Joins each new non-daemon thread so that mailing finishes before System.exit. An
		// exception from main gives the parent a non-zero exit.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (!running.contains(t) && !t.isDaemon())
				t.join();
		System.exit(0);
	}
}
