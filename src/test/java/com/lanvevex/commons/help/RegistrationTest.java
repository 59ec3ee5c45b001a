/*
 * Checks online registration, through both the Registration dialog and
 * RegistrationUtil.registerOnline, against a local server that refuses any key. A refused key must
 * show a message box, leave the dialog open, write no key.dat and leave the configuration
 * unregistered. An empty key must be turned down before any request is sent, and a proxy that
 * cannot be reached must be reported as a network problem. The server and a fresh install folder
 * are set up once for the class.
 */
package com.lanvevex.commons.help;

import standin.launcher.MacStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.T;
import com.lanvevex.commons.products.ProductInfo;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QPushButton;

import standin.server.LocalVendor;
import standin.server.VendorServer;

/** Online registration against the stand-in vendor server, which refuses every key. */
public class RegistrationTest {
    static {
        MacStart.prepare();
    }

    private static VendorServer server;
    private final ProductInfo info = ProductInfo.getContentaConverter("7.1", false);

    @BeforeClass
    public static void start() throws Exception {
        QApplication.initialize(new String[0]);
        server = LocalVendor.start();
        // A fresh install folder, so key.dat cannot already exist there.
        CommonConfig.instance().setInstallDir(Files.createTempDirectory("install").toString());
    }

    /**
     * Reads private line edits declared on Registration itself.
     */
    private static QLineEdit field(Registration dialog, String name) throws Exception {
        java.lang.reflect.Field f = Registration.class.getDeclaredField(name);
        f.setAccessible(true);
        return (QLineEdit) f.get(dialog);
    }

    @Test
    public void anyKeyIsRefusedWithTheWrongKeyMessage() throws Exception {
        Registration dialog = new Registration(info, null);
        dialog.show();
        field(dialog, "edtEmail").setText("jane@example.org");
        field(dialog, "edtKey").setText("ABCDEABCDEABCDEABCDEABCDE");
        QPushButton register = LocalVendor.find(dialog, QPushButton.class, T.tr("register"));
        // The queued Ok answers the refusal's message box, and the empty list checked below proves
        // the box was shown.
        QDialog.answers.add(QMessageBox.StandardButton.Ok);
        register.click();

        assertTrue("the refusal was shown in a message box", QDialog.answers.isEmpty());
        assertTrue("the dialog still offers to register", register.isVisible());
        // The request must carry the email and key as query parameters, with the @ sent encoded as
        // %40.
        String request = LocalVendor.awaitRequest("/registration.php?email=jane%40example.org&key=ABCDEABCDEABCDEABCDEABCDE");
        assertNotNull(server.requests.toString(), request);
        assertFalse(new File(CommonConfig.instance().getInstallDir(), "key.dat").exists());
        assertFalse(CommonConfig.instance().isRegistered());

        RegistrationUtil.RegistrationError reply = RegistrationUtil.registerOnline(info, "jane@example.org", "ANYKEY");
        assertEquals(RegistrationUtil.RegistrationError.WRONG_KEY, reply);
        // toString joins the translated error prefix and the reason.
        assertEquals(T.tr("MSG_ERROR") + T.tr("WRONG_KEY"), reply.toString());
    }

    @Test
    public void anEmptyKeyNeverReachesTheServer() {
        // The request count is taken first, so an unchanged count afterwards shows nothing was
        // sent.
        int asked = server.requests.size();
        assertEquals(RegistrationUtil.RegistrationError.MISSING_FIELD, RegistrationUtil.registerOnline(info, "jane@example.org", ""));
        assertEquals(asked, server.requests.size());
    }

    @Test
    public void withoutTheServerItIsANetworkProblem() throws Exception {
        String port = System.getProperty("http.proxyPort");
        // Port 0 picks a free loopback port, and closing the socket leaves nothing listening on
        // it.
        java.net.ServerSocket closed = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        closed.close();
        // HTTP sent through the configured proxy now goes to that closed port and is refused.
        System.setProperty("http.proxyPort", "" + closed.getLocalPort());
        try {
            assertEquals(RegistrationUtil.RegistrationError.NETWORK_PROBLEM, RegistrationUtil.registerOnline(info, "jane@example.org", "ANYKEY"));
        } finally {
            // Restored in finally so that later tests reach the server again.
            System.setProperty("http.proxyPort", port);
        }
    }
}
