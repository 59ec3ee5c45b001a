/*
 * A Qt widget for choosing a sub-range [begin, end] of a value range [min, max]: two bracket
 * handles joined by a bar, drawn over a scale labelled as durations. Mouse moves with no drag
 * running only hover-test the handles and the bar. A left-button press turns the hovered part into
 * a drag, and later moves convert the pointer x back into values, clamp them with setLimits and
 * emit valueChanged. Release or leaving the widget ends the drag. paintEvent stores the content
 * rect in cr, which every pixel mapping uses (value * (cr.width() + cr.x()) / max), so mouse moves
 * do nothing until the first paint.
 */
package com.lanvevex.commons.ui.timeinterval;

import com.lanvevex.commons.collection.MultiScaleGrouping;
import com.lanvevex.commons.util.Util;
import com.trolltech.qt.core.QEvent;
import com.trolltech.qt.core.QRect;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QBrush;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QFontMetrics;
import com.trolltech.qt.gui.QMouseEvent;
import com.trolltech.qt.gui.QPaintEvent;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPen;
import com.trolltech.qt.gui.QWidget;

public class TimeInterval extends QWidget {
    private static final QColor selectedColor = QColor.red;
    private static final QColor backgroundColor = QColor.lightGray;
    private static final QColor foregroundColor = QColor.darkGray;

    /**
     * Emitted on each move during a handle or bar drag; setBeginning and setEnd do not emit it.
     */
    public Signal0 valueChanged = new Signal0();

    /**
     * Value distance between scale ticks; paintEvent may double or halve it so the labels fit.
     */
    private int stepping = 25;
    private int end;
    private int begin;
    private int max;
    private int min = 0;

    /**
     * Content rect of the last paint, narrowed by 48 pixels; null until the widget has painted
     * once.
     */
    private QRect cr;
    private boolean isBeginSelected;
    private boolean isEndSelected;
    private boolean isBeginDragged;
    private boolean isEndDragged;
    private boolean isIntervalSelected;
    private boolean isIntervalDragged;
    /**
     * Pointer x from which the next bar-drag delta is measured.
     */
    private int originIntervalDragX;

    public TimeInterval() {
        max = 100;
        begin = min;
        end = max;
        setMouseTracking(true);
        setMinimumHeight(40);
        setToolTip("Select a time interval");
    }

    @Override
    public void mouseMoveEvent(QMouseEvent event) {
        if (cr == null) {
            return;
        }
        if (!isBeginDragged && !isEndDragged && !isIntervalDragged) {
            // Example: with cr.x() 0, width 400 and max 100, a begin of 25 sits at x 100.
            int beginX = (cr.width() + cr.x()) * begin / max;
            int endX = (cr.width() + cr.x()) * end / max;
            if (Math.abs(event.x() - beginX) < 5) {
                isBeginSelected = true;
            } else {
                isBeginSelected = false;
            }
            if (Math.abs(event.x() - endX) < 5) {
                isEndSelected = true;
            } else {
                isEndSelected = false;
            }

            // The bar counts as hovered only strictly between the handles, more than 5 px from
            // both, and with y from 10 to 18, around the bar drawn at y 14.
            if (Math.abs(event.x() - endX) > 5 && Math.abs(event.x() - beginX) > 5 && event.x() > beginX
                    && event.x() < endX && event.y() > 9 && event.y() < 19) {
                isIntervalSelected = true;
            } else {
                isIntervalSelected = false;
            }

            update();
            super.mouseMoveEvent(event);
            return;
        }
        if (isBeginDragged) {
            // The pointer is scaled back to a value, and setLimits then clamps the result.
            begin = event.x() * max / (cr.width() + cr.x());
            setLimits();
            valueChanged.emit();
        }
        if (isEndDragged) {
            end = event.x() * max / (cr.width() + cr.x());
            setLimits();
            valueChanged.emit();
        }
        if (isIntervalDragged) {
            if (begin >= min && end <= max) {
                // Example: width 400, range 0..100, pointer moved 10 px gives delta 10 * 100 / 400
                // = 2; moves under 4 px truncate to 0.
                int delta = (event.x() - originIntervalDragX) * (max - min) / (cr.width() + cr.x());
                // Delta is cut so that neither end leaves [min, max].
                if (end + delta > max) {
                    delta = max - end;
                }
                if (begin + delta < min) {
                    delta = min - begin;
                }

                // With the bar already against an edge, motion toward that edge leaves it in
                // place.
                if ((delta > 0 && end == max) || (delta < 0 && begin == min)) {
                    // do nothing
                } else {
                    begin += delta;
                    end += delta;
                }
            }
            setLimits();

            // The origin advances once the motion amounts to a whole unit, so the next delta is
            // measured from this position.
            if ((event.x() - originIntervalDragX) * (max - min) / (cr.width() + cr.x()) != 0) {
                originIntervalDragX = event.x();
            }

            valueChanged.emit();
        }
        update();
        super.mouseMoveEvent(event);
    }

    /**
     * Clamps begin to [min, max - 1] and end to [min + 1, max]. The last rule runs after that
     * clamping: when begin reaches end, end is set to begin + 4, but no higher than max.
     */
    private void setLimits() {
        if (begin <= min) {
            begin = min;
        }
        if (begin >= max - 1) {
            begin = max - 1;
        }
        if (end <= min + 1) {
            end = min + 1;
        }
        if (end > max) {
            end = max;
        }
        if (begin >= end) {
            end = Math.min(begin + 4, max);
        }
    }

    @Override
    public void mousePressEvent(QMouseEvent event) {
        // Only the left button starts a drag; any other button clears all three drag flags.
        if (isBeginSelected && event.button().value() == Qt.MouseButton.LeftButton.value()) {
            isBeginDragged = true;
        } else {
            isBeginDragged = false;
        }
        if (isEndSelected && event.button().value() == Qt.MouseButton.LeftButton.value()) {
            isEndDragged = true;
        } else {
            isEndDragged = false;
        }
        if (isIntervalSelected && event.button().value() == Qt.MouseButton.LeftButton.value()) {
            isIntervalDragged = true;
            originIntervalDragX = event.x();
        } else {
            isIntervalDragged = false;
        }
        update();
        super.mousePressEvent(event);
    }

    @Override
    public void mouseReleaseEvent(QMouseEvent event) {
        // Drags end but hover flags stay, so the highlight remains until the next move re-tests
        // it.
        isBeginDragged = false;
        isEndDragged = false;
        isIntervalDragged = false;
        update();

        super.mouseReleaseEvent(event);
    }

    @Override
    public void leaveEvent(QEvent event) {
        isBeginDragged = false;
        isEndDragged = false;
        isIntervalDragged = false;
        isBeginSelected = false;
        isEndSelected = false;
        isIntervalSelected = false;
        update();
    }

    public void paintEvent(QPaintEvent event) {
        QPainter painter = new QPainter(this);
        painter.setRenderHint(QPainter.RenderHint.SmoothPixmapTransform, true);
        painter.setRenderHint(QPainter.RenderHint.TextAntialiasing, true);
        painter.setRenderHint(QPainter.RenderHint.HighQualityAntialiasing, true);
        painter.setRenderHint(QPainter.RenderHint.Antialiasing, true);

        // Leaves 48 px to the right of the scale, and keeps the rect for the mouse handlers.
        QRect cr = contentsRect();
        cr.setWidth(cr.width() - 48);
        this.cr = cr;

        painter.fillRect(cr.x(), 8, cr.width() + 1, 12, new QBrush(backgroundColor));
        painter.setPen(QColor.black);

        // Pixels per stepping value, at least 1. Example: width 400, max 100, stepping 25 gives
        // 100 px.
        int steppingX = Math.max(1, (cr.width() + cr.x()) * stepping / max);
        double steppingValue = stepping;
        // The width of the label for 0 stands in for every label's width; ticks need w + 10 px
        // between them.
        String time = Util.convertDurationInSecondsToString(0);
        QFontMetrics fm = new QFontMetrics(painter.font());
        int w = fm.width(time);
        // Spacing doubles at most three times (8x). Example: w 40 needs 50 px; 20 becomes 40, then
        // 80, and 80 is not above 2 * 50, so it stays at 80 px for 100 value units.
        if (steppingX < (w + 10)) {
            steppingX *= 2;
            steppingValue *= 2;
            if (steppingX < (w + 10)) {
                steppingX *= 2;
                steppingValue *= 2;
                if (steppingX < (w + 10)) {
                    steppingX *= 2;
                    steppingValue *= 2;
                }
            }
        }
        if (2 * (w + 10) < steppingX) {
            steppingX /= 2;
            steppingValue /= 2;
        }
        double counter = min;
        // Ticks run from the left edge to cr.width() + cr.x(), with labels counted up from min and
        // rounded.
        for (int x = cr.x(); x <= cr.width() + cr.x(); x += steppingX) {
            drawScale(painter, (int) Math.round(counter), x);
            counter += steppingValue;
        }

        drawInterval(painter, cr);

        painter.end();
    }

    private void drawInterval(QPainter painter, QRect cr) {
        int beginX = (cr.width() + cr.x()) * begin / max;
        int endX = (cr.width() + cr.x()) * end / max;

        painter.save();
        QPen pen = new QPen();
        pen.setWidth(3);

        if (isBeginSelected) {
            pen.setColor(selectedColor);
        } else {
            pen.setColor(foregroundColor);
        }

        painter.setPen(pen);
        // The handle lines are drawn without antialiasing; it is switched back on before restore.
        painter.setRenderHint(QPainter.RenderHint.Antialiasing, false);
        // Begin bracket: a vertical line from y 0 to 26 with short arms pointing right; the end
        // bracket's arms point left.
        painter.drawLine(beginX, 26, beginX, 0);
        painter.drawLine(beginX, 0, beginX + 4, 0);
        painter.drawLine(beginX, 26, beginX + 4, 26);

        if (isEndSelected) {
            pen.setColor(selectedColor);
        } else {
            pen.setColor(foregroundColor);
        }
        painter.setPen(pen);
        painter.drawLine(endX, 26, endX, 0);
        painter.drawLine(endX, 0, endX - 4, 0);
        painter.drawLine(endX, 26, endX - 4, 26);

        if (isIntervalSelected) {
            pen.setColor(selectedColor);
        } else {
            pen.setColor(foregroundColor);
        }
        pen.setWidth(1);
        painter.setPen(pen);
        // The bar is inset 3 px from each handle.
        painter.drawLine(beginX + 3, 14, endX - 3, 14);
        painter.setRenderHint(QPainter.RenderHint.Antialiasing, true);

        painter.restore();
    }

    private void drawScale(QPainter painter, int counter, int x) {
        // Tick mark just below the band at y 8 to 20, with its label baseline at y 36.
        painter.drawLine(x, 20, x, 24);
        painter.drawText(x, 36, Util.convertDurationInSecondsToString(counter));
    }

    /**
     * setStepping, setMaximum and setMinimum do not repaint; setEnd and setBeginning repaint but
     * neither clamp nor emit valueChanged.
     */
    public void setStepping(int stepping) {
        this.stepping = stepping;
    }

    public void setEnd(int end) {
        this.end = end;
        update();
    }

    public void setBeginning(int begin) {
        this.begin = begin;
        update();
    }

    /**
     * max divides every value-to-pixel mapping and the tick spacing, so it must be non-zero before
     * painting.
     */
    public void setMaximum(int max) {
        this.max = max;
    }

    public void setMinimum(int min) {
        this.min = min;
    }

    public int begin() {
        return begin;
    }

    public int end() {
        return end;
    }

    public int maximum() {
        return max;
    }

    /**
     * Selects the whole range 0..duration with five scale steps; for example a duration of 300
     * gives a stepping of 60.
     */
    public void init(MultiScaleGrouping grouping) {
        setMinimum(0);
        setMaximum(grouping.duration());
        setBeginning(0);
        setEnd(grouping.duration());
        setStepping(grouping.duration() / 5);
    }
}
