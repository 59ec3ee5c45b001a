// Stand-in for Qt Jambi 4 (served nowhere): tabbed pages, kept in an inner QStackedWidget as in Qt.
package com.trolltech.qt.gui;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Qt Jambi's QTabWidget, this stub has no removeTab, clear, tabText or setTabText; labels
 * are stored on insert but never read back or changed.
 */
public class QTabWidget extends QWidget {
    public final Signal1<Integer> currentChanged = new Signal1<Integer>();

    private final QStackedWidget stack;
    private final List<String> labels = new ArrayList<String>();

    public QTabWidget() {
        this(null);
    }

    public QTabWidget(QWidget parent) {
        super(parent);
        stack = new QStackedWidget(this);
        stack.currentChanged.connect(currentChanged);
    }

    public int addTab(QWidget page, String label) {
        return insertTab(count(), page, label);
    }

    public int insertTab(int index, QWidget page, String label) {
        if (stack.indexOf(page) >= 0)
            return stack.indexOf(page);
        index = stack.insertWidget(index, page);
        if (index >= 0)
            labels.add(index, label == null ? "" : label);
        return index;
    }

    public int count() {
        return stack.count();
    }

    public int indexOf(QWidget page) {
        return stack.indexOf(page);
    }

    public QWidget widget(int index) {
        return stack.widget(index);
    }

    public int currentIndex() {
        return stack.currentIndex();
    }

    public QWidget currentWidget() {
        return stack.currentWidget();
    }

    public void setCurrentIndex(int index) {
        stack.setCurrentIndex(index);
    }

    public void setCurrentWidget(QWidget page) {
        stack.setCurrentWidget(page);
    }
}
