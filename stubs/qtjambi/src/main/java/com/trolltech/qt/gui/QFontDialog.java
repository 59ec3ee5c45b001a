// Stand-in for Qt Jambi 4 (served nowhere): the static font dialog, answered from QDialog.answers; with none it is cancelled.
package com.trolltech.qt.gui;

public class QFontDialog extends QDialog {
    /** The font of the dialog, and whether the user pressed OK. */
    public static final class Result {
        public final QFont font;
        public final boolean ok;

        public Result(QFont font, boolean ok) {
            this.font = font;
            this.ok = ok;
        }
    }

    private QFontDialog() {
    }

    public static Result getFont() {
        return getFont(new QFont());
    }

    /** The font chosen with ok true; the initial font with ok false when the dialog is cancelled. */
    public static Result getFont(QFont initial) {
        Object a = nextAnswer("QFontDialog.getFont", QFont.class);
        if (a instanceof QFont)
            return new Result((QFont) a, true);
        return new Result(new QFont(initial), a == DialogCode.Accepted);
    }
}
