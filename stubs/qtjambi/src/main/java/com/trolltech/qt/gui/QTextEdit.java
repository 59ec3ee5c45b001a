// Stand-in for Qt Jambi 4 (served nowhere): a multi-line editor that keeps its text as plain text or HTML.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.Qt;

public class QTextEdit extends QAbstractScrollArea {
    public final Signal0 textChanged = new Signal0();

    private String text = "";
    private boolean html, readOnly;
    private double fontPointSize;
    private QTextOption.WrapMode wordWrapMode;
    private Qt.TextInteractionFlag[] interactionFlags;

    public QTextEdit() {
        this((QWidget) null);
    }

    public QTextEdit(QWidget parent) {
        super(parent);
    }

    public QTextEdit(String text) {
        this(text, null);
    }

    public QTextEdit(String text, QWidget parent) {
        super(parent);
        setText(text);
    }

    /** Takes the text as HTML when it looks like rich text (as Qt's auto-detection does), else as plain text. */
    public void setText(String text) {
        if (text == null)
            text = "";
        change(text, mightBeRichText(text));
    }

    public void setPlainText(String text) {
        change(text == null ? "" : text, false);
    }

    public void setHtml(String html) {
        change(html == null ? "" : html, true);
    }

    public void append(String more) {
        if (more == null)
            more = "";
        if (text.isEmpty())
            setText(more);
        else if (html)
            change(text + "<br>" + more, true);
        else
            change(text + "\n" + more, false);
    }

    private void change(String newText, boolean isHtml) {
        boolean same = newText.equals(text) && isHtml == html;
        text = newText;
        html = isHtml;
        if (!same)
            textChanged.emit();
    }

    public String toPlainText() {
        return html ? htmlToPlain(text) : text;
    }

    /** Selects the whole text; headless, there is no selection to keep. */
    public void selectAll() {
    }

    public void setReadOnly(boolean ro) {
        readOnly = ro;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setWordWrapMode(QTextOption.WrapMode mode) {
        wordWrapMode = mode;
    }

    public void setTextInteractionFlags(Qt.TextInteractionFlag... flags) {
        interactionFlags = flags;
    }

    public void setFontPointSize(double size) {
        fontPointSize = size;
    }

    public double fontPointSize() {
        return fontPointSize;
    }

    /** Qt's test: the first tag on the first line is an HTML-like tag (or the text starts with a doctype, or shows &lt;). */
    static boolean mightBeRichText(String s) {
        int i = 0;
        while (i < s.length() && Character.isWhitespace(s.charAt(i)))
            i++;
        if (s.regionMatches(true, i, "<!doc", 0, 5))
            return true;
        while (i < s.length() && s.charAt(i) != '<' && s.charAt(i) != '\n') {
            if (s.startsWith("&lt;", i))
                return true;
            i++;
        }
        if (i >= s.length() || s.charAt(i) != '<')
            return false;
        int close = s.indexOf('>', i);
        if (close < 0)
            return false;
        String tag = s.substring(i + 1, close).trim();
        if (tag.startsWith("/"))
            tag = tag.substring(1);
        return tag.matches("[A-Za-z][A-Za-z0-9]*(\\s.*)?/?");
    }

    static String htmlToPlain(String h) {
        String s = h.replaceAll("(?is)<(head|style|script)[^>]*>.*?</\\1>", "");
        s = s.replaceAll("(?i)<br\\s*/?>", "\n").replaceAll("(?i)</(p|div|li|h[1-6]|tr)>", "\n");
        s = s.replaceAll("<[^>]*>", "");
        s = s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&nbsp;", " ").replace("&amp;", "&");
        return s.replaceAll("\n+$", "");
    }
}
