// Stand-in for Qt Jambi 4 (served nowhere): a calendar date over java.time, with Qt's format patterns.
package com.trolltech.qt.core;

import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

public class QDate {
    final LocalDate date; // null for a null or invalid date

    public QDate() {
        date = null;
    }

    public QDate(int y, int m, int d) {
        LocalDate v;
        try {
            v = LocalDate.of(y, m, d);
        } catch (DateTimeException e) {
            v = null;
        }
        date = v;
    }

    QDate(LocalDate date) {
        this.date = date;
    }

    public static QDate currentDate() {
        return new QDate(LocalDate.now());
    }

    public final boolean isValid() { return date != null; }
    public final boolean isNull() { return date == null; }

    /** Formats with Qt's patterns: d dd ddd dddd M MM MMM MMMM yy yyyy and 'quoted text'. */
    public final String toString(String format) {
        return date == null ? "" : QDateTime.format(format, date, null);
    }

    @Override
    public String toString() {
        return toString("ddd MMM d yyyy");
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof QDate && java.util.Objects.equals(((QDate) o).date, date);
    }

    @Override
    public int hashCode() {
        return date == null ? 0 : date.hashCode();
    }
}
