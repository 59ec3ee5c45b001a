// Stand-in for Qt Jambi 4 (served nowhere): persistent key/value settings kept in one shared store per scope and saved to an ini-like file.
package com.trolltech.qt.core;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Every QSettings opened on the same scope shares one in-memory store, so a value set through one
 * handle is seen at once through the others (as Qt does inside one process). sync() merges the
 * store with its file: changes made here win, other keys are reloaded from disk. Stores are also
 * saved when the JVM exits. Values read back from a file are Strings; values set in this run keep
 * their Java type.
 *
 * Files live under the directory named by the system property "qtjambi.settings.dir", by default
 * ~/.config/qtjambi-standin: (organization, application) gives &lt;dir&gt;/&lt;organization&gt;/&lt;application&gt;.ini;
 * a relative file name given with a Format is placed under &lt;dir&gt;/files/ (lower-cased, as the
 * registry and the macOS file system ignore case), an absolute one is used as it is.
 */
public class QSettings extends QObject {
    public enum Format implements com.trolltech.qt.QtEnumerator {
        NativeFormat(0), IniFormat(1);
        private final int v;
        Format(int v) { this.v = v; }
        public int value() { return v; }
    }

    private static final Map<String, Store> stores = new HashMap<String, Store>();
    private static boolean hookInstalled;

    private final Store store;

    public QSettings(String organization, String application) {
        this(new File(new File(root(), safe(organization)), safe(application == null || application.isEmpty()
                ? "General" : application) + ".ini"));
    }

    public QSettings(String fileName, Format format) {
        this(fileFor(fileName));
    }

    private QSettings(File file) {
        store = storeFor(file);
    }

    private static File root() {
        String dir = System.getProperty("qtjambi.settings.dir");
        return dir != null ? new File(dir)
                : new File(new File(System.getProperty("user.home"), ".config"), "qtjambi-standin");
    }

    private static String safe(String part) {
        return part == null ? "" : part.replaceAll("[\\\\/:*?\"<>|]", "_");
    }

    private static File fileFor(String fileName) {
        File f = new File(fileName);
        if (f.isAbsolute())
            return f;
        return new File(new File(root(), "files"), fileName.replace('\\', '/').toLowerCase(Locale.ROOT));
    }

    private static Store storeFor(File file) {
        String key = file.getAbsolutePath();
        synchronized (stores) {
            Store s = stores.get(key);
            if (s == null) {
                s = new Store(file);
                stores.put(key, s);
            }
            if (!hookInstalled) {
                hookInstalled = true;
                Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
                    public void run() {
                        List<Store> all;
                        synchronized (stores) {
                            all = new ArrayList<Store>(stores.values());
                        }
                        for (Store st : all)
                            st.sync();
                    }
                }, "QSettings-save"));
            }
            return s;
        }
    }

    /** Qt's key normalisation: backslashes become slashes, repeated and outer slashes go away. */
    private static String normalized(String key) {
        String k = key.replace('\\', '/').replaceAll("/+", "/");
        if (k.startsWith("/"))
            k = k.substring(1);
        if (k.endsWith("/"))
            k = k.substring(0, k.length() - 1);
        return k;
    }

    public final void setValue(String key, Object value) {
        store.set(normalized(key), value);
    }

    public final Object value(String key) {
        return value(key, null);
    }

    public final Object value(String key, Object defaultValue) {
        return store.get(normalized(key), defaultValue);
    }

    public final boolean contains(String key) {
        return store.contains(normalized(key));
    }

    public final void remove(String key) {
        store.remove(normalized(key));
    }

    /** All keys, sorted, with groups separated by '/'. */
    public final List<String> allKeys() {
        return store.keys();
    }

    /** Writes unsaved changes to the file and reloads what other processes wrote there. */
    public final void sync() {
        store.sync();
    }

    private static final class Store {
        private static final String INVALID = "@Invalid()"; // a value set to null, as Qt writes an invalid QVariant
        private final File file;
        private final Map<String, Object> values = new TreeMap<String, Object>();
        private final Set<String> changed = new HashSet<String>();
        private final Set<String> removed = new HashSet<String>();

        Store(File file) {
            this.file = file;
            values.putAll(read(file));
        }

        synchronized void set(String key, Object value) {
            values.put(key, value);
            changed.add(key);
            removed.remove(key);
        }

        synchronized Object get(String key, Object def) {
            return values.containsKey(key) ? values.get(key) : def;
        }

        synchronized boolean contains(String key) {
            return values.containsKey(key);
        }

        synchronized void remove(String key) {
            String prefix = key.isEmpty() ? "" : key + "/";
            for (String k : new ArrayList<String>(values.keySet()))
                if (k.equals(key) || k.startsWith(prefix)) {
                    values.remove(k);
                    changed.remove(k);
                    removed.add(k);
                }
        }

        synchronized List<String> keys() {
            return new ArrayList<String>(values.keySet());
        }

        synchronized void sync() {
            Map<String, String> onDisk = read(file);
            for (Map.Entry<String, String> e : onDisk.entrySet()) {
                String k = e.getKey();
                boolean same = values.containsKey(k) && java.util.Objects.equals(values.get(k) == null ? null : values.get(k).toString(), e.getValue());
                if (!changed.contains(k) && !removed.contains(k) && !same)
                    values.put(k, e.getValue());
            }
            for (String k : new ArrayList<String>(values.keySet()))
                if (!onDisk.containsKey(k) && !changed.contains(k))
                    values.remove(k);
            if (changed.isEmpty() && removed.isEmpty())
                return;
            write();
            changed.clear();
            removed.clear();
        }

        private void write() {
            File dir = file.getAbsoluteFile().getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs())
                return;
            File tmp = new File(file.getPath() + ".tmp");
            try {
                Writer w = new OutputStreamWriter(new FileOutputStream(tmp), StandardCharsets.UTF_8);
                try {
                    for (Map.Entry<String, Object> e : values.entrySet())
                        w.write(escape(e.getKey(), true) + "=" + (e.getValue() == null ? INVALID : escape(e.getValue().toString(), false)) + "\n");
                } finally {
                    w.close();
                }
                if (!tmp.renameTo(file)) {
                    file.delete();
                    tmp.renameTo(file);
                }
            } catch (IOException e) {
                tmp.delete();
            }
        }

        private static Map<String, String> read(File file) {
            Map<String, String> map = new TreeMap<String, String>();
            if (!file.isFile())
                return map;
            try {
                BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
                try {
                    String line;
                    while ((line = r.readLine()) != null) {
                        int eq = separator(line);
                        if (eq > 0 || (eq == 0 && line.length() > 0))
                            map.put(unescape(line.substring(0, eq)), line.substring(eq + 1).equals(INVALID) ? null : unescape(line.substring(eq + 1)));
                    }
                } finally {
                    r.close();
                }
            } catch (IOException e) {
                // an unreadable file reads as empty
            }
            return map;
        }

        private static int separator(String line) {
            for (int i = 0; i < line.length(); i++) {
                char c = line.charAt(i);
                if (c == '\\')
                    i++;
                else if (c == '=')
                    return i;
            }
            return -1;
        }

        private static String escape(String s, boolean key) {
            StringBuilder b = new StringBuilder();
            for (char c : s.toCharArray()) {
                if (c == '\\')
                    b.append("\\\\");
                else if (c == '\n')
                    b.append("\\n");
                else if (c == '\r')
                    b.append("\\r");
                else if (c == '=' && key)
                    b.append("\\=");
                else
                    b.append(c);
            }
            return b.toString();
        }

        private static String unescape(String s) {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '\\' && i + 1 < s.length()) {
                    char n = s.charAt(++i);
                    b.append(n == 'n' ? '\n' : n == 'r' ? '\r' : n);
                } else {
                    b.append(c);
                }
            }
            return b.toString();
        }
    }
}
