// Stand-in for Qt Jambi 4 (served nowhere): a time of day in milliseconds, with Qt's format patterns.
package com.trolltech.qt.core;

import java.time.LocalTime;

public class QTime {
    private static final int NULL_TIME = -1;
    final int mds; // milliseconds since midnight, or NULL_TIME

    /** A null time, as QTime() is. */
    public QTime() {
        mds = NULL_TIME;
    }

    public QTime(int h, int m) {
        this(h, m, 0, 0);
    }

    public QTime(int h, int m, int s) {
        this(h, m, s, 0);
    }

    /** An out-of-range part gives a null (invalid) time, as in Qt. */
    public QTime(int h, int m, int s, int ms) {
        boolean ok = h >= 0 && h < 24 && m >= 0 && m < 60 && s >= 0 && s < 60 && ms >= 0 && ms < 1000;
        mds = ok ? ((h * 60 + m) * 60 + s) * 1000 + ms : NULL_TIME;
    }

    QTime(LocalTime t) {
        mds = t == null ? NULL_TIME : (int) (t.toNanoOfDay() / 1000000L);
    }

    public static QTime currentTime() {
        return new QTime(LocalTime.now());
    }

    LocalTime toLocalTime() {
        return mds == NULL_TIME ? null : LocalTime.ofNanoOfDay(mds * 1000000L);
    }

    public final boolean isValid() { return mds != NULL_TIME; }
    public final boolean isNull() { return mds == NULL_TIME; }

    /** Formats with Qt's patterns: h hh H HH m mm s ss z zzz AP ap and 'quoted text'; "" for an invalid time. */
    public final String toString(String format) {
        return isValid() ? QDateTime.format(format, null, toLocalTime()) : "";
    }

    @Override
    public String toString() {
        return toString("hh:mm:ss");
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof QTime && ((QTime) o).mds == mds;
    }

    @Override
    public int hashCode() {
        return mds;
    }
}
