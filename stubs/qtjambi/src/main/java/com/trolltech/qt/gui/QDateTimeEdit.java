// Stand-in for Qt Jambi 4 (served nowhere): a date and time editor; text() shows the value in the display format.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QDate;
import com.trolltech.qt.core.QDateTime;
import com.trolltech.qt.core.QTime;

public class QDateTimeEdit extends QAbstractSpinBox {
    public final Signal1<QDateTime> dateTimeChanged = new Signal1<QDateTime>();
    public final Signal1<QDate> dateChanged = new Signal1<QDate>();

    /** Qt's default for the en_US locale: the short date and time formats. */
    private static final String DISPLAY_FORMAT = "M/d/yy h:mm AP";
    private QDateTime value = new QDateTime(new QDate(2000, 1, 1), new QTime(0, 0, 0));

    public QDateTimeEdit() {
        this(null);
    }

    public QDateTimeEdit(QWidget parent) {
        super(parent);
    }

    /** Invalid values are ignored; emits dateTimeChanged, and dateChanged when the date differs. */
    public void setDateTime(QDateTime dt) {
        if (dt == null || !dt.isValid() || dt.equals(value))
            return;
        QDate oldDate = value.date();
        value = dt;
        dateTimeChanged.emit(dt);
        if (!dt.date().equals(oldDate))
            dateChanged.emit(dt.date());
    }

    public QDateTime dateTime() {
        return value;
    }

    /** Keeps the time of day. */
    public void setDate(QDate date) {
        if (date != null && date.isValid())
            setDateTime(new QDateTime(date, value.time()));
    }

    public QDate date() {
        return value.date();
    }

    String shownText() {
        return value.toString(DISPLAY_FORMAT);
    }
}
