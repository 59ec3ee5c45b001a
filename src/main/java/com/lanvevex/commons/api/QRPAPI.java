package com.lanvevex.commons.api;

import com.lanvevex.commons.util.FileUtil;
import com.trolltech.qt.gui.QImage;

import java.io.File;

/**
 * API to load QRP files using f2bmp application
 */
public class QRPAPI
{
	
	/**
	 * converts a QRP file into a bmp file and loads the bmp into QImage<br>
	 * if several pages are produced, only the first one is taken
	 * @param fileName the QRP file
	 * @return the loaded image
	 */
	public static QImage loadQRP(String fileName) {
		String workFilename = ImageAPI.generateTempFilename("bmp");
		
		ExternalAPI.executef2bmp(fileName, workFilename);
		File f = new File(workFilename);
		QImage img = null;
		// A single-page result is written to workFilename itself. Otherwise the pages are numbered
		// by the %05d pattern and only page 1 is loaded.
		if (f.exists()) {
			img = new QImage(workFilename);
			if (!FileUtil.deleteFile(workFilename))
				System.out.println("loadQRP: problem delete "+ workFilename);
		} else {
			String pattern = FileUtil.getNameNoExtension(workFilename)+"%05d.bmp";
			String firstFilename = FileUtil.getFilenameFromPattern(1, workFilename, pattern);
			img = new QImage(firstFilename);
			if (!FileUtil.deleteFile(firstFilename))
				System.out.println("loadQRP: problem delete "+ workFilename);
			//TODO : delete other possible pages????
		}
		
		return img;
	}
}
