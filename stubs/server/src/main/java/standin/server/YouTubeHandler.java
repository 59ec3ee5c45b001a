// Stand-in for the outside YouTube sign-in and upload service (not reachable): Google's ClientLogin and the
// GData upload feed, as far as the gdata client of YouTubeWriteAPI uses them.
package standin.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ClientLogin (Email, Passwd) gives the SID=, LSID= and Auth= lines for any account with a password, else
 * Error=BadAuthentication (403). The upload feed takes a multipart/related body of an Atom entry and the video,
 * stores the video as &lt;folder&gt;/youtube/&lt;Slug&gt; and answers an Atom entry for it (201).
 */
class YouTubeHandler {
    private final File dir;
    private final SecureRandom random = new SecureRandom();

    YouTubeHandler(File folder) {
        dir = new File(folder, "youtube");
    }

    void login(HttpExchange ex, Map<String, String> params) throws IOException {
        boolean ok = !"".equals(params.getOrDefault("Email", "")) && !"".equals(params.getOrDefault("Passwd", ""));
        String reply = ok ? "SID=" + token() + "\nLSID=" + token() + "\nAuth=" + token() + "\n"
                : "Error=BadAuthentication\n";
        send(ex, ok ? 200 : 403, "text/plain", reply);
    }

    synchronized void upload(HttpExchange ex, byte[] body, String type) throws IOException {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = type.replaceAll(".*boundary=\"?([^\";]*)\"?.*", "$1");
        String name = new File("" + ex.getRequestHeaders().getFirst("Slug")).getName(), title = name;
        byte[] video = null;
        for (String part : all.split("\r?\n?--" + Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0)
                continue;
            String content = part.substring(end + 4);
            Matcher t = Pattern.compile("<media:title[^>]*>([^<]*)<").matcher(content);
            if (!part.substring(0, end).toLowerCase().contains("application/atom+xml"))
                video = content.getBytes(StandardCharsets.ISO_8859_1);
            else if (t.find())
                title = t.group(1);
        }
        if (video == null) {
            send(ex, 400, "text/plain", "No video part");
            return;
        }
        dir.mkdirs();
        Files.write(new File(dir, name).toPath(), video);
        String url = "http://" + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI().getPath() + "/"
                + URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20");
        send(ex, 201, "application/atom+xml", "<?xml version='1.0' encoding='UTF-8'?>\n<entry xmlns='http://www.w3.org/2005/Atom'>"
                + "<id>" + url + "</id><title>" + title + "</title><content src='" + url + "'/></entry>\n");
    }

    private String token() {
        return new BigInteger(128, random).toString(36);
    }

    private static void send(HttpExchange ex, int status, String type, String reply) throws IOException {
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
