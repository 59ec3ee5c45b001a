// Stand-in for Qt Jambi 4 (served nowhere): Phonon's namespace (categories, states, error types) and path creation.
package com.trolltech.qt.phonon;

import com.trolltech.qt.QtEnumerator;

public final class Phonon {
    private Phonon() {
    }

    public enum Category implements QtEnumerator {
        NoCategory(-1), NotificationCategory(0), MusicCategory(1), VideoCategory(2), CommunicationCategory(3),
        GameCategory(4), AccessibilityCategory(5);

        private final int v;

        Category(int v) {
            this.v = v;
        }

        public int value() {
            return v;
        }
    }

    public enum State implements QtEnumerator {
        LoadingState(0), StoppedState(1), PlayingState(2), BufferingState(3), PausedState(4), ErrorState(5);

        private final int v;

        State(int v) {
            this.v = v;
        }

        public int value() {
            return v;
        }
    }

    public enum ErrorType implements QtEnumerator {
        NoError(0), NormalError(1), FatalError(2);

        private final int v;

        ErrorType(int v) {
            this.v = v;
        }

        public int value() {
            return v;
        }
    }

    /** Connects a source node to a sink node. */
    public static Path createPath(MediaNode source, MediaNode sink) {
        // This only records both nodes and never checks them, unlike Phonon, whose returned path
        // is invalid when the nodes cannot be connected.
        return new Path(source, sink);
    }
}
