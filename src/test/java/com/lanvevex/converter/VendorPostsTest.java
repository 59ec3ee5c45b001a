/*
 * Drives the converter's network calls directly, without the window, and reads each request back
 * from the local vendor server, which is started once for the class. Each test triggers one call:
 * a usage post, an A/B install count, a browser fetch, a support message or a file download. It
 * then asserts on the text the server recorded or on the state the call leaves behind. Main.info
 * must be set before the tests that read tinyurl or registryDir.
 */
package com.lanvevex.converter;

import standin.launcher.MacStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lanvevex.commons.ABTesting;
import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.api.NetworkAPI;
import com.lanvevex.commons.products.ProductInfo;
import com.lanvevex.commons.util.CheckBrowser;
import com.lanvevex.converter.conversion.parameters.ConvertParameters;
import com.trolltech.qt.gui.QApplication;

import standin.server.LocalVendor;

/** The usage, A/B, browser, support and splash requests of the converter, against the stand-in vendor server. */
public class VendorPostsTest {
    static {
        MacStart.prepare();
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void start() throws Exception {
        QApplication.initialize(new String[0]);
        LocalVendor.start();
        CommonConfig.instance().setInstallDir(new File("stubs/install").getAbsolutePath());
        // Main.info is static and may already be set by another test class in the same JVM, so it
        // is only filled when still null.
        if (Main.info == null)
            Main.info = ProductInfo.getContentaConverter(Main.versionCurrent, Main.isFree);
    }

    @Test
    public void theUsagePostCarriesTheOptionsOfTheRunAndTheSampleTags() throws Exception {
        File photo = tmp.newFile("holiday.jpg");
        ImageIO.write(new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        ConvertParameters run = new ConvertParameters();
        run.basicParams.format = "jpg";
        run.basicParams.doReduce = true;
        run.renameParams.doRename = true;
        new Usage(run, Arrays.asList(photo.getPath()), false, false, false).post();

        // A single post() yields two requests: the usage post checked here and the metadata post
        // below. The metadata post's width and height come from the 320x200 JPEG written above.
        String usage = LocalVendor.awaitRequest("www.usage-stats.example/usage.php");
        assertNotNull(usage);
        for (String option : new String[] { "output=JPG", "reduce=true", "rename=true", "subfolder=false", "nbimages=1",
                "input=JPG", "haspaid=false", "tinyurl=" + Main.info.tinyurl })
            assertTrue(usage, usage.contains(option));
        String tags = LocalVendor.awaitRequest("www.usage-stats.example/insert_metadata.php");
        assertNotNull(tags);
        assertTrue(tags, tags.contains("width=320") && tags.contains("height=200"));
    }

    @Test
    public void abPostsGoOutOnlyWhileTheExperienceRuns() throws Exception {
        ABTesting.set(tmp.getRoot().getPath());
        ABTesting.installs("fr");
        // The 300 ms wait gives a post that should not happen time to arrive before
        // awaitRequestNow looks, so its null result means none was sent.
        Thread.sleep(300);
        assertNull(LocalVendor.awaitRequestNow("abpost.php"));
        ABTesting.abExperienceStarted = true;
        try {
            ABTesting.installs("fr");
            String post = LocalVendor.awaitRequest("www.abstats.example/abpost.php?id=39&field=installs" + ABTesting.abVersion);
            assertNotNull(post);
            assertTrue(post, post.contains("language=fr"));
        } finally {
            // Resetting the static flag in finally keeps a failed assertion from leaving A/B posts
            // switched on for later tests.
            ABTesting.abExperienceStarted = false;
        }
    }

    @Test
    public void theFetchedBrowserIsKept() throws Exception {
        CommonConfig.instance().setBrowser("firefox");
        CheckBrowser.fetchBrowser(Main.info.registryDir);
        // Polls up to 200 times at 50 ms each, about 10 s, for the background fetch to replace the
        // browser set above; the loop stops as soon as the value differs from firefox.
        for (int i = 0; i < 200 && "firefox".equals(CommonConfig.instance().browser()); i++)
            Thread.sleep(50);
        assertEquals("other", CommonConfig.instance().browser());
        assertNotNull(LocalVendor.awaitRequest("www.browser-service.example/fetch_browser.php"));
    }

    @Test
    public void aSupportMessageIsPosted() throws Exception {
        NetworkAPI.informSupport("upload failed: disk full");
        String post = LocalVendor.awaitRequest("www.image-suite.example/mailsupport.php");
        assertNotNull(post);
        assertTrue(post, post.contains("feedback=upload failed: disk full"));
    }

    @Test
    public void theSplashImageIsDownloaded() throws Exception {
        File gif = new File(tmp.getRoot(), "loading2.gif");
        Main.downloadFromUrl(new URL("http://www." + Main.info.tinyURL() + "/loading2.gif"), gif.getPath());
        // The GIF must arrive whole: a width of 400 shows that ImageIO could decode it.
        assertEquals(400, ImageIO.read(gif).getWidth());
    }
}
