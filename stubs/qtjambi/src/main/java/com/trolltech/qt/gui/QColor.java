// Stand-in for Qt Jambi 4 (served nowhere): an RGBA colour value.
package com.trolltech.qt.gui;

public class QColor {
    public static final QColor white = new QColor(255, 255, 255);
    public static final QColor black = new QColor(0, 0, 0);
    public static final QColor red = new QColor(255, 0, 0);
    public static final QColor darkGray = new QColor(128, 128, 128);
    public static final QColor lightGray = new QColor(192, 192, 192);
    public static final QColor transparent = new QColor(0, 0, 0, 0);

    private int argb;
    private boolean valid;

    public QColor() {
        argb = 0xff000000;
    }

    public QColor(int r, int g, int b) {
        this(r, g, b, 255);
    }

    public QColor(int r, int g, int b, int a) {
        // Components outside 0..255 are clamped and the colour stays valid, so (300, -5, 0) gives
        // opaque red; Qt 4 instead warns and makes the colour invalid.
        argb = (clamp(a) << 24) | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
        valid = true;
    }

    /** From a QRgb value; the alpha component is ignored and the colour is opaque. */
    public QColor(int rgb) {
        argb = 0xff000000 | rgb;
        valid = true;
    }

    public QColor(QColor other) {
        argb = other.argb;
        valid = other.valid;
    }

    /** Named colours "#rrggbb", "#aarrggbb", "#rgb" and a few SVG names. */
    public QColor(String name) {
        setNamedColor(name);
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : v > 255 ? 255 : v;
    }

    public static QColor fromRgb(int r, int g, int b) {
        return new QColor(r, g, b);
    }

    public static QColor fromRgb(int r, int g, int b, int a) {
        return new QColor(r, g, b, a);
    }

    public static QColor fromRgbF(double r, double g, double b, double a) {
        // Values outside 0..1 end up clamped by the constructor, where Qt 4 warns and returns an
        // invalid colour.
        return new QColor((int) Math.round(r * 255), (int) Math.round(g * 255), (int) Math.round(b * 255),
                (int) Math.round(a * 255));
    }

    private void setNamedColor(String name) {
        valid = false;
        argb = 0xff000000;
        if (name == null)
            return;
        String n = name.trim().toLowerCase();
        try {
            if (n.startsWith("#")) {
                String h = n.substring(1);
                if (h.length() == 3)
                    h = "" + h.charAt(0) + h.charAt(0) + h.charAt(1) + h.charAt(1) + h.charAt(2) + h.charAt(2);
                if (h.length() == 6)
                    argb = 0xff000000 | Integer.parseInt(h, 16);
                else if (h.length() == 8)
                    argb = (int) Long.parseLong(h, 16);
                else
                    return;
                valid = true;
                return;
            }
        } catch (NumberFormatException e) {
            return;
        }
        // Only these names are known here; Qt accepts the whole SVG name list, so other names
        // leave the colour invalid in this stub.
        String[][] names = { { "white", "ffffff" }, { "black", "000000" }, { "red", "ff0000" }, { "green", "008000" },
                { "blue", "0000ff" }, { "yellow", "ffff00" }, { "cyan", "00ffff" }, { "magenta", "ff00ff" },
                { "gray", "808080" }, { "grey", "808080" }, { "darkgray", "a9a9a9" }, { "lightgray", "d3d3d3" },
                { "orange", "ffa500" }, { "lime", "00ff00" }, { "navy", "000080" }, { "silver", "c0c0c0" } };
        for (String[] e : names)
            if (e[0].equals(n)) {
                argb = 0xff000000 | Integer.parseInt(e[1], 16);
                valid = true;
                return;
            }
        if (n.equals("transparent")) {
            argb = 0;
            valid = true;
        }
    }

    public boolean isValid() {
        return valid;
    }

    public int red() {
        return (argb >> 16) & 0xff;
    }

    public int green() {
        return (argb >> 8) & 0xff;
    }

    public int blue() {
        return argb & 0xff;
    }

    public int alpha() {
        return (argb >>> 24) & 0xff;
    }

    /** The colour as a QRgb with the alpha forced to 255, like Qt's rgb(). */
    public int rgb() {
        return argb | 0xff000000;
    }

    public int rgba() {
        return argb;
    }

    /** "#rrggbb". */
    public String name() {
        return String.format("#%06x", argb & 0xffffff);
    }

    public java.awt.Color toAwt() {
        return new java.awt.Color(red(), green(), blue(), alpha());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof QColor && ((QColor) o).argb == argb && ((QColor) o).valid == valid;
    }

    @Override
    public int hashCode() {
        return argb;
    }

    @Override
    public String toString() {
        return "QColor(ARGB " + alpha() + ", " + red() + ", " + green() + ", " + blue() + ")";
    }
}
