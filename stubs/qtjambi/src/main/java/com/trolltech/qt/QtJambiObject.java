// Stand-in for Qt Jambi 4 (served nowhere): a plain headless replacement that lets the program's code run.
package com.trolltech.qt;

public class QtJambiObject extends QSignalEmitter {
    private boolean disposed;

    public void dispose() {
        disposed = true;
    }

    public long nativeId() {
        return disposed ? 0 : (System.identityHashCode(this) | 1L);
    }
}
