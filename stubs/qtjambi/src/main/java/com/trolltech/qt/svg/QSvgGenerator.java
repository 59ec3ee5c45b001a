// Stand-in for Qt Jambi 4 (served nowhere): a paint device writing an SVG file; what is painted is embedded as one base64 PNG <image>.
package com.trolltech.qt.svg;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Locale;

import javax.imageio.ImageIO;

import com.trolltech.qt.QtJambiObject;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.gui.QImage;
import com.trolltech.qt.gui.QPaintDevice;

public class QSvgGenerator extends QtJambiObject implements QPaintDevice {
    /** Resolution used to express the size in millimetres, as Qt's default. */
    private static final int RESOLUTION = 72;

    private String fileName;
    private QSize size = new QSize(-1, -1);
    private QImage canvas;

    public QSvgGenerator() {
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setSize(QSize size) {
        this.size = new QSize(size.width(), size.height());
    }

    public int width() {
        return size.width();
    }

    public int height() {
        return size.height();
    }

    /** For QPainter.begin: a fresh transparent canvas of the generator's size (null without a valid size). */
    public QImage paintCanvas() {
        canvas = size.width() > 0 && size.height() > 0
                ? new QImage(size.width(), size.height(), QImage.Format.Format_ARGB32_Premultiplied)
                : null;
        return canvas;
    }

    /**
     * For QPainter.end: writes the document. The root element starts with width="..mm" and
     * height="..mm" attributes, each followed by a space, then the viewBox in pixels.
     */
    public boolean paintingFinished() {
        if (canvas == null || fileName == null || fileName.isEmpty())
            return false;
        try {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new QImage(canvas).convertToFormat(QImage.Format.Format_ARGB32).toBufferedImage(), "png", png);
            int w = canvas.width(), h = canvas.height();
            String mmW = String.format(Locale.ROOT, "%.4f", w * 25.4 / RESOLUTION);
            String mmH = String.format(Locale.ROOT, "%.4f", h * 25.4 / RESOLUTION);
            String svg = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n"
                    + "<svg width=\"" + mmW + "mm\" height=\"" + mmH + "mm\" viewBox=\"0 0 " + w + " " + h + "\""
                    + " xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\""
                    + " version=\"1.2\" baseProfile=\"tiny\">\n"
                    + "<title>Qt Svg Document</title>\n<desc>Generated with Qt</desc>\n"
                    + "<image x=\"0\" y=\"0\" width=\"" + w + "\" height=\"" + h + "\" preserveAspectRatio=\"none\""
                    + " xlink:href=\"data:image/png;base64," + Base64.getEncoder().encodeToString(png.toByteArray())
                    + "\"/>\n</svg>\n";
            Files.write(new File(fileName).toPath(), svg.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        } finally {
            canvas = null;
        }
    }
}
