/*
 * Runs size estimations on one low-priority thread, one at a time, keeping only the latest
 * request: add stops the running estimation and empties the queue before offering the new one.
 * initThread must be called for anything to run. The getters report the task last taken from the
 * queue, which is never cleared, so after it completes they keep returning its final figures;
 * before any task they return fixed defaults.
 */
package com.lanvevex.converter.conversion.queue;

import com.lanvevex.commons.T;
import com.lanvevex.commons.api.ConvertAPI;
import com.lanvevex.converter.conversion.task.ConvertSizeEstimator;
import com.lanvevex.converter.error.ConvertError;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;

/**
 * Runs size estimations one at a time; adding a new one stops the current one.
 */
public class ConvertSizeEstimatorQueue implements Runnable {

    private static final Logger logger = Logger.getLogger(ConvertSizeEstimatorQueue.class);

    private LinkedBlockingQueue<ConvertSizeEstimator> queue;
    private volatile boolean bIsStopped = false;
    private volatile ConvertSizeEstimator task;
    private Thread t;
    private volatile boolean isSuspended = false;

    public ConvertSizeEstimatorQueue() {
        this.queue = new LinkedBlockingQueue<ConvertSizeEstimator>();
    }

    /**
     * Each call starts another thread on this same runnable and queue.
     */
    public void initThread() {
        this.t = new Thread(this);
        this.t.setPriority(Thread.MIN_PRIORITY);
        this.t.start();
    }

    public void run() {
        // An interrupt from setStopped wakes take with InterruptedException, which is swallowed so
        // the loop re-reads bIsStopped; an exception from perform is printed and the next
        // estimation is taken.
        while (!this.bIsStopped) {
            try {
                this.task = this.queue.take();
                try {
                    this.task.perform();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } catch (InterruptedException e) {
            }
        }
    }

    public int percentDone() {
        if (this.task != null) {
            return this.task.percentDone();
        }
        return 100;
    }

    public long estimatedSize() {
        if (this.task != null) {
            return this.task.estimatedSize();
        }
        return 0;
    }

    public String estimatedSizeString() {
        if (this.task != null) {
            return this.task.estimatedSizeString();
        }
        return T.tr("Estimating");
    }

    public void add(ConvertSizeEstimator task) {
        if (this.task != null) {
            this.task.resume();
            this.task.stop();
        }

        // Clearing first leaves the new task as the only one waiting; older queued ones are
        // dropped without running.
        this.queue.clear();
        this.queue.offer(task);
    }

    public boolean isStopped() {
        return bIsStopped;
    }

    public void setStopped(boolean bIsStopped) {
        if (this.task != null) {
            this.task.resume();
            this.task.stop();
        }

        // The flag is set before the interrupt so the woken thread sees it and leaves the loop;
        // setting it back to false starts no thread.
        this.bIsStopped = bIsStopped;
        if (bIsStopped && this.t != null) {
            this.t.interrupt();
        }
    }

    public ConvertAPI.ErrorCode errorCode() {
        if (this.task != null) {
            return this.task.getErrorcode();
        }
        return ConvertAPI.ErrorCode.OK;
    }

    public String errorPath() {
        if (this.task != null) {
            return this.task.getErrorpath();
        }
        return "";
    }

    public ArrayList<ConvertError> getErrors() {
        if (this.task != null) {
            return this.task.getErrors();
        }
        // Callers get null, not an empty list, when no task has been taken.
        return null;
    }

    public void suspend() {
        if (this.task != null) {
            this.task.suspend();
        }
        // The flag is kept even with no task; run never reads it, so a task taken later starts
        // unsuspended.
        this.isSuspended = true;
    }

    public void resume() {
        if (this.task != null) {
            this.task.resume();
        }
        this.isSuspended = false;
    }

    public boolean isSuspended() {
        return this.isSuspended;
    }

    public void clear() {
        this.queue.clear();
    }
}
