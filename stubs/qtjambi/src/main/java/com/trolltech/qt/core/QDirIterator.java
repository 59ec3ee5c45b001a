// Stand-in for Qt Jambi 4 (served nowhere): walks the entries of one directory that pass QDir filters, giving their paths.
package com.trolltech.qt.core;

import java.io.File;
import java.util.List;

public class QDirIterator {
    private final String prefix;
    private final List<String> names;
    private int next;

    public QDirIterator(String path, QDir.Filters filters) {
        String p = path == null ? "" : path.replace(File.separatorChar, '/');
        prefix = p.endsWith("/") ? p : p + "/";
        names = QDir.entries(new File(p.isEmpty() ? "." : p), filters);
    }

    public final boolean hasNext() {
        return next < names.size();
    }

    /** Advances and returns the path of the entry: the directory as given, '/', and the entry name. */
    public final String next() {
        if (!hasNext())
            return "";
        return prefix + names.get(next++);
    }
}
