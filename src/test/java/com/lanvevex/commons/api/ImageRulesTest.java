/*
 * Checks the filename, folder-mirroring and resize rules the converter builds its output on, each
 * by calling the real utility or ConvertAPI with small fixed inputs and comparing exact results.
 * The resize cases share one helper that writes a 400 x 200 image, converts it into a 100 x 100
 * box and reports the size written.
 */
package com.lanvevex.commons.api;

import standin.launcher.MacStart;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.metadata.MetadataMap;
import com.lanvevex.commons.util.FileUtil;
import com.lanvevex.commons.util.MetadataUtil;

/** The rules the converter's output names, folders and sizes rest on. */
public class ImageRulesTest {
	static {
		MacStart.prepare();
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void install() {
		// Points the configuration at the install folder before any test, because
		// ConvertAPI.convert in the resize cases runs with that global setting.
		CommonConfig.instance().setInstallDir(new File("stubs/install").getAbsolutePath());
	}

	@Test
	public void renamePatternExpandsNameAndCounter() {
		MetadataMap m = MetadataUtil.getMetadataFilename("/in/holiday.jpg", "jpg");
		// The counter 7 padded to 3 digits expands %counter% to 007, so the pattern yields
		// trip_007_holiday.jpg, and the folder /in/ of the source is kept in front.
		m.putAll(MetadataUtil.getMetadataCounter(7, 3));
		assertEquals("/in/trip_007_holiday.jpg", FileUtil.interpretFilename("trip_%counter%_%name%.%ext%", m));
	}

	@Test
	public void mirroringKeepsTheTreeBelowTheCommonFolder() {
		String root = FileUtil.findCommonPrefix(Arrays.asList("/p/src/a/x.png", "/p/src/b/c/y.png"));
		assertEquals("/p/src", root);
		assertEquals("b/c", FileUtil.extractRoot("/p/src/b/c/y.png", root));
		// one file alone has no common folder, so nothing is mirrored
		assertEquals("", FileUtil.findCommonPrefix(Arrays.asList("/p/src/a/x.png")));
	}

	/**
	 * The helper converts a black 400 x 200 PNG into a 100 x 100 box and returns the written
	 * {width, height}. Advanced resizing is switched on only when some mode is chosen, and percent
	 * mode only when percent is above zero.
	 */
	int[] resize(boolean fit, boolean crop, boolean stretch, int percent) throws Exception {
		File in = tmp.newFile("in.png"), out = new File(tmp.getRoot(), "out.png");
		ImageIO.write(new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB), "png", in);
		ConvertParams p = new ConvertParams();
		p.doReduce = true;
		p.width = 100;
		p.height = 100;
		p.doAdvancedResize = fit || crop || stretch;
		p.scaleDoFitIn = fit;
		p.scaleDoCrop = crop;
		p.scaleDoStretch = stretch;
		p.doReducePercentoforiginal = percent > 0;
		p.percentoforiginal = percent;
		assertEquals(ConvertAPI.ErrorCode.OK, ConvertAPI.convert(in.getPath(), out.getPath(), p));
		BufferedImage o = ImageIO.read(out);
		// Deleting the input lets the next call's tmp.newFile("in.png") create it again, since
		// that call fails on an existing file.
		in.delete();
		return new int[] {o.getWidth(), o.getHeight()};
	}

	@Test
	public void resizeFitCropStretchAndPercent() throws Exception {
		// Keeping the 2:1 aspect inside 100 x 100 gives 100 x 50 by default and with fit, while
		// crop and stretch fill the whole box. Twenty-five percent of 400 x 200 is also 100 x 50.
		assertEquals("[100, 50]", Arrays.toString(resize(false, false, false, 0)));
		assertEquals("[100, 50]", Arrays.toString(resize(true, false, false, 0)));
		assertEquals("[100, 100]", Arrays.toString(resize(false, true, false, 0)));
		assertEquals("[100, 100]", Arrays.toString(resize(false, false, true, 0)));
		assertEquals("[100, 50]", Arrays.toString(resize(false, false, false, 25)));
	}
}
