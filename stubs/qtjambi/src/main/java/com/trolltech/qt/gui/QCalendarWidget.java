// Stand-in for Qt Jambi 4 (served nowhere): a month calendar with a selected date (today at first).
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QDate;

public class QCalendarWidget extends QWidget {
    public final Signal0 selectionChanged = new Signal0();

    private QDate selected = QDate.currentDate();

    public QCalendarWidget() {
        this(null);
    }

    public QCalendarWidget(QWidget parent) {
        super(parent);
    }

    /** Invalid dates are ignored; emits selectionChanged when the date differs. */
    public void setSelectedDate(QDate date) {
        if (date == null || !date.isValid() || date.equals(selected))
            return;
        selected = date;
        selectionChanged.emit();
    }

    public QDate selectedDate() {
        return selected;
    }
}
