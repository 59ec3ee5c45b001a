package com.lanvevex.commons.ui.audioplayer;

import com.lanvevex.commons.ui.videoplayer.VideoPlayerErrorWidget;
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

import org.apache.log4j.Logger;

/**
 * Control bar of the audio preview: seek slider, rewind, play/pause, stop, mute and volume, and a
 * text area for the title, artist and time. The buttons start disabled; stateChanged() sets them
 * from the state of the parent's media object.
 */
public class AudioPlayer extends QWidget {

	private static final Logger logger = Logger.getLogger(AudioPlayer.class);

	private AudioParentInterface parent;
	private QPushButton previousButton;
	private QPushButton playButton;
	private QPushButton stopButton;
	private QPushButton butMute;
	private SeekSlider slider;
	private QSlider volume;
	private QTextEdit info;
	private boolean bIsMuted;

	public AudioPlayer(AudioParentInterface parent) {
		this.parent = parent;

		QSize buttonSize = new QSize(24, 24);
		previousButton = new QPushButton();
		previousButton.setMinimumSize(buttonSize);
		previousButton.setMaximumSize(buttonSize);
		previousButton.setIcon(new QIcon("classpath:rewind.png"));
		playButton = new QPushButton();
		playButton.setMinimumSize(buttonSize);
		playButton.setMaximumSize(buttonSize);
		playButton.setIcon(new QIcon("classpath:play.png"));
		stopButton = new QPushButton();
		stopButton.setMinimumSize(buttonSize);
		stopButton.setMaximumSize(buttonSize);
		stopButton.setIcon(new QIcon("classpath:stop.png"));
		slider = new SeekSlider();
		slider.setMediaObject(parent.mediaObject());
		volume = new QSlider(Qt.Orientation.Horizontal);
		volume.setMaximumWidth(100);
		// 0 to 100, starting at full volume; set before valueChanged is connected, so the parent
		// is not told about this initial value.
		volume.setRange(0, 100);
		volume.setValue(100);
		butMute = new QPushButton("");
		butMute.setIcon(new QIcon("classpath:volume.png"));
		butMute.setMaximumSize(buttonSize);
		butMute.setMinimumSize(buttonSize);
		bIsMuted = false;

		info = new QTextEdit();
		info.setMaximumHeight(60);
		info.setReadOnly(true);
		info.setAcceptDrops(false);
		info.setVerticalScrollBarPolicy(Qt.ScrollBarPolicy.ScrollBarAlwaysOff);
		info.setTextInteractionFlags(Qt.TextInteractionFlag.NoTextInteraction);
		if (System.getProperty("os.name").equals("Mac OS X")) {
			// style sheets are not applied to the text area on Mac OS X, the palette is
			QLinearGradient bgBrush = new QLinearGradient(new QPointF(0, 0), new QPointF(0, 50));
			bgBrush.setColorAt(0, QColor.fromRgb(40, 50, 60));
			bgBrush.setColorAt(1, QColor.fromRgb(120, 130, 140));
			QPalette palette = new QPalette();
			palette.setBrush(QPalette.ColorRole.Base, new QBrush(bgBrush));
			info.setPalette(palette);
		} else {
			info.setStyleSheet("background-color:qlinearGradient(x1:0, y1:0, x2:0, y2:1, stop:0"
					+ " #335577, stop:1 #6688AA); color: #eeeeff");
		}

		QHBoxLayout layout = new QHBoxLayout();
		layout.addStretch();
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
		setLayout(vLayout);

		playButton.clicked.connect(this, "play()");
		stopButton.clicked.connect(this, "stop()");
		butMute.clicked.connect(this, "mute()");
		previousButton.clicked.connect(parent, "previous()");
		volume.valueChanged.connect(parent, "setVolume(int)");

		previousButton.setEnabled(false);
		playButton.setEnabled(false);
		stopButton.setEnabled(false);
		setMaximumHeight(140);
	}

	public void stop() {
		parent.stop();
	}

	/**
	 * Play/pause button: pauses while playing, plays when stopped or paused, and does nothing
	 * while loading, buffering or in error.
	 */
	public void play() {
		switch (parent.mediaObject().state()) {
		case StoppedState:
		case PausedState:
			parent.play();
			break;
		case PlayingState:
			parent.pause();
			break;
		default:
			break;
		}
	}

	/**
	 * Toggles mute; bIsMuted assumes the parent starts unmuted.
	 */
	public void mute() {
		bIsMuted = !bIsMuted;
		if (bIsMuted) {
			butMute.setIcon(new QIcon("classpath:mute.png"));
		} else {
			butMute.setIcon(new QIcon("classpath:volume.png"));
		}
		parent.mute(bIsMuted);
	}

	/**
	 * Follows the state of the media object: enables the buttons that make sense and shows play or
	 * pause on the play button. An error is shown to the user; a fatal one disables the controls,
	 * another one stops playback.
	 */
	public void stateChanged(Phonon.State newstate, Phonon.State oldstate) {
		logger.debug("audio state " + oldstate + " -> " + newstate);
		switch (newstate) {
		case ErrorState:
			VideoPlayerErrorWidget.warning(this, window().windowTitle(), "Error : " + parent.mediaObject().errorString());
			if (parent.mediaObject().errorType() == Phonon.ErrorType.FatalError) {
				previousButton.setEnabled(false);
				playButton.setEnabled(false);
				stopButton.setEnabled(false);
			} else {
				parent.mediaObject().stop();
			}
			break;
		case StoppedState:
			playButton.setIcon(new QIcon("classpath:play.png"));
			// Nothing can be played until a valid source is set.
			playButton.setEnabled(parent.mediaObject().currentSource().type() != MediaSource.Type.Invalid);
			previousButton.setEnabled(true);
			stopButton.setEnabled(false);
			break;
		case PlayingState:
			playButton.setIcon(new QIcon("classpath:pause.png"));
			playButton.setEnabled(true);
			previousButton.setEnabled(true);
			stopButton.setEnabled(true);
			break;
		case BufferingState:
			playButton.setEnabled(true);
			previousButton.setEnabled(true);
			stopButton.setEnabled(true);
			break;
		case PausedState:
			playButton.setIcon(new QIcon("classpath:play.png"));
			break;
		case LoadingState:
			playButton.setEnabled(false);
			stopButton.setEnabled(false);
			previousButton.setEnabled(false);
			break;
		}
	}

	/** Shows the html text (title, artist, time) under the controls. */
	public void updateInfo(String html) {
		info.setHtml(html);
	}
}
