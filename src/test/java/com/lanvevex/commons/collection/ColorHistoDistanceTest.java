/*
 * Checks the colour histogram distance between Docs and the way Group picks its centroid from it,
 * on two-coloured images made by doc. Each test gets its own temporary folder and a fresh temp
 * folder in the configuration before any Doc is created. doc paints the left and right halves
 * separately, so two images can share exactly half their pixels.
 */
package com.lanvevex.commons.collection;

import standin.launcher.MacStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lanvevex.commons.CommonConfig;
import com.trolltech.qt.gui.QBrush;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QImage;
import com.trolltech.qt.gui.QPainter;

/** Colour histogram distances as the grouping uses them: Doc.compareSimilarity and Group.computeCentroid. */
public class ColorHistoDistanceTest {
    static {
        MacStart.prepare();
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void cache() throws Exception {
        CommonConfig.instance().setInstallDir(new File("stubs/install").getAbsolutePath());
        CommonConfig.instance().setTempFolder(tmp.newFolder("temp").getPath());
    }

    /**
     * The left fill comes first and the right 20 px are painted over it; p.end() finishes the
     * painting before save reads the image.
     */
    private Doc doc(String name, QColor left, QColor right) {
        QImage img = new QImage(40, 20, QImage.Format.Format_RGB32);
        img.fill(left.rgb());
        QPainter p = new QPainter(img);
        p.fillRect(20, 0, 20, 20, new QBrush(right));
        p.end();
        String path = new File(tmp.getRoot(), name + ".png").getPath();
        img.save(path);
        return Doc.create(path, true, false);
    }

    @Test
    public void identicalImagesAreAtZeroAndOthersFurther() {
        QColor red = new QColor(200, 30, 30), blue = new QColor(30, 30, 200), green = new QColor(30, 200, 30);
        Doc a = doc("a", red, blue), same = doc("same", red, blue);
        Doc half = doc("half", red, green), far = doc("far", green, green);
        // Identical pictures must give exactly 0.
        assertEquals(0.0, a.compareSimilarity(same), 0.0);
        // half shares a's red left side, while far shares nothing with a, so far must come out
        // further.
        double near = a.compareSimilarity(half), d = a.compareSimilarity(far);
        assertTrue(near > 0 && near <= 1);
        assertTrue(d > near && d <= 1);
        // The distance must not depend on which Doc it is called on.
        assertEquals(d, far.compareSimilarity(a), 0.0);
        // Every pixel landing in another bin gives 2/512, the same value as red against blue in
        // the similarity API check.
        assertEquals(2.0 / 512, d, 1e-9);
    }

    @Test
    public void centroidIsTheDocNearestTheMeanHistogram() {
        QColor red = new QColor(200, 30, 30), blue = new QColor(30, 30, 200);
        Group group = new Group();
        Doc odd = doc("odd", blue, blue);
        group.add(odd);
        group.add(doc("r1", red, red));
        group.add(doc("r2", red, red));
        // The mean histogram is two-thirds red and one-third blue, so a red doc is nearest; r1 and
        // r2 are equal, and the test expects the earlier-added r1.
        group.computeCentroid();
        assertTrue(group.getCentroidPath().endsWith("r1.png"));
        assertTrue(!group.isCentroid(odd));
    }
}
