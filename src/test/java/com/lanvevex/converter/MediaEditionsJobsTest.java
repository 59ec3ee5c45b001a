/*
 * Drives the video and audio editions through their window: each test builds a MainUI for one
 * edition, selects media generated through VideoAudioJobsTest.media, sets the output folder,
 * clicks a format in the chooser and starts the run. The results are read back with ffprobe, which
 * checks frame rates, container formats, tags and attached cover pictures. window() sets the
 * static Main.info before the window is built, so the edition is chosen anew before each MainUI is
 * created.
 */
package com.lanvevex.converter;

import standin.launcher.MacStart;

import static com.lanvevex.converter.VideoAudioJobsTest.field;
import static com.lanvevex.converter.VideoAudioJobsTest.media;
import static com.lanvevex.converter.VideoAudioJobsTest.select;
import static com.lanvevex.converter.VideoAudioJobsTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.T;
import com.lanvevex.commons.products.ProductInfo;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QListWidget;

/**
 * The format choice of the video and audio editions, from their window as a user makes it.
 */
public class MediaEditionsJobsTest {
	static {
		MacStart.prepare();
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Qt is initialized once for the class; every window after that uses the same install folder.
	 */
	@BeforeClass
	public static void install() {
		QApplication.initialize(new String[0]);
		CommonConfig.instance().setInstallDir(new File("stubs/install").getAbsolutePath());
	}

	private static MainUI window(ProductInfo edition) {
		// Set first: the next line reads the settings under this edition's registryDir, and the
		// language found there chooses the texts loaded after it.
		Main.info = edition;
		CommonConfig.instance().readProperties(Main.info.registryDir, Main.versionCurrent);
		T.loadProperties(CommonConfig.instance().language());
		MainUI ui = new MainUI();
		ui.show();
		return ui;
	}

	/** Clicks a format in the chooser's list of the basic page. */
	private static void chooseFormat(MainUI ui, String list, String format) throws Exception {
		// The chooser is reached through the converter's pageHolder and basic page; the list's
		// field name is passed in, since video formats are picked in listWidgetFormatDevices and
		// audio ones in listWidgetFormats.
		Object chooser = field(field(field(ui.converter, "pageHolder"), "basicPage"), "multimediachooser");
		QListWidget formats = (QListWidget) field(chooser, list);
		// Selects only the item whose text matches exactly and clears every other; a format
		// missing from the list leaves nothing selected.
		for (int i = 0; i < formats.count(); i++)
			formats.item(i).setSelected(format.equals(formats.item(i).text()));
	}

	private static String probe(File f, String entries) throws Exception {
		// An empty or missing output fails here with its path, rather than later on ffprobe's
		// error text.
		assertTrue(f.getPath(), f.length() > 0);
		// Errors go into the same stream, so a failure shows in the returned text the asserts
		// print; the whole output is read before waitFor, and the exit status is not checked.
		Process p = new ProcessBuilder("/usr/bin/ffprobe", "-v", "error", "-show_entries", entries, "-of",
				"compact", f.getPath()).redirectErrorStream(true).start();
		String s = new String(p.getInputStream().readAllBytes());
		p.waitFor();
		return s;
	}

	@Test
	public void untouchedVideoPresetKeepsEachFrameRate() throws Exception {
		MainUI ui = window(ProductInfo.getContentaVideoConverter(Main.versionCurrent, Main.isFree));
		// Two sources at different rates, 25 and 15 frames per second; MP4 is picked with the
		// preset untouched, and each output must keep its own rate, not one shared value.
		String a = media(tmp.getRoot(), "a.avi", "-f", "lavfi", "-i", "testsrc=duration=1:size=160x120:rate=25");
		String b = media(tmp.getRoot(), "b.avi", "-f", "lavfi", "-i", "testsrc=duration=1:size=160x120:rate=15");
		File out = tmp.newFolder("out");
		select(ui, Arrays.asList(a, b));
		ui.converter.setDirectory(out.getPath());
		chooseFormat(ui, "listWidgetFormatDevices", "MP4");
		start(ui);
		assertTrue(probe(new File(out, "a.mp4"), "stream=r_frame_rate").contains("r_frame_rate=25/1"));
		assertTrue(probe(new File(out, "b.mp4"), "stream=r_frame_rate").contains("r_frame_rate=15/1"));
	}

	@Test
	public void audioEditionWritesTheChosenFormatWithTheTypedTags() throws Exception {
		MainUI ui = window(ProductInfo.getContentaAudioConverter(Main.versionCurrent, Main.isFree));
		String one = media(tmp.getRoot(), "tone1.flac", "-f", "lavfi", "-i", "sine=duration=1");
		String two = media(tmp.getRoot(), "tone2.wav", "-f", "lavfi", "-i", "sine=frequency=880:duration=1");
		File out = tmp.newFolder("out");
		select(ui, Arrays.asList(one, two));
		ui.converter.setDirectory(out.getPath());
		QLineEdit[] tags = (QLineEdit[]) field(field(field(ui.converter, "pageHolder"), "musicPage"), "edits");
		// Index 1 is the artist and index 2 the album, as the probe below checks.
		tags[1].setText("Ann Example");
		tags[2].setText("Harbour");
		// Each format is a separate run over both files into the same folder, so the loop makes
		// four outputs.
		for (String format : new String[] { "MP3", "OGG" }) {
			chooseFormat(ui, "listWidgetFormats", format);
			start(ui);
			for (String name : new String[] { "tone1", "tone2" }) {
				// Vorbis comments are the OGG stream's tags, in capitals
				String probe = probe(new File(out, name + "." + format.toLowerCase()),
						"format=format_name:format_tags=artist,album:stream_tags=artist,album").toLowerCase();
				// Lowercased above, so tag names and values compare alike in MP3 and OGG whatever
				// their case.
				assertTrue(probe, probe.contains("format_name=" + format.toLowerCase()));
				assertTrue(probe, probe.contains("artist=ann example") && probe.contains("album=harbour"));
			}
		}
		assertEquals(6, CommonConfig.instance().nbFiles());
	}

	@Test
	public void customOggOfAFlacWithACoverKeepsOnlyTheAudioAndTakesTheTypedTags() throws Exception {
		MainUI ui = window(ProductInfo.getContentaAudioConverter(Main.versionCurrent, Main.isFree));
		// A one-frame red picture, muxed into the FLAC below as an attached picture, along with
		// old artist and album tags that the typed ones must replace.
		String cover = media(tmp.getRoot(), "cover.png", "-f", "lavfi", "-i", "color=c=red:s=32x32", "-frames:v", "1");
		String tone = media(tmp.getRoot(), "tone.flac", "-f", "lavfi", "-i", "sine=duration=1", "-i", cover, "-map", "0",
				"-map", "1", "-disposition:v", "attached_pic", "-metadata", "artist=Old", "-metadata", "album=Before");
		File out = tmp.newFolder("out");
		select(ui, Arrays.asList(tone));
		ui.converter.setDirectory(out.getPath());
		QLineEdit[] tags = (QLineEdit[]) field(field(field(ui.converter, "pageHolder"), "musicPage"), "edits");
		tags[1].setText("Ann Example");
		tags[2].setText("Harbour");
		chooseFormat(ui, "listWidgetFormats", "OGG");
		QComboBox profiles = (QComboBox) field(field(field(field(ui.converter, "pageHolder"), "basicPage"),
				"multimediachooser"), "listChoice");
		// Picking OGG for this file leaves the profile chooser on Custom, the case this test
		// covers.
		assertEquals("Custom", profiles.currentText());
		start(ui);
		String probe = probe(new File(out, "tone.ogg"),
				"stream=codec_type:stream_disposition=attached_pic:stream_tags=artist,album").toLowerCase();
		// The cover the program copies into the tags shows as an attached picture, not a played stream
		String played = probe.replaceAll("(?m)^.*attached_pic=1.*\n?", "").trim();
		assertTrue(probe, played.matches("stream\\|codec_type=audio\\|[^\n]*") && played.contains("artist=ann example")
				&& played.contains("album=harbour"));
	}

	@Test
	public void typedTagsReachAnAc3SourceAndEmptyFieldsKeepTheCover() throws Exception {
		String ac3 = media(tmp.getRoot(), "a.ac3", "-f", "lavfi", "-i", "sine=duration=1");
		String cover = media(tmp.getRoot(), "cover.png", "-f", "lavfi", "-i", "color=c=red:s=32x32", "-frames:v", "1");
		String flac = media(tmp.getRoot(), "b.flac", "-f", "lavfi", "-i", "sine=duration=1", "-i", cover, "-map", "0",
				"-map", "1", "-disposition:v", "attached_pic");
		File out = tmp.newFolder("out");
		// the library reads no tags from an AC3 source: the typed artist is written all the same;
		// with every field left empty, the file's own cover is still copied
		for (String[] run : new String[][] { { ac3, "Ann Example" }, { flac, "" } }) {
			// A new window for each run, closed afterwards, so the typed field of one run does not
			// carry into the next.
			MainUI ui = window(ProductInfo.getContentaAudioConverter(Main.versionCurrent, Main.isFree));
			select(ui, Arrays.asList(run[0]));
			ui.converter.setDirectory(out.getPath());
			((QLineEdit[]) field(field(field(ui.converter, "pageHolder"), "musicPage"), "edits"))[1].setText(run[1]);
			chooseFormat(ui, "listWidgetFormats", "MP3");
			start(ui);
			ui.close();
		}
		assertTrue(probe(new File(out, "a.mp3"), "stream_tags=artist:format_tags=artist").toLowerCase().contains("ann example"));
		assertTrue(probe(new File(out, "b.mp3"), "stream=codec_type:stream_disposition=attached_pic").contains("attached_pic=1"));
	}
}
