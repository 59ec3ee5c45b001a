// Stand-in for the gallery client's UploadProgress (the maker's remote-album client, not served): where the client
// reports on its work; it prints the failures that the gallery server or the network give.
package com.lanvevex.commons.api.gallery;

public class UploadProgress {
    public void error(String message) {
        System.err.println("Gallery: " + message);
    }
}
