// Stand-in for Qt Jambi 4 (served nowhere): reading and writing image files for QImage/QPixmap/QImageWriter (javax.imageio plus a PNM codec).
package com.trolltech.qt.gui;

import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.Locale;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class ImageIOSupport {
    static final int OK = 0, DEVICE_ERROR = 1, UNSUPPORTED = 2, UNKNOWN = 3;

    private ImageIOSupport() {
    }

    /** A decoded image as TYPE_INT_RGB or TYPE_INT_ARGB, with its resolution in dots per metre (0 if unknown). */
    static final class Loaded {
        BufferedImage image;
        int dpmX, dpmY;
    }

    /** The bytes of a file name or of a "classpath:" resource, or null. */
    static byte[] readBytes(String fileName) {
        if (fileName == null || fileName.isEmpty())
            return null;
        try {
            if (fileName.startsWith("classpath:")) {
                String res = fileName.substring("classpath:".length());
                while (res.startsWith("/"))
                    res = res.substring(1);
                ClassLoader cl = Thread.currentThread().getContextClassLoader();
                InputStream in = cl == null ? null : cl.getResourceAsStream(res);
                if (in == null)
                    in = ImageIOSupport.class.getClassLoader().getResourceAsStream(res);
                if (in == null)
                    return null;
                try (InputStream i = in) {
                    return i.readAllBytes();
                }
            }
            File f = new File(fileName);
            return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    static Loaded read(String fileName) {
        byte[] data = readBytes(fileName);
        return data == null ? null : decode(data);
    }

    static Loaded decode(byte[] data) {
        try {
            if (data.length > 2 && data[0] == 'P' && data[1] >= '1' && data[1] <= '6')
                return readPnm(data);
            try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(data))) {
                Iterator<ImageReader> it = ImageIO.getImageReaders(in);
                if (!it.hasNext())
                    return null;
                ImageReader r = it.next();
                try {
                    r.setInput(in, true, false);
                    BufferedImage bi = r.read(0);
                    Loaded l = new Loaded();
                    l.image = toIntImage(bi);
                    try {
                        IIOMetadata md = r.getImageMetadata(0);
                        if (md != null && "javax_imageio_png_1.0".equals(md.getNativeMetadataFormatName())) {
                            // the JDK's standard PNG pixel size is inverted; read the pHYs chunk itself
                            NodeList phys = ((IIOMetadataNode) md.getAsTree("javax_imageio_png_1.0"))
                                    .getElementsByTagName("pHYs");
                            if (phys.getLength() > 0) {
                                IIOMetadataNode n = (IIOMetadataNode) phys.item(0);
                                if ("meter".equals(n.getAttribute("unitSpecifier"))) {
                                    l.dpmX = Integer.parseInt(n.getAttribute("pixelsPerUnitXAxis"));
                                    l.dpmY = Integer.parseInt(n.getAttribute("pixelsPerUnitYAxis"));
                                }
                            }
                        } else if (md != null && md.isStandardMetadataFormatSupported()) {
                            l.dpmX = dpm(md, "HorizontalPixelSize");
                            l.dpmY = dpm(md, "VerticalPixelSize");
                        }
                    } catch (Exception e) {
                        // no resolution
                    }
                    return l;
                } finally {
                    r.dispose();
                }
            }
        } catch (Exception | OutOfMemoryError e) {
            return null;
        }
    }

    private static int dpm(IIOMetadata md, String name) {
        Node root = md.getAsTree("javax_imageio_1.0");
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
            if ("Dimension".equals(n.getNodeName()))
                for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
                    if (name.equals(c.getNodeName())) {
                        double mmPerPixel = Double.parseDouble(((IIOMetadataNode) c).getAttribute("value"));
                        return mmPerPixel > 0 ? (int) Math.round(1000.0 / mmPerPixel) : 0;
                    }
        return 0;
    }

    /** Copies any decoded image into TYPE_INT_ARGB (when it has alpha) or TYPE_INT_RGB, keeping gray levels as stored. */
    static BufferedImage toIntImage(BufferedImage bi) {
        boolean alpha = bi.getColorModel().hasAlpha();
        int w = bi.getWidth(), h = bi.getHeight();
        BufferedImage out = new BufferedImage(w, h, alpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        int[] row = new int[w];
        Raster r = bi.getRaster();
        boolean gray = bi.getColorModel().getColorSpace().getType() == ColorSpace.TYPE_GRAY
                && r.getNumBands() <= 2 && !(bi.getColorModel() instanceof java.awt.image.IndexColorModel);
        int bits = bi.getColorModel().getComponentSize(0);
        int max = (1 << bits) - 1;
        int[] s = new int[w * r.getNumBands()];
        for (int y = 0; y < h; y++) {
            if (gray) {
                r.getPixels(0, y, w, 1, s);
                int nb = r.getNumBands();
                for (int x = 0; x < w; x++) {
                    int g = s[x * nb] * 255 / max;
                    int a = nb == 2 ? s[x * nb + 1] * 255 / max : 255;
                    row[x] = (a << 24) | (g << 16) | (g << 8) | g;
                }
            } else {
                bi.getRGB(0, y, w, 1, row, 0, w);
            }
            out.setRGB(0, y, w, 1, row, 0, w);
        }
        return out;
    }

    // ---- PNM ----

    private static final class Tok {
        final byte[] d;
        int p;

        Tok(byte[] d, int p) {
            this.d = d;
            this.p = p;
        }

        int next() {
            while (p < d.length) {
                if (d[p] == '#') {
                    while (p < d.length && d[p] != '\n' && d[p] != '\r')
                        p++;
                } else if (Character.isWhitespace(d[p])) {
                    p++;
                } else
                    break;
            }
            int v = 0, start = p;
            while (p < d.length && d[p] >= '0' && d[p] <= '9')
                v = v * 10 + (d[p++] - '0');
            if (p == start)
                throw new IllegalArgumentException("bad PNM");
            return v;
        }

        int bit() {
            while (p < d.length && d[p] != '0' && d[p] != '1')
                p++;
            if (p >= d.length)
                throw new IllegalArgumentException("short PNM");
            return d[p++] - '0';
        }
    }

    static Loaded readPnm(byte[] d) {
        int type = d[1] - '0';
        Tok t = new Tok(d, 2);
        int w = t.next(), h = t.next();
        int max = (type == 1 || type == 4) ? 1 : t.next();
        if (w <= 0 || h <= 0 || max <= 0 || max > 65535)
            return null;
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int[] px = new int[w * h];
        boolean binary = type >= 4;
        int p = t.p + 1; // one whitespace after the header
        int bytesPerSample = max > 255 ? 2 : 1;
        for (int y = 0; y < h; y++) {
            if (type == 4) {
                int rowBytes = (w + 7) / 8;
                for (int x = 0; x < w; x++) {
                    int b = (d[p + y * rowBytes + x / 8] >> (7 - x % 8)) & 1;
                    px[y * w + x] = b == 1 ? 0 : 0xffffff;
                }
                continue;
            }
            for (int x = 0; x < w; x++) {
                int rgb;
                if (type == 1) {
                    rgb = t.bit() == 1 ? 0 : 0xffffff;
                } else {
                    int n = (type == 2 || type == 5) ? 1 : 3;
                    int[] c = new int[3];
                    for (int k = 0; k < n; k++) {
                        int v;
                        if (binary) {
                            v = bytesPerSample == 2 ? ((d[p] & 0xff) << 8) | (d[p + 1] & 0xff) : d[p] & 0xff;
                            p += bytesPerSample;
                        } else
                            v = t.next();
                        c[k] = Math.min(255, v * 255 / max);
                    }
                    if (n == 1)
                        c[1] = c[2] = c[0];
                    rgb = (c[0] << 16) | (c[1] << 8) | c[2];
                }
                px[y * w + x] = rgb;
            }
        }
        out.setRGB(0, 0, w, h, px, 0, w);
        Loaded l = new Loaded();
        l.image = out;
        return l;
    }

    private static byte[] writePnm(BufferedImage img, String fmt) {
        int w = img.getWidth(), h = img.getHeight();
        int[] px = img.getRGB(0, 0, w, h, null, 0, w);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        boolean gray = fmt.equals("pgm");
        byte[] header = ((gray ? "P5" : "P6") + "\n" + w + " " + h + "\n255\n").getBytes();
        out.write(header, 0, header.length);
        for (int v : px) {
            int r = (v >> 16) & 0xff, g = (v >> 8) & 0xff, b = v & 0xff;
            if (gray)
                out.write((r * 11 + g * 16 + b * 5) / 32);
            else {
                out.write(r);
                out.write(g);
                out.write(b);
            }
        }
        return out.toByteArray();
    }

    // ---- writing ----

    static String formatFromName(String fileName) {
        int dot = fileName.lastIndexOf('.');
        if (dot < 0 || dot < fileName.lastIndexOf('/'))
            return "";
        return fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    static String normalizeFormat(String fmt) {
        if (fmt == null)
            return "";
        fmt = fmt.toLowerCase(Locale.ROOT);
        switch (fmt) {
        case "jpg":
        case "jpeg":
            return "jpeg";
        case "tif":
        case "tiff":
            return "tiff";
        case "png":
        case "bmp":
        // gif is accepted for writing here, although Qt's GIF support only reads. pbm, xbm and
        // xpm, which Qt writes, fall to the default branch and give UNSUPPORTED.
        case "gif":
        case "ppm":
        case "pgm":
            return fmt;
        default:
            return "";
        }
    }

    /**
     * Writes the image; quality 0..100 (-1 = default 75) for JPEG, dpm = dots per metre written into
     * JPEG/PNG headers, gamma (if > 0) written as a PNG gAMA chunk. Returns OK, DEVICE_ERROR, UNSUPPORTED or UNKNOWN.
     */
    static int write(BufferedImage img, boolean alpha, int dpmX, int dpmY, String fileName, String format, int quality,
            double gamma) {
        if (img == null || fileName == null || fileName.isEmpty())
            return fileName == null || fileName.isEmpty() ? DEVICE_ERROR : UNKNOWN;
        String fmt = normalizeFormat(format == null || format.isEmpty() ? formatFromName(fileName) : format);
        if (fmt.isEmpty())
            return UNSUPPORTED;
        byte[] bytes;
        try {
            if (fmt.equals("ppm") || fmt.equals("pgm")) {
                bytes = writePnm(img, fmt);
            } else {
                boolean keepAlpha = alpha && (fmt.equals("png") || fmt.equals("tiff"));
                BufferedImage src = copyForWriting(img, keepAlpha, fmt.equals("gif") || fmt.equals("jpeg") || fmt.equals("bmp"));
                Iterator<ImageWriter> it = ImageIO.getImageWritersByFormatName(fmt);
                if (!it.hasNext())
                    return UNSUPPORTED;
                ImageWriter w = it.next();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                try (ImageOutputStream out = ImageIO.createImageOutputStream(bos)) {
                    w.setOutput(out);
                    ImageWriteParam param = w.getDefaultWriteParam();
                    if (fmt.equals("jpeg")) {
                        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                        int q = quality < 0 ? 75 : Math.min(100, quality);
                        param.setCompressionQuality(q / 100f);
                    }
                    IIOMetadata md = null;
                    try {
                        md = w.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(src), param);
                        addMetadata(md, fmt, dpmX, dpmY, gamma);
                    } catch (Exception e) {
                        // written without resolution
                    }
                    w.write(null, new IIOImage(src, null, md), param);
                } finally {
                    w.dispose();
                }
                bytes = bos.toByteArray();
            }
        } catch (Exception | OutOfMemoryError e) {
            return UNKNOWN;
        }
        try {
            Files.write(new File(fileName).toPath(), bytes);
            return OK;
        } catch (IOException | RuntimeException e) {
            return DEVICE_ERROR;
        }
    }

    /** The raw pixel words as RGB (the colour bits as stored, like Qt's writers) or as non-premultiplied ARGB. */
    private static BufferedImage copyForWriting(BufferedImage img, boolean alpha, boolean rawRgb) {
        int w = img.getWidth(), h = img.getHeight();
        BufferedImage out = new BufferedImage(w, h, alpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        int[] row = new int[w];
        boolean intRaster = img.getRaster().getDataBuffer() instanceof java.awt.image.DataBufferInt
                && img.getRaster().getNumBands() >= 3;
        for (int y = 0; y < h; y++) {
            if (!alpha && rawRgb && intRaster)
                img.getRaster().getDataElements(0, y, w, 1, row);
            else
                img.getRGB(0, y, w, 1, row, 0, w);
            out.setRGB(0, y, w, 1, row, 0, w);
        }
        return out;
    }

    private static void addMetadata(IIOMetadata md, String fmt, int dpmX, int dpmY, double gamma) throws Exception {
        if (fmt.equals("jpeg")) {
            if (dpmX <= 0 || dpmY <= 0)
                return;
            Node root = md.getAsTree("javax_imageio_jpeg_image_1.0");
            NodeList l = ((IIOMetadataNode) root).getElementsByTagName("app0JFIF");
            if (l.getLength() == 0)
                return;
            IIOMetadataNode jfif = (IIOMetadataNode) l.item(0);
            jfif.setAttribute("resUnits", "1");
            jfif.setAttribute("Xdensity", String.valueOf(Math.round(dpmX * 0.0254)));
            jfif.setAttribute("Ydensity", String.valueOf(Math.round(dpmY * 0.0254)));
            md.setFromTree("javax_imageio_jpeg_image_1.0", root);
        } else if (fmt.equals("png")) {
            IIOMetadataNode root = new IIOMetadataNode("javax_imageio_png_1.0");
            if (dpmX > 0 && dpmY > 0) {
                IIOMetadataNode phys = new IIOMetadataNode("pHYs");
                phys.setAttribute("pixelsPerUnitXAxis", String.valueOf(dpmX));
                phys.setAttribute("pixelsPerUnitYAxis", String.valueOf(dpmY));
                phys.setAttribute("unitSpecifier", "meter");
                root.appendChild(phys);
            }
            if (gamma > 0) {
                IIOMetadataNode g = new IIOMetadataNode("gAMA");
                g.setAttribute("value", String.valueOf(Math.round(100000 / gamma)));
                root.appendChild(g);
            }
            if (root.hasChildNodes())
                md.mergeTree("javax_imageio_png_1.0", root);
        } else if (fmt.equals("tiff") || fmt.equals("bmp")) {
            IIOMetadataNode root = new IIOMetadataNode("javax_imageio_1.0");
            if (dpmX > 0 && dpmY > 0) {
                IIOMetadataNode dim = new IIOMetadataNode("Dimension");
                IIOMetadataNode hps = new IIOMetadataNode("HorizontalPixelSize");
                hps.setAttribute("value", String.valueOf(1000.0 / dpmX));
                IIOMetadataNode vps = new IIOMetadataNode("VerticalPixelSize");
                vps.setAttribute("value", String.valueOf(1000.0 / dpmY));
                dim.appendChild(hps);
                dim.appendChild(vps);
                root.appendChild(dim);
            }
            if (root.hasChildNodes() && md.isStandardMetadataFormatSupported() && !md.isReadOnly())
                md.mergeTree("javax_imageio_1.0", root);
        }
    }
}
