/*
 * Runs the converter end to end through Main.main, with the install folder as the first argument,
 * in each of its modes: an interactive window, file and folder arguments that fill the selection,
 * direct conversion with -jpg, -png, -jp2 and -reduce, and -e for reduced mail copies. runMain
 * swaps in a security manager that turns System.exit into an Exit exception. It also points the Qt
 * settings folder at a new temporary folder for each run. checkWindowThenQuit posts a task before
 * the run that inspects the window once it is ready and then quits, so the event loop ends. The
 * last test instead repeats the start-up calls by hand to build the window directly.
 */
package com.lanvevex.converter;

import standin.launcher.MacStart;
import standin.server.LocalVendor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.T;
import com.lanvevex.commons.help.RegistrationUtil;
import com.lanvevex.converter.conversion.ConvertWidget;
import com.lanvevex.converter.previewimage.ImagePreview;
import com.lanvevex.converter.selection.SelectWidget;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QDockWidget;
import com.trolltech.qt.gui.QMenu;
import com.trolltech.qt.gui.QStackedWidget;
import com.trolltech.qt.gui.QWidget;

/**
 * The converter as its start runs it: Main.main with the install folder, as on macOS. Main ends
 * with System.exit, which is caught here and gives the exit status.
 */
public class MainTest {
    static {
        // Runs once when the class loads, before any test starts Qt.
        MacStart.prepare();
    }

    /**
     * Absolute, so it is the exact string the first test expects getInstallDir to return.
     */
    private static final String INSTALL = new File("stubs/install").getAbsolutePath();

    /**
     * A new folder for each test; runMain adds the settings folder to it, which the missing-file
     * test counts as the only entry.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Unchecked, as a SecurityException, so it can leave checkExit and unwind out of Main.main,
     * stopping the exit and carrying its status back to runMain.
     */
    private static class Exit extends SecurityException {
        final int status;

        Exit(int status) {
            this.status = status;
        }
    }

    /** Runs Main.main on this (the GUI) thread with fresh settings; returns the exit status. */
    @SuppressWarnings("removal")
    private int runMain(String... args) throws Exception {
        // The previous value is kept so the finally block can restore it; each run then reads and
        // writes settings in an empty folder.
        String settings = System.getProperty("qtjambi.settings.dir");
        System.setProperty("qtjambi.settings.dir", tmp.newFolder().getPath());
        SecurityManager before = System.getSecurityManager();
        // The empty checkPermission allows every other action; only checkExit is overridden, and
        // it throws.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new Exit(status);
            }
        });
        try {
            Main.main(args);
        } catch (Exit e) {
            return e.status;
        } finally {
            // Restored whether Main.main exits or throws something else; clearProperty is needed
            // when no value was set before, as System.setProperty rejects a null value.
            System.setSecurityManager(before);
            if (settings == null)
                System.clearProperty("qtjambi.settings.dir");
            else
                System.setProperty("qtjambi.settings.dir", settings);
        }
        // Reached only if Main.main returns normally; the return after fail never runs but the
        // compiler needs it.
        fail("Main.main returned without System.exit");
        return -1;
    }

    private File png(String name, int w, int h) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                img.setRGB(x, y, new Color(40 + x % 100, 90, 160 + y % 60).getRGB());
        File f = new File(tmp.getRoot(), name);
        ImageIO.write(img, "png", f);
        return f;
    }

    /** Largest difference of a colour channel between two images of the same size. */
    private static int maxDiff(BufferedImage a, BufferedImage b) {
        int max = 0;
        for (int y = 0; y < a.getHeight(); y++)
            for (int x = 0; x < a.getWidth(); x++)
                for (int s = 0; s < 24; s += 8)
                    max = Math.max(max, Math.abs((a.getRGB(x, y) >> s & 255) - (b.getRGB(x, y) >> s & 255)));
        return max;
    }

    /**
     * Posted before the start, this runs again until the window is up (start-up may process
     * events before the loop) and ready (the arguments, interpreted from the loop, may take more
     * turns), then hands the window to check and quits as File > Quit does. Gives up after 10 s.
     */
    private static void checkWindowThenQuit(final Predicate<MainUI> ready, final Consumer<MainUI> check) {
        // The deadline is fixed once, when the task is first posted, not on each rerun.
        final long end = System.currentTimeMillis() + 10000;
        QApplication.invokeLater(new Runnable() {
            // Kept across reruns; each pass rescans the top-level widgets, and the last MainUI
            // found wins.
            MainUI window;

            public void run() {
                for (QWidget w : QWidget.topLevelWidgets())
                    if (w instanceof MainUI)
                        window = (MainUI) w;
                // Once the deadline passes, the check runs anyway, possibly with a null window, so
                // the test's own assertions report the failure.
                if ((window == null || !ready.test(window)) && System.currentTimeMillis() < end) {
                    try {
                        // The short sleep keeps the repost from spinning the CPU between
                        // event-loop turns.
                        Thread.sleep(2);
                    } catch (InterruptedException e) {
                    }
                    // Posting this same object, not a new one, keeps the found window and the
                    // deadline.
                    QApplication.invokeLater(this);
                    return;
                }
                check.accept(window);
                // Either way the event loop ends, so Main.main goes on to its System.exit.
                if (window != null)
                    window.on_actionQuit_triggered();
                else
                    QApplication.quit();
            }
        });
    }

    @Test
    public void startShowsTheWindowRunsTheEventLoopAndQuits() throws Exception {
        // One-element arrays, because the lambdas can capture only effectively final locals but
        // must hand values back.
        final MainUI[] shown = new MainUI[1];
        final boolean[] visible = new boolean[1];
        // A ready test that is always true runs the check on the first turn that finds the window.
        checkWindowThenQuit(w -> true, w -> {
            shown[0] = w;
            visible[0] = w != null && w.isVisible();
        });
        // Status 0 is the exit after Quit; the assertions below read state the run left in the
        // CommonConfig singleton.
        assertEquals(0, runMain(INSTALL));
        assertNotNull("the converter's window is shown in the event loop", shown[0]);
        assertTrue(visible[0]);
        assertEquals(Main.info.name(), shown[0].windowTitle());
        assertFalse("quit closes the window", shown[0].isVisible());
        assertEquals("the first run keeps the default language", "en", CommonConfig.instance().language());
        assertFalse("no key: unregistered", CommonConfig.instance().isRegistered());
        assertEquals(INSTALL, CommonConfig.instance().getInstallDir());
    }

    @Test
    public void fileAndFolderArgumentsFillTheSelection() throws Exception {
        // -f names the single image and -r the folder; the folder's only image sits in a
        // subfolder, so finding it shows the folder is walked below its top level.
        File a = png("a.png", 60, 40);
        File dir = tmp.newFolder("photos");
        new File(dir, "sub").mkdir();
        ImageIO.write(ImageIO.read(a), "png", new File(dir, "sub/c.png"));
        final List<String> selected = new ArrayList<String>();
        // Waits for both paths because the arguments are added over several loop turns.
        checkWindowThenQuit(w -> w.pathList().size() >= 2, w -> selected.addAll(w.pathList()));
        assertEquals(0, runMain(INSTALL, "-f", a.getPath(), "-r", dir.getPath()));
        assertTrue(selected.toString(), selected.contains(a.getPath()));
        assertTrue(selected.toString(), selected.contains(new File(dir, "sub/c.png").getPath()));
    }

    @Test
    public void directModeConvertsTheFilesBesideThemAndQuits() throws Exception {
        File a = png("a.png", 400, 300), b = png("b.png", 320, 240);
        // Direct mode writes each result beside its source as name.converted.jpg and the run ends
        // with status 0.
        assertEquals(0, runMain(INSTALL, "-jpg", a.getPath(), b.getPath()));
        BufferedImage ja = ImageIO.read(new File(tmp.getRoot(), "a.converted.jpg"));
        BufferedImage jb = ImageIO.read(new File(tmp.getRoot(), "b.converted.jpg"));
        // Each size is kept: a stays 400 wide, b stays 240 high.
        assertEquals(400, ja.getWidth());
        assertEquals(240, jb.getHeight());
        // convertAll's parameters carry no watermark, registered or not: only JPEG loss.
        assertTrue(maxDiff(ImageIO.read(a), ja) < 40);

        // -reduce 100 80 on a 400x300 image: the width limit gives 100/400 = 0.25 and the height
        // 80/300 ≈ 0.27; the smaller factor fits both, giving 100x75 and keeping the 4:3 shape.
        assertEquals(0, runMain(INSTALL, "-reduce", "100", "80", "-png", a.getPath()));
        BufferedImage pa = ImageIO.read(new File(tmp.getRoot(), "a.converted.png"));
        assertEquals(100, pa.getWidth());
        assertEquals(75, pa.getHeight());
    }

    @Test
    public void directModeSkipsMissingFilesAndFlags() throws Exception {
        File missing = new File(tmp.getRoot(), "missing.png");
        // The missing path is skipped and the run still ends with status 0.
        assertEquals(0, runMain(INSTALL, "-jp2", missing.getPath()));
        assertEquals(1, tmp.getRoot().list().length); // only the settings folder
    }

    @Test
    public void emailModePreparesReducedJpegCopiesInTheTempFolder() throws Exception {
        File a = png("big.png", 1600, 1200);
        // -e writes a reduced JPEG to the common temp folder, not beside the source: 1600x1200
        // comes out 800x600, half of each side.
        assertEquals(0, runMain(INSTALL, "-e", a.getPath()));
        File copy = new File(CommonConfig.instance().tempFolder(), "big.converted.jpg");
        try {
            BufferedImage img = ImageIO.read(copy);
            assertEquals(800, img.getWidth());
            assertEquals(600, img.getHeight());
        } finally {
            // The temp folder lies outside the per-test folder, so the copy is removed by hand
            // even when a size check fails.
            copy.delete();
        }
        assertFalse(new File(tmp.getRoot(), "big.converted.jpg").exists());
        // MailTool's thread reports back to the GUI thread that the desktop has no mail client.
        QApplication.processEvents(300);
    }

    @Test
    public void constructsTheWholeWindowThroughTheStartUpClasses() throws Exception {
        // The start-up steps called by hand in order: Main's properties before QApplication, the
        // install folder before the config files are read, the language read before T loads its
        // texts, and registration last.
        Main.readProperties();
        QApplication.initialize(new String[0]);
        CommonConfig.instance().setInstallDir(INSTALL);
        ConverterConfig.getInstance().readProperties(Main.info.registryDir);
        CommonConfig.instance().readProperties(Main.info.registryDir, Main.versionCurrent);
        T.loadProperties(CommonConfig.instance().language());
        RegistrationUtil.checkForRegistration(Main.info);

        // Every connect() in the window resolves its slot, or the stand-in throws here.
        MainUI window = new MainUI();

        // The central widget is a page stack, with selection as the first page and conversion as
        // the last.
        QStackedWidget stack = (QStackedWidget) window.centralWidget();
        assertTrue(stack.widget(0) instanceof SelectWidget);
        assertTrue(stack.widget(stack.count() - 1) instanceof ConvertWidget);
        // Two docks, the first holding the image preview.
        List<QDockWidget> docks = LocalVendor.find(window, QDockWidget.class);
        assertEquals(2, docks.size());
        assertTrue(docks.get(0).widget() instanceof ImagePreview);
        List<QMenu> menus = LocalVendor.find(window.menuBar(), QMenu.class);
        assertTrue(menus.size() >= 5);
        // Counts the menus' actions; more than 30 of them and more than 200 widgets in all show
        // the whole window was built.
        int actions = 0;
        for (QMenu m : menus)
            for (QAction act : m.actions())
                actions++;
        assertTrue(actions > 30);
        assertTrue(LocalVendor.find(window, QWidget.class).size() > 200);
        window.dispose();
    }
}
