/*
 * Represents one row of the genericmetadatas table, a docid/groupid/key/value record, and reads
 * and writes such rows through the DataBaseAPI and QSqlDatabase connection passed to each call.
 * insert writes only the non-null fields and keeps the id it gets back. updateValue looks for rows
 * matching docid, groupid and key, then inserts or updates the value. copyTo duplicates one
 * docid's rows under another, and selectByDocid reads the rows for a list of docids. Strings
 * placed directly into SQL text go through escape first.
 */
package com.lanvevex.commons.datamodel;

import com.trolltech.qt.sql.QSqlDatabase;

import java.util.ArrayList;
import java.util.List;

public class GenericMetadata {

    /**
     * Row id, set only by insert from what db.insert returns; it stays null on an object that was
     * never inserted.
     */
    private String id;
    private String docid;
    private String groupid;
    private String key;
    private String value;

    public GenericMetadata(String docid, String groupid, String key) {
        this.docid = docid;
        this.groupid = groupid;
        this.key = key;
    }

    public GenericMetadata(String docid, String groupid, String key, String value) {
        this.docid = docid;
        this.groupid = groupid;
        this.key = key;
        this.value = value;
    }

    public GenericMetadata(String docid) {
        this.docid = docid;
    }

    public String getDocid() {
        return docid;
    }

    public String getGroupid() {
        return groupid;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    // doubles the quote character so the value cannot leave its SQL literal
    private static String escape(String s, char quote) {
        // For s = O'Brien and quote ' the result is O''Brien; a null input is returned as null.
        if (s == null) {
            return null;
        }
        String q = String.valueOf(quote);
        return s.replace(q, q + q);
    }

    /**
     * Builds the column and value lists in step and skips null fields, so a record holding only a
     * docid inserts just that column; the returned id is also stored on md.
     */
    public static String insert(DataBaseAPI db, QSqlDatabase conn, GenericMetadata md) {
        List<String> cols = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        if (md.getDocid() != null) {
            cols.add("docid");
            values.add(md.getDocid());
        }
        if (md.getGroupid() != null) {
            cols.add("groupid");
            values.add(md.getGroupid());
        }
        if (md.getKey() != null) {
            cols.add("key");
            values.add(md.getKey());
        }
        if (md.getValue() != null) {
            cols.add("value");
            values.add(md.getValue());
        }
        md.id = db.insert(conn, "genericmetadatas", cols, values);
        return md.id;
    }

    public static boolean updateValue(DataBaseAPI db, QSqlDatabase conn, String value, GenericMetadata md) {
        boolean ok = false;
        String condition = " docid='" + escape(md.getDocid(), '\'') + "' AND groupid='" + escape(md.getGroupid(), '\'') + "' AND key='" + escape(md.getKey(), '\'') + "'";
        // The branch depends on how many rows match all three fields: none inserts, one updates,
        // and more than one prints a message and returns false.
        List<?> ids = db.selectOneColumn(conn, "SELECT id FROM genericmetadatas WHERE " + condition);
        if (ids.size() == 0) {//avem de inserat 
            // The new value is set on md before inserting, so md holds it afterwards; in the
            // update branch md's own value is left unchanged.
            md.setValue(value);
            ok = (md.insert(db, conn)) != null;
        } else if (ids.size() == 1) {//avem de updatat
            List<String> cols = new ArrayList<>();
            List<Object> values = new ArrayList<>();
            cols.add("value");
            values.add(value);
            ok = db.update(conn, "genericmetadatas", cols, values, condition);
        } else {//exceptie
            System.out.println("updateValue detected that the database is not correct! It has more than one metadata for the condition " + condition);
        }
        return ok;
    }

    public boolean updateValue(DataBaseAPI db, QSqlDatabase conn, String value) {
        return updateValue(db, conn, value, this);
    }

    public String insert(DataBaseAPI db, QSqlDatabase conn) {
        return insert(db, conn, this);
    }

    /**
     * Passes docid as the only column and value to db.delete, so groupid and key play no part in
     * which rows match.
     */
    public boolean deleteForDocid(DataBaseAPI db, QSqlDatabase conn) {
        List<String> cols = new ArrayList<>();
        cols.add("docid");
        List<Object> values = new ArrayList<>();
        values.add(docid);
        return db.delete(conn, "genericmetadatas", cols, values);
    }
    /**
     * copies all the metadatas from the source docid to the target docid
     */
    public static boolean copyTo(DataBaseAPI db, QSqlDatabase conn,String docid1,String docid2){
        // The copies are inserted without a docid column, and the second statement then sets
        // docid2 on rows whose docid is null; it runs only when the first statement succeeds.
        boolean ok=db.exec(conn,"INSERT INTO genericmetadatas (groupid, key, value) SELECT groupid, key, value FROM genericmetadatas WHERE docid = '"+escape(docid1, '\'')+"'");
        ok=ok && db.exec(conn,"UPDATE genericmetadatas SET docid='"+escape(docid2, '\'') +"' WHERE docid ISNULL");       
        return ok;
    }
    
    public static List<String[]> selectByDocid(DataBaseAPI db, QSqlDatabase conn,List<String> docids) {
        // An empty list returns an empty result without querying, because the loop would otherwise
        // leave WHERE () with no terms.
        if (docids.isEmpty()) {
            return new ArrayList<>();
        }
        String query = "SELECT * from genericmetadatas " + "WHERE (";
        int count = 0;

        // For ["a","b"] this gives WHERE (docid = "a"  OR docid = "b" ). count keeps the OR off
        // the last term; an empty list has already returned no rows.
        for (String currDocid : docids) {
            query = query + "docid = " + "\"" + escape(currDocid, '"') + "\" ";
            if (count < docids.size() - 1) {
                query = query + " OR ";
            }
            count++;
        }

        query = query + ")";
        return db.select(conn, query);
    }
}
