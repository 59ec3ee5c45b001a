// Stand-in for Qt Jambi 4 (served nowhere): a dialog window whose exec() returns at once, with the answer a test queued or the result of closing it.
package com.trolltech.qt.gui;

import java.util.Deque;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.function.Consumer;

import com.trolltech.qt.QtEnumerator;
import com.trolltech.qt.core.Qt;

public class QDialog extends QWidget {
    public enum DialogCode implements QtEnumerator {
        Rejected(0), Accepted(1);
        private final int v;
        DialogCode(int v) { this.v = v; }
        public int value() { return v; }
    }

    /**
     * Answers for dialogs, consumed in order, one per exec() or static dialog call; with none
     * queued, a dialog is closed as a user would close its window (see exec()). What fits:
     * - exec() of any dialog: a Consumer&lt;QDialog&gt; run while the dialog is shown (it may set
     *   widgets, then call accept() or reject()); a DialogCode (Accepted calls accept(), Rejected
     *   calls reject()); or an Integer passed to done(int). QFileDialog.exec() also takes a String
     *   or a List&lt;String&gt;: those files are selected and the dialog accepted.
     * - QMessageBox statics: a StandardButton of the box (or a DialogCode: Accepted presses the
     *   default button, Rejected is Escape).
     * - QFileDialog statics: a String (a List&lt;String&gt; for getOpenFileNames), or DialogCode.Rejected.
     * - QInputDialog.getText: a String, or DialogCode.Rejected.
     * - QColorDialog.getColor: a QColor, or a DialogCode. QFontDialog.getFont: a QFont, or a DialogCode.
     * A queued answer that does not fit the dialog throws IllegalStateException.
     */
    public static final Deque<Object> answers = new ConcurrentLinkedDeque<Object>();

    public final Signal0 accepted = new Signal0();
    public final Signal0 rejected = new Signal0();
    public final Signal1<Integer> finished = new Signal1<Integer>();

    private int result;
    private boolean modal;

    public QDialog() {
        this(null, null);
    }

    public QDialog(QWidget parent) {
        this(parent, null);
    }

    public QDialog(QWidget parent, Qt.WindowFlags flags) {
        super(parent, new Qt.WindowFlags((flags == null ? 0 : flags.value()) | Qt.WindowType.Dialog.value()));
    }

    /**
     * Shows the dialog and returns its result without waiting for anybody. A queued answer (see
     * answers) acts on the shown dialog; if the dialog is still shown after that, or when nothing
     * is queued, it is closed through its window's close button: closeEvent(), which for a
     * QDialog calls reject(). A dialog that refuses to close is hidden anyway, with the result it
     * has, so exec() never blocks.
     */
    public int exec() {
        setResult(0);
        show();
        Object answer = answers.poll();
        if (answer != null && isVisible())
            if (!takeAnswer(answer))
                throw new IllegalStateException("QDialog.answers: " + getClass().getName() + ".exec() cannot take " + answer);
        if (isVisible())
            close();
        if (isVisible())
            hide();
        return result();
    }

    @SuppressWarnings("unchecked")
    boolean takeAnswer(Object answer) {
        if (answer instanceof Consumer)
            ((Consumer<QDialog>) answer).accept(this);
        else if (answer == DialogCode.Accepted)
            accept();
        else if (answer == DialogCode.Rejected)
            reject();
        else if (answer instanceof Integer)
            done((Integer) answer);
        else
            return false;
        return true;
    }

    /** The next queued answer for a static dialog, or null; throws when it is none of the given types or a DialogCode. */
    static Object nextAnswer(String dialog, Class<?>... fits) {
        Object a = answers.poll();
        if (a == null || a instanceof DialogCode)
            return a;
        for (Class<?> c : fits)
            if (c.isInstance(a))
                return a;
        throw new IllegalStateException("QDialog.answers: " + dialog + " cannot take " + a);
    }

    public void accept() {
        done(DialogCode.Accepted.value());
    }

    public void reject() {
        done(DialogCode.Rejected.value());
    }

    /** Hides the dialog, sets the result and emits finished, then accepted or rejected. */
    public void done(int r) {
        hide();
        setResult(r);
        finished.emit(r);
        if (r == DialogCode.Accepted.value())
            accepted.emit();
        else if (r == DialogCode.Rejected.value())
            rejected.emit();
    }

    public final int result() {
        return result;
    }

    public final void setResult(int r) {
        result = r;
    }

    public void setModal(boolean modal) {
        this.modal = modal;
    }

    public final boolean isModal() {
        return modal || (windowModality() != null && windowModality() != Qt.WindowModality.NonModal);
    }

    /** Closing the window rejects the dialog; the close is refused when reject() leaves it shown. */
    @Override
    protected void closeEvent(QCloseEvent event) {
        if (isVisible()) {
            reject();
            if (isVisible())
                event.ignore();
        } else {
            event.accept();
        }
    }
}
