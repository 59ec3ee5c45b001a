package standin.server;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import com.trolltech.qt.core.QObject;

/**
 * The stand-in vendor server, started once per test JVM, with the proxy and trust settings the
 * README's start command gives the program.
 */
public final class LocalVendor {
    private static final File CA = new File(System.getProperty("java.io.tmpdir"), "vendor-server-ca-" + System.getProperty("user.name"));
    private static VendorServer server;

    private LocalVendor() {
    }

    public static synchronized VendorServer start() throws Exception {
        if (server == null) {
            // The JDK picks its socket options once, by os.name, which the tests set to Mac OS X: here
            // they are picked for the machine the tests run on.
            String os = System.getProperty("os.name");
            System.setProperty("os.name", "Linux");
            try {
                Class.forName("jdk.net.ExtendedSocketOptions");
                server = new VendorServer(0, Files.createTempDirectory("vendor-server").toFile(), CA, "7.2");
            } finally {
                System.setProperty("os.name", os);
            }
            for (String p : jvmFlags(server))
                System.setProperty(p.substring(2, p.indexOf('=')), p.substring(p.indexOf('=') + 1));
        }
        return server;
    }

    /** -Dname=value flags that point a JVM at the server */
    public static List<String> jvmFlags(VendorServer s) {
        List<String> flags = new ArrayList<String>();
        for (String scheme : new String[] { "http", "https" }) {
            flags.add("-D" + scheme + ".proxyHost=localhost");
            flags.add("-D" + scheme + ".proxyPort=" + s.port());
        }
        flags.add("-Djavax.net.ssl.trustStore=" + new File(CA, "truststore.p12"));
        flags.add("-Djavax.net.ssl.trustStorePassword=changeit");
        return flags;
    }

    /** Waits up to 10 s for a recorded request containing the text. */
    public static String awaitRequest(String text) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            String r = awaitRequestNow(text);
            if (r != null)
                return r;
            Thread.sleep(50);
        }
        return null;
    }

    /** A recorded request containing the text, or null. */
    public static String awaitRequestNow(String text) {
        synchronized (server.requests) {
            for (String r : server.requests)
                if (r.contains(text))
                    return r;
        }
        return null;
    }

    /** Every widget of the type under root, depth first. */
    public static <T> List<T> find(QObject root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (QObject c : root.children()) {
            if (type.isInstance(c))
                found.add(type.cast(c));
            found.addAll(find(c, type));
        }
        return found;
    }

    /** The widget of the type under root (depth first) whose text() is the text, or null. */
    public static <T extends QObject> T find(QObject root, Class<T> type, String text) {
        for (QObject o : root.children()) {
            try {
                if (type.isInstance(o) && (text == null || text.equals(o.getClass().getMethod("text").invoke(o))))
                    return type.cast(o);
            } catch (ReflectiveOperationException e) {
                // no text()
            }
            T t = find(o, type, text);
            if (t != null)
                return t;
        }
        return null;
    }
}
