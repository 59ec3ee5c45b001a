/*
 * Checks the Sharing page's e-mail button end to end by running the page in a second JVM and
 * inspecting what the local vendor server received. The test writes a hosts file, an open script
 * and a rotated JPEG. It starts main in a child java process with these and the server's JVM
 * flags, then waits for it to exit. Next it finds the upload folder named in the link the script
 * recorded, checks the resized image and thumbnail, and fetches the link's page. main builds the
 * page around a PageHolder that offers only the one image and default parameters, clicks the
 * button and exits.
 */
package com.lanvevex.converter.conversion.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.T;
import com.lanvevex.commons.products.ProductInfo;
import com.lanvevex.converter.Main;
import com.lanvevex.converter.conversion.PageHolder;
import com.lanvevex.converter.conversion.parameters.ConvertParameters;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QPushButton;

import standin.server.LocalVendor;
import standin.server.VendorServer;

/**
 * The e-mail sharing of the Sharing page against the stand-in vendor server. The page refuses to
 * upload when the machine's own name resolves to the loopback address, as it does here, so the
 * page runs in a JVM whose hosts file gives the name the machine's network address.
 */
public class SharingPageTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void emailUploadsTheResizedJpegAndItsThumbnailThenOpensTheLink() throws Exception {
        VendorServer server = LocalVendor.start();
        InetAddress lan = null;
        // Keeps the last IPv4 address that is not loopback on an interface that is up; with none,
        // the test is skipped instead of failing.
        for (NetworkInterface n : Collections.list(NetworkInterface.getNetworkInterfaces()))
            for (InetAddress a : Collections.list(n.getInetAddresses()))
                if (a instanceof Inet4Address && !a.isLoopbackAddress() && n.isUp())
                    lan = a;
        Assume.assumeTrue("a machine without a network shares nothing", lan != null);

        File hosts = tmp.newFile("hosts");
        // The child's hosts file maps localhost to loopback and the machine's own name to the
        // network address found above.
        Files.write(hosts.toPath(), (InetAddress.getLoopbackAddress().getHostAddress() + " localhost\n" + lan.getHostAddress()
                + " " + InetAddress.getLocalHost().getHostName() + "\n").getBytes(StandardCharsets.US_ASCII));
        // macOS's open, as the browser that opens the link: it notes the link
        File bin = tmp.newFolder("bin");
        File opened = new File(tmp.getRoot(), "opened.txt");
        File open = new File(bin, "open");
        // The script appends its first argument, the link, to opened.txt. Putting its folder first
        // on PATH below makes it the open that the child finds.
        Files.write(open.toPath(), ("#!/bin/sh\necho \"$1\" >> '" + opened + "'\n").getBytes(StandardCharsets.US_ASCII));
        open.setExecutable(true);
        File photo = new File(tmp.getRoot(), "photo.jpg");
        BufferedImage img = new BufferedImage(2400, 1600, BufferedImage.TYPE_INT_RGB);
        img.getGraphics().fillRect(200, 200, 800, 600);
        ImageIO.write(img, "jpg", photo);
        // a portrait photo as cameras store it: landscape pixels, turned by EXIF Orientation 6
        assertEquals(0, new ProcessBuilder("exiftool", "-q", "-overwrite_original", "-n", "-Orientation=6", photo.getPath()).start().waitFor());

        List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "--add-exports", "java.naming/com.sun.jndi.toolkit.url=ALL-UNNAMED", "-Djava.awt.headless=true",
                "-Djdk.net.hosts.file=" + hosts));
        // The child gets the server's JVM flags from LocalVendor, then this test's class path,
        // this class as its main class, and the photo and a fresh temp folder as args[0] and
        // args[1].
        cmd.addAll(LocalVendor.jvmFlags(server));
        cmd.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"), SharingPageTest.class.getName(),
                photo.getPath(), tmp.newFolder("temp").getPath()));
        ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(new File(tmp.getRoot(), "out.txt"));
        pb.environment().put("PATH", bin + File.pathSeparator + System.getenv("PATH"));
        Process p = pb.start();
        // The child must exit within 90 s and with status 0; its merged output in out.txt serves
        // as the failure message.
        assertTrue(p.waitFor(90, TimeUnit.SECONDS));
        String out = new String(Files.readAllBytes(new File(tmp.getRoot(), "out.txt").toPath()));
        assertEquals(out, 0, p.exitValue());

        File[] folders = new File(server.dir, "uploads").listFiles();
        String link = new String(Files.readAllBytes(opened.toPath()), StandardCharsets.UTF_8).trim();
        File folder = null;
        // The upload folder is the one whose name appears in the link as the tmpFolder value
        // followed by &, so a name that is a prefix of another cannot match.
        for (File f : folders)
            if (link.contains("tmpFolder=" + f.getName() + "&"))
                folder = f;
        assertTrue(link + " " + Arrays.toString(folders), folder != null
                && link.startsWith("http://www." + ProductInfo.getContentaConverter("", true).tinyURL() + "/s-email.php?"));
        BufferedImage big = ImageIO.read(new File(folder, "photo.jpg"));
        BufferedImage thumb = ImageIO.read(new File(folder, "photo_thumb.jpg"));
        // Upright, the photo is 1600 wide and 2400 high. Scaled to 1280 high, its width is 1280 ×
        // 1600 / 2400 ≈ 853.3, hence 853 within 1.
        assertEquals(1280, big.getHeight());
        assertEquals(853, big.getWidth(), 1);
        assertEquals(250, thumb.getHeight());
        String page = new String(new URL(link).openStream().readAllBytes(), StandardCharsets.UTF_8);
        // The page behind the link must report 2 files, matching the two files found in the upload
        // folder.
        assertTrue(page, page.contains("2 files"));
    }

    /** The program's side: the converter's Sharing page, e-mailing the image args[0], temp folder args[1]. */
    public static void main(final String[] args) throws Exception {
        GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
        Class.forName("jdk.net.ExtendedSocketOptions");
        // Reports the OS as macOS to the code run here, which pairs with the open script the test
        // puts on PATH.
        System.setProperty("os.name", "Mac OS X");
        QApplication.initialize(new String[0]);
        CommonConfig.instance().setInstallDir(new File("stubs/install").getAbsolutePath());
        CommonConfig.instance().setTempFolder(args[1]);
        Main.info = ProductInfo.getContentaConverter(Main.versionCurrent, Main.isFree);
        // The holder overrides only the image list and the parameters, so the page sees just
        // args[0] with default settings.
        PageHolder holder = new PageHolder(null) {
            public List<String> getListPaths() {
                return Arrays.asList(args[0]);
            }

            public ConvertParameters getParams() {
                return new ConvertParameters();
            }
        };
        SharingPage page = new SharingPage(holder);
        page.init();
        LocalVendor.find(page, QPushButton.class, T.tr("sharingEmail")).click();
        // Exits explicitly with 0 once the click returns; the test reads that status.
        System.exit(0);
    }
}
