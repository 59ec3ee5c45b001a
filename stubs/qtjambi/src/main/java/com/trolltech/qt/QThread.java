// Stand-in for Qt Jambi 4 (served nowhere): a Java thread with the starting and finished signals.
package com.trolltech.qt;

public class QThread extends Thread {
    private static final class Emitter extends QSignalEmitter {
    }

    private final Emitter emitter = new Emitter();
    public final QSignalEmitter.Signal0 starting = emitter.new Signal0();
    public final QSignalEmitter.Signal0 finished = emitter.new Signal0();

    public QThread(Runnable target) {
        super(target);
    }

    public QThread(Runnable target, String name) {
        super(target, name);
    }

    @Override
    public void run() {
        starting.emit();
        try {
            super.run();
        } finally {
            finished.emit();
        }
    }
}
