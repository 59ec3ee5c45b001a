/*
 * Draws a round gauge whose blue slice shows a percentage between 0 and 100. setValue splits the
 * circle into a remaining share and a filled share and schedules a repaint. paintEvent then
 * outlines the largest circle that fits and draws the shares as consecutive slices.
 */
package com.lanvevex.converter.previewsize;

import com.trolltech.qt.core.QRect;
import com.trolltech.qt.gui.QBrush;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QPaintEvent;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPalette;
import com.trolltech.qt.gui.QPen;
import com.trolltech.qt.gui.QWidget;

public class PieWidget extends QWidget {

	private int margin = 4;
	private int totalSize = 300;

	private int pieSize = totalSize - margin*2;
	/**
	 * Two shares in percent that add up to 100: index 0 is the part left in the base colour, index
	 * 1 the blue part.
	 */
	private double[] values = new double[2];

	public  PieWidget() {
		setValue(100);
	}

	@Override
	protected void paintEvent(QPaintEvent event) {
		QBrush baseBrush = palette().base();
		QPen pen = new QPen(palette().color(QPalette.ColorRole.WindowText));

		QPainter painter = new QPainter();
		painter.begin(this);
		painter.setRenderHint(QPainter.RenderHint.Antialiasing);
		painter.setPen(pen);

		pieSize = Math.min(width() - margin, height()- margin);

		QRect rect = new QRect(0,0,width(),height());
		painter.save();

		// center the pie in the widget
		painter.translate(rect.x() + (width() - pieSize)/2, rect.y() + (height() - pieSize)/2);
		painter.drawEllipse(0, 0, pieSize, pieSize);

		double start = 0;
		
		for (int i = 0; i < values.length; i++) {

			double value = values[i];
			// Zero shares are skipped, so setValue(100) draws only a full blue disc.
			if (value <= 0) continue;
			// percent to degrees
			double w = 360d * value/100d;
			value = w;

			// draw the current segment
			QColor color;
			if (i == 0) {
				color = palette().base().color();

			} else {
				color = QColor.fromRgb(99, 143, 189);
			}
			
			// angles are given in 1/16th of a degree
			painter.setBrush(new QBrush(color));
			painter.drawPie(0, 0, pieSize, pieSize, (int)(start*16), (int)(value*16));
			// With setValue(25), the base slice spans 270 degrees, so the blue slice starts at 270
			// and spans 90.
			start += w;
		}

		painter.restore();
		painter.end();
	}
	
	public void setValue(double d) {
		values[0] = 100 - d;
		values[1] = d ;
		update();
	}
}
