// Stand-in for the gallery client's Picture (the maker's remote-album client, not served): a picture of an album on
// the gallery server.
package com.lanvevex.commons.api.gallery.model;

import java.net.URL;

public class Picture {
    private final URL thumbnail;

    Picture(URL thumbnail) {
        this.thumbnail = thumbnail;
    }

    public URL getUrlThumbnail() {
        return thumbnail;
    }
}
