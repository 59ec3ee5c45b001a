// Stand-in for Qt Jambi 4 (served nowhere): the colours (brushes) a widget uses per colour group and role.
package com.trolltech.qt.gui;

import java.util.EnumMap;
import java.util.Map;

import com.trolltech.qt.QtEnumerator;

/**
 * Holds only the Active and Inactive groups and six roles, while Qt also has a Disabled group and
 * more roles; the default constructor fills in fixed light colours instead of taking the
 * application palette.
 */
public class QPalette {
    public enum ColorGroup implements QtEnumerator {
        Active(0), Inactive(2);

        private final int v;

        ColorGroup(int v) {
            this.v = v;
        }

        public int value() {
            return v;
        }
    }

    public enum ColorRole implements QtEnumerator {
        WindowText(0), Dark(4), Base(9), Window(10), Highlight(12), NoRole(17);

        private final int v;

        ColorRole(int v) {
            this.v = v;
        }

        public int value() {
            return v;
        }
    }

    private final Map<ColorGroup, Map<ColorRole, QBrush>> brushes = new EnumMap<ColorGroup, Map<ColorRole, QBrush>>(ColorGroup.class);

    /** The default (light) palette. */
    public QPalette() {
        for (ColorGroup g : ColorGroup.values()) {
            Map<ColorRole, QBrush> m = new EnumMap<ColorRole, QBrush>(ColorRole.class);
            m.put(ColorRole.WindowText, new QBrush(new QColor(0, 0, 0)));
            m.put(ColorRole.Dark, new QBrush(new QColor(160, 160, 160)));
            m.put(ColorRole.Base, new QBrush(new QColor(255, 255, 255)));
            m.put(ColorRole.Window, new QBrush(new QColor(239, 235, 231)));
            m.put(ColorRole.Highlight, new QBrush(new QColor(48, 140, 198)));
            m.put(ColorRole.NoRole, new QBrush(new QColor(0, 0, 0)));
            brushes.put(g, m);
        }
    }

    public QPalette(QPalette other) {
        for (Map.Entry<ColorGroup, Map<ColorRole, QBrush>> e : other.brushes.entrySet()) {
            Map<ColorRole, QBrush> m = new EnumMap<ColorRole, QBrush>(ColorRole.class);
            for (Map.Entry<ColorRole, QBrush> r : e.getValue().entrySet())
                m.put(r.getKey(), new QBrush(r.getValue()));
            brushes.put(e.getKey(), m);
        }
    }

    public void setColor(ColorGroup group, ColorRole role, QColor color) {
        brushes.get(group).put(role, new QBrush(color));
    }

    /** Sets the brush in every group. */
    public void setBrush(ColorRole role, QBrush brush) {
        for (ColorGroup g : ColorGroup.values())
            brushes.get(g).put(role, new QBrush(brush));
    }

    public QBrush brush(ColorGroup group, ColorRole role) {
        return brushes.get(group).get(role);
    }

    /** The colour of the role in the active group. */
    public QColor color(ColorRole role) {
        return brush(ColorGroup.Active, role).color();
    }

    public QBrush base() {
        return brush(ColorGroup.Active, ColorRole.Base);
    }
}
