/*
 * Runs PrintWizard and CropWizard through exec with answers queued in QDialog.answers and reads
 * the PrintInfo or CropInfo they return. It also checks that ExportWidget returns its format and
 * chosen directory, and that ExportAPI.makeOneLargeImage tiles images into one grid image. Widgets
 * on wizard pages are found by type through find, and fieldWidget finds the button bound to a
 * wizard field.
 */
package com.lanvevex.commons.ui.printing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static standin.server.LocalVendor.find;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lanvevex.commons.api.ExportAPI;
import com.lanvevex.commons.parameters.ImageLayoutParameters;
import com.lanvevex.commons.parameters.SummarizeParameters;
import com.lanvevex.commons.ui.export.ExportWidget;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAbstractButton;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QImage;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QSpinBox;
import com.trolltech.qt.gui.QWizard;

/** The print and crop wizards return the PrintInfo/CropInfo of the choices; the export dialog gives the export settings. */
public class PrintingExportJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void qt() {
        // Qt is initialized once for the class, before any widget is built.
        QApplication.initialize(new String[0]);
    }


    @Test
    public void printWizardReturnsTheChosenPrintSize() {
        PrintWizard wizard = new PrintWizard();
        // The queued consumer is handed the wizard once exec opens it.
        QDialog.answers.add((Consumer<QDialog>) d -> {
            QWizard w = (QWizard) d;
            // page 1: A4 in mm at 200 dpi
            QComboBox papers = find(w.page(0), QComboBox.class).get(0);
            // The paper is chosen by its visible text, not by position.
            papers.setCurrentIndex(papers.findText("210x297 mm - A4"));
            find(w.page(0), QSpinBox.class).get(0).setValue(200);
            w.next();
            // page 2: centre and crop, aligned right and bottom
            for (QAbstractButton b : find(w.page(1), QAbstractButton.class))
                if (b == fieldWidget(w, 1, "centerCrop"))
                    b.setChecked(true);
            List<QComboBox> align = find(w.page(1), QComboBox.class);
            // Index 2 on both combos, giving alignment 2 + 2*3 = 8 as asserted below.
            align.get(0).setCurrentIndex(2);
            align.get(1).setCurrentIndex(2);
            w.next();
            w.accept();
        });

        // The consumer ends with accept, so exec must return the Accepted code.
        assertEquals(QDialog.DialogCode.Accepted.value(), wizard.exec());

        PrintInfo info = wizard.printInfo();
        // 210 mm at 0.03937007859349251 inches per mm and 200 dpi is 1653.5, truncated to 1653;
        // the height below is 297 mm, giving 2338.
        assertEquals((int) (210 * 0.03937007859349251d * 200), info.X);
        assertEquals((int) (297 * 0.03937007859349251d * 200), info.Y);
        assertEquals(200, info.resolution);
        assertTrue(info.isCrop);
        assertFalse(info.isStretch);
        assertEquals(2 + 2 * 3, info.alignment);
        // No fill colour was chosen, so the default white is expected.
        assertEquals(QColor.white, info.colorFill);
    }

    /**
     * Flips each button on the page, checks whether the wizard field no longer equals the old
     * state, and restores the button. It returns the first checkable button whose toggle moves the
     * field, or null if none does.
     */
    private static Object fieldWidget(QWizard w, int page, String field) {
        for (QAbstractButton b : find(w.page(page), QAbstractButton.class)) {
            boolean was = b.isChecked();
            b.setChecked(!was);
            boolean moves = !Boolean.valueOf(was).equals(w.field(field));
            b.setChecked(was);
            if (moves && b.isCheckable())
                return b;
        }
        return null;
    }

    @Test
    public void cropWizardReturnsRatioAndAlignment() {
        CropWizard wizard = new CropWizard();
        QDialog.answers.add((Consumer<QDialog>) d -> {
            QWizard w = (QWizard) d;
            QComboBox ratios = find(w.page(0), QComboBox.class).get(0);
            ratios.setCurrentIndex(ratios.findText("16x9"));
            w.next();
            List<QComboBox> align = find(w.page(1), QComboBox.class);
            // Horizontal index 1 and vertical index 0 give 1 + 0*3 = 1.
            align.get(0).setCurrentIndex(1);
            align.get(1).setCurrentIndex(0);
            w.next();
            w.accept();
        });

        wizard.exec();

        CropInfo info = wizard.cropInfo();
        assertEquals(16, info.X);
        assertEquals(9, info.Y);
        assertEquals(1, info.alignment);
    }

    @Test
    public void cancelledCropWizardGivesNoCropInfo() {
        CropWizard wizard = new CropWizard();
        // With nothing queued, the test expects exec to return Rejected and cropInfo to be null.
        assertEquals(QDialog.DialogCode.Rejected.value(), wizard.exec());
        assertNull(wizard.cropInfo());
    }

    @Test
    public void exportDialogSettingsMakeOneLargeImage() throws Exception {
        ExportWidget w = new ExportWidget("Export video summary", "&Export", true);
        SummarizeParameters start = new SummarizeParameters();
        start.format = "png";
        w.setParameters(start);
        String dir = tmp.newFolder("export").getPath();
        // The queued directory answers the chooser that selectDirectory opens.
        QDialog.answers.add(dir);
        w.selectDirectory();

        SummarizeParameters p = w.getParameters();
        assertEquals("png", p.format);
        assertEquals(dir, p.outputdir);

        List<String> images = new ArrayList<String>();
        for (int i = 0; i < 3; i++) {
            QImage img = new QImage(64, 48, QImage.Format.Format_RGB32);
            img.fill(new QColor(40 * i, 90, 200).rgb());
            String path = new File(tmp.getRoot(), "frame" + i + ".png").getPath();
            img.save(path);
            images.add(path);
        }
        String dest = p.outputdir + "/summary." + p.format;
        // The grid uses the dialog's layout parameters unchanged.
        ExportAPI.makeOneLargeImage(images, dest, p.imageLayoutParams);
        QImage large = new QImage(dest);
        // Ceiling division of 3 images by the column count: 2 columns give (3 + 1) / 2 = 2 rows.
        int rows = (3 + p.imageLayoutParams.nbColumns - 1) / p.imageLayoutParams.nbColumns;
        assertEquals(p.imageLayoutParams.width * p.imageLayoutParams.nbColumns, large.width());
        assertEquals(p.imageLayoutParams.height * rows, large.height());
    }

    @Test
    public void largeImageCellsStartAtTheTopLeftOfTheirImage() throws Exception {
        List<String> images = new ArrayList<String>();
        for (int i = 0; i < 3; i++) {
            QImage img = new QImage(30, 30, QImage.Format.Format_RGB32);
            img.fill(new QColor(0, 0, 255).rgb());
            QPainter paint = new QPainter(img);
            // Each 30x30 blue image gets a 10x10 top-left square with red 100, 150 or 200.
            paint.fillRect(0, 0, 10, 10, new QColor(100 + 50 * i, 0, 0));
            paint.end();
            String path = new File(tmp.getRoot(), "corner" + i + ".png").getPath();
            img.save(path);
            images.add(path);
        }
        ImageLayoutParameters layout = new ImageLayoutParameters();
        layout.width = 20;
        // The 20x20 cells are smaller than the images, so only each image's top-left part shows,
        // in cells at (0,0), (20,0) and (0,20).
        layout.height = 20;
        layout.nbColumns = 2;
        String dest = new File(tmp.getRoot(), "grid.png").getPath();
        ExportAPI.makeOneLargeImage(images, dest, layout);
        QImage large = new QImage(dest);
        assertEquals(100, new QColor(large.pixel(0, 0)).red());
        assertEquals(150, new QColor(large.pixel(20, 0)).red());
        assertEquals(200, new QColor(large.pixel(0, 20)).red());
        // Pixel (30,30) lies in the fourth cell, which no image fills.
        assertEquals(0, large.pixel(30, 30)); // the empty fourth cell stays transparent
    }
}
