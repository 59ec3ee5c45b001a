/*
 * A dark bar shown with the preview: a title chosen by product variant on the left, then a hidden
 * quality-preview button and previous/next buttons on the right. The quality button is wired in
 * the constructor to the MultimediaPreview passed in. Previous and next reach a SelectWidget only
 * after setSelector is called, and setButtonsEnabled switches all three together.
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

public class ImagePreviewToolbar extends QWidget{
	/**
	 * Private and made invisible in the constructor; nothing in this class shows it, though its
	 * click and enabled state are still wired.
	 */
	private QPushButton butQualityPreview;
	/**
	 * Public, unlike the quality button, so callers can reach the navigation buttons directly.
	 */
	public QPushButton butPrevious;
	public QPushButton butNext;
	
	
	public ImagePreviewToolbar(MultimediaPreview preview){
		
		String Qualitypreview = T.tr("Quality_preview");
		String Previous = T.tr("Previous");
		String Next = T.tr("Next");
		
		String previewTitle = null;
		// The title label depends on the product variant, with image as the fallback.
		if(Main.isContentaAudioConverter()){
			previewTitle = T.tr("Audio_preview");
		} else if (Main.isContentaVideoConverter()){
			previewTitle = T.tr("Video_preview");
		} else {
			previewTitle = T.tr("Image_preview");
		}
		
		this.setBackgroundRole(QPalette.ColorRole.Dark);
		// Without auto-fill Qt does not paint the widget background, so the Dark role would have
		// no visible effect.
		this.setAutoFillBackground(true);
				
		butQualityPreview = new QPushButton();
		butQualityPreview.setIcon(new QIcon("classpath:iconshock/48/computer_48.png"));
		butQualityPreview.setToolTip(Qualitypreview);
		// The 48-pixel icon files are drawn at 20 by 20 to fit the 24-pixel minimum button height.
		butQualityPreview.setIconSize(new QSize(20, 20));
		butQualityPreview.setShortcut("ALT+Q");
		butQualityPreview.setMinimumHeight(24);
		butQualityPreview.setVisible(false);
		
		
		butPrevious = new QPushButton();
		butPrevious.setIcon(new QIcon("classpath:iconshock/48/back_48.png"));
		butPrevious.setToolTip(Previous);
		butPrevious.setIconSize(new QSize(20, 20));
		// The Left and Right arrow keys press previous and next, the same as clicking them.
		butPrevious.setShortcut("Left");
		butPrevious.setMinimumHeight(24);
		

		butNext = new QPushButton();
		butNext.setIcon(new QIcon("classpath:iconshock/48/next_48.png"));
		butNext.setToolTip(Next);
		butNext.setIconSize(new QSize(20, 20));
		butNext.setShortcut("Right");
		butNext.setMinimumHeight(24);
		
		QHBoxLayout topBox = new QHBoxLayout();
		topBox.addWidget(new QLabel(previewTitle));
	    // The stretch holds the title at the left and pushes the buttons to the right edge.
	    topBox.addStretch();
	    
	    topBox.addWidget(this.butQualityPreview);
	    
	    topBox.addWidget(butPrevious);
	    topBox.addWidget(butNext);
	    
	    this.setLayout(topBox);
	    
	    // Connected by name, so the preview must have a public no-argument
	    // on_qualitypreview_clicked().
	    this.butQualityPreview.clicked.connect(preview, "on_qualitypreview_clicked()");
	    this.butQualityPreview.setEnabled(false);
	    
	    // All buttons start disabled until setButtonsEnabled(true).
	    this.butPrevious.setEnabled(false);
	    this.butNext.setEnabled(false);
	}
	
	/**
	 * Changes only the enabled state, not visibility. The quality button stays hidden whatever is
	 * passed.
	 */
	public void setButtonsEnabled(boolean enabled){
		this.butQualityPreview.setEnabled(enabled);
	    
	    this.butPrevious.setEnabled(enabled);
	    this.butNext.setEnabled(enabled);
	}
	
	public void setSelector(SelectWidget selector){
		// Each call adds another connection, so calling it twice makes every click fire twice.
		this.butPrevious.clicked.connect(selector, "on_previous_clicked()");
	    this.butNext.clicked.connect(selector, "on_next_clicked()");
	}
	
}
