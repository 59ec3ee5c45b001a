/*
 * Dark bar that shows a "Size preview" label and one button, which asks the owning ConvertWidget
 * to pause or resume the size estimation. updateUI swaps the button's icon and tooltip to match
 * the state passed in. The button starts with the pause icon, so it shows estimation as running
 * until updateUI says otherwise.
 */
package com.lanvevex.converter.previewsize;

import com.lanvevex.commons.T;
import com.lanvevex.converter.conversion.ConvertWidget;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QPalette;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QWidget;

/**
 * Barre d'outils de l'aperçu de taille, avec un bouton pause/reprise de l'estimation
 *
 */
public class SizePreviewToolbar extends QWidget {
    /**
     * The owning ConvertWidget is both the parent and the receiver of the button's clicks.
     */
    private ConvertWidget w;
    private QPushButton butPlay;

    public SizePreviewToolbar(ConvertWidget w){
    	super(w);
    	
    	String str_Pause_size_estimation = T.tr("Pause_size_estimation");
    	String str_Size_preview = T.tr("Size_preview");
    	
        this.w = w;

        setBackgroundRole(QPalette.ColorRole.Dark);
        // Needed so the Dark background role is actually painted behind the bar.
        setAutoFillBackground(true);

        butPlay = new QPushButton();
        butPlay.setIcon(new QIcon("classpath:pause.png"));
        butPlay.setToolTip(str_Pause_size_estimation);
        butPlay.setIconSize(new QSize(20, 20));
        butPlay.setMinimumHeight(24);

        QHBoxLayout hLayout = new QHBoxLayout();
        hLayout.addWidget(new QLabel(str_Size_preview));
        hLayout.addStretch();
        hLayout.addWidget(butPlay);
        setLayout(hLayout);

	    // The slot is found by name on ConvertWidget at runtime, so it must keep the name
	    // pauseOrResumeEstimation().
	    butPlay.clicked.connect(w, "pauseOrResumeEstimation()");
    }

    public void updateUI(boolean isEstimating) {
    	String str_Pause_size_estimation = T.tr("Pause_size_estimation");
    	String str_Resume_size_estimation = T.tr("Resume_size_estimation");
        // When estimation is stopped, the button offers to resume it with a play icon; otherwise
        // it offers to pause it.
        if (!isEstimating){
        	butPlay.setIcon(new QIcon("classpath:play.png"));
        	butPlay.setToolTip(str_Resume_size_estimation);
        } else {
        	butPlay.setIcon(new QIcon("classpath:pause.png"));	
        	butPlay.setToolTip(str_Pause_size_estimation);
        }
    }
}
