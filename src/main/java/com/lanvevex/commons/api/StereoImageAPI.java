package com.lanvevex.commons.api;

import com.trolltech.qt.gui.QImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * MPO (Multi Picture Object) files, as stereo cameras write them: JPEG images stored one after
 * the other in one file, the first one carrying the MP index.
 */
public class StereoImageAPI {

	private static final Logger logger = Logger.getLogger(StereoImageAPI.class);

	/**
	 * @return the images of the file in their order (left view first for a stereo pair); empty
	 *         when the file cannot be read
	 */
	public static List<QImage> loadMPO(String path) {
		List<QImage> images = new ArrayList<QImage>();
		try {
			byte[] data = Files.readAllBytes(new File(path).toPath());
			for (byte[] jpeg : splitJPEGs(data)) {
				QImage img = toQImage(jpeg);
				if (img != null)
					images.add(img);
			}
		} catch (IOException e) {
			logger.debug("StereoImageAPI loadMPO " + path + ": " + e.getMessage());
		}
		return images;
	}

	/**
	 * Cut the data into whole JPEG streams, SOI to EOI. The segments of each stream are walked by
	 * their lengths, so a thumbnail inside an APP segment is not taken for an image.
	 */
	static List<byte[]> splitJPEGs(byte[] data) {
		List<byte[]> list = new ArrayList<byte[]>();
		int pos = 0;
		while (true) {
			int start = findSOI(data, pos);
			if (start < 0)
				break;
			int end = findEOI(data, start);
			if (end < 0)
				break;
			list.add(Arrays.copyOfRange(data, start, end));
			pos = end;
		}
		return list;
	}

	private static int findSOI(byte[] data, int from) {
		for (int i = from; i + 2 < data.length; i++) {
			if ((data[i] & 0xFF) == 0xFF && (data[i + 1] & 0xFF) == 0xD8 && (data[i + 2] & 0xFF) == 0xFF)
				return i;
		}
		return -1;
	}

	/**
	 * @return the offset just after the EOI marker of the stream starting at start, or -1
	 */
	private static int findEOI(byte[] data, int start) {
		int i = start + 2;
		while (i + 1 < data.length) {
			if ((data[i] & 0xFF) != 0xFF)
				return -1;
			int marker = data[i + 1] & 0xFF;
			if (marker == 0xFF) { // fill byte
				i++;
				continue;
			}
			if (marker == 0xD9)
				return i + 2;
			if (marker == 0x01 || (marker >= 0xD0 && marker <= 0xD7)) {
				i += 2;
				continue;
			}
			if (i + 3 >= data.length)
				return -1;
			i += 2 + (((data[i + 2] & 0xFF) << 8) | (data[i + 3] & 0xFF));
			if (marker == 0xDA) {
				// entropy-coded data: FF is followed by 00 (stuffing) or a restart marker
				while (i + 1 < data.length) {
					if ((data[i] & 0xFF) == 0xFF) {
						int next = data[i + 1] & 0xFF;
						if (next == 0x00 || (next >= 0xD0 && next <= 0xD7)) {
							i += 2;
							continue;
						}
						if (next != 0xFF)
							break;
					}
					i++;
				}
			}
		}
		return -1;
	}

	private static QImage toQImage(byte[] jpeg) throws IOException {
		File temp = File.createTempFile("mpo", ".jpg");
		try {
			OutputStream out = new FileOutputStream(temp);
			try {
				out.write(jpeg);
			} finally {
				out.close();
			}
			QImage img = new QImage(temp.getAbsolutePath());
			return img.isNull() ? null : img;
		} finally {
			temp.delete();
		}
	}
}
