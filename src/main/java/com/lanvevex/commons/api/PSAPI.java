package com.lanvevex.commons.api;

import com.lanvevex.commons.util.FileUtil;
import com.trolltech.qt.gui.QImage;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

/**
 * PostScript and EPS files: page count, rendering through Ghostscript, and writing an image as a
 * one-page PostScript file (raw RGB samples, or the JPEG data itself for EPS).
 */
public class PSAPI {

	private static final Logger logger = Logger.getLogger(PSAPI.class);

	private static final int HEX_PER_LINE = 64;

	/**
	 * Number of pages from the DSC comments: the "%%Pages: n" comment (also when the header says
	 * "(atend)" and the trailer gives it), otherwise the count of "%%Page:" comments. Comments of
	 * documents embedded between %%BeginDocument and %%EndDocument are skipped.
	 * 
	 * @return the page count, 1 for a file without page comments, 0 if the file cannot be read
	 */
	public static int GetNumberPage(String path) {
		int pages = -1;
		int pageComments = 0;
		int depth = 0;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "ISO-8859-1"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					if (line.startsWith("%%BeginDocument")) {
						depth++;
					} else if (line.startsWith("%%EndDocument")) {
						if (depth > 0)
							depth--;
					} else if (depth == 0 && line.startsWith("%%Pages:")) {
						String value = line.substring("%%Pages:".length()).trim().split("\\s+")[0];
						try {
							pages = Integer.parseInt(value);
						} catch (NumberFormatException e) {
							// "(atend)": the trailer gives the number
						}
					} else if (depth == 0 && line.startsWith("%%Page:")) {
						pageComments++;
					}
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			logger.debug("PSAPI GetNumberPage " + path + ": " + e.getMessage());
			return 0;
		}
		if (pages >= 0)
			return pages;
		if (pageComments > 0)
			return pageComments;
		return 1;
	}

	/**
	 * Render the first page with Ghostscript at 72 dpi (EPS inside its bounding box), one pixel a
	 * point, so a file written by savePS reads back at its size.
	 * 
	 * @return the image, or null when Ghostscript gives none
	 */
	public static QImage loadPS(String path) {
		String temp = ImageAPI.generateTempFilename("png");
		ExternalAPI.getGhostscriptPreview("png16m", "72", temp, path);
		File f = new File(temp);
		if (!f.exists())
			return null;
		QImage img = new QImage(temp);
		FileUtil.deleteFile(temp);
		if (img.isNull())
			return null;
		return img;
	}

	/**
	 * Write the image as a PostScript (or EPS) file of one page, the size of the image in points.
	 * 
	 * @return 0 when written, -1 otherwise
	 */
	public static int savePS(QImage img, String pathOut) {
		String temp = ImageAPI.generateTempFilename("png");
		if (img == null || !img.save(temp))
			return -1;
		int res = savePS(temp, pathOut);
		FileUtil.deleteFile(temp);
		return res;
	}

	/**
	 * Write the image file (any format that ImageIO reads, such as BMP or PNG) as a PostScript (or
	 * EPS) file of one page.
	 * 
	 * @return 0 when written, -1 otherwise
	 */
	public static int savePS(String pathIn, String pathOut) {
		try {
			BufferedImage bi = ImageIO.read(new File(pathIn));
			if (bi == null)
				return -1;
			int w = bi.getWidth();
			int h = bi.getHeight();
			PrintWriter out = new PrintWriter(pathOut, "ISO-8859-1");
			try {
				writeHeader(out, pathOut, w, h);
				out.println("/DeviceRGB setcolorspace");
				writeImageDict(out, w, h, 3, "/ASCIIHexDecode filter");
				int n = 0;
				StringBuilder line = new StringBuilder();
				for (int y = 0; y < h; y++) {
					for (int x = 0; x < w; x++) {
						int rgb = bi.getRGB(x, y);
						line.append(String.format("%06x", rgb & 0xFFFFFF));
						n += 6;
						if (n >= HEX_PER_LINE) {
							out.println(line);
							line.setLength(0);
							n = 0;
						}
					}
				}
				out.println(line.append('>'));
				writeFooter(out);
			} finally {
				out.close();
			}
			return out.checkError() ? -1 : 0;
		} catch (IOException e) {
			logger.debug("PSAPI savePS " + pathOut + ": " + e.getMessage());
			return -1;
		}
	}

	/**
	 * Write the image as an EPS file that holds it JPEG-compressed (DCTDecode).
	 * 
	 * @return 0 when written, -1 otherwise
	 */
	public static int embedAsJPEG(QImage img, String pathOut) {
		String temp = ImageAPI.generateTempFilename("jpg");
		if (img == null || !img.save(temp))
			return -1;
		int res = embedAsJPEG(temp, pathOut);
		FileUtil.deleteFile(temp);
		return res;
	}

	/**
	 * Wrap a JPEG file, unchanged, in an EPS file (as jpeg2ps does). Gray, RGB and CMYK JPEGs are
	 * handled.
	 * 
	 * @return 0 when written, -1 otherwise
	 */
	public static int embedAsJPEG(String pathJpeg, String pathOut) {
		try {
			byte[] data = Files.readAllBytes(new File(pathJpeg).toPath());
			int[] frame = readJpegFrame(data);
			if (frame == null)
				return -1;
			int w = frame[0];
			int h = frame[1];
			int components = frame[2];
			PrintWriter out = new PrintWriter(pathOut, "ISO-8859-1");
			try {
				writeHeader(out, pathOut, w, h);
				if (components == 1)
					out.println("/DeviceGray setcolorspace");
				else if (components == 4)
					out.println("/DeviceCMYK setcolorspace");
				else
					out.println("/DeviceRGB setcolorspace");
				writeImageDict(out, w, h, components, "/ASCIIHexDecode filter /DCTDecode filter");
				StringBuilder line = new StringBuilder();
				for (byte b : data) {
					line.append(String.format("%02x", b & 0xFF));
					if (line.length() >= HEX_PER_LINE) {
						out.println(line);
						line.setLength(0);
					}
				}
				out.println(line.append('>'));
				writeFooter(out);
			} finally {
				out.close();
			}
			return out.checkError() ? -1 : 0;
		} catch (IOException e) {
			logger.debug("PSAPI embedAsJPEG " + pathOut + ": " + e.getMessage());
			return -1;
		}
	}

	/**
	 * @return width, height and number of components from the SOF segment, or null when the data
	 *         is not a JPEG
	 */
	private static int[] readJpegFrame(byte[] data) {
		if (data.length < 4 || (data[0] & 0xFF) != 0xFF || (data[1] & 0xFF) != 0xD8)
			return null;
		int i = 2;
		while (i + 3 < data.length) {
			if ((data[i] & 0xFF) != 0xFF)
				return null;
			int marker = data[i + 1] & 0xFF;
			if (marker == 0xFF) {
				i++;
				continue;
			}
			int length = ((data[i + 2] & 0xFF) << 8) | (data[i + 3] & 0xFF);
			boolean isSOF = marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC;
			if (isSOF && i + 9 < data.length) {
				int h = ((data[i + 5] & 0xFF) << 8) | (data[i + 6] & 0xFF);
				int w = ((data[i + 7] & 0xFF) << 8) | (data[i + 8] & 0xFF);
				int components = data[i + 9] & 0xFF;
				return new int[] { w, h, components };
			}
			if (marker == 0xDA || marker == 0xD9)
				return null;
			i += 2 + length;
		}
		return null;
	}

	private static void writeHeader(PrintWriter out, String pathOut, int w, int h) {
		boolean isEPS = "eps".equals(FileUtil.getExtension(pathOut).toLowerCase());
		out.println(isEPS ? "%!PS-Adobe-3.0 EPSF-3.0" : "%!PS-Adobe-3.0");
		out.println("%%Creator: Contenta");
		out.println("%%Title: " + new File(pathOut).getName());
		out.println("%%BoundingBox: 0 0 " + w + " " + h);
		out.println("%%Pages: 1");
		out.println("%%LanguageLevel: 2");
		out.println("%%EndComments");
		out.println("%%Page: 1 1");
		// an EPS file is placed inside another page, so only a PostScript file sets its page size
		if (!isEPS)
			out.println("<< /PageSize [" + w + " " + h + "] >> setpagedevice");
		out.println("gsave");
		out.println(w + " " + h + " scale");
	}

	private static void writeImageDict(PrintWriter out, int w, int h, int components, String filters) {
		StringBuilder decode = new StringBuilder();
		for (int c = 0; c < components; c++)
			decode.append(c == 0 ? "0 1" : " 0 1");
		out.println("<< /ImageType 1 /Width " + w + " /Height " + h + " /BitsPerComponent 8");
		out.println("   /Decode [" + decode + "] /ImageMatrix [" + w + " 0 0 -" + h + " 0 " + h + "]");
		out.println("   /DataSource currentfile " + filters + " >> image");
	}

	private static void writeFooter(PrintWriter out) {
		out.println("grestore");
		out.println("showpage");
		out.println("%%Trailer");
		out.println("%%EOF");
	}
}
