/*
 * Drives the video widgets on a 6-second clip that ffmpeg makes: VideoConverterWidget with
 * MockupVideoConverter, VideoClipWidget, SaveLocalFilePanel, SlideshowWidget with
 * VideoAPI.makeSlideshow, and the YouTube panel's sign-in. Dialog answers are queued in
 * QDialog.answers. button finds a push button by its text, and waitFor processes events until a
 * condition holds or 20 seconds pass, then asserts it. The static block takes a free local port
 * while os.name reads Linux, then sets it to Mac OS X, which setUp checks through Util.isMac.
 */
package com.lanvevex.commons.ui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static standin.server.LocalVendor.find;

import java.awt.GraphicsEnvironment;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.api.VideoAPI;
import com.lanvevex.commons.api.VideoPresets;
import com.lanvevex.commons.api.YouTubeWriteAPI;
import com.lanvevex.commons.parameters.SlideshowParameters;
import com.lanvevex.commons.products.ProductInfo;
import com.lanvevex.commons.util.Util;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QImage;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QListWidget;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QStackedWidget;

/** Video screens: converter and clipper windows with the mock-up converter, time range, slideshow options, YouTube sign-in. */
public class VideoScreensJobsTest {
    static {
        // The tools run only on Windows and macOS; fonts read os.name once, so they load first.
        // Sockets, like fonts, pick their platform from os.name once.
        GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
        System.setProperty("os.name", "Linux");
        try (ServerSocket s = new ServerSocket(0)) {
            // Port 0 asks the system for any free port; the socket closes at the end of the block,
            // leaving nothing listening there.
            closedPort = s.getLocalPort();
        } catch (java.io.IOException e) {
            // An IOException here makes the class fail to load.
            throw new ExceptionInInitializerError(e);
        }
        // From here on the run reports Mac OS X.
        System.setProperty("os.name", "Mac OS X");
    }
    static int closedPort;

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    static String clip;

    @BeforeClass
    public static void setUp() throws Exception {
        assertTrue(Util.isMac());
        QApplication.initialize(new String[0]);
        CommonConfig.instance().setInstallDir(new File("stubs/install").getAbsolutePath());
        CommonConfig.instance().setTempFolder(tmp.newFolder("temp").getPath());
        clip = new File(tmp.getRoot(), "clip.avi").getPath();
        // ffmpeg must be on the path; it writes a 6-second 160x120 test pattern at 25 fps as
        // MPEG-4 in AVI, and exit code 0 is required.
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                "testsrc=duration=6:size=160x120:rate=25", "-c:v", "mpeg4", clip).inheritIO().start();
        assertEquals(0, p.waitFor());
    }


    static QPushButton button(QObject root, String text) {
        for (QPushButton b : find(root, QPushButton.class))
            if (text.equals(b.text()))
                return b;
        // A missing button fails the test with its text.
        throw new AssertionError("no button " + text);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            QApplication.processEvents();
            Thread.sleep(20);
        }
        // Asserting after the loop turns a timeout into a failure.
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void converterWidgetHandsThePresetToTheMockupConverter() {
        // The mock-up converter prints its command line and then "aborted" to System.out, as the
        // expected output below shows.
        VideoConverterWidget w = new VideoConverterWidget(new MockupVideoConverter());
        w.convert(clip);
        List<QListWidget> lists = find(w, QListWidget.class);
        lists.get(0).setCurrentRow(0);
        lists.get(1).setCurrentRow(0);
        VideoPresets preset = w.getSelectedPreset();
        String out = new File(tmp.getRoot(), "converted").getPath();
        // The queued path answers the save chooser that Next opens.
        QDialog.answers.add(out);

        PrintStream old = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is captured while the buttons run and restored in finally, even on failure.
        System.setOut(new PrintStream(printed, true));
        try {
            button(w, "Next").click();
            button(w, "Abort").click();
        } finally {
            System.setOut(old);
        }

        // The expected line is "-i", the clip, the preset's params, then the output path with the
        // preset's extension in lower case.
        String expected = "-i " + clip + " " + preset.params + " " + out + "." + preset.extension.toLowerCase();
        assertEquals(expected + System.lineSeparator() + "aborted" + System.lineSeparator(), printed.toString());
        assertFalse(w.isVisible());
    }

    @Test
    public void afterChoosingMp4OnlyMp4PresetsAreOffered() {
        VideoConverterWidget w = new VideoConverterWidget(new MockupVideoConverter());
        w.convert(clip);
        w.setFormat("MP4");
        List<QListWidget> lists = find(w, QListWidget.class);
        for (int c = 0; c < lists.get(0).count(); c++) {
            lists.get(0).setCurrentRow(c);
            for (int i = 0; i < lists.get(1).count(); i++) {
                lists.get(1).setCurrentRow(i);
                // The message names the category row, so a failure shows which category offered a
                // non-mp4 preset.
                assertEquals(lists.get(0).item(c).text(), "mp4", w.getSelectedPreset().extension.toLowerCase());
            }
        }
    }

    @Test
    public void clipWidgetClipsThenSavesLocally() throws Exception {
        VideoClipWidget w = new VideoClipWidget();
        // Clips the span from second 1 to second 3.
        w.clip(clip, 1, 3);
        QStackedWidget stack = find(w, QStackedWidget.class).get(0);
        // Stack page 1 appears once clipping is done.
        waitFor(() -> stack.currentIndex() == 1);
        String saved = new File(tmp.getRoot(), "part.avi").getPath();
        QDialog.answers.add(saved);

        button(w, "Save locally").click();

        assertTrue(new File(saved).length() > 0);
        // Two seconds out of six must be smaller than the whole clip.
        assertTrue(new File(saved).length() < new File(clip).length());
    }

    @Test
    public void savingLocallyThenCancelingLeavesNoOutput() throws Exception {
        // A copy of the clip under the same name is placed in the configured temp folder before
        // the panel runs.
        java.nio.file.Files.copy(new File(clip).toPath(), new File(CommonConfig.instance().tempFolder(), "clip.avi").toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        SaveLocalFilePanel panel = new SaveLocalFilePanel(ProductInfo.createSample());
        panel.setInput(clip);
        // Selects the row whose index equals the length of ConvertAPI.formatAppearance.
        find(panel, QListWidget.class).get(0).setCurrentRow(com.lanvevex.commons.api.ConvertAPI.formatAppearance.length);
        String saved = new File(tmp.getRoot(), "canceled.avi").getPath();
        panel.setFilename(saved);
        // A snapshot of live threads, so the ones saveLocal starts can be found afterwards.
        java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
        panel.saveLocal();
        // Emitting canceled on the private progress dialog acts as a click on its Cancel.
        java.lang.reflect.Field dialog = SaveLocalFilePanel.class.getDeclaredField("conversionDialog");
        dialog.setAccessible(true);
        ((com.trolltech.qt.gui.QProgressDialog) dialog.get(panel)).canceled.emit();
        // New threads with default "Thread-" names are joined, up to 20 seconds each, so the
        // conversion has ended before the file check.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (!before.contains(t) && t.getName().startsWith("Thread-"))
                t.join(20000);
        QApplication.processEvents();
        assertFalse(new File(saved).exists());
    }

    @Test
    public void slideshowOptionsMakeTheSlideshow() throws Exception {
        SlideshowWidget w = new SlideshowWidget();
        List<QComboBox> combos = find(w, QComboBox.class);
        combos.get(0).setCurrentIndex(2); // AVI
        combos.get(2).setCurrentIndex(1); // 2 s between photos
        // Read after the combos change, so the parameters reflect AVI and the chosen delay.
        SlideshowParameters params = w.getSlideshowParameters();
        File frames = tmp.newFolder("frames");
        for (int i = 0; i < 3; i++) {
            QImage img = new QImage(160, 120, QImage.Format.Format_RGB32);
            img.fill(new QColor(80 * i, 60, 120).rgb());
            // Frames 000.jpg to 002.jpg match the %03d pattern given to makeSlideshow.
            img.save(new File(frames, String.format("%03d.jpg", i)).getPath());
        }
        String out = new File(tmp.getRoot(), "show." + params.format).getPath();

        // The frame rate comes from the delay, and the length is 3 photos times the delay in
        // seconds.
        VideoAPI.makeSlideshow(frames + "/%03d.jpg", out, VideoAPI.convertDelayToFps(params.delay),
                (int) (3 * VideoAPI.convertDelayToSec(params.delay)), params.filename);

        assertEquals("avi", params.format);
        assertTrue(new File(out).length() > 0);
    }

    @Test
    public void youtubeSignInFailsAndTheErrorIsShown() throws Exception {
        // The proxy properties are kept so the finally block can restore them.
        String[] keys = { "http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort" };
        String[] saved = new String[keys.length];
        for (int i = 0; i < keys.length; i++)
            saved[i] = System.getProperty(keys[i]);
        // the sign-in goes to a closed local port only
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyHost", "127.0.0.1");
        // Both proxies point at the port closed in the static block, so the sign-in's connection
        // fails.
        System.setProperty("http.proxyPort", "" + closedPort);
        System.setProperty("https.proxyPort", "" + closedPort);
        try {
            YoutubeInfoPanel panel = new YoutubeInfoPanel(ProductInfo.createSample());
            panel.setInput(clip);
            List<QLineEdit> edits = find(panel, QLineEdit.class);
            edits.get(0).setText("someone");
            edits.get(1).setText("secret");
            edits.get(2).setText("My clip");
            // One Ok is queued for the error message box the failed sign-in shows.
            QDialog.answers.clear();
            QDialog.answers.add(QMessageBox.StandardButton.Ok);

            button(panel, "Upload to Youtube").click();

            // The queue empties only when the error box takes its Ok.
            waitFor(() -> QDialog.answers.isEmpty());
            // the clip window's upload signs in the same way
            assertTrue(YouTubeWriteAPI.uploadVideo("someone", "secret", clip, "video/avi", "My clip", "", null, "Film",
                    false).startsWith("Error authenticating"));
        } finally {
            // Each property goes back to its saved value, or is cleared if it had none.
            for (int i = 0; i < keys.length; i++)
                if (saved[i] == null)
                    System.clearProperty(keys[i]);
                else
                    System.setProperty(keys[i], saved[i]);
        }
    }
}
