// Stand-in for Qt Jambi 4 (served nowhere): a font description (family, point or pixel size, bold, italic, strike-out), rendered with java.awt fonts.
package com.trolltech.qt.gui;

import java.awt.Font;
import java.awt.font.TextAttribute;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.trolltech.qt.QtEnumerator;

public class QFont {
    public enum StyleStrategy implements QtEnumerator {
        PreferDefault(0x0001), PreferAntialias(0x0080);

        private final int v;

        StyleStrategy(int v) {
            this.v = v;
        }

        public int value() {
            return v;
        }
    }

    private static final Map<String, String> substitutions = new ConcurrentHashMap<String, String>();

    /**
     * Fixed defaults, whereas Qt's QFont() takes the application's default font.
     */
    private String family = "Sans Serif";
    private double pointSize = 9;
    private int pixelSize = -1;
    private boolean bold, italic, underline, strikeOut;
    private StyleStrategy strategy = StyleStrategy.PreferDefault;
    double dpi; // resolution of the paint device the font came from (QPainter.font()); 0 = the screen's

    public QFont() {
    }

    public QFont(String family) {
        this.family = family;
    }

    public QFont(String family, int pointSize) {
        this.family = family;
        if (pointSize > 0)
            this.pointSize = pointSize;
    }

    QFont(QFont o) {
        family = o.family;
        pointSize = o.pointSize;
        pixelSize = o.pixelSize;
        bold = o.bold;
        italic = o.italic;
        underline = o.underline;
        strikeOut = o.strikeOut;
        strategy = o.strategy;
        dpi = o.dpi;
    }

    public static void insertSubstitution(String familyName, String substituteName) {
        substitutions.put(familyName.toLowerCase(), substituteName);
    }

    public void setFamily(String family) {
        this.family = family;
    }

    /** -1 when the size was given in pixels. */
    public int pointSize() {
        return pixelSize > 0 ? -1 : (int) Math.round(pointSize);
    }

    public void setPointSize(int size) {
        if (size <= 0)
            return;
        pointSize = size;
        pixelSize = -1;
    }

    public void setPixelSize(int size) {
        if (size <= 0)
            return;
        pixelSize = size;
    }

    public void setBold(boolean b) {
        bold = b;
    }

    public void setStrikeOut(boolean b) {
        strikeOut = b;
    }

    public void setStyleStrategy(StyleStrategy s) {
        strategy = s;
    }

    /**
     * Reads Qt's description "family,pointSize,pixelSize,styleHint,weight,style,underline,strikeOut,fixedPitch,rawMode";
     * returns false (font unchanged) when the text is not such a description.
     */
    public boolean fromString(String descrip) {
        if (descrip == null)
            return false;
        String[] p = descrip.split(",");
        if (p.length < 2 || p[0].trim().isEmpty())
            return false;
        try {
            double pt = Double.parseDouble(p[1].trim());
            int px = p.length > 2 ? Integer.parseInt(p[2].trim()) : -1;
            int weight = p.length > 4 ? Integer.parseInt(p[4].trim()) : 50;
            family = p[0].trim();
            if (pt > 0) {
                pointSize = pt;
                pixelSize = -1;
            } else if (px > 0) {
                pixelSize = px;
            }
            // Only a bold flag survives, so toString writes weight 63 back as 75 and weight 40 as
            // 50; Qt keeps the exact weight.
            bold = weight >= 63;
            italic = p.length > 5 && !"0".equals(p[5].trim());
            underline = p.length > 6 && !"0".equals(p[6].trim());
            strikeOut = p.length > 7 && !"0".equals(p[7].trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public String toString() {
        // The style hint is always written as 5, and fixed pitch and raw mode as 0, since this
        // stub keeps none of them; Qt writes the font's own values.
        String pt = pixelSize > 0 ? "-1" : (pointSize == Math.rint(pointSize) ? String.valueOf((int) pointSize) : String.valueOf(pointSize));
        return family + "," + pt + "," + pixelSize + ",5," + (bold ? 75 : 50) + "," + (italic ? 1 : 0) + ","
                + (underline ? 1 : 0) + "," + (strikeOut ? 1 : 0) + ",0,0";
    }

    /** The size in device pixels on a device of the given resolution. */
    double pixelSizeAt(double dpi) {
        return pixelSize > 0 ? pixelSize : pointSize * dpi / 72.0;
    }

    /** The java.awt font for a device of the given resolution (dots per inch). */
    Font toAwt(double dpi) {
        String fam = substitutions.getOrDefault(family.toLowerCase(), family);
        String lower = fam.toLowerCase();
        if (lower.equals("sans serif") || lower.equals("sans") || lower.equals("helvetica") || lower.equals("arial"))
            fam = Font.SANS_SERIF;
        else if (lower.equals("serif") || lower.startsWith("times"))
            fam = Font.SERIF;
        else if (lower.equals("monospace") || lower.startsWith("courier"))
            fam = Font.MONOSPACED;
        Map<TextAttribute, Object> attrs = new HashMap<TextAttribute, Object>();
        attrs.put(TextAttribute.FAMILY, fam);
        attrs.put(TextAttribute.SIZE, (float) pixelSizeAt(dpi));
        attrs.put(TextAttribute.WEIGHT, bold ? TextAttribute.WEIGHT_BOLD : TextAttribute.WEIGHT_REGULAR);
        attrs.put(TextAttribute.POSTURE, italic ? TextAttribute.POSTURE_OBLIQUE : TextAttribute.POSTURE_REGULAR);
        if (strikeOut)
            attrs.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
        if (underline)
            attrs.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
        return new Font(attrs);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof QFont && toString().equals(o.toString()) && ((QFont) o).strategy == strategy;
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }
}
