/*
 * Draws a time scale under a grey band, with an interval whose begin handle, end handle or whole
 * bar can be dragged. Values map to pixels as value * (cr.width + cr.x) / max, where cr is the
 * contents rect that paintEvent narrows and stores, so mouse moves do nothing before the first
 * paint. Hovering sets the Selected flags and a left press turns them into drags. Each drag move
 * converts x back to values, clamps them in setLimits and emits valueChanged.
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

public class TimeInterval extends QWidget
{
	public QSignalEmitter.Signal0 				valueChanged = new QSignalEmitter.Signal0();
	
	private static final QColor					selectedColor = QColor.red;
	private static final QColor					backgroundColor = QColor.lightGray;
	private static final QColor 				foregroundColor = QColor.darkGray;
	/**
	 * Value units between ticks; paintEvent may double this up to three times, or halve it once,
	 * so the labels fit.
	 */
	private int									stepping = 25;
	private int									max;
	private int									min;
	private int									end;
	private int									begin;
	private QRect								cr;
	private boolean 							isBeginSelected;
	private boolean 							isEndSelected;
	private boolean 							isBeginDragged;
	private boolean 							isEndDragged;
	private boolean								isIntervalSelected;
	private boolean 							isIntervalDragged;
	private int								originIntervalDragX;

	public TimeInterval()
	{
		min = 0;
		max = 100;
		begin = min;
		end = max;
		setMouseTracking(true);
		setMinimumHeight(40);
	}
 	
 	public void mouseMoveEvent(QMouseEvent event)
 	{
 		if (cr==null)
 			return;

 		if (isBeginDragged || isEndDragged || isIntervalDragged)
 		{
 			if (isBeginDragged)
 			{
 				// Pixel to value: with cr.x 0, width 352, max 200 and event.x 88, begin = 88 *
 				// 200 / 352 = 50.
 				begin = event.x() * max / 
 						(cr.width() + cr.x());
 				setLimits();
 				valueChanged.emit();
 			}
 			// When both handles were hovered at the press, both take the same value, and setLimits
 			// then puts end 4 past begin, e.g. 50 and 54 with max 200.
 			if (isEndDragged)
 			{
 				end = event.x() * max / 
 					(cr.width() + cr.x());
 				setLimits();
 				valueChanged.emit();
 			}
 			if (isIntervalDragged)
 			{
 				if (begin >= min && end <= max)
 				{
 					// The delta is measured from the last move worth a whole unit, as originIntervalDragX
 					// is reset below only then. Integer division truncates toward zero.
 					int delta = (event.x() - originIntervalDragX) * (max - min) /
 							(cr.width() + cr.x());
 					// Clamp example: with end 190, max 200 and delta 11, delta becomes 10, so the
 					// interval stops flush with max.
 					if (end + delta > max)
 						delta = max - end;
 					if (begin + delta < min)
 						delta = min - begin;
 					if (!((delta > 0 && end == max) || (delta < 0 && begin == min)))
 					{
 						begin += delta;
 						end += delta;
 					}
 				}
 				setLimits();
 				// Without this condition, a slow drag of under one unit per event would reset the
 				// origin each time and never shift the interval.
 				if ((event.x() - originIntervalDragX) * (max - min) / (cr.width() + cr.x()) != 0)
 					originIntervalDragX = event.x();
 				valueChanged.emit();
 			}
 			update();
 			super.mouseMoveEvent(event);
 			return;
 		}
 		int beginX = (cr.width() + cr.x()) * begin / 
    			(max);
 		int endX = (cr.width() + cr.x()) * end / 
    			max;
 		
 		if (Math.abs(event.x() - beginX) < 5)
 			isBeginSelected = true;
 		else
 			isBeginSelected = false;
 		
 		if (Math.abs(event.x() - endX) < 5)
 			isEndSelected = true;
 		else
 			isEndSelected = false;
 		
 		// The bar counts as hovered only strictly between the handles, more than 5 px from each,
 		// and in rows 10 to 18 inside the grey band; at exactly 5 px nothing is hovered.
 		if (Math.abs(event.x() - endX) > 5 && Math.abs(event.x() - beginX) > 5
 				&& event.x() > beginX && event.x() < endX && event.y() > 9 && event.y() < 19)
 			isIntervalSelected = true;
 		else
 			isIntervalSelected = false;
 		
 		update();
 		super.mouseMoveEvent(event);
 	}

	/**
	 * Clamps begin to min..max-1 and end to min+1..max; when min is below max, begin always ends
	 * strictly below end. Example with max 200: begin 199 and end 199 give end = min(203, 200) =
	 * 200.
	 */
	private void setLimits()
	{
		if (begin <= min)
			begin = min;
     	if (begin >= max-1)
     		begin = max-1;
     	if (end <= min+1)
     		end = min+1;
     	if (end > max)
     		end = max;
     	// Runs last, and keeps the end it sets within max.
     	if (begin >= end)
     		end = Math.min(begin + 4, max);
	}

 	/**
 	 * Each flag is decided on its own; a press with any other button clears all three drags.
 	 */
 	public void mousePressEvent(QMouseEvent event)
 	{
 		if (isBeginSelected && event.button().value() == Qt.MouseButton.LeftButton.value())
 			isBeginDragged = true;
 		else
 			isBeginDragged = false;
 		if (isEndSelected && event.button().value() == Qt.MouseButton.LeftButton.value())
 			isEndDragged = true;
 		else
 			isEndDragged = false;
 		
 		if (isIntervalSelected && event.button().value() == Qt.MouseButton.LeftButton.value())
 		{
 			isIntervalDragged = true;
 			originIntervalDragX = event.x(); 
 		}
 		else
 			isIntervalDragged = false;
 		
 		update();
 		super.mousePressEvent(event);
 	}

    public void mouseReleaseEvent(QMouseEvent event)
    {
        isBeginDragged = false;
        isEndDragged = false;
        isIntervalDragged = false;
        update();
        super.mouseReleaseEvent(event);
    }
    
	public void leaveEvent(QEvent event)
     {
         isBeginDragged = false;
         isEndDragged = false;
         isIntervalDragged = false;
         isBeginSelected = false;
         isEndSelected = false;
         isIntervalSelected = false;
         update();
     }

 	public void paintEvent(QPaintEvent event)
	{
		QPainter painter = new QPainter(this);
		painter.setRenderHint(QPainter.RenderHint.SmoothPixmapTransform, true);
		painter.setRenderHint(QPainter.RenderHint.TextAntialiasing, true);
		painter.setRenderHint(QPainter.RenderHint.HighQualityAntialiasing, true);
		painter.setRenderHint(QPainter.RenderHint.Antialiasing, true);

		QRect cr = contentsRect();
		// The 48 px kept off the right edge leave room for the last tick's label, which is drawn
		// starting at the tick.
		cr.setWidth(cr.width() - 48);
		this.cr = cr;
		painter.fillRect(cr.x(), 8, cr.width() + 1, 12, new QBrush(backgroundColor));
		painter.setPen(QColor.black);
		int steppingX = (cr.width() + cr.x()) * stepping / 
		    			(max);
		String time = Util.convertDurationInSecondsToString(0L);
		QFontMetrics fm = new QFontMetrics(painter.font());
		int w = fm.width(time);
		double valueStep = stepping;
		// While ticks are closer than the label width plus 10 px, the pixel and value steps
		// double, at most three times. With 44 px per stepping of 25 and a label width of 40,
		// ticks become 88 px and 50 units apart.
		if (steppingX < w + 10)
		{
			steppingX *= 2;
			valueStep *= 2;
			if (steppingX < w + 10)
			{
				steppingX *= 2;
				valueStep *= 2;
				if (steppingX < w + 10)
				{
					steppingX *= 2;
					valueStep *= 2;
				}
			}
		}
		// Ticks more than twice the needed spacing apart are halved once, e.g. 120 px becomes 60
		// px when 50 are needed; an odd value step then turns fractional and is rounded per label.
		if (2*(w + 10) < steppingX)
		{
			steppingX /= 2;
			valueStep /= 2;
		}
		double counter = min;
		for (int x = cr.x(); x <= cr.width() + cr.x(); x += steppingX)
		{
			drawScale(painter, (int) Math.round(counter), x);
			counter += valueStep;
		}

		drawInterval(painter, cr);
		painter.end();
	}

	/**
	 * Draws each handle as a 3 px bracket from the top to y 26, the two opening toward each other,
	 * and a 1 px bar at y 14 inset 3 px from each handle. Each part is red while hovered, and
	 * save/restore hands the painter back unchanged.
	 */
	private void drawInterval(QPainter painter, QRect cr)
	{
		int beginX = (cr.width() + cr.x()) * begin / 
			    			(max);
		int endX = (cr.width() + cr.x()) * end / 
				max;
 		painter.save();
 		QPen pen = new QPen();
 		pen.setWidth(3);
 		if (isBeginSelected)
 			pen.setColor(selectedColor);
 		else
 			pen.setColor(foregroundColor);
 		painter.setPen(pen);
 		painter.setRenderHint(QPainter.RenderHint.Antialiasing, false);
//<
 		painter.drawLine(beginX,26, beginX,0);
 		painter.drawLine(beginX,0, beginX+4,0);
 		painter.drawLine(beginX,26, beginX+4,26);
 		if (isEndSelected)
 			pen.setColor(selectedColor);
 		else
 			pen.setColor(foregroundColor);
 		painter.setPen(pen);
// >
 		painter.drawLine(endX,26, endX,0);
 		painter.drawLine(endX,0, endX-4,0);
 		painter.drawLine(endX,26, endX-4,26);
 		if (isIntervalSelected)
 			pen.setColor(selectedColor);
 		else
 			pen.setColor(foregroundColor);
 		pen.setWidth(1);
 		painter.setPen(pen);
 		painter.drawLine(beginX+3,14, endX-3,14); 
 		painter.setRenderHint(QPainter.RenderHint.Antialiasing, true);
 		painter.restore();
	}

	private void drawScale(QPainter painter, int counter, int x)
	{
		painter.drawLine(x, 20, x, 24);
		painter.drawText(x, 36, Util.convertDurationInSecondsToString(counter));
	}

	/**
	 * Setters only store values and none of them clamp; setStepping, setMaximum and setMinimum
	 * show only after a later repaint, while setEnd and setBeginning request one.
	 */
	public void setStepping (int stepping)
	{
		this.stepping = stepping;
	}
	
	public void setEnd(int end)
	{
		this.end = end;
		update();
	}
	
	public void setBeginning(int begin)
	{
		this.begin = begin;
		update();
	}
	
	public void setMaximum(int max)
	{
		this.max = max;
	}
	
	public void setMinimum(int min)
	{
		this.min = min;
	}
	
	public int begin()
	{
		return this.begin;
	}

	public int end()
	{
		return this.end;
	}
	
	public int maximum()
	{
		return this.max;
	}

	/**
	 * Selects the whole duration and aims for five ticks. Durations under 5 get stepping 1.
	 */
	public void init(MultiScaleGrouping grouping)
	{
		setMinimum(0);
		setMaximum(grouping.duration());
		setBeginning(0);
		setEnd(grouping.duration());
		setStepping(Math.max(1, grouping.duration() / 5));
	}
	
	
	public static void main(String[] args) 
	{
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
