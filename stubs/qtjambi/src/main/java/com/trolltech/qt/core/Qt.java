// Stand-in for Qt Jambi 4 (served nowhere): the Qt namespace with its enums, flag sets and item roles, using Qt's integer values.
package com.trolltech.qt.core;

import com.trolltech.qt.QFlags;
import com.trolltech.qt.QtEnumerator;

public final class Qt {
    private Qt() {
    }

    /**
     * Qt's AlignAbsolute (0x10) is absent, and so are the masks AlignHorizontal_Mask and
     * AlignVertical_Mask.
     */
    public enum AlignmentFlag implements QtEnumerator {
        AlignLeft(0x1), AlignRight(0x2), AlignHCenter(0x4), AlignJustify(0x8),
        AlignTop(0x20), AlignBottom(0x40), AlignVCenter(0x80), AlignCenter(0x84);
        private final int v;
        AlignmentFlag(int v) { this.v = v; }
        public int value() { return v; }
    }

    public static final class Alignment extends QFlags<AlignmentFlag> {
        public Alignment(AlignmentFlag... flags) { super(flags); }
        public Alignment(int value) { super(value); }
    }

    public enum AspectRatioMode implements QtEnumerator {
        IgnoreAspectRatio(0), KeepAspectRatio(1), KeepAspectRatioByExpanding(2);
        private final int v;
        AspectRatioMode(int v) { this.v = v; }
        public int value() { return v; }
    }

    public enum TransformationMode implements QtEnumerator {
        FastTransformation(0), SmoothTransformation(1);
        private final int v;
        TransformationMode(int v) { this.v = v; }
        public int value() { return v; }
    }

    public enum BrushStyle implements QtEnumerator {
        NoBrush(0), SolidPattern(1), Dense1Pattern(2), Dense2Pattern(3), Dense3Pattern(4), Dense4Pattern(5),
        Dense5Pattern(6), Dense6Pattern(7), Dense7Pattern(8), HorPattern(9), VerPattern(10), CrossPattern(11),
        BDiagPattern(12), FDiagPattern(13), DiagCrossPattern(14), LinearGradientPattern(15),
        RadialGradientPattern(16), ConicalGradientPattern(17), TexturePattern(24);
        private final int v;
        BrushStyle(int v) { this.v = v; }
        public int value() { return v; }
    }

    public enum CheckState implements QtEnumerator {
        Unchecked(0), PartiallyChecked(1), Checked(2);
        private final int v;
        CheckState(int v) { this.v = v; }
        public int value() { return v; }
    }

    public enum ContextMenuPolicy implements QtEnumerator {
        NoContextMenu(0), DefaultContextMenu(1), ActionsContextMenu(2), CustomContextMenu(3), PreventContextMenu(4);
        private final int v;
        ContextMenuPolicy(int v) { this.v = v; }
        public int value() { return v; }
    }

    /**
     * Qt's drag cursors (DragCopyCursor, DragMoveCursor, DragLinkCursor) and BitmapCursor (24)
     * have no constant here.
     */
    public enum CursorShape implements QtEnumerator {
        ArrowCursor(0), UpArrowCursor(1), CrossCursor(2), WaitCursor(3), IBeamCursor(4), SizeVerCursor(5),
        SizeHorCursor(6), SizeBDiagCursor(7), SizeFDiagCursor(8), SizeAllCursor(9), BlankCursor(10),
        SplitVCursor(11), SplitHCursor(12), PointingHandCursor(13), ForbiddenCursor(14), WhatsThisCursor(15),
        BusyCursor(16), OpenHandCursor(17), ClosedHandCursor(18);
        private final int v;
        CursorShape(int v) { this.v = v; }
        public int value() { return v; }
    }

    public enum DockWidgetArea implements QtEnumerator {
        NoDockWidgetArea(0), LeftDockWidgetArea(0x1), RightDockWidgetArea(0x2), TopDockWidgetArea(0x4),
        BottomDockWidgetArea(0x8), AllDockWidgetAreas(0xf);
        private final int v;
        DockWidgetArea(int v) { this.v = v; }
        public int value() { return v; }

        public static DockWidgetArea resolve(int value) {
            for (DockWidgetArea a : values())
                if (a.v == value)
                    return a;
            throw new IllegalArgumentException("no Qt.DockWidgetArea with value " + value);
        }
    }

    public static final class DockWidgetAreas extends QFlags<DockWidgetArea> {
        public DockWidgetAreas(DockWidgetArea... flags) { super(flags); }
        public DockWidgetAreas(int value) { super(value); }
    }

    public enum DropAction implements QtEnumerator {
        IgnoreAction(0), CopyAction(0x1), MoveAction(0x2), LinkAction(0x4), ActionMask(0xff), TargetMoveAction(0x8002);
        private final int v;
        DropAction(int v) { this.v = v; }
        public int value() { return v; }
    }

    public static final class DropActions extends QFlags<DropAction> {
        public DropActions(DropAction... flags) { super(flags); }
        public DropActions(int value) { super(value); }
    }

    /** Item data roles are plain ints in Qt Jambi, compared with ==. */
    public static final class ItemDataRole {
        private ItemDataRole() {
        }

        public static final int DisplayRole = 0;
        public static final int DecorationRole = 1;
        public static final int EditRole = 2;
        public static final int ToolTipRole = 3;
        public static final int StatusTipRole = 4;
        public static final int WhatsThisRole = 5;
        public static final int FontRole = 6;
        public static final int TextAlignmentRole = 7;
        public static final int BackgroundRole = 8;
        public static final int ForegroundRole = 9;
        public static final int CheckStateRole = 10;
        /**
         * Qt's AccessibleTextRole (11) and AccessibleDescriptionRole (12) are absent, which is why
         * the values jump from 10 to 13.
         */
        public static final int SizeHintRole = 13;
        public static final int UserRole = 32;
    }

    public enum ItemFlag implements QtEnumerator {
        NoItemFlags(0), ItemIsSelectable(1), ItemIsEditable(2), ItemIsDragEnabled(4), ItemIsDropEnabled(8),
        ItemIsUserCheckable(16), ItemIsEnabled(32), ItemIsTristate(64);
        private final int v;
        ItemFlag(int v) { this.v = v; }
        public int value() { return v; }
    }

    public static final class ItemFlags extends QFlags<ItemFlag> {
        public ItemFlags(ItemFlag... flags) { super(flags); }
        public ItemFlags(int value) { super(value); }
    }

    /**
     * Only some of Qt's keys are listed. Qt also has Key_Backtab (0x01000002), Key_Insert
     * (0x01000006), letters, digits and function keys, which this enum cannot express.
     */
    public enum Key implements QtEnumerator {
        Key_Space(0x20), Key_Plus(0x2b), Key_Minus(0x2d),
        Key_Escape(0x01000000), Key_Tab(0x01000001), Key_Backspace(0x01000003), Key_Return(0x01000004),
        Key_Enter(0x01000005), Key_Delete(0x01000007), Key_Home(0x01000010), Key_End(0x01000011),
        Key_Left(0x01000012), Key_Up(0x01000013), Key_Right(0x01000014), Key_Down(0x01000015),
        Key_PageUp(0x01000016), Key_PageDown(0x01000017);
        private final int v;
        Key(int v) { this.v = v; }
        public int value() { return v; }
    }

    /**
     * Qt's GroupSwitchModifier (0x40000000) and KeyboardModifierMask have no constant here.
     */
    public enum KeyboardModifier implements QtEnumerator {
        NoModifier(0), ShiftModifier(0x02000000), ControlModifier(0x04000000), AltModifier(0x08000000),
        MetaModifier(0x10000000), KeypadModifier(0x20000000);
        private final int v;
        KeyboardModifier(int v) { this.v = v; }
        public int value() { return v; }
    }

    public static final class KeyboardModifiers extends QFlags<KeyboardModifier> {
        public KeyboardModifiers(KeyboardModifier... flags) { super(flags); }
        public KeyboardModifiers(int value) { super(value); }
    }

    public enum MaskMode implements QtEnumerator {
        MaskInColor(0), MaskOutColor(1);
        private final int v;
        MaskMode(int v) { this.v = v; }
        public int value() { return v; }
    }

    public enum MouseButton implements QtEnumerator {
        NoButton(0), LeftButton(0x1), RightButton(0x2), MidButton(0x4), XButton1(0x8), XButton2(0x10);
        private final int v;
        MouseButton(int v) { this.v = v; }
        public int value() { return v; }
    }

    public static final class MouseButtons extends QFlags<MouseButton> {
        public MouseButtons(MouseButton... flags) { super(flags); }
        public MouseButtons(int value) { super(value); }
    }

    public enum Orientation implements QtEnumerator {
        Horizontal(0x1), Vertical(0x2);
        private final int v;
        Orientation(int v) { this.v = v; }
        public int value() { return v; }
    }

    public enum ScrollBarPolicy implements QtEnumerator {
        ScrollBarAsNeeded(0), ScrollBarAlwaysOff(1), ScrollBarAlwaysOn(2);
        private final int v;
        ScrollBarPolicy(int v) { this.v = v; }
        public int value() { return v; }
    }

    public enum TextInteractionFlag implements QtEnumerator {
        NoTextInteraction(0), TextSelectableByMouse(1), TextSelectableByKeyboard(2), LinksAccessibleByMouse(4),
        LinksAccessibleByKeyboard(8), TextEditable(16), TextEditorInteraction(1 | 2 | 16),
        TextBrowserInteraction(1 | 4 | 8);
        private final int v;
        TextInteractionFlag(int v) { this.v = v; }
        public int value() { return v; }
    }

    public static final class TextInteractionFlags extends QFlags<TextInteractionFlag> {
        public TextInteractionFlags(TextInteractionFlag... flags) { super(flags); }
        public TextInteractionFlags(int value) { super(value); }
    }

    /**
     * There is a single attribute here. Qt's WidgetAttribute has many more, such as
     * WA_DeleteOnClose.
     */
    public enum WidgetAttribute implements QtEnumerator {
        WA_MacBrushedMetal(46);
        private final int v;
        WidgetAttribute(int v) { this.v = v; }
        public int value() { return v; }
    }

    /**
     * Only part of Qt's window types and hints are listed. Qt also has
     * WindowContextHelpButtonHint, X11BypassWindowManagerHint and WindowType_Mask, among others.
     */
    public enum WindowType implements QtEnumerator {
        Widget(0), Window(0x1), Dialog(0x3), Sheet(0x5), Drawer(0x7), Popup(0x9), Tool(0xb), ToolTip(0xd),
        SplashScreen(0xf), Desktop(0x11), SubWindow(0x12), FramelessWindowHint(0x800), WindowTitleHint(0x1000),
        WindowSystemMenuHint(0x2000), WindowMinimizeButtonHint(0x4000), WindowMaximizeButtonHint(0x8000),
        WindowStaysOnTopHint(0x40000), CustomizeWindowHint(0x02000000), WindowCloseButtonHint(0x08000000);
        private final int v;
        WindowType(int v) { this.v = v; }
        public int value() { return v; }
    }

    public static final class WindowFlags extends QFlags<WindowType> {
        public WindowFlags(WindowType... flags) { super(flags); }
        public WindowFlags(int value) { super(value); }
    }

    public enum WindowModality implements QtEnumerator {
        NonModal(0), WindowModal(1), ApplicationModal(2);
        private final int v;
        WindowModality(int v) { this.v = v; }
        public int value() { return v; }
    }
}
