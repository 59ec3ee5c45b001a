// Stand-in for Qt Jambi 4 (served nowhere): a label showing text, a pixmap or a movie.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.Qt;

public class QLabel extends QFrame {
    public final Signal1<String> linkActivated = new Signal1<String>();

    private String text = "";
    private QPixmap pixmap;
    private QMovie movie;
    private int alignment = Qt.AlignmentFlag.AlignLeft.value() | Qt.AlignmentFlag.AlignVCenter.value();
    private boolean wordWrap, openExternalLinks, scaledContents;

    public QLabel() {
        this((QWidget) null);
    }

    public QLabel(QWidget parent) {
        super(parent);
    }

    public QLabel(String text) {
        this(text, null);
    }

    public QLabel(String text, QWidget parent) {
        super(parent);
        setText(text);
    }

    /** Shows the text instead of any pixmap or movie; the text it holds already changes nothing, as in Qt. */
    public void setText(String text) {
        if (this.text.equals(text == null ? "" : text))
            return;
        clear();
        this.text = text == null ? "" : text;
    }

    public String text() {
        return text;
    }

    /** Shows the pixmap instead of any text or movie; null shows nothing. */
    public void setPixmap(QPixmap pixmap) {
        clear();
        this.pixmap = pixmap;
    }

    public QPixmap pixmap() {
        return pixmap;
    }

    public void setMovie(QMovie movie) {
        clear();
        this.movie = movie;
    }

    public void clear() {
        text = "";
        pixmap = null;
        movie = null;
    }

    public void setAlignment(Qt.Alignment alignment) {
        this.alignment = alignment.value();
    }

    public void setAlignment(Qt.AlignmentFlag... flags) {
        alignment = new Qt.Alignment(flags).value();
    }

    public Qt.Alignment alignment() {
        return new Qt.Alignment(alignment);
    }

    public void setWordWrap(boolean on) {
        wordWrap = on;
    }

    public void setOpenExternalLinks(boolean open) {
        openExternalLinks = open;
    }

    public void setScaledContents(boolean on) {
        scaledContents = on;
    }
}
