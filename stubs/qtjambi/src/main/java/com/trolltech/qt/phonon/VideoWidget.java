// Stand-in for Qt Jambi 4 (served nowhere): the widget showing video; headless, it keeps aspect ratio, scale mode, picture settings and full-screen state.
package com.trolltech.qt.phonon;

import com.trolltech.qt.QtEnumerator;
import com.trolltech.qt.gui.QWidget;

public class VideoWidget extends QWidget implements MediaNode {
    public enum AspectRatio implements QtEnumerator {
        AspectRatioAuto(0), AspectRatioWidget(1), AspectRatio4_3(2), AspectRatio16_9(3);

        private final int v;

        AspectRatio(int v) {
            this.v = v;
        }

        public int value() {
            return v;
        }
    }

    public enum ScaleMode implements QtEnumerator {
        FitInView(0), ScaleAndCrop(1);

        private final int v;

        ScaleMode(int v) {
            this.v = v;
        }

        public int value() {
            return v;
        }
    }

    private AspectRatio aspectRatio = AspectRatio.AspectRatioAuto;
    private ScaleMode scaleMode = ScaleMode.FitInView;
    private double brightness, contrast, hue, saturation;

    public VideoWidget() {
    }

    public void setFullScreen(boolean fullScreen) {
        if (fullScreen)
            showFullScreen();
        else
            showNormal();
    }

    /**
     * Here the aspect ratio, scale mode and picture settings are only stored, as nothing is drawn;
     * Phonon's widget applies them to the shown video.
     */
    public void setAspectRatio(AspectRatio a) {
        aspectRatio = a;
    }

    public void setScaleMode(ScaleMode m) {
        scaleMode = m;
    }

    /** Picture settings range from -1 to 1, 0 being the default. */
    public void setBrightness(double v) {
        brightness = Math.max(-1, Math.min(1, v));
    }

    public void setContrast(double v) {
        contrast = Math.max(-1, Math.min(1, v));
    }

    public void setHue(double v) {
        hue = Math.max(-1, Math.min(1, v));
    }

    public void setSaturation(double v) {
        saturation = Math.max(-1, Math.min(1, v));
    }
}
