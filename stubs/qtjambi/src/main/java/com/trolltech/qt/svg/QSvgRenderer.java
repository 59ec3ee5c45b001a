// Stand-in for Qt Jambi 4 (served nowhere): reads an SVG document (javax.xml) and rasterises its basic shapes, paths, text and embedded images onto a QPainter.
package com.trolltech.qt.svg;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.trolltech.qt.core.QObject;
import com.trolltech.qt.core.QRectF;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QImage;
import com.trolltech.qt.gui.QPainter;

public class QSvgRenderer extends QObject {
    private static final Pattern NUM = Pattern.compile("[-+]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?");

    private Element root;
    private File baseDir;
    private double vbX, vbY, vbW, vbH;
    private QSize defaultSize = new QSize(-1, -1);
    private int fps = 30;
    private final Map<String, Element> ids = new HashMap<String, Element>();

    public QSvgRenderer() {
    }

    public QSvgRenderer(String fileName) {
        load(fileName);
    }

    /**
     * The rate is stored but never read, since nothing here animates; Qt's renderer uses it to
     * advance animated documents.
     */
    public void setFramesPerSecond(int fps) {
        this.fps = Math.max(0, fps);
    }

    /** Loads a file; true for a well-formed document with an <svg> root. */
    public boolean load(String fileName) {
        root = null;
        ids.clear();
        defaultSize = new QSize(-1, -1);
        try {
            File f = new File(fileName);
            if (!f.isFile())
                return false;
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(false);
            dbf.setValidating(false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            dbf.setExpandEntityReferences(false);
            // The file is parsed as plain XML, so a gzip-compressed .svgz file fails to load here,
            // whereas Qt's renderer reads it.
            Document doc = dbf.newDocumentBuilder().parse(f);
            Element r = doc.getDocumentElement();
            if (!"svg".equals(localName(r)))
                return false;
            root = r;
            baseDir = f.getAbsoluteFile().getParentFile();
            collectIds(r);
            double w = length(r.getAttribute("width"), -1), h = length(r.getAttribute("height"), -1);
            double[] vb = numbers(r.getAttribute("viewBox"));
            if (vb.length == 4 && vb[2] > 0 && vb[3] > 0) {
                vbX = vb[0];
                vbY = vb[1];
                vbW = vb[2];
                vbH = vb[3];
                if (w <= 0)
                    w = vbW;
                if (h <= 0)
                    h = vbH;
            } else {
                if (w <= 0)
                    w = 100;
                if (h <= 0)
                    h = 100;
                vbX = vbY = 0;
                vbW = w;
                vbH = h;
            }
            defaultSize = new QSize((int) Math.round(w), (int) Math.round(h));
            return true;
        } catch (Exception e) {
            root = null;
            return false;
        }
    }

    public boolean isValid() {
        return root != null;
    }

    /** Renders the view box stretched over the painter's whole device. */
    public void render(QPainter painter) {
        if (root == null || painter == null || !painter.isActive() || painter.device() == null)
            return;
        int w = painter.device().width(), h = painter.device().height();
        if (w <= 0 || h <= 0)
            return;
        // The document is rasterised into an image the size of the device and drawn as one
        // picture, while Qt paints its shapes as vectors through the painter.
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB_PRE);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.scale(w / vbW, h / vbH);
        g.translate(-vbX, -vbY);
        drawChildren(g, root, new Style());
        g.dispose();
        painter.drawImage(new QRectF(0, 0, w, h), new QImage(img));
    }

    // ---- document helpers ----

    private static String localName(Node n) {
        String s = n.getNodeName();
        int c = s.indexOf(':');
        return c >= 0 ? s.substring(c + 1) : s;
    }

    private void collectIds(Element e) {
        if (!e.getAttribute("id").isEmpty())
            ids.put(e.getAttribute("id"), e);
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element)
                collectIds((Element) n);
    }

    private static double[] numbers(String s) {
        List<Double> l = new ArrayList<Double>();
        if (s != null) {
            Matcher m = NUM.matcher(s);
            while (m.find())
                l.add(Double.parseDouble(m.group()));
        }
        double[] r = new double[l.size()];
        for (int i = 0; i < r.length; i++)
            r[i] = l.get(i);
        return r;
    }

    /** A length in user units (Qt's SVG units: 90 dpi). */
    private static double length(String s, double def) {
        if (s == null || s.trim().isEmpty())
            return def;
        s = s.trim();
        Matcher m = NUM.matcher(s);
        if (!m.find() || m.start() != 0)
            return def;
        double v = Double.parseDouble(m.group());
        String unit = s.substring(m.end()).trim();
        switch (unit) {
        case "mm":
            return v * 3.543307;
        case "cm":
            return v * 35.43307;
        case "in":
            return v * 90;
        case "pt":
            return v * 1.25;
        case "pc":
            return v * 15;
        default:
            return v;
        }
    }

    private static double num(Element e, String attr) {
        return length(e.getAttribute(attr), 0);
    }

    // ---- style ----

    private static final class Style implements Cloneable {
        Color fill = Color.BLACK, stroke = null;
        double strokeWidth = 1, opacity = 1, fillOpacity = 1, strokeOpacity = 1, fontSize = 16;
        String fontFamily = Font.SANS_SERIF;
        boolean evenOdd;

        Style copy() {
            try {
                return (Style) clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private Style style(Element e, Style parent) {
        Style s = parent.copy();
        Map<String, String> props = new HashMap<String, String>();
        for (String p : new String[] { "fill", "stroke", "stroke-width", "opacity", "fill-opacity", "stroke-opacity",
                "font-size", "font-family", "fill-rule" })
            if (!e.getAttribute(p).isEmpty())
                props.put(p, e.getAttribute(p).trim());
        for (String decl : e.getAttribute("style").split(";")) {
            int c = decl.indexOf(':');
            if (c > 0)
                props.put(decl.substring(0, c).trim(), decl.substring(c + 1).trim());
        }
        s.opacity = parent.opacity;
        for (Map.Entry<String, String> p : props.entrySet()) {
            String v = p.getValue();
            switch (p.getKey()) {
            case "fill":
                s.fill = color(v, s.fill);
                break;
            case "stroke":
                s.stroke = color(v, s.stroke);
                break;
            case "stroke-width":
                s.strokeWidth = length(v, s.strokeWidth);
                break;
            case "opacity":
                s.opacity = parent.opacity * length(v, 1);
                break;
            case "fill-opacity":
                s.fillOpacity = length(v, 1);
                break;
            case "stroke-opacity":
                s.strokeOpacity = length(v, 1);
                break;
            case "font-size":
                s.fontSize = length(v, s.fontSize);
                break;
            case "font-family":
                s.fontFamily = v.replace("'", "").replace("\"", "").split(",")[0].trim();
                break;
            case "fill-rule":
                s.evenOdd = "evenodd".equals(v);
                break;
            default:
            }
        }
        return s;
    }

    /** "none" gives null; gradients are painted with their first stop colour. */
    private Color color(String v, Color current) {
        if (v.equals("none"))
            return null;
        if (v.equals("currentColor") || v.equals("inherit"))
            return current;
        if (v.startsWith("url(")) {
            int a = v.indexOf('#'), b = v.indexOf(')');
            Element grad = a >= 0 && b > a ? ids.get(v.substring(a + 1, b)) : null;
            while (grad != null) {
                for (Node n = grad.getFirstChild(); n != null; n = n.getNextSibling())
                    if (n instanceof Element && "stop".equals(localName(n))) {
                        Style st = style((Element) n, new Style());
                        String sc = ((Element) n).getAttribute("stop-color");
                        for (String decl : ((Element) n).getAttribute("style").split(";"))
                            if (decl.trim().startsWith("stop-color:"))
                                sc = decl.substring(decl.indexOf(':') + 1).trim();
                        return sc.isEmpty() ? st.fill : color(sc, Color.BLACK);
                    }
                String href = grad.getAttribute("xlink:href");
                grad = href.startsWith("#") ? ids.get(href.substring(1)) : null;
            }
            return current;
        }
        if (v.startsWith("rgb(")) {
            double[] n = numbers(v);
            if (n.length >= 3) {
                boolean pct = v.contains("%");
                return new Color(clamp(pct ? n[0] * 2.55 : n[0]), clamp(pct ? n[1] * 2.55 : n[1]),
                        clamp(pct ? n[2] * 2.55 : n[2]));
            }
            return current;
        }
        QColor c = new QColor(v);
        return c.isValid() ? new Color(c.red(), c.green(), c.blue(), c.alpha()) : current;
    }

    private static int clamp(double v) {
        return (int) Math.max(0, Math.min(255, Math.round(v)));
    }

    private static Color withAlpha(Color c, double a) {
        return new Color(c.getRed(), c.getGreen(), c.getBlue(), clamp(c.getAlpha() * a));
    }

    // ---- drawing ----

    private static AffineTransform transform(String s) {
        AffineTransform t = new AffineTransform();
        if (s == null || s.isEmpty())
            return t;
        Matcher m = Pattern.compile("(matrix|translate|scale|rotate|skewX|skewY)\\s*\\(([^)]*)\\)").matcher(s);
        while (m.find()) {
            double[] a = numbers(m.group(2));
            switch (m.group(1)) {
            case "matrix":
                if (a.length == 6)
                    t.concatenate(new AffineTransform(a[0], a[1], a[2], a[3], a[4], a[5]));
                break;
            case "translate":
                if (a.length > 0)
                    t.translate(a[0], a.length > 1 ? a[1] : 0);
                break;
            case "scale":
                if (a.length > 0)
                    t.scale(a[0], a.length > 1 ? a[1] : a[0]);
                break;
            case "rotate":
                if (a.length == 3)
                    t.rotate(Math.toRadians(a[0]), a[1], a[2]);
                else if (a.length > 0)
                    t.rotate(Math.toRadians(a[0]));
                break;
            case "skewX":
                if (a.length > 0)
                    t.shear(Math.tan(Math.toRadians(a[0])), 0);
                break;
            default:
                if (a.length > 0)
                    t.shear(0, Math.tan(Math.toRadians(a[0])));
            }
        }
        return t;
    }

    private void drawChildren(Graphics2D g, Element parent, Style style) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element)
                draw(g, (Element) n, style);
    }

    private void draw(Graphics2D g, Element e, Style parent) {
        String name = localName(e);
        if (name.equals("defs") || name.equals("title") || name.equals("desc") || name.equals("metadata")
                || name.endsWith("Gradient") || name.equals("style") || "none".equals(e.getAttribute("display")))
            return;
        Style s = style(e, parent);
        AffineTransform saved = g.getTransform();
        g.transform(transform(e.getAttribute("transform")));
        try {
            switch (name) {
            case "g":
            case "a":
            case "svg":
            case "switch":
                drawChildren(g, e, s);
                break;
            case "use": {
                String href = e.getAttribute("xlink:href").isEmpty() ? e.getAttribute("href") : e.getAttribute("xlink:href");
                Element ref = href.startsWith("#") ? ids.get(href.substring(1)) : null;
                if (ref != null && ref != e) {
                    g.translate(num(e, "x"), num(e, "y"));
                    draw(g, ref, s);
                }
                break;
            }
            case "rect": {
                double rx = num(e, "rx"), ry = num(e, "ry");
                if (rx == 0)
                    rx = ry;
                if (ry == 0)
                    ry = rx;
                paint(g, rx > 0 ? new RoundRectangle2D.Double(num(e, "x"), num(e, "y"), num(e, "width"),
                        num(e, "height"), 2 * rx, 2 * ry)
                        : new Rectangle2D.Double(num(e, "x"), num(e, "y"), num(e, "width"), num(e, "height")), s);
                break;
            }
            case "circle": {
                double r = num(e, "r");
                paint(g, new Ellipse2D.Double(num(e, "cx") - r, num(e, "cy") - r, 2 * r, 2 * r), s);
                break;
            }
            case "ellipse": {
                double rx = num(e, "rx"), ry = num(e, "ry");
                paint(g, new Ellipse2D.Double(num(e, "cx") - rx, num(e, "cy") - ry, 2 * rx, 2 * ry), s);
                break;
            }
            case "line":
                paint(g, new Line2D.Double(num(e, "x1"), num(e, "y1"), num(e, "x2"), num(e, "y2")), s);
                break;
            case "polyline":
            case "polygon": {
                double[] p = numbers(e.getAttribute("points"));
                if (p.length >= 4) {
                    Path2D.Double path = new Path2D.Double();
                    path.moveTo(p[0], p[1]);
                    for (int i = 2; i + 1 < p.length; i += 2)
                        path.lineTo(p[i], p[i + 1]);
                    if (name.equals("polygon"))
                        path.closePath();
                    paint(g, path, s);
                }
                break;
            }
            case "path":
                paint(g, path(e.getAttribute("d"), s.evenOdd), s);
                break;
            case "image":
                image(g, e, s);
                break;
            case "text":
                if (s.fill != null) {
                    // Only a plain face is made: font-weight, font-style and text-anchor are not
                    // read, though Qt's renderer applies them.
                    g.setFont(new Font(s.fontFamily, Font.PLAIN, 1).deriveFont((float) s.fontSize));
                    g.setColor(withAlpha(s.fill, s.fillOpacity * s.opacity));
                    // Text of nested tspan elements is joined and drawn from this one point, where
                    // Qt places and styles each tspan.
                    g.drawString(e.getTextContent().trim(), (float) num(e, "x"), (float) num(e, "y"));
                }
                break;
            default:
            }
        } finally {
            g.setTransform(saved);
        }
    }

    private static void paint(Graphics2D g, Shape shape, Style s) {
        if (s.fill != null && !(shape instanceof Line2D)) {
            g.setColor(withAlpha(s.fill, s.fillOpacity * s.opacity));
            g.fill(shape);
        }
        if (s.stroke != null && s.strokeWidth > 0) {
            g.setColor(withAlpha(s.stroke, s.strokeOpacity * s.opacity));
            // Only the width shapes the line: stroke-dasharray, stroke-linecap and stroke-linejoin
            // are not read, though Qt's renderer applies them.
            g.setStroke(new BasicStroke((float) s.strokeWidth));
            g.draw(shape);
        }
    }

    private void image(Graphics2D g, Element e, Style s) {
        String href = e.getAttribute("xlink:href").isEmpty() ? e.getAttribute("href") : e.getAttribute("xlink:href");
        BufferedImage img = null;
        try {
            if (href.startsWith("data:")) {
                int comma = href.indexOf(',');
                if (comma > 0 && href.substring(0, comma).contains("base64"))
                    img = ImageIO.read(new ByteArrayInputStream(
                            Base64.getMimeDecoder().decode(href.substring(comma + 1))));
            } else if (!href.isEmpty()) {
                File f = new File(href.startsWith("file:") ? href.substring(5) : href);
                if (!f.isAbsolute())
                    f = new File(baseDir, f.getPath());
                img = ImageIO.read(f);
            }
        } catch (Exception ex) {
            img = null;
        }
        if (img == null)
            return;
        double x = num(e, "x"), y = num(e, "y");
        double w = length(e.getAttribute("width"), img.getWidth()), h = length(e.getAttribute("height"), img.getHeight());
        java.awt.Composite c = g.getComposite();
        if (s.opacity < 1)
            g.setComposite(java.awt.AlphaComposite.getInstance(java.awt.AlphaComposite.SRC_OVER, (float) s.opacity));
        AffineTransform t = new AffineTransform(g.getTransform());
        t.translate(x, y);
        t.scale(w / img.getWidth(), h / img.getHeight());
        AffineTransform saved = g.getTransform();
        g.setTransform(new AffineTransform());
        g.drawImage(img, t, null);
        g.setTransform(saved);
        g.setComposite(c);
    }

    /** Parses SVG path data (all commands; arcs converted to centre form). */
    private static Shape path(String d, boolean evenOdd) {
        Path2D.Double p = new Path2D.Double(evenOdd ? Path2D.WIND_EVEN_ODD : Path2D.WIND_NON_ZERO);
        Matcher m = Pattern.compile("([MmLlHhVvCcSsQqTtAaZz])|" + NUM.pattern()).matcher(d == null ? "" : d);
        List<Object> tok = new ArrayList<Object>();
        while (m.find())
            tok.add(m.group(1) != null ? (Object) m.group(1).charAt(0) : (Object) Double.parseDouble(m.group()));
        double x = 0, y = 0, sx = 0, sy = 0, cx = 0, cy = 0;
        char cmd = 'M', prev = ' ';
        int i = 0;
        boolean started = false;
        while (i < tok.size()) {
            if (tok.get(i) instanceof Character) {
                cmd = (Character) tok.get(i++);
                if (cmd == 'Z' || cmd == 'z') {
                    if (started)
                        p.closePath();
                    x = sx;
                    y = sy;
                    prev = cmd;
                    continue;
                }
            }
            int need = "MmLlTt".indexOf(cmd) >= 0 ? 2 : "HhVv".indexOf(cmd) >= 0 ? 1 : "SsQq".indexOf(cmd) >= 0 ? 4
                    : "Cc".indexOf(cmd) >= 0 ? 6 : "Aa".indexOf(cmd) >= 0 ? 7 : 0;
            if (need == 0 || i + need > tok.size())
                break;
            double[] a = new double[need];
            for (int k = 0; k < need; k++) {
                if (!(tok.get(i + k) instanceof Double))
                    return p;
                a[k] = (Double) tok.get(i + k);
            }
            i += need;
            boolean rel = Character.isLowerCase(cmd);
            double ox = rel ? x : 0, oy = rel ? y : 0;
            switch (Character.toUpperCase(cmd)) {
            case 'M':
                x = ox + a[0];
                y = oy + a[1];
                p.moveTo(x, y);
                sx = x;
                sy = y;
                started = true;
                cmd = rel ? 'l' : 'L';
                cx = x;
                cy = y;
                break;
            case 'L':
                x = ox + a[0];
                y = oy + a[1];
                lineTo(p, x, y, started);
                started = true;
                cx = x;
                cy = y;
                break;
            case 'H':
                x = ox + a[0];
                lineTo(p, x, y, started);
                started = true;
                cx = x;
                cy = y;
                break;
            case 'V':
                y = oy + a[0];
                lineTo(p, x, y, started);
                started = true;
                cx = x;
                cy = y;
                break;
            case 'C':
                p.curveTo(ox + a[0], oy + a[1], ox + a[2], oy + a[3], ox + a[4], oy + a[5]);
                cx = ox + a[2];
                cy = oy + a[3];
                x = ox + a[4];
                y = oy + a[5];
                break;
            case 'S': {
                boolean refl = "CcSs".indexOf(prev) >= 0;
                double x1 = refl ? 2 * x - cx : x, y1 = refl ? 2 * y - cy : y;
                p.curveTo(x1, y1, ox + a[0], oy + a[1], ox + a[2], oy + a[3]);
                cx = ox + a[0];
                cy = oy + a[1];
                x = ox + a[2];
                y = oy + a[3];
                break;
            }
            case 'Q':
                p.quadTo(ox + a[0], oy + a[1], ox + a[2], oy + a[3]);
                cx = ox + a[0];
                cy = oy + a[1];
                x = ox + a[2];
                y = oy + a[3];
                break;
            case 'T': {
                boolean refl = "QqTt".indexOf(prev) >= 0;
                cx = refl ? 2 * x - cx : x;
                cy = refl ? 2 * y - cy : y;
                x = ox + a[0];
                y = oy + a[1];
                p.quadTo(cx, cy, x, y);
                break;
            }
            default: { // 'A'
                double nx = ox + a[5], ny = oy + a[6];
                arc(p, x, y, a[0], a[1], a[2], a[3] != 0, a[4] != 0, nx, ny);
                x = cx = nx;
                y = cy = ny;
            }
            }
            prev = cmd;
        }
        return p;
    }

    private static void lineTo(Path2D.Double p, double x, double y, boolean started) {
        if (started)
            p.lineTo(x, y);
        else
            p.moveTo(x, y);
    }

    /** The SVG endpoint arc converted to a java.awt arc (SVG 1.1, appendix F.6.5). */
    private static void arc(Path2D.Double p, double x1, double y1, double rx, double ry, double angle, boolean large,
            boolean sweep, double x2, double y2) {
        if (x1 == x2 && y1 == y2)
            return;
        rx = Math.abs(rx);
        ry = Math.abs(ry);
        if (rx == 0 || ry == 0) {
            p.lineTo(x2, y2);
            return;
        }
        double phi = Math.toRadians(angle % 360), cos = Math.cos(phi), sin = Math.sin(phi);
        double dx = (x1 - x2) / 2, dy = (y1 - y2) / 2;
        double x1p = cos * dx + sin * dy, y1p = -sin * dx + cos * dy;
        double lambda = x1p * x1p / (rx * rx) + y1p * y1p / (ry * ry);
        if (lambda > 1) {
            rx *= Math.sqrt(lambda);
            ry *= Math.sqrt(lambda);
        }
        double num = rx * rx * ry * ry - rx * rx * y1p * y1p - ry * ry * x1p * x1p;
        double den = rx * rx * y1p * y1p + ry * ry * x1p * x1p;
        double coef = (large == sweep ? -1 : 1) * Math.sqrt(Math.max(0, num / den));
        double cxp = coef * rx * y1p / ry, cyp = -coef * ry * x1p / rx;
        double cx = cos * cxp - sin * cyp + (x1 + x2) / 2, cy = sin * cxp + cos * cyp + (y1 + y2) / 2;
        double start = Math.toDegrees(Math.atan2((y1p - cyp) / ry, (x1p - cxp) / rx));
        double end = Math.toDegrees(Math.atan2((-y1p - cyp) / ry, (-x1p - cxp) / rx));
        double extent = end - start;
        if (sweep && extent < 0)
            extent += 360;
        else if (!sweep && extent > 0)
            extent -= 360;
        // java.awt arcs run counter-clockwise in a y-up sense: negate the angles
        Arc2D.Double arc = new Arc2D.Double(-rx, -ry, 2 * rx, 2 * ry, -start, -extent, Arc2D.OPEN);
        AffineTransform t = AffineTransform.getTranslateInstance(cx, cy);
        t.rotate(phi);
        p.append(t.createTransformedShape(arc), true);
    }
}
