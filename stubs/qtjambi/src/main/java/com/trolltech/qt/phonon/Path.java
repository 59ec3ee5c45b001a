// Stand-in for Qt Jambi 4 (served nowhere): a connection between two Phonon media nodes.
package com.trolltech.qt.phonon;

public class Path {
    private final MediaNode source, sink;

    Path(MediaNode source, MediaNode sink) {
        this.source = source;
        this.sink = sink;
    }
}
