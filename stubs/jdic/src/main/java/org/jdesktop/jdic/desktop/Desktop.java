// Stand-in for JDIC's Desktop (not served; the real library is native): hands on to java.awt.Desktop where it is supported.
package org.jdesktop.jdic.desktop;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class Desktop {
    private Desktop() {
    }

    public static void browse(URL url) throws DesktopException {
        try {
            awt(java.awt.Desktop.Action.BROWSE).browse(url.toURI());
        } catch (IOException | URISyntaxException e) {
            throw new DesktopException(e.getMessage());
        }
    }

    public static void open(File file) throws DesktopException {
        try {
            awt(java.awt.Desktop.Action.OPEN).open(file);
        } catch (IOException | IllegalArgumentException e) {
            throw new DesktopException(e.getMessage());
        }
    }

    /** Opens the mail client with the subject and body; a mailto: URI cannot carry the attachments. */
    public static void mail(Message message) throws DesktopException {
        String query = "subject=" + encode(message.getSubject()) + "&body=" + encode(message.getBody());
        try {
            awt(java.awt.Desktop.Action.MAIL).mail(new URI("mailto:?" + query));
        } catch (IOException | URISyntaxException e) {
            throw new DesktopException(e.getMessage());
        }
    }

    private static String encode(String s) {
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static java.awt.Desktop awt(java.awt.Desktop.Action action) throws DesktopException {
        if (!java.awt.Desktop.isDesktopSupported() || !java.awt.Desktop.getDesktop().isSupported(action))
            throw new DesktopException("The desktop does not support " + action);
        return java.awt.Desktop.getDesktop();
    }
}
