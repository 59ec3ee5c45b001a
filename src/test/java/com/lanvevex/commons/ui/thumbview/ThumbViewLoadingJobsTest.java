/*
 * Fills a ThumbView's model through its ImageLoader from file names, a folder, groups and
 * bookmarks, checks keyboard moves and row reordering, and checks IndexingAPI's colour histogram
 * cache. Each test gets four 120x90 PNGs, with red 0, 40, 80 and 120, in a new temporary folder.
 * settle processes Qt events until the model has the expected rows and none still reads
 * "loading...", or 15 seconds pass. column reads the display texts of column 0, and centreRed
 * reads the red of a row's thumbnail centre.
 */
package com.lanvevex.commons.ui.thumbview;

import standin.launcher.MacStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.api.IndexingAPI;
import com.lanvevex.commons.collection.Bookmark;
import com.lanvevex.commons.collection.ColorHisto;
import com.lanvevex.commons.collection.Doc;
import com.lanvevex.commons.collection.Group;
import com.lanvevex.commons.imageloading.LazyPixmap;
import com.lanvevex.commons.util.Util;
import com.trolltech.qt.core.QAbstractItemModel;
import com.trolltech.qt.core.QDir;
import com.trolltech.qt.core.QEvent;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QImage;
import com.trolltech.qt.gui.QItemSelectionModel;
import com.trolltech.qt.gui.QKeyEvent;

/** ThumbView and its ImageLoader filling the model from a folder, file names, groups and bookmarks; the histogram cache. */
public class ThumbViewLoadingJobsTest {
    static {
        MacStart.prepare();
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final List<String> paths = new ArrayList<String>();
    private File folder;

    @BeforeClass
    public static void qt() {
        // The run must report a Mac platform before Qt starts.
        assertTrue(Util.isMac());
        QApplication.initialize(new String[0]);
        CommonConfig.instance().setInstallDir(new File("stubs/install").getAbsolutePath());
    }

    @Before
    public void images() throws Exception {
        CommonConfig.instance().setTempFolder(tmp.newFolder("temp").getPath());
        folder = tmp.newFolder("photos");
        for (int i = 0; i < 4; i++) {
            QImage img = new QImage(120, 90, QImage.Format.Format_RGB32);
            // Red is 40*i, so rows can be told apart by thumbnail colour: 0, 40, 80, 120.
            img.fill(new QColor(40 * i, 100, 50).rgb());
            String p = new File(folder, "img" + i + ".png").getPath();
            img.save(p);
            paths.add(p);
        }
    }

    /**
     * The do-while processes events at least once, even when the row count already matches.
     */
    private static void settle(ThumbView view, int rows) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        do {
            QApplication.processEvents();
            Thread.sleep(30);
        } while ((view.model().rowCount() != rows || column(view).contains("loading..."))
                && System.currentTimeMillis() < end);
    }

    private static List<String> column(ThumbView view) {
        QAbstractItemModel m = view.model();
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < m.rowCount(); i++)
            texts.add(String.valueOf(m.data(m.index(i, 0), Qt.ItemDataRole.DisplayRole)));
        return texts;
    }

    /** Red of the centre of the thumbnail shown at a row. */
    private static int centreRed(ThumbView view, int row) {
        LazyPixmap lp = view.imageLoader.getData().pixmap(row);
        QImage thumb = lp.currentThumbnail();
        return new QColor(thumb.pixel(thumb.width() / 2, thumb.height() / 2)).red();
    }

    @Test
    public void loadsFileNamesFolderGroupsAndBookmarks() throws Exception {
        ThumbView view = new ThumbView(null);

        view.loadByFilenames(paths.subList(0, 2));
        settle(view, 2);
        assertEquals(Arrays.asList("img0.png", "img1.png"), column(view));
        assertEquals(paths.get(1), view.getPathFromQmi(view.model().index(1, 0)));
        // Row 1 is img1, whose red is 40.
        assertEquals(40, centreRed(view, 1));

        // The directory is loaded into the same view, replacing the two rows; only membership is
        // checked, not order.
        view.imageLoader.loadByDirectory(new QDir(folder.getPath()));
        settle(view, 4);
        assertEquals(4, view.model().rowCount());
        assertTrue(column(view).containsAll(Arrays.asList("img0.png", "img3.png")));

        // as the group viewer does: the folder split into groups, each shown by its centroid
        List<Group> groups = new ArrayList<Group>();
        for (int g = 0; g < 2; g++) {
            Group group = new Group();
            for (int j = 0; j < 2; j++)
                group.add(Doc.create(paths.get(g * 2 + j), false, false));
            group.computeCentroid();
            groups.add(group);
        }
        view.loadGroups(groups);
        settle(view, 2);
        assertEquals(2, view.model().rowCount());
        // equally distant histograms: the first doc is the centroid
        assertEquals(paths.get(0), groups.get(0).getCentroidPath());
        // Group 0 shows img0 (red 0) and group 1 shows img2 (red 80), each its first doc.
        assertEquals(0, centreRed(view, 0));
        assertEquals(80, centreRed(view, 1));

        // Bookmark names become the display texts, and row 1 shows img3 (red 120).
        view.loadByBookmarks(Arrays.asList(new Bookmark("first", paths.get(0)), new Bookmark("fourth", paths.get(3))));
        settle(view, 2);
        assertEquals(Arrays.asList("first", "fourth"), column(view));
        assertEquals(120, centreRed(view, 1));
        // Loading is stopped at the end of each test using a view.
        view.stopLoading();
    }

    @Test
    public void upArrowOnTheSecondLineGoesToTheThumbAbove() throws Exception {
        ThumbView view = new ThumbView(null);
        view.show();
        view.loadByFilenames(paths);
        settle(view, 4);
        // The configured thumbnail width is kept so it can be restored.
        int thumbW = CommonConfig.instance().getThumbW();
        // thumbnails narrow enough for two or three on a line of the view
        CommonConfig.instance().setThumbW(view.viewport().rect().width() * 2 / 5);
        int perLine = view.viewport().rect().width() / CommonConfig.instance().getThumbW();
        assertTrue(perLine > 0 && perLine < 4);
        // Row perLine is the first thumbnail on the second line, so Up must land on row 0.
        view.selectionModel().setCurrentIndex(view.model().index(perLine, 0), QItemSelectionModel.SelectionFlag.ClearAndSelect);
        view.keyPressEvent(new QKeyEvent(QEvent.Type.KeyPress, Qt.Key.Key_Up.value(), new Qt.KeyboardModifiers(0)));
        // Restored before the assertion, so a failure does not leave the changed width in the
        // shared config.
        CommonConfig.instance().setThumbW(thumbW);
        assertEquals(0, view.selectionModel().currentIndex().row());
        view.stopLoading();
    }

    @Test
    public void returnWithNothingSelectedIsIgnored() throws Exception {
        ThumbView view = new ThumbView(null);
        view.loadByFilenames(paths);
        settle(view, 4);
        view.keyPressEvent(new QKeyEvent(QEvent.Type.KeyPress, Qt.Key.Key_Return.value(), new Qt.KeyboardModifiers(0)));
        // With no current item, Return must leave the model unchanged.
        assertEquals(4, view.model().rowCount());
        view.stopLoading();
    }

    @Test
    public void moveDownOfTwoAdjacentThumbsKeepsTheirOrder() throws Exception {
        ThumbView view = new ThumbView(null);
        view.loadByFilenames(paths);
        settle(view, 4);
        view.selectionModel().select(view.model().index(1, 0), QItemSelectionModel.SelectionFlag.Select);
        view.selectionModel().select(view.model().index(2, 0), QItemSelectionModel.SelectionFlag.Select);
        // Rows 1 and 2 move down past row 3 as a block, giving 0, 3, 1, 2.
        view.moveDown();
        assertEquals(Arrays.asList(paths.get(0), paths.get(3), paths.get(1), paths.get(2)), view.imageLoader.fullpaths());
        view.stopLoading();
    }

    @Test
    public void colourHistogramIsComputedOnceThenReadFromTheCache() {
        String photo = paths.get(3);
        // No histogram file exists for the photo before its first load.
        assertFalse(new File(IndexingAPI.getHistoFilename(photo)).exists());

        ColorHisto first = IndexingAPI.loadColorHisto(photo);

        assertTrue(new File(IndexingAPI.getHistoFilename(photo)).exists());
        // Writing the histogram file does not by itself mark the photo as indexed.
        assertFalse(IndexingAPI.isAlreadyIndexed(photo));
        // (120,100,50): every pixel in the bin 3 + 3*8 + 1*64
        assertEquals(1.0, first.getColorHisto()[3 + 3 * 8 + 64], 1e-9);
        // a changed photo is still answered from the cache
        QImage other = new QImage(10, 10, QImage.Format.Format_RGB32);
        other.fill(new QColor(0, 0, 255).rgb());
        // The photo on disk is replaced by a 10x10 blue image.
        other.save(photo);
        assertEquals(Arrays.asList(first.getColorHisto()), Arrays.asList(IndexingAPI.loadColorHisto(photo).getColorHisto()));
        // without a cached histogram, a given thumbnail is used instead of the photo
        assertEquals(1.0, IndexingAPI.loadColorHisto(paths.get(2), other).getColorHisto()[7 * 64], 1e-9);
    }
}
