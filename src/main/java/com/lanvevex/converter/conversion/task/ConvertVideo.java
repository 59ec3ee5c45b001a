/*
 * Converts one video file: perform names the output, then either runs the conversion through
 * VideoAPI or, when conversion is off, copies the file to the output path. The buffer set by
 * setBuffer collects FFmpeg output, which updateProgress parses into progress and total whenever
 * the base class reads them.
 */
package com.lanvevex.converter.conversion.task;

import com.lanvevex.commons.T;
import com.lanvevex.commons.api.ConvertAPI;
import com.lanvevex.commons.api.ConvertParams;
import com.lanvevex.commons.api.VideoAPI;
import com.lanvevex.commons.parameters.BasicParameters;
import com.lanvevex.commons.util.FileUtil;
import com.lanvevex.converter.conversion.parameters.ConvertParameters;
import com.lanvevex.converter.conversion.parameters.ParametersUtil;
import com.lanvevex.converter.error.ConvertError;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class ConvertVideo extends ConvertTask {
	/**
	 * ConvertVideo converti des fichiers video, en créant une tache
	 * en fonction des fichiers d'entrées et les réglages
	 * 
	 * @param path
	 * @param params
	 * @param root
	 * @param counter
	 */
	private StringBuilder buffer;
	
	public ConvertVideo(String path, ConvertParameters params, String root, int counter) {
		super(path, params);
		// root and counter are only read by getNewPath when perform names the output.
		this.root = root;
		this.counter = counter;
	}

	/**
	 * setBuffer sert à modifier le buffer où le FFMPEG visualiseur va pouvoir connaître le progression
	 * @param buffer
	 */
	public void setBuffer(StringBuilder buffer) {
		this.buffer = buffer;
	}
	
	@Override
	public void perform() {
		// The output name is computed before the action check, so strOut is set even when action
		// is false.
		getNewPath(path, counter, root);
		
		// met à jour les labels
		String strConvert = T.tr("Converting");
		String strProcessOnly = T.tr("Processing");

		
		if (!action) { 
			return;
		}
		
		BasicParameters basicParams = params.basicParams;
		List<ImagePage> pages = null;
		
		if (isStopped) {
			errors.add(new ConvertError(ConvertAPI.ErrorCode.INTERRUPTED, path));
			return;
		} else if (basicParams.doConvert) {
			progressText = strConvert+" "+FileUtil.getFriendlyPath(path);
			pages = prepareSimpleImage(path);
			if (pages == null) {
				errors.add(new ConvertError(ConvertAPI.ErrorCode.ERROR_WHILE_CONVERTING, path));
			} else {
				for (ImagePage page: pages) {
					// Identical input and output paths mean nothing to convert, so the file is
					// only recorded as done.
					if (!page.in.equals(page.out)) {
						convertSimpleVideo(page, params, buffer);
						// prepareSimpleImage sets toDelete false, so the user's input is kept.
						if (page.toDelete) {
							FileUtil.deleteFile(page.in);
						}
					} else {
						addToOks(page.ok);
						addToConverted(page.converted);
					}
				}
			}
		} else {
			progressText = strProcessOnly+" "+FileUtil.getFriendlyPath(path);
			try {
				// With conversion off the file is copied unchanged, and a failed copy is logged
				// against the output path.
				FileUtil.copyFiles(path, strOut);
				addToOks(path);
				addToConverted(strOut);
			} catch (IOException e) {
				errors.add(new ConvertError(ConvertAPI.ErrorCode.CANNOT_WRITE, strOut));
			}
		}
		// update progress
		progress++;
	}
	
	private void convertSimpleVideo(ImagePage page, ConvertParameters params, StringBuilder buffer) {
		ConvertAPI.ErrorCode status;
		// Conversion parameters are built fresh from the task settings for each page.
		ConvertParams p = ParametersUtil.buildConvertParams(params);
		status = VideoAPI.convert(page.in, page.out, p, buffer);
		if (status != ConvertAPI.ErrorCode.OK) {
			errors.add(new ConvertError(status, page.in));
			File outpath = new File(page.out);
			// Only an empty leftover output is removed; a nonempty output is left in place.
			if(outpath.exists() && outpath.length() == 0) {
				boolean bresult = FileUtil.deleteFile(page.out);
				if (!bresult) {
					System.out.println("convert: problem delete "+page.out);
				}				
			}
		} else {
			addToOks(page.ok);
			addToConverted(page.converted);
		}
	}

	@Override
	public void after() {
		
	}
	
	public void updateProgress() {
		// Without a buffer, progress and total keep their last values.
		if (buffer == null)
			return;
		String content = buffer.toString();
		// total and progress are the values VideoAPI extracts from the FFmpeg text received so
		// far, so they change as the encoder writes more output.
		total = VideoAPI.extractDurationFromFFmpegOutput(content);
		progress = VideoAPI.extractCurrentFromFFmpegOutput(content);
	}
}
