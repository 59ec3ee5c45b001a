/*
 * Runs four end-to-end checks against real files in one class-wide temporary folder: the video
 * summary pipeline, FastSim's command-line entry, the export widget and the preview builder.
 * ffmpeg builds the fixture clips and the image helper builds the still frames, then the code
 * reads back the summary, preview, printed similarities or exported files. Colours are compared
 * through channel, which reduces a pixel to its leading channel, so exact pixel values need not
 * survive compression or scaling. installFolder must set up Qt and the shared configuration
 * (install and temp folders) before any test touches images or widgets.
 */
package com.lanvevex.commons.api;

import standin.launcher.MacStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.collection.Group;
import com.lanvevex.commons.collection.VideoSegment;
import com.lanvevex.commons.metadata.MetadataMap;
import com.lanvevex.commons.parameters.SummarizeParameters;
import com.lanvevex.commons.ui.export.ExportWidget;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QImage;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QRadioButton;

/** Video summary of three scenes, FastSim's own start, and the export screen's file names. */
public class SummaryAndExportJobsTest {
    static {
        // Runs once as the class loads, ahead of the temporary folder rule, the @BeforeClass setup
        // and every test.
        MacStart.prepare();
    }

    /**
     * One folder serves the whole class and holds every test's fixtures and the configured temp
     * folder, so each test must pass newFolder a different name, since TemporaryFolder refuses a
     * name that already exists.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void installFolder() throws Exception {
        // Qt must be initialised before any QImage or widget below is built.
        QApplication.initialize(new String[0]);
        // The path is resolved against the working directory, so the tests expect to run from the
        // folder that holds stubs/install.
        CommonConfig.instance().setInstallDir(new File("stubs/install").getAbsolutePath());
        CommonConfig.instance().setTempFolder(tmp.newFolder("temp").getPath());
    }

    /** 0 where red leads, 1 green, 2 blue (and white) */
    static int channel(QImage img, int x, int y) {
        // Shift binds tighter than &, so each term is (rgb >> n) & 255: red from bits 16-23, green
        // from 8-15 and blue from 0-7, with the alpha byte dropped.
        int rgb = img.pixel(x, y), r = rgb >> 16 & 255, g = rgb >> 8 & 255, b = rgb & 255;
        // Ties fall to the later channel: yellow (255,255,0) gives 1 because red does not beat
        // green, and white gives 2.
        return r > g && r > b ? 0 : g > b ? 1 : 2;
    }

    /**
     * Writes a 40x30 image of one colour into dir; QImage.save picks the format from the name's
     * extension, and a failed save fails the test here rather than at read-back.
     */
    static String image(File dir, String name, int rgb) {
        QImage img = new QImage(40, 30, QImage.Format.Format_RGB32);
        img.fill(rgb);
        String path = new File(dir, name).getPath();
        assertTrue(img.save(path));
        return path;
    }

    @Test
    public void summaryGroupsThreeScenesInTimeOrderAndPreviewsTheFrames() throws Exception {
        // red 4 s, green 4 s, blue 1 s; a frame is kept every 30 frames, so 4 red, 3 green, 1 blue
        String clip = new File(tmp.getRoot(), "scenes.avi").getPath();
        // Three lavfi colour sources at 160x120 and 25 fps are joined end to end by concat into
        // one 9 s mpeg4 clip; ffmpeg must be on the PATH.
        List<String> cmd = new ArrayList<String>(Arrays.asList("ffmpeg", "-v", "error", "-y"));
        for (String c : new String[] {"red:d=4", "green:d=4", "blue:d=1"})
            cmd.addAll(Arrays.asList("-f", "lavfi", "-i", "color=c=" + c + ":s=160x120:r=25"));
        cmd.addAll(Arrays.asList("-filter_complex", "[0][1][2]concat=n=3", "-c:v", "mpeg4", clip));
        // inheritIO lets ffmpeg's errors show in the test output, and a non-zero exit stops the
        // test before the summary runs.
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());

        VideoSummarizationAPI.summarize(clip, new MetadataMap(), new SummarizeParameters());

        // Kept frames are source frames 0, 30, ..., 210; frames 0-99 are red, 100-199 green and
        // 200-224 blue, so kept indices 0-3 are red, 4-6 green and 7 blue, which makes three
        // groups.
        List<Group> groups = IndexingAPI.loadMultiScaleGrouping(clip).getGroupAtScale(25);
        assertEquals(3, groups.size());
        // the green scene starts at the fifth kept frame (index 4), the blue one at the eighth
        assertEquals("0/4 4/7 7/8", groups.get(0).getTimeInterval() + " " + groups.get(1).getTimeInterval() + " " + groups.get(2).getTimeInterval());
        // the video's own thumbnail, as a list of videos shows it, leaves the summary's frames
        assertFalse(ImageAPI.loadThumbnail(clip, true).isNull());
        // Each group's centroid frame is read back and sampled near its corner; group k must show
        // the k-th scene's colour, which shows the groups come in time order.
        for (int k = 0; k < 3; k++)
            assertEquals(k, channel(new QImage(groups.get(k).getCentroidPath()), 5, 5));
        // the 3x3 preview starts on the first (red) frame and ends on the seventh (green)
        QImage preview = new QImage(IndexingAPI.getPreviewDirFromFilename(clip) + "/preview.png");
        // Samples are taken near the top-left and bottom-right corners of the preview.
        assertEquals(0, channel(preview, 10, 10));
        assertEquals(1, channel(preview, 630, 470));
    }

    @Test
    public void fastSimMainPrintsTheSimilaritiesOfItsFolder() throws Exception {
        File dir = tmp.newFolder("frames");
        int[] colours = {0xff0000, 0xff0000, 0x0000ff, 0x0000ff};
        for (int k = 0; k < 4; k++)
            image(dir, k + ".png", colours[k]);
        // System.out is swapped for an autoflushing buffer so main's printed line can be searched;
        // the finally restores it even when main throws, otherwise later output would go to the
        // buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            // The second argument caps how many images are read: with 3 only 0.png to 2.png count,
            // giving the red-red and red-blue pairs, and the expected 0.00390625 is 2/512, the
            // distance the histogram tests expect between colours in different bins.
            FastSim.main(new String[] {dir.getPath(), "3"});
        } finally {
            System.setOut(out);
        }
        // three images at most: red-red, red-blue
        assertTrue(printed.toString(), printed.toString().contains("[0.0, 0.00390625]"));
    }

    @Test
    public void exportScreenWritesTheFilesItsPreviewNames() throws Exception {
        // The widget is built without being shown, and its private controls are reached through
        // field.
        ExportWidget w = new ExportWidget("Export video summary", "&Export", true);
        QComboBox format = (QComboBox) field(w, "cmbFormat");
        // A first format is set before the prefix, so the later switch checks that the written
        // names and the preview follow the last choice.
        format.setCurrentIndex(2);
        ((QRadioButton) field(w, "radioManyImages")).click();
        File dir = tmp.newFolder("export");
        // QDialog.answers queues the reply for the next dialog, here the folder that
        // selectDirectory's chooser returns.
        QDialog.answers.add(dir.getPath());
        w.selectDirectory();
        ((QLineEdit) field(w, "editPrefix")).setText("shot");
        // PNG, then JPEG after the prefix is typed
        format.setCurrentIndex(1);

        // Two groups, each holding one green frame; with a single member, computeCentroid can only
        // pick that frame.
        List<Group> groups = new ArrayList<Group>();
        for (int k = 0; k < 2; k++) {
            Group group = new Group();
            group.add(VideoSegment.create(image(tmp.getRoot(), "c" + k + ".png", 0x00ff00)));
            group.computeCentroid();
            groups.add(group);
        }
        VideoSummarizationAPI.doOutput(groups, w.getParameters());

        // File.list returns names in no set order, so they are sorted before comparing.
        String[] written = dir.list();
        Arrays.sort(written);
        // Each name is the prefix, a six-digit index counted from 000000 and the extension of the
        // last chosen format.
        assertEquals(Arrays.asList("shot000000.jpg", "shot000001.jpg"), Arrays.asList(written));
        String shown = ((QLabel) field(w, "previewRenaming")).text();
        // The preview label must list the same full paths, one per <br> and in the same order;
        // startsWith allows more text after them.
        assertTrue(shown, shown.startsWith("<html>" + dir + "/" + written[0] + "<br>" + dir + "/" + written[1] + "<br>"));
    }

    @Test
    public void previewOfAShortClipShowsAFrameInEveryCell() throws Exception {
        // three frames (red, green, blue): the samples 1/9 and 2/9 of the way round down to frame 1, not 0
        String clip = new File(tmp.getRoot(), "short.avi").getPath();
        // No video file is made: buildPreview works from frame files written straight into the
        // clip's video folder.
        File dir = new File(IndexingAPI.getVideoDirFromFilename(clip));
        // mkdirs returns false when the folder already exists, so this needs a fresh folder.
        assertTrue(dir.mkdirs());
        int[] colours = {0xff0000, 0x00ff00, 0x0000ff};
        // The frames are named 00000001.jpg to 00000003.jpg, numbered from 1.
        for (int k = 0; k < 3; k++)
            image(dir, "0000000" + (k + 1) + ".jpg", colours[k]);
        VideoSummarizationAPI.buildPreview(clip);
        QImage preview = new QImage(IndexingAPI.getPreviewDirFromFilename(clip) + "/preview.png");
        // With three frames, a sample i/9 of the way lands at 3i/9: 0.33 and 0.67 for the top
        // row's second and third cells, both expected red, and 2.67 for the last cell, expected
        // green.
        assertEquals(0, channel(preview, 320, 80));
        assertEquals(0, channel(preview, 540, 80));
        assertEquals(1, channel(preview, 540, 400));
    }

    /**
     * getDeclaredField searches only the object's own runtime class, so a field declared in a
     * superclass throws NoSuchFieldException; setAccessible opens private fields.
     */
    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
