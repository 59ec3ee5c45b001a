// Stand-in for Qt Jambi 4 (served nowhere): a URL parsed tolerantly as Qt 4 does, with local-file conversion.
package com.trolltech.qt.core;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QUrl {
    private static final Pattern URL = Pattern.compile("(?:([A-Za-z][A-Za-z0-9+.-]*):)?(?://([^/?#]*))?([^?#]*)(\\?[^#]*)?(#.*)?", Pattern.DOTALL);

    private String scheme = "", host = "", path = "", query = "", fragment = "";
    private boolean hasAuthority;

    public QUrl() {
    }

    public QUrl(String url) {
        Matcher m = URL.matcher(url == null ? "" : url);
        if (!m.matches())
            return;
        scheme = m.group(1) == null ? "" : m.group(1);
        hasAuthority = m.group(2) != null;
        String auth = hasAuthority ? m.group(2) : "";
        // User info and port are discarded here, so toString(), equals() and hashCode() ignore
        // them. Qt's QUrl keeps both and compares them.
        int at = auth.lastIndexOf('@');
        if (at >= 0)
            auth = auth.substring(at + 1);
        int colon = auth.lastIndexOf(':');
        // The host keeps its letter case here, so //Example.com and //example.com give unequal
        // URLs. Qt lowercases host names, so it treats them as equal.
        host = colon >= 0 && !auth.endsWith("]") ? auth.substring(0, colon) : auth;
        path = decode(m.group(3));
        query = m.group(4) == null ? "" : m.group(4);
        fragment = m.group(5) == null ? "" : m.group(5);
    }

    public static QUrl fromLocalFile(String localFile) {
        QUrl u = new QUrl();
        u.scheme = "file";
        u.hasAuthority = true;
        String p = localFile.replace('\\', '/');
        if (p.startsWith("//")) {
            int slash = p.indexOf('/', 2);
            u.host = slash < 0 ? p.substring(2) : p.substring(2, slash);
            p = slash < 0 ? "" : p.substring(slash);
        } else if (p.length() > 1 && p.charAt(1) == ':') {
            p = "/" + p;
        }
        u.path = p;
        return u;
    }

    private static String decode(String s) {
        if (s.indexOf('%') < 0)
            return s;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public final boolean isValid() {
        return !scheme.isEmpty() || hasAuthority || !path.isEmpty();
    }

    public final String scheme() {
        return scheme;
    }

    public final String host() {
        return host;
    }

    public final String path() {
        return path;
    }

    /** The local path for a file: URL or a URL without scheme; "" for other schemes (Qt 4.7). */
    public final String toLocalFile() {
        if (!scheme.isEmpty() && !scheme.equalsIgnoreCase("file"))
            return "";
        if (!host.isEmpty())
            return "//" + host + (path.startsWith("/") || path.isEmpty() ? path : "/" + path);
        if (path.length() > 2 && path.charAt(0) == '/' && path.charAt(2) == ':')
            return path.substring(1);
        return path;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        if (!scheme.isEmpty())
            b.append(scheme).append(':');
        if (hasAuthority)
            b.append("//").append(host);
        return b.append(path).append(query).append(fragment).toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof QUrl && o.toString().equals(toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }
}
