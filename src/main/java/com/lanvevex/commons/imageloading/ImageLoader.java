package com.lanvevex.commons.imageloading;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.cache.MemoryCacheManager;
import com.lanvevex.commons.collection.Bookmark;
import com.lanvevex.commons.collection.Group;
import com.lanvevex.commons.collection.MultiScaleGrouping;
import com.lanvevex.commons.imageloading.runnable.LoadByBookmarksRunnable;
import com.lanvevex.commons.imageloading.runnable.LoadByDirectoryRunnable;
import com.lanvevex.commons.imageloading.runnable.LoadByFilenamesRunnable;
import com.lanvevex.commons.imageloading.runnable.LoadByGroupsRunnable;
import com.lanvevex.commons.observer.Observer;
import com.lanvevex.commons.observer.Subject;
import com.lanvevex.commons.util.Util;
import com.trolltech.qt.QThread;
import com.trolltech.qt.core.QAbstractItemModel;
import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.core.QDir;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.core.QSignalMapper;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QItemSelectionModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Managed by Observer Pattern Design Class handling the loading of images in
 * background Received requests of loading (directories, grouping, Filenames,
 * MultiScaleGrouping) Notify when loading is started, is in progress and is
 * ended.
 */
public class ImageLoader extends QObject implements Subject, ImageLoaderReceiver {

    /**
     * Data structure to save a list of QLazyPixmap.
     */
    private ImageLoaderData data;

    /**
     * List of the observers: the views to notify.
     */
    private List<Observer> observers = new Vector<Observer>();

    /**
     * Used to deal with the many signals coming from each QLazyPixmap.
     */
    private final QSignalMapper mapper = new QSignalMapper();

    /**
     * Queues of pixmaps waiting to be loaded, one per thread.
     */
    private ArrayList<LinkedBlockingQueue<LazyPixmap>> loadQueue;

    /**
     * Threads that run the main task of the ImageLoader.
     */
    private QThread[] thread;

    /**
     * They correspond with thread[].
     */
    private ImageLoaderQueueRunnable[] runnable;

    /**
     * lRowsCurrentVisible is a list of items that are currently visible to the
     * user. This list is used to give higher priority to those items that are
     * visible first than those not.
     */
    private List<Integer> lRowsCurrentVisible;

    /**
     * Manage the cache of the (LazyPictures) thumbnails.
     */
    private MemoryCacheManager memorycache;

    /**
     * Number of thread async for loading "globally" the thumbnails.
     */
    private final int nbProcessor;

    /**
     * In multiple Views we need to notify all the models.
     */
    List<ImageLoaderModel> models;

    /**
     * For using this classes for Unit tests remove the gui part.
     */
    private boolean isForTesting = false;

    /**
     * Set only by loadBySummary. loadByDirectory, loadByFilenames and addByFilenames reset it to
     * null, while loadByGroups keeps it so changeGroupList can reslice the same summary.
     */
    private MultiScaleGrouping grouping;

    /**
     * Default Constructor.
     */
    public ImageLoader() {
        data = new ImageLoaderData();
        CommonConfig.instance();
        nbProcessor = CommonConfig.NB_PROCESSORS;
        memorycache = CommonConfig.instance().getMemoryCache();
        loadQueue = new ArrayList<LinkedBlockingQueue<LazyPixmap>>();
        // The thread count is fixed here. Thread i owns queue i and runnable[i], and rows are
        // spread over them by row modulo this count.
        thread = new QThread[nbProcessor];
        runnable = new ImageLoaderQueueRunnable[nbProcessor];
        for (int i = 0; i < nbProcessor; i++) {
            loadQueue.add(new LinkedBlockingQueue<LazyPixmap>());
            // These runnables have no database and noCache true, so in run() they always load the
            // thumbnail directly and never read or fill memorycache.
            runnable[i] = new ImageLoaderQueueRunnable(this, loadQueue.get(i), memorycache, false, true);
            thread[i] = new QThread(runnable[i]);
            thread[i].setPriority(2);
            // Threads start at once and block on their empty queues until pixmaps are offered.
            thread[i].start();
        }
    }

    public ImageLoader(boolean b) {
        this();
        // Set after this(), so the loader threads are already running. In testing mode endLoading
        // also exits the Qt event loop.
        isForTesting = b;
    }

    /**
     * Indicate list of Models who should be notified.
     * 
     * @param models
     */
    public void setModels(List<ImageLoaderModel> models) {
        // Must be called before any load, clearAll or removeRow, because those iterate models with
        // no null check.
        this.models = models;
        for (ImageLoaderModel model : models) {
            // Every model receives updateRow(row) for each mapped pixmap. Calling this again adds
            // connections without removing the earlier ones.
            mapper.mappedInteger.connect(model, "updateRow(int)");
        }
    }

    /**
     * Runnable to load everything defined by a directory.
     * 
     * @param directory
     */
    public void loadByDirectory(final QDir directory) {
        grouping = null; // reset grouping
        LoadByDirectoryRunnable runnable = new LoadByDirectoryRunnable(this, directory);
        load(runnable);
    }

    /**
     * Runnable to load everything defined by a list of filenames.
     * 
     * @param res
     *            list of filenames of photos.
     */
    public void loadByFilenames(final List<String> res) {
        grouping = null; // reset grouping
        LoadByFilenamesRunnable runnable = new LoadByFilenamesRunnable(this, res);
        load(runnable);
    }

    /**
     * Runnable to load everything defined by a list of groups.
     * 
     * @param groups
     *            list of groups of photos.
     */
    public void loadByGroups(final List<Group> groups) {
        LoadByGroupsRunnable runnable = new LoadByGroupsRunnable(this, groups);
        load(runnable);
    }

    public void loadByBookmarks(final List<Bookmark> bookmarks) {
        LoadByBookmarksRunnable runnable = new LoadByBookmarksRunnable(this, bookmarks);
        load(runnable);
    }

    /**
     * Load a grouping (summary).
     * 
     * @param grouping
     *            grouping
     */
    public void loadBySummary(MultiScaleGrouping grouping) {
        Util.tic();
        // Only the assignment is timed between tic and toc.
        this.grouping = grouping;
        Util.toc(" IndexingAPI.loadMultiScaleGrouping");
        changeGroupList();
    }

    /**
     * 
     * @return the groups of the current grouping at the configured scale and period.
     */
    public List<Group> getGroups() {
        // Requires a summary set by loadBySummary. Grouping is null after the other loads, and
        // this call then throws.
        int scale = CommonConfig.instance().getScale();
        long begin = CommonConfig.instance().getBeginning();
        long end = CommonConfig.instance().getEnd();
        return grouping.getGroupAtScale(scale, begin, end);
    }

    /**
     * Execute the right loading from classes of type {@link Runnable}.
     * 
     * @param run
     *            a class of type {@link Runnable}
     */
    private void load(final Runnable run) {
        // Data, queues and models are cleared before the new load starts, so rows restart at 0.
        clearAll();

        // suspend the loader threads
        for (int i = 0; i < nbProcessor; i++) {
            // The loader threads stay suspended until endLoading() resumes them on the main
            // thread.
            runnable[i].suspend();
        }
        // The load runs on a plain Java thread, so the caller returns at once.
        Thread t = new Thread(run);
        t.start();
    }

    /**
     * Clean all data, models, queues, etc.
     */
    public void clearAll() {
        resetQueue();
        resetModels();
        data.init();
    }

    /**
     * Reset every data linked to the queue.
     */
    public synchronized void resetQueue() {
        for (int i = 0; i < nbProcessor; i++) {
            loadQueue.get(i).clear();
        }
    }

    /**
     * Reset every data linked to the models.
     */
    private void resetModels() {
        for (ImageLoaderModel model : models) {
            model.resetIt();
        }
    }

    /**
     * Add given croll items to the ImageLoader available data.
     * 
     * @param lPaths
     */
    public void addItems(final List<String> lPaths) {

        // Quick exit
        if (lPaths == null || lPaths.size() == 0) return;

        for (String strPath : lPaths) {
            // Row is the index the pixmap gets once appended. With 3 items already held and two
            // paths, the rows are 3 and 4.
            int intRow = data.size(); // first element will have row = 0

            // Create the QLazyPixmap
            LazyPixmap lz = new LazyPixmap(strPath, intRow);

            // Add it into the data structure
            addPixmapToLoader(intRow, lz);
        }
        // Outside testing mode this resets the models, notifies observers and resumes the loader
        // threads.
        if (!isForTesting) endLoading();
    }

    /**
     * Remove the items with the given paths.
     * 
     * @param lPaths
     */
    public void removeItems(final List<String> lPaths) {

        // Quick exit
        if (lPaths == null || lPaths.size() == 0) return;
        for (String strPath : lPaths) {
            // Only the first row holding each path is removed. Later rows shift down by one, and
            // data.size() is reread on each pass.
            for (int row = 0; row < data.size(); row++) {
                if (strPath.equals(data.fullpath(row))) {
                    removeRow(row);
                    break;
                }
            }
        }
        // Only in testing mode does this end the load, which lets the test event loop return.
        if (isForTesting) endLoading();
    }

    /**
     * Responsible for notification of the views.
     * 
     * @param row
     */
    public void removeRow(final int row) {
        if (isForTesting) System.out.println("removeRow " + row);
        // Data changes at once on the calling thread, and the models are told later on the Qt main
        // thread.
        data.remove(row);
        QCoreApplication.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Notify listeners that a row has been removed
                for (ImageLoaderModel model : models) {
                    if (model.removeRow(row)) {
                        System.out.println("Did not remove the row for the mode " + row);
                    }
                }
                // Rows after the removed one have shifted up by one.
                for (int r = row; r < data.size(); r++) {
                    mapper.setMapping(data.pixmap(r), r);
                }
            }
        });
    }

    /**
     * Replace each item of listSrc by the item at the same index in listDest.
     * 
     * @param listSrc
     * @param listDest
     */
    public void replaceItems(List<String> listSrc, List<String> listDest) {

        // Quick exit
        if (listSrc == null || listSrc.size() == 0) return;
        // Pairs are matched by index, so a destination list of another length makes this a no-op.
        if (listDest == null || listDest.size() != listSrc.size()) return;

        for (int index = 0; index < listSrc.size(); index++) {
            String strPath = listSrc.get(index);
            for (int row = 0; row < data.size(); row++) {
                // There is no break, so every row with this path is replaced. The new pixmap goes
                // back at the same row, so the size and later rows are unchanged.
                if (strPath.equals(data.fullpath(row))) {
                    data.remove(row);

                    // Create the QLazyPixmap
                    LazyPixmap lz = new LazyPixmap(listDest.get(index), row);

                    // Add it into the data structure
                    data.insert(row, lz);

                    // Add the pixmapt onto the queue
                    addPixmapToQueue(row, lz);
                }
            }
        }
    }

    /**
     * Reset all the cache for all the items.
     */
    public void resetCache() {
        // Paths are collected first because removeItems changes data while it runs.
        List<String> lPaths = new ArrayList<String>();
        for (int row = 0; row < data.size(); row++) {
            lPaths.add(data.fullpath(row));
        }
        removeItems(lPaths);
        memorycache.clearImageCache();
        // Re-added after the cache is cleared, with rows renumbered from the current data size.
        addItems(lPaths);
    }

    /**
     * Remove the cache for the given file.
     * 
     * @param path
     *            file to reset the cache for.
     */
    public void resetCache(final String path) {
        memorycache.resetImageCache(path);
    }

    /**
     * 
     * @param rows
     *            the rows currently visible.
     */
    public void setCurrentVisible(List<Integer> rows) {
        lRowsCurrentVisible = rows;
    }

    /**
     * 
     * @return true if any items is still being loaded.
     */
    public boolean isLoading() {
        // Counts queued pixmaps only. One already taken by a thread and still loading is not seen.
        for (int i = 0; i < nbProcessor; i++) {
            if (loadQueue.get(i).size() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 
     * @return a list of visible rows.
     */
    public List<Integer> getRowsCurrentVisible() {
        return lRowsCurrentVisible;
    }

    /**
     * Stop all the loader threads.
     */
    public void stop() {
        for (int i = 0; i < nbProcessor; i++) {
            // Each runnable clears its queue and the shared memory cache, and leaves its loop.
            runnable[i].stop();
        }
    }

// ///////////////////////////////////////////////////////////////////////////
//  (1) Observer Pattern: facilities to notify the views 
// ///////////////////////////////////////////////////////////////////////////

    /**
     * Method used when the loading is stopped to notify the views.
     */
    private void notifyObservers() {
        for (Observer o : observers) {
            o.update(this);
        }
    }

    @Override
    public void addObserver(Observer o) {
        observers.add(o);
    }

    @Override
    public void removeObserver(Observer o) {
        observers.remove(o);
    }

    public void reload(final String str) {
        // Replacing the path with itself rebuilds its row with a fresh LazyPixmap and queues it
        // again.
        memorycache.clearImageCache(str);
        List<String> list = new ArrayList<String>();
        list.add(str);
        replaceItems(list, list);
    }

// ///////////////////////////////////////////////////////////////////////////
//         (1) Model Pattern: facilities to notify the model
// ///////////////////////////////////////////////////////////////////////////

    /**
     * Method called to notify that the end of the loading was done.
     * 
     * As this method is going to be called from the thread listening to the
     * threads filling the images; we really want to delegate the communication
     * with the views to the main thread; that's why we need to use
     * <i>invokeLater</i>.
     */
    @Override
    public void endLoading() {
        // Also resumes the threads that load() suspended.
        QCoreApplication.invokeLater(new Runnable() {
            @Override
            public void run() {
                resetModels();
                notifyObservers();
                for (int i = 0; i < nbProcessor; i++) {
                    runnable[i].resume();
                }
                if (isForTesting) {
                    // Lets QApplication.execStatic() in the tests return.
                    QApplication.exit();
                }
            }
        });
    }

    @Override
    public void addPixmapToLoader(final int position, final LazyPixmap lazypixmap) {

        // Appends, so position must equal this pixmap's index in data. Position picks the thread
        // and the mapped row.
        data.add(lazypixmap);
        addPixmapToQueue(position, lazypixmap);
    }

    private void addPixmapToQueue(final int position, final LazyPixmap lazypixmap) {
        // The signal is always connected to the main thread
        lazypixmap.getSignalLoaded().connect(mapper, "map()");

        // Assign it to one of the loader threads
        int numThread = position % nbProcessor;
        // Moved before being offered, so it belongs to its loader thread by the time that thread
        // can take it. With 4 threads, row 6 goes to thread 2.
        lazypixmap.moveToThread(thread[numThread]);
        loadQueue.get(numThread).offer(lazypixmap);

        final int j = position;
        // The mapping is set later through the Qt event loop. Until it runs, the mapper has no row
        // for this pixmap.
        QCoreApplication.invokeLater(new Runnable() {
            @Override
            public void run() {
                mapper.setMapping(lazypixmap, j);
            }
        });
    }

    public ImageLoaderData getData() {
        return data;
    }

    /**
     * Called when the scale or the beginning time or the ending time changes for the portion.
     */
    public void changeGroupList() {
        List<Group> group = null;
        // With no summary, null groups are passed on and the load just clears everything.
        if (grouping != null) {
            int scale = CommonConfig.instance().getScale();
            long begin = CommonConfig.instance().getBeginning();
            long end = CommonConfig.instance().getEnd();
            Util.tic();
            group = grouping.getGroupAtScale(scale, begin, end);
            Util.toc(" MultiScaleGrouping.getGroupAtScale");
        }
        Util.tic();
        loadByGroups(group);
        Util.toc(" ImageLoader.loadByGroups");
    }

    /**
     * Called when the scale or the beginning time or the ending time changes for the portion.
     */
    public void setBeginningEnd(int begin, int end) {
        // Uses the given bounds instead of CommonConfig's, without storing them.
        List<Group> group = null;
        if (grouping != null) {
            int scale = CommonConfig.instance().getScale();
            Util.tic();
            group = grouping.getGroupAtScale(scale, begin, end);
            Util.toc(" MultiScaleGrouping.getGroupAtScale with begin and end");
        }
        Util.tic();
        loadByGroups(group);
        Util.toc(" ImageLoader.loadByGroups");
    }

    /**
     * 
     * @return a list of all the fullpaths for all the pixmaps
     * 
     */
    public List<String> fullpaths() {
        return data.fullpaths();
    }

    /**
     * Move item down (internal data and move up the view)
     * 
     * @param model
     *            model of the view
     * @param itemSelectionModel
     *            selection of the view
     */
    public List<QModelIndex> moveDown(QAbstractItemModel model, final QItemSelectionModel itemSelectionModel) {
        List<QModelIndex> lAfters = new ArrayList<QModelIndex>();
        if (itemSelectionModel.selection().indexes() == null) return lAfters;
        if (data.size() == 0) return lAfters;

        List<QModelIndex> lIndexes = new ArrayList<QModelIndex>();
        lIndexes.addAll(itemSelectionModel.selectedIndexes());

        // Normal Exit as no selection has yet been done
        if (lIndexes == null || lIndexes.size() == 0) return lAfters;

        // Indexes are those from before any move, taken from the bottom row up.
        Collections.sort(lIndexes, new Comparator<QModelIndex>() {
            @Override
            public int compare(QModelIndex a, QModelIndex b) {
                return b.row() - a.row();
            }
        });
        for (QModelIndex qmi : lIndexes) {
            // Go to under row
            int pos = qmi.row();
            // Get below row
            int pos_up = pos + 1;

            // The last row cannot move down. Row 2 of 5 ends at 3.
            if (pos_up < data.size()) {
                // Get the effect associated with the clicked row
                LazyPixmap eff = data.pixmap(pos);
                // Only data is reordered. Models are not notified here, and the caller gets the
                // new indexes.
                data.remove(pos);
                data.insert(pos_up, eff);

                // Get the top qmi over the current row
                lAfters.add(model.index(pos_up, 0));
            }
        }
        return lAfters;
    }

    /**
     * Move item up (internal data and move down the view)
     * 
     * @param model
     *            model of the view
     * @param itemSelectionModel
     *            selection of the view
     */
    public List<QModelIndex> moveUp(QAbstractItemModel model, final QItemSelectionModel itemSelectionModel) {
        List<QModelIndex> lAfters = new ArrayList<QModelIndex>();
        if (itemSelectionModel.selection().indexes() == null) return lAfters;
        if (data.size() == 0) return lAfters;

        List<QModelIndex> lIndexes = new ArrayList<QModelIndex>();
        lIndexes.addAll(itemSelectionModel.selectedIndexes());

        // Normal Exit as no selection has yet been done
        if (lIndexes == null || lIndexes.size() == 0) return lAfters;

        for (QModelIndex qmi : lIndexes) {
            // Go to over row
            int pos = qmi.row();
            // Get above row
            int pos_up = pos - 1;
            // Row 0 cannot move up. Row 3 ends at 2.
            if (pos_up >= 0) {
                // Get the effect associated with the selected row
                LazyPixmap eff = data.pixmap(pos);
                data.remove(pos);
                data.insert(pos_up, eff);

                // Get the bottom qmi over the current row
                lAfters.add(model.index(pos_up, 0));
            }
        }
        return lAfters;
    }

    /**
     * Load the given filenames without clearing the current data.
     * 
     * @param res
     *            list of filenames of photos.
     */
    public void addByFilenames(final List<String> res) {
        grouping = null; // reset grouping
        LoadByFilenamesRunnable runnable = new LoadByFilenamesRunnable(this, res);

        // There is no clearAll and no suspend, so the new files follow the existing rows while the
        // loader threads keep running.
        Thread t = new Thread(runnable);
        t.start();
    }
}
