/*
 * Checks that ConvertParameters survives a save to a .cnv file and a load back. Each parameter
 * group set here must match after the round trip, and save(null) must throw first. Load must give
 * null for a text file, a missing file, or a serialized object of another type.
 */
package com.lanvevex.converter.conversion.parameters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lanvevex.commons.util.TextUtil;
import com.trolltech.qt.gui.QColor;

/** The .cnv round trip of 001's ConvertParametersTest, with fixed values. */
public class ConvertParametersFileTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void saveThenLoadGivesEqualGroups() throws Exception {
        ConvertParameters p = new ConvertParameters();
        // A path with an apostrophe, so the round trip must keep that character unchanged.
        p.basicParams.directory = "/out/it's";
        p.basicParams.format = "jp2";
        p.basicParams.gamma = 1.5f;
        p.basicParams.width = 640;
        p.basicParams.doReduce = true;
        p.emailParams.doZip = true;
        p.emailParams.maxSizeMessage = 42;
        p.rawParams.brightness = 0.25;
        p.rawParams.denoisingLevel = 7;
        p.renameParams.doRename = true;
        p.renameParams.pattern = "pic_%counter%";
        p.renameParams.nbDigits = 3;
        p.subfoldersParams.pattern = "%ext%";
        p.layoutParams.isPortrait = false;
        p.layoutParams.nbImagesPerPage = 6;
        // The colour is checked below by its rgb() value, not with equals on the group.
        p.pdfbackgroundParams.setColor(new QColor(10, 20, 30));
        try {
            // A null path must throw NullPointerException; if save returns normally, the test
            // fails.
            p.save(null);
            fail("should trigger NPE");
        } catch (NullPointerException npe) {
            // as 001's test expects
        }
        // Written under the rule's folder, which JUnit deletes after the test.
        String cnv = new File(tmp.getRoot(), "roro.cnv").getPath();
        p.save(cnv);
        ConvertParameters q = ConvertParameters.load(cnv);

        // These groups are compared with equals, so each group class's equals decides which fields
        // must survive.
        assertEquals(p.basicParams, q.basicParams);
        assertEquals(p.emailParams, q.emailParams);
        assertEquals(p.rawParams, q.rawParams);
        assertEquals(p.renameParams, q.renameParams);
        assertEquals(p.subfoldersParams, q.subfoldersParams);
        // The layout group is checked field by field instead of with equals.
        assertEquals(6, q.layoutParams.nbImagesPerPage);
        assertEquals(false, q.layoutParams.isPortrait);
        assertEquals(new QColor(10, 20, 30).rgb(), q.pdfbackgroundParams.color().rgb());
        // Comparing toString of the whole object also covers fields not asserted above.
        assertEquals(p.toString(), q.toString());
    }

    @Test
    public void aFileWithoutParametersLoadsAsNull() throws Exception {
        File txt = new File(tmp.getRoot(), "notes.cnv");
        // Plain text in a .cnv file: load must give null rather than throw.
        TextUtil.saveTextFile("not parameters", txt.getPath());
        assertNull(ConvertParameters.load(txt.getPath()));
        assertNull(ConvertParameters.load(new File(tmp.getRoot(), "missing.cnv").getPath()));
        // a serialized object of another type
        File other = new File(tmp.getRoot(), "other.cnv");
        // Java serialization of a String makes a valid object stream whose object is not
        // ConvertParameters.
        try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(Files.newOutputStream(other.toPath()))) {
            out.writeObject("a string");
        }
        assertNull(ConvertParameters.load(other.getPath()));
    }
}
