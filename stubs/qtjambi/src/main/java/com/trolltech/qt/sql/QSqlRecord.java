// Stand-in for Qt Jambi 4 (served nowhere): the columns of a query's result.
package com.trolltech.qt.sql;

public class QSqlRecord {
    private final int count;

    QSqlRecord(int count) {
        this.count = count;
    }

    public int count() {
        return count;
    }
}
