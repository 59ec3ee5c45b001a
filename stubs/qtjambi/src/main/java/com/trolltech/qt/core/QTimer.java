// Stand-in for Qt Jambi 4 (served nowhere): timers whose timeout runs on the GUI thread's event loop.
package com.trolltech.qt.core;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class QTimer extends QObject {
    private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "QTimer");
            t.setDaemon(true);
            return t;
        }
    });

    public final Signal0 timeout = new Signal0();
    private int interval;
    private boolean singleShot;
    private ScheduledFuture<?> future;

    public QTimer() {
    }

    public QTimer(QObject parent) {
        super(parent);
    }

    public void setInterval(int msec) {
        // This only stores the value. In Qt, setInterval on an active timer restarts it with the
        // new period; here it keeps the old period until start() is called again.
        interval = msec;
    }

    public void setSingleShot(boolean singleShot) {
        this.singleShot = singleShot;
    }

    public synchronized boolean isActive() {
        return future != null;
    }

    public void start(int msec) {
        interval = msec;
        start();
    }

    public synchronized void start() {
        stop();
        final ScheduledFuture<?>[] self = new ScheduledFuture<?>[1];
        Runnable fire = new Runnable() {
            public void run() {
                QCoreApplication.invokeLater(new Runnable() {
                    public void run() {
                        synchronized (QTimer.this) {
                            if (future == null || future != self[0])
                                return;
                            if (singleShot)
                                future = null;
                        }
                        timeout.emit();
                    }
                });
            }
        };
        // Zero and negative intervals become 1 ms here. Qt times out a zero-interval timer as soon
        // as the window system's event queue has been processed.
        long ms = Math.max(1, interval);
        self[0] = singleShot ? scheduler.schedule(fire, ms, TimeUnit.MILLISECONDS)
                : scheduler.scheduleAtFixedRate(fire, ms, ms, TimeUnit.MILLISECONDS);
        future = self[0];
    }

    public synchronized void stop() {
        if (future != null)
            future.cancel(false);
        future = null;
    }

    public static void singleShot(int msec, QObject receiver, String method) {
        QTimer t = new QTimer();
        t.setSingleShot(true);
        t.timeout.connect(receiver, method);
        t.start(msec);
    }
}
