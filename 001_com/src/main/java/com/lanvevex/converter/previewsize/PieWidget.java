/*
 * Draws a circle split into two coloured slices whose sizes come from one percentage. setValue
 * stores that percentage and its complement, then update() schedules paintEvent. paintEvent fits a
 * centred square to the current widget size and draws each non-zero slice in turn, starting from
 * Qt's zero angle.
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
	// Member data:
	private int fMargin, fTotalSize, fPieSize;

	/**
	 * Two slice percentages that add up to 100: index 0 is painted white and index 1 blue.
	 */
	private double values[];

	public PieWidget() {
		super();

		this.fMargin = 4;
		this.fTotalSize = 300;
		this.fPieSize = this.fTotalSize - 2 * this.fMargin;
		this.values = new double[2];

		setValue(100);

	}

	@Override
	protected void paintEvent(QPaintEvent event) {
		QBrush background = palette().base();
		QPen foreground = new QPen(palette().color(QPalette.ColorRole.WindowText));
		QPainter painter = new QPainter();

		painter.begin(this);
		painter.setRenderHint(QPainter.RenderHint.Antialiasing);
		painter.fillRect(event.rect(), background);
		painter.setPen(foreground);

		// The margin is subtracted once per axis, so a 300x200 widget with margin 4 gives min(296,
		// 196) = 196.
		this.fPieSize = Math.min(width() - this.fMargin, height() - this.fMargin);
		QRect pieRect = new QRect(0, 0, width(), height());

		painter.save();
		// Centres the square: with the 300x200 example, the offsets are (300-196)/2 = 52 and
		// (200-196)/2 = 2.
		painter.translate(pieRect.x() + (width() - this.fPieSize) / 2, pieRect.y() + (height() - this.fPieSize) / 2);
		painter.drawEllipse(0, 0, this.fPieSize, this.fPieSize);

		double startAngle = 0.0;

		for (int row = 0; row < 2; row++) {
			double value = this.values[row];

			// A zero slice is skipped and does not advance startAngle, so the other slice then
			// fills the whole circle.
			if (value > 0) {
				double angle = 360.0 * value / 100;

				QColor color;
				if (row == 0) {
					color = QColor.white;
				} else {
					color = QColor.fromRgb(99, 143, 189);
				}
				painter.setBrush(new QBrush(color));

				// Qt pie angles are in sixteenths of a degree, so a value of 25 gives 90 degrees
				// and is passed as 1440.
				painter.drawPie(0, 0, this.fPieSize, this.fPieSize, (int) (startAngle * 16), (int) (angle * 16));

				startAngle += angle;
			}
		}

		painter.restore();

		painter.end();
	}

	// received value betwen 0 and 100
	public void setValue(double value) {
		// For example, setValue(30) stores [70, 30], giving a 70% white slice and a 30% blue
		// slice.
		values[0] = 100 - value;
		values[1] = value;

		update();
	}

}
