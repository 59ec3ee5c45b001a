// Stand-in for the vendor's web servers (not reachable): a local HTTP proxy that answers every host itself; https comes
// through CONNECT and is ended here with a certificate for that host, signed by a local CA that the client trusts.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Replies, by the last part of the path: currentVersion.php gives the version set; registration.php gives
 * WRONGKEY and check_key.php REMOVED (every key is refused); s-upload.php stores the userfile in
 * uploads/&lt;tmpFolder&gt;/; s-toomuch.php gives OK; s-email.php and s-orderprints.php list the files of the
 * tmpFolder; loading2.gif is an image; fetch_browser.php gives "other"; remote.php and thumb.php under /gallery/
 * are the web gallery ({@link GalleryHandler}); ClientLogin and YouTube's uploads feed are YouTube's sign-in and
 * upload ({@link YouTubeHandler}); every other path gives OK. Each request is recorded (requests.log
 * in the folder, and {@link #requests}).
 */
public class VendorServer {
    private static final char[] PASS = "changeit".toCharArray();

    public volatile String version;
    public final File dir;
    /** One line per request: "host/path?query field=value&amp;..." (file fields as name=filename). */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private final ServerSocket proxy;
    private final HttpServer http;
    private final KeyPair caKeys;
    private final X509Certificate caCert;
    private final KeyPair hostKeys;
    private final Map<String, SSLContext> contexts = new HashMap<String, SSLContext>();
    private final GalleryHandler gallery;
    private final YouTubeHandler youtube;

    /**
     * Starts on the port (0: any free one) of the loopback address, keeping uploads and the log in dir. The CA is
     * kept in caDir (made on the first start), its certificate in caDir/truststore.p12 (password changeit).
     */
    public VendorServer(int port, File dir, File caDir, String version) throws Exception {
        this.version = version;
        this.dir = dir;
        dir.mkdirs();
        gallery = new GalleryHandler(dir);
        youtube = new YouTubeHandler(dir);
        caDir.mkdirs();
        File caFile = new File(caDir, "ca.p12");
        KeyStore ca = KeyStore.getInstance("PKCS12");
        if (caFile.exists()) {
            try (InputStream in = new FileInputStream(caFile)) {
                ca.load(in, PASS);
            }
            caCert = (X509Certificate) ca.getCertificate("ca");
            caKeys = new KeyPair(caCert.getPublicKey(), (PrivateKey) ca.getKey("ca", PASS));
        } else {
            caKeys = rsa();
            caCert = certificate("Vendor stand-in CA", null, caKeys, caKeys.getPrivate());
            ca.load(null, null);
            ca.setKeyEntry("ca", caKeys.getPrivate(), PASS, new Certificate[] { caCert });
            KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(null, null);
            trust.setCertificateEntry("ca", caCert);
            try (OutputStream out = new FileOutputStream(new File(caDir, "truststore.p12"))) {
                trust.store(out, PASS);
            }
            try (OutputStream out = new FileOutputStream(caFile)) {
                ca.store(out, PASS);
            }
        }
        hostKeys = rsa();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 50);
        http.createContext("/", this::answer);
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(daemons()));
        http.start();
        proxy = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        daemons().newThread(this::acceptLoop).start();
    }

    public int port() {
        return proxy.getLocalPort();
    }

    public void stop() throws IOException {
        proxy.close();
        http.stop(0);
    }

    /** Usage: VendorServer [port [folder [version [caFolder]]]] */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8181;
        File dir = new File(args.length > 1 ? args[1] : System.getProperty("java.io.tmpdir") + "/vendor-server");
        String version = args.length > 2 ? args[2] : "7.2";
        File caDir = args.length > 3 ? new File(args[3]) : dir;
        VendorServer s = new VendorServer(port, dir, caDir, version);
        System.out.println("Vendor stand-in on localhost:" + s.port() + ", serving version " + version + ", files in "
                + dir + "\nJVM flags: -Dhttp.proxyHost=localhost -Dhttp.proxyPort=" + s.port()
                + " -Dhttps.proxyHost=localhost -Dhttps.proxyPort=" + s.port() + " -Djavax.net.ssl.trustStore="
                + new File(caDir, "truststore.p12") + " -Djavax.net.ssl.trustStorePassword=changeit");
        Thread.currentThread().join();
    }

    private static java.util.concurrent.ThreadFactory daemons() {
        return r -> {
            Thread t = new Thread(r, "vendor-server");
            t.setDaemon(true);
            return t;
        };
    }

    private void acceptLoop() {
        while (!proxy.isClosed()) {
            try {
                Socket client = proxy.accept();
                daemons().newThread(() -> connect(client)).start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    /** A CONNECT is answered and its TLS ended here; either way the HTTP goes on to the local HttpServer. */
    private void connect(Socket client) {
        try {
            InputStream in = client.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            while (!head.toString("ISO-8859-1").endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b < 0) {
                    client.close();
                    return;
                }
                head.write(b);
            }
            String[] line = head.toString("ISO-8859-1").split("\r\n")[0].split(" ");
            Socket upstream = new Socket(InetAddress.getLoopbackAddress(), http.getAddress().getPort());
            Socket down = client;
            if ("CONNECT".equals(line[0])) {
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("ISO-8859-1"));
                client.getOutputStream().flush();
                SSLSocket tls = (SSLSocket) context(line[1].replaceAll(":\\d+$", "")).getSocketFactory()
                        .createSocket(client, null, client.getPort(), true);
                tls.setUseClientMode(false);
                down = tls;
            } else {
                upstream.getOutputStream().write(head.toByteArray());
            }
            final Socket a = down;
            daemons().newThread(() -> pipe(a, upstream)).start();
            pipe(upstream, a);
        } catch (Exception e) {
            try {
                client.close();
            } catch (IOException e2) {
            }
        }
    }

    private static void pipe(Socket from, Socket to) {
        byte[] buf = new byte[16384];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // the other side closed
        }
        try {
            from.close();
            to.close();
        } catch (IOException e) {
        }
    }

    private synchronized SSLContext context(String host) throws Exception {
        SSLContext c = contexts.get(host);
        if (c == null) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(null, null);
            ks.setKeyEntry("host", hostKeys.getPrivate(), PASS,
                    new Certificate[] { certificate(host, caCert, hostKeys, caKeys.getPrivate()), caCert });
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, PASS);
            c = SSLContext.getInstance("TLS");
            c.init(kmf.getKeyManagers(), null, null);
            contexts.put(host, c);
        }
        return c;
    }

    // ---- the replies

    private void answer(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String host = ex.getRequestHeaders().getFirst("Host");
        String path = ex.getRequestURI().getRawPath();
        String query = ex.getRequestURI().getRawQuery();
        Map<String, String> params = new LinkedHashMap<String, String>();
        decode(query, params);
        Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data"))
            multipart(body, type.substring(type.indexOf("boundary=") + 9), params, files);
        else if (body.length > 0 && !String.valueOf(type).startsWith("multipart/related"))
            decode(new String(body, StandardCharsets.ISO_8859_1), params);
        String form = params.toString().replace(", ", "&").replaceAll("^\\{|\\}$", "");
        String record = host + path + (query == null ? "" : "?" + query) + " " + form;
        requests.add(record);
        synchronized (this) {
            Files.write(new File(dir, "requests.log").toPath(), (record + "\n").getBytes(StandardCharsets.UTF_8),
                    java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
        }

        String page = path.substring(path.lastIndexOf('/') + 1);
        if (page.equals("ClientLogin")) {
            youtube.login(ex, params);
            return;
        }
        if (String.valueOf(host).startsWith("uploads.gdata.youtube.com") && page.equals("uploads")) {
            youtube.upload(ex, body, type);
            return;
        }
        String reply = "OK";
        String contentType = "text/plain";
        byte[] bytes = null;
        if (page.equals("currentVersion.php"))
            reply = version;
        else if (page.equals("registration.php"))
            reply = "WRONGKEY";
        else if (page.equals("check_key.php"))
            reply = "REMOVED";
        else if (page.equals("fetch_browser.php"))
            reply = "other";
        else if (path.startsWith("/gallery/") && (page.equals("remote.php") || page.equals("thumb.php"))) {
            bytes = gallery.answer("http://" + host + path.substring(0, path.lastIndexOf('/')), page, params, files);
            contentType = page.equals("thumb.php") ? "image/jpeg" : "text/plain";
        } else if (page.equals("s-upload.php")) {
            File folder = new File(dir, "uploads/" + new File("" + params.get("tmpFolder")).getName());
            folder.mkdirs();
            for (Map.Entry<String, byte[]> f : files.entrySet())
                Files.write(new File(folder, new File(f.getKey()).getName()).toPath(), f.getValue());
        } else if (page.equals("s-email.php") || page.equals("s-orderprints.php")) {
            String[] names = new File(dir, "uploads/" + new File("" + params.get("tmpFolder")).getName()).list();
            reply = "<html><body>" + (names == null ? 0 : names.length) + " files: "
                    + (names == null ? "" : String.join(", ", names)) + "</body></html>";
            contentType = "text/html";
        } else if (page.endsWith(".gif")) {
            BufferedImage img = new BufferedImage(400, 120, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(30, 90, 160));
            g.fillRect(0, 0, 400, 120);
            g.setColor(Color.WHITE);
            g.drawString("Loading " + host, 20, 60);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "gif", out);
            bytes = out.toByteArray();
            contentType = "image/gif";
        }
        if (bytes == null)
            bytes = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private static void decode(String query, Map<String, String> params) {
        if (query == null)
            return;
        for (String kv : query.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0)
                params.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** Text fields go to params, file fields to files (by file name) and to params as name=filename. */
    private static void multipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0)
                continue;
            String head = part.substring(0, end);
            String content = part.substring(end + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (!name.find())
                continue;
            if (file.find()) {
                params.put(name.group(1), file.group(1));
                files.put(file.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
            } else
                params.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    // ---- certificates (X.509 v3, DER written here)

    private static KeyPair rsa() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(2048);
        return g.generateKeyPair();
    }

    /** Signed by signer (issuer's key); issuer null makes a self-signed CA, else a server certificate for host cn. */
    private static X509Certificate certificate(String cn, X509Certificate issuer, KeyPair keys, PrivateKey signer)
            throws Exception {
        byte[] sigAlg = seq(oid("1.2.840.113549.1.1.11"), new byte[] { 5, 0 });
        SimpleDateFormat utc = new SimpleDateFormat("yyMMddHHmmss'Z'");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        long now = System.currentTimeMillis();
        byte[] ext = issuer == null
                ? seq(oid("2.5.29.19"), der(1, new byte[] { (byte) 0xff }), der(4, seq(der(1, new byte[] { (byte) 0xff }))))
                : seq(oid("2.5.29.17"), der(4, seq(der(0x82, cn.getBytes(StandardCharsets.US_ASCII)))));
        byte[] tbs = seq(der(0xa0, der(2, new byte[] { 2 })),
                der(2, new BigInteger(64, new SecureRandom()).add(BigInteger.ONE).toByteArray()), sigAlg,
                issuer == null ? name(cn) : issuer.getSubjectX500Principal().getEncoded(),
                seq(der(0x17, utc.format(new Date(now - 86400000L)).getBytes(StandardCharsets.US_ASCII)),
                        der(0x17, utc.format(new Date(now + 3650L * 86400000L)).getBytes(StandardCharsets.US_ASCII))),
                name(cn), keys.getPublic().getEncoded(), der(0xa3, seq(ext)));
        Signature s = Signature.getInstance("SHA256withRSA");
        s.initSign(signer);
        s.update(tbs);
        byte[] sig = s.sign();
        byte[] bits = new byte[sig.length + 1];
        System.arraycopy(sig, 0, bits, 1, sig.length);
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new java.io.ByteArrayInputStream(seq(tbs, sigAlg, der(3, bits))));
    }

    private static byte[] name(String cn) {
        return seq(der(0x31, seq(oid("2.5.4.3"), der(0x0c, cn.getBytes(StandardCharsets.UTF_8)))));
    }

    private static byte[] oid(String dotted) {
        String[] p = dotted.split("\\.");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(Integer.parseInt(p[0]) * 40 + Integer.parseInt(p[1]));
        for (int i = 2; i < p.length; i++) {
            long v = Long.parseLong(p[i]);
            int shift = 63 - Long.numberOfLeadingZeros(v | 1);
            for (int s = shift / 7 * 7; s > 0; s -= 7)
                out.write((int) ((v >> s) & 0x7f) | 0x80);
            out.write((int) (v & 0x7f));
        }
        return der(6, out.toByteArray());
    }

    private static byte[] seq(byte[]... parts) {
        return der(0x30, parts);
    }

    private static byte[] der(int tag, byte[]... parts) {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        for (byte[] p : parts)
            content.write(p, 0, p.length);
        int n = content.size();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        if (n < 128)
            out.write(n);
        else {
            byte[] len = BigInteger.valueOf(n).toByteArray();
            int skip = len[0] == 0 ? 1 : 0;
            out.write(0x80 | (len.length - skip));
            out.write(len, skip, len.length - skip);
        }
        out.write(content.toByteArray(), 0, n);
        return out.toByteArray();
    }
}
