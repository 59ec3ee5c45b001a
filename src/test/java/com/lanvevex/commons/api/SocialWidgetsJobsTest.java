/*
 * Drives the sharing dialogs without a user by queuing answers in QDialog.answers before each exec
 * or click. A Consumer acts on the opened dialog and a StandardButton answers a message box, and
 * an empty queue afterwards shows each answer was taken. Widgets are located with
 * LocalVendor.find, by type and order or by button text. The upload test also starts LocalVendor's
 * server and compares the bytes it received with the clip copied to the temp folder.
 */
package com.lanvevex.commons.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static standin.server.LocalVendor.find;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.ui.video.VideoClipWidget;
import com.restfb.types.Album;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QRadioButton;
import com.trolltech.qt.gui.QStackedWidget;

import standin.launcher.MacStart;
import standin.server.LocalVendor;
import standin.server.VendorServer;

/** The sharing dialogs: Facebook album choice, Twitter PIN, the clip window's YouTube upload (stand-in server). */
public class SocialWidgetsJobsTest {
    static {
        MacStart.prepare();
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void qt() {
        // Initialises Qt once for the class, before any widget is built.
        QApplication.initialize(new String[0]);
    }


    /**
     * Builds an album carrying only a name, which is all the chooser shows.
     */
    private static Album album(String name) {
        Album a = new Album();
        a.setName(name);
        return a;
    }

    @Test
    public void albumChooserWantsANameOrAnExistingAlbum() {
        List<Album> albums = Arrays.asList(album("Holidays"), album("Family"));
        FacebookChooseAlbumWidget w = new FacebookChooseAlbumWidget(albums);
        List<QPushButton> buttons = find(w, QPushButton.class);
        // Takes the first push button found as OK, so this depends on the order find returns.
        QPushButton ok = buttons.get(0);

        // OK with no name opens a message box, which takes the Ok queued next. So the queue is
        // already empty here while the dialog stays open, and that exec ends Rejected.
        QDialog.answers.add((Consumer<QDialog>) d -> {
            ok.click();
            // the empty name was refused with a message, and the dialog stayed
            assertTrue(QDialog.answers.isEmpty());
            assertTrue(d.isVisible());
        });
        QDialog.answers.add(QMessageBox.StandardButton.Ok);
        assertEquals(QDialog.DialogCode.Rejected.value(), w.exec());

        QDialog.answers.add((Consumer<QDialog>) d -> {
            // Choosing the second radio button and combo index 1 selects the existing Family
            // album, and assertSame then requires that exact instance back.
            find(d, QRadioButton.class).get(1).setChecked(true);
            find(d, QComboBox.class).get(0).setCurrentIndex(1);
            ok.click();
        });
        assertEquals(QDialog.DialogCode.Accepted.value(), w.exec());
        assertFalse(w.doCreateNewAlbum());
        assertSame(albums.get(1), w.selectedAlbum());
    }

    @Test
    public void twitterPinIsWhatTheUserTyped() {
        TwitterPINWidget w = new TwitterPINWidget("http://localhost/authorize");
        QDialog.answers.add((Consumer<QDialog>) d -> {
            // Types the PIN and clicks the first button, and pin() must return exactly the text
            // typed.
            find(d, QLineEdit.class).get(0).setText("1234567");
            find(d, QPushButton.class).get(0).click();
        });
        assertEquals(QDialog.DialogCode.Accepted.value(), w.exec());
        assertEquals("1234567", w.pin());
    }

    @Test
    public void clipWindowUploadsTheClipToYouTube() throws Exception {
        VendorServer server = LocalVendor.start();
        CommonConfig.instance().setInstallDir(new File("stubs/install").getAbsolutePath());
        // The clip window works in this temp folder, where the clip is expected as temp/clip.avi
        // for the byte comparison at the end.
        CommonConfig.instance().setTempFolder(tmp.newFolder("temp").getPath());
        File clip = new File(tmp.getRoot(), "clip.avi");
        // ffmpeg from the PATH makes a 4 s, 160 x 120 test-pattern clip.
        assertEquals(0, new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=4:size=160x120",
                "-c:v", "mpeg4", clip.getPath()).inheritIO().start().waitFor());
        VideoClipWidget w = new VideoClipWidget();
        w.clip(clip.getPath(), 1, 3);
        QStackedWidget stack = find(w, QStackedWidget.class).get(0);
        // Waits until clipping has finished and the stack shows page 1.
        waitFor(() -> stack.currentIndex() == 1);
        LocalVendor.find(w, QPushButton.class, "Upload to Youtube").click();
        // The form's fields are taken in order: user name at 0, password at 1, title at 2.
        List<QLineEdit> form = find(stack.widget(2), QLineEdit.class);
        QPushButton upload = LocalVendor.find(stack.widget(2), QPushButton.class, "Upload to Youtube");
        form.get(0).setText("someone");
        form.get(2).setText("My clip");
        // Without a password, the queued Ok answers the error box, the queue empties and the stack
        // stays on the form, page 2.
        QDialog.answers.add(QMessageBox.StandardButton.Ok);
        upload.click();
        // the form's own "Missing password", and the form stays
        assertTrue(QDialog.answers.isEmpty());
        assertEquals(2, stack.currentIndex());

        form.get(1).setText("secret");
        QDialog.answers.add(QMessageBox.StandardButton.Ok);
        upload.click();
        waitFor(() -> stack.currentIndex() == 1);
        // The Ok queued before this upload must still be there, since no message box may open on
        // success. remove returns true only if it was.
        assertTrue("no error box: the OK branch, which opens my videos", QDialog.answers.remove(QMessageBox.StandardButton.Ok));
        assertArrayEquals(Files.readAllBytes(new File(tmp.getRoot(), "temp/clip.avi").toPath()),
                Files.readAllBytes(new File(server.dir, "youtube/clip.avi").toPath()));
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls up to 1000 times, pumping Qt events and sleeping 20 ms each round, about 20 s in
        // all. It then fails if the condition is still false.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            QApplication.processEvents();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }
}
