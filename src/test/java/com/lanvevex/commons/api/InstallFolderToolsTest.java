/*
 * Runs the outside programs of the install folder through the API calls their jobs use, on inputs
 * built in a per-test temporary folder, and checks the files or images that come back. The static
 * block runs at class load, then Qt is initialised and the install folder set once before any
 * test. Inputs are made with Qt images, ImageIO, Java Sound, hand-written bytes or ImageMagick's
 * convert from the PATH. Outputs are read back with QImage or the program's own loaders. Tests
 * share only the global configuration.
 */
package com.lanvevex.commons.api;

import standin.launcher.MacStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.api.tagging.TaggingAPI;
import com.lanvevex.commons.parameters.Processing;
import com.lanvevex.commons.ui.options.GhostscriptConfigurator;
import com.lanvevex.commons.util.Util;
import com.trolltech.qt.core.QRect;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QImage;

/**
 * The outside programs of the install folder (stubs/install), each run the way its job runs it,
 * through ExternalAPI from the program's own API classes, as on macOS.
 */
public class InstallFolderToolsTest {
    static {
        // Runs at class initialisation, ahead of the @BeforeClass method, so that the check there
        // can find the Mac os.name already in place when Util loads.
        MacStart.prepare();
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void installFolder() {
        assertTrue("os.name must read Mac OS X when Util loads", Util.isMac());
        // Qt has to be initialised before any QImage or widget is made in the tests.
        QApplication.initialize(new String[0]);
        CommonConfig.instance().setInstallDir(new File("stubs/install").getAbsolutePath());
    }

    /**
     * Writes a solid-colour image of the given size under the temp folder and returns its path.
     * The file type follows the name's extension, and a failed save fails the test.
     */
    private String image(String name, int w, int h, QColor color) {
        QImage img = new QImage(w, h, QImage.Format.Format_RGB32);
        img.fill(color.rgb());
        String path = new File(tmp.getRoot(), name).getPath();
        assertTrue(img.save(path));
        return path;
    }

    /**
     * Turns alternating key, value arguments into a map. With an odd count, kv[i + 1] runs past
     * the end.
     */
    private static HashMap<String, String> params(String... kv) {
        HashMap<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2)
            map.put(kv[i], kv[i + 1]);
        return map;
    }

    /** a 1 s clip of 5 coloured frames, made by the slideshow job */
    private String clip() throws IOException {
        // The frames are numbered from 1 as f00001.png to f00005.png, matching the %05d pattern
        // handed to the slideshow call. Each frame gets a different colour.
        File frames = tmp.newFolder("frames");
        for (int i = 1; i <= 5; i++) {
            QImage img = new QImage(160, 120, QImage.Format.Format_RGB32);
            img.fill(new QColor(40 * i, 200 - 30 * i, 90).rgb());
            assertTrue(img.save(frames + String.format("/f%05d.png", i)));
        }
        String out = new File(tmp.getRoot(), "slides.avi").getPath();
        assertEquals(ConvertAPI.ErrorCode.OK, VideoAPI.makeSlideshow(frames + "/f%05d.png", out, "5", 1, null));
        assertTrue(new File(out).length() > 0);
        return out;
    }

    @Test
    public void exiftoolWritesAndReadsATag() {
        String jpg = image("tag.jpg", 64, 48, new QColor(10, 120, 200));
        assertTrue(TaggingAPI.writeTag(Arrays.asList(jpg), "EXIF", "Artist", "Jane Roe"));
        String read = TaggingAPI.readTag(Arrays.asList(jpg), "EXIF", "Artist");
        assertTrue(read, read.contains("Jane Roe"));
    }

    @Test
    public void exiftoolWarningOnAnImageMagickPngStillWritesTheTag() throws Exception {
        String png = new File(tmp.getRoot(), "magick.png").getPath();
        // ImageMagick's convert, taken from the PATH, writes the PNG, and a zero exit status is
        // required before tagging.
        assertEquals(0, new ProcessBuilder("convert", "-size", "10x10", "xc:red", png).start().waitFor());
        // exiftool warns "[minor] Text/EXIF chunk(s) found after PNG IDAT" and exits 0
        assertTrue(TaggingAPI.writeTag(Arrays.asList(png), "EXIF", "Artist", "Ann"));
    }

    @Test(timeout = 10000)
    public void tiledBackgroundOfAnUnloadablePictureEnds() throws IOException {
        File webp = tmp.newFile("damaged.webp");
        // Only a 12-byte header is written, so the picture cannot be decoded. The 10 s timeout
        // turns a background loop that never ends into a failure instead of a hang.
        Files.write(webp.toPath(), "RIFF....WEBP".getBytes("US-ASCII"));
        QImage unloadable = ImageAPI.loadWEBP(webp.getPath());
        assertEquals(100, ImageAPI.createBackground(100, 100, unloadable, 0, new QRect(0, 0, 100, 100)).width());
    }

    @Test
    public void ffmpegMakesASlideshowConvertsWithTheX264PresetsAndClips() throws IOException {
        String clip = clip();
        VideoPresets mp4 = null;
        // Keeps the last preset named mp4-h264. If there is none, mp4 stays null and the next line
        // throws.
        for (VideoPresets p : VideoAPI.getPresetsForFormat("mp4"))
            if ("mp4-h264".equals(p.name))
                mp4 = p;
        assertTrue(mp4.params, mp4.params.contains("libx264"));
        String out = new File(tmp.getRoot(), "out.mp4").getPath();
        StringBuilder console = new StringBuilder();
        // The console buffer collects ffmpeg's output, so the encoder settings and input duration
        // can be checked afterwards.
        assertEquals(ConvertAPI.ErrorCode.OK, VideoAPI.convert(clip, out, mp4.params, console));
        // x264's "fast" preset, from presets/libx264-fast.ffpreset, searches with subme=6
        assertTrue(console.toString(), console.indexOf("profile Main") > 0 && console.indexOf("subme=6") > 0);
        // A duration starting 00:00:0 means the input clip is under ten seconds long.
        assertTrue(console.indexOf("Duration: 00:00:0") > 0);

        String cut = new File(tmp.getRoot(), "cut.mp4").getPath();
        assertEquals(ConvertAPI.ErrorCode.OK, VideoAPI.clip(out, cut, 0, 1));
    }

    @Test
    public void ffmpegTakesTheOldAudioBitrateSpelling() throws Exception {
        // one second of a 440 Hz tone
        byte[] pcm = new byte[44100 * 2];
        for (int i = 0; i < 44100; i++) {
            // Writes 44100 signed 16-bit mono samples at amplitude 8000, low byte first, matching
            // the little-endian AudioFormat below. 44100 frames at 44100 Hz make one second.
            short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 44100));
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        File wav = tmp.newFile("tone.wav");
        AudioFormat format = new AudioFormat(44100, 16, 1, true, false);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, 44100),
                AudioFileFormat.Type.WAVE, wav);

        AudioPresets ac3 = null;
        // Picks a preset that still uses the -ab 192kb spelling, keeping the last match. If none
        // matches, ac3 stays null and the next line throws.
        for (AudioPresets p : AudioPresets.getAll())
            if (p.params.contains("-acodec ac3 -ab 192kb"))
                ac3 = p;
        ConvertParams cp = new ConvertParams();
        cp.ffmpegParams = ac3.params;
        String out = new File(tmp.getRoot(), "tone.ac3").getPath();
        StringBuilder console = new StringBuilder();
        // The console text is the failure message, so a failing ffmpeg run shows its own output.
        assertEquals(console.toString(), ConvertAPI.ErrorCode.OK, AudioAPI.convert(wav.getPath(), out, cp, console));
    }

    @Test
    public void jpegXrOutputThroughFastc() {
        String png = image("x.png", 50, 20, new QColor(10, 120, 200));
        String jxr = new File(tmp.getRoot(), "x.jxr").getPath();
        // The two-argument convert is given only the .jxr target path, and reading the result back
        // at width 50 shows the JPEG XR round trip kept the size.
        assertEquals(ConvertAPI.ErrorCode.OK, ConvertAPI.convert(png, jxr));
        assertEquals(50, ImageAPI.loadImage(jxr, false).width());
    }

    @Test
    public void svgAndPhotoCdInputThroughFastc() throws Exception {
        File svg = new File(tmp.getRoot(), "s.svg");
        Files.write(svg.toPath(), "<svg xmlns='http://www.w3.org/2000/svg' width='60' height='30'/>".getBytes("US-ASCII"));
        String pcd = new File(tmp.getRoot(), "p.pcd").getPath();
        assertEquals(0, new ProcessBuilder("convert", "-size", "768x512", "xc:gray", pcd).start().waitFor());
        for (String in : new String[] { svg.getPath(), pcd }) {
            String out = in + ".png";
            assertEquals(in, ConvertAPI.ErrorCode.OK, ConvertAPI.convert(in, out));
            // The == comparison works because in is the same String object taken from the array.
            // So the PCD must come out 768 wide and the SVG 60 wide.
            assertEquals(in, in == pcd ? 768 : 60, new QImage(out).width());
        }
    }

    @Test
    public void mplayerExtractsVideoFrames() throws IOException {
        String clip = clip();
        // The extracted frames are read from the returned folder, and the first one, 00000001.png,
        // must keep the clip's width of 160.
        File dir = VideoAPI.extractThumbnails(clip, 1, 160, 120, 2);
        String[] frames = dir.list();
        assertTrue(Arrays.toString(frames), frames.length >= 1);
        assertEquals(160, new QImage(new File(dir, "00000001.png").getPath()).width());
    }

    @Test
    public void fastcCountsSplitsAndAppendsAMultipageTiff() throws IOException {
        File tiff = tmp.newFile("pages.tif");
        // Uses the first TIFF writer ImageIO offers, and next() throws if none is registered. The
        // three pages are 40, 50 and 60 pixels wide.
        ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
        try (ImageOutputStream os = ImageIO.createImageOutputStream(tiff)) {
            writer.setOutput(os);
            writer.prepareWriteSequence(null);
            for (int i = 0; i < 3; i++) {
                BufferedImage page = new BufferedImage(40 + 10 * i, 30, BufferedImage.TYPE_INT_RGB);
                writer.writeToSequence(new IIOImage(page, null, null), null);
            }
            writer.endWriteSequence();
        }
        assertEquals(3, ExternalAPI.executeMultiPageCount(tiff.getPath()));
        assertTrue(ConvertAPI.isMultiPage(tiff.getPath()));

        String pattern = tmp.getRoot() + "/split/page%05d.png";
        assertEquals(0, ExternalAPI.executeFastcMultipageExtract(tiff.getPath(), pattern));
        // Page index 2 is 60 wide, the third page written, so the split files are numbered from 0.
        assertEquals(60, new QImage(String.format(pattern, 2)).width());

        String gif = tmp.getRoot() + "/joined.gif";
        for (int i = 0; i < 3; i++)
            assertEquals(0, ExternalAPI.executeFastcMultipageAppend(String.format(pattern, i), gif, 500));
        assertEquals(3, ExternalAPI.executeMultiPageCount(gif));
    }

    @Test
    public void jpegtransRotatesAJpegLosslessly() {
        String jpg = image("turn.jpg", 64, 48, new QColor(200, 20, 20));
        // Rotates the file in place, so the 64 x 48 image reads back as 48 x 64.
        ImageEffectsAPI.rotateLeft(jpg);
        QImage turned = new QImage(jpg);
        assertEquals(48, turned.width());
        assertEquals(64, turned.height());
    }

    @Test
    public void fastcAppliesAnEffect() {
        QImage red = new QImage(32, 32, QImage.Format.Format_RGB32);
        red.fill(new QColor(220, 30, 30).rgb());
        ConvertParams cps = new ConvertParams();
        cps.lProcessings = new ArrayList<Processing>();
        Processing bw = new Processing("blackwhite", null, 0);
        // The blackwhite step gets r, g and b all set to 1. The 50 to 150 window below holds a
        // grey near the mean of 220, 30 and 30, about 93.
        bw.setParams(params("r", "1", "g", "1", "b", "1"));
        cps.lProcessings.add(bw);

        QImage grey = ImageEffectsAPI.doAll(red, cps, image("src.png", 32, 32, new QColor(220, 30, 30)));
        QColor c = new QColor(grey.pixel(16, 16));
        assertEquals(c.red(), c.green());
        assertEquals(c.green(), c.blue());
        assertTrue(c.red() > 50 && c.red() < 150);
    }

    @Test
    public void fastcConvertsWithTheTrialWatermark() {
        String in = image("dark.png", 90, 90, new QColor(0, 0, 60));
        String out = new File(tmp.getRoot(), "dark.bmp").getPath();
        ConvertParams cp = new ConvertParams();
        cp.lProcessings = new ArrayList<Processing>();
        // With only the watermark on and an empty processing list, any change to the dark picture
        // comes from the watermark.
        cp.doWatermark = true;
        assertEquals(ConvertAPI.ErrorCode.OK, ConvertAPI.convert(in, out, cp));
        QImage img = new QImage(out);
        // The top edge at (45, 2) must keep the exact input colour, while the centre must gain red
        // above 100 on an input whose red is 0.
        assertEquals(new QColor(0, 0, 60).rgb(), img.pixel(45, 2));
        assertTrue(new QColor(img.pixel(45, 45)).red() > 100);
    }

    @Test
    public void ghostscriptRendersAnEpsPageOnceConfigured() throws IOException {
        String home = System.getProperty("user.home");
        // Points user.home at a temp folder during the test, and the finally block restores it
        // even when an assertion fails.
        System.setProperty("user.home", tmp.newFolder("home").getPath());
        try {
            assertTrue(GhostscriptConfigurator.setGhostScript(CommonConfig.instance().getInstallDir()));
            assertTrue(ExternalAPI.isGhostScriptInstalled());
            File eps = tmp.newFile("box.eps");
            // The bounding box makes a 100 x 50 page filled with pure blue, hence the size checks
            // and blue 255 at the centre (50, 25).
            Files.write(eps.toPath(), ("%!PS-Adobe-3.0 EPSF-3.0\n%%BoundingBox: 0 0 100 50\n"
                    + "0 0 1 setrgbcolor 0 0 100 50 rectfill showpage\n").getBytes("US-ASCII"));
            QImage img = PSAPI.loadPS(eps.getPath());
            assertNotNull(img);
            assertEquals(100, img.width());
            assertEquals(50, img.height());
            assertEquals(255, new QColor(img.pixel(50, 25)).blue());
            // an image written as PostScript reads back at its size
            File ps = new File(tmp.getRoot(), "round.ps");
            // Zero from saveImage means the PostScript file was written.
            assertEquals(0, ImageAPI.saveImage(img, ps.getPath()));
            assertEquals(100, ImageAPI.loadImage(ps.getPath(), false).width());
        } finally {
            System.setProperty("user.home", home);
        }
    }

    @Test
    public void mrsiddecodeReadsJpeg2000ButNotMrsid() {
        QImage img = new QImage(80, 60, QImage.Format.Format_RGB32);
        img.fill(new QColor(30, 160, 60).rgb());
        String jp2 = new File(tmp.getRoot(), "map.jp2").getPath();
        assertEquals(0, ImageAPI.saveJPEG2000(img, jp2, 1.0));

        // The size probe takes a scratch JPEG path as its second argument and must report 80 x 60.
        QRect size = ExternalAPI.executeMrsidSize(jp2, tmp.getRoot() + "/probe.jpg");
        assertEquals(80, size.width());
        assertEquals(60, size.height());
        assertEquals(80, ImageAPI.loadJPEG2000(jp2).width());

        // The .sid path names a file that was never written, and a non-zero result is expected.
        assertFalse(ExternalAPI.executeMrsid(jp2.replace(".jp2", ".sid"), tmp.getRoot() + "/x.jpg") == 0);
    }

    @Test
    public void psd2pngReadsAPhotoshopFile() throws IOException {
        // an 8-bit RGB PSD, 30 x 20, raw planar data: a red image
        File psd = tmp.newFile("art.psd");
        try (DataOutputStream os = new DataOutputStream(new FileOutputStream(psd))) {
            // Writes the PSD header: signature, version 1, six reserved bytes, 3 channels, then
            // height 20 before width 30, depth 8 and colour mode 3 (RGB).
            os.writeBytes("8BPS");
            os.writeShort(1);
            os.write(new byte[6]);
            os.writeShort(3);
            os.writeInt(20);
            os.writeInt(30);
            os.writeShort(8);
            os.writeShort(3);
            // Zero lengths for the colour-mode, image-resource and layer sections, then
            // compression 0 for raw data. Next come three planes of 600 = 30 x 20 bytes: red 255,
            // green and blue 0.
            os.writeInt(0);
            os.writeInt(0);
            os.writeInt(0);
            os.writeShort(0);
            for (int channel = 0; channel < 3; channel++)
                for (int i = 0; i < 600; i++)
                    os.write(channel == 0 ? 255 : 0);
        }
        String png = new File(tmp.getRoot(), "art.png").getPath();
        assertEquals(0, ExternalAPI.executePsd2png(psd.getPath(), png));
        QImage img = new QImage(png);
        assertEquals(30, img.width());
        assertEquals(255, new QColor(img.pixel(5, 5)).red());
        // No art_png folder may be left beside the output.
        assertFalse(new File(tmp.getRoot(), "art_png").exists());
    }

    @Test
    public void thumbnailbuilderMakesTheJpegThumbnail() {
        String jpg = image("big.jpg", 800, 600, new QColor(90, 90, 200));
        // An 800 x 600 picture limited to 350 x 350 must come back 350 wide. A thumbnail file must
        // also exist at the name IndexingAPI derives for it.
        QImage thumb = ImageAPI.createThumbnail(jpg, 350, 350, false);
        assertEquals(350, thumb.width());
        assertTrue(new File(IndexingAPI.getThumbnameFromFilename(jpg)).exists());
    }

    @Test
    public void webpIsWrittenAndRead() {
        QImage img = new QImage(50, 40, QImage.Format.Format_RGB32);
        img.fill(new QColor(250, 200, 0).rgb());
        String webp = new File(tmp.getRoot(), "pic.webp").getPath();
        ImageAPI.saveWEBP(img, webp, 80);
        QImage back = ImageAPI.loadWEBP(webp);
        assertEquals(50, back.width());
        assertEquals(40, back.height());
    }

    @Test
    public void heicIsWrittenAndRead() {
        String png = image("pic.png", 64, 48, new QColor(0, 128, 255));
        String heic = new File(tmp.getRoot(), "pic.heic").getPath();
        assertEquals(0, ExternalAPI.executeHeicSave(png, heic, 80));
        // A zero return from executeHeicSave is success, and loadHEIC must read the 64-pixel width
        // back.
        assertEquals(64, ImageAPI.loadHEIC(heic).width());
    }

    @Test
    public void dcrawDecodesARawFile() throws IOException {
        // LibRaw knows the Kodak DC20 by its file size alone: 62464 bytes of sensor data
        byte[] raw = new byte[62464];
        // Seeding the random generator with 7 makes the sensor bytes the same on every run.
        new Random(7).nextBytes(raw);
        File fff = tmp.newFile("cam.fff");
        Files.write(fff.toPath(), raw);
        String out = new File(tmp.getRoot(), "cam.png").getPath();
        assertEquals(ConvertAPI.ErrorCode.OK, ConvertAPI.convert(fff.getPath(), out, new ConvertParams()));
        assertTrue(new QImage(out).width() > 300);
        // No .ppm file may be left beside the raw input after conversion.
        assertFalse(new File(fff.getPath() + ".ppm").exists());
    }

    @Test
    public void f2bmpReportsQrpAsUnreadable() throws IOException {
        File qrp = tmp.newFile("scan.qrp");
        Files.write(qrp.toPath(), new byte[] { 1, 2, 3 });
        QImage img = QRPAPI.loadQRP(qrp.getPath());
        // Both a null result and a null image count as unreadable.
        assertTrue(img == null || img.isNull());
    }
}
