/*
 * Wraps Qt message and input dialogs in static helpers and maps the pressed button to the
 * StandardAnswer enum. askIfOverwrite builds a translated overwrite prompt, asks through the
 * five-button question, and turns the answer into a return value plus flags on the
 * ComputationControl singleton.
 */
package com.lanvevex.commons.util;

import com.lanvevex.commons.T;
import com.trolltech.qt.gui.QInputDialog;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QWidget;

import java.util.List;

public class QUtil {

    public static boolean askIfOverwrite(String filename) {

        // Texts are looked up by key through T.tr; the message has to contain the %%%FILE%%%
        // placeholder for the filename to appear in it.
        String str_File_already_exists = T.tr("File_already_exists");
        String str_File_already_exists_message = T
                .tr("File_already_exists_message");

        // Only a plain No turns this to false; YesToAll, NoToAll and Cancel keep it true and
        // record their decision in ComputationControl instead (definitive, plus the matching
        // to-all flag or stopped), so for those answers the flags, not the return value, carry the
        // choice.
        boolean action = true;

        String strMessage = str_File_already_exists_message.replace(
                "%%%FILE%%%", filename);
        StandardAnswer answer = QUtil.questionYesYesToAllNoNoToAll(null, str_File_already_exists,
                strMessage);

        if (StandardAnswer.Yes.equals(answer)) {
            action = true;
        } else if (StandardAnswer.YesToAll.equals(answer)) {
            ComputationControl.getInstance().setOverwriteYesToAll(true);
            ComputationControl.getInstance().setDefinitive(true);
        } else if (StandardAnswer.No.equals(answer)) {
            action = false;
        } else if (StandardAnswer.NoToAll.equals(answer)) {
            ComputationControl.getInstance().setOverwriteNoToAll(true);
            ComputationControl.getInstance().setDefinitive(true);
        } else if (StandardAnswer.Cancel.equals(answer)) {
            ComputationControl.getInstance().setDefinitive(true);
            ComputationControl.getInstance().setStopped(true);
        }
        return action;
    }

    public enum StandardAnswer {
        /**
         * Ok is returned by none of the methods in this class.
         */
        Yes, No, YesToAll, NoToAll, Cancel, Ok

    }

    public static StandardAnswer questionYesNo(QWidget widget, String title,
            String question) {
        QMessageBox.StandardButtons YesNoButtons = new QMessageBox.StandardButtons(
                QMessageBox.StandardButton.No, QMessageBox.StandardButton.Yes);
        QMessageBox.StandardButton answer = QMessageBox.question(widget,
                title, question, YesNoButtons);

        // Any result other than No, including one from a button not offered here, maps to Yes.
        if (QMessageBox.StandardButton.No.equals(answer)) {
            return StandardAnswer.No;
        } else {
            return StandardAnswer.Yes;
        }

    }

    public static StandardAnswer questionYesYesToAllNoNoToAll(QWidget widget,
            String title, String question) {
        QMessageBox.StandardButtons buttons = new QMessageBox.StandardButtons(QMessageBox.StandardButton.Cancel,
                QMessageBox.StandardButton.NoToAll, QMessageBox.StandardButton.No,
                QMessageBox.StandardButton.YesToAll, QMessageBox.StandardButton.Yes);

        QMessageBox.StandardButton answer = QMessageBox.question(widget,
                title, question, buttons);
        // Each offered button maps to its namesake, and any other result falls through to Cancel.
        if (QMessageBox.StandardButton.Yes.equals(answer)) {
            return StandardAnswer.Yes;
        } else if (QMessageBox.StandardButton.YesToAll.equals(answer)) {
            return StandardAnswer.YesToAll;
        } else if (QMessageBox.StandardButton.No.equals(answer)) {
            return StandardAnswer.No;
        } else if (QMessageBox.StandardButton.NoToAll.equals(answer)) {
            return StandardAnswer.NoToAll;
        } else {
            return StandardAnswer.Cancel;
        }
    }

    public static String getText(QWidget widget, String title, String text) {
        return QInputDialog.getText(widget, title, text);
    }

    public static String getText(QWidget widget, String strTitle,
            String strText, String strDefault) {
        // Normal echo shows the typed text plainly, and strDefault pre-fills the field.
        return QInputDialog.getText(widget, strTitle, strText,
                QLineEdit.EchoMode.Normal, strDefault);
    }

    public static void showErrors(String strTitle, List<String> lErrors) {
        // The list is shown through List.toString, so two errors "a" and "b" appear as [a, b]; the
        // box has no parent widget and only an Ok button.
        QMessageBox.warning(null, strTitle, lErrors.toString(),
                new QMessageBox.StandardButtons(QMessageBox.StandardButton.Ok));
    }
}
