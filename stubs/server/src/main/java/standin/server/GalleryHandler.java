// Stand-in for the web gallery server that GalleryRemoteAPI names (not reachable): its albums, in a plain HTTP
// protocol shared with the stand-in gallery client (stubs/gallery).
package standin.server;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

import javax.imageio.ImageIO;

/**
 * The gallery in &lt;folder&gt;/gallery: accounts.txt holds the accounts, a "user password" line each;
 * albums/&lt;name&gt;.properties an album (title, caption, parent, owner) and albums/&lt;name&gt;/ its pictures. Album 1,
 * made on the first request, is the root, which no account may write into; the names of new albums count on.
 * remote.php takes the fields user, password and cmd, and replies "OK" then records of URL-encoded fields, a line
 * each, or one line that tells the failure:
 * - cmd=albums: every album, with name, depth, write (whether the account owns it), title, caption;
 * - cmd=album, album: that album, then a record per picture with thumb, the URL of its thumbnail;
 * - cmd=new-album, parent, title, caption: makes an album owned by the account in the parent, gives its name;
 * - cmd=upload, album, a file: stores the file in the album, which the account must own.
 * thumb.php?album=&amp;file= gives that picture as a JPEG of at most 150 by 150 pixels.
 */
class GalleryHandler {
    private final File dir;

    GalleryHandler(File folder) {
        dir = new File(folder, "gallery");
    }

    /** The reply to page (remote.php or thumb.php) of the gallery at base (its URL). */
    synchronized byte[] answer(String base, String page, Map<String, String> params, Map<String, byte[]> files)
            throws IOException {
        File albums = new File(dir, "albums");
        if (!new File(albums, "1.properties").exists()) {
            Properties root = new Properties();
            root.setProperty("title", "Gallery");
            store(root, albums, "1");
        }
        if (page.equals("thumb.php"))
            return thumbnail(new File(albums, name(params.get("album")) + "/" + name(params.get("file"))));
        String user = params.get("user");
        String password = accounts().get(user);
        String reply;
        if (password == null)
            reply = "Login failed: no account " + user;
        else if (!password.equals(params.get("password")))
            reply = "Login failed: wrong password for " + user;
        else
            reply = command(base, albums, user, params, files);
        return reply.getBytes(StandardCharsets.UTF_8);
    }

    private String command(String base, File albums, String user, Map<String, String> params, Map<String, byte[]> files)
            throws IOException {
        String cmd = params.get("cmd");
        String album = name(params.get("album"));
        Properties props = load(albums, album);
        StringBuilder out = new StringBuilder("OK\n");
        if ("albums".equals(cmd)) {
            for (String n : names(albums))
                out.append(record(albums, n, user)).append('\n');
        } else if ("album".equals(cmd) && props != null) {
            out.append(record(albums, album, user)).append('\n');
            String[] pictures = new File(albums, album).list();
            if (pictures == null)
                pictures = new String[0];
            Arrays.sort(pictures);
            for (String p : pictures)
                out.append("thumb=").append(enc(base + "/thumb.php?album=" + album + "&file=" + enc(p))).append('\n');
        } else if ("new-album".equals(cmd)) {
            String parent = name(params.get("parent"));
            if (load(albums, parent) == null)
                return "No album " + parent;
            TreeSet<String> all = names(albums);
            String name = "" + (Integer.parseInt(all.last()) + 1);
            Properties p = new Properties();
            p.setProperty("title", "" + params.get("title"));
            p.setProperty("caption", "" + params.get("caption"));
            p.setProperty("parent", parent);
            p.setProperty("owner", user);
            store(p, albums, name);
            out.append("name=").append(name).append('\n');
        } else if ("upload".equals(cmd) && props != null) {
            if (!user.equals(props.getProperty("owner")))
                return "No write permission for album " + album;
            new File(albums, album).mkdirs();
            for (Map.Entry<String, byte[]> f : files.entrySet())
                Files.write(new File(albums, album + "/" + name(f.getKey())).toPath(), f.getValue());
        } else
            return "No album " + album + " for " + cmd;
        return out.toString();
    }

    private String record(File albums, String name, String user) throws IOException {
        Properties p = load(albums, name);
        int depth = 1;
        for (Properties a = p; a.getProperty("parent") != null; a = load(albums, a.getProperty("parent")))
            depth++;
        return "name=" + name + "&depth=" + depth + "&write=" + user.equals(p.getProperty("owner")) + "&title="
                + enc(p.getProperty("title")) + "&caption=" + enc(p.getProperty("caption", ""));
    }

    private Map<String, String> accounts() throws IOException {
        Map<String, String> accounts = new java.util.HashMap<String, String>();
        File f = new File(dir, "accounts.txt");
        if (f.exists())
            for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
                String[] up = line.trim().split("\\s+", 2);
                if (up.length == 2)
                    accounts.put(up[0], up[1]);
            }
        return accounts;
    }

    private static TreeSet<String> names(File albums) {
        TreeSet<String> names = new TreeSet<String>((a, b) -> Integer.parseInt(a) - Integer.parseInt(b));
        for (String f : albums.list())
            if (f.matches("\\d+\\.properties"))
                names.add(f.substring(0, f.indexOf('.')));
        return names;
    }

    private static Properties load(File albums, String name) throws IOException {
        File f = new File(albums, name + ".properties");
        if (name.isEmpty() || !f.exists())
            return null;
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(f)) {
            p.load(in);
        }
        return p;
    }

    private static void store(Properties p, File albums, String name) throws IOException {
        albums.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(albums, name + ".properties"))) {
            p.store(out, null);
        }
    }

    private static byte[] thumbnail(File picture) throws IOException {
        BufferedImage img = picture.isFile() ? ImageIO.read(picture) : null;
        if (img == null)
            return ("No picture " + picture.getName()).getBytes(StandardCharsets.UTF_8);
        double scale = Math.min(1, 150.0 / Math.max(img.getWidth(), img.getHeight()));
        int w = Math.max(1, (int) (img.getWidth() * scale)), h = Math.max(1, (int) (img.getHeight() * scale));
        BufferedImage thumb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        thumb.createGraphics().drawImage(img.getScaledInstance(w, h, Image.SCALE_SMOOTH), 0, 0, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(thumb, "jpg", out);
        return out.toByteArray();
    }

    /** A plain file name, so that no field reaches outside the gallery's folder. */
    private static String name(String s) {
        return s == null ? "" : new File(s).getName();
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
