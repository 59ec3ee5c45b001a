// Stand-in for JDIC's Desktop (not served; the real library is native): hands on to java.awt.Desktop
// where it supports the action, otherwise to the system's "open" command (stubs/open on this machine).
package org.jdesktop.jdic.desktop;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

public class Desktop {
    private Desktop() {
    }

    public static void browse(URL url) throws DesktopException {
        try {
            if (supported(java.awt.Desktop.Action.BROWSE))
                java.awt.Desktop.getDesktop().browse(url.toURI());
            else
                open(url.toString());
        } catch (IOException | URISyntaxException e) {
            throw new DesktopException(e.getMessage());
        }
    }

    public static void open(File file) throws DesktopException {
        try {
            if (!file.exists())
                throw new IOException("The file does not exist: " + file);
            if (supported(java.awt.Desktop.Action.OPEN))
                java.awt.Desktop.getDesktop().open(file);
            else
                open(file.getAbsolutePath());
        } catch (IOException | IllegalArgumentException e) {
            throw new DesktopException(e.getMessage());
        }
    }

    /**
     * Writes the message, with its attachments, as a MIME file (.eml) in the temp folder and opens
     * it, so the mail client shows it ready to send.
     */
    public static void mail(Message message) throws DesktopException {
        File eml;
        try {
            eml = File.createTempFile("message", ".eml");
            try (Writer w = Files.newBufferedWriter(eml.toPath(), StandardCharsets.UTF_8)) {
                String boundary = "----=_Part_" + System.nanoTime();
                w.write("To: \r\nSubject: " + encodeWord(message.getSubject()) + "\r\nX-Unsent: 1\r\nMIME-Version: 1.0\r\n"
                        + "Content-Type: multipart/mixed; boundary=\"" + boundary + "\"\r\n\r\n");
                w.write("--" + boundary + "\r\nContent-Type: text/plain; charset=UTF-8\r\n"
                        + "Content-Transfer-Encoding: base64\r\n\r\n" + base64(message.getBody().getBytes(StandardCharsets.UTF_8)));
                for (String path : message.getAttachments()) {
                    File f = new File(path);
                    String type = URLConnection.guessContentTypeFromName(f.getName());
                    w.write("--" + boundary + "\r\nContent-Type: " + (type == null ? "application/octet-stream" : type)
                            + "; name=\"" + encodeWord(f.getName()) + "\"\r\nContent-Transfer-Encoding: base64\r\n"
                            + "Content-Disposition: attachment; filename=\"" + encodeWord(f.getName()) + "\"\r\n\r\n"
                            + base64(Files.readAllBytes(f.toPath())));
                }
                w.write("--" + boundary + "--\r\n");
            }
        } catch (IOException e) {
            throw new DesktopException(e.getMessage());
        }
        open(eml);
    }

    private static String base64(byte[] data) {
        return Base64.getMimeEncoder().encodeToString(data) + "\r\n";
    }

    /** The text as it is when plain ASCII, otherwise as an RFC 2047 encoded word. */
    private static String encodeWord(String s) {
        if (s.matches("[\\x20-\\x7e]*") && !s.contains("\""))
            return s;
        return "=?UTF-8?B?" + Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8)) + "?=";
    }

    private static boolean supported(java.awt.Desktop.Action action) {
        return java.awt.Desktop.isDesktopSupported() && java.awt.Desktop.getDesktop().isSupported(action);
    }

    /** Runs "open TARGET" and waits for it; a failure carries what it printed. */
    private static void open(String target) throws IOException {
        Process p = new ProcessBuilder("open", target).redirectErrorStream(true).start();
        String output = new String(p.getInputStream().readAllBytes());
        try {
            if (p.waitFor() != 0)
                throw new IOException("open " + target + " failed: " + output.trim());
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }
}
