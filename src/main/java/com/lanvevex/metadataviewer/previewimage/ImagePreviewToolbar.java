/*
 * Draws a dark bar with a caption on the left and Previous/Next buttons pushed to the right by a
 * stretch. The buttons do nothing until setSelector wires their clicks to a SelectWidget's step
 * slots.
 */
package com.lanvevex.metadataviewer.previewimage;

import com.lanvevex.commons.T;
import com.lanvevex.metadataviewer.selection.SelectWidget;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QPalette;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QWidget;

public class ImagePreviewToolbar extends QWidget {

	private QPushButton butPrevious;
	private QPushButton butNext;

	public ImagePreviewToolbar(ImagePreview preview) {
		super(preview);
		String str_Previous = T.tr("Previous");
		String str_Next = T.tr("Next");
		String str_Image_preview = T.tr("Image_preview");

		this.setBackgroundRole(QPalette.ColorRole.Dark);
		this.setAutoFillBackground(true);

		butPrevious = new QPushButton();
		butPrevious.setIcon(new QIcon("classpath:iconshock/48/back_48.png"));
		butPrevious.setToolTip(str_Previous);
		butPrevious.setIconSize(new QSize(20, 20));
		// The Left and Right arrow keys press these buttons as well, so keyboard stepping works
		// only while they are enabled.
		butPrevious.setShortcut("Left");
		butPrevious.setMinimumHeight(24);

		butNext = new QPushButton();
		butNext.setIcon(new QIcon("classpath:iconshock/48/next_48.png"));
		butNext.setToolTip(str_Next);
		butNext.setIconSize(new QSize(20, 20));
		butNext.setShortcut("Right");
		butNext.setMinimumHeight(24);

		QHBoxLayout layout = new QHBoxLayout();
		QLabel label = new QLabel(str_Image_preview);

		layout.addWidget(label);

		layout.addStretch();

		layout.addWidget(butPrevious);
		layout.addWidget(butNext);
		setLayout(layout);

	}

	/**
	 * Enables or disables both buttons together.
	 */
	public void setEnableButtons(boolean enabled) {
		butPrevious.setEnabled(enabled);
		butNext.setEnabled(enabled);
	}

	/**
	 * The slots are named by signature strings and resolved at run time. Renaming
	 * on_previous_clicked or on_next_clicked in SelectWidget therefore breaks this link without
	 * any compile error.
	 */
	public void setSelector(SelectWidget selector) {
		butPrevious.clicked.connect(selector, "on_previous_clicked()");
		butNext.clicked.connect(selector, "on_next_clicked()");
	}

}
