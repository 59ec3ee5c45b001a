/*
 * Checks the converter's video, audio and slideshow work. Most tests start the real window for a
 * chosen edition, select inputs made on the spot with ffmpeg, set parameters and press Start, then
 * probe the output files with ffprobe. Qt runs on the test thread, so every wait goes through
 * pump, which spins the event loop until a condition holds or 30 s pass. The edition, the format
 * tables and the free file count live in static or shared configuration, so they are saved before
 * and restored after the class or each test. Private widgets and queues are reached by reflection
 * through field and queue.
 */
package com.lanvevex.converter;

import standin.launcher.MacStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.T;
import com.lanvevex.commons.api.AudioAPI;
import com.lanvevex.commons.api.AudioPresets;
import com.lanvevex.commons.api.ConvertAPI;
import com.lanvevex.commons.api.ConvertParams;
import com.lanvevex.commons.products.ProductInfo;
import com.lanvevex.converter.conversion.parameters.ConvertParameters;
import com.lanvevex.converter.conversion.queue.ConvertQueue;
import com.lanvevex.commons.api.MusicAPI;
import com.lanvevex.commons.api.VideoAPI;
import com.lanvevex.commons.api.VideoPresets;
import com.lanvevex.converter.conversion.queue.ConvertSizeEstimatorQueue;
import com.trolltech.qt.gui.QListWidget;
import com.lanvevex.commons.help.LimitationNumberFiles;
import com.lanvevex.commons.metadata.MetadataMap;
import com.lanvevex.converter.conversion.task.ConvertVideo;
import com.lanvevex.converter.previewimage.MultimediaPreview;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QImage;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

/**
 * The video, audio and slideshow jobs of the converter's window, in the editions that
 * contenta.properties picks (product=videoconverter, audioconverter, converter), as on macOS.
 */
public class VideoAudioJobsTest {
	static {
		MacStart.prepare();
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Static state the tests overwrite; install keeps it and restore puts it back, so later test
	 * classes see the edition and format tables they started with.
	 */
	private static ProductInfo savedInfo;
	private static String[] savedAppearance, savedExt;
	/**
	 * The free file count before each test; tests lower it to reach the limit, and restoreCount
	 * sets it back.
	 */
	private int savedNbFiles;

	@BeforeClass
	public static void install() {
		QApplication.initialize(new String[0]);
		savedInfo = Main.info;
		savedAppearance = ConvertAPI.formatAppearance;
		savedExt = ConvertAPI.formatExt;
		CommonConfig.instance().setInstallDir(new File("stubs/install").getAbsolutePath());
	}

	@AfterClass
	public static void restore() {
		Main.info = savedInfo;
		// The saved edition's configuration is reloaded only when there was one; a null Main.info
		// is restored as it was, with no reload.
		if (savedInfo != null)
			CommonConfig.instance().readProperties(savedInfo.registryDir, Main.versionCurrent);
		ConvertAPI.formatAppearance = savedAppearance;
		ConvertAPI.formatExt = savedExt;
	}

	@Before
	public void keepCount() {
		savedNbFiles = CommonConfig.instance().nbFiles();
	}

	@After
	public void restoreCount() {
		CommonConfig.instance().setNumberFiles(savedNbFiles);
	}

	/** Starts the window of an edition, as Main.run does once readProperties has set Main.info. */
	private MainUI window(ProductInfo edition) {
		// Main.info has to be set first, because readProperties is given its registryDir; the
		// translations then load for the language that this configuration names.
		Main.info = edition;
		CommonConfig.instance().readProperties(Main.info.registryDir, Main.versionCurrent);
		T.loadProperties(CommonConfig.instance().language());
		MainUI ui = new MainUI();
		ui.show();
		return ui;
	}

	/** Runs Debian's ffmpeg with lavfi sources to make a test input. */
	static String media(File dir, String name, String... args) throws Exception {
		File out = new File(dir, name);
		// -nostdin keeps ffmpeg from waiting on standard input, -v error limits its output to
		// errors, and -y lets it overwrite. The caller's args go between these options and the
		// output path, which is always last.
		List<String> cmd = new ArrayList<String>(Arrays.asList("/usr/bin/ffmpeg", "-nostdin", "-v", "error", "-y"));
		cmd.addAll(Arrays.asList(args));
		cmd.add(out.getPath());
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		// The merged output is read to the end before waitFor, so a full pipe cannot block ffmpeg;
		// an exit code other than 0 fails the test.
		p.getInputStream().readAllBytes();
		assertEquals(0, p.waitFor());
		return out.getPath();
	}

	static String clip(File dir, String name) throws Exception {
		// Two generated inputs go into one file: a one-second 160x120 test pattern at 10 frames
		// per second and a one-second 440 Hz tone. The container follows the extension of the
		// given name.
		return media(dir, name, "-f", "lavfi", "-i", "testsrc=duration=1:size=160x120:rate=10",
				"-f", "lavfi", "-i", "sine=frequency=440:duration=1");
	}

	/** Duration in seconds and the container, as ffprobe reads them. */
	static String probe(String path) throws Exception {
		// Compact output gives one line per section, with fields separated by |. A stream line
		// carries codec_type, width and height, which tests match as text such as
		// width=320|height=240.
		Process p = new ProcessBuilder("/usr/bin/ffprobe", "-v", "error", "-show_entries",
				"format=format_name,duration:stream=codec_type,width,height", "-of", "compact", path)
				.redirectErrorStream(true).start();
		String s = new String(p.getInputStream().readAllBytes());
		// The exit code is not checked; a failed probe returns text that the callers' assertions
		// then reject.
		p.waitFor();
		return s;
	}

	static double duration(String probe) {
		// Takes the text after the first duration= up to the next | or whitespace. For
		// format|format_name=avi|duration=2.000000 this parses 2.0.
		int i = probe.indexOf("duration=");
		return Double.parseDouble(probe.substring(i + 9).split("[|\\s]")[0]);
	}

	/** Adds the files through the selection page and goes on to the conversion pages. */
	static void select(MainUI ui, List<String> files) {
		ui.selector.addFiles(files);
		// The selection is awaited through pump before next is pressed, so the conversion pages
		// start with every file listed.
		pump(() -> ui.selector.selection().size() == files.size());
		ui.next();
	}

	static ConvertQueue queue(MainUI ui) throws Exception {
		// convertQueue is a private field of the converter page, read by reflection; renaming it
		// breaks every test that presses Start.
		Field f = ui.converter.getClass().getDeclaredField("convertQueue");
		f.setAccessible(true);
		return (ConvertQueue) f.get(ui.converter);
	}

	/** Presses Start and runs the event loop until the queue has done its work. */
	static void start(MainUI ui) throws Exception {
		ConvertQueue queue = queue(ui);
		ui.converter.accept();
		// The wait ends when the queue reports hasFinished, or the test fails after 30 s inside
		// pump.
		pump(() -> queue.hasFinished());
	}

	interface Cond { boolean ok(); }

	static void pump(Cond c) {
		long t = System.currentTimeMillis();
		// Checks the condition, then processes pending Qt events and sleeps 20 ms, for at most
		// 30000 ms. The final assertTrue checks once more, so a condition that turns true on the
		// last pass still passes.
		while (!c.ok() && System.currentTimeMillis() - t < 30000) {
			QApplication.processEvents();
			try { Thread.sleep(20); } catch (InterruptedException e) { }
		}
		assertTrue("timed out", c.ok());
	}

	@Test
	public void videoEditionConvertsAClipToMp4() throws Exception {
		MainUI ui = window(ProductInfo.getContentaVideoConverter(Main.versionCurrent, Main.isFree));
		assertTrue(Main.isContentaVideoConverter());
		String in = clip(tmp.getRoot(), "clip.avi");
		File outDir = tmp.newFolder("out");
		select(ui, Arrays.asList(in));

		// The page's parameters are read, changed and written back as a whole; the assert checks
		// that setConvertParameters kept the format.
		ConvertParameters p = ui.converter.getConvertParameters();
		p.basicParams.format = "mp4";
		p.basicParams.directory = outDir.getPath();
		ui.converter.setConvertParameters(p);
		assertEquals("mp4", ui.converter.getConvertParameters().basicParams.format);
		start(ui);

		File out = new File(outDir, "clip.mp4");
		assertTrue(out.getPath(), out.length() > 0);
		String probe = probe(out.getPath());
		assertTrue(probe, probe.contains("mp4") && probe.contains("codec_type=video"));
		// The 1 s clip must keep its length within 0.2 s after conversion.
		assertEquals(1.0, duration(probe), 0.2);
	}

	@Test
	public void videoTaskReadsItsProgressFromFfmpeg() throws Exception {
		window(ProductInfo.getContentaVideoConverter(Main.versionCurrent, Main.isFree));
		String in = clip(tmp.getRoot(), "two.avi");
		ConvertParameters p = new ConvertParameters();
		p.basicParams.format = "mp4";
		p.basicParams.directory = tmp.getRoot().getPath();
		p.basicParams.doConvert = true;
		p.basicParams.ffmpegParams = "-vcodec mpeg4 -acodec aac";
		// The task runs on its own, outside the window's queue, with the codecs given directly as
		// ffmpeg arguments. The console buffer collects the ffmpeg text that the progress values
		// are read from.
		ConvertVideo task = new ConvertVideo(in, p, "", 1);
		StringBuilder console = new StringBuilder();
		task.setBuffer(console);
		task.perform();
		assertTrue(task.getErrors().toString(), task.getErrors().isEmpty());
		// "Duration: 00:00:01.00" and the last "time=1.00" of the console
		assertEquals(console.toString(), 1, task.progressTotal());
		assertEquals(console.toString(), 1, task.progressValue());
	}

	@Test
	public void audioEditionConvertsAToneAndCopiesTagsAndCover() throws Exception {
		MainUI ui = window(ProductInfo.getContentaAudioConverter(Main.versionCurrent, Main.isFree));
		assertTrue(Main.isContentaAudioConverter());
		QImage cover = new QImage(32, 32, QImage.Format.Format_RGB32);
		cover.fill(QColor.red.rgb());
		String png = new File(tmp.getRoot(), "cover.png").getPath();
		cover.save(png);
		// A one-second FLAC tone carrying the red 32x32 PNG as an attached picture, with title
		// Tone and artist Old.
		String in = media(tmp.getRoot(), "tone.flac", "-f", "lavfi", "-i", "sine=frequency=440:duration=1",
				"-i", png, "-map", "0", "-map", "1", "-c:a", "flac", "-c:v", "png",
				"-disposition:v", "attached_pic", "-metadata", "title=Tone", "-metadata", "artist=Old");
		File outDir = tmp.newFolder("music");
		select(ui, Arrays.asList(in));

		ConvertParameters p = ui.converter.getConvertParameters();
		p.basicParams.format = "mp3";
		p.basicParams.directory = outDir.getPath();
		// Only the ID3 Artist is set, so the checks below expect it to replace Old while the title
		// Tone is carried over from the input.
		p.musicParams = new MetadataMap();
		p.musicParams.put("ID3", "Artist", "New Artist");
		ui.converter.setConvertParameters(p);
		start(ui);

		String out = new File(outDir, "tone.mp3").getPath();
		String probe = probe(out);
		assertTrue(probe, probe.contains("format_name=mp3"));
		assertEquals(1.0, duration(probe), 0.2);
		Tag tag = AudioFileIO.read(new File(out)).getTag();
		assertEquals("New Artist", tag.getFirst(FieldKey.ARTIST));
		assertEquals("Tone", tag.getFirst(FieldKey.TITLE));
		// The cover must come through whole: 32 pixels wide and still red at its centre pixel (16,
		// 16).
		QImage copied = MusicAPI.extractThumbFromMusic(out);
		assertEquals(32, copied.width());
		assertEquals(QColor.red.rgb(), copied.pixel(16, 16));
	}

	@Test
	public void unregisteredPreviewsShowTheFileLimitInsteadOfThePlayer() throws Exception {
		for (ProductInfo edition : new ProductInfo[] {
				ProductInfo.getContentaVideoConverter(Main.versionCurrent, Main.isFree),
				ProductInfo.getContentaAudioConverter(Main.versionCurrent, Main.isFree) }) {
			MainUI ui = window(edition);
			assertFalse(CommonConfig.instance().isRegistered());
			MultimediaPreview preview = (MultimediaPreview) field(ui, "preview");
			// The edition's registryDir goes into the clip name, so each pass of the loop gets its
			// own file.
			String in = clip(tmp.getRoot(), "p" + edition.registryDir + ".avi");
			ui.loadPreview(in);
			// Waits for the preview to take the new path before looking at which widget it shows.
			pump(() -> in.equals(preview.getPath()));
			assertTrue(preview.currentWidget() instanceof LimitationNumberFiles);
			// The limit page's text sits in the html field of its web field, reached by
			// reflection, and must quote the remaining count from the configuration.
			String html = (String) field(field(preview.currentWidget(), "web"), "html");
			assertTrue(html, html.contains("converts " + CommonConfig.instance().nbFiles() + " more files"));
		}
	}

	@Test
	public void freeFileCountRunsDownAndThenStopsTheQueue() throws Exception {
		MainUI ui = window(ProductInfo.getContentaVideoConverter(Main.versionCurrent, Main.isFree));
		String in = clip(tmp.getRoot(), "limit.avi");
		File outDir = tmp.newFolder("limit");
		select(ui, Arrays.asList(in));
		ConvertParameters p = ui.converter.getConvertParameters();
		p.basicParams.format = "avi";
		p.basicParams.directory = outDir.getPath();
		ui.converter.setConvertParameters(p);

		// With 2 free files left, one conversion is expected to leave 1 and write the output.
		CommonConfig.instance().setNumberFiles(2);
		start(ui);
		assertEquals(1, CommonConfig.instance().nbFiles());
		assertTrue(new File(outDir, "limit.avi").length() > 0);

		new File(outDir, "limit.avi").delete();
		// At 0 free files the queue is expected to convert nothing, so the output deleted above
		// must not come back.
		CommonConfig.instance().setNumberFiles(0);
		start(ui);
		assertFalse(new File(outDir, "limit.avi").exists());
	}

	@Test
	public void slideshowPageTurnsSelectedPhotosIntoAVideo() throws Exception {
		MainUI ui = window(ProductInfo.getContentaConverter(Main.versionCurrent, Main.isFree));
		List<String> photos = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			QImage img = new QImage(120, 90, QImage.Format.Format_RGB32);
			img.fill(new QColor(80 * i, 100, 200 - 60 * i).rgb());
			String path = new File(tmp.getRoot(), "photo" + i + ".jpg").getPath();
			img.save(path);
			photos.add(path);
		}
		select(ui, photos);
		ConvertParameters p = ui.converter.getConvertParameters();
		// Plain conversion is switched off, so only the slideshow is made from the three photos.
		p.basicParams.doConvert = false;
		p.basicParams.directory = tmp.getRoot().getPath();
		p.slideshowParams.doSlideshow = true;
		p.slideshowParams.format = "avi";
		p.slideshowParams.resolution = 4;
		p.slideshowParams.delay = 0;
		ui.converter.setConvertParameters(p);
		String out = new File(tmp.getRoot(), "slides.avi").getPath();
		// QDialog.answers queues the path a file dialog will return, which names where the
		// slideshow is saved; one answer is added before each run.
		QDialog.answers.add(out);
		start(ui);

		String probe = probe(out);
		assertTrue(probe, probe.contains("format_name=avi") && probe.contains("width=320|height=240"));
		// 3 photos one second apart (-t allows 3 + 2 s; today's ffmpeg ends at the last frame)
		assertEquals(2.0, duration(probe), 0.2);

		// at 1/24 s a photo the whole show lasts a fraction of a second, and still has its frames
		p = ui.converter.getConvertParameters();
		p.slideshowParams.delay = 8;
		ui.converter.setConvertParameters(p);
		String fast = new File(tmp.getRoot(), "fast.avi").getPath();
		QDialog.answers.add(fast);
		start(ui);
		assertTrue(probe(fast), duration(probe(fast)) > 0);
	}

	@Test
	public void deviceChosenInTheFormatListGivesItsPresetAndFrameSize() throws Exception {
		MainUI ui = window(ProductInfo.getContentaVideoConverter(Main.versionCurrent, Main.isFree));
		String in = clip(tmp.getRoot(), "phone.avi");
		File outDir = tmp.newFolder("phone");
		select(ui, Arrays.asList(in));
		ui.converter.setDirectory(outDir.getPath());

		Object chooser = field(field(field(ui.converter, "pageHolder"), "basicPage"), "multimediachooser");
		QListWidget list = (QListWidget) field(chooser, "listWidgetFormatDevices");
		// Each item is selected only if its text matches, which deselects all the others. The
		// selection alone is expected to set the format and the ffmpeg arguments, read back
		// through getConvertParameters.
		for (int i = 0; i < list.count(); i++)
			list.item(i).setSelected("iPhone".equals(list.item(i).text()));
		ConvertParameters p = ui.converter.getConvertParameters();
		assertEquals("mp4", p.basicParams.format);
		assertTrue(p.basicParams.ffmpegParams, p.basicParams.ffmpegParams.contains("480x320"));
		start(ui);

		String probe = probe(new File(outDir, "phone.mp4").getPath());
		assertTrue(probe, probe.contains("width=480|height=320"));
	}

	@Test
	public void presetsAreFoundByFormatCategoryAndDeviceWithoutRetiredCategories() {
		// Presets are looked up by format, category and device name; an unknown format yields an
		// empty list rather than an error.
		List<VideoPresets> all = VideoPresets.getAll();
		List<String> aviCategories = VideoAPI.getCategoriesForFormat(all, "avi");
		assertTrue(aviCategories.toString(), aviCategories.contains("Game consoles"));
		assertFalse(VideoAPI.getCategories(all).contains("LG"));
		for (VideoPresets v : VideoAPI.getPresetsForCategory("Game consoles", all))
			assertEquals("Game consoles", v.category);
		assertEquals("mp4", VideoAPI.getPresetsForFormat("iphone").get(0).extension);
		assertTrue(VideoAPI.getPresetsForFormat("nosuchformat").isEmpty());
	}

	@Test
	public void everyMp2AndWmaProfileWritesItsFormat() throws Exception {
		String tone = media(tmp.getRoot(), "tone.flac", "-f", "lavfi", "-i", "sine=duration=1");
		List<AudioPresets> presets = AudioAPI.getPresetsForFormat("mp2", AudioPresets.getAll());
		List<AudioPresets> wma = AudioAPI.getPresetsForFormat("wma", AudioPresets.getAll());
		// Exactly two WMA presets are expected; they are appended to the MP2 list so that one loop
		// converts the tone with each preset.
		assertEquals(2, wma.size());
		presets.addAll(wma);
		for (AudioPresets p : presets) {
			// Non-word characters are removed from the label to form the file name, and the
			// preset's extension is kept, so each preset writes its own file.
			String out = new File(tmp.getRoot(), p.label.replaceAll("\\W", "") + "." + p.extension).getPath();
			ConvertParams params = new ConvertParams();
			params.ffmpegParams = p.params;
			// AudioAPI.convert runs outside any window, with only the preset's ffmpeg arguments;
			// any result other than OK fails with the preset's label.
			assertEquals(p.label, ConvertAPI.ErrorCode.OK, AudioAPI.convert(tone, out, params, new StringBuilder()));
			assertTrue(p.label, probe(out).contains("codec_type=audio"));
		}
	}

	@Test
	public void sizeEstimateConvertsAClipAheadAndMatchesTheRun() throws Exception {
		MainUI ui = window(ProductInfo.getContentaVideoConverter(Main.versionCurrent, Main.isFree));
		String in = clip(tmp.getRoot(), "size.avi");
		File outDir = tmp.newFolder("size");
		select(ui, Arrays.asList(in));
		ConvertParameters p = ui.converter.getConvertParameters();
		p.basicParams.format = "avi";
		p.basicParams.directory = outDir.getPath();
		ui.converter.setConvertParameters(p);
		ui.converter.estimateFilesSize();
		ConvertSizeEstimatorQueue estimates = (ConvertSizeEstimatorQueue) field(ui.converter, "estimateQueue");
		// The estimate counts only once it is complete, above zero and different from the input's
		// length.
		pump(() -> estimates.percentDone() == 100 && estimates.estimatedSize() > 0 && estimates.estimatedSize() != new File(in).length());
		long estimate = estimates.estimatedSize();

		start(ui);
		long real = new File(outDir, "size.avi").length();
		// The estimate must be within a tenth of the real size; for a 50000-byte output it may be
		// off by at most 4999 bytes.
		assertTrue(estimate + " vs " + real, Math.abs(estimate - real) < real / 10);
	}

	@Test
	public void editionsOfMainReadPropertiesPickTheAudioOrVideoJobs() {
		String v = Main.versionCurrent;
		ProductInfo[] audio = { ProductInfo.getContentaAudioConverter(v, true), ProductInfo.getContentaMP3Converter(v, true),
				ProductInfo.getContentaFLACConverter(v, true), ProductInfo.getContentaWAVConverter(v, true) };
		ProductInfo[] video = { ProductInfo.getContentaVideoConverter(v, true), ProductInfo.getContentaMP4Converter(v, true),
				ProductInfo.getContentaAVIConverter(v, true) };
		// Each single-format audio edition must count as audio and not video, and each video
		// edition the reverse. The general converter counts as neither.
		for (ProductInfo info : audio) {
			Main.info = info;
			assertTrue(info.name, Main.isContentaAudioConverter() && !Main.isContentaVideoConverter());
		}
		for (ProductInfo info : video) {
			Main.info = info;
			assertTrue(info.name, Main.isContentaVideoConverter() && !Main.isContentaAudioConverter());
		}
		Main.info = ProductInfo.getContentaConverter(v, true);
		assertFalse(Main.isContentaAudioConverter() || Main.isContentaVideoConverter());
	}

	static Object field(Object o, String name) throws Exception {
		// Walks up from the object's class through its superclasses, so private fields declared in
		// a parent are found too. The first class that declares the name wins; if none does,
		// NoSuchFieldException is thrown.
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) { }
		throw new NoSuchFieldException(name);
	}
}
