// Stand-in for Qt Jambi 4 (served nowhere): a media player; headless nothing plays, it only moves between Phonon states with Qt's signals.
package com.trolltech.qt.phonon;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.trolltech.qt.core.QObject;

public class MediaObject extends QObject implements MediaNode {
    public final Signal2<Phonon.State, Phonon.State> stateChanged = new Signal2<Phonon.State, Phonon.State>();
    public final Signal1<Long> tick = new Signal1<Long>();
    public final Signal1<Long> totalTimeChanged = new Signal1<Long>();
    public final Signal0 metaDataChanged = new Signal0();
    public final Signal1<MediaSource> currentSourceChanged = new Signal1<MediaSource>();
    public final Signal0 finished = new Signal0();

    private MediaSource source = new MediaSource();
    private Phonon.State state = Phonon.State.LoadingState;
    private Phonon.ErrorType errorType = Phonon.ErrorType.NoError;
    private String errorString = "";
    private int tickInterval;
    private long currentTime;

    public MediaObject() {
    }

    private void setState(Phonon.State s) {
        if (s != state) {
            Phonon.State old = state;
            state = s;
            stateChanged.emit(s, old);
        }
    }

    /** A missing local file or an invalid source ends in ErrorState; any other source is ready (StoppedState). */
    public void setCurrentSource(MediaSource s) {
        source = s == null ? new MediaSource() : s;
        currentTime = 0;
        errorType = Phonon.ErrorType.NoError;
        errorString = "";
        currentSourceChanged.emit(source);
        if (source.type() == MediaSource.Type.Invalid
                || (source.type() == MediaSource.Type.LocalFile && !new File(source.fileName()).exists())) {
            errorType = Phonon.ErrorType.NormalError;
            errorString = "Could not open media source.";
            setState(Phonon.State.ErrorState);
        } else {
            setState(source.type() == MediaSource.Type.Empty ? Phonon.State.LoadingState : Phonon.State.StoppedState);
        }
    }

    public MediaSource currentSource() {
        return source;
    }

    public Phonon.State state() {
        return state;
    }

    public Phonon.ErrorType errorType() {
        return errorType;
    }

    public String errorString() {
        return errorString;
    }

    public void play() {
        // Playing only changes the state: currentTime never advances, and tick and finished are
        // never emitted, unlike Phonon, which plays the source and emits both.
        if (state == Phonon.State.StoppedState || state == Phonon.State.PausedState)
            setState(Phonon.State.PlayingState);
    }

    public void pause() {
        if (state == Phonon.State.PlayingState)
            setState(Phonon.State.PausedState);
    }

    public void stop() {
        if (state == Phonon.State.PlayingState || state == Phonon.State.PausedState) {
            currentTime = 0;
            setState(Phonon.State.StoppedState);
        }
    }

    /** Moves the play position (milliseconds) within a loaded source. */
    public void seek(long time) {
        if (state == Phonon.State.StoppedState || state == Phonon.State.PlayingState
                || state == Phonon.State.PausedState)
            currentTime = Math.max(0, time);
    }

    public long currentTime() {
        return currentTime;
    }

    /** Unknown (0): nothing is decoded. */
    public long totalTime() {
        return 0;
    }

    public void setTickInterval(int ms) {
        tickInterval = ms;
    }

    /** No metadata is read: an empty map. */
    public Map<String, List<String>> metaData() {
        return new HashMap<String, List<String>>();
    }
}
