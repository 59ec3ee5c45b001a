/*
 * Turns one video path into output, either by running each prepared input/output pair through
 * VideoAPI.convert or, when conversion is off, by copying the file to strOut. Successes go to the
 * ok and converted lists, and failures go to errors. updateProgress parses the shared buffer for
 * duration and current position.
 */
package com.lanvevex.converter.conversion.task;

import com.lanvevex.commons.T;
import com.lanvevex.commons.api.ConvertAPI.ErrorCode;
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
	 * Passed to every VideoAPI.convert call and read back by updateProgress; it stays null until
	 * setBuffer is called.
	 */
	private StringBuilder buffer;

	public ConvertVideo(String path, ConvertParameters params, String strOut) {
		super(path, params);
		this.strOut = strOut;
	}

	public void setBuffer(StringBuilder buffer) {
		this.buffer = buffer;
	}

	@Override
	public void perform() {
		final String str_Converting = T.tr("Converting");
		final String str_Processing = T.tr("Processing");
		
		// With action unset, the task is skipped without an error or a progress step.
		if(!action) {
			return;
		}
		
		BasicParameters basicParams = params.basicParams;
		if(isStopped) {
			errors.add(new ConvertError(ErrorCode.INTERRUPTED, path));
			return;
		}
		if(basicParams.doConvert) {
			progressText = str_Converting + " " + FileUtil.getFriendlyPath(path);

			List<ImagePage> inputVideos = prepareSimpleImage(path);

			if (inputVideos != null) {
				for (ImagePage p: inputVideos) {
					// When the input and output paths match, there is nothing to convert, so the
					// pair is recorded as done.
					if (!p.in.equals(p.out)) {
						convertSimpleVideo(p, params, buffer);
						// The input is deleted after the conversion attempt whether it succeeded
						// or not.
						if (p.toDelete) {
							FileUtil.deleteFile(p.in);
						}
					} else {
						addToOks(p.ok);
						addToConverted(p.converted);
					}
				}
			} else {
				errors.add(new ConvertError(ErrorCode.ERROR_WHILE_CONVERTING, path));
			}
		} else {
			progressText = str_Processing + " " + FileUtil.getFriendlyPath(path);
			
			try {
				FileUtil.copyFiles(path, strOut);
				addToOks(path);
				addToConverted(strOut);
			} catch (IOException e) {
				errors.add(new ConvertError(ErrorCode.CANNOT_WRITE, strOut));
			}
		}
		// The file counts once whether it succeeded or failed; the early returns above leave
		// progress unchanged.
		progress++;
	}

	private void convertSimpleVideo(ImagePage p, ConvertParameters params, StringBuilder buffer) {
		ErrorCode errorCode = VideoAPI.convert(p.in, p.out, ParametersUtil.buildConvertParams(params), buffer);
		
		if (errorCode != ErrorCode.OK) {
			errors.add(new ConvertError(errorCode, p.in));
			//if nothing is written, we delete the output file which contains nothing
			File f = new File(p.out);
			if (f.exists() && f.length() == 0) {
				if (!FileUtil.deleteFile(p.out)) {
					System.out.println("convert: problem delete " + p.out);
				}
			}
		} else {
			addToOks(p.ok);
			addToConverted(p.converted);
		}
	}

	@Override
	public void after() {
	}

	public void updateProgress() {
		if(buffer == null) {
			return;
		}
		String bufferOutput = buffer.toString();
		
		// These values overwrite total and progress rather than adding to them.
		int duration = VideoAPI.extractDurationFromFFmpegOutput(bufferOutput);
		total  = duration;
		
		int current = VideoAPI.extractCurrentFromFFmpegOutput(bufferOutput);
		progress = current;
	}
	
}
