// Stand-in for the gallery client's Album (the maker's remote-album client, not served): an album of a Gallery, as
// the server lists it, or one being made or filled with pictures to upload.
package com.lanvevex.commons.api.gallery.model;

import com.lanvevex.commons.api.gallery.UploadProgress;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class Album {
    private final Gallery gallery;
    private String name;
    private String title;
    String caption;
    Album parent;
    private int depth;
    private boolean canWrite;
    private final List<Picture> pictures = new ArrayList<Picture>();
    final List<File> files = new ArrayList<File>();
    final List<Album> children = new ArrayList<Album>();

    public Album(Gallery gallery) {
        this.gallery = gallery;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setParent(Album parent) {
        this.parent = parent;
    }

    /** Whether the account may add to the album. */
    public boolean getCanWrite() {
        return canWrite;
    }

    /** 1 for the gallery's root album, 2 for an album in it, and so on. */
    public int getAlbumDepth() {
        return depth;
    }

    /** Reads the album's title, caption, depth and write permission from the server. */
    public void fetchAlbumProperties(UploadProgress up) {
        List<Map<String, String>> reply = gallery.send(up, null, "cmd", "album", "album", name);
        if (reply != null)
            read(reply.get(0));
    }

    /**
     * Reads the first maxPictures pictures of the album from the server, in the server's order. The callers want
     * neither the pictures of sub-albums nor a random choice (false, false), which are not offered.
     */
    public void fetchAlbumImages(UploadProgress up, boolean recursive, int maxPictures, boolean random) {
        List<Map<String, String>> reply = gallery.send(up, null, "cmd", "album", "album", name);
        if (reply == null)
            return;
        pictures.clear();
        for (Map<String, String> record : reply.subList(1, Math.min(reply.size(), maxPictures + 1)))
            try {
                pictures.add(new Picture(new URL(record.get("thumb"))));
            } catch (MalformedURLException e) {
                up.error(e.toString());
            }
    }

    public List<Picture> getPicturesList() {
        return pictures;
    }

    /** Files for Gallery.doUploadFiles to send into this album. */
    public void addPictures(File[] files) {
        this.files.addAll(Arrays.asList(files));
    }

    /** A sub-album, in the local tree of Gallery.createRootAlbum. */
    public void add(Album child) {
        children.add(child);
    }

    void read(Map<String, String> record) {
        name = record.get("name");
        title = record.get("title");
        caption = record.get("caption");
        depth = Integer.parseInt(record.get("depth"));
        canWrite = Boolean.parseBoolean(record.get("write"));
    }
}
