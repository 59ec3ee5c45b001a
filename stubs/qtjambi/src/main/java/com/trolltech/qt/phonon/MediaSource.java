// Stand-in for Qt Jambi 4 (served nowhere): what a MediaObject plays: a local file, a URL, or nothing.
package com.trolltech.qt.phonon;

import java.io.File;

import com.trolltech.qt.QtEnumerator;
import com.trolltech.qt.core.QUrl;

public class MediaSource {
    public enum Type implements QtEnumerator {
        Invalid(-1), LocalFile(0), Url(1), Disc(2), Stream(3), Empty(4);

        private final int v;

        Type(int v) {
            this.v = v;
        }

        public int value() {
            return v;
        }
    }

    private final Type type;
    private final String fileName;
    private final QUrl url;

    /** An empty source. */
    MediaSource() {
        type = Type.Empty;
        fileName = "";
        url = new QUrl();
    }

    /** An existing file is a LocalFile (absolute path); anything else is taken as a URL. */
    public MediaSource(String fileName) {
        File f = fileName == null ? null : new File(fileName);
        if (f != null && f.exists()) {
            type = Type.LocalFile;
            this.fileName = f.getAbsolutePath();
            url = QUrl.fromLocalFile(this.fileName);
        } else {
            url = new QUrl(fileName == null ? "" : fileName);
            type = url.isValid() && fileName != null && !fileName.isEmpty() ? Type.Url : Type.Invalid;
            this.fileName = "";
        }
    }

    public MediaSource(QUrl url) {
        this.url = url == null ? new QUrl() : url;
        if (!this.url.isValid()) {
            type = Type.Invalid;
            fileName = "";
        } else if ("file".equals(this.url.scheme()) || this.url.scheme() == null || this.url.scheme().isEmpty()) {
            type = Type.LocalFile;
            String local = this.url.toLocalFile();
            fileName = local == null || local.isEmpty() ? this.url.toString() : local;
        } else {
            type = Type.Url;
            fileName = "";
        }
    }

    public Type type() {
        return type;
    }

    /** The file name of a LocalFile source, "" otherwise. */
    public String fileName() {
        return fileName;
    }
}
