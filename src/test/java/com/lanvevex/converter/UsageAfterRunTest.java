/*
 * Runs one PNG-to-JPEG conversion in the window set up by WindowJobs, with the reduce group
 * ticked. It then checks the usage post the local vendor server receives: it must name the output
 * and input formats, the image count, and the reduce, rename and paid flags.
 */
package com.lanvevex.converter;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import com.trolltech.qt.gui.QGroupBox;

import standin.server.LocalVendor;

/** The usage post that ends a run in the converter's window, against the stand-in vendor server. */
public class UsageAfterRunTest extends WindowJobs {
	@BeforeClass
	public static void vendor() throws Exception {
		LocalVendor.start();
	}

	@Test
	public void theRunPostsItsOptions() throws Exception {
		w.select(w.png("src/a.png", 120, 80));
		w.basic("jpg", w.out.getPath());
		((QGroupBox) ImageJobsTest.f(w.chooser(), "groupDoReduce")).setChecked(true);
		w.start();
		String usage = LocalVendor.awaitRequest("www.usage-stats.example/usage.php");
		assertNotNull("usage post", usage);
		for (String option : new String[] { "output=JPG", "input=PNG", "nbimages=1", "reduce=true", "rename=false", "haspaid=false" })
			assertTrue(usage, usage.contains(option));
	}
}
