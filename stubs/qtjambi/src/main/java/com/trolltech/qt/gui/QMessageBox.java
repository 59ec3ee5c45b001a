// Stand-in for Qt Jambi 4 (served nowhere): the static message boxes, answered by a queued button or as Escape/closing would answer.
package com.trolltech.qt.gui;

import com.trolltech.qt.QFlags;
import com.trolltech.qt.QtEnumerator;

public class QMessageBox extends QDialog {
    public enum StandardButton implements QtEnumerator {
        NoButton(0), Ok(0x400), Save(0x800), SaveAll(0x1000), Open(0x2000), Yes(0x4000), YesToAll(0x8000),
        No(0x10000), NoToAll(0x20000), Abort(0x40000), Retry(0x80000), Ignore(0x100000), Close(0x200000),
        Cancel(0x400000), Discard(0x800000), Help(0x1000000), Apply(0x2000000), Reset(0x4000000),
        RestoreDefaults(0x8000000);
        private final int v;
        StandardButton(int v) { this.v = v; }
        public int value() { return v; }

        boolean rejects() { return this == Cancel || this == Close || this == Abort; }
        boolean saysNo() { return this == No || this == NoToAll; }
        boolean accepts() {
            return this == Ok || this == Save || this == SaveAll || this == Open || this == Retry || this == Ignore
                    || this == Yes || this == YesToAll;
        }
    }

    public static final class StandardButtons extends QFlags<StandardButton> {
        public StandardButtons(StandardButton... flags) { super(flags); }
        public StandardButtons(int value) { super(value); }
    }

    private QMessageBox() {
    }

    /**
     * Unlike Qt, no modal box opens and no user is waited for, and the parent and title are
     * ignored. Every static box here returns at once with an answer taken from the queue that
     * nextAnswer reads. When nothing is queued, the reply follows the escape-button rules in show.
     */
    public static StandardButton information(QWidget parent, String title, String text) {
        return show("information", text, new StandardButtons(StandardButton.Ok), StandardButton.NoButton);
    }

    public static StandardButton information(QWidget parent, String title, String text, StandardButtons buttons) {
        return show("information", text, buttons, StandardButton.NoButton);
    }

    public static StandardButton information(QWidget parent, String title, String text, StandardButtons buttons,
            StandardButton defaultButton) {
        return show("information", text, buttons, defaultButton);
    }

    /** The box shows button0 only; button1 is the default button (Qt's two-button overload). */
    public static StandardButton information(QWidget parent, String title, String text, StandardButton button0) {
        return show("information", text, new StandardButtons(button0), StandardButton.NoButton);
    }

    public static StandardButton information(QWidget parent, String title, String text, StandardButton button0,
            StandardButton button1) {
        return show("information", text, new StandardButtons(button0), button1);
    }

    public static StandardButton warning(QWidget parent, String title, String text) {
        return show("warning", text, new StandardButtons(StandardButton.Ok), StandardButton.NoButton);
    }

    public static StandardButton warning(QWidget parent, String title, String text, StandardButtons buttons) {
        return show("warning", text, buttons, StandardButton.NoButton);
    }

    public static StandardButton warning(QWidget parent, String title, String text, StandardButtons buttons,
            StandardButton defaultButton) {
        return show("warning", text, buttons, defaultButton);
    }

    public static StandardButton warning(QWidget parent, String title, String text, StandardButton button0,
            StandardButton button1) {
        return show("warning", text, new StandardButtons(button0), button1);
    }

    public static StandardButton critical(QWidget parent, String title, String text) {
        return show("critical", text, new StandardButtons(StandardButton.Ok), StandardButton.NoButton);
    }

    public static StandardButton question(QWidget parent, String title, String text, StandardButtons buttons) {
        return show("question", text, buttons, StandardButton.NoButton);
    }

    public static void about(QWidget parent, String title, String text) {
        show("about", text, new StandardButtons(StandardButton.Ok), StandardButton.NoButton);
    }

    /**
     * The button the box returns: the queued one, or else the one Escape (or closing) gives, as Qt
     * detects it: Cancel; else the only button; else the single Cancel/Close/Abort-like button;
     * else the single No-like button. A box without such a button cannot be escaped in Qt, so
     * here its default button (or the first Ok/Yes-like one) is pressed.
     */
    private static StandardButton show(String kind, String text, StandardButtons buttons, StandardButton defaultButton) {
        java.util.List<StandardButton> shown = new java.util.ArrayList<StandardButton>();
        for (StandardButton b : StandardButton.values())
            if (b != StandardButton.NoButton && (buttons.value() & b.value()) != 0)
                shown.add(b);
        if (shown.isEmpty())
            shown.add(StandardButton.Ok);
        Object a = nextAnswer("QMessageBox." + kind + "(\"" + text + "\")", StandardButton.class);
        if (a instanceof StandardButton) {
            if (!shown.contains(a))
                throw new IllegalStateException("QDialog.answers: " + a + " is not a button of QMessageBox." + kind
                        + "(\"" + text + "\"), which shows " + shown);
            return (StandardButton) a;
        }
        // A queued Accepted skips the escape button, so the default or first Ok/Yes-like button is
        // returned. Qt has no queued answers; there only the user's click decides.
        StandardButton escape = a == DialogCode.Accepted ? null : escapeButton(shown);
        if (escape != null)
            return escape;
        if (shown.contains(defaultButton))
            return defaultButton;
        for (StandardButton b : shown)
            if (b.accepts())
                return b;
        return shown.get(0);
    }

    private static StandardButton escapeButton(java.util.List<StandardButton> shown) {
        if (shown.contains(StandardButton.Cancel))
            return StandardButton.Cancel;
        if (shown.size() == 1)
            return shown.get(0);
        StandardButton found = single(shown, true);
        return found != null ? found : single(shown, false);
    }

    /** The one reject-role (or no-role) button, or null when there is none or more than one. */
    private static StandardButton single(java.util.List<StandardButton> shown, boolean reject) {
        StandardButton found = null;
        for (StandardButton b : shown)
            if (reject ? b.rejects() : b.saysNo()) {
                if (found != null)
                    return null;
                found = b;
            }
        return found;
    }
}
