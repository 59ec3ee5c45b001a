// Stand-in for Qt Jambi 4 (served nowhere): a page of a QWizard, with the fields it registers.
package com.trolltech.qt.gui;

import java.util.LinkedHashMap;
import java.util.Map;

public class QWizardPage extends QWidget {
    final Map<String, QWidget> fields = new LinkedHashMap<String, QWidget>();
    QWizard wizard;

    public QWizardPage() {
        this(null);
    }

    public QWizardPage(QWidget parent) {
        super(parent);
    }

    /**
     * Makes the widget's value readable as a wizard field: checked for buttons, value for spin
     * boxes and sliders, currentIndex for combo boxes, text for line edits, currentRow for list
     * widgets, dateTime for date/time edits. A trailing '*' (mandatory field) is not part of the name.
     */
    protected final void registerField(String name, QWidget widget) {
        String n = name.endsWith("*") ? name.substring(0, name.length() - 1) : name;
        if (!fields.containsKey(n))
            fields.put(n, widget);
    }

    /** The value of a field of the wizard this page is in; null before the page is added to a wizard. */
    protected final Object field(String name) {
        return wizard == null ? null : wizard.field(name);
    }

    /** Called by the wizard each time the page is entered going forward. */
    public void initializePage() {
    }

    /** Called by the wizard when the user goes back from this page. */
    public void cleanupPage() {
    }
}
