// Stand-in for Qt Jambi 4 (served nowhere): the base widget; keeps geometry, visibility, state and children; paint events paint off-screen.
package com.trolltech.qt.gui;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import com.trolltech.qt.core.QEvent;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.core.QPoint;
import com.trolltech.qt.core.QRect;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.core.Qt;

public class QWidget extends QObject implements QPaintDevice {
    private static final int QWIDGETSIZE_MAX = (1 << 24) - 1;
    private static final int WINDOW_BIT = 0x1;
    private static final int STATE_MAXIMIZED = 2, STATE_FULLSCREEN = 4;
    private static final List<QWidget> shownWindows = new ArrayList<QWidget>();

    private int windowFlags;
    private int windowState;
    private int x, y, width = 640, height = 480;
    private int minW, minH, maxW = QWIDGETSIZE_MAX, maxH = QWIDGETSIZE_MAX;
    private boolean pendingResize = true;
    private QSize pendingOldSize = new QSize(-1, -1);
    /** null: never shown or hidden explicitly; TRUE: show(); FALSE: hide(). */
    private Boolean shown;
    private boolean enabled = true;
    private String windowTitle = "", toolTip = "", styleSheet = "";
    private QIcon windowIcon;
    private Qt.WindowModality windowModality;
    private QFont font;
    private QPalette palette;
    private QSizePolicy sizePolicy = new QSizePolicy();
    private QCursor cursor;
    private QLayout layout;
    QLayout ownerLayout;
    private final List<QAction> actions = new ArrayList<QAction>();
    private final EnumSet<Qt.WidgetAttribute> attributes = EnumSet.noneOf(Qt.WidgetAttribute.class);
    private Qt.ContextMenuPolicy contextMenuPolicy;
    private QPalette.ColorRole backgroundRole;
    private boolean autoFillBackground, mouseTracking, acceptDrops;
    private volatile boolean paintPosted;

    public QWidget() {
        this(null, null);
    }

    public QWidget(QWidget parent) {
        this(parent, null);
    }

    public QWidget(QWidget parent, Qt.WindowFlags flags) {
        windowFlags = flags == null ? 0 : flags.value();
        if (parent != null) {
            width = 100;
            height = 30;
            setParent(parent);
        }
    }

    /** The top-level widgets that are shown at the moment. */
    public static List<QWidget> topLevelWidgets() {
        synchronized (shownWindows) {
            return new ArrayList<QWidget>(shownWindows);
        }
    }

    // ---- parent and window ----

    public final QWidget parentWidget() {
        QObject p = parent();
        return p instanceof QWidget ? (QWidget) p : null;
    }

    @Override
    public void setParent(QObject parent) {
        if (parent == parent()) {
            super.setParent(parent);
            return;
        }
        boolean wasVisible = isVisible();
        if (wasVisible && isWindow())
            registerShown(false);
        // Clearing shown makes a child follow its new parent's visibility, so a widget created
        // under or moved to a shown parent becomes visible at once and gets a show event; in Qt,
        // setParent leaves the widget hidden until show() is called, and a child added to an
        // already shown parent is not shown automatically.
        if (shown != Boolean.FALSE)
            shown = null;
        super.setParent(parent);
        if (isWindow() && isVisible())
            registerShown(true);
        if (!wasVisible && isVisible())
            deliverShow(this);
    }

    public void setParent(QWidget parent) {
        setParent((QObject) parent);
    }

    public void setParent(QWidget parent, Qt.WindowFlags flags) {
        windowFlags = flags == null ? 0 : flags.value();
        setParent((QObject) parent);
    }

    public QWidget window() {
        QWidget w = this;
        while (!w.isWindow())
            w = w.parentWidget();
        return w;
    }

    public boolean isWindow() {
        return parentWidget() == null || (windowFlags & WINDOW_BIT) != 0;
    }

    // ---- visibility ----

    public void setVisible(boolean visible) {
        boolean was = isVisible();
        shown = visible;
        if (isWindow())
            registerShown(visible);
        if (!was && isVisible())
            deliverShow(this);
        else if (was && !isVisible())
            deliverHide(this);
    }

    public void show() {
        setVisible(true);
    }

    public void hide() {
        setVisible(false);
    }

    public void showFullScreen() {
        windowState = STATE_FULLSCREEN;
        show();
    }

    public void showNormal() {
        windowState = 0;
        show();
    }

    public boolean isVisible() {
        if (shown == Boolean.FALSE)
            return false;
        if (isWindow())
            return shown == Boolean.TRUE;
        return parentWidget().isVisible();
    }

    /** Hidden explicitly, or a window not shown yet. */
    public boolean isHidden() {
        return shown == Boolean.FALSE || (isWindow() && shown != Boolean.TRUE);
    }

    /** Whether showing ancestor would show this widget: nothing below it, up to a window, is hidden. */
    public boolean isVisibleTo(QWidget ancestor) {
        QWidget w = this;
        while (!w.isHidden() && !w.isWindow() && w.parentWidget() != null && w.parentWidget() != ancestor)
            w = w.parentWidget();
        return !w.isHidden();
    }

    public boolean isFullScreen() {
        return (windowState & STATE_FULLSCREEN) != 0;
    }

    public boolean isMaximized() {
        return (windowState & STATE_MAXIMIZED) != 0;
    }

    private boolean closing;

    /**
     * Asks closeEvent() first; hides the widget when the event stays accepted. A close() called
     * while this widget is already closing returns false at once, as in Qt.
     */
    public boolean close() {
        if (closing)
            return false;
        closing = true;
        try {
            QCloseEvent e = new QCloseEvent();
            closeEvent(e);
            if (!e.isAccepted())
                return false;
            // This only hides the widget: unlike Qt, it is not deleted even when WA_DeleteOnClose
            // has been set, because setAttribute only records attributes in this stub.
            hide();
            // Qt's quitOnLastWindowClosed: no shown top-level window is left.
            if (isWindow() && (parentWidget() == null || !parentWidget().isVisible())) {
                for (QWidget w : topLevelWidgets())
                    if (w.parentWidget() == null)
                        return true;
                QApplication.emitLastWindowClosed();
            }
            return true;
        } finally {
            closing = false;
        }
    }

    private void registerShown(boolean on) {
        synchronized (shownWindows) {
            shownWindows.remove(this);
            if (on)
                shownWindows.add(this);
        }
    }

    private static void deliverHide(QWidget w) {
        w.hideEvent(new QHideEvent());
        for (QObject c : w.children())
            if (c instanceof QWidget && !((QWidget) c).isWindow() && ((QWidget) c).shown != Boolean.FALSE)
                deliverHide((QWidget) c);
    }

    private static void deliverShow(QWidget w) {
        if (w.pendingResize) {
            w.pendingResize = false;
            w.resizeEvent(new QResizeEvent(w.size(), w.pendingOldSize));
        }
        w.showEvent(new QShowEvent());
        w.update();
        for (QObject c : w.children())
            if (c instanceof QWidget && !((QWidget) c).isWindow() && ((QWidget) c).shown != Boolean.FALSE)
                deliverShow((QWidget) c);
    }

    @Override
    public void dispose() {
        registerShown(false);
        if (ownerLayout != null)
            ownerLayout.removeWidget(this);
        super.dispose();
    }

    // ---- geometry ----

    public int x() {
        return x;
    }

    public int y() {
        return y;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public QSize size() {
        return new QSize(width, height);
    }

    public QRect rect() {
        return new QRect(0, 0, width, height);
    }

    public QRect contentsRect() {
        return rect();
    }

    public void move(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void move(QPoint p) {
        move(p.x(), p.y());
    }

    public void resize(QSize s) {
        resize(s.width(), s.height());
    }

    public void resize(int w, int h) {
        w = Math.max(minW, Math.min(maxW, Math.max(0, w)));
        h = Math.max(minH, Math.min(maxH, Math.max(0, h)));
        if (w == width && h == height)
            return;
        QSize old = size();
        width = w;
        height = h;
        if (isVisible()) {
            resizeEvent(new QResizeEvent(size(), old));
        } else if (!pendingResize) {
            pendingResize = true;
            pendingOldSize = old;
        }
    }

    /** Invalid (-1 x -1), as for a Qt widget without a layout; nothing is measured headless. */
    public QSize sizeHint() {
        return new QSize(-1, -1);
    }

    public QSize minimumSizeHint() {
        // This returns the minimum size that was set, unlike Qt, where a widget without a layout
        // returns an invalid size here.
        return new QSize(minW, minH);
    }

    public void adjustSize() {
        QSize hint = sizeHint();
        if (hint.width() > 0 && hint.height() > 0)
            resize(hint);
    }

    public void setMinimumSize(int w, int h) {
        minW = w;
        minH = h;
        resize(Math.max(width, w), Math.max(height, h));
    }

    public void setMinimumSize(QSize s) {
        setMinimumSize(s.width(), s.height());
    }

    public void setMaximumSize(int w, int h) {
        maxW = w;
        maxH = h;
        resize(Math.min(width, w), Math.min(height, h));
    }

    public void setMaximumSize(QSize s) {
        setMaximumSize(s.width(), s.height());
    }

    public void setMinimumWidth(int w) {
        setMinimumSize(w, minH);
    }

    public void setMinimumHeight(int h) {
        setMinimumSize(minW, h);
    }

    public void setMaximumWidth(int w) {
        setMaximumSize(w, maxH);
    }

    public void setMaximumHeight(int h) {
        setMaximumSize(maxW, h);
    }

    public void setFixedWidth(int w) {
        minW = maxW = w;
        resize(w, height);
    }

    public void setFixedSize(int w, int h) {
        minW = maxW = w;
        minH = maxH = h;
        resize(w, h);
    }

    public void setFixedHeight(int h) {
        minH = maxH = h;
        resize(width, h);
    }

    public void setSizePolicy(QSizePolicy policy) {
        sizePolicy = new QSizePolicy(policy.horizontalPolicy(), policy.verticalPolicy());
    }

    public void setSizePolicy(QSizePolicy.Policy horizontal, QSizePolicy.Policy vertical) {
        sizePolicy = new QSizePolicy(horizontal, vertical);
    }

    /** A copy, as in Qt: changing it changes nothing until it is set back. */
    public QSizePolicy sizePolicy() {
        return new QSizePolicy(sizePolicy.horizontalPolicy(), sizePolicy.verticalPolicy());
    }

    // ---- state ----

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** False when disabled itself or through a disabled ancestor (or an unchecked group box). */
    public boolean isEnabled() {
        QWidget p = parentWidget();
        return enabled && (isWindow() || p == null || p.enablesChildren());
    }

    boolean enablesChildren() {
        return isEnabled();
    }

    public void setWindowTitle(String title) {
        windowTitle = title == null ? "" : title;
    }

    public String windowTitle() {
        return windowTitle;
    }

    public void setWindowIcon(QIcon icon) {
        windowIcon = icon;
    }

    public void setWindowModality(Qt.WindowModality modality) {
        windowModality = modality;
    }

    public Qt.WindowModality windowModality() {
        return windowModality;
    }

    public void setToolTip(String tip) {
        toolTip = tip == null ? "" : tip;
    }

    public String toolTip() {
        return toolTip;
    }

    public void setStyleSheet(String sheet) {
        // The sheet is only stored; in Qt it restyles the widget and its children.
        styleSheet = sheet == null ? "" : sheet;
    }

    public void setFont(QFont font) {
        this.font = font;
    }

    public QFont font() {
        if (font != null)
            return font;
        QWidget p = parentWidget();
        return p != null ? p.font() : new QFont();
    }

    public void setPalette(QPalette palette) {
        this.palette = palette == null ? null : new QPalette(palette);
    }

    /** A copy, as in Qt: changing it changes nothing until it is set back. */
    public QPalette palette() {
        if (palette != null)
            return new QPalette(palette);
        QWidget p = parentWidget();
        return p != null ? p.palette() : new QPalette();
    }

    public void setBackgroundRole(QPalette.ColorRole role) {
        backgroundRole = role;
    }

    public void setAutoFillBackground(boolean on) {
        autoFillBackground = on;
    }

    public void setCursor(QCursor cursor) {
        this.cursor = cursor;
    }

    public void setMouseTracking(boolean on) {
        mouseTracking = on;
    }

    public void setAcceptDrops(boolean on) {
        acceptDrops = on;
    }

    public void setAttribute(Qt.WidgetAttribute attribute) {
        attributes.add(attribute);
    }

    public void setContextMenuPolicy(Qt.ContextMenuPolicy policy) {
        contextMenuPolicy = policy;
    }

    /**
     * This does nothing in the stub; in Qt the widget takes keyboard focus when its window is
     * active, and focus events follow.
     */
    public void setFocus() {
    }

    /**
     * Posts one paint event for a visible widget, as Qt does; the event loop delivers it and a
     * QPainter on the widget paints into an off-screen image of its size.
     */
    public void update() {
        if (paintPosted || !isVisible())
            return;
        paintPosted = true;
        QApplication.invokeLater(new Runnable() {
            public void run() {
                paintPosted = false;
                if (nativeId() != 0 && isVisible())
                    paintEvent(new QPaintEvent(rect()));
            }
        });
    }

    // ---- layout and actions ----

    /** Installs the layout and makes its widgets children of this widget; ignored when a layout is set already. */
    public void setLayout(QLayout l) {
        if (l == null || layout != null)
            return;
        QObject old = l.parent();
        if (old instanceof QWidget && old != this) {
            if (((QWidget) old).layout == l)
                ((QWidget) old).layout = null;
        } else if (old != null && old != this) {
            return;
        }
        layout = l;
        l.setParent(this);
        l.reparentWidgets(this);
    }

    public QLayout layout() {
        return layout;
    }

    public void addAction(QAction action) {
        actions.remove(action);
        actions.add(action);
    }

    public void removeAction(QAction action) {
        actions.remove(action);
    }

    public List<QAction> actions() {
        return new ArrayList<QAction>(actions);
    }

    // ---- event handlers (Qt calls them; headless, only show, hide, resize, paint and close happen) ----

    protected void closeEvent(QCloseEvent event) {
        event.accept();
    }

    protected void showEvent(QShowEvent event) {
    }

    protected void hideEvent(QHideEvent event) {
    }

    protected void resizeEvent(QResizeEvent event) {
    }

    protected void paintEvent(QPaintEvent event) {
    }

    protected void leaveEvent(QEvent event) {
    }

    protected void mousePressEvent(QMouseEvent event) {
        event.ignore();
    }

    protected void mouseReleaseEvent(QMouseEvent event) {
        event.ignore();
    }

    protected void mouseMoveEvent(QMouseEvent event) {
        event.ignore();
    }

    protected void mouseDoubleClickEvent(QMouseEvent event) {
        event.ignore();
    }

    protected void keyPressEvent(QKeyEvent event) {
        event.ignore();
    }

    protected void contextMenuEvent(QContextMenuEvent event) {
        event.ignore();
    }

    protected void dragEnterEvent(QDragEnterEvent event) {
    }

    protected void dragMoveEvent(QDragMoveEvent event) {
    }

    protected void dropEvent(QDropEvent event) {
    }
}
