// Stand-in for Qt Jambi 4 (served nowhere): the application object and its event loop on the GUI thread.
package com.trolltech.qt.core;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The event loop here runs only Runnables posted through invokeLater, invokeAndWait and queued
 * signal calls; Qt's also delivers events, timers and window-system input, none of which exist
 * here.
 */
public class QCoreApplication extends QObject {
    private static final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
    private static final Runnable QUIT = new Runnable() {
        public void run() {
        }
    };
    private static QCoreApplication instance;
    private static volatile Thread guiThread;
    private static volatile int exitCode;
    private static String organizationDomain = "", organizationName = "", applicationName = "";

    protected QCoreApplication(String[] args) {
        instance = this;
        guiThread = Thread.currentThread();
    }

    public static void initialize(String[] args) {
        if (instance == null)
            new QCoreApplication(args);
    }

    public static QCoreApplication instance() {
        return instance;
    }

    /** The thread that initialized the application, which runs the event loop. */
    public static Thread guiThread() {
        return guiThread;
    }

    public static int exec() {
        // Qt instead prints a warning and returns -1 when exec is called off the main thread.
        if (Thread.currentThread() != guiThread)
            throw new IllegalStateException("exec() must be called from the GUI thread");
        execDepth++;
        try {
            while (true) {
                Runnable r;
                try {
                    r = queue.take();
                } catch (InterruptedException e) {
                    return exitCode;
                }
                if (r == QUIT) {
                    quitPending = false;
                    return exitCode;
                }
                r.run();
            }
        } finally {
            execDepth--;
        }
    }

    private static volatile int execDepth;
    private static volatile boolean quitPending;

    /** Whether exec() is running, as Qt's in_exec. */
    protected static boolean inExec() {
        return execDepth > 0;
    }

    public static int execStatic() {
        return exec();
    }

    /** Tells the running event loop to return code; as in Qt, does nothing when no loop runs. */
    public static synchronized void exit(int code) {
        if (execDepth == 0)
            return;
        exitCode = code;
        if (!quitPending) {
            quitPending = true;
            queue.add(QUIT);
        }
    }

    public static void exit() {
        exit(0);
    }

    public static void quit() {
        exit(0);
    }

    /** Runs what was posted to the GUI thread's queue so far, when called on that thread. */
    public static void processEvents() {
        if (Thread.currentThread() != guiThread)
            return;
        int n = queue.size();
        for (int i = 0; i < n; i++) {
            Runnable r = queue.poll();
            if (r == null)
                break;
            if (r == QUIT) {
                queue.add(QUIT);
                break;
            }
            r.run();
        }
    }

    /**
     * Keeps running and sleeping until the time is up even with nothing pending, while Qt returns
     * as soon as no events remain.
     */
    public static void processEvents(int maxMillis) {
        long end = System.currentTimeMillis() + maxMillis;
        do {
            processEvents();
        } while (System.currentTimeMillis() < end && sleep());
    }

    private static boolean sleep() {
        try {
            Thread.sleep(5);
            return true;
        } catch (InterruptedException e) {
            return false;
        }
    }

    public static void invokeLater(Runnable r) {
        queue.add(r);
    }

    public static void invokeAndWait(final Runnable r) {
        if (guiThread == null || Thread.currentThread() == guiThread) {
            r.run();
            return;
        }
        final CountDownLatch done = new CountDownLatch(1);
        queue.add(new Runnable() {
            public void run() {
                try {
                    r.run();
                } finally {
                    done.countDown();
                }
            }
        });
        try {
            while (!done.await(100, TimeUnit.MILLISECONDS) && guiThread.isAlive())
                ;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void setOrganizationDomain(String domain) {
        organizationDomain = domain;
    }

    public static String organizationDomain() {
        return organizationDomain;
    }

    public static void setOrganizationName(String name) {
        organizationName = name;
    }

    public static String organizationName() {
        return organizationName;
    }

    public static void setApplicationName(String name) {
        applicationName = name;
    }

    public static String applicationName() {
        return applicationName;
    }
}
