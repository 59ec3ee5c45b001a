/*
 * Turns a list of images and documents into one video slideshow. Each input is expanded into
 * pages, and each page is loaded with the configured effects, letterboxed onto a black frame at
 * the chosen resolution, watermarked when the copy is unregistered, and saved as a numbered JPEG
 * in a fresh temp folder. VideoAPI.makeSlideshow then encodes the numbered sequence into strOut,
 * and the temp folder is removed. Results and failures go into the inherited converted, oks and
 * errors collections.
 */
package com.lanvevex.converter.conversion.task;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.T;
import com.lanvevex.commons.api.ConvertAPI;
import com.lanvevex.commons.api.ExternalAPI;
import com.lanvevex.commons.api.ImageAPI;
import com.lanvevex.commons.api.VideoAPI;
import com.lanvevex.commons.parameters.PDFBackgroundParameters;
import com.lanvevex.commons.util.FileUtil;
import com.lanvevex.commons.util.Util;
import com.lanvevex.converter.Main;
import com.lanvevex.converter.conversion.parameters.ConvertParameters;
import com.lanvevex.converter.conversion.parameters.ParametersUtil;
import com.lanvevex.converter.error.ConvertError;
import com.trolltech.qt.core.QRect;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QImage;
import com.trolltech.qt.gui.QPainter;

import java.io.File;
import java.util.List;

public class ConvertSlideshow extends ConvertTask {

	public ConvertSlideshow(List<String> lPaths, ConvertParameters params, String strOut) {
		super(lPaths, params);
		this.strOut = strOut;
	}
	
	@Override
	public void perform() {

		// Does nothing unless the inherited action flag is set; a missing output path is recorded
		// as an interruption.
		if (!action)
			return;
		if (strOut == null) {
			errors.add(new ConvertError(ConvertAPI.ErrorCode.INTERRUPTED, ""));			
			return;
		}
		if (params.slideshowParams.doSlideshow)
			doSlideshow();	
	}
	
	@Override
	public void after() {
		
	}

	private void doSlideshow() {
		
		int res = params.slideshowParams.resolution;
		int delay = params.slideshowParams.delay;
		
		String filename = params.slideshowParams.filename;
		
		String name = Util.generateUniqueId();
		// A unique subfolder keeps the frames of concurrent slideshows apart; if mkdirs fails, for
		// example because the folder already exists, the conversion is aborted.
		String tmpDir = CommonConfig.instance().tempFolder() + "/" + name;
		File dirTmp = new File(tmpDir);
		if (!dirTmp.mkdirs()) {
			errors.add(new ConvertError(ConvertAPI.ErrorCode.COULD_NOT_CREATE_TEMP, ""));
			return;
		}
		int finalCounter = 0;
		total = lPaths.size();
		for (String inPath : lPaths) {
			progressText = T.tr("Converting") + " " + FileUtil.getFriendlyPath(inPath);
			int errorsBefore = errors.size();
			if (isStopped) {
				// Stopping removes both the partial output and the frames written so far.
				FileUtil.deleteFile(strOut);
				FileUtil.deleteAllRecursively(new File(tmpDir));
				errors.add(new ConvertError(ConvertAPI.ErrorCode.INTERRUPTED, ""));
				return;
			}
			List<ImagePage> limgPaths = null;
			if (ImageAPI.isPS(inPath)) {
				limgPaths = convertGhostscriptMultipage(inPath);
			} else if (ImageAPI.isPotentiallyMultipage(inPath)) {
				int nbPages = ExternalAPI.executeMultiPageCount(inPath);
				if (nbPages > 1) {
					limgPaths = convertFastCMultipage(inPath, nbPages);
				} else {
					limgPaths = prepareSimpleImage(inPath);
				}
			} else {
				limgPaths = prepareSimpleImage(inPath);
			}
			if (limgPaths != null) {
				int resX = 1920;
				int resY = 1080;
				// Codes 1–4 choose smaller frame sizes; any other value keeps 1920×1080.
				switch (res) {
				case 1:
					resX = 1280;
					resY = 720;					
					break;
				case 2:
					resX = 640;
					resY = 480;					
					break;
				case 3:
					resX = 480;
					resY = 360;					
					break;
				case 4:
					resX = 320;
					resY = 240;					
					break;
				}
				for (ImagePage pagein : limgPaths) {
					QImage img = ImageAPI.loadImageWithEffect(pagein.in, ParametersUtil.buildConvertParams(params), params.basicParams.autorotate);
					if (img == null) {
						errors.add(new ConvertError(ConvertAPI.ErrorCode.CANNOT_READ, inPath));
						// Deletes the temp pages of this input that were not yet processed, from
						// the failing page onward, before this input is abandoned.
						for (ImagePage p : limgPaths.subList(limgPaths.indexOf(pagein), limgPaths.size()))
							if (p.toDelete)
								FileUtil.deleteFile(p.in);
						break;
					}
					img = ImageAPI.fitInRect(img, new QRect(0,0,resX, resY), QColor.black);
					if (!CommonConfig.instance().isRegistered()) {
						QPainter painter = new QPainter(img);
						PDFBackgroundParameters pdfbp = new PDFBackgroundParameters();
						pdfbp.isColorOrImage = false;
						ImageAPI.addWatermark(painter, img.width(), img.height(), Main.info.tinyurl, pdfbp);
						painter.end();
					}
					// Frames are named 001.jpg, 002.jpg and so on across all inputs; this sequence
					// is what the %03d pattern passed to makeSlideshow reads.
					img.save(tmpDir + "/" + String.format("%03d", (finalCounter+1)) + ".jpg");
					if (pagein.toDelete)
						FileUtil.deleteFile(pagein.in);
					finalCounter++;
					progress = finalCounter * 50 / limgPaths.size();
				}
				// A path is counted as ok only if no error was added while converting it.
				if (errors.size() == errorsBefore)
					oks.add(inPath);
			} else {
				errors.add(new ConvertError(ConvertAPI.ErrorCode.ERROR_WHILE_CONVERTING, inPath));
			}
			progress++;
		}
		// With no frames written there is nothing to encode, so only the temp folder is cleaned
		// up.
		if (finalCounter == 0) {
			FileUtil.deleteAllRecursively(new File(tmpDir));
			return;
		}
		progressText = T.tr("Makingslideshow");
		String fps = VideoAPI.convertDelayToFps(delay);
		// Duration covers the frames plus two extra frame slots; for example, 10 frames at 2 s
		// each give ceil(12·2) = 24 seconds.
		int time = (int)Math.ceil((finalCounter+2) * VideoAPI.convertDelayToSec(delay));
		ConvertAPI.ErrorCode made = VideoAPI.makeSlideshow(tmpDir + "/%03d.jpg", strOut, fps, time, filename);
		FileUtil.deleteAllRecursively(new File(tmpDir));
		if (made == ConvertAPI.ErrorCode.OK)
			converted.add(strOut);
		else
			errors.add(new ConvertError(made, strOut));
	}

}
