// Stand-in for Qt Jambi 4 (served nowhere): the data of a drag or the clipboard, holding URLs and text.
package com.trolltech.qt.core;

import java.util.ArrayList;
import java.util.List;

public class QMimeData extends QObject {
    private List<QUrl> urls; // null until set, so hasUrls() tells whether the format is present
    private String text;

    public QMimeData() {
    }

    public final List<QUrl> urls() {
        return urls == null ? new ArrayList<QUrl>() : new ArrayList<QUrl>(urls);
    }

    public final void setUrls(List<QUrl> urls) {
        this.urls = new ArrayList<QUrl>(urls);
    }

    public final boolean hasUrls() {
        return urls != null;
    }

    public final String text() {
        return text == null ? "" : text;
    }

    public final void setText(String text) {
        this.text = text;
    }

}
