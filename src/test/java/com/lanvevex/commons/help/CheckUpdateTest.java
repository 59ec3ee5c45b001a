/*
 * Checks the update dialog and the startup update check against a local server whose reply is
 * whatever server.version holds. The product is installed as 7.1, so a reply of 7.2 must offer an
 * update and a reply of 7.1 must report the latest version. checkNow clicks the translated check
 * button and runs Qt events so the reply is shown before the browser text is read. The server is
 * started once and shared by every test, and each test sets the version it needs before asking.
 */
package com.lanvevex.commons.help;

import standin.launcher.MacStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import org.junit.BeforeClass;
import org.junit.Test;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.T;
import com.lanvevex.commons.products.ProductInfo;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QTextBrowser;
import com.trolltech.qt.gui.QWidget;

import standin.server.LocalVendor;
import standin.server.VendorServer;

/** The update check against the stand-in vendor server, which serves the version it is set to. */
public class CheckUpdateTest {
    static {
        MacStart.prepare();
    }

    private static VendorServer server;
    /**
     * The installed version, 7.1, is what each server reply is compared with.
     */
    private final ProductInfo info = ProductInfo.getContentaConverter("7.1", false);

    @BeforeClass
    public static void start() throws Exception {
        QApplication.initialize(new String[0]);
        server = LocalVendor.start();
    }

    private String checkNow(CheckUpdate dialog) {
        LocalVendor.find(dialog, QPushButton.class, T.tr("check_now")).click();
        // The reply is handled in the event loop, so events must run before the text is read.
        QApplication.processEvents();
        return LocalVendor.find(dialog, QTextBrowser.class, null).toPlainText();
    }

    @Test
    public void checkNowOffersANewerVersionAndSaysWhenItIsTheSame() throws Exception {
        CheckUpdate dialog = new CheckUpdate(info);
        server.version = "7.2";
        String text = checkNow(dialog);
        assertTrue(text, text.contains(T.tr("version_online") + "7.2"));
        assertTrue(text, text.contains(T.tr("new_version_available")));
        // The server must have received the version request.
        assertNotNull(LocalVendor.awaitRequest("www.registration-robot.example/currentVersion.php?tinyurl=contenta-converter.com"));

        server.version = "7.1";
        text = checkNow(dialog);
        assertTrue(text, text.contains(T.tr("you_are_currently_running_latest")));
        assertFalse(text, text.contains(T.tr("new_version_available")));
    }

    @Test
    public void anEmptyReplyWarnsAndLeavesTheText() {
        CheckUpdate dialog = new CheckUpdate(info);
        String before = LocalVendor.find(dialog, QTextBrowser.class, null).toPlainText();
        server.version = "";
        // The queued Ok answers the warning box that an empty reply opens; an empty list
        // afterwards proves the box was shown.
        QDialog.answers.add(QMessageBox.StandardButton.Ok);
        // The empty reply must leave the text as it was.
        assertEquals(before, checkNow(dialog));
        QApplication.processEvents();
        assertTrue("the connection warning was shown", QDialog.answers.isEmpty());
        // Puts back a non-empty version for tests that run afterwards.
        server.version = "7.2";
    }

    @Test
    public void theStartupCheckOpensTheDialogOnlyForANewerVersion() throws Exception {
        // Turns on the startup check that isUpdateAvailable runs.
        CommonConfig.instance().setCheckAutoUpdate(true);
        for (String version : new String[] { "7.1", "7.2" }) {
            server.version = version;
            int before = dialogs(), asked = server.requests.size();
            CheckUpdate.isUpdateAvailable(info);
            // The check is answered asynchronously: events run in 50 ms steps, up to 200 times (10
            // s), until the server sees a new request, then for 500 ms more so the reply can open
            // a dialog.
            for (int i = 0; i < 200 && server.requests.size() == asked; i++)
                QApplication.processEvents(50);
            QApplication.processEvents(500);
            // Only 7.2 may add one visible dialog.
            assertEquals(version, "7.2".equals(version) ? before + 1 : before, dialogs());
        }
    }

    /**
     * Counts only visible top-level CheckUpdate windows, so dialogs that were built but never
     * shown are left out.
     */
    private static int dialogs() {
        int n = 0;
        for (QWidget w : QWidget.topLevelWidgets())
            if (w instanceof CheckUpdate && w.isVisible())
                n++;
        return n;
    }
}
