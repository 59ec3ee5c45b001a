package com.lanvevex.commons.imageloading;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.cache.MemoryCacheManager;
import com.lanvevex.commons.datamodel.DataBaseAPI;
import com.trolltech.qt.sql.QSqlDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Image Loader Runnable for ImageLoader by a thread.
 * 
 */
public class ImageLoaderQueueRunnable implements Runnable {

    private DataBaseAPI database = new DataBaseAPI();

    private QSqlDatabase db;

    ImageLoader parent;

    private String strTic;

    /**
     * Queue of pixmaps to load.
     */
    private LinkedBlockingQueue<LazyPixmap> queue;

    private MemoryCacheManager memorycache;

    private volatile boolean bIsStopped = false;

    private volatile boolean isSuspended = false;

    private boolean withDatabase;

    private volatile boolean isToReorganize;

    private boolean noCache = false;

    /**
     *
     * @param parent
     * @param queue
     * @param memorycache
     * @param withDatabase
     * @param noCache
     */
    public ImageLoaderQueueRunnable(final ImageLoader parent, final LinkedBlockingQueue<LazyPixmap> queue, final MemoryCacheManager memorycache,
        final boolean withDatabase, final boolean noCache) {
        this.parent = parent;
        this.queue = queue;
        this.memorycache = memorycache;
        this.withDatabase = withDatabase;
        this.noCache = noCache;
    }

    /**
     * Run method (main) of this thread.
     */
    @Override
    public void run() {
        LazyPixmap lp = null;
        if (withDatabase) {
            // A unique name gives this thread its own database connection, which is removed after
            // the loop.
            strTic = DataBaseAPI.generateUniqueId("ImageLoaderRunnable");
            db = DataBaseAPI.initDatabase(strTic, false);
        }
        while (!bIsStopped) {
            try {
                // Wait while the thread is suspended
                while (isSuspended) {
                    Thread.sleep(100); // 100 ms
                }
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }

            try {
                // Gets the head of the queue, but if the queue is empty, waits
                // for an item to become available
                lp = queue.take();
                // LinkedBlockingQueue never holds null, so take() always returns a pixmap here.
                if (lp != null) {
                    if (noCache) {
                        int intThumbW = CommonConfig.instance().getThumbW();
                        int intThumbH = CommonConfig.instance().getThumbH();
                        lp.loadThumbNail(intThumbW, intThumbH);
                    }
                    else {
                        // Retrieve thumbnail from cache memory
                        LazyPixmap cachedlp = memorycache.getImageCache(lp.fullpath());
                        if (cachedlp != null) {
                            // Why don't I just do lp = cachedlp?
                            // Because lp is different from cachedlp
                            lp.copy(cachedlp);
                        }
                        else {
                            int intThumbW = CommonConfig.instance().getThumbW();
                            int intThumbH = CommonConfig.instance().getThumbH();
                            lp.loadThumbNail(intThumbW, intThumbH);
                            // Cached under its path, so a later pixmap for the same file copies
                            // this one.
                            memorycache.putImageCache(lp.fullpath(), lp);
                        }
                    }
                }
                if (isToReorganize()) {
                    reorganizeQueue();
                }
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (withDatabase) {
            DataBaseAPI.disposeDataBase(db);
            DataBaseAPI.removeDatabase(strTic);
        }
    }

    private void reorganizeQueue() {
        // Cleared first, so a request made during this pass waits for the next item.
        setToReorganize(false);
        List<Integer> lRowsCurrentVisible = parent.getRowsCurrentVisible();
        if (lRowsCurrentVisible == null || lRowsCurrentVisible.size() == 0) {
            // With no visible rows the queue keeps its order.
            return;
        }
        if (queue.size() > 0) {
            List<LazyPixmap> drained = new ArrayList<LazyPixmap>();
            queue.drainTo(drained);
            Object[] arr = drained.toArray();
            LazyPixmap lz;
            for (Object obj : arr) {
                lz = (LazyPixmap) obj;
                if (lRowsCurrentVisible.contains(lz.row())) {
                    lz.setPriority(1);
                }
                else {
                    lz.setPriority(0);
                }
            }
            // Order comes from LazyPixmap's own comparison, with priority 1 for visible rows and 0
            // otherwise.
            Arrays.sort(arr);

            // Reload the queue
            // Refilled in sorted order, so take() follows it.
            for (Object obj : arr) {
                queue.offer((LazyPixmap) obj);
            }
        }
    }

    /**
     * Stop method to stop the thread.
     * 
     */
    public synchronized void stop() {
        queue.clear();
        // The cache is shared, so stopping any runnable empties it for all.
        memorycache.clearImageCache(); // Clear the memory cache
        // Cleared so a suspended thread can leave its wait and see the stop flag.
        isSuspended = false;
        bIsStopped = true;
    }

    /**
     * Suspend method to suspend the thread.
     */
    public synchronized void suspend() {
        isSuspended = true;
    }

    /**
     * Resume method to resume the thread.
     */
    public synchronized void resume() {
        isSuspended = false;
    }

    /**
     * Flag to know when and if needing to reorganize the queue.
     * 
     * @return
     */
    public boolean isToReorganize() {
        return isToReorganize;
    }

    /**
     * Set the flag about reorganize the queue.
     * 
     * @param b
     */
    public void setToReorganize(final boolean b) {
        isToReorganize = b;
    }
}
