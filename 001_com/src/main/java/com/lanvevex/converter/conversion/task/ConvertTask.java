/*
 * Base class for conversion tasks: subclasses implement perform and after, while this class keeps
 * progress text and counters, the lists of failed, succeeded and converted paths, and helpers that
 * split a multipage input into per-page ImagePage entries through external tools. The page helpers
 * write intermediate files next to strOut using a five-digit page pattern, and convertPage then
 * turns each into its final format and deletes the intermediate. stop sets a volatile flag that
 * the page loops check.
 */
package com.lanvevex.converter.conversion.task;

import com.lanvevex.commons.api.ConvertAPI;
import com.lanvevex.commons.api.ConvertAPI.ErrorCode;
import com.lanvevex.commons.api.ConvertParams;
import com.lanvevex.commons.api.ExternalAPI;
import com.lanvevex.commons.api.tagging.AnnotationField;
import com.lanvevex.commons.parameters.BasicParameters;
import com.lanvevex.commons.parameters.Processing;
import com.lanvevex.commons.util.FileUtil;
import com.lanvevex.commons.util.MetadataUtil;
import com.lanvevex.commons.util.PrintfFormat;
import com.lanvevex.converter.conversion.parameters.ConvertParameters;
import com.lanvevex.converter.conversion.parameters.ParametersUtil;
import com.lanvevex.converter.error.ConvertError;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public abstract class ConvertTask {
	/**
	 * Volatile because stop may be called from another thread while perform runs.
	 */
	protected volatile boolean isStopped = false;
	protected String progressText;
	protected int progress, total;
	protected String path;
	protected List<String> lPaths;
	protected ConvertParameters params;
	/**
	 * Output path of the current conversion; the page helpers derive folder, base name and format
	 * from it, so it must be set before calling them.
	 */
	protected String strOut;

	protected List<ConvertError> errors = new ArrayList<ConvertError>(); //list of paths that didnt work
	protected List<String> oks = new ArrayList<String>(); //list of paths ok 
	protected List<String> converted = new ArrayList<String>(); //list of paths converted
	protected boolean action = true;

	public ConvertTask(List<String> lPaths, ConvertParameters params) {
		this.lPaths = lPaths;
		this.params = params;
	}

	public ConvertTask(String path, ConvertParameters params) {
		this.path = path;
		this.params = params;
	}

	public abstract void perform();

	public abstract void after();

	public List<ConvertError> getErrors() {
		return errors;
	}

	public List<String> getOks() {
		return oks;
	}

	public List<String> getConverteds() {
		return converted;
	}

	public String progressText() {
		return progressText;
	}

	public int progressValue() {
		return progress;
	}

	public int progressTotal() {
		return total;
	}

	public void stop() {
		isStopped = true;
		ExternalAPI.killAll();
	}

	/**
	 * Metadata is copied only when requested and the output format can hold it; labeling also
	 * needs such a format and at least one label built from the processing list.
	 */
	public void doTags(BasicParameters basicParams, ImagePage p) {
		if (basicParams.doPreserveMetadata && ConvertAPI.canStoreMetadata(p.out)) {
			MetadataUtil.copyMetadata(p.in, p.out);
		}

		//label the image if the params say so
		if (ConvertAPI.canStoreMetadata(p.out) && params.processingParams.lProcessings != null) {
			List<AnnotationField> labelings = Processing.createLabelingFromProcessing(params.processingParams.lProcessings);
			if (labelings != null && labelings.size() > 0) {
				progressText = "Labeling " + FileUtil.getFriendlyPath(p.out);
				AnnotationField.perform(labelings, p.out, params.labelingParams.doEraseIfEmpty);
			}
		}
	}

	/**
	 * A single-page input converts straight from path to strOut; toDelete is false because the
	 * input is not an intermediate file.
	 */
	public List<ImagePage> prepareSimpleImage(String path) {
		List<ImagePage> inputImages = new ArrayList<ImagePage>();
		ImagePage p1 = new ImagePage();
		p1.page = 0;
		p1.in = path;
		p1.out = strOut;
		p1.ok = p1.in;
		p1.converted = p1.out;
		p1.toDelete = false;
		inputImages.add(p1);
		return inputImages;
	}

	/**
	 * Extracts all pages to PNG files with executeFastcMultipageExtract, then builds one entry per
	 * expected page. If any page file is missing the result is null; if stopped, INTERRUPTED is
	 * recorded and the entries gathered so far are returned.
	 */
	public List<ImagePage> convertFastCMultipage(String strIn, int pageCount) {
		ParametersUtil.buildConvertParams(params);

		String format = FileUtil.getExtension(strOut);
		String outputFolder = FileUtil.getPath(strOut);

		// Example: strOut /out/scan.tif gives scan%05d.png and scan%05d.tif, so page 3 reads
		// /out/scan00003.png.
		String namePatternIn = FileUtil.getNameNoExtension(strOut) + "%05d.png";
		String namePatternOut = FileUtil.getNameNoExtension(strOut) + "%05d." + format;

		ExternalAPI.executeFastcMultipageExtract(strIn, outputFolder + "/" + namePatternIn);
		List<ImagePage> listOut = new ArrayList<ImagePage>();
		int res = 0;
		for (int page = 0; page < pageCount; page++) {
			if (isStopped) {
				errors.add(new ConvertError(ErrorCode.INTERRUPTED, strIn));
				break;
			}

			String pageFilename = getFilenameFromPattern(page, strOut, namePatternIn);

			File f = new File(pageFilename);
			if (f.exists()) {
				ImagePage p = new ImagePage();
				p.page = page;
				p.in = getFilenameFromPattern(page, strOut, namePatternIn);
				p.out = getFilenameFromPattern(page, strOut, namePatternOut);
				p.ok = strIn;
				p.converted = p.out;
				p.toDelete = true;

				listOut.add(p);
			} else {
				res = -1;
			}
			progressText = FileUtil.getFriendlyPath(strIn) + " " + "Page" + page;
		}
		if (res != 0)
			listOut = null;
		return listOut;
	}

	public List<ImagePage> convertGhostscriptMultipage(String strIn) {

		String pdfFile = strIn;
		String password = "";

		String inputFormat = FileUtil.getExtension(strIn).toLowerCase();
		String boundingBox = "";
		// Non-EPS inputs render at 300 dpi; EPS uses 72 dpi plus the bounding box option from
		// ExternalAPI.getBoundingBox.
		String dpi = "300";
		if ("eps".equals(inputFormat)) {
			boundingBox = ExternalAPI.getBoundingBox(strIn);
			dpi = "72";
		}

		String format = FileUtil.getExtension(strOut);
		String outputFolder = FileUtil.getPath(strOut);

		String pattern = FileUtil.getNameNoExtension(strOut) + "%05d.jpg";
		String namePatternOut = FileUtil.getNameNoExtension(strOut) + "%05d." + format;

		List<String> cmd = new ArrayList<String>();
		cmd.add(ExternalAPI.getGhostscript());
		cmd.add("-sDEVICE=jpeg");
		cmd.add("-r" + dpi);
		if (!"".equals(boundingBox))
			cmd.add(boundingBox);

		cmd.add("-dSAFER");
		cmd.add("-dBATCH");
		cmd.add("-dNOPAUSE");
		cmd.add("-sOutputFile=" + pattern);
		if (password != null && password.length() > 0) {
			cmd.add("-sPDFPassword=\"" + password + "\"");
		}
		cmd.add(pdfFile);

		File dirExecution = new File(outputFolder);

		ProcessBuilder launcher = new ProcessBuilder();
		launcher.redirectErrorStream(true);
		// Running in the output folder makes the relative -sOutputFile pattern land there; merging
		// stderr lets one reader drain all output so the process does not stall on a full pipe.
		launcher.directory(dirExecution);

		launcher.command(cmd);

		List<ImagePage> listOut = new ArrayList<ImagePage>();
		int page = 0;
		Process p = null;
		try {
			p = launcher.start();
			BufferedReader output = new BufferedReader(new InputStreamReader(p.getInputStream()));

			String line;
			while ((line = output.readLine()) != null) {
				// Ghostscript reports each page as "Page N"; substring(5) skips "Page ", so "Page
				// 3" yields 3.
				if (line != null && line.indexOf("Page") == 0) {
					page = Integer.valueOf(line.substring(5));

					ImagePage p1 = new ImagePage();
					p1.page = page;
					p1.in = getFilenameFromPattern(page, strOut, pattern);
					p1.out = getFilenameFromPattern(page, strOut, namePatternOut);
					p1.ok = strIn;
					p1.converted = p1.out;
					p1.toDelete = true;
					listOut.add(p1);

					progressText = FileUtil.getFriendlyPath(strIn) + " " + line;
				}
			}

			// If no page line appeared, a single output page numbered 1 is assumed and written
			// straight to strOut.
			if (page == 0) {
				//no page reported by ghostscript: assume a single output page
				page = 1;
				ImagePage p1 = new ImagePage();
				p1.page = page;
				p1.in = getFilenameFromPattern(page, strOut, pattern);
				p1.out = strOut;
				p1.ok = strIn;
				p1.converted = p1.out;
				p1.toDelete = true;
				listOut.add(p1);
				progressText = FileUtil.getFriendlyPath(strIn);
			}

			p.waitFor();
		} catch (IOException e) {
			e.printStackTrace();
			errors.add(new ConvertError(ErrorCode.ERROR_WHILE_CONVERTING, strIn));
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			if (p != null) {
				try {
					p.getInputStream().close();
					p.getOutputStream().close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				p.destroy();
			}
		}
		// On stop, pattern files numbered 0 to page + 1 are deleted and null is returned, so
		// callers get no pages.
		if (isStopped) {
			errors.add(new ConvertError(ErrorCode.INTERRUPTED, strIn));
			for (int i = 0; i <= page + 1; i++) {
				String fname = getFilenameFromPattern(i, strOut, pattern);
				FileUtil.deleteFile(fname);
			}
			return null;
		}

		return listOut;
	}

	/**
	 * A missing input is skipped without error; on success the intermediate input is deleted and
	 * the output recorded, otherwise the error code is recorded.
	 */
	protected void convertPage(ConvertParams params, String strIn, String strOut, int page) {
		File fIn = new File(strIn);
		if (fIn.exists()) {
			ErrorCode error = ConvertAPI.convert(strIn, strOut, params);
			if (error.equals(ErrorCode.OK)) {
				FileUtil.deleteFile(strIn);
				converted.add(strOut);
			} else {
				errors.add(new ConvertError(error, strIn));
			}
		}
	}

	/**
	 * Duplicates are ignored; contains is a linear scan.
	 */
	public void addToOks(String path) {
		if (!oks.contains(path))
			oks.add(path);
	}

	public void addToConverted(String path) {
		if (!converted.contains(path))
			converted.add(path);
	}

	/**
	 * Formats page into pattern with PrintfFormat and places the result in strOut's folder.
	 */
	private String getFilenameFromPattern(int page, String strOut, String pattern) {
		String outputFolder = FileUtil.getPath(strOut);
		String filename = outputFolder + "/" + new PrintfFormat(pattern).sprintf(page);
		return filename;
	}

	public void setProgressText(String text) {
		this.progressText = text;
	}

	public String outputFilename() {
		return strOut;
	}

	public void setAction(boolean value) {
		this.action = value;
	}

}
