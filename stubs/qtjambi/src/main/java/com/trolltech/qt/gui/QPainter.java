// Stand-in for Qt Jambi 4 (served nowhere): paints on images, pixmaps, printers, SVG generators and widgets through java.awt.Graphics2D, with Qt's state stack, composition modes and perspective image drawing.
package com.trolltech.qt.gui;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import com.trolltech.qt.QtEnumerator;
import com.trolltech.qt.core.QPoint;
import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.core.QRect;
import com.trolltech.qt.core.QRectF;
import com.trolltech.qt.svg.QSvgGenerator;

public class QPainter {
    /**
     * Qt 4 also has NonCosmeticDefaultPen (0x10), which this stub does not define.
     */
    public enum RenderHint implements QtEnumerator {
        Antialiasing(0x01), TextAntialiasing(0x02), SmoothPixmapTransform(0x04), HighQualityAntialiasing(0x08);

        private final int v;

        RenderHint(int v) {
            this.v = v;
        }

        public int value() {
            return v;
        }
    }

    /**
     * Only the twelve Porter-Duff modes exist here, each mapped to an AlphaComposite rule. Qt also
     * offers blend modes such as Plus, Multiply and Screen, and raster operations, which this stub
     * lacks.
     */
    public enum CompositionMode implements QtEnumerator {
        CompositionMode_SourceOver(0, AlphaComposite.SRC_OVER), CompositionMode_DestinationOver(1, AlphaComposite.DST_OVER),
        CompositionMode_Clear(2, AlphaComposite.CLEAR), CompositionMode_Source(3, AlphaComposite.SRC),
        CompositionMode_Destination(4, AlphaComposite.DST), CompositionMode_SourceIn(5, AlphaComposite.SRC_IN),
        CompositionMode_DestinationIn(6, AlphaComposite.DST_IN), CompositionMode_SourceOut(7, AlphaComposite.SRC_OUT),
        CompositionMode_DestinationOut(8, AlphaComposite.DST_OUT), CompositionMode_SourceAtop(9, AlphaComposite.SRC_ATOP),
        CompositionMode_DestinationAtop(10, AlphaComposite.DST_ATOP), CompositionMode_Xor(11, AlphaComposite.XOR);

        private final int v;
        final int rule;

        CompositionMode(int v, int rule) {
            this.v = v;
            this.rule = rule;
        }

        public int value() {
            return v;
        }
    }

    /** The saved/restored painter state. */
    private static final class State implements Cloneable {
        QPen pen = new QPen();
        QBrush brush = new QBrush();
        QBrush background = new QBrush(QColor.white);
        int brushOriginX, brushOriginY;
        QFont font = new QFont();
        QTransform world = new QTransform();
        CompositionMode mode = CompositionMode.CompositionMode_SourceOver;
        /**
         * No method here changes the opacity, so drawing always uses full opacity. Qt's painter
         * can change it with setOpacity.
         */
        double opacity = 1;
        int hints = RenderHint.TextAntialiasing.value();
        Rectangle2D window, viewport; // null = the device rectangle

        State copy() {
            try {
                State s = (State) clone();
                s.world = new QTransform(world);
                return s;
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private QPaintDevice device;
    private BufferedImage surface;
    private Graphics2D g;
    private State st = new State();
    private final Deque<State> stack = new ArrayDeque<State>();

    public QPainter() {
    }

    public QPainter(QPaintDevice device) {
        begin(device);
    }

    // ---- begin / end ----

    /** Starts painting; false (and an inactive painter) for a null image or pixmap. */
    public boolean begin(QPaintDevice d) {
        if (isActive() || d == null)
            return false;
        BufferedImage s;
        if (d instanceof QImage)
            s = ((QImage) d).toBufferedImage();
        else if (d instanceof QPixmap)
            s = ((QPixmap) d).image.toBufferedImage();
        else if (d instanceof QPrinter) {
            ((QPrinter) d).beginPainting();
            s = ((QPrinter) d).pageSurface();
        } else if (d instanceof QSvgGenerator) {
            QImage canvas = ((QSvgGenerator) d).paintCanvas();
            s = canvas == null ? null : canvas.toBufferedImage();
        } else {
            // a widget: nothing is shown headless, so paint into a scratch image of its size
            s = new BufferedImage(Math.max(1, d.width()), Math.max(1, d.height()), BufferedImage.TYPE_INT_ARGB_PRE);
        }
        if (s == null)
            return false;
        device = d;
        surface = s;
        st = new State();
        stack.clear();
        openGraphics();
        return true;
    }

    private void openGraphics() {
        if (g != null)
            g.dispose();
        g = surface.createGraphics();
    }

    public boolean end() {
        if (!isActive())
            return false;
        g.dispose();
        g = null;
        QPaintDevice d = device;
        device = null;
        surface = null;
        stack.clear();
        if (d instanceof QPrinter)
            return ((QPrinter) d).endPainting();
        if (d instanceof QSvgGenerator)
            return ((QSvgGenerator) d).paintingFinished();
        return true;
    }

    public boolean isActive() {
        return device != null;
    }

    public QPaintDevice device() {
        return device;
    }

    /** A printer's newPage() swaps its page raster. */
    private boolean ready() {
        if (device == null)
            return false;
        if (device instanceof QPrinter) {
            BufferedImage p = ((QPrinter) device).pageSurface();
            if (p != null && p != surface) {
                surface = p;
                openGraphics();
            }
        }
        return true;
    }

    // ---- coordinate systems ----

    private AffineTransform baseTransform() {
        return device instanceof QPrinter ? ((QPrinter) device).pageTransform() : new AffineTransform();
    }

    private double deviceDpi() {
        if (device instanceof QPrinter)
            return ((QPrinter) device).resolution();
        if (device instanceof QImage)
            return ((QImage) device).logicalDpi();
        if (device instanceof QPixmap)
            return ((QPixmap) device).image.logicalDpi();
        return 96;
    }

    private AffineTransform viewTransform() {
        if (st.window == null && st.viewport == null)
            return new AffineTransform();
        Rectangle2D dev = new Rectangle2D.Double(0, 0, device.width(), device.height());
        Rectangle2D w = st.window == null ? dev : st.window, v = st.viewport == null ? dev : st.viewport;
        if (w.getWidth() == 0 || w.getHeight() == 0)
            return new AffineTransform();
        AffineTransform t = AffineTransform.getTranslateInstance(v.getX(), v.getY());
        t.scale(v.getWidth() / w.getWidth(), v.getHeight() / w.getHeight());
        t.translate(-w.getX(), -w.getY());
        return t;
    }

    /** Logical coordinates to surface pixels (affine part of the world transform). */
    private AffineTransform fullAffine() {
        AffineTransform t = baseTransform();
        t.concatenate(viewTransform());
        t.concatenate(st.world.toAffine());
        return t;
    }

    /** Logical coordinates to surface pixels as a projective transform. */
    private QTransform fullTransform() {
        AffineTransform dv = baseTransform();
        dv.concatenate(viewTransform());
        QTransform d = new QTransform(dv.getScaleX(), dv.getShearY(), 0, dv.getShearX(), dv.getScaleY(), 0,
                dv.getTranslateX(), dv.getTranslateY(), 1);
        return st.world.multiplied(d);
    }

    private Composite composite() {
        return AlphaComposite.getInstance(st.mode.rule, (float) Math.max(0, Math.min(1, st.opacity)));
    }

    private boolean hint(RenderHint h) {
        return (st.hints & h.value()) != 0;
    }

    private void prepare() {
        g.setTransform(fullAffine());
        g.setComposite(composite());
        g.setClip(null);
        boolean aa = hint(RenderHint.Antialiasing) || hint(RenderHint.HighQualityAntialiasing);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                aa ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, hint(RenderHint.TextAntialiasing)
                ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, hint(RenderHint.SmoothPixmapTransform)
                ? RenderingHints.VALUE_INTERPOLATION_BILINEAR : RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
    }

    // ---- state ----

    public void save() {
        stack.push(st.copy());
    }

    /**
     * A restore without a matching save does nothing silently here. Qt prints an unbalanced
     * save/restore warning.
     */
    public void restore() {
        if (!stack.isEmpty())
            st = stack.pop();
    }

    public QPen pen() {
        return new QPen(st.pen);
    }

    public void setPen(QPen pen) {
        st.pen = pen == null ? QPen.NoPen : new QPen(pen);
    }

    public void setPen(QColor color) {
        st.pen = new QPen(color);
    }

    public void setBrush(QBrush brush) {
        st.brush = brush == null ? new QBrush() : new QBrush(brush);
    }

    public void setBrush(QColor color) {
        st.brush = new QBrush(color);
    }

    public void setBrushOrigin(int x, int y) {
        st.brushOriginX = x;
        st.brushOriginY = y;
    }

    /** The current font, tied to this painter's device so that QFontMetrics(font()) measures as drawn. */
    public QFont font() {
        QFont f = new QFont(st.font);
        f.dpi = isActive() ? deviceDpi() : 0;
        return f;
    }

    public void setFont(QFont font) {
        if (font != null)
            st.font = new QFont(font);
    }

    /** Metrics of the current font on this painter's device. */
    public QFontMetrics fontMetrics() {
        return new QFontMetrics(st.font, isActive() ? deviceDpi() : 96);
    }

    public void setRenderHint(RenderHint hint) {
        setRenderHint(hint, true);
    }

    public void setRenderHint(RenderHint hint, boolean on) {
        if (on)
            st.hints |= hint.value();
        else
            st.hints &= ~hint.value();
    }

    public void setCompositionMode(CompositionMode mode) {
        st.mode = mode;
    }

    public void translate(double dx, double dy) {
        st.world.translate(dx, dy);
    }

    public void rotate(double degrees) {
        st.world.rotate(degrees);
    }

    public void scale(double sx, double sy) {
        st.world.scale(sx, sy);
    }

    public void setTransform(QTransform t) {
        st.world = new QTransform(t);
    }

    public void setViewport(int x, int y, int w, int h) {
        st.viewport = new Rectangle2D.Double(x, y, w, h);
    }

    // ---- shapes ----

    private void fillShape(Shape s, QBrush brush) {
        if (brush == null || brush.isNone())
            return;
        g.setPaint(brush.toPaint(st.brushOriginX, st.brushOriginY));
        g.fill(s);
    }

    private void strokeShape(Shape s) {
        if (st.pen.isNone())
            return;
        g.setPaint(st.pen.color().toAwt());
        g.setStroke(st.pen.toStroke());
        g.draw(s);
    }

    private void shape(Shape s) {
        if (!ready())
            return;
        prepare();
        fillShape(s, st.brush);
        strokeShape(s);
    }

    public void fillRect(int x, int y, int w, int h, QBrush brush) {
        fill(new Rectangle2D.Double(x, y, w, h), brush);
    }

    public void fillRect(int x, int y, int w, int h, QColor color) {
        fill(new Rectangle2D.Double(x, y, w, h), new QBrush(color));
    }

    public void fillRect(QRect r, QBrush brush) {
        fillRect(r.x(), r.y(), r.width(), r.height(), brush);
    }

    public void fillRect(QRect r, QColor color) {
        fillRect(r.x(), r.y(), r.width(), r.height(), new QBrush(color));
    }

    public void fillRect(QRectF r, QBrush brush) {
        fill(new Rectangle2D.Double(r.x(), r.y(), r.width(), r.height()), brush);
    }

    public void fillRect(QRectF r, QColor color) {
        fillRect(r, new QBrush(color));
    }

    private void fill(Shape s, QBrush brush) {
        if (!ready())
            return;
        prepare();
        fillShape(s, brush);
    }

    /** Fills with the background brush (white). */
    public void eraseRect(int x, int y, int w, int h) {
        fill(new Rectangle2D.Double(x, y, w, h), st.background);
    }

    public void drawRect(int x, int y, int w, int h) {
        shape(new Rectangle2D.Double(x, y, w, h));
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        if (!ready())
            return;
        prepare();
        strokeShape(new Line2D.Double(x1, y1, x2, y2));
    }

    public void drawEllipse(int x, int y, int w, int h) {
        shape(new Ellipse2D.Double(x, y, w, h));
    }

    /** Angles in 1/16 degree, counter-clockwise from 3 o'clock. */
    public void drawPie(int x, int y, int w, int h, int startAngle, int spanAngle) {
        shape(new Arc2D.Double(x, y, w, h, startAngle / 16.0, spanAngle / 16.0, Arc2D.PIE));
    }

    /** Roundness in percent (0 = square corners, 99 = fully rounded); the default y roundness is 25. */
    public void drawRoundRect(int x, int y, int w, int h, int xRnd, int yRnd) {
        shape(new RoundRectangle2D.Double(x, y, w, h, w * Math.min(100, xRnd) / 100.0, h * Math.min(100, yRnd) / 100.0));
    }

    public void drawRoundRect(int x, int y, int w, int h, int xRnd) {
        drawRoundRect(x, y, w, h, xRnd, 25);
    }

    /** Corner radii in pixels. */
    public void drawRoundedRect(QRectF r, double xRadius, double yRadius) {
        shape(new RoundRectangle2D.Double(r.x(), r.y(), r.width(), r.height(), 2 * xRadius, 2 * yRadius));
    }

    public void drawRoundedRect(QRect r, double xRadius, double yRadius) {
        shape(new RoundRectangle2D.Double(r.x(), r.y(), r.width(), r.height(), 2 * xRadius, 2 * yRadius));
    }

    // ---- images ----

    public void drawImage(int x, int y, QImage image) {
        if (image != null)
            drawImageArea(x, y, image.width(), image.height(), image, 0, 0, image.width(), image.height());
    }

    public void drawImage(QPoint p, QImage image) {
        drawImage(p.x(), p.y(), image);
    }

    public void drawImage(QPointF p, QImage image) {
        if (image != null)
            drawImageArea(p.x(), p.y(), image.width(), image.height(), image, 0, 0, image.width(), image.height());
    }

    public void drawImage(QRect target, QImage image) {
        if (image != null)
            drawImageArea(target.x(), target.y(), target.width(), target.height(), image, 0, 0, image.width(),
                    image.height());
    }

    public void drawImage(QRectF target, QImage image) {
        if (image != null)
            drawImageArea(target.x(), target.y(), target.width(), target.height(), image, 0, 0, image.width(),
                    image.height());
    }

    public void drawImage(QRect target, QImage image, QRect source) {
        if (image != null)
            drawImageArea(target.x(), target.y(), target.width(), target.height(), image, source.x(), source.y(),
                    source.width(), source.height());
    }

    public void drawImage(QRectF target, QImage image, QRectF source) {
        if (image != null)
            drawImageArea(target.x(), target.y(), target.width(), target.height(), image, source.x(), source.y(),
                    source.width(), source.height());
    }

    public void drawPixmap(int x, int y, QPixmap pixmap) {
        if (pixmap != null)
            drawImage(x, y, pixmap.image);
    }

    public void drawPixmap(QRect target, QPixmap pixmap) {
        if (pixmap != null)
            drawImage(target, pixmap.image);
    }

    /** Draws the source area (sx, sy, sw, sh; non-positive sizes mean "to the edge") scaled into the target. */
    private void drawImageArea(double tx, double ty, double tw, double th, QImage image, double sx, double sy,
            double sw, double sh) {
        if (image.isNull() || !ready())
            return;
        if (sw <= 0)
            sw = image.width() - sx;
        if (sh <= 0)
            sh = image.height() - sy;
        if (tw <= 0 || th <= 0 || sw <= 0 || sh <= 0)
            return;
        // clip the source area to the image
        double cx0 = Math.max(0, sx), cy0 = Math.max(0, sy);
        double cx1 = Math.min(image.width(), sx + sw), cy1 = Math.min(image.height(), sy + sh);
        if (cx1 <= cx0 || cy1 <= cy0)
            return;
        double fx = tw / sw, fy = th / sh;
        tx += (cx0 - sx) * fx;
        ty += (cy0 - sy) * fy;
        int ix0 = (int) Math.floor(cx0), iy0 = (int) Math.floor(cy0);
        int ix1 = (int) Math.ceil(cx1), iy1 = (int) Math.ceil(cy1);
        BufferedImage src = image.toBufferedImage();
        if (ix0 != 0 || iy0 != 0 || ix1 != src.getWidth() || iy1 != src.getHeight())
            src = src.getSubimage(ix0, iy0, ix1 - ix0, iy1 - iy0);
        // source pixels -> logical -> surface
        QTransform place = new QTransform(fx, 0, 0, 0, fy, 0, tx - (cx0 - ix0) * fx, ty - (cy0 - iy0) * fy, 1);
        QTransform t = place.multiplied(fullTransform());
        prepare();
        if (t.isAffine()) {
            g.setTransform(new AffineTransform());
            g.drawImage(src, t.toAffine(), null);
        } else {
            QImage.paintTransformed(surface, src, t, hint(RenderHint.SmoothPixmapTransform), composite(), 1f, null);
        }
    }

    // ---- text ----

    /** Draws the text with its baseline starting at (x, y), in the pen colour. */
    public void drawText(int x, int y, String text) {
        drawText((double) x, (double) y, text);
    }

    private void drawText(double x, double y, String text) {
        if (text == null || text.isEmpty() || st.pen.isNone() || !ready())
            return;
        prepare();
        g.setFont(st.font.toAwt(deviceDpi()));
        g.setPaint(st.pen.color().toAwt());
        g.drawString(text, (float) x, (float) y);
    }

    /** Lays the text out in the rectangle with the option's alignment and wrap mode ('\n' starts a line). */
    public void drawText(QRectF r, String text, QTextOption option) {
        // Every wrap mode except NoWrap breaks lines at spaces here. In Qt, WrapAnywhere may also
        // break inside a word, and ManualWrap does not wrap on its own.
        QTextOption o = option == null ? new QTextOption() : option;
        layoutText(r.x(), r.y(), r.width(), r.height(), text, o.alignmentValue(), o.wrapMode() != QTextOption.WrapMode.NoWrap);
    }

    /** Flags are Qt.AlignmentFlag values, plus Qt.TextFlag.TextWordWrap (0x1000). */
    public void drawText(QRect r, int flags, String text) {
        // Only AlignRight, AlignHCenter, AlignBottom, AlignVCenter and TextWordWrap have an effect
        // here. Qt also honours other flags such as TextSingleLine, TextExpandTabs, AlignJustify
        // and TextDontClip. Overflowing text is clipped here even when TextDontClip is set.
        layoutText(r.x(), r.y(), r.width(), r.height(), text, flags, (flags & 0x1000) != 0);
    }

    private void layoutText(double x, double y, double w, double h, String text, int align, boolean wrap) {
        if (text == null || text.isEmpty() || st.pen.isNone() || !ready())
            return;
        prepare();
        Font f = st.font.toAwt(deviceDpi());
        java.awt.FontMetrics fm = g.getFontMetrics(f);
        List<String> lines = new ArrayList<String>();
        for (String para : text.split("\n", -1)) {
            if (!wrap || w <= 0) {
                lines.add(para);
                continue;
            }
            String line = "";
            for (String word : para.split("(?<= )")) {
                String candidate = line + word;
                if (!line.isEmpty() && fm.getStringBounds(candidate.replaceAll(" +$", ""), g).getWidth() > w) {
                    lines.add(line);
                    line = word;
                } else
                    line = candidate;
            }
            lines.add(line);
        }
        double lineH = fm.getAscent() + fm.getDescent() + fm.getLeading();
        double total = lines.size() * lineH - fm.getLeading();
        double top;
        if ((align & 0x40) != 0)
            top = y + h - total;
        else if ((align & 0x80) != 0)
            top = y + (h - total) / 2;
        else
            top = y;
        double maxW = 0;
        for (String l : lines)
            maxW = Math.max(maxW, fm.getStringBounds(l, g).getWidth());
        if (total > h || maxW > w)
            g.clip(new Rectangle2D.Double(x, y, w, h));
        g.setFont(f);
        g.setPaint(st.pen.color().toAwt());
        double base = top + fm.getAscent();
        for (String l : lines) {
            String shown = wrap ? l.replaceAll(" +$", "") : l;
            double lw = fm.getStringBounds(shown, g).getWidth();
            double lx;
            if ((align & 0x02) != 0)
                lx = x + w - lw;
            else if ((align & 0x04) != 0)
                lx = x + (w - lw) / 2;
            else
                lx = x;
            if (!shown.isEmpty())
                g.drawString(shown, (float) lx, (float) base);
            base += lineH;
        }
    }
}
