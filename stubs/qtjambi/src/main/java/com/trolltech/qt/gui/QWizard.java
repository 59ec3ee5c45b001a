// Stand-in for Qt Jambi 4 (served nowhere): a dialog that leads through its pages, initializing each page when it is entered.
package com.trolltech.qt.gui;

import java.util.ArrayList;
import java.util.List;

/**
 * exec() shows the first page (calling its initializePage()) and then behaves as QDialog.exec():
 * a queued Consumer&lt;QDialog&gt; can call next(), back() and accept() on the wizard.
 */
public class QWizard extends QDialog {
    private final List<QWizardPage> pages = new ArrayList<QWizardPage>();
    private final List<Integer> history = new ArrayList<Integer>();
    private int current = -1;

    public QWizard() {
        this(null);
    }

    public QWizard(QWidget parent) {
        super(parent);
    }

    /** Adds a page after the others; returns its id (0, 1, 2... in the order added). */
    public final int addPage(QWizardPage page) {
        pages.add(page);
        page.wizard = this;
        page.setParent(this);
        page.setVisible(false);
        return pages.size() - 1;
    }

    public final QWizardPage page(int id) {
        return id >= 0 && id < pages.size() ? pages.get(id) : null;
    }

    public final QWizardPage currentPage() {
        return page(current);
    }

    /** The value of the field registered first under this name by any page, read from its widget now. */
    public final Object field(String name) {
        for (QWizardPage p : pages) {
            QWidget w = p.fields.get(name);
            if (w != null)
                return valueOf(w);
        }
        return null;
    }

    private static Object valueOf(QWidget w) {
        if (w instanceof QAbstractButton)
            return ((QAbstractButton) w).isChecked();
        if (w instanceof QAbstractSlider)
            return ((QAbstractSlider) w).value();
        if (w instanceof QComboBox)
            return ((QComboBox) w).currentIndex();
        if (w instanceof QLineEdit)
            return ((QLineEdit) w).text();
        if (w instanceof QListWidget)
            return ((QListWidget) w).currentRow();
        if (w instanceof QSpinBox)
            return ((QSpinBox) w).value();
        if (w instanceof QDoubleSpinBox)
            return ((QDoubleSpinBox) w).value();
        if (w instanceof QDateTimeEdit)
            return ((QDateTimeEdit) w).dateTime();
        return null;
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible && current == -1)
            restart();
        super.setVisible(visible);
    }

    /** Goes back to the first page, cleaning up the pages visited, and initializes it. */
    public void restart() {
        resetPages();
        if (!pages.isEmpty())
            enter(0);
    }

    /** Goes to the next page (initializing it); nothing on the last page. */
    public void next() {
        if (current >= 0 && current + 1 < pages.size())
            enter(current + 1);
    }

    /** Goes back to the previous page, cleaning up the current one. */
    public void back() {
        if (history.size() < 2)
            return;
        QWizardPage old = currentPage();
        old.cleanupPage();
        old.setVisible(false);
        history.remove(history.size() - 1);
        current = history.get(history.size() - 1);
        currentPage().setVisible(true);
    }

    private void enter(int id) {
        if (current >= 0)
            currentPage().setVisible(false);
        current = id;
        history.add(id);
        pages.get(id).setVisible(true);
        pages.get(id).initializePage();
    }

    private void resetPages() {
        for (int i = history.size() - 1; i >= 0; i--)
            pages.get(history.get(i)).cleanupPage();
        if (current >= 0)
            currentPage().setVisible(false);
        history.clear();
        current = -1;
    }

    /** Rejecting leaves the wizard reset, so the next exec() starts again at the first page. */
    @Override
    public void done(int result) {
        if (result == DialogCode.Rejected.value())
            resetPages();
        super.done(result);
    }
}
