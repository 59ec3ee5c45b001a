// Stand-in for Qt Jambi 4 (served nowhere): a stack of pages of which only the current one is shown.
package com.trolltech.qt.gui;

import java.util.ArrayList;
import java.util.List;

public class QStackedWidget extends QFrame {
    public final Signal1<Integer> currentChanged = new Signal1<Integer>();
    public final Signal1<Integer> widgetRemoved = new Signal1<Integer>();

    private final List<QWidget> pages = new ArrayList<QWidget>();
    private int current = -1;

    public QStackedWidget() {
        this(null);
    }

    public QStackedWidget(QWidget parent) {
        super(parent);
    }

    public int addWidget(QWidget w) {
        return insertWidget(pages.size(), w);
    }

    /** The page becomes a child of the stack; the first page added becomes current. */
    public int insertWidget(int index, QWidget w) {
        if (w == null)
            return -1;
        int at = pages.indexOf(w);
        if (at >= 0)
            return at;
        index = Math.max(0, Math.min(index, pages.size()));
        if (current >= 0)
            w.hide();
        w.setParent(this);
        pages.add(index, w);
        if (current < 0)
            setCurrentIndex(0);
        else if (index <= current)
            current++;
        return index;
    }

    /** The page stays a child of the stack but is hidden; removing the current page makes its successor current. */
    public void removeWidget(QWidget w) {
        int index = pages.indexOf(w);
        if (index < 0)
            return;
        pages.remove(index);
        if (index == current) {
            current = -1;
            if (pages.isEmpty())
                currentChanged.emit(-1);
            else
                setCurrentIndex(index == pages.size() ? index - 1 : index);
        } else if (index < current) {
            current--;
        }
        widgetRemoved.emit(index);
        w.hide();
    }

    public int count() {
        return pages.size();
    }

    public int indexOf(QWidget w) {
        return pages.indexOf(w);
    }

    public QWidget widget(int index) {
        return index < 0 || index >= pages.size() ? null : pages.get(index);
    }

    public int currentIndex() {
        return current;
    }

    public QWidget currentWidget() {
        return widget(current);
    }

    /** Hides the old page, shows the new one and emits currentChanged; out-of-range indexes are ignored. */
    public void setCurrentIndex(int index) {
        if (index < 0 || index >= pages.size() || index == current)
            return;
        QWidget old = currentWidget();
        current = index;
        pages.get(index).show();
        if (old != null)
            old.hide();
        currentChanged.emit(index);
    }

    public void setCurrentWidget(QWidget w) {
        setCurrentIndex(pages.indexOf(w));
    }
}
