// Stand-in for Qt Jambi 4 (served nowhere): a web view; headless, it keeps the HTML or URL it was given.
package com.trolltech.qt.webkit;

import com.trolltech.qt.core.QUrl;
import com.trolltech.qt.gui.QWidget;

public class QWebView extends QWidget {
    private String html = "";
    private QUrl url = new QUrl();

    public QWebView() {
    }

    public void setHtml(String html) {
        this.html = html == null ? "" : html;
        url = new QUrl();
    }

    public void load(QUrl url) {
        setUrl(url);
    }

    public void setUrl(QUrl url) {
        this.url = url == null ? new QUrl() : url;
        html = "";
    }

    public QUrl url() {
        return url;
    }
}
