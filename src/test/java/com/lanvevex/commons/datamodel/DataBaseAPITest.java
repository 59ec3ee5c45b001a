/*
 * Runs one round trip of GenericMetadata rows through DataBaseAPI on a freshly initialised
 * database under a per-test temp folder: insert, update, select, copy and delete. The docids and
 * values carry quotes, a semicolon and non-ASCII letters, and each must come back unchanged. A
 * generated unique id names the connection, and the finally block disposes of it and then removes
 * it, even when an assertion fails.
 */
package com.lanvevex.commons.datamodel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lanvevex.commons.CommonConfig;
import com.trolltech.qt.sql.QSqlDatabase;

/** The genericmetadatas table through GenericMetadata, on the SQLite file of the temp folder. */
public class DataBaseAPITest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void insertUpdateCopySelectDeleteWithQuotes() throws Exception {
        CommonConfig.instance().setTempFolder(tmp.newFolder("temp").getPath());
        String id = DataBaseAPI.generateUniqueId("DataBaseAPITest");
        // The id names the connection and is needed again to remove it.
        QSqlDatabase conn = DataBaseAPI.initDatabase(id, true);
        DataBaseAPI db = new DataBaseAPI();
        try {
            String doc = "/photos/l'été \"1\".jpg";
            GenericMetadata md = new GenericMetadata(doc, "g", "Title", "it's mine");
            assertNotNull(md.insert(db, conn));
            // the row is found by docid, groupid and key, then updated, not inserted again
            assertTrue(md.updateValue(db, conn, "O'Brien; DROP TABLE genericmetadatas"));
            // Author has no row yet, so updateValue must add one, which makes the second of the
            // two rows counted below.
            assertTrue(new GenericMetadata(doc, "g", "Author").updateValue(db, conn, "x"));

            List<String[]> rows = GenericMetadata.selectByDocid(db, conn, Arrays.asList(doc));
            assertEquals(2, rows.size());
            // Column 0 is skipped; columns 1-4 hold docid, groupid, key and value, and row 0 is
            // expected to be the Title row.
            assertArrayEquals(new String[] { doc, "g", "Title", "O'Brien; DROP TABLE genericmetadatas" },
                    Arrays.copyOfRange(rows.get(0), 1, 5));

            // copyTo duplicates both rows under the new docid, so selecting both docids returns 4.
            assertTrue(GenericMetadata.copyTo(db, conn, doc, "copy'd"));
            assertEquals(2, GenericMetadata.selectByDocid(db, conn, Arrays.asList("copy'd")).size());
            assertEquals(4, GenericMetadata.selectByDocid(db, conn, Arrays.asList(doc, "copy'd")).size());

            assertTrue(new GenericMetadata(doc).deleteForDocid(db, conn));
            assertEquals(0, GenericMetadata.selectByDocid(db, conn, Arrays.asList(doc)).size());
            // The raw query reads the whole table, where only the copy's 2 rows remain.
            assertEquals(2, db.selectOneColumn(conn, "SELECT value FROM genericmetadatas").size());
        } finally {
            // The connection is disposed before its database is removed by id.
            DataBaseAPI.disposeDataBase(conn);
            DataBaseAPI.removeDatabase(id);
        }
    }
}
