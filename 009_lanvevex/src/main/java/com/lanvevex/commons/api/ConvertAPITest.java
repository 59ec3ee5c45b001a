/*
 * Exercises ConvertAPI as JUnit tests. A benchmark times convertOld against convert on sets of
 * image files for several output formats. Static check helpers convert a file, verify that the
 * written output loads as a non-empty image, then delete it. Each test starts by initialising the
 * shared test environment and ends by quitting the Qt core application. The benchmark writes into
 * the configured temp folder and gives each run its own file-name suffix, so no output overwrites
 * another.
 */
package com.lanvevex.commons.api;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.TestHandler;
import com.lanvevex.commons.api.ConvertAPI.ErrorCode;
import com.lanvevex.commons.util.BenchmarkResult;
import com.lanvevex.commons.util.FileUtil;
import com.lanvevex.commons.util.Util;
import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.gui.QImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

public class ConvertAPITest extends TestCase{
	
	/**
	 * Joins folder, temp folder and file names into paths.
	 */
	private static final String SEP = "/";

	@Override
	public void setUp() throws Exception{
		// Runs before every test method, so each one starts from the shared test setup.
		TestHandler.initTests();
	}
	
	@Override
	public void tearDown() throws Exception{
		// Quits the Qt core application after each test, pairing with the setup done in setUp.
		QCoreApplication.quit();
	}
	
	/**
	 * Calls doBenchmark for each of the four output formats over two input sets, then prints the
	 * collected timings. Any conversion that does not return OK fails the test.
	 */
	public final void testBenchmark() {
		String[] outputFormat = {"jpg","tif","pdf", "bmp"};

		for (String output : outputFormat) {
			String folder = "/Users/jdoe/Pictures/Raws";
			String[] input = {
					"RAW_CANON_1DM2.CR2",
					"DSC_1162.nef",
					"RAW_PANASONIC_LUMIX_L1.RAW",
					"RAW_NIKON_D80_SRGB.NEF",
					"RAW_NIKON_D1X.NEF"
			};
			
			doBenchmark(output, folder, input);
		}

		for (String output : outputFormat) {
			String folder = "/Users/jdoe/Pictures/iPhoto Library/Modified/2007/Raws";
			String[] input = {
					"RAW_LEICA_DLUX3.jpg",
					"RAW_MINOLTA_A1.jpg",
					"RAW_NIKON_D40_SRGB.jpg"
			};
			
			doBenchmark(output, folder, input);
		}

		Util.showBenchmark();
	}
	
	/**
	 * Times four pairs of runs; each pair converts every input with convertOld and then with
	 * convert under the same params. The single params object is changed between pairs: the
	 * watermark stays on throughout, reduction to 800x600 is added for the second pair, and the
	 * order of these blocks decides which options each pair sees.
	 */
	private void doBenchmark(String output, String folder, String[] input) {
		ConvertParams params = new ConvertParams();
		params.doWatermark = true;
		params.watermarkURL = "watermark.example";

		Util.tic();
		for (String in : input) {
			assertEquals(ErrorCode.OK, 
					ConvertAPI.convertOld(
							null, 
							folder + SEP + in, 
							CommonConfig.instance().tempFolder() + SEP + FileUtil.getNameNoExtension(in) + "." + output,
							params));
		}
		// Created after the first timed loop but before its tocBenchmark call. The same object
		// goes to the matching improved timing, with flags true then false, so each pair shares
		// one result and a new one is made per pair.
		BenchmarkResult r = new BenchmarkResult();
		Util.tocBenchmark("Original conversion to " + output, r, true);
		
		Util.tic();
		for (String in : input) {
			assertEquals(ErrorCode.OK, 
					ConvertAPI.convert(
							null, 
							folder + SEP + in, 
							CommonConfig.instance().tempFolder() + SEP + FileUtil.getNameNoExtension(in) + "_new." + output,
							params));
		}
		Util.tocBenchmark("Improved conversion to " + output, r, false);
		
		params.doReduce = true;
		params.width = 800;
		params.height = 600;
		
		Util.tic();
		for (String in : input) {
			assertEquals(ErrorCode.OK, 
					ConvertAPI.convertOld(
							null, 
							folder + SEP + in, 
							CommonConfig.instance().tempFolder() + SEP + FileUtil.getNameNoExtension(in) + "_800" + "." + output,
							params));
		}
		
		r = new BenchmarkResult();
		Util.tocBenchmark("Original conversion to " + output + " with reduction", r, true);
		
		Util.tic();
		for (String in : input) {
			assertEquals(ErrorCode.OK, 
					ConvertAPI.convert(
							null, 
							folder + SEP + in, 
							CommonConfig.instance().tempFolder() + SEP + FileUtil.getNameNoExtension(in) + "_800_new." + output,
							params));
		}
		Util.tocBenchmark("Improved conversion to " + output + " with reduction", r, false);
		
		// Reduction is switched off, with width and height reset to 0, so the effect pair measures
		// colour boost plus the watermark only.
		params.doReduce = false;
		params.width = 0;
		params.height = 0;
		params.boostColor = true;
		params.boostSharpness = false;
		params.boostContrast = false;
		
		Util.tic();
		for (String in : input) {
			assertEquals(ErrorCode.OK, 
					ConvertAPI.convertOld(
							null, 
							folder + SEP + in, 
							CommonConfig.instance().tempFolder() + SEP + FileUtil.getNameNoExtension(in) + "_effect" + "." + output,
							params));
		}

		r = new BenchmarkResult();
		Util.tocBenchmark("Original conversion to " + output + " with effect", r, true);
		
		Util.tic();
		for (String in : input) {
			assertEquals(ErrorCode.OK, 
					ConvertAPI.convert(
							null, 
							folder + SEP + in, 
							CommonConfig.instance().tempFolder() + "/" + FileUtil.getNameNoExtension(in) + "_effect_new." + output,
							params));
		}
		Util.tocBenchmark("Improved conversion to " + output + " with effect", r, false);
	}

	/**
	 * Builds one output path per entry of ConvertAPI.formatExt by appending _converted and the
	 * extension to the full input path; for example, photo.nef with jpg gives
	 * photo.nef_converted.jpg.
	 */
	protected static ErrorCode checkAllOuput(String pathIn) {
		List<String> lPathsOut = new ArrayList<String>();
		for (String ext : ConvertAPI.formatExt) {
			lPathsOut.add(pathIn + "_converted." + ext);
		}
		return checkForLargeTest(pathIn, lPathsOut);
	}
	
	/**
	 * Stops at the first non-OK result. Because check asserts OK itself, a failing conversion
	 * normally ends the test inside check.
	 */
	private static ErrorCode checkForLargeTest(String pathIn, List<String> lPathsOut) {
		ErrorCode res = ErrorCode.OK;
		for (String pathOut : lPathsOut) {
			System.out.println(pathIn + "->" + pathOut);
			res = check(pathIn, pathOut);
			if(!ErrorCode.OK.equals(res))
				return res;
				
			System.out.println("done");
		}

		return res;
	}

	/**
	 * Runs the same check for a single jpg output written next to the input, logging before and
	 * after.
	 */
	public static ErrorCode checkJPEG(String pathIn) {
		String ext = "jpg";
		String pathOut = pathIn + "_converted." + ext;
		System.out.println(pathIn + "->" + pathOut);
		ErrorCode res = check(pathIn, pathOut);
		System.out.println("done");
		return res;
	}

	/**
	 * Works like checkForLargeTest but prints done before testing the result, so done is logged
	 * even for the output that stops the loop.
	 */
	private static ErrorCode check(String pathIn, List<String> lPathsOut) {
		for (String pathOut : lPathsOut) {
			System.out.println(pathIn + "->" + pathOut);
			ErrorCode res = check(pathIn, pathOut);
			System.out.println("done");

			if(!ErrorCode.OK.equals(res))
				return res;
		}

		return ErrorCode.OK;
	}

	/**
	 * Converts with the test parameters, then asserts in order: OK result, file exists and is
	 * non-empty, and ImageAPI loads it with positive width and height. The output is then deleted,
	 * and a failed delete fails the test, so passing checks leave no files behind.
	 */
	private static ErrorCode check(String pathIn, String pathOut) {
		ConvertParams params = ConvertParams.generateForTest();
		ErrorCode res = ConvertAPI.convert(pathIn, pathOut, params);
		assertEquals("Converting " + pathOut, ErrorCode.OK, res);
		
		File f = new File(pathOut);
		assertTrue(pathOut + "does not exist", f.exists());
		assertTrue(pathOut + "is empty", f.length()>0);
		
		QImage img = ImageAPI.loadImage(pathOut);
		assertFalse(img.isNull());
		assertTrue(img.width()>0);
		assertTrue(img.height()>0);
		
		if(f.exists())
			if(!f.delete()){
				fail(pathOut + " Could not delete converted file");
			}
		
		System.out.println("done with "+pathIn);

		return res;
	}
}
