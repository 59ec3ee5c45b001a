// Stand-in for Qt Jambi 4 (served nowhere): an animation (GIF) player; headless, it only keeps its file, cache mode, scaled size and running state.
package com.trolltech.qt.gui;

import java.io.ByteArrayInputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import com.trolltech.qt.QtEnumerator;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.core.QSize;

public class QMovie extends QObject {
    public enum CacheMode implements QtEnumerator {
        CacheNone(0), CacheAll(1);

        private final int v;

        CacheMode(int v) {
            this.v = v;
        }

        public int value() {
            return v;
        }
    }

    private final String fileName;
    private CacheMode cacheMode = CacheMode.CacheNone;
    private QSize scaledSize;
    private int frameCount = -1;
    private boolean running;

    public QMovie(String fileName) {
        this.fileName = fileName;
    }

    public void setCacheMode(CacheMode mode) {
        cacheMode = mode;
    }

    /** True when the file is a readable image (animation); a missing "classpath:" resource is not. */
    public boolean isValid() {
        return frameCount() > 0;
    }

    /** The number of frames in the file, 0 if it cannot be read. */
    public synchronized int frameCount() {
        if (frameCount < 0) {
            frameCount = 0;
            byte[] data = ImageIOSupport.readBytes(fileName);
            if (data != null)
                try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(data))) {
                    Iterator<ImageReader> it = ImageIO.getImageReaders(in);
                    if (it.hasNext()) {
                        ImageReader r = it.next();
                        r.setInput(in, false, true);
                        frameCount = r.getNumImages(true);
                        r.dispose();
                    }
                } catch (Exception e) {
                    frameCount = 0;
                }
        }
        return frameCount;
    }

    /** Starts only a readable animation; nothing is displayed. */
    public void start() {
        running = isValid();
    }

    public void stop() {
        running = false;
    }

    boolean isRunning() {
        return running;
    }
}
