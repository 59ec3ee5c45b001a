// Stand-in for Qt Jambi 4 (served nowhere): a database connection; the program only passes it around as a type.
package com.trolltech.qt.sql;

public class QSqlDatabase {
    public QSqlDatabase() {
    }
}
