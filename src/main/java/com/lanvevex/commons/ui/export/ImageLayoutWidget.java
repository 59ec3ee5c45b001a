package com.lanvevex.commons.ui.export;

import com.lanvevex.commons.T;
import com.lanvevex.commons.parameters.ImageLayoutParameters;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QGridLayout;
import com.trolltech.qt.gui.QImage;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QSpinBox;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

/**
 * This QT Widget lets the user choose the layout of exported images:
 * thumbnail width and height and, when exporting one single image,
 * the number of columns. A preview of the layout can be shown.
 * 
 * An ImageLayoutParameters object is generated based on
 * the options chosen by the user.
 */
public class ImageLayoutWidget extends QWidget {

	private QLabel lblShowLayout;
	private QSpinBox spinWidth;
	private QSpinBox spinHeight;
	private QSpinBox spinColumns;
	private QLabel lblNbColumns;
	
	/**
	 * Creates a new ImageLayoutWidget. It asks the creators if a
	 * preview should be shown.
	 */
	public ImageLayoutWidget (boolean doShowPreview) {
	
		final String strThumbnailWidth = T.tr("ThumbnailWidth");
		final String strThumbnailHeight = T.tr("ThumbnailHeight");
		final String strNumberColumns = T.tr("NumberColumns"); 

		QLabel lblWidth = new QLabel (strThumbnailWidth);
		QLabel lblHeight = new QLabel (strThumbnailHeight);
		lblNbColumns = new QLabel (strNumberColumns);
		
		// Created even when the preview is not added to the layout, so layoutChanged() can always
		// set a pixmap.
		lblShowLayout = new QLabel();
		lblShowLayout.setAlignment(Qt.AlignmentFlag.AlignHCenter, Qt.AlignmentFlag.AlignVCenter);
		lblShowLayout.setMinimumHeight(160);
		lblShowLayout.setMinimumWidth(160);

		
		spinWidth = new QSpinBox();
		spinHeight = new QSpinBox();
		spinColumns = new QSpinBox();


		QVBoxLayout notPagedLayout = new QVBoxLayout();
		QGridLayout layoutNotPagesLayout = new QGridLayout();
		layoutNotPagesLayout.addWidget(lblWidth, 0, 0);
		layoutNotPagesLayout.addWidget(spinWidth, 0, 1);
		layoutNotPagesLayout.addWidget(lblHeight, 1, 0);
		layoutNotPagesLayout.addWidget(spinHeight, 1, 1);
		layoutNotPagesLayout.addWidget(lblNbColumns, 2, 0);
		layoutNotPagesLayout.addWidget(spinColumns, 2, 1);
		notPagedLayout.addLayout(layoutNotPagesLayout);
		if (doShowPreview) {
			notPagedLayout.addWidget(lblShowLayout);
		}
		notPagedLayout.addStretch();
		this.setLayout(notPagedLayout);
		
		// Ranges are set before the values. With the default maximum of 99, setValue(320) would be
		// clamped to 99.
		spinWidth.setMinimum(50);
		spinHeight.setMinimum(50);
		spinColumns.setMinimum(1);
		spinWidth.setMaximum(500);
		spinHeight.setMaximum(500);
		spinColumns.setMaximum(4);
		spinWidth.setValue(320);
		spinHeight.setValue(240);
		spinColumns.setValue(4);

		// Only the column count refreshes the preview; changing width or height does not.
		spinColumns.valueChanged.connect(this, "layoutChanged()");
	}

	/**
	 * To be called when layout changes.
	 */
	public void layoutChanged () {
		ImageLayoutParameters layout = getLayoutParameters ();
		QImage img = layout.createPreviewLayout();
		lblShowLayout.setPixmap(QPixmap.fromImage(img));
	}
	
	/**
	 * Changes the visibility of the columns (number of columns when
	 * creating a single page).
	 * @param b to display columns or not.
	 */
	public void showColumns (boolean b) {
		lblNbColumns.setVisible(b);
		spinColumns.setVisible(b);
	}
	
	/**
	 * @return ImageLayoutParameters to be used in exports.
	 */
	public ImageLayoutParameters getLayoutParameters() {
		ImageLayoutParameters layout = new ImageLayoutParameters();

		// columns are only shown when exporting one single image
		layout.isOneImage = spinColumns.isVisibleTo(this);
		layout.nbColumns = spinColumns.value();
		layout.width = spinWidth.value();
		layout.height = spinHeight.value();
		return layout;
	}

	

}
