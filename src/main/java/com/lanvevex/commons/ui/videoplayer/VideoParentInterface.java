/*
 * Host side of the player: the shared media object and the playback, seek, volume, mute,
 * fullscreen and browse commands that the controls invoke.
 */
package com.lanvevex.commons.ui.videoplayer;

import com.trolltech.qt.phonon.MediaObject;

public interface VideoParentInterface {
	MediaObject mediaObject();
	void previous();
	void stop();
	void play();
	void pause();
	void seekTo(long time);
	void mute(boolean b);
	void setVolume(int value);
	void fullscreen();
	void browse();
}
