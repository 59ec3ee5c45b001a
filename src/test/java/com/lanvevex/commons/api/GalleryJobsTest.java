/*
 * Drives the gallery widget end to end against a local vendor server: a failed then a successful
 * login, creating an album, uploading two images, synchronizing, and listing albums from a
 * separate JVM. The account file written into the server directory holds the password the server
 * accepts, and rewriting it later makes the same login fail. Private widget fields are read by
 * reflection through f, and dialogs are answered ahead of time by queuing either a button or a
 * consumer on QDialog.answers.
 */
package com.lanvevex.commons.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.T;
import com.lanvevex.commons.products.ProductInfo;
import com.lanvevex.converter.Main;
import com.lanvevex.converter.conversion.page.sharing.GalleryWidget;
import com.lanvevex.converter.conversion.task.UploadImage;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QListWidget;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QStackedWidget;

import standin.launcher.MacStart;
import standin.server.LocalVendor;
import standin.server.VendorServer;

/** The gallery screen and the album-listing command against the stand-in gallery of the vendor server. */
public class GalleryJobsTest {
    static {
        // Runs once when the class loads, before any test.
        MacStart.prepare();
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * getDeclaredField looks only at the object's own class, so a field declared in a superclass
     * is not found.
     */
    static Object f(Object o, String name) throws ReflectiveOperationException {
        Field fd = o.getClass().getDeclaredField(name);
        fd.setAccessible(true);
        return fd.get(o);
    }

    @Test
    public void logInCreateAnAlbumUploadTwoImagesAndListIt() throws Exception {
        VendorServer server = LocalVendor.start();
        File accounts = new File(server.dir, "gallery/accounts.txt");
        accounts.getParentFile().mkdirs();
        // The line pairs the user name with the password the second login attempt uses.
        Files.write(accounts.toPath(), "demo_user YOUR_PASSWORD\n".getBytes(StandardCharsets.UTF_8));
        QApplication.initialize(new String[0]);
        CommonConfig.instance().setInstallDir(new File("stubs/install").getAbsolutePath());
        CommonConfig.instance().setTempFolder(tmp.newFolder("temp").getPath());
        Main.info = ProductInfo.getContentaConverter(Main.versionCurrent, Main.isFree);

        GalleryWidget w = new GalleryWidget();
        w.show();
        QLineEdit password = (QLineEdit) f(w, "edtPassword");
        QStackedWidget stack = (QStackedWidget) f(w, "stack");
        QPushButton login = LocalVendor.find(w, QPushButton.class, "Login");
        ((QLineEdit) f(w, "edtLogin")).setText("demo_user");
        password.setText("wrong");
        // The queued Ok answers the warning raised by the wrong password. An empty queue
        // afterwards shows the dialog appeared and took the answer.
        QDialog.answers.add(QMessageBox.StandardButton.Ok);
        login.click();
        assertTrue("the login warning was shown", QDialog.answers.isEmpty());
        // The stack stays on page 0 after a failed login and moves to page 1 after a successful
        // one.
        assertEquals(0, stack.currentIndex());

        password.setText("YOUR_PASSWORD");
        login.click();
        assertEquals(1, stack.currentIndex());
        // The consumer types the album name into the new-gallery dialog and clicks its ok button.
        QDialog.answers.add((Consumer<QDialog>) d -> {
            LocalVendor.find(d, QLineEdit.class, null).setText("Holidays");
            LocalVendor.find(d, QPushButton.class, T.tr("ok")).click();
        });
        LocalVendor.find(w, QPushButton.class, "Create new gallery").click();
        QListWidget list = (QListWidget) f(f(w, "galManager"), "listGalleries");
        assertEquals(1, list.count());
        assertEquals("Holidays", list.item(0).text());

        for (String name : new String[] { "a.png", "b.png" }) {
            File img = tmp.newFile(name);
            // Uploads 2000 pixels wide are later read back 1024 wide, so the upload scales them
            // down.
            ImageIO.write(new BufferedImage(2000, 1000, BufferedImage.TYPE_INT_RGB), "png", img);
            UploadImage upload = new UploadImage(img.getPath(), w.getSharingParameters());
            upload.perform();
            assertEquals(Arrays.asList(img.getPath()), upload.getOks());
        }
        // The album created above is stored under id 2, matching the "2 - Holidays" line listed
        // later.
        File[] stored = new File(server.dir, "gallery/albums/2").listFiles();
        assertEquals(2, stored.length);
        for (File s : stored)
            assertEquals(1024, ImageIO.read(s).getWidth());

        w.synch();
        String html = (String) f(f(f(w, "galManager"), "lblAlbum"), "html");
        // The leading greedy match makes this capture the src of the last img tag in the label.
        // Unescaping &amp; turns it into a fetchable URL whose image is expected 150 pixels wide.
        String thumb = html.replaceAll("(?s).*<img src='([^']*)'.*", "$1").replace("&amp;", "&");
        assertEquals(150, ImageIO.read(new URL(thumb)).getWidth());

        assertEquals("2 - Holidays", albumsCommand(server).get(0));
        Files.write(accounts.toPath(), "demo_user other\n".getBytes(StandardCharsets.UTF_8));
        // After the password in the account file changes, the first output line reports the failed
        // login.
        assertEquals("Gallery: Login failed: wrong password for demo_user", albumsCommand(server).get(0));
    }

    /** GalleryRemoteAPI's main, started as the README starts the programs; its output lines. */
    private static List<String> albumsCommand(VendorServer server) throws Exception {
        // Starts a child JVM with the same java binary and classpath, adds the server's JVM flags,
        // and runs GalleryRemoteAPI through MacStart.
        List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path")));
        cmd.addAll(LocalVendor.jvmFlags(server));
        cmd.addAll(Arrays.asList(MacStart.class.getName(), GalleryRemoteAPI.class.getName()));
        // Errors are merged into the output, which is read fully before waitFor, and the lines are
        // then split on any line break.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        p.waitFor();
        return Arrays.asList(out.split("\\R"));
    }
}
