/*
 * Summarises a real clip end to end, then checks each output kind, the handling of a missing file,
 * the colour-histogram similarity and the segmentation of a similarity profile. makeClip builds a
 * 10 s clip with ffmpeg, summarize writes the grouping, preview and centroid frames that the first
 * test reads back, and doOutput renders groups as one large image, numbered JPEG frames or a PDF.
 * Each summary test points the shared temp folder at its own subfolder before running, so no cache
 * carries over between tests.
 */
package com.lanvevex.commons.api;

import standin.launcher.MacStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.collection.Group;
import com.lanvevex.commons.collection.MultiScaleGrouping;
import com.lanvevex.commons.metadata.MetadataMap;
import com.lanvevex.commons.parameters.SummarizeParameters;
import com.lanvevex.commons.segmentation.Segmentation;
import com.lanvevex.commons.segmentation.SegmentationTree;
import com.lanvevex.commons.util.Util;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QImage;

/** Video browsing: summary of a clip (mplayer frames, FastSim, Segmentation, grouping, cache), its outputs, similarity. */
public class VideoBrowsingJobsTest {
    static {
        // Runs as the class loads, before installFolder's Util.isMac check.
        MacStart.prepare();
    }

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void installFolder() {
        // Setup fails for the whole class unless Util.isMac() reports true.
        assertTrue(Util.isMac());
        QApplication.initialize(new String[0]);
        // No temp folder is set here; each summary test sets its own.
        CommonConfig.instance().setInstallDir(new File("stubs/install").getAbsolutePath());
    }

    /** A 10 s clip: 5 s of test pattern, then 5 s of plain red. */
    static String makeClip(File dir) throws Exception {
        File clip = new File(dir, "clip.avi");
        // Test pattern for 5 s, then plain red for 5 s, both 160x120 at 25 fps and concatenated:
        // 250 frames with one sharp scene change at 5 s.
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                "testsrc=duration=5:size=160x120:rate=25", "-f", "lavfi", "-i", "color=c=red:duration=5:size=160x120:rate=25",
                "-filter_complex", "[0][1]concat=n=2", "-c:v", "mpeg4", clip.getPath()).inheritIO().start();
        // A non-zero ffmpeg exit fails the test before any summary runs.
        assertEquals(0, p.waitFor());
        return clip.getPath();
    }

    @Test
    public void summarizeClipThenOutputLargeImageSequenceAndPages() throws Exception {
        // A fresh temp folder for this test's summary files.
        CommonConfig.instance().setTempFolder(tmp.newFolder("temp").getPath());
        String clip = makeClip(tmp.getRoot());

        VideoSummarizationAPI.summarize(clip, new MetadataMap(), new SummarizeParameters());

        assertTrue(VideoSummarizationAPI.doMultiScaleGroupingExists(clip));
        assertTrue(new File(IndexingAPI.getPreviewDirFromFilename(clip), "preview.png").exists());
        MultiScaleGrouping grouping = IndexingAPI.loadMultiScaleGrouping(clip);
        List<String> centroids = grouping.listCentroids();
        // only the centroid frames stay in the clip's thumbnail folder
        String[] left = new File(IndexingAPI.getVideoDirFromFilename(clip)).list();
        // Every other extracted frame must be removed, so the folder holds exactly the centroid
        // files, fewer than 8 of them.
        assertEquals(centroids.size(), left.length);
        assertTrue(left.length < 8);
        List<Group> groups = grouping.getGroupAtScale(0);
        // Even scale 0 must keep the test pattern apart from the red half.
        assertTrue(groups.size() >= 2);

        File out = tmp.newFolder("out");
        SummarizeParameters params = new SummarizeParameters();
        params.destImage = new File(out, "summary.png").getPath();
        // Default params produce one large image.
        VideoSummarizationAPI.doOutput(groups, params);
        QImage large = new QImage(params.destImage);
        // The image has four columns of 320 px and as many 240 px rows as needed: 5 groups give
        // (5+3)/4 = 2 rows, 480 px high.
        assertEquals(320 * 4, large.width());
        assertEquals(240 * ((groups.size() + 3) / 4), large.height());

        // The same params object is reused; only outputType and destImage change between the runs.
        params.outputType = 1;
        // For an image sequence destImage is a path prefix, and each name is that prefix, a
        // six-digit index and .jpg.
        params.destImage = new File(out, "frame").getPath();
        VideoSummarizationAPI.doOutput(groups, params);
        assertTrue(new File(out, "frame000000.jpg").exists());

        params.outputType = 2;
        params.destImage = new File(out, "pages.pdf").getPath();
        VideoSummarizationAPI.doOutput(groups, params);
        byte[] pdf = Files.readAllBytes(new File(params.destImage).toPath());
        // ISO-8859-1 maps each byte to one char, so the first four bytes can be compared with the
        // PDF header.
        assertEquals("%PDF", new String(pdf, 0, 4, "ISO-8859-1"));
    }

    @Test
    public void missingVideoIsSkipped() throws Exception {
        CommonConfig.instance().setTempFolder(tmp.newFolder("temp2").getPath());
        String missing = new File(tmp.getRoot(), "none.avi").getPath();
        // A path with no file behind it must return without throwing and leave no grouping.
        VideoSummarizationAPI.summarize(missing, new MetadataMap(), new SummarizeParameters());
        assertFalse(VideoSummarizationAPI.doMultiScaleGroupingExists(missing));
    }

    @Test
    public void similarityIsTheColourHistogramDistance() {
        QImage red = new QImage(40, 30, QImage.Format.Format_RGB32);
        red.fill(new QColor(200, 10, 10).rgb());
        // The sizes differ (1200 vs 1600 pixels) and so do the exact shades, yet the expected
        // distance is 0, so the comparison depends only on colour bins and not on size or exact
        // value.
        QImage red2 = new QImage(80, 20, QImage.Format.Format_RGB32);
        red2.fill(new QColor(210, 12, 8).rgb());
        QImage blue = new QImage(40, 30, QImage.Format.Format_RGB32);
        blue.fill(new QColor(10, 10, 200).rgb());

        double same = SimilarityAPI.compareImages(red, red2);
        double other = SimilarityAPI.compareImages(red, blue);
        // a distance: the same colour bin gives 0, two full bins apart give 2/512
        assertEquals(0.0, same, 1e-12);
        assertEquals(2.0 / 512, other, 1e-12);
    }

    @Test
    public void segmentationCutsTheProfileAtItsDips() {
        Double[] profile = new Double[60];
        // The profile dips to 0.05 at 20 and 40; everywhere else it is 0.95, 0.96 or 0.97 by k %
        // 3, so the high values are not all equal.
        for (int k = 0; k < 60; k++)
            profile[k] = (k == 20 || k == 40) ? 0.05 : 0.95 + 0.01 * (k % 3);

        SegmentationTree tree = Segmentation.createFromSimilarityProfile(profile);

        // For 3 segments the expected bounds end the first at 21 and the second at 41, each just
        // past a dip, and the last at 60, one past the last profile index.
        List<List<Integer>> three = tree.getSegmentation(3);
        assertEquals(3, three.size());
        assertEquals(Arrays.asList(0, 21), Arrays.asList(three.get(0).get(0), last(three.get(0))));
        assertEquals(Arrays.asList(22, 41), Arrays.asList(three.get(1).get(0), last(three.get(1))));
        assertEquals(Arrays.asList(42, 60), Arrays.asList(three.get(2).get(0), last(three.get(2))));
        assertNotNull(tree.getOptimalGroup());
        // its own start segments a profile it draws itself
        Segmentation.main(new String[0]);
    }

    /**
     * Returns the last element; the list must not be empty.
     */
    private static Integer last(List<Integer> l) {
        return l.get(l.size() - 1);
    }
}
