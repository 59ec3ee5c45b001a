// Stand-in for Qt Jambi 4 (served nowhere): a slider bound to a MediaObject's position; headless, it keeps the binding.
package com.trolltech.qt.phonon;

import com.trolltech.qt.gui.QWidget;

public class SeekSlider extends QWidget {
    private MediaObject media;

    public SeekSlider() {
    }

    public void setMediaObject(MediaObject media) {
        this.media = media;
    }
}
