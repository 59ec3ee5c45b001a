// Stand-in for the gallery client's Gallery (the maker's remote-album client, not served): an account on a web
// gallery server, spoken to in the plain HTTP protocol of the stand-in server (stubs/server, GalleryHandler).
package com.lanvevex.commons.api.gallery.model;

import com.lanvevex.commons.api.gallery.UploadProgress;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class Gallery {
    private String url;
    private String username;
    private String password;
    private List<Album> albums;
    private Album root;

    public Gallery(UploadProgress up) {
    }

    public void setStUrlString(String url) {
        this.url = url;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /** Fetches every album of the gallery; a refused login leaves the list null. The callers fetch at once (false). */
    public void doFetchAlbums(UploadProgress up, boolean background) {
        List<Map<String, String>> reply = send(up, null, "cmd", "albums");
        albums = null;
        if (reply == null)
            return;
        albums = new ArrayList<Album>();
        for (Map<String, String> record : reply) {
            Album album = new Album(this);
            album.read(record);
            albums.add(album);
        }
    }

    /** The albums of the last fetch, or null. */
    public List<Album> getFlatAlbumList() {
        return albums;
    }

    /** Makes the album on the server, under its parent; gives the name the server chose, or null. */
    public String doNewAlbum(Album album, UploadProgress up) {
        List<Map<String, String>> reply = send(up, null, "cmd", "new-album", "parent",
                album.parent == null ? "" : album.parent.getName(), "title", album.getTitle(), "caption", album.caption);
        return reply == null ? null : reply.get(0).get("name");
    }

    /** The local tree of albums whose added pictures doUploadFiles sends. */
    public Album createRootAlbum() {
        if (root == null)
            root = new Album(this);
        return root;
    }

    /** Sends the pictures added to the albums under the root album, each into its album. The callers send at once (false). */
    public void doUploadFiles(UploadProgress up, boolean background) {
        if (root != null)
            upload(up, root);
    }

    private void upload(UploadProgress up, Album album) {
        for (File f : album.files)
            send(up, f, "cmd", "upload", "album", album.getName());
        album.files.clear();
        for (Album child : album.children)
            upload(up, child);
    }

    /**
     * Posts the account, the name/value fields and the file (if any) to url/remote.php. Gives the records (URL-encoded
     * fields) after the reply's first line "OK"; else null, and the first line (the server's refusal) or the network
     * failure goes to up.
     */
    List<Map<String, String>> send(UploadProgress up, File file, String... fields) {
        String boundary = "gallery" + System.nanoTime();
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url + "/remote.php").openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            List<String> all = new ArrayList<String>(Arrays.asList("user", username, "password", password));
            all.addAll(Arrays.asList(fields));
            try (OutputStream out = c.getOutputStream()) {
                for (int i = 0; i < all.size(); i += 2)
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + all.get(i) + "\"\r\n\r\n"
                            + (all.get(i + 1) == null ? "" : all.get(i + 1)) + "\r\n").getBytes(StandardCharsets.UTF_8));
                if (file != null) {
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"userfile\"; filename=\""
                            + file.getName() + "\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                    Files.copy(file.toPath(), out);
                    out.write("\r\n".getBytes(StandardCharsets.UTF_8));
                }
                out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            }
            List<String> lines;
            try (BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8))) {
                lines = in.lines().collect(Collectors.toList());
            }
            if (!lines.isEmpty() && lines.get(0).equals("OK")) {
                List<Map<String, String>> records = new ArrayList<Map<String, String>>();
                for (String line : lines.subList(1, lines.size())) {
                    Map<String, String> record = new LinkedHashMap<String, String>();
                    for (String kv : line.split("&"))
                        record.put(URLDecoder.decode(kv.substring(0, kv.indexOf('=')), StandardCharsets.UTF_8),
                                URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), StandardCharsets.UTF_8));
                    records.add(record);
                }
                return records;
            }
            up.error(lines.isEmpty() ? "no reply from " + url : lines.get(0));
        } catch (IOException e) {
            up.error(e.toString());
        }
        return null;
    }
}
