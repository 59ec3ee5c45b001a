// Stand-in for Qt Jambi 4 (served nowhere): a query with bound values over the connection's JDBC link.
package com.trolltech.qt.sql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class QSqlQuery {
    private final QSqlDatabase db;
    private final List<Object> bound = new ArrayList<Object>();
    private String prepared;
    private ResultSet rows;
    private Object lastInsertId;
    private QSqlError lastError = new QSqlError("");

    public QSqlQuery(QSqlDatabase db) {
        this.db = db;
    }

    public boolean prepare(String sql) {
        if (db.connection() == null) {
            lastError = new QSqlError("Driver not loaded");
            return false;
        }
        prepared = sql;
        bound.clear();
        return true;
    }

    public void addBindValue(Object value) {
        bound.add(value);
    }

    public boolean exec(String sql) {
        prepared = sql;
        bound.clear();
        return exec();
    }

    public boolean exec() {
        Connection c = db.connection();
        if (c == null || prepared == null) {
            lastError = new QSqlError("Driver not loaded");
            return false;
        }
        try {
            PreparedStatement st = c.prepareStatement(prepared, Statement.RETURN_GENERATED_KEYS);
            for (int i = 0; i < bound.size(); i++)
                st.setObject(i + 1, bound.get(i));
            if (st.execute()) {
                rows = st.getResultSet();
            } else {
                rows = null;
                ResultSet keys = st.getGeneratedKeys();
                lastInsertId = keys.next() ? keys.getObject(1) : null;
            }
            return true;
        } catch (SQLException e) {
            lastError = new QSqlError(e.getMessage());
            return false;
        }
    }

    public boolean next() {
        try {
            return rows != null && rows.next();
        } catch (SQLException e) {
            lastError = new QSqlError(e.getMessage());
            return false;
        }
    }

    public Object value(int index) {
        try {
            // With no result set, rows is null and this throws a NullPointerException, whereas
            // Qt's value() returns an invalid QVariant on an inactive query.
            return rows.getObject(index + 1);
        } catch (SQLException e) {
            lastError = new QSqlError(e.getMessage());
            return null;
        }
    }

    /**
     * Only the column count is kept; Qt's record also names each field and holds its value.
     */
    public QSqlRecord record() {
        try {
            return new QSqlRecord(rows == null ? 0 : rows.getMetaData().getColumnCount());
        } catch (SQLException e) {
            return new QSqlRecord(0);
        }
    }

    public Object lastInsertId() {
        return lastInsertId;
    }

    public QSqlError lastError() {
        return lastError;
    }
}
