/*
 * Control bar for a Phonon player: a seek slider bound to the host's media object, fullscreen,
 * previous, play/pause, stop and mute buttons, a volume slider and a read-only info box. It holds
 * no playback logic itself; clicks either go to small slots here that call the host, or are wired
 * straight to host methods. Button enabling and the play/pause icon change only in stateChanged,
 * which this class does not connect, so the host must pass the media object's state changes to it.
 * A seek requested through queueSeekTo is held until the next stopped or error state.
 */
package com.lanvevex.commons.ui.videoplayer;

import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QBrush;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QLinearGradient;
import com.trolltech.qt.gui.QPalette;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QSlider;
import com.trolltech.qt.gui.QTextEdit;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;
import com.trolltech.qt.phonon.MediaSource;
import com.trolltech.qt.phonon.Phonon;
import com.trolltech.qt.phonon.SeekSlider;

public class VideoPlayer extends QWidget {

	private QPushButton playButton = null;
	private QPushButton previousButton = null;
    private SeekSlider slider = null;
    private QSlider volume = null;
    private QTextEdit info;
    String currentDirectory;
    private VideoParentInterface parent;
    private QPushButton butMute;
    /**
     * True while muted; it starts false, so the first mute click mutes.
     */
    private boolean bIsMuted;
	private QPushButton stopButton;
	private QPushButton browseButton;
	/**
	 * Set by queueSeekTo and cleared once the seek to seekTimestamp has been sent to the host.
	 */
	private boolean isSeekQueued;
	private long seekTimestamp;
	private QPushButton fullscreenButton;
    
    public VideoPlayer(VideoParentInterface parent)
    {
    	this.parent = parent;
        this.setWindowTitle("Video Browser");   
        this.setAttribute(Qt.WidgetAttribute.WA_MacBrushedMetal);
        this.setContextMenuPolicy(Qt.ContextMenuPolicy.CustomContextMenu);
        
        // Equal minimum and maximum sizes fix each icon button at 24 by 24 pixels.
        QSize buttonSize = new QSize(24,24);
        browseButton = new QPushButton("Browse");
        previousButton = new QPushButton();
    	previousButton.setMinimumSize(buttonSize);
    	previousButton.setMaximumSize(buttonSize);
    	previousButton.setIcon(new QIcon("classpath:rewind.png"));
    	fullscreenButton = new QPushButton();
    	fullscreenButton.setMinimumSize(buttonSize);
    	fullscreenButton.setMaximumSize(buttonSize);
    	fullscreenButton.setIcon(new QIcon("classpath:iconshock/48/computer_48.png"));
        playButton = new QPushButton();
        playButton.setMinimumSize(buttonSize);
        playButton.setMaximumSize(buttonSize);
        playButton.setIcon(new QIcon("classpath:play.png"));
        stopButton = new QPushButton();
        stopButton.setMinimumSize(buttonSize);
        stopButton.setMaximumSize(buttonSize);
        stopButton.setIcon(new QIcon("classpath:stop.png"));
        slider = new SeekSlider();
        // The host's media object must already exist here, since the slider is bound to it at
        // construction.
        slider.setMediaObject(parent.mediaObject());
        volume = new QSlider(Qt.Orientation.Horizontal);
        volume.setMaximumWidth(100);
        butMute = new QPushButton("");
        butMute.setAutoFillBackground(true);
        butMute.setBackgroundRole(QPalette.ColorRole.Dark);
        butMute.setIcon(new QIcon("classpath:volume.png"));
        butMute.setMaximumSize(buttonSize);
        butMute.setMinimumSize(buttonSize);
        this.bIsMuted = false;
        
        QHBoxLayout layout = new QHBoxLayout();
        
        info = new QTextEdit();
        info.setMaximumHeight(60);
        info.setReadOnly(true);
        info.setAcceptDrops(false);
        info.setVerticalScrollBarPolicy(Qt.ScrollBarPolicy.ScrollBarAlwaysOff);
        info.setTextInteractionFlags(Qt.TextInteractionFlag.NoTextInteraction);
		if (System.getProperty("os.name").equals("Mac OS X")){
			// On Mac OS X the gradient is set through the palette instead of a style sheet
	        QLinearGradient bgBrush = new QLinearGradient(new QPointF(0, 0), new QPointF(0, 50));
	        bgBrush.setColorAt(0, QColor.fromRgb(40, 50, 60));
	        bgBrush.setColorAt(1, QColor.fromRgb(120, 130, 140));
	        QPalette palette = new QPalette();
	        palette.setBrush(QPalette.ColorRole.Base, new QBrush(bgBrush)); 
	        info.setPalette(palette);			
		}
		else{	        
			// Elsewhere a style sheet gives a similar top-to-bottom gradient with light text; its
			// coordinates are fractions of the box height.
			String style = "background-color:qlinearGradient(x1:0, y1:0, x2:0, y2:1, stop:0" +
			          " #335577, stop:1 #6688AA); color: #eeeeff";
			info.setStyleSheet(style);
		}
        volume.setRange(0, 100);
        // The initial value is set before valueChanged is connected, so the host is not told about
        // the starting 100.
        volume.setValue(100);
         
        layout.addStretch();
        layout.addWidget(fullscreenButton);
        layout.addWidget(previousButton);
        layout.addWidget(playButton);
        layout.addWidget(stopButton);
        layout.addSpacing(16);
        layout.addWidget(butMute);
        layout.addWidget(volume);
        QVBoxLayout vLayout = new QVBoxLayout();
        vLayout.addWidget(slider);
        vLayout.addLayout(layout);
        vLayout.addWidget(info);
        this.setLayout(vLayout);
        fullscreenButton.clicked.connect(this, "fullscreen()");
        playButton.clicked.connect(this,"play()");
        stopButton.clicked.connect(this,"stop()");
        butMute.clicked.connect(this,"mute()");
        // These three signals go straight to the host without passing through this class.
        previousButton.clicked.connect(parent,"previous()");
        volume.valueChanged.connect(parent,"setVolume(int)");
        browseButton.clicked.connect(parent,"browse()");
        // All buttons except browse start disabled until a state change enables them.
        previousButton.setEnabled(false);
        playButton.setEnabled(false);
        stopButton.setEnabled(false);
        fullscreenButton.setEnabled(false);
        this.setMaximumHeight(140);
    }
    public void fullscreen(){
    	parent.fullscreen();
    }
    public void stop(){
    	parent.stop();
    }
    /**
     * Acts as a play/pause toggle: playing pauses, stopped or paused plays, and the error,
     * buffering and loading states do nothing.
     */
    public void play(){
        Phonon.State state = parent.mediaObject().state();
        switch (state) {
        case StoppedState:
        	parent.play();
            break;
        case PlayingState:
              parent.pause();
                break;
        case PausedState:
          parent.play();
        break;
        case ErrorState:
        	break;
        case BufferingState:
           	break;
        case LoadingState:
           	break;
        }
    }
    /**
     * Flips the flag, swaps the icon to match and sends the new state to the host, so the icon and
     * the host stay in step.
     */
    public void mute(){
        bIsMuted = !bIsMuted;
        if(bIsMuted){
        	butMute.setIcon(new QIcon("classpath:mute.png"));	
        }
        else{
        	butMute.setIcon(new QIcon("classpath:volume.png"));        	
        }
    	parent.mute(bIsMuted);
    }

    /**
     * Prints each new state, then sets which buttons are usable in it.
     */
    public void stateChanged(Phonon.State newstate, Phonon.State oldstate) {
        System.out.println(newstate.toString());
        switch (newstate) {
        case ErrorState:
        	System.out.println(parent.mediaObject().errorType().toString());
        	
        	// warning runs a modal dialog, so the lines below wait until the user closes it.
        	VideoPlayerErrorWidget.warning(this,
        			"Contenta Video Browser", "Error : " + parent.mediaObject().errorString());
    		// A fatal error disables every control, including browse; any other error stops the
    		// media object.
    		if (parent.mediaObject().errorType()==Phonon.ErrorType.FatalError){
    	        previousButton.setEnabled(false);
    	        playButton.setEnabled(false);
    	        stopButton.setEnabled(false);
    	        fullscreenButton.setEnabled(false);
    	        browseButton.setEnabled(false);
    		}
    		else{
                parent.mediaObject().stop();
    		}
    		
    		// A queued seek is sent to the host after an error as well, whether fatal or not.
    		if(isSeekQueued){
            	parent.seekTo(seekTimestamp);
            	isSeekQueued = false;
            }
    		

            break;
        case StoppedState:
            playButton.setIcon(new QIcon("classpath:play.png"));
            // A valid source enables play, previous and browse, and applies any queued seek; an
            // invalid one, meaning nothing playable is loaded, leaves only previous enabled.
            if(parent.mediaObject().currentSource().type() != MediaSource.Type.Invalid){
	            playButton.setEnabled(true);
	            previousButton.setEnabled(true);
	            // Stop and fullscreen stay off because nothing is playing.
	            stopButton.setEnabled(false);
	            fullscreenButton.setEnabled(false);
	            browseButton.setEnabled(true);
	            if(isSeekQueued){
	            	parent.seekTo(seekTimestamp);
	            	isSeekQueued = false;
	            }
            }
            else{
                playButton.setEnabled(false);
                previousButton.setEnabled(true);
                stopButton.setEnabled(false);
                fullscreenButton.setEnabled(false);
                browseButton.setEnabled(false);
                
            }
            break;
        case PlayingState:
            fullscreenButton.setEnabled(true);
            stopButton.setEnabled(true);
            playButton.setEnabled(true);
            previousButton.setEnabled(true);
            // The pause icon shows that the next click pauses, which matches play().
            playButton.setIcon(new QIcon("classpath:pause.png"));
            browseButton.setEnabled(true);
            break;
        // Buffering enables the same controls as playing but leaves the icon as it was.
        case BufferingState:
            fullscreenButton.setEnabled(true);
            playButton.setEnabled(true);
            previousButton.setEnabled(true);
            stopButton.setEnabled(true);
            browseButton.setEnabled(true);
            break;
        // Only the icon changes; the button states stay as they were.
        case PausedState:
            playButton.setIcon(new QIcon("classpath:play.png"));
                break;
        // Every button is disabled while a source loads.
        case LoadingState:
        	fullscreenButton.setEnabled(false);
            playButton.setEnabled(false);
            stopButton.setEnabled(false);
            previousButton.setEnabled(false);
            browseButton.setEnabled(false);
           	break;
        }
    }
    /**
     * Shows the given HTML in the read-only box, where it cannot be edited or selected.
     */
    public void updateInfo(String html)
    {
        info.setHtml(html);
    }
	/**
	 * Hides the text under the controls, for previews that show no media information.
	 */
	public void hideInfo()
	{
		info.setVisible(false);
	}

	/**
	 * A later call replaces the pending timestamp, so only the newest seek is kept.
	 */
	public void queueSeekTo(long timestamp) {
		// The seek is performed on the next stop or error state
		isSeekQueued = true;
		seekTimestamp = timestamp;
	}
}
