/*
 * Runs conversion tasks in parallel: the constructor starts Main.NB_PROCESSORS worker threads that
 * all take from one shared blocking queue, which add feeds. Each worker performs its task and
 * appends the task's errors, oks and converted paths to the vectors given through the setters, so
 * those must be set before tasks are added. The pending counter, raised by add and lowered after
 * each task a worker takes, together with the tasks the workers hold, decides when the batch is
 * finished and parent.stopConvert is called. The UI polls progress per worker slot, can pause
 * workers with setParallel, drop the rest of the batch with reset, and wait with waitForAbort.
 */
package com.lanvevex.converter.conversion.queue;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.converter.Main;
import com.lanvevex.converter.conversion.ConvertWidget;
import com.lanvevex.converter.conversion.task.ConvertAudio;
import com.lanvevex.converter.conversion.task.ConvertTask;
import com.lanvevex.converter.conversion.task.ConvertVideo;
import com.lanvevex.converter.conversion.task.InitTasks;
import com.lanvevex.converter.error.ConvertError;
import com.trolltech.qt.gui.QApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

/**
 * Distributes conversion tasks from a LinkedBlockingQueue over a pool of worker threads.
 */
public class ConvertQueue {

    private static final Logger logger = Logger.getLogger(ConvertQueue.class);
    private static final int nbProc = Main.NB_PROCESSORS;
    private List<Thread> listThreads;
    private LinkedBlockingQueue<ConvertTask> blockingQueue;
    private ArrayList<ConvertRunnable> listRunnable;
    /**
     * One buffer per worker count, handed out round-robin in add order; the slot follows the order
     * of adding, not the worker that later runs the task.
     */
    private StringBuilder[] buffers;
    private Vector<ConvertError> errors;
    private Vector<String> oks;
    private Vector<String> converteds;
    private ConvertWidget parent;
    private volatile boolean hasFinished;
    private int position = 0;
    private volatile boolean hasInitTaskFinished;
    /**
     * Counts tasks offered and not yet through a worker's finally block, minus those drained by
     * reset.
     */
    private final AtomicInteger pending = new AtomicInteger();

    public ConvertQueue(ConvertWidget parent) {
        this.parent = parent;

        ConvertQueue.logger.debug("ConvertQueue nbProc=" + ConvertQueue.nbProc);

        this.buffers = new StringBuilder[ConvertQueue.nbProc];
        this.listRunnable = new ArrayList<ConvertRunnable>();
        this.blockingQueue = new LinkedBlockingQueue<ConvertTask>();

        this.listThreads = new ArrayList<Thread>();
        // All workers start at once and block in take until add offers a task.
        for (int i=0; i<ConvertQueue.nbProc; ++i) {
            ConvertRunnable r = new ConvertRunnable(this.blockingQueue);
            this.listRunnable.add(r);
            Thread th = new Thread(r);
            this.listThreads.add(th);
            th.setPriority(Thread.NORM_PRIORITY);
            th.start();
        }
        ConvertQueue.logger.debug("ConvertQueue done.");
    }

    /**
     * Workers at index n or above are flagged to pause. A flagged worker checks the flag only
     * before take(), so one already waiting still runs one more task before it exits. Un-pausing
     * lets a worker that has not exited go on, and starts a fresh thread in the slot of one that
     * has.
     */
    public void setParallel(int n) {
        for (int i=0; i<this.listThreads.size(); ++i) {
            if (i>=n) {
                ConvertRunnable r = this.listRunnable.get(i);
                r.isPaused = true;
            } else {
                ConvertRunnable r = this.listRunnable.get(i);
                if (r.isPaused) {
                    r.isPaused = false;
                    if (this.listThreads.get(i).isAlive())
                        continue;
                    Thread th = new Thread(r);
                    this.listThreads.remove(i);
                    this.listThreads.add(i, th);
                    th.setPriority(Thread.NORM_PRIORITY);
                    th.start();
                }
            }
        }
    }

    /**
     * A worker counts as busy while task() is non-null; the batch ends only when no worker holds a
     * task and pending is 0. Workers call this after clearing their own task, so they do not count
     * themselves; waitForAbort calls it while polling.
     */
    private void checkIfHasFinished() {
        int c = 0;
        for (int i=0; i<ConvertQueue.nbProc; ++i) {
            ConvertRunnable r = this.listRunnable.get(i);
            if (r.task()!=null) {
                c++;
            }
        }
        if (c==0 && this.pending.get()==0) {
            this.hasFinished = true;
            this.parent.stopConvert();
        }
    }

    /**
     * position is a worker index from 0 to nbProc-1, not a queue position; an idle worker yields
     * "" here and 0 in the two methods below.
     */
    public String currentProgressString(int position) {
        ConvertRunnable r = this.listRunnable.get(position);
        ConvertTask task = r.task();
        if (task!=null) {
            if (task.progressText()!=null) {
                return task.progressText();
            }
        }
        return "";
    }

    public int currentProgressValue(int position) {
        ConvertRunnable r = this.listRunnable.get(position);
        ConvertTask task = r.task();
        if (task!=null) {
            return task.progressValue();
        }
        return 0;
    }

    public int currentProgressTotal(int position) {
        ConvertRunnable r = this.listRunnable.get(position);
        ConvertTask task = r.task();
        if (task!=null) {
            return task.progressTotal();
        }
        return 0;
    }

    public void add(ConvertTask task) {
        // Any new task reopens the batch, so a later completion check can finish it again.
        this.hasFinished = false;
        this.hasInitTaskFinished = false;

        if (task instanceof ConvertVideo) {
            ConvertVideo ct = (ConvertVideo) task;
            this.buffers[this.position] = new StringBuilder();
            ct.setBuffer(this.buffers[this.position]);
        }
        if (task instanceof ConvertAudio) {
            ConvertAudio ct = (ConvertAudio) task;
            this.buffers[this.position] = new StringBuilder();
            ct.setBuffer(this.buffers[this.position]);
        }

        // pending is raised before the offer so a worker cannot take and finish the task while the
        // count still leaves it out.
        this.pending.incrementAndGet();
        this.blockingQueue.offer(task);
        // Example with nbProc=4: the fifth task added reuses slot 0, and a video or audio task
        // there gets a fresh StringBuilder.
        this.position++;
        this.position = this.position % ConvertQueue.nbProc;
    }
    
    public boolean hasInitTaskFinished() {
        return this.hasInitTaskFinished;
    }

    public boolean hasFinished() {
        return this.hasFinished;
    }

    public void setErrors(Vector<ConvertError> errors) {
        this.errors = errors;
    }

    public void setOks(Vector<String> oks) {
        this.oks = oks;
    }

    public void setConverteds(Vector<String> converteds) {
        this.converteds = converteds;
    }

    public Vector<String> converteds() {
        return this.converteds;
    }

    public Vector<String> oks() {
        return this.oks;
    }

    public Vector<ConvertError> errors() {
        return this.errors;
    }

    public int size() {
        return this.blockingQueue.size();
    }

    public void reset() {
        // The first pass drains the whole queue and subtracts its size from pending; later passes
        // find it empty and subtract 0. Each worker's current task gets stop(), and the workers
        // stay alive to take later tasks.
        for (int i=0; i<ConvertQueue.nbProc; ++i) {
            this.pending.addAndGet(-this.blockingQueue.drainTo(new ArrayList<ConvertTask>()));
            ConvertRunnable r = this.listRunnable.get(i);
            ConvertTask task = r.task();
            if (task!=null) {
                task.stop();
            }
        }
    }

    public void waitForAbort() {
        // Polls the finish state while letting Qt process pending events, so the UI keeps
        // responding during the wait on this thread.
        long t = System.currentTimeMillis();
        while (!this.hasFinished()) {
            this.checkIfHasFinished();
            QApplication.processEvents();

            // After 6 seconds it stops waiting; either way the batch is then marked finished and
            // the parent told to stop.
            if (System.currentTimeMillis()-t>6000) {
                break;
            }
        }
        this.hasFinished = true;
        this.parent.stopConvert();
    }

    /**
     * Worker loop for one slot; task is set when take returns and is normally cleared at the end
     * of that iteration, which the progress methods and checkIfHasFinished rely on.
     */
    private class ConvertRunnable implements Runnable {

        private ConvertTask task;
        private LinkedBlockingQueue<ConvertTask> queue;
        public volatile boolean isPaused = false;

        public ConvertRunnable(LinkedBlockingQueue<ConvertTask> queue) {
            this.queue = queue;
        }

        /**
         * A worker ends only by seeing isPaused before take; any Throwable, including an interrupt
         * during take, just clears the task and loops again.
         */
        public void run() {
            while (true) {
                try {
                    logger.debug("ConvertRunnable take");

                    if (this.isPaused) {
                        break;
                    }

                    this.task = this.queue.take();
                    try {
                        // For the audio and video editions, an unregistered app with no file
                        // allowance left drops the task just taken and stops the run. Otherwise
                        // the file is taken from the allowance in the same step, before it is
                        // converted; InitTasks do not count against the file allowance.
                        if (Main.isContentaAudioConverter() || Main.isContentaVideoConverter()) {
                            final int nbFiles;
                            // Locking the outer queue makes the read and the decrement one step
                            // across workers; nbFiles is the count from before this task's
                            // decrement, so a count of 1 still lets the task run.
                            synchronized (ConvertQueue.this) {
                                nbFiles = CommonConfig.instance().nbFiles();
                                if (!(this.task instanceof InitTasks)) {
                                    CommonConfig.instance().decrementNbFiles();
                                }
                            }
                            if (nbFiles<=0 && !CommonConfig.instance().isRegistered()) {
                                ConvertQueue.this.hasFinished = true;
                                ConvertQueue.this.parent.stopConvert();
                                // The continue still passes through finally, so pending drops by
                                // one, but it skips the clearing of task at the end of the loop.
                                continue;
                            }
                        }

                        if (this.task != null) {
                            this.task.perform();
                            ConvertQueue.this.errors.addAll(this.task.getErrors());
                            ConvertQueue.this.oks.addAll(this.task.getOks());
                            ConvertQueue.this.converteds.addAll(this.task.getConverteds());

                            this.task.setProgressText("Done.");
                        }
                    } catch (Throwable t) {
                        // An exception from the task or from adding its results is printed, and
                        // that task's remaining results and its "Done." text are skipped.
                        t.printStackTrace();
                    } finally {
                        ConvertQueue.this.pending.decrementAndGet();
                    }

                    // With the queue empty, a finished InitTasks only raises hasInitTaskFinished;
                    // any other task clears itself and checks whether the whole batch is done.
                    if (ConvertQueue.this.size() == 0 && (this.task instanceof InitTasks)) {
                        ConvertQueue.this.hasInitTaskFinished = true;
                    }

                    if (ConvertQueue.this.size() == 0 && !(this.task instanceof InitTasks)) {
                        this.task = null;
                        ConvertQueue.this.checkIfHasFinished();
                    }

                    this.task = null;
                } catch (Throwable t) {
                    this.task = null;
                }
            }
        }

        public ConvertTask task() {
            return this.task;
        }
    }
}
