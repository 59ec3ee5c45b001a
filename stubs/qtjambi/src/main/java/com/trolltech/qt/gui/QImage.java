// Stand-in for Qt Jambi 4 (served nowhere): an image held in a java.awt.image.BufferedImage, with Qt's loading, saving, scaling, transforming and pixel semantics.
package com.trolltech.qt.gui;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

import com.trolltech.qt.QtEnumerator;
import com.trolltech.qt.QtJambiObject;
import com.trolltech.qt.core.QRect;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.core.Qt;

/**
 * Mono, MonoLSB, Indexed8 and RGB888 images made here are held as 32-bit int BufferedImages with
 * no colour table or packed rows, unlike Qt, although depth(), bytesPerLine() and byteCount()
 * still report Qt's sizes for those formats.
 */
public class QImage extends QtJambiObject implements QPaintDevice {
    public enum Format implements QtEnumerator {
        Format_Invalid(0), Format_Mono(1), Format_MonoLSB(2), Format_Indexed8(3), Format_RGB32(4), Format_ARGB32(5),
        Format_ARGB32_Premultiplied(6), Format_RGB888(13);

        private final int v;

        Format(int v) {
            this.v = v;
        }

        public int value() {
            return v;
        }
    }

    /** Qt's default resolution: 96 dpi. */
    static final int DEFAULT_DPM = 3780;

    private BufferedImage img;
    private Format format = Format.Format_Invalid;
    private int dpmX = DEFAULT_DPM, dpmY = DEFAULT_DPM;

    public QImage() {
    }

    /** An uninitialised image (here: all pixels 0) of the given size and format. */
    public QImage(int width, int height, Format format) {
        if (width > 0 && height > 0 && format != null && format != Format.Format_Invalid) {
            img = new BufferedImage(width, height, bufferedType(format));
            this.format = format;
        }
    }

    public QImage(QSize size, Format format) {
        this(size.width(), size.height(), format);
    }

    /** Loads a file (or a "classpath:" resource); an unreadable file gives a null image. */
    public QImage(String fileName) {
        load(fileName);
    }

    /** A copy (Qt shares the data until a write; here the pixels are copied at once). */
    public QImage(QImage other) {
        if (other != null && other.img != null) {
            img = copyOf(other.img);
            format = other.format;
            dpmX = other.dpmX;
            dpmY = other.dpmY;
        }
    }

    /** Wraps a BufferedImage (for the other stand-in classes); int ARGB/RGB types are kept as they are. */
    public QImage(BufferedImage image) {
        setBufferedImage(image);
    }

    private void setBufferedImage(BufferedImage image) {
        if (image == null) {
            img = null;
            format = Format.Format_Invalid;
            return;
        }
        if (image.getRaster().getParent() != null
                || image.getRaster().getDataBuffer().getSize() != image.getWidth() * image.getHeight()) {
            // a sub-image shares a larger buffer: copy it into its own
            BufferedImage own = new BufferedImage(image.getWidth(), image.getHeight(),
                    image.getType() == BufferedImage.TYPE_INT_ARGB_PRE ? BufferedImage.TYPE_INT_ARGB_PRE
                            : image.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
            Graphics2D g = own.createGraphics();
            g.setComposite(AlphaComposite.Src);
            g.drawImage(image, 0, 0, null);
            g.dispose();
            image = own;
        }
        switch (image.getType()) {
        case BufferedImage.TYPE_INT_RGB:
            img = image;
            format = Format.Format_RGB32;
            break;
        case BufferedImage.TYPE_INT_ARGB:
            img = image;
            format = Format.Format_ARGB32;
            break;
        case BufferedImage.TYPE_INT_ARGB_PRE:
            img = image;
            format = Format.Format_ARGB32_Premultiplied;
            break;
        default:
            img = ImageIOSupport.toIntImage(image);
            format = img.getType() == BufferedImage.TYPE_INT_ARGB ? Format.Format_ARGB32 : Format.Format_RGB32;
        }
    }

    /** The backing BufferedImage (live, not a copy); null for a null image. */
    public BufferedImage toBufferedImage() {
        return img;
    }

    static int bufferedType(Format f) {
        switch (f) {
        case Format_ARGB32:
            return BufferedImage.TYPE_INT_ARGB;
        case Format_ARGB32_Premultiplied:
            return BufferedImage.TYPE_INT_ARGB_PRE;
        default:
            return BufferedImage.TYPE_INT_RGB;
        }
    }

    private static BufferedImage copyOf(BufferedImage src) {
        BufferedImage c = new BufferedImage(src.getWidth(), src.getHeight(), src.getType());
        int[] s = ((DataBufferInt) src.getRaster().getDataBuffer()).getData();
        int[] d = ((DataBufferInt) c.getRaster().getDataBuffer()).getData();
        System.arraycopy(s, 0, d, 0, Math.min(s.length, d.length));
        return c;
    }

    private QImage derived(BufferedImage bi, Format f) {
        QImage r = new QImage();
        r.img = bi;
        r.format = f;
        r.dpmX = dpmX;
        r.dpmY = dpmY;
        return r;
    }

    private int[] data() {
        return ((DataBufferInt) img.getRaster().getDataBuffer()).getData();
    }

    // ---- loading and saving ----

    public boolean load(String fileName) {
        ImageIOSupport.Loaded l = ImageIOSupport.read(fileName);
        if (l == null) {
            img = null;
            format = Format.Format_Invalid;
            return false;
        }
        setBufferedImage(l.image);
        dpmX = l.dpmX > 0 ? l.dpmX : DEFAULT_DPM;
        dpmY = l.dpmY > 0 ? l.dpmY : DEFAULT_DPM;
        return true;
    }

    /** Saves with the format taken from the file suffix and the default quality. */
    public boolean save(String fileName) {
        return save(fileName, null, -1);
    }

    /** Saves in the given format ("jpg", "png", "bmp", "gif", "tif", "ppm", "pgm"); quality 0..100 or -1 for the default. */
    public boolean save(String fileName, String format, int quality) {
        if (img == null)
            return false;
        return ImageIOSupport.write(img, hasAlphaChannel(), dpmX, dpmY, fileName, format, quality, 0) == ImageIOSupport.OK;
    }

    int writeTo(String fileName, String fmt, int quality, double gamma) {
        if (img == null)
            return ImageIOSupport.UNKNOWN;
        return ImageIOSupport.write(img, hasAlphaChannel(), dpmX, dpmY, fileName, fmt, quality, gamma);
    }

    // ---- properties ----

    public boolean isNull() {
        return img == null;
    }

    public int width() {
        return img == null ? 0 : img.getWidth();
    }

    public int height() {
        return img == null ? 0 : img.getHeight();
    }

    public QSize size() {
        return new QSize(width(), height());
    }

    public QRect rect() {
        return new QRect(0, 0, width(), height());
    }

    public Format format() {
        return format;
    }

    public int depth() {
        switch (format) {
        case Format_Invalid:
            return 0;
        case Format_Mono:
        case Format_MonoLSB:
            return 1;
        case Format_Indexed8:
            return 8;
        case Format_RGB888:
            return 24;
        default:
            return 32;
        }
    }

    public boolean hasAlphaChannel() {
        return format == Format.Format_ARGB32 || format == Format.Format_ARGB32_Premultiplied;
    }

    int bytesPerLine() {
        return ((width() * depth() + 31) / 32) * 4;
    }

    public int byteCount() {
        return bytesPerLine() * height();
    }

    public int numBytes() {
        return byteCount();
    }

    public int dotsPerMeterX() {
        return dpmX;
    }

    public int dotsPerMeterY() {
        return dpmY;
    }

    public void setDotsPerMeterX(int x) {
        if (x > 0)
            dpmX = x;
    }

    public void setDotsPerMeterY(int y) {
        if (y > 0)
            dpmY = y;
    }

    /** Horizontal resolution in dots per inch, used for font sizes when painting. */
    double logicalDpi() {
        return dpmY * 0.0254;
    }

    /** The pixel as a QRgb: the stored word (premultiplied for Format_ARGB32_Premultiplied), opaque for RGB32; 12345 when out of range, as Qt. */
    public int pixel(int x, int y) {
        if (img == null || x < 0 || y < 0 || x >= img.getWidth() || y >= img.getHeight())
            return 12345;
        int v = data()[y * img.getWidth() + x];
        return hasAlphaChannel() ? v : 0xff000000 | v;
    }

    /** Fills every pixel with the raw word (for mono images: 0 = black, 1 = white). */
    public void fill(int pixel) {
        if (img == null)
            return;
        if (format == Format.Format_Mono || format == Format.Format_MonoLSB)
            pixel = (pixel & 1) == 0 ? 0xff000000 : 0xffffffff;
        // For Format_Indexed8 the whole word is stored and later read back by pixel(), whereas Qt
        // takes the value as a colour-table index.
        java.util.Arrays.fill(data(), pixel);
    }

    // ---- derived images ----

    public QImage copy() {
        return new QImage(this);
    }

    public QImage copy(QRect r) {
        return copy(r.x(), r.y(), r.width(), r.height());
    }

    /** The area (x, y, w, h); parts outside the image are 0 (transparent / black). */
    public QImage copy(int x, int y, int w, int h) {
        if (img == null || w <= 0 || h <= 0)
            return new QImage();
        BufferedImage out = new BufferedImage(w, h, img.getType());
        int sw = img.getWidth(), sh = img.getHeight();
        int[] s = data(), d = ((DataBufferInt) out.getRaster().getDataBuffer()).getData();
        for (int j = 0; j < h; j++) {
            int sy = y + j;
            if (sy < 0 || sy >= sh)
                continue;
            int x0 = Math.max(0, -x), x1 = Math.min(w, sw - x);
            if (x1 > x0)
                System.arraycopy(s, sy * sw + x + x0, d, j * w + x0, x1 - x0);
        }
        return derived(out, format);
    }

    /** Qt's default: mirrored(h) flips horizontally when h and always vertically. */
    public QImage mirrored(boolean horizontal) {
        return mirrored(horizontal, true);
    }

    public QImage mirrored(boolean horizontal, boolean vertical) {
        if (img == null)
            return new QImage();
        int w = img.getWidth(), h = img.getHeight();
        BufferedImage out = new BufferedImage(w, h, img.getType());
        int[] s = data(), d = ((DataBufferInt) out.getRaster().getDataBuffer()).getData();
        for (int y = 0; y < h; y++) {
            int sy = vertical ? h - 1 - y : y;
            if (!horizontal)
                System.arraycopy(s, sy * w, d, y * w, w);
            else
                for (int x = 0; x < w; x++)
                    d[y * w + x] = s[sy * w + w - 1 - x];
        }
        return derived(out, format);
    }

    public QImage convertToFormat(Format f) {
        if (img == null || f == null || f == Format.Format_Invalid)
            return new QImage();
        if (f == format)
            return copy();
        int w = img.getWidth(), h = img.getHeight();
        BufferedImage out = new BufferedImage(w, h, bufferedType(f));
        int[] row = new int[w];
        for (int y = 0; y < h; y++) {
            img.getRGB(0, y, w, 1, row, 0, w);
            if (f == Format.Format_Mono || f == Format.Format_MonoLSB)
                for (int x = 0; x < w; x++) {
                    int v = row[x];
                    // A plain threshold, where gray 128 or more turns white (0xff808080 gives
                    // (128*11 + 128*16 + 128*5)/32 = 128, so white); Qt's default conversion to a
                    // 1-bit format dithers instead.
                    row[x] = qGray(v) >= 128 ? 0xffffffff : 0xff000000;
                }
            out.setRGB(0, y, w, 1, row, 0, w);
        }
        return derived(out, f);
    }

    static int qGray(int rgb) {
        return (((rgb >> 16) & 0xff) * 11 + ((rgb >> 8) & 0xff) * 16 + (rgb & 0xff) * 5) / 32;
    }

    /** A 1-bit mask: white where the pixel is the colour (MaskInColor) or is not (MaskOutColor), black elsewhere. */
    public QImage createMaskFromColor(int color, Qt.MaskMode mode) {
        if (img == null)
            return new QImage();
        boolean out = mode == Qt.MaskMode.MaskOutColor;
        int w = img.getWidth(), h = img.getHeight();
        BufferedImage m = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int[] d = ((DataBufferInt) m.getRaster().getDataBuffer()).getData();
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                boolean match = pixel(x, y) == color;
                d[y * w + x] = match != out ? 0xffffff : 0;
            }
        return derived(m, Format.Format_MonoLSB);
    }

    /**
     * Multiplies the alpha by the gray level of the mask (white keeps, black clears); the image becomes
     * Format_ARGB32_Premultiplied. Masks of another size are ignored, as in Qt.
     */
    public void setAlphaChannel(QImage alphaChannel) {
        if (img == null || alphaChannel == null || alphaChannel.img == null || alphaChannel.width() != width()
                || alphaChannel.height() != height())
            return;
        int w = width(), h = height();
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB_PRE);
        int[] d = ((DataBufferInt) out.getRaster().getDataBuffer()).getData();
        int[] row = new int[w], mrow = new int[w];
        for (int y = 0; y < h; y++) {
            img.getRGB(0, y, w, 1, row, 0, w);
            alphaChannel.img.getRGB(0, y, w, 1, mrow, 0, w);
            for (int x = 0; x < w; x++) {
                int a = qGray(mrow[x]);
                int v = row[x];
                int na = ((v >>> 24) * a + 127) / 255;
                int r = (((v >> 16) & 0xff) * na + 127) / 255;
                int g = (((v >> 8) & 0xff) * na + 127) / 255;
                int b = ((v & 0xff) * na + 127) / 255;
                d[y * w + x] = (na << 24) | (r << 16) | (g << 8) | b;
            }
        }
        img = out;
        format = Format.Format_ARGB32_Premultiplied;
    }

    // ---- scaling and transforming ----

    /** Qt's QSize::scale for the given aspect ratio mode. */
    static int[] scaledSize(int w0, int h0, int w, int h, Qt.AspectRatioMode mode) {
        if (mode == null || mode == Qt.AspectRatioMode.IgnoreAspectRatio || w0 == 0 || h0 == 0)
            return new int[] { w, h };
        long rw = (long) h * w0 / h0;
        boolean useHeight = mode == Qt.AspectRatioMode.KeepAspectRatio ? rw <= w : rw >= w;
        if (useHeight)
            return new int[] { (int) rw, h };
        return new int[] { w, (int) ((long) w * h0 / w0) };
    }

    public QImage scaled(QSize size) {
        return scaled(size.width(), size.height(), Qt.AspectRatioMode.IgnoreAspectRatio, Qt.TransformationMode.FastTransformation);
    }

    public QImage scaled(QSize size, Qt.AspectRatioMode aspect) {
        return scaled(size.width(), size.height(), aspect, Qt.TransformationMode.FastTransformation);
    }

    public QImage scaled(QSize size, Qt.AspectRatioMode aspect, Qt.TransformationMode mode) {
        return scaled(size.width(), size.height(), aspect, mode);
    }

    public QImage scaled(int w, int h) {
        return scaled(w, h, Qt.AspectRatioMode.IgnoreAspectRatio, Qt.TransformationMode.FastTransformation);
    }

    public QImage scaled(int w, int h, Qt.AspectRatioMode aspect) {
        return scaled(w, h, aspect, Qt.TransformationMode.FastTransformation);
    }

    public QImage scaled(int w, int h, Qt.AspectRatioMode aspect, Qt.TransformationMode mode) {
        if (img == null)
            return new QImage();
        int[] s = scaledSize(width(), height(), w, h, aspect);
        if (s[0] <= 0 || s[1] <= 0)
            return new QImage();
        if (s[0] == width() && s[1] == height())
            return copy();
        return resized(s[0], s[1], mode == Qt.TransformationMode.SmoothTransformation);
    }

    public QImage scaledToWidth(int w) {
        return scaledToWidth(w, Qt.TransformationMode.FastTransformation);
    }

    public QImage scaledToWidth(int w, Qt.TransformationMode mode) {
        if (img == null || w <= 0)
            return new QImage();
        double f = (double) w / width();
        return scaleBy(f, f, mode);
    }

    public QImage scaledToHeight(int h) {
        return scaledToHeight(h, Qt.TransformationMode.FastTransformation);
    }

    public QImage scaledToHeight(int h, Qt.TransformationMode mode) {
        if (img == null || h <= 0)
            return new QImage();
        double f = (double) h / height();
        return scaleBy(f, f, mode);
    }

    private QImage scaleBy(double fx, double fy, Qt.TransformationMode mode) {
        int w = (int) Math.round(fx * width()), h = (int) Math.round(fy * height());
        if (w <= 0 || h <= 0)
            return new QImage();
        if (w == width() && h == height())
            return copy();
        return resized(w, h, mode == Qt.TransformationMode.SmoothTransformation);
    }

    /**
     * Resizing: smooth gives Qt's smoothScaled formats (RGB32 for opaque images, ARGB32_Premultiplied
     * otherwise) with area averaging when shrinking; fast keeps the format and samples the nearest pixel.
     */
    private QImage resized(int w, int h, boolean smooth) {
        int sw = width(), sh = height();
        if (!smooth) {
            BufferedImage out = new BufferedImage(w, h, img.getType());
            int[] s = data(), d = ((DataBufferInt) out.getRaster().getDataBuffer()).getData();
            int[] xs = new int[w];
            for (int x = 0; x < w; x++)
                xs[x] = Math.min(sw - 1, (int) ((x + 0.5) * sw / w));
            for (int y = 0; y < h; y++) {
                int sy = Math.min(sh - 1, (int) ((y + 0.5) * sh / h));
                for (int x = 0; x < w; x++)
                    d[y * w + x] = s[sy * sw + xs[x]];
            }
            return derived(out, format);
        }
        boolean alpha = hasAlphaChannel();
        Format f = alpha ? Format.Format_ARGB32_Premultiplied : Format.Format_RGB32;
        BufferedImage src = img;
        if (alpha && img.getType() != BufferedImage.TYPE_INT_ARGB_PRE)
            src = convertToFormat(Format.Format_ARGB32_Premultiplied).img;
        // Smooth results come from this box filter plus Java2D bilinear drawing, not from Qt's
        // smooth-scaling routine, so single pixel values can differ from Qt's.
        if (w < sw || h < sh) {
            // area-average down to at most the target size on each axis, then interpolate the rest
            int iw = Math.min(w, sw), ih = Math.min(h, sh);
            src = areaAverage(src, iw, ih);
            if (iw == w && ih == h)
                return derived(src, f);
        }
        BufferedImage out = new BufferedImage(w, h, bufferedType(f));
        Graphics2D g = out.createGraphics();
        g.setComposite(AlphaComposite.Src);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(src, 0, 0, w, h, null);
        g.dispose();
        return derived(out, f);
    }

    /** Box-filter reduction of a premultiplied (or opaque) int image. */
    private static BufferedImage areaAverage(BufferedImage src, int w, int h) {
        int sw = src.getWidth(), sh = src.getHeight();
        int[] s = ((DataBufferInt) src.getRaster().getDataBuffer()).getData();
        boolean opaque = src.getType() == BufferedImage.TYPE_INT_RGB;
        BufferedImage out = new BufferedImage(w, h, src.getType());
        int[] d = ((DataBufferInt) out.getRaster().getDataBuffer()).getData();
        double fx = (double) sw / w, fy = (double) sh / h;
        for (int y = 0; y < h; y++) {
            double y0 = y * fy, y1 = Math.min(sh, (y + 1) * fy);
            for (int x = 0; x < w; x++) {
                double x0 = x * fx, x1 = Math.min(sw, (x + 1) * fx);
                double a = 0, r = 0, g = 0, b = 0, tot = 0;
                for (int sy = (int) y0; sy < y1; sy++) {
                    double wy = Math.min(y1, sy + 1) - Math.max(y0, sy);
                    for (int sx = (int) x0; sx < x1; sx++) {
                        double wgt = wy * (Math.min(x1, sx + 1) - Math.max(x0, sx));
                        int v = s[sy * sw + sx];
                        a += wgt * (opaque ? 255 : (v >>> 24));
                        r += wgt * ((v >> 16) & 0xff);
                        g += wgt * ((v >> 8) & 0xff);
                        b += wgt * (v & 0xff);
                        tot += wgt;
                    }
                }
                if (tot <= 0)
                    continue;
                int ia = (int) Math.round(a / tot), ir = (int) Math.round(r / tot), ig = (int) Math.round(g / tot),
                        ib = (int) Math.round(b / tot);
                d[y * w + x] = (opaque ? 0xff : ia) << 24 | ir << 16 | ig << 8 | ib;
            }
        }
        return out;
    }

    public QImage transformed(QMatrix matrix) {
        return transformed(matrix.toTransform(), Qt.TransformationMode.FastTransformation);
    }

    public QImage transformed(QMatrix matrix, Qt.TransformationMode mode) {
        return transformed(matrix.toTransform(), mode);
    }

    public QImage transformed(QTransform t) {
        return transformed(t, Qt.TransformationMode.FastTransformation);
    }

    /**
     * The image mapped through the transform and moved so that its bounding box starts at (0,0). Pure
     * scaling goes through scaled(); rotations by multiples of 90 degrees keep the format; other transforms
     * of opaque images give Format_ARGB32_Premultiplied with transparent corners.
     */
    public QImage transformed(QTransform t, Qt.TransformationMode mode) {
        if (img == null)
            return new QImage();
        double[] m = t.m;
        int sw = width(), sh = height();
        boolean smooth = mode == Qt.TransformationMode.SmoothTransformation;
        if (t.isAffine() && m[1] == 0 && m[3] == 0) {
            if (m[0] == 1 && m[4] == 1)
                return copy();
            int w = (int) Math.round(Math.abs(m[0]) * sw), h = (int) Math.round(Math.abs(m[4]) * sh);
            if (w <= 0 || h <= 0)
                return new QImage();
            QImage r = (w == sw && h == sh) ? copy() : resized(w, h, smooth);
            return (m[0] < 0 || m[4] < 0) ? r.mirrored(m[0] < 0, m[4] < 0) : r;
        }
        QRect br = boundingBox(t, sw, sh);
        if (br.width() <= 0 || br.height() <= 0)
            return new QImage();
        boolean right = t.isAffine() && ((m[0] == 0 && m[4] == 0) || (m[1] == 0 && m[3] == 0))
                && Math.abs(Math.abs(m[0]) + Math.abs(m[1])) == 1 && Math.abs(Math.abs(m[3]) + Math.abs(m[4])) == 1;
        Format f = right || hasAlphaChannel() ? format : Format.Format_ARGB32_Premultiplied;
        BufferedImage out = new BufferedImage(br.width(), br.height(), bufferedType(f));
        QTransform moved = new QTransform(t).multiplied(new QTransform(1, 0, 0, 0, 1, 0, -br.x(), -br.y(), 1));
        paintTransformed(out, img, moved, smooth && !right, AlphaComposite.Src, 1f, null);
        return derived(out, f);
    }

    /** The pixel-aligned box covering the source rectangle (0,0,w,h) after the transform. */
    static QRect boundingBox(QTransform t, double w, double h) {
        double[][] c = { t.map(0, 0), t.map(w, 0), t.map(0, h), t.map(w, h) };
        double x0 = c[0][0], x1 = x0, y0 = c[0][1], y1 = y0;
        for (double[] p : c) {
            x0 = Math.min(x0, p[0]);
            x1 = Math.max(x1, p[0]);
            y0 = Math.min(y0, p[1]);
            y1 = Math.max(y1, p[1]);
        }
        int ix = (int) Math.floor(x0 + 1e-9), iy = (int) Math.floor(y0 + 1e-9);
        return new QRect(ix, iy, (int) Math.ceil(x1 - 1e-9) - ix, (int) Math.ceil(y1 - 1e-9) - iy);
    }

    /**
     * Draws src into dst through t (source pixel coordinates to destination pixel coordinates). Affine
     * transforms go through Graphics2D; projective ones are resampled by hand (inverse mapping per pixel,
     * bilinear when smooth) and composited with the given composite. clip (device pixels) may be null.
     */
    static void paintTransformed(BufferedImage dst, BufferedImage src, QTransform t, boolean smooth,
            java.awt.Composite composite, float opacity, java.awt.Shape clip) {
        Graphics2D g = dst.createGraphics();
        try {
            if (clip != null)
                g.setClip(clip);
            g.setComposite(opacity < 1f && composite instanceof AlphaComposite
                    ? ((AlphaComposite) composite).derive(opacity * ((AlphaComposite) composite).getAlpha())
                    : composite);
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, smooth ? RenderingHints.VALUE_INTERPOLATION_BILINEAR
                    : RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
            if (smooth)
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            if (t.isAffine()) {
                g.drawImage(src, t.toAffine(), null);
                return;
            }
            QTransform inv = t.invertedOrNull();
            if (inv == null)
                return;
            QRect box = boundingBox(t, src.getWidth(), src.getHeight());
            java.awt.Rectangle area = new java.awt.Rectangle(box.x(), box.y(), box.width(), box.height())
                    .intersection(new java.awt.Rectangle(0, 0, dst.getWidth(), dst.getHeight()));
            if (area.isEmpty())
                return;
            BufferedImage warped = new BufferedImage(area.width, area.height, BufferedImage.TYPE_INT_ARGB_PRE);
            int[] d = ((DataBufferInt) warped.getRaster().getDataBuffer()).getData();
            BufferedImage s = src.getType() == BufferedImage.TYPE_INT_ARGB_PRE ? src
                    : new QImage(src).convertToFormat(Format.Format_ARGB32_Premultiplied).img;
            int[] sp = ((DataBufferInt) s.getRaster().getDataBuffer()).getData();
            int sw = s.getWidth(), sh = s.getHeight();
            for (int y = 0; y < area.height; y++)
                for (int x = 0; x < area.width; x++) {
                    double[] p = inv.map(area.x + x + 0.5, area.y + y + 0.5);
                    double u = p[0], v = p[1];
                    if (u < 0 || v < 0 || u >= sw || v >= sh)
                        continue;
                    d[y * area.width + x] = smooth ? bilinear(sp, sw, sh, u - 0.5, v - 0.5)
                            : sp[(int) v * sw + (int) u];
                }
            g.drawImage(warped, area.x, area.y, null);
        } finally {
            g.dispose();
        }
    }

    private static int bilinear(int[] p, int w, int h, double u, double v) {
        int x0 = (int) Math.floor(u), y0 = (int) Math.floor(v);
        double fx = u - x0, fy = v - y0;
        int x1 = Math.min(w - 1, Math.max(0, x0 + 1)), y1 = Math.min(h - 1, Math.max(0, y0 + 1));
        x0 = Math.min(w - 1, Math.max(0, x0));
        y0 = Math.min(h - 1, Math.max(0, y0));
        int a = p[y0 * w + x0], b = p[y0 * w + x1], c = p[y1 * w + x0], d = p[y1 * w + x1];
        int r = 0;
        for (int sh = 0; sh < 32; sh += 8) {
            double top = ((a >>> sh) & 0xff) * (1 - fx) + ((b >>> sh) & 0xff) * fx;
            double bot = ((c >>> sh) & 0xff) * (1 - fx) + ((d >>> sh) & 0xff) * fx;
            r |= ((int) Math.round(top * (1 - fy) + bot * fy) & 0xff) << sh;
        }
        return r;
    }

    // ---- comparison ----

    /** Same size, format and pixels (the alpha byte of RGB32 pixels is not compared). */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof QImage))
            return false;
        QImage q = (QImage) o;
        if (img == null || q.img == null)
            return img == q.img;
        if (format != q.format || width() != q.width() || height() != q.height())
            return false;
        int[] a = data(), b = q.data();
        int mask = hasAlphaChannel() ? 0xffffffff : 0x00ffffff;
        for (int i = 0; i < a.length; i++)
            if ((a[i] & mask) != (b[i] & mask))
                return false;
        return true;
    }

    @Override
    public int hashCode() {
        return width() * 31 + height();
    }
}
