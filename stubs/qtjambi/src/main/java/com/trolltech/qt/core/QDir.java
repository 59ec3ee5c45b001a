// Stand-in for Qt Jambi 4 (served nowhere): a directory path with Qt's '/'-separated paths and filtered, sorted listings.
package com.trolltech.qt.core;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.trolltech.qt.QFlags;
import com.trolltech.qt.QtEnumerator;

public class QDir {
    public enum Filter implements QtEnumerator {
        Dirs(0x001), Files(0x002), NoSymLinks(0x008), Hidden(0x100), NoDotAndDotDot(0x1000);
        private final int v;
        Filter(int v) { this.v = v; }
        public int value() { return v; }
    }

    public static final class Filters extends QFlags<Filter> {
        public Filters(Filter... flags) { super(flags); }
        public Filters(int value) { super(value); }
    }

    private final String path;

    public QDir() {
        this(".");
    }

    public QDir(String path) {
        this.path = path == null || path.isEmpty() ? "." : path.replace(File.separatorChar, '/');
    }

    public static String homePath() {
        return System.getProperty("user.home").replace(File.separatorChar, '/');
    }

    /** "/" on this (Unix-like) system, with its trailing separator. */
    public static String rootPath() {
        // Fixed at "/" on every platform, whereas Qt on Windows returns the system drive, such as
        // "C:/".
        return "/";
    }

    public static QDir root() {
        return new QDir(rootPath());
    }

    public final String path() {
        return path;
    }

    /** The absolute path, without "." or ".." parts or doubled separators (symbolic links are kept). */
    public final String absolutePath() {
        String p = path.startsWith("/") ? path : System.getProperty("user.dir").replace(File.separatorChar, '/') + "/" + path;
        return cleanPath(p);
    }

    static String cleanPath(String p) {
        List<String> parts = new ArrayList<String>();
        for (String s : p.split("/")) {
            if (s.isEmpty() || s.equals("."))
                continue;
            if (s.equals("..") && !parts.isEmpty() && !parts.get(parts.size() - 1).equals(".."))
                parts.remove(parts.size() - 1);
            else if (!(s.equals("..") && p.startsWith("/")))
                parts.add(s);
        }
        String joined = String.join("/", parts);
        return p.startsWith("/") ? "/" + joined : joined.isEmpty() ? "." : joined;
    }

    /** Names of the entries that pass the filters, sorted by name ignoring case; hidden entries only with Filter.Hidden. */
    public final List<String> entryList(Filters filters) {
        return entries(new File(path), filters);
    }

    static List<String> entries(File dir, Filters filters) {
        List<String> out = new ArrayList<String>();
        String[] names = dir.list();
        if (names == null)
            return out;
        int f = filters.value();
        boolean dirs = (f & Filter.Dirs.value()) != 0, files = (f & Filter.Files.value()) != 0;
        if (dirs && (f & Filter.NoDotAndDotDot.value()) == 0) {
            out.add(".");
            out.add("..");
        }
        for (String n : names) {
            if (n.startsWith(".") && (f & Filter.Hidden.value()) == 0)
                continue;
            File e = new File(dir, n);
            if ((f & Filter.NoSymLinks.value()) != 0 && java.nio.file.Files.isSymbolicLink(e.toPath()))
                continue;
            if ((dirs && e.isDirectory()) || (files && e.isFile()))
                out.add(n);
        }
        Collections.sort(out, String.CASE_INSENSITIVE_ORDER);
        return out;
    }

    @Override
    public boolean equals(Object o) {
        // Compares only the cleaned absolute paths, since this stub keeps no sort or filter
        // settings; Qt's QDir equality also requires equal sort and filter settings.
        return o instanceof QDir && ((QDir) o).absolutePath().equals(absolutePath());
    }

    @Override
    public int hashCode() {
        return absolutePath().hashCode();
    }

    @Override
    public String toString() {
        return path;
    }
}
