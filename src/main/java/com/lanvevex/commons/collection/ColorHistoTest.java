/*
 * JUnit 3 tests for ColorHisto. The first test checks that compareHistograms throws
 * NullPointerException on null input, returns exactly 0 for identical 256-bin histograms, and
 * returns a value strictly between 0 and 1 for two independent random ones. The second test builds
 * a histogram from an image file and checks that its bins sum to 1.
 */
package com.lanvevex.commons.collection;

import com.lanvevex.commons.TestHandler;
import com.trolltech.qt.gui.QImage;

import java.util.Random;

import junit.framework.TestCase;

public class ColorHistoTest extends TestCase {

    /**
     * An absolute Windows path: testComputeColorHistogram can only pass on a machine where this
     * file exists.
     */
    private static final String EXISTING_BMP_FILENAME = "c:\\dropbox\\contenta\\newworkspace\\ContentaQt2\\deploy_image\\loading.bmp";
    
    @Override
    protected void setUp() throws Exception {
        super.setUp();
        
        // JUnit 3 calls setUp before every test method, so TestHandler.initTests runs once per
        // test.
        TestHandler.initTests();
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
        
    }

    public void testCompareHistograms() {
        try {
            @SuppressWarnings("unused")
            double _dblRes = ColorHisto.compareHistograms(null, null);
            fail("should trigger NPE");
        } catch (java.lang.NullPointerException nfe) {
            assertTrue("should trigger NPE", true);
        }

        Double[] dblParams1 = new Double[256];
        Double[] dblParams2 = new Double[256];
        Random generator = new Random();
        for (int i = 0; i < 256; i++) {
            dblParams2[i] = generator.nextDouble();
            // Both arrays hold the same values in separate arrays, so the expected 0.0 depends on
            // equal contents, not on sharing one array.
            dblParams1[i] = dblParams2[i];
        }
        
        ColorHisto colorhisto1 = new ColorHisto(dblParams1);
        ColorHisto colorhisto2 = new ColorHisto(dblParams2);
        
        double dblRes = ColorHisto.compareHistograms(colorhisto1, colorhisto2);
        assertEquals("The comparison should return 0 for same histograms", Double.valueOf(0.0), Double.valueOf(dblRes));
        
        // Each array now gets its own random draws, so the two histograms differ.
        for (int i = 0; i < 256; i++) {
            dblParams2[i] = generator.nextDouble();
            dblParams1[i] = generator.nextDouble();
        }

        colorhisto1 = new ColorHisto(dblParams1);
        colorhisto2 = new ColorHisto(dblParams2);

        dblRes = ColorHisto.compareHistograms(colorhisto1, colorhisto2);
        // Both bounds are strict, so a result of exactly 0 or 1 fails the test.
        assertTrue("The comparison should return > 0 for different random histograms", dblRes > 0);
        assertTrue("The comparison should return < 1 for different random histograms", dblRes < 1);
    }

    public void testComputeColorHistogram() {
        try {
            @SuppressWarnings("unused")
            ColorHisto _colorhisto = ColorHisto.computeColorHistogram(null);
            fail("should trigger NPE");
        } catch (java.lang.NullPointerException nfe) {
            assertTrue("should trigger NPE", true);
        }
        
        QImage qimg = new QImage(EXISTING_BMP_FILENAME);
        ColorHisto histo = ColorHisto.computeColorHistogram(qimg);
        assertNotNull("expects null for null input image", histo.getColorHisto());

        double dblSum = 0;
        for (double dbl : histo.getColorHisto()) {
            dblSum += dbl;
        }
        // The bounds accept a sum between 0.99999 and 1.00001, which absorbs rounding from adding
        // the bins.
        assertTrue("sum of histo should be 1", (dblSum > (1 - 0.00001)) && (dblSum < (1 + 0.00001)));
    }

}
