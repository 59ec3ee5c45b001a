// Stand-in for Qt Jambi 4 (served nowhere): an audio sink; headless, it keeps its category, volume and mute state.
package com.trolltech.qt.phonon;

import com.trolltech.qt.core.QObject;

public class AudioOutput extends QObject implements MediaNode {
    private final Phonon.Category category;
    private double volume = 1.0;
    private boolean muted;

    public AudioOutput(Phonon.Category category) {
        this(category, null);
    }

    public AudioOutput(Phonon.Category category, QObject parent) {
        super(parent);
        this.category = category;
    }

    public void setVolume(double v) {
        volume = v;
    }

    public void setMuted(boolean m) {
        muted = m;
    }
}
