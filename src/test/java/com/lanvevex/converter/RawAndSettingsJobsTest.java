package com.lanvevex.converter;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Test;

import com.lanvevex.commons.CommonConfig;
import com.trolltech.qt.gui.*;

/**
 * RAW development and the settings kept across a restart, driven through the converter's window.
 * MainUI writes the conversion settings to last.cfg on close, but nothing reads that file back; the
 * common settings (CommonConfig) are saved at exit and read at start.
 */
public class RawAndSettingsJobsTest extends WindowJobs {
	/** An install folder whose dcraw and fastc write their arguments to calls.log, then run the real tools. */
	File loggingInstall() throws Exception {
		File install = tmp.newFolder("install");
		for (File t : new File("stubs/install").listFiles()) {
			File to = new File(install, t.getName());
			if (t.getName().equals("dcraw") || t.getName().equals("fastc"))
				Files.write(to.toPath(), ("#!/bin/sh\necho \"" + t.getName() + " $*\" >> " + install + "/calls.log\nexec "
						+ t.getAbsolutePath() + " \"$@\"\n").getBytes());
			else
				Files.createSymbolicLink(to.toPath(), t.getAbsoluteFile().toPath());
		}
		new File(install, "dcraw").setExecutable(true);
		new File(install, "fastc").setExecutable(true);
		return install;
	}

	@Test
	public void rawDevelopedWithDcraw() throws Exception {
		// LibRaw knows the Kodak DC20 (.fff) by its file size alone: 62464 bytes of sensor data
		File fff = new File(tmp.getRoot(), "cam.fff");
		byte[] raw = new byte[62464];
		new Random(7).nextBytes(raw);
		Files.write(fff.toPath(), raw);
		File install = loggingInstall();
		String saved = CommonConfig.instance().getInstallDir();
		CommonConfig.instance().setInstallDir(install.getPath());
		// the size estimate would develop the same file beside it at the same time: pause it
		w.ui.converter.pauseOrResumeEstimation();
		try {
			w.select(fff);
			w.basic("png", w.out.getPath());
			Object rp = w.page("rawPage");
			((QRadioButton) ImageJobsTest.f(rp, "radioColortemperature")).setChecked(true);
			((QDoubleSpinBox) ImageJobsTest.f(rp, "spinTemperature")).setValue(4000);
			((QCheckBox) ImageJobsTest.f(rp, "chkContrast")).setChecked(true);
			w.start();
			assertTrue(ImageJobsTest.read(new File(w.out, "cam.png")).getWidth() > 300);
			String log = new String(Files.readAllBytes(new File(install, "calls.log").toPath()));
			assertTrue(log, log.contains("dcraw " + fff.getPath()));
			// the page's manual colour temperature and contrast boost reach the developing command
			String run = java.util.Arrays.stream(log.split("\n")).filter(l -> l.endsWith("-out " + w.out + "/cam.png")).findFirst().get();
			assertTrue(run, run.startsWith("fastc ") && run.contains(" -effect equalize null") && run.contains(" -effect colortemp 4000.0"));
		} finally {
			CommonConfig.instance().setInstallDir(saved);
		}
	}

	@Test
	public void recentFolderKeptAcrossRestart() throws Exception {
		File dir = w.png("photos/a.png", 20, 20).getParentFile();
		QDialog.answers.add(dir.getPath());
		w.trigger(ImageJobsTest.f(w.ui.selector, "addDelWidget"), "actionAddFolder");
		ImageJobsTest.until(() -> w.ui.selector.selection().size() == 1, 3000);
		// a new process starts with no paths (DynamicConfig): clear them as it would be
		w.trigger(ImageJobsTest.f(w.ui.selector, "addDelWidget"), "actionClearAll");
		// closing: the window writes last.cfg, Main.run then saves the common settings; a new start reads them
		w.ui.close();
		CommonConfig.instance().saveProperties(Main.info.registryDir);
		CommonConfig.instance().clearRecentFolders();
		CommonConfig.instance().readProperties(Main.info.registryDir, Main.versionCurrent);
		w.ui = new MainUI();
		w.ui.show();
		Object add = ImageJobsTest.f(w.ui.selector, "addDelWidget");
		QMenu recent = null;
		for (QAction a : ((QMenu) ImageJobsTest.f(add, "menuAddFolder")).actions())
			if (a.menu() != null) recent = a.menu();
		assertNotNull("Recent submenu", recent);
		assertEquals(dir.getPath(), recent.actions().get(0).text());
		// choosing it adds the folder again
		recent.actions().get(0).triggered.emit(true);
		ImageJobsTest.until(() -> w.ui.selector.selection().size() == 1, 3000);
		assertEquals(1, w.ui.selector.selection().size());
	}
}
