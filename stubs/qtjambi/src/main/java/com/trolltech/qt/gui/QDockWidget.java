// Stand-in for Qt Jambi 4 (served nowhere): a dockable panel holding one widget and an optional title bar widget.
package com.trolltech.qt.gui;

import com.trolltech.qt.QFlags;
import com.trolltech.qt.QtEnumerator;

/**
 * Only keeps the widget, title bar widget and feature flags; unlike Qt, it never docks or floats,
 * and setFeatures emits no featuresChanged signal.
 */
public class QDockWidget extends QWidget {
    public enum DockWidgetFeature implements QtEnumerator {
        NoDockWidgetFeatures(0), DockWidgetClosable(1), DockWidgetMovable(2), DockWidgetFloatable(4);

        private final int v;

        DockWidgetFeature(int v) {
            this.v = v;
        }

        public int value() {
            return v;
        }

        public static DockWidgetFeatures createQFlags(DockWidgetFeature... features) {
            return new DockWidgetFeatures(features);
        }
    }

    public static final class DockWidgetFeatures extends QFlags<DockWidgetFeature> {
        public DockWidgetFeatures(DockWidgetFeature... features) {
            super(features);
        }

        public DockWidgetFeatures(int value) {
            super(value);
        }
    }

    private QWidget widget, titleBarWidget;
    private DockWidgetFeatures features = new DockWidgetFeatures(7);

    public QDockWidget() {
        this((QWidget) null);
    }

    public QDockWidget(QWidget parent) {
        super(parent);
    }

    public void setWidget(QWidget w) {
        widget = w;
        if (w != null)
            w.setParent(this);
    }

    public QWidget widget() {
        return widget;
    }

    public void setTitleBarWidget(QWidget w) {
        titleBarWidget = w;
        if (w != null)
            w.setParent(this);
    }

    public void setFeatures(DockWidgetFeatures features) {
        this.features = new DockWidgetFeatures(features.value());
    }

}
