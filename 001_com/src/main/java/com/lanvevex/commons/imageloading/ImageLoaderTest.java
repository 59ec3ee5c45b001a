/*
 * Exercises ImageLoader in testing mode against one test model, checking how many rows its
 * ImageLoaderData holds after each kind of load. Most tests start a load and then block in
 * QApplication.exec(). In testing mode, the GUI-thread task that endLoading posts calls
 * QApplication.exit(), which is what lets exec() return before the assertion. Null inputs are
 * expected to leave zero rows, because load() reinitialises the data list before starting its
 * worker thread. Directory tests read a fixed test image folder and compare against the entry
 * count java.io.File reports for it.
 */
package com.lanvevex.commons.imageloading;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.TestHandler;
import com.lanvevex.commons.api.ImageAPITest;
import com.lanvevex.commons.collection.Group;
import com.lanvevex.commons.collection.GroupTest;
import com.lanvevex.commons.collection.MultiScaleGrouping;
import com.lanvevex.commons.collection.MultiScaleGroupingTest;
import com.lanvevex.commons.mtree.CommonKey;
import com.lanvevex.commons.mtree.CommonKeyTest;
import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.core.QDir;
import com.trolltech.qt.gui.QApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

/**
 * Test case for ImageLoader.
 */
public class ImageLoaderTest extends TestCase {

  private ImageLoader imageloader;

  private static final String NOT_EXISTING_FOLDER = "Z:\\fkdjfdslkjfk";

  // Model for image loader
  final ImageLoaderModel4Test imageModel = new ImageLoaderModel4Test();

  public void setUp() throws Exception {
    TestHandler.initTests();
    // The true flag puts the loader in testing mode: removeItems then ends with endLoading,
    // endLoading exits the Qt event loop, and addItems skips endLoading.
    imageloader = new ImageLoader(true);

    List<ImageLoaderModel> models = new ArrayList<ImageLoaderModel>();
    models.add(imageModel);
    // setModels connects the mapper's mappedInteger signal to each model's updateRow slot, so
    // models must be set before any load; resetModels also walks this list.
    imageloader.setModels(models);
  }

  public void tearDown() throws Exception {
    QCoreApplication.quit();
  }

  public final void testLoadByDirectoryNull() {
    imageloader.loadByDirectory(null);
    QApplication.exec();
    assertEquals(0, imageloader.getData().size());
  }

  public final void testLoadByDirectoryNotExisting() {
    imageloader.loadByDirectory(new QDir(NOT_EXISTING_FOLDER));
    QApplication.exec();
    assertEquals(0, imageloader.getData().size());
  }

  public void testLoadByDirectory() {
    doLoading();

    File f = new File("C:/contenta/TestData/image");
    String[] arr = f.list();
    // The expected count is every entry File.list returns for the folder, so each entry must
    // become exactly one loaded row.
    assertEquals("should be correct number", arr.length, imageloader.getData()
        .size());
  }

  public final void testLoadByFilenamesNull() {
    imageloader.loadByFilenames(null);
    QApplication.exec();
    assertEquals(0, imageloader.getData().size());
  }

  public final void testLoadByFilenames() {
    final List<String> lRes = ImageAPITest.getAllTestPhotoFilenames();
    imageloader.loadByFilenames(lRes);
    QApplication.exec();
    // Is the data is set up correct
    assertEquals(lRes.size(), imageloader.getData().size());
  }

  public final void testLoadByKeysNull() {
    imageloader.loadByKeys(null);
    QApplication.exec();
    assertEquals(0, imageloader.getData().size());
  }

  public final void testLoadByKeys() {
    final List<CommonKey> lRes = CommonKeyTest.getTestCommonKeys();
    imageloader.loadByKeys(lRes);
    QApplication.exec();
    // Is the data is set up correct
    assertEquals(lRes.size(), imageloader.getData().size());
  }

  public final void testLoadByGroupsNull() {
    imageloader.loadByGroups(null);
    QApplication.exec();
    assertEquals(0, imageloader.getData().size());
  }

  public final void testLoadByGroups() {
    final List<Group> lRes = GroupTest.getTestGroups();
    imageloader.loadByGroups(lRes);
    QApplication.exec();
    // Is the data is set up correct
    assertEquals(lRes.size(), imageloader.getData().size());
  }

  public final void testLoadBySummaryNull() {
    imageloader.loadBySummary(null);
    QApplication.exec();
    assertEquals(0, imageloader.getData().size());
  }

  public final void testLoadBySummary() {
    int scale = 50;
    // changeScale reads the scale from CommonConfig, so it must be set before loadBySummary; the
    // expected size comes from the same getGroupAtScale(50) call.
    CommonConfig.instance().setScale(scale);
    final MultiScaleGrouping grouping = MultiScaleGroupingTest
        .getTestMultiScaleGrouping();
    imageloader.loadBySummary(grouping);
    QApplication.exec();
    // Is the data is set up correct
    final List<Group> group = grouping.getGroupAtScale(scale);
    assertEquals(group.size(), imageloader.getData().size());
  }

  /**
   * Test the observers
   */
  public void testObservers() {
    Observer4Test observer1 = new Observer4Test();
    Observer4Test observer2 = new Observer4Test();
    imageloader.addObserver(observer1);
    imageloader.addObserver(observer2);
    doLoading();
    assertTrue(observer1.isUpdated);
    assertTrue(observer2.isUpdated);
  }

  /**
   * Test the observers after deregistering one observer
   */
  public void testObservers2() {
    Observer4Test observer1 = new Observer4Test();
    Observer4Test observer2 = new Observer4Test();
    imageloader.addObserver(observer1);
    imageloader.addObserver(observer2);
    // removeObserver drops observer2 from the list, so notifyObservers, run from endLoading,
    // reaches only observer1.
    imageloader.removeObserver(observer2);
    doLoading();
    assertTrue(observer1.isUpdated);
    assertFalse(observer2.isUpdated);
  }

  private void doLoading() {
    final QDir directory = new QDir("C:/contenta/TestData/image");
    imageloader.loadByDirectory(directory);
    QApplication.exec();
  }

  public void testAddRemoveItemsNull () {
    // Both calls return at once on null. With no load run, the data list is still null and size()
    // reports 0, so no exec() is needed.
    imageloader.addItems(null);
    imageloader.removeItems(null); 
    assertEquals(0, imageloader.getData().size());
  }
  
  public void testAddRemoveItems() {
    final List<String> lRes = ImageAPITest.getAllTestPhotoFilenames();

    imageloader.addItems(lRes);
    List<String> lRes2 = new ArrayList<String>();
    lRes2.addAll(lRes);
    
    //Remove the two first files
    lRes2.remove(0);
    lRes2.remove(0);
    // In testing mode addItems does not call endLoading, so this removeItems call is what queues
    // the exit that lets exec() return. Removing all but the first two paths leaves 2 rows; for
    // example, 5 distinct filenames give 5 added and 3 removed.
    imageloader.removeItems(lRes2);
    QApplication.exec();
    assertEquals(2, imageloader.getData().size());
  }

}
