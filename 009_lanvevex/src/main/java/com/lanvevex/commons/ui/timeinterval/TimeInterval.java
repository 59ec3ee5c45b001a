/*
 * Lets the user pick a sub-range of min..max with the mouse, drawn as a bar between two brackets
 * above a tick scale whose labels are durations in seconds. paintEvent stores the drawing
 * rectangle in cr, and the mouse handlers use it for the value-to-pixel mapping, so mouse moves
 * are ignored until the first paint. Hovering sets the selected flags, and a left press turns them
 * into drag flags. Moves while dragging rewrite begin or end, clamp them with setLimits and emit
 * valueChanged. Release or leaving the widget ends the drag.
 */
package com.lanvevex.commons.ui.timeinterval;

import com.lanvevex.commons.collection.MultiScaleGrouping;
import com.lanvevex.commons.util.Util;
import com.trolltech.qt.QSignalEmitter;
import com.trolltech.qt.core.QEvent;
import com.trolltech.qt.core.QRect;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QApplication;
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
	private static final QColor backgroundColor=QColor.lightGray;
	private static final QColor foregroundColor=QColor.darkGray;
	/**
	 * Emitted only for changes made by dragging; setBeginning, setEnd and init do not emit it.
	 */
	public QSignalEmitter.Signal0 valueChanged = new QSignalEmitter.Signal0(this);
	/**
	 * Value units between scale ticks, before paintEvent widens or narrows the step to fit the
	 * labels.
	 */
	private int stepping = 25;
	private int end;
	private int begin;
	private int max;
	private int min = 0;
	/**
	 * Drawing rectangle from the last paint, narrowed by 48 pixels; null until the first paint.
	 */
	private QRect cr;
	private boolean isBeginSelected;
	private boolean isEndSelected;
	private boolean isBeginDragged;
	private boolean isEndDragged;
	private boolean isIntervalSelected;
	private boolean isIntervalDragged;
	/**
	 * X at which the interval drag last moved the interval; the next delta is measured from it.
	 */
	private int originIntervalDragX;
	
	public TimeInterval() {
		max = 100;
		begin=min;
		end=max;
		// Mouse tracking makes mouseMoveEvent fire with no button held, which the hover hit-test
		// needs.
		setMouseTracking(true);
		// The scale labels are drawn with their baseline at y 36.
		setMinimumHeight(40);
	}
	
	@Override public void mouseMoveEvent(QMouseEvent event) {
		if (cr == null) return;
		
		// Without a drag, a move only updates the hover flags and repaints.
		if (!isBeginDragged && !isEndDragged && !isIntervalDragged) {
			// Calculate coordinates
			int beginX = ((cr.width() + cr.x()) * begin) / max;
			int endX = ((cr.width() + cr.x()) * end) / max;
			
			// A bracket is hit within 4 pixels either side. With brackets less than 10 pixels
			// apart both can be selected, and a press then drags both.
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
			// The bar is hit only strictly between the brackets, more than 5 pixels from each, and
			// in the band y 10..18 around the line drawn at y 14.
			if (Math.abs(event.x() - endX) > 5 && Math.abs(event.x() - beginX) > 5
					&& event.x() > beginX && event.x() < endX && event.y() > 9 && event.y() < 19) {
				isIntervalSelected = true;
			} else {
				isIntervalSelected = false;
			}
			update();
			super.mouseMoveEvent(event);
			return;
		}
		if (isBeginDragged) {
			// Reverse of the value-to-pixel mapping. Example: x 100,
			// width 400, x0 0, max 200 gives (100 * 200) / 400 = 50.
			begin = (event.x() * max) / (cr.width() + cr.x());
			setLimits();
			valueChanged.emit();
		}
		if (isEndDragged) {
			end = (event.x() * max) / (cr.width() + cr.x());
			setLimits();
			valueChanged.emit();
		}
		if (isIntervalDragged) {
			if (begin >= min && end <= max) {
				// Example: width 400, x0 0, min 0, max 200 and a 7-pixel move give 1400 / 400 = 3
				// units; the integer division drops the rest.
				int delta = (event.x() - originIntervalDragX) * (max - min)
						/ (cr.width() + cr.x());
				// These two clamps keep the shift from pushing either end past its bound.
				if (end + delta > max) delta = max - end;
				if (begin + delta < min) delta = min - begin;
				// Do not move the interval past either bound
				if (delta > 0 && end == max || delta < 0 && begin == min) {
				} else {
					begin += delta;
					end += delta;
				}
			}
			setLimits();
			// The origin moves only once the motion amounts to at least one unit, so each delta is
			// relative to the last such move, not to the press.
			if ((event.x() - originIntervalDragX) * (max - min) / (cr.width() + cr.x()) != 0) {
				originIntervalDragX = event.x();
			}
			valueChanged.emit();
		}
		update();
		super.mouseMoveEvent(event);
	}

	/**
	 * Clamps begin to min..max-1 and end to min+1..max. If begin then reaches end, end
	 * is put at begin + 4, but not past max.
	 */
	private void setLimits() {
		if (begin <= min) begin = min;
		if (begin >= max - 1) begin = max - 1;
		if (end <= min + 1) end = min + 1;
		if (end > max) end = max;
		// Example with min 0 and max 200: begin dragged to 199, past end 150, stays at 199, and
		// end becomes min(203, 200) = 200.
		if (begin >= end) {
			end = Math.min(begin + 4, max);
		}
	}
	
	@Override public void mousePressEvent(QMouseEvent event) {
		// Only a left press starts a drag; any other button clears the drag flags.
		if (isBeginSelected && event.button().value() ==  Qt.MouseButton.LeftButton.value()) {
			isBeginDragged = true;
		} else {
			isBeginDragged = false;
		}
		if (isEndSelected && event.button().value() ==  Qt.MouseButton.LeftButton.value()) {
			isEndDragged = true;
		} else {
			isEndDragged = false;
		}
		if (isIntervalSelected && event.button().value() ==  Qt.MouseButton.LeftButton.value()) {
			isIntervalDragged = true;
			originIntervalDragX = event.x();
		} else {
			isIntervalDragged = false;
		}
		update();
		super.mousePressEvent(event);
	}
	
	@Override public void mouseReleaseEvent(QMouseEvent event) {
		isBeginDragged = false;
		isEndDragged = false;
		isIntervalDragged = false;
		update();
		super.mouseReleaseEvent(event);
	}
	/**
	 * Clears hover and drag state, so no bracket stays highlighted.
	 */
	@Override public void leaveEvent(QEvent event) {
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
		
		
		QRect cr = contentsRect();
		// Leaves a 48-pixel strip right of the scale, which the last label, drawn starting at its
		// tick, can run into.
		cr.setWidth(cr.width() - 48);
		this.cr = cr;
		painter.fillRect(cr.x(), 8, cr.width()+1, 12, new QBrush(backgroundColor));
		painter.setPen(QColor.black);
		double counter = min;
		// Pixels between ticks that are stepping units apart, using the same mapping as the
		// brackets. Example: width 400, x0 0, max 200 and stepping 25 give 50.
		int steppingX = ((cr.width() + cr.x()) * stepping) / max;
		String time = Util.convertDurationInSecondsToString(0L);
		QFontMetrics fm = new QFontMetrics(painter.font());
		// The width of the zero-seconds label serves as the label width for the fit test.
		int w = fm.width(time);
		double valueStep = stepping;
		// Widen the scale step until the labels fit
		if (steppingX < w + 10) {
			// At most three doublings, so the step grows eightfold at most. Example: steppingX 10
			// with w 30 becomes 20, then 40, which is not below 40, so valueStep ends at four
			// times stepping.
			steppingX *=2;
			valueStep *=2;
			if (steppingX < w + 10) {
				steppingX *=2;
				valueStep *=2;
				if (steppingX < w + 10) {
					steppingX *=2;
					valueStep *=2;
				}
			}
		}
		// This halving can run only when no doubling did, because a doubling starts below w + 10
		// and so ends below 2 * (w + 10).
		if (2*(w+10)<steppingX) {
			steppingX /=2;
			valueStep /=2;
		}
		
		// Labels start at min and rise by valueStep, rounded to whole seconds.
		for (int x = cr.x(); x <= (cr.width() + cr.x()); x += steppingX) {
			drawScale(painter, (int) Math.round(counter), x);
			counter += valueStep;
		}
		
      drawInterval(painter, cr);
      
		painter.end();
	}

	private void drawInterval(QPainter painter, QRect cr) {
		// Calculate coordinates
		int beginX = ((cr.width() + cr.x()) * begin) / max;
		int endX = ((cr.width() + cr.x()) * end) / max;
		
		// save and restore keep this method's pen and render hints from reaching later drawing.
		painter.save();

		QPen pen = new QPen();
		pen.setWidth(3);
		
		if (isBeginSelected) {
			pen.setColor(selectedColor);
		} else {
			pen.setColor(foregroundColor);
		}
		painter.setPen(pen);
		// Brackets and bar are drawn without antialiasing.
		painter.setRenderHint(QPainter.RenderHint.Antialiasing, false);
		// Draw the bracket at begin
		painter.drawLine(beginX , 26, beginX, 0);
		// Serifs 4 pixels long point inward, at y 0 and y 26.
		painter.drawLine(beginX, 0, beginX + 4, 0);
		painter.drawLine(beginX, 26, beginX + 4, 26);
		
		if (isEndSelected) {
			pen.setColor(selectedColor);
		} else {
			pen.setColor(foregroundColor);
		}
		painter.setPen(pen);
		// Draw the bracket at end
		painter.drawLine(endX , 26, endX, 0);
		painter.drawLine(endX, 0, endX - 4, 0);
		painter.drawLine(endX, 26, endX - 4, 26);
		if (isIntervalSelected) {
			pen.setColor(selectedColor);
		} else {
			pen.setColor(foregroundColor);
		}
		// The bar is one pixel wide and runs 3 pixels inside each bracket.
		pen.setWidth(1);
		painter.setPen(pen);
		// Draw interval
		painter.drawLine(beginX + 3, 14, endX - 3, 14);
		painter.setRenderHint(QPainter.RenderHint.Antialiasing, true);
		painter.restore();
	}

	private void drawScale(QPainter painter, int counter, int x) {
			// Tick from y 20 to 24, just below the background band at y 8..19.
			painter.drawLine(x, 20, x, 24);
			painter.drawText(x, 36, Util.convertDurationInSecondsToString(counter));
	}

	public void setStepping(int stepping) {
		this.stepping = stepping;
	}

	/**
	 * Takes the value as given, without setLimits or valueChanged, and repaints.
	 */
	public void setEnd(int end) {
		this.end = end;
		update();
	}

	public void setBeginning(int begin) {
		this.begin = begin;
		update();
	}

	/**
	 * Takes effect at the next paint or mouse move; there is no repaint here.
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
	 * Sets the range to 0..duration and selects all of it.
	 */
	public void init(MultiScaleGrouping grouping) {
		setMinimum(0);
		setMaximum(grouping.duration());
		setBeginning(0);
		setEnd(grouping.duration());
		// Ticks fall every fifth of the duration. A duration below 5 gives a stepping of 1.
		setStepping(Math.max(1, grouping.duration()/5));
	}
	
	/**
	 * Demo with range 0..200 and 50..155 selected.
	 */
	public static void main(String[] args) {
		QApplication.initialize(args);
		TimeInterval ti = new TimeInterval();
		ti.setMinimum(0);
		ti.setMaximum(200);
		ti.setBeginning(50);
		ti.setEnd(155);
		ti.setStepping(25);
		ti.show();
		QApplication.exec();
	}

}
