/*
 * JUnit tests that drive ImageLoader in test mode with one recording model attached. Most tests
 * start a load, then run the Qt event loop with QApplication.execStatic; in test mode the runnable
 * posted by endLoading calls QApplication.exit, which returns control to the test. The test then
 * checks the loader's data size or the observers' flags. setUp must prepare the test environment
 * before the loader is built, because the constructor reads CommonConfig and starts the loader
 * threads.
 */
package com.lanvevex.commons.imageloading;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.TestHandler;
import com.lanvevex.commons.api.ImageAPITest;
import com.lanvevex.commons.collection.Group;
import com.lanvevex.commons.collection.GroupTest;
import com.lanvevex.commons.collection.MultiScaleGrouping;
import com.lanvevex.commons.collection.MultiScaleGroupingTest;
import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.core.QDir;
import com.trolltech.qt.gui.QApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

/**
 * Test class of ImageLoader.
 * 
 */
public class ImageLoaderTest extends TestCase {

    private ImageLoader imageloader;

    private static final String NOT_EXISTING_FOLDER = "Z:\\fkdjfdslkjfk";

    final ImageLoaderModel4Test imageModel = new ImageLoaderModel4Test();

    /*
     * @see TestCase#setUp()
     */
    @Override
    public void setUp() throws Exception {
        TestHandler.initTests();
        // Passing true turns on test mode: endLoading then exits the application, and removeItems,
        // not addItems, is the one that calls endLoading.
        imageloader = new ImageLoader(true);
        List<ImageLoaderModel> models = new ArrayList<ImageLoaderModel>();
        models.add(imageModel);
        // setModels connects the model's updateRow slot to the loader's signal mapper, and
        // clearAll resets every model in this list, so the list must be set before any load
        // starts.
        imageloader.setModels(models);
    }

    /*
     * @see TestCase#tearDown()
     */
    @Override
    public void tearDown() throws Exception {
        // Quitting here ends any event loop still running, so the next test starts without one.
        QCoreApplication.quit();
    }

    /**
     * Test method for {@link com.lanvevex.commons.imageloading.ImageLoader#loadByDirectory(com.trolltech.qt.core.QDir)}.
     */
    public final void testLoadByDirectoryNull() {
        // The load clears the data, suspends the loader threads and runs the directory runnable on
        // a new thread; only the event loop below lets the posted end-of-loading runnable execute.
        imageloader.loadByDirectory(null);

        QApplication.execStatic();
        assertEquals(0, imageloader.getData().size());
    }

    /**
     * Test method for {@link com.lanvevex.commons.imageloading.ImageLoader#loadByDirectory(com.trolltech.qt.core.QDir)}.
     */
    public final void testLoadByDirectoryNotExisting() {
        imageloader.loadByDirectory(new QDir(NOT_EXISTING_FOLDER));
        QApplication.execStatic();
        assertEquals(0, imageloader.getData().size());
    }

    /**
     * Test method for {@link com.lanvevex.commons.imageloading.ImageLoader#loadByDirectory(com.trolltech.qt.core.QDir)}.
     */
    public void testLoadByDirectory() {
        doLoading();
        // The expected count is the number of entries File.list returns for the same folder that
        // doLoading loads.
        File f = new File("C:/contenta/TestData/image");
        String[] arr = f.list();
        assertEquals("should be correct number", arr.length, imageloader.getData().size());
    }

    /**
     * Test method for {@link com.lanvevex.commons.imageloading.ImageLoader#loadByFilenames(List)}.
     */
    public final void testLoadByFilenamesNull() {
        imageloader.loadByFilenames(null);
        QApplication.execStatic();
        assertEquals(0, imageloader.getData().size());
    }

    /**
     * Test method for {@link com.lanvevex.commons.imageloading.ImageLoader#loadByFilenames(List)}.
     */
    public final void testLoadByFilenames() {
        List<String> lRes = ImageAPITest.getAllTestPhotoFilenames();
        imageloader.loadByFilenames(lRes);
        QApplication.execStatic();
        assertEquals(lRes.size(), imageloader.getData().size());
    }

    /**
     * Test method for {@link com.lanvevex.commons.imageloading.ImageLoader#loadByGroups(List)}.
     */
    public final void testLoadByGroupsNull() {
        imageloader.loadByGroups(null);
        QApplication.execStatic();
        assertEquals(0, imageloader.getData().size());
    }

    /**
     * Test method for {@link com.lanvevex.commons.imageloading.ImageLoader#loadByGroups(List)}.
     */
    public final void testLoadByGroups() {
        List<Group> lRes = GroupTest.getTestGroups();
        imageloader.loadByGroups(lRes);
        QApplication.execStatic();
        assertEquals(lRes.size(), imageloader.getData().size());
    }

    /**
     * Test method for {@link com.lanvevex.commons.imageloading.ImageLoader#loadBySummary(MultiScaleGrouping)}.
     */
    public final void testLoadBySummaryNull() {
        imageloader.loadBySummary(null);
        QApplication.execStatic();
        assertEquals(0, imageloader.getData().size());
    }

    /**
     * Test method for {@link com.lanvevex.commons.imageloading.ImageLoader#loadBySummary(MultiScaleGrouping)}.
     */
    public final void testLoadBySummary() {
        int begin = 0;
        int end = 10000;
        int scale = 50;
        // The scale goes into the shared config because loadBySummary reaches changeGroupList,
        // which reads scale, beginning and end from CommonConfig.
        CommonConfig.instance().setScale(scale);
        MultiScaleGrouping grouping = MultiScaleGroupingTest.getTestMultiScaleGrouping();
        imageloader.loadBySummary(grouping);
        QApplication.execStatic();
        // The expected list uses the fixed range 0 to 10000, while the loader took its beginning
        // and end from CommonConfig.
        List<Group> group = grouping.getGroupAtScale(scale, begin, end);
        assertEquals(group.size(), imageloader.getData().size());
    }

    /**
     * Test method for {@link com.lanvevex.commons.imageloading.ImageLoader#addObserver(Observer)}.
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
     * Test method for {@link com.lanvevex.commons.imageloading.ImageLoader#removeObserver(Observer)} .
     */
    public void testObservers2() {
        Observer4Test observer1 = new Observer4Test();
        Observer4Test observer2 = new Observer4Test();
        imageloader.addObserver(observer1);
        imageloader.addObserver(observer2);
        // A removed observer is skipped by notifyObservers when endLoading runs, so its flag stays
        // false.
        imageloader.removeObserver(observer2);
        doLoading();
        assertTrue(observer1.isUpdated);
        assertFalse(observer2.isUpdated);
    }

    /**
     * Do an ImageLoader testing load by directory.
     */
    private void doLoading() {
        QDir directory = new QDir("C:/contenta/TestData/image");
        // Starts the load and runs the event loop until endLoading quits it.
        imageloader.loadByDirectory(directory);
        QApplication.execStatic();
    }

    /**
     * Test method for {@link ImageLoader#addItems}.
     */
    public void testAddRemoveItemsNull() {
        // Both calls return at their null guards before touching the data or calling endLoading,
        // so no event loop is run here.
        imageloader.addItems(null);
        imageloader.removeItems(null);
        assertEquals(0, imageloader.getData().size());
    }

    /**
     * Test method for {@link ImageLoader#addItems}.
     */
    public void testAddRemoveItems() {
        List<String> lRes = ImageAPITest.getAllTestPhotoFilenames();
        imageloader.addItems(lRes);
        List<String> lRes2 = new ArrayList<String>();
        lRes2.addAll(lRes);
        // Dropping the first two paths from the copy means every item except those two is removed;
        // for example, 10 added and 8 removed leaves 2.
        lRes2.remove(0);
        lRes2.remove(0);
        // data.remove runs at once for each match, while the model and mapper updates are only
        // posted to the event loop.
        imageloader.removeItems(lRes2);
        // In test mode removeItems calls endLoading after its removals, so this loop ends once
        // that posted runnable exits the application.
        QApplication.execStatic();
        assertEquals(2, imageloader.getData().size());
    }
}
