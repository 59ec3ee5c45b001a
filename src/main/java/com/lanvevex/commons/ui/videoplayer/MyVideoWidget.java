/*
 * Phonon video surface that adds fullscreen toggling from a right-click menu, a double-click or
 * the Escape key, plus public setters for aspect ratio, scale mode and colour values. Every toggle
 * goes through showFullscreen, which reads isFullScreen and calls setFullScreen2 with the opposite
 * state. Leaving fullscreen puts the widget back inside the container given to setStack, so
 * setStack has to be called before fullscreen is ever left.
 */
package com.lanvevex.commons.ui.videoplayer;

import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QContextMenuEvent;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QKeyEvent;
import com.trolltech.qt.gui.QMenu;
import com.trolltech.qt.gui.QMouseEvent;
import com.trolltech.qt.gui.QWidget;
import com.trolltech.qt.phonon.VideoWidget;

public class MyVideoWidget extends VideoWidget {

	private QMenu popup;
	private QAction actionFullscreen;
	// Key code of the Escape key, used to leave fullscreen mode
	final int ESC = Qt.Key.Key_Escape.value();
	/**
	 * Container that the widget is re-parented into when fullscreen ends.
	 */
	private QWidget stack;
	private VideoParentInterface ui;
	
	public MyVideoWidget(VideoParentInterface ui) {
		super();
		this.ui = ui;
		popup = new QMenu(this);
	    actionFullscreen = new QAction("Show fullscreen", this);
	    actionFullscreen.setIcon(new QIcon("classpath:iconshock/48/computer_48.png"));
	    actionFullscreen.triggered.connect(this, "showFullscreen()");
	    popup.addAction(actionFullscreen);		
	}

	/**
	 * Opens the menu at the cursor's screen position; exec blocks until an entry is chosen or the
	 * menu is dismissed.
	 */
	@Override
    public void contextMenuEvent(QContextMenuEvent cme){
        popup.exec(cme.globalPos());
    }
	/**
	 * The label is set first so the menu always offers the opposite of the state being entered.
	 */
	public void setFullScreen2(boolean fullscreen){
		if(fullscreen){
			actionFullscreen.setText("Leave fullscreen");
		}
		else{
			actionFullscreen.setText("Show fullscreen");
		}
		setFullScreen(fullscreen);
		
		if(fullscreen){
			// Let pending events run, then apply fullscreen again
			QApplication.processEvents();
		    setFullScreen(true);
		}
		else{
			 // Ok, restore the video widget. We have exited full screen.
            Qt.WindowFlags flags =   
            	new Qt.WindowFlags(Qt.WindowType.SubWindow);
             // SubWindow keeps it a child inside the container; setVisible is needed because
             // re-parenting hides a widget, and resize makes it fill the container.
             setParent(stack, flags);
             setVisible(true);
             resize(stack.size());
             stack.update();
			
		}
	}
	
    public void showFullscreen(){
    	if(isFullScreen()){
    		setFullScreen2(false);
    	}
    	else{
    		setFullScreen2(true);
    	}
    }
    public void setAspectRatioAuto(){
    	setAspectRatio(AspectRatio.AspectRatioAuto);
    }
    public void setAspectRatioWidget(){
    	setAspectRatio(AspectRatio.AspectRatioWidget);
    }
    public void setAspectRatio4_3(){
    	setAspectRatio(AspectRatio.AspectRatio4_3);
    }
    public void setAspectRatio16_9(){
    	setAspectRatio(AspectRatio.AspectRatio16_9);
    }
    public void scaleModeFit(){
    	setScaleMode(ScaleMode.FitInView);
    }
	public void scaleModeScale() {
		setScaleMode(ScaleMode.ScaleAndCrop);
		
	}
	public void mouseDoubleClickEvent (QMouseEvent  event){
		showFullscreen();
	}
	/**
	 * Only Escape while fullscreen is handled; other keys are not forwarded to the base class.
	 */
	public void keyPressEvent(QKeyEvent  event){
		if((event.key() == this.ESC) && isFullScreen()){
			showFullscreen();
		}
	}
	/**
	 * These four setters pass the value unchanged to the Phonon widget.
	 */
	public void setSaturation (float saturation){
		super.setSaturation(saturation);
	}
	public void setHue (float hue){
		super.setHue(hue);
	}
	public void setBrightness (float brightness){
		super.setBrightness(brightness);
	}
    public void setContrast (float contrast){
    	super.setContrast(contrast);
    }
	public void setStack(QWidget videoStack) {
		stack = videoStack;
	}

}
