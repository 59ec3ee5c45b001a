// Stand-in for Qt Jambi 4 (served nowhere): file dialogs whose answers come from QDialog.answers; with none, nothing is chosen.
package com.trolltech.qt.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.trolltech.qt.QtEnumerator;
import com.trolltech.qt.core.QDir;

/**
 * Unlike Qt, no window ever opens: each static getter returns a queued answer and ignores parent,
 * dir, filter and options, which Qt's dialogs use for placement, start folder and the file
 * listing.
 */
public class QFileDialog extends QDialog {
    public enum FileMode implements QtEnumerator {
        AnyFile(0), ExistingFile(1), Directory(2), ExistingFiles(3), DirectoryOnly(4);
        private final int v;
        FileMode(int v) { this.v = v; }
        public int value() { return v; }
    }

    public enum Option implements QtEnumerator {
        ShowDirsOnly(0x1), DontResolveSymlinks(0x2), DontConfirmOverwrite(0x4), DontUseSheet(0x8),
        DontUseNativeDialog(0x10), ReadOnly(0x20), HideNameFilterDetails(0x40);
        private final int v;
        Option(int v) { this.v = v; }
        public int value() { return v; }
    }

    /** A name filter such as "Images (*.png *.jpg)", several separated by ";;". */
    public static class Filter {
        public String filter;

        public Filter(String filter) {
            this.filter = filter;
        }
    }

    private QDir directory = new QDir(QDir.homePath());
    private FileMode fileMode = FileMode.AnyFile;
    private List<String> filters = new ArrayList<String>();
    private final List<String> selected = new ArrayList<String>();

    public QFileDialog() {
        this(null);
    }

    public QFileDialog(QWidget parent) {
        super(parent);
    }

    public final void setDirectory(QDir dir) {
        directory = dir;
    }

    public final void setDirectory(String dir) {
        directory = new QDir(dir);
    }

    public final QDir directory() {
        return directory;
    }

    public final List<String> filters() {
        return new ArrayList<String>(filters);
    }

    /** Selects a file, as typing its name would; a relative name is taken in the current directory. */
    public final void selectFile(String file) {
        selected.clear();
        selected.add(file.startsWith("/") ? file : directory.absolutePath() + "/" + file);
    }

    @Override
    boolean takeAnswer(Object answer) {
        if (answer instanceof String || answer instanceof List) {
            selected.clear();
            for (Object f : answer instanceof String ? Collections.singletonList(answer) : (List<?>) answer)
                selectFile(String.valueOf(f));
            accept();
            return true;
        }
        return super.takeAnswer(answer);
    }

    private static String chosen(String call) {
        Object a = nextAnswer("QFileDialog." + call, String.class);
        return a instanceof String ? (String) a : "";
    }

    public static String getExistingDirectory(QWidget parent, String caption, String dir, Option... options) {
        Object a = nextAnswer("QFileDialog.getExistingDirectory(\"" + caption + "\")", String.class);
        return a instanceof String ? (String) a : a == DialogCode.Accepted ? dir : "";
    }

    public static String getOpenFileName(QWidget parent, String caption, String dir) {
        return chosen("getOpenFileName(\"" + caption + "\")");
    }

    public static String getOpenFileName(QWidget parent, String caption, String dir, Filter filter, Option... options) {
        return chosen("getOpenFileName(\"" + caption + "\")");
    }

    @SuppressWarnings("unchecked")
    public static List<String> getOpenFileNames(QWidget parent, String caption, String dir, Filter filter, Option... options) {
        Object a = nextAnswer("QFileDialog.getOpenFileNames(\"" + caption + "\")", List.class, String.class);
        if (a instanceof String)
            return new ArrayList<String>(Collections.singletonList((String) a));
        // The answer strings are returned unchecked, whereas Qt's getOpenFileNames yields only
        // files that exist.
        return a instanceof List ? new ArrayList<String>((List<String>) a) : new ArrayList<String>();
    }

    public static String getSaveFileName(QWidget parent, String caption, String dir) {
        return chosen("getSaveFileName(\"" + caption + "\")");
    }

    public static String getSaveFileName(QWidget parent, String caption, String dir, Filter filter, Option... options) {
        return chosen("getSaveFileName(\"" + caption + "\")");
    }
}
