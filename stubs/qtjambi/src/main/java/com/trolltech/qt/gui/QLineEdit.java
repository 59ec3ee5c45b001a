// Stand-in for Qt Jambi 4 (served nowhere): a one-line text editor.
package com.trolltech.qt.gui;

import com.trolltech.qt.QtEnumerator;

public class QLineEdit extends QWidget {
    public enum EchoMode implements QtEnumerator {
        Normal(0), NoEcho(1), Password(2);

        private final int v;

        EchoMode(int v) {
            this.v = v;
        }

        public int value() {
            return v;
        }
    }

    public final Signal1<String> textChanged = new Signal1<String>();
    public final Signal0 returnPressed = new Signal0();

    private String text = "";
    private EchoMode echoMode = EchoMode.Normal;

    public QLineEdit() {
        this((QWidget) null);
    }

    public QLineEdit(QWidget parent) {
        super(parent);
    }

    public QLineEdit(String text) {
        this(text, null);
    }

    public QLineEdit(String text, QWidget parent) {
        super(parent);
        setText(text);
    }

    /** Emits textChanged when the text differs. */
    public void setText(String text) {
        if (text == null)
            text = "";
        if (text.equals(this.text))
            return;
        this.text = text;
        textChanged.emit(text);
    }

    public String text() {
        return text;
    }

    /** The text as shown: masked for Password, empty for NoEcho. */
    public String displayText() {
        switch (echoMode) {
        case NoEcho:
            return "";
        case Password:
            return "*".repeat(text.length());
        default:
            return text;
        }
    }

    public void setEchoMode(EchoMode mode) {
        echoMode = mode;
    }

    /** Selects the whole text; headless, there is no selection to keep. */
    public void selectAll() {
    }
}
