// Stand-in for Qt Jambi 4 (served nowhere): the text of the last database error.
package com.trolltech.qt.sql;

public class QSqlError {
    private final String text;

    QSqlError(String text) {
        this.text = text == null ? "" : text;
    }

    public String text() {
        return text;
    }
}
