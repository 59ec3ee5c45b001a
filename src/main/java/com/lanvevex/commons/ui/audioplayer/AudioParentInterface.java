package com.lanvevex.commons.ui.audioplayer;

import com.trolltech.qt.phonon.MediaObject;

/**
 * Callbacks the audio player controls forward to, the audio counterpart of VideoParentInterface.
 * mediaObject() must already return the media object when an AudioPlayer is built, because its
 * seek slider binds to it in the constructor.
 */
public interface AudioParentInterface {
	MediaObject mediaObject();
	void previous();
	void stop();
	void play();
	void pause();
	void seekTo(long time);
	void mute(boolean b);
	void setVolume(int value);
	void browse();
}
