/*
 * Checks the page grid that PageLayoutParameters lays out on the pixel page size ExportAPI derives
 * from it, and that ExportAPI.makePages splits images over PDF pages by the number per page. grid
 * asks for twelve rectangles over two pages and checks bounds, overlap, page offset and column
 * count, with overlap as its helper. The PDF test writes small PNGs to a temporary folder and
 * counts the pages with PDFBox.
 */
package com.lanvevex.commons.parameters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lanvevex.commons.api.ExportAPI;
import com.trolltech.qt.core.QRect;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QImage;

/** The page grid of albums and contact sheets, on the page sizes ExportAPI gives. */
public class PageLayoutParametersTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void grid(boolean portrait) {
        PageLayoutParameters layout = new PageLayoutParameters();
        layout.isPortrait = portrait;
        layout.nbImagesPerPage = 6;
        QRect page = ExportAPI.getPixelSizeFromPageInfo(layout, false);
        assertEquals(portrait, page.height() > page.width());
        int font = 12;
        // Two pages of six cells are asked for, with the font height reserved for a caption;
        // rectangles 0 to 5 belong to page one and 6 to 11 to page two.
        List<QRect> rects = layout.getRectanglesPaged(page.width(), page.height(), 2, 6, font, layout.spacebetweencolumns);
        assertEquals(12, rects.size());
        Set<String> cells = new HashSet<String>();
        for (int i = 0; i < 6; i++) {
            QRect r = rects.get(i), below = rects.get(i + 6);
            assertTrue(r.x() >= 0 && r.y() >= 0 && r.x() + r.width() <= page.width());
            // The caption line of font height under each cell must also fit inside the page.
            assertTrue(r.y() + r.height() + font <= page.height());
            // Pages share one coordinate space stacked vertically, so the same cell on page two
            // sits exactly one page height lower.
            assertEquals(r.y() + page.height(), below.y());
            for (int j = 0; j < i; j++)
                assertFalse(overlap(r, rects.get(j)));
            // Cells are keyed by their top-left corner, so six distinct keys mean no two cells
            // share a position.
            cells.add(r.x() + "," + r.y());
        }
        assertEquals(6, cells.size());
        Set<Integer> columns = new HashSet<Integer>();
        for (int i = 0; i < 6; i++)
            columns.add(rects.get(i).x());
        // A portrait page gives 2 columns of 3 rows, a landscape page 3 columns of 2 rows.
        assertEquals(portrait ? 2 : 3, columns.size());
    }

    /**
     * The comparisons are strict, so rectangles that only share an edge do not count as
     * overlapping.
     */
    private static boolean overlap(QRect a, QRect b) {
        return a.x() < b.x() + b.width() && b.x() < a.x() + a.width() && a.y() < b.y() + b.height() && b.y() < a.y() + a.height();
    }

    @Test
    public void sixImagesMakeAGridThatFollowsTheOrientation() {
        grid(true);
        grid(false);
    }

    @Test
    public void makePagesStartsANewPageWhenTheGridIsFull() throws Exception {
        List<String> images = new ArrayList<String>();
        for (int i = 0; i < 5; i++) {
            QImage img = new QImage(60, 40, QImage.Format.Format_RGB32);
            img.fill(new QColor(50 * i, 80, 160).rgb());
            String path = new File(tmp.getRoot(), "i" + i + ".png").getPath();
            img.save(path);
            images.add(path);
        }
        PageLayoutParameters layout = new PageLayoutParameters();
        File pdf = new File(tmp.getRoot(), "sheet.pdf");
        // The test expects two pages for five images here, so the default layout holds fewer than
        // five per page.
        ExportAPI.makePages(images, pdf.getPath(), layout, new PDFBackgroundParameters(), false);
        try (PDDocument d = PDDocument.load(pdf)) {
            assertEquals(2, d.getNumberOfPages());
        }
        // With room for five per page, the same images fit one page; the PDF at the same path is
        // written again.
        layout.nbImagesPerPage = 5;
        ExportAPI.makePages(images, pdf.getPath(), layout, new PDFBackgroundParameters(), false);
        try (PDDocument d = PDDocument.load(pdf)) {
            assertEquals(1, d.getNumberOfPages());
        }
    }
}
