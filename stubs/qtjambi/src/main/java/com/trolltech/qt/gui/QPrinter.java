// Stand-in for Qt Jambi 4 (served nowhere): a printer that writes PDF (through pdfbox) or PostScript files; each page is painted into a raster at the printer resolution.
package com.trolltech.qt.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

import com.trolltech.qt.QtEnumerator;
import com.trolltech.qt.core.QRect;
import com.trolltech.qt.core.QSizeF;

public class QPrinter implements QPaintDevice {
    public enum OutputFormat implements QtEnumerator {
        NativeFormat(0), PdfFormat(1), PostScriptFormat(2);

        private final int v;

        OutputFormat(int v) {
            this.v = v;
        }

        public int value() {
            return v;
        }
    }

    public enum Orientation implements QtEnumerator {
        Portrait(0), Landscape(1);

        private final int v;

        Orientation(int v) {
            this.v = v;
        }

        public int value() {
            return v;
        }
    }

    /**
     * Holds three of Qt's units; Qt also has Pica, Didot, Cicero and DevicePixel.
     */
    public enum Unit implements QtEnumerator {
        Millimeter(0), Point(1), Inch(2);

        private final int v;

        Unit(int v) {
            this.v = v;
        }

        public int value() {
            return v;
        }
    }

    /** Paper sizes with their width and height in millimetres (portrait). */
    public enum PageSize implements QtEnumerator {
        A4(0, 210, 297), B5(1, 176, 250), Letter(2, 215.9, 279.4), Legal(3, 215.9, 355.6), Executive(4, 190.5, 254),
        A0(5, 841, 1189), A1(6, 594, 841), A2(7, 420, 594), A3(8, 297, 420), A5(9, 148, 210), A6(10, 105, 148),
        A7(11, 74, 105), A8(12, 52, 74), A9(13, 37, 52), B0(14, 1000, 1414), B1(15, 707, 1000), B10(16, 31, 44),
        B2(17, 500, 707), B3(18, 353, 500), B4(19, 250, 353), B6(20, 125, 176), B7(21, 88, 125), B8(22, 62, 88),
        B9(23, 33, 62), C5E(24, 163, 229), Comm10E(25, 105, 241), DLE(26, 110, 220), Folio(27, 210, 330),
        Ledger(28, 431.8, 279.4), Tabloid(29, 279.4, 431.8), Custom(30, 0, 0);

        private final int v;
        final double mmWidth, mmHeight;

        PageSize(int v, double w, double h) {
            this.v = v;
            mmWidth = w;
            mmHeight = h;
        }

        public int value() {
            return v;
        }
    }

    /** Largest page raster, in pixels; bigger pages are painted at a reduced scale. */
    private static final double MAX_RASTER_PIXELS = 24e6;

    private OutputFormat outputFormat = OutputFormat.NativeFormat;
    private String outputFileName = "";
    private Orientation orientation = Orientation.Portrait;
    private PageSize pageSize = PageSize.A4;
    private double customWidthPt, customHeightPt;
    /**
     * Fixed at 96 dpi here; a Qt printer made in the default screen-resolution mode takes the
     * screen's resolution instead.
     */
    private int resolution = 96;
    private boolean fullPage;

    // painting state
    private BufferedImage page;
    private double rasterScale = 1;
    private final List<byte[]> pages = new ArrayList<byte[]>(); // JPEG of each finished page
    private boolean painting;

    public QPrinter() {
    }

    public void setOutputFormat(OutputFormat f) {
        outputFormat = f;
    }

    /** A ".pdf" name selects PdfFormat and a ".ps" name PostScriptFormat, as in Qt. */
    public void setOutputFileName(String fileName) {
        outputFileName = fileName == null ? "" : fileName;
        String l = outputFileName.toLowerCase();
        if (l.endsWith(".pdf"))
            outputFormat = OutputFormat.PdfFormat;
        else if (l.endsWith(".ps"))
            outputFormat = OutputFormat.PostScriptFormat;
    }

    public void setOrientation(Orientation o) {
        orientation = o;
    }

    public void setPaperSize(PageSize size) {
        pageSize = size;
    }

    public void setPaperSize(QSizeF size, Unit unit) {
        double f = unit == Unit.Inch ? 72.0 : unit == Unit.Millimeter ? 72.0 / 25.4 : 1.0;
        customWidthPt = size.width() * f;
        customHeightPt = size.height() * f;
        pageSize = PageSize.Custom;
    }

    public void setResolution(int dpi) {
        if (dpi > 0)
            resolution = dpi;
    }

    int resolution() {
        return resolution;
    }

    public void setFullPage(boolean fp) {
        fullPage = fp;
    }

    /** Paper size in points, oriented. */
    private double[] paperPoints() {
        double w, h;
        if (pageSize == PageSize.Custom) {
            w = customWidthPt;
            h = customHeightPt;
        } else {
            w = pageSize.mmWidth * 72 / 25.4;
            h = pageSize.mmHeight * 72 / 25.4;
        }
        return orientation == Orientation.Landscape ? new double[] { h, w } : new double[] { w, h };
    }

    /** The whole paper in device pixels. */
    public QRect paperRect() {
        double[] p = paperPoints();
        return new QRect(0, 0, (int) Math.round(p[0] * resolution / 72.0), (int) Math.round(p[1] * resolution / 72.0));
    }

    /** The printable area in device pixels: the paper less Qt's 1/3 inch margins unless full page. */
    public QRect pageRect() {
        if (fullPage)
            return paperRect();
        double[] p = paperPoints();
        double m = 72 / 3;
        int x = (int) Math.round(m * resolution / 72.0);
        int w = (int) Math.round((p[0] - 2 * m) * resolution / 72.0);
        int h = (int) Math.round((p[1] - 2 * m) * resolution / 72.0);
        return new QRect(x, x, w, h);
    }

    public int width() {
        return pageRect().width();
    }

    public int height() {
        return pageRect().height();
    }

    // ---- painting, used by QPainter ----

    void beginPainting() {
        pages.clear();
        painting = true;
        startPage();
    }

    private void startPage() {
        QRect paper = paperRect();
        double px = (double) paper.width() * paper.height();
        // Qt paints at the full printer resolution, but here a page over 24 million pixels is
        // shrunk; for example A4 at 600 dpi is 4961 x 7016 = 34.8 million pixels, so the scale is
        // sqrt(24 / 34.8) = 0.83 and the raster is 4120 x 5826.
        rasterScale = px > MAX_RASTER_PIXELS ? Math.sqrt(MAX_RASTER_PIXELS / px) : 1;
        int w = Math.max(1, (int) Math.round(paper.width() * rasterScale));
        int h = Math.max(1, (int) Math.round(paper.height() * rasterScale));
        page = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = page.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.dispose();
    }

    BufferedImage pageSurface() {
        return page;
    }

    /** Device pixels (origin at the page rect) to raster pixels. */
    AffineTransform pageTransform() {
        QRect r = pageRect();
        AffineTransform t = AffineTransform.getScaleInstance(rasterScale, rasterScale);
        t.translate(r.x(), r.y());
        return t;
    }

    /** Starts a new page; false when no painter is active on the printer. */
    public boolean newPage() {
        if (!painting)
            return false;
        finishPage();
        startPage();
        return true;
    }

    private void finishPage() {
        try {
            // Each finished page is kept as a JPEG at quality 0.9, so the output is lossy raster,
            // while Qt's PDF and PostScript engines keep text and shapes as vectors.
            pages.add(jpeg(page, 0.9f));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Writes the PDF or PostScript file; false if it could not be written. */
    boolean endPainting() {
        if (!painting)
            return false;
        painting = false;
        finishPage();
        page = null;
        boolean ok;
        try {
            // An empty file name makes painting fail, and every format but PostScript,
            // NativeFormat included, is written as PDF; Qt's NativeFormat without a file name
            // prints to the system printer.
            if (outputFileName.isEmpty())
                ok = false;
            else if (outputFormat == OutputFormat.PostScriptFormat)
                ok = writePostScript();
            else
                ok = writePdf();
        } catch (IOException | RuntimeException e) {
            ok = false;
        }
        pages.clear();
        return ok;
    }

    private static byte[] jpeg(BufferedImage img, float quality) throws IOException {
        ImageWriter w = ImageIO.getImageWritersByFormatName("jpeg").next();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(bos)) {
            w.setOutput(out);
            ImageWriteParam p = w.getDefaultWriteParam();
            p.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            p.setCompressionQuality(quality);
            w.write(null, new IIOImage(img, null, null), p);
        } finally {
            w.dispose();
        }
        return bos.toByteArray();
    }

    private boolean writePdf() throws IOException {
        double[] pt = paperPoints();
        try (PDDocument doc = new PDDocument()) {
            for (byte[] jpg : pages) {
                PDPage p = new PDPage(new PDRectangle((float) pt[0], (float) pt[1]));
                doc.addPage(p);
                PDImageXObject x = JPEGFactory.createFromByteArray(doc, jpg);
                try (PDPageContentStream cs = new PDPageContentStream(doc, p)) {
                    cs.drawImage(x, 0, 0, (float) pt[0], (float) pt[1]);
                }
            }
            doc.save(new File(outputFileName));
        }
        return true;
    }

    private boolean writePostScript() throws IOException {
        double[] pt = paperPoints();
        long w = Math.round(pt[0]), h = Math.round(pt[1]);
        try (OutputStream out = new java.io.BufferedOutputStream(new FileOutputStream(outputFileName))) {
            StringBuilder head = new StringBuilder();
            head.append("%!PS-Adobe-3.0\n%%Creator: Qt stand-in\n%%LanguageLevel: 2\n");
            head.append("%%BoundingBox: 0 0 ").append(w).append(' ').append(h).append('\n');
            head.append("%%Pages: ").append(pages.size()).append("\n%%EndComments\n");
            out.write(head.toString().getBytes(StandardCharsets.US_ASCII));
            int n = 1;
            for (byte[] jpg : pages) {
                BufferedImage probe = ImageIO.read(new java.io.ByteArrayInputStream(jpg));
                int iw = probe.getWidth(), ih = probe.getHeight();
                String s = "%%Page: " + n + " " + n + "\n<< /PageSize [" + w + " " + h + "] >> setpagedevice\ngsave\n"
                        + pt[0] + " " + pt[1] + " scale\n/DeviceRGB setcolorspace\n<< /ImageType 1 /Width " + iw
                        + " /Height " + ih + " /BitsPerComponent 8 /Decode [0 1 0 1 0 1] /ImageMatrix [" + iw + " 0 0 -"
                        + ih + " 0 " + ih + "] /DataSource currentfile /ASCIIHexDecode filter /DCTDecode filter >> image\n";
                out.write(s.getBytes(StandardCharsets.US_ASCII));
                final char[] hex = "0123456789abcdef".toCharArray();
                byte[] line = new byte[65];
                int k = 0;
                for (byte b : jpg) {
                    line[k++] = (byte) hex[(b >> 4) & 15];
                    line[k++] = (byte) hex[b & 15];
                    if (k == 64) {
                        line[k++] = '\n';
                        out.write(line, 0, k);
                        k = 0;
                    }
                }
                out.write(line, 0, k);
                out.write(">\ngrestore\nshowpage\n".getBytes(StandardCharsets.US_ASCII));
                n++;
            }
            out.write("%%EOF\n".getBytes(StandardCharsets.US_ASCII));
        }
        return true;
    }
}
