/*
 * Builds the bar above the image preview: a caption followed by quality-preview, previous and next
 * buttons with icons, tooltips and keyboard shortcuts. The quality-preview button is wired to the
 * preview at construction. Previous and next do nothing until setSelector connects them to a
 * SelectWidget. setEnableButtons toggles all three buttons together.
 */
package com.lanvevex.converter.previewimage;

import com.lanvevex.commons.T;
import com.lanvevex.converter.Main;
import com.lanvevex.converter.selection.SelectWidget;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QPalette;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QWidget;

public class ImagePreviewToolbar extends QWidget
{
	private QPushButton butQualityPreview;
	private QPushButton butPrevious;
	private QPushButton butNext;

	public ImagePreviewToolbar(ImagePreview preview)
	{
		super(preview);

		String str_Quality_preview = T.tr("Quality_preview");
		String str_Previous = T.tr("Previous");		
		String str_Next = T.tr("Next");
		String str_Image_preview = T.tr("Image_preview");
		
		setBackgroundRole(QPalette.ColorRole.Dark);
		setAutoFillBackground(true);

		butQualityPreview = new QPushButton();
		butQualityPreview.setIcon(new QIcon("classpath:iconshock/48/computer_48.png"));
		butQualityPreview.setToolTip(str_Quality_preview);
		butQualityPreview.setIconSize(new QSize(20, 20));
		butQualityPreview.setShortcut("ALT+Q");
		butQualityPreview.setMinimumHeight(24);
		// When the application name matches this value, the quality-preview button is hidden, but
		// it stays in the layout and stays connected.
		if ("Contenta Images2EPS".equals(Main.info.name))
			butQualityPreview.setVisible(false);
		
		butPrevious = new QPushButton();
		butPrevious.setIcon(new QIcon("classpath:iconshock/48/back_48.png"));
		butPrevious.setToolTip(str_Previous);
		butPrevious.setIconSize(new QSize(20, 20));
		// The Left and Right arrow keys act as shortcuts for previous and next.
		butPrevious.setShortcut("Left");
		butPrevious.setMinimumHeight(24);
		
		butNext = new QPushButton();
		butNext.setIcon(new QIcon("classpath:iconshock/48/next_48.png"));
		butNext.setToolTip(str_Next);
		butNext.setIconSize(new QSize(20, 20));
		butNext.setShortcut("Right");
		butNext.setMinimumHeight(24);
		
		QHBoxLayout layout = new QHBoxLayout();
		layout.addWidget(new QLabel(str_Image_preview));
		layout.addStretch();
		layout.addWidget(butQualityPreview);
		layout.addWidget(butPrevious);
		layout.addWidget(butNext);
		setLayout(layout);

		// Qt Jambi connects the signal to the preview's method by its signature string, so
		// renaming on_qualitypreview_clicked breaks the button silently.
		butQualityPreview.clicked.connect(preview, "on_qualitypreview_clicked()");
	}

	public void setEnableButtons(boolean b)
	{
		butQualityPreview.setEnabled(b);
		butPrevious.setEnabled(b);
		butNext.setEnabled(b);
	}

	/**
	 * Connects previous and next to the selector. Calling it twice adds a second connection, so
	 * each click would fire twice.
	 */
	public void setSelector(SelectWidget selector)
	{
		butPrevious.clicked.connect(selector, "on_previous_clicked()");
		butNext.clicked.connect(selector, "on_next_clicked()");
	}
}
