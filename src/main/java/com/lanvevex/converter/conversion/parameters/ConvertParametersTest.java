/*
 * JUnit round-trip test for ConvertParameters. It fills five parameter groups with random values,
 * saves them to a fixed file path, loads them back and compares each group with assertEquals.
 * setUp initialises the shared test handler before each test, and tearDown asks the Qt core
 * application to exit afterwards.
 */
package com.lanvevex.converter.conversion.parameters;

import com.lanvevex.commons.TestHandler;
import com.lanvevex.commons.parameters.BasicParameters;
import com.lanvevex.commons.parameters.EmailParameters;
import com.lanvevex.commons.parameters.RAWParameters;
import com.lanvevex.commons.parameters.RenameParameters;
import com.lanvevex.commons.parameters.SubFoldersParameters;
import com.lanvevex.commons.parameters.TaggingParameters;
import com.lanvevex.commons.util.FileUtil;
import com.lanvevex.commons.util.Util;
import com.trolltech.qt.core.QCoreApplication;

import junit.framework.TestCase;

public class ConvertParametersTest extends TestCase {

    /**
     * The same path is written, loaded back and then deleted at the end of testLoadSave.
     */
    String filename = "C:/thumbs_test/roro.cnv";

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        TestHandler.initTests();
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
        QCoreApplication.exit();
    }

    /**
     * Saving to a null path must throw NullPointerException, or fail() ends the test before the
     * real save and load are checked. A failed delete is only printed, not asserted, so a leftover
     * file does not fail the test.
     */
    public void testLoadSave() {
        ConvertParameters params = generateConvertParameters();
        try {
            params.save(null);
            fail("should trigger NPE");
        } catch (NullPointerException npe) {
            // ok
        }
        params.save(filename);
        ConvertParameters params2 = ConvertParameters.load(filename);
        assertParametersEquals(params, params2);
        boolean result = FileUtil.deleteFile(filename);
        if (!result) {
            System.out.println("could not delete " + filename);
        }
    }

    /**
     * Compares group by group, so the result depends on each parameter class's equals method. Only
     * these five groups are compared.
     */
    private void assertParametersEquals(ConvertParameters params, ConvertParameters params2) {
        assertEquals(params.basicParams, params2.basicParams);
        assertEquals(params.emailParams, params2.emailParams);
        assertEquals(params.rawParams, params2.rawParams);
        assertEquals(params.renameParams, params2.renameParams);
        assertEquals(params.subfoldersParams, params2.subfoldersParams);

    }

    /**
     * Only these five groups are filled; the other fields of ConvertParameters keep their
     * defaults.
     */
    private ConvertParameters generateConvertParameters() {
        ConvertParameters params = new ConvertParameters();
        params.basicParams = generateBasicParameters();
        params.emailParams = generateEmailParameters();
        params.rawParams = generateRawParameters();
        params.renameParams = generateRenameParameters();
        params.subfoldersParams = generateSubfoldersParameters();
        return params;
    }

    /**
     * Each boolean is set by a coin flip on Math.random, so a single run exercises one random
     * combination of true and false values.
     */
    private TaggingParameters generateTaggingParameters() {
        TaggingParameters tagging = new TaggingParameters();
        if (Math.random() < 0.5) {
            tagging.doTagging = true;
        } else {
            tagging.doTagging = false;
        }
        return tagging;
    }

    private SubFoldersParameters generateSubfoldersParameters() {
        SubFoldersParameters sub = new SubFoldersParameters();
        if (Math.random() < 0.5) {
            sub.doSubfolders = true;
        } else {
            sub.doSubfolders = false;
        }
        sub.pattern = Util.generateUniqueId();
        return sub;
    }

    private RenameParameters generateRenameParameters() {
        RenameParameters rename = new RenameParameters();
        if (Math.random() < 0.5) {
            rename.doRename = true;
        } else {
            rename.doRename = false;
        }
        // (int)(100 * Math.random()) truncates a value in [0, 1), giving an integer from 0 to 99;
        // for example 0.537 becomes 53.7 and then 53.
        rename.nbDigits = (int) (100 * Math.random());
        rename.pattern = Util.generateUniqueId();
        rename.startNum = (int) (100 * Math.random());
        return rename;
    }

    private RAWParameters generateRawParameters() {
        RAWParameters raw = new RAWParameters();
        // brightness and temperature keep the unscaled double in [0, 1), so the round trip is also
        // tested with non-integer values.
        raw.brightness = Math.random();
        raw.cameraWhiteBalance = (int) (100 * Math.random());
        raw.denoisingLevel = (int) (100 * Math.random());
        if (Math.random() < 0.5) {
            raw.doDenoising = true;
        } else {
            raw.doDenoising = false;
        }
        raw.temperature = Math.random();
        if (Math.random() < 0.5) {
            raw.useBrightness = true;
        } else {
            raw.useBrightness = false;
        }
        return raw;
    }

    private EmailParameters generateEmailParameters() {
        EmailParameters email = new EmailParameters();
        if (Math.random() < 0.5) {
            email.doMultipleMessages = true;
        } else {
            email.doMultipleMessages = false;
        }
        if (Math.random() < 0.5) {
            email.doZip = true;
        } else {
            email.doZip = false;
        }
        email.maxSizeMessage = (int) (100 * Math.random());
        return email;
    }

    private BasicParameters generateBasicParameters() {
        BasicParameters basic = new BasicParameters();
        basic.directory = Util.generateUniqueId();
        basic.format = Util.generateUniqueId();
        // gamma is narrowed to float, so the value compared after loading is the float, not the
        // original double.
        basic.gamma = (float) Math.random();
        basic.height = (int) (100 * Math.random());
        basic.width = (int) (100 * Math.random());
        if (Math.random() < 0.5) {
            basic.doConvert = true;
        } else {
            basic.doConvert = false;
        }
        if (Math.random() < 0.5) {
            basic.doPreserveMetadata = true;
        } else {
            basic.doPreserveMetadata = false;
        }
        if (Math.random() < 0.5) {
            basic.doReduce = true;
        } else {
            basic.doReduce = false;
        }
        return basic;
    }
}
