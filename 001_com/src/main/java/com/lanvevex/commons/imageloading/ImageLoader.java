package com.lanvevex.commons.imageloading;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.cache.MemoryCacheManager;
import com.lanvevex.commons.collection.Group;
import com.lanvevex.commons.collection.MultiScaleGrouping;
import com.lanvevex.commons.imageloading.runnable.LoadByDirectoryRunnable;
import com.lanvevex.commons.imageloading.runnable.LoadByFilenamesRunnable;
import com.lanvevex.commons.imageloading.runnable.LoadByGroupsRunnable;
import com.lanvevex.commons.imageloading.runnable.LoadByKeysRunnable;
import com.lanvevex.commons.mtree.CommonKey;
import com.lanvevex.commons.observer.Observer;
import com.lanvevex.commons.observer.Subject;
import com.lanvevex.commons.util.Util;
import com.trolltech.qt.QThread;
import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.core.QDir;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.core.QSignalMapper;
import com.trolltech.qt.gui.QApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Loads images in background threads and notifies the different list views
 * to update through Qt Signal/Slot.
 * 
 */
public class ImageLoader extends QObject implements Subject, ImageLoaderReceiver {

  /** List of observers to notify */
  private List<Observer> observers = new Vector<Observer>();

  /** Mapper to map object to an index */
  private final QSignalMapper mapper = new QSignalMapper();

  /** Pixmap loading queue */
  private ArrayList<LinkedBlockingQueue<LazyPixmap>> loadQueue;

  /** The loading thread */
  private QThread[] thread;

  /** The thread warper (do the loading) */
  private ImageLoaderQueueRunnable[] runnable;

  /** List of (row) visible for current list */
  private List<Integer> lRowsCurrentVisible;

  /** The memory cache */
  private MemoryCacheManager memorycache;

  /** The number of processor */
  private final int nbProcessor;

  /** List of the image loader models to notify */
  List<ImageLoaderModel> models;

  // TODO do we require the grouping ?
  /** The grouping */
  private MultiScaleGrouping grouping;

  /** Data of the loaded items */
  private ImageLoaderData data = new ImageLoaderData();

  /**
   * For unit test purpose
   */
  private boolean isForTesting = false;

  /**
   * Starts one queue, one worker and one QThread per processor right away. Queue i is only fed
   * rows whose index modulo the processor count is i.
   */
  public ImageLoader() {
    // Get the number of processor
    CommonConfig.instance();
    // instance() is called first and its result is dropped, so NB_PROCESSORS is read only after
    // the config singleton exists.
    nbProcessor = CommonConfig.NB_PROCESSORS;

    // Get memory cache
    memorycache = CommonConfig.instance().getMemoryCache();

    // Create one queue and one thread per processor
    loadQueue = new ArrayList<LinkedBlockingQueue<LazyPixmap>>();
    thread = new QThread[nbProcessor];
    runnable = new ImageLoaderQueueRunnable[nbProcessor];
    for (int i = 0; i < nbProcessor; i++) {
      loadQueue.add(new LinkedBlockingQueue<LazyPixmap>());
      // Create thread
      runnable[i] = new ImageLoaderQueueRunnable(this, loadQueue.get(i),
          memorycache, false);

      thread[i] = new QThread(runnable[i]);
      thread[i].setPriority(2);
      thread[i].start();
    }
  }

  /**
   * For unit test purpose
   * 
   * @param forTesting
   */
  public ImageLoader(boolean forTesting) {
    this();
    // Set after this(), so the worker threads are already running. The flag is read later by
    // addItems, removeItems, removeRow and endLoading.
    isForTesting = forTesting;
  }

  /**
   * Set models to update
   * 
   * @param models
   */
  public void setModels(List<ImageLoaderModel> models) {
    // Must be called before any load or endLoading, because resetModels iterates this list and
    // throws NullPointerException on null. Calling it again does not disconnect models from an
    // earlier call.
    this.models = models;
    // Establish the mapping
    for (ImageLoaderModel model : models) {
      // The mapper turns each pixmap's loaded signal into mappedInteger(row), so every model
      // receives updateRow(row) for the row that finished.
      mapper.mappedInteger.connect(model, "updateRow(int)");
    }
  }

  /*************************************************************************************
   * Functions to handle full refresh on many pictures.
   * *******************************************************************************************************************************
   */

  public void loadByDirectory(final QDir directory) {
    // Clears the grouping so that changeScale and getGroups stop using a summary from an earlier
    // load.
    grouping = null;

    // Create the runnable
    LoadByDirectoryRunnable runnable = new LoadByDirectoryRunnable(this,
        directory);
    load(runnable);
  }

  public void loadByKeys(final List<CommonKey> res) {
    grouping = null;

    // Create the runnable
    LoadByKeysRunnable runnable = new LoadByKeysRunnable(this, res);
    load(runnable);
  }

  public void loadByFilenames(final List<String> res) {
    grouping = null;

    // Create the runnable
    LoadByFilenamesRunnable runnable = new LoadByFilenamesRunnable(this, res);
    load(runnable);
  }

  /**
   * Leaves grouping untouched, because changeScale reloads through here and the summary must stay
   * for the next scale change.
   */
  public void loadByGroups(final List<Group> groups) {
    // Create the runnable
    LoadByGroupsRunnable runnable = new LoadByGroupsRunnable(this, groups);
    load(runnable);
  }

  public void loadBySummary(final MultiScaleGrouping grouping) {
    Util.tic();
    // Store the grouping
    this.grouping = grouping;
    Util.toc(" IndexingAPI.loadMultiScaleGrouping");

    // With a null grouping this still reloads, passing a null group list.
    changeScale();
  }

  /**
   * Change the grouping scale.
   */
  public void changeScale() {
    List<Group> group = null;
    if (grouping != null) {
      int scale = CommonConfig.instance().getScale();

      Util.tic();
      group = grouping.getGroupAtScale(scale);
      Util.toc(" MultiScaleGrouping.getGroupAtScale");
    }

    Util.tic();
    loadByGroups(group);
    Util.toc(" ImageLoader.loadByGroups");
  }

  public List<Group> getGroups() {
    int scale = CommonConfig.instance().getScale();
    // Throws NullPointerException unless the last full load came from loadBySummary with a
    // non-null grouping.
    return grouping.getGroupAtScale(scale);
  }

  /**
   * Execute the loading.
   * 
   * @param run
   */
  private void load(Runnable run) {
    // Stop thread to read waiting images.
    resetQueue();

    // Remove all current image from models.
    resetModels();

    // Reset the data to a fresh new list..
    data.init();

    // Suspend thread from reading facing image.
    for (int i = 0; i < nbProcessor; i++) {
      // Workers stay suspended while the new list is built and resume only in endLoading. Queues
      // and data were emptied first, so no stale row is loaded into the new data.
      runnable[i].suspend();
    }

    // The list is built on a plain Java thread so the GUI thread is not blocked.
    final Thread t = new Thread(run);
    t.start();
  }

  /**
   * Stop and clear the load queue thread.
   */
  synchronized public void resetQueue() {
    // remove all the waiting files to read
    for (int i = 0; i < nbProcessor; i++) {
      // Only drops entries not yet taken; a pixmap a worker has already dequeued still finishes.
      loadQueue.get(i).clear();
    }
  }

  /**
   * Reset the image models.
   */
  private void resetModels() {
    for (ImageLoaderModel model : models) {
      model.resetIt();
    }
  }

  /*************************************************************************************
   * Handling addition of few items as new files have been added to database.
   * ************************************************************************************
   * ******
   */

  public void addItems(final List<String> lPaths) {
    if (lPaths == null || lPaths.size() == 0) {
      return;
    }

    for (final String strPath : lPaths) {
      // Rows are appended, so the next row is the current size. For example, with 5 items two new
      // paths get rows 5 and 6.
      int intRow = data.size();
      final LazyPixmap lz = new LazyPixmap(strPath, intRow);
      addPixmapToLoader(intRow, lz);
    }

    // In non test mode then load the file
    if (!isForTesting) {
      // In test mode nothing ends the event loop here; removeItems does instead.
      endLoading();
    }
  }

  /**
   * @param lPaths
   *          paths to remove from the model
   */

  // TODO You are removing a photo from the model
  // - this method does not remove the actual file
  // - call to this method should not include any real photos loaded in
  // imageloader,
  // it only make sense if the photo doesnt exist anymore, or tosimulate the
  // insertion
  public void removeItems(List<String> lPaths) {
    if (lPaths == null || lPaths.size() == 0) {
      return;
    }

    for (final String strPath : lPaths) {
      final int nbItems = data.size();
      // nbItems is taken before removal. Breaking after the first match keeps the loop inside the
      // shrunken list, and only the first row with that path is removed.
      for (int row = 0; row < nbItems; ++row) {
        if (strPath.equals(data.fullpath(row))) {
          removeRow(row);
          break;
        }
      }
    }
    
    
    //for the test to finish
    if (isForTesting) {
      endLoading();
    }
  }

  /**
   * @param intRow
   */
  private void removeRow(final int intRow) {
    if (isForTesting) {
      System.out.println("removeRow " + intRow);
    }

    // The data shrinks at once on the calling thread, while the models are told later on the GUI
    // thread.
    data.remove(intRow);

    QCoreApplication.invokeLater(new Runnable() {
      public void run() {
        for (final ImageLoaderModel model : models) {
          if (model.removeRow(intRow)) {
            System.out
                .println("Did not remove the row for the mode " + intRow);
          }

        }
        // Rows after the removed one have shifted up by one.
        for (int r = intRow; r < data.size(); r++) {
          mapper.setMapping(data.pixmap(r), r);
        }

      }
    });
  }

  /**
   * @param lSrcPath
   * @param lDestPath
   */
  public void replaceItems(final List<String> lSrcPath,
      final List<String> lDestPath) {
    // Does nothing unless both lists are non-null, non-empty and of equal length; paths pair up by
    // index.
    if (lSrcPath == null || lSrcPath.size() == 0 || lDestPath == null
        || lDestPath.size() != lSrcPath.size()) {
      return;
    }

    for (int index = 0; index < lSrcPath.size(); ++index) {
      final String strSrcPath = lSrcPath.get(index);

      final int nbItems = data.size();
      for (int row = 0; row < nbItems; ++row) {
        if (strSrcPath.equals(data.fullpath(row))) {
          // Removing and then inserting at the same row keeps the size, so nbItems stays valid.
          // Every row with the source path is replaced, not just the first.
          data.remove(row);

          final LazyPixmap lz = new LazyPixmap(lDestPath.get(index), row);
          data.insert(row, lz);
          addPixmapToQueue(row, lz);
        }
      }
    }

  }

  /**
   * Reset the cache. Load the images again from the disk.
   */
  public void resetCache() {
    List<String> lPaths = new ArrayList<String>();
    for (int row = 0; row < data.size(); row++) {
      lPaths.add(data.fullpath(row));
    }

    // Delete old references
    removeItems(lPaths);
    // Cached images are dropped between removal and re-adding. The paths come back in their old
    // order at the end of the list.
    memorycache.clearImageCache();

    // Add new
    addItems(lPaths);
  }

  public void resetCache(String path) {
    // Only the cache entry is reset; unlike reload, the row is not queued again.
    memorycache.resetImageCache(path);

  }

  public void setCurrentVisible(List<Integer> rows) {
    lRowsCurrentVisible = rows;
  }

  /**
   * Is the loader doing something.
   * 
   * @return true is not idle.
   */
  public boolean isLoading() {
    // Counts only queued entries. An image a worker is loading right now is not seen, so this can
    // return false before the last image is done.
    for (int i = 0; i < nbProcessor; i++) {
      if (loadQueue.get(i).size() > 0) {
        return true;
      }
    }
    return false;
  }

  /**
   * @return the list of currently visible rows
   */
  public List<Integer> getRowsCurrentVisible() {
    return lRowsCurrentVisible;
  }

  /**
   * Stop the ImageLoader
   */
  public void stop() {
    for (int i = 0; i < nbProcessor; i++) {
      runnable[i].stop();
    }
  }

  private void notifyObservers() {
    for (Observer o : observers) {
      o.update(this);
    }
  }

  public void addObserver(Observer o) {
    observers.add(o);
  }

  public void removeObserver(Observer o) {
    observers.remove(o);
  }

  public void reload(String path) {
    // Replacing the path with itself queues a fresh pixmap at the same row after its cache entry
    // is dropped.
    memorycache.clearImageCache(path);

    List<String> list = new ArrayList<String>();
    list.add(path);
    replaceItems(list, list);

  }

  public void endLoading() {

    // Need to be run by the GUI thread
    QCoreApplication.invokeLater(new Runnable() {
      // Runs on the GUI thread because it touches models and observers. Workers resume only after
      // the models are reset.
      public void run() {

        // Inform the model that data are ready
        resetModels();

        // Force a paint event
        notifyObservers();

        // Resume the loading
        for (int i = 0; i < nbProcessor; i++) {
          runnable[i].resume();
        }

        if (isForTesting) {
          // Ends the QApplication.exec() that the tests block on.
          QApplication.exit();
        }
      }
    });
  }

  public void setBeginningEnd(int begin, int end) {
  //Do nothing

  }

  public void addPixmapToLoader(final int position, final LazyPixmap lazypixmap) {
    data.add(lazypixmap);
    addPixmapToQueue(position, lazypixmap);
    
  }

  private void addPixmapToQueue(final int position, final LazyPixmap lazypixmap) {
    lazypixmap.getSignalLoaded().connect(mapper, "map()");

    final int j = position;
    // Spreads rows round-robin over the workers; for example, with 4 processors row 6 goes to
    // thread 2. moveToThread comes before offer, so the pixmap belongs to the worker's thread
    // before the worker can take it.
    final int numThread = position % nbProcessor;

    lazypixmap.moveToThread(thread[numThread]);
    loadQueue.get(numThread).offer(lazypixmap);

    // Need to be run by the GUI thread
    QCoreApplication.invokeLater(new Runnable() {
      public void run() {
        // The row index is bound later on the GUI thread, after the pixmap is already queued.
        mapper.setMapping(lazypixmap, j);
      }
    });

  }

  public ImageLoaderData getData() {
    return data;
  }

}
