/*
 * Static helpers that build ffmpeg and mplayer command lines for video work: grabbing thumbnails,
 * reading duration and progress from ffmpeg console text, converting, clipping and building
 * slideshows, plus filters over lists of VideoPresets. The frame extraction methods share one
 * working directory per video, taken from IndexingAPI.getVideoDirFromFilename and created on
 * demand. extractThumbFromVideo reads the JPEGs ffmpeg writes there and then deletes the whole
 * directory. Paths are wrapped in double quotes inside each argument string before it goes to
 * ExternalAPI. Success is judged either by the output file existing with non-zero length or by
 * executeFFmpeg returning 0.
 */
package com.lanvevex.commons.api;

import com.lanvevex.commons.api.tagging.ExifToolException;
import com.lanvevex.commons.filter.VideoFilter;
import com.lanvevex.commons.util.FileUtil;
import com.lanvevex.commons.util.Util;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.gui.QBrush;
import com.trolltech.qt.gui.QImage;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPen;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class VideoAPI {

	private static final VideoFilter video_pif = new VideoFilter();
	/**
	 * One shared filter instance serves every call, and the directory argument is null, so the
	 * file name alone decides the answer.
	 */
	public static boolean isVideo(String filename) {
		return video_pif.accept(null, filename);
	}

	/**
	 * Files longer than 100000000 bytes get a step of 720 instead of 90; a missing file reports
	 * length 0 and keeps 90.
	 */
	public static int decideFrameStep(String filename) {
		int frameStep = 90;
		File f = new File(filename);
		if( f.length() > 100000000  ) {
			frameStep = 720;
		}
		return frameStep;
	}

	/**
	 * Returns one frame for clips under 5 seconds, otherwise a 640x480 mosaic of four frames; null
	 * only when the working directory cannot be created.
	 */
	public static QImage extractThumbFromVideo(String filename) {
		// first create temporary directory
		String tmpDir = IndexingAPI.getVideoDirFromFilename(filename);
		File fTmpDir = new File(tmpDir);
		if (!fTmpDir.exists()) {
			if( ! fTmpDir.mkdirs()) {
				System.out.println("IndexVideoTask: Could not create directory to process videos");
				return null;
			}
		}

		// The four frame files live inside the working directory created above, which is removed
		// again on both return paths.
		String tmpDirPath = IndexingAPI.getVideoDirFromFilename(filename);
		String JPG0 = ("/00000001.jpg");
		String jpg0 = tmpDirPath + JPG0;
		String JPG1 = ("/00000002.jpg");
		String jpg1 = tmpDirPath + JPG1;
		String JPG2 = ("/00000003.jpg");
		String jpg2 = tmpDirPath + JPG2;
		String JPG3 = ("/00000004.jpg");
		String jpg3 = tmpDirPath + JPG3;

		int duration = getDuration(filename);
		// getDuration falls back to 1 when no duration can be read, so such videos also take this
		// single-frame branch, grabbed at second 1.
		if( duration < 5 ) {
			extractOneFrame(filename, jpg0, 1);
			QImage img = new QImage(jpg0);
			FileUtil.deleteAllRecursively(fTmpDir);
			return img;
		} else {
			// Seek times spread over the video; for duration 100, integer division gives 100/4*0 =
			// 0, 100/4+1 = 26, 100/2+1 = 51 and 3*100/4+1 = 76 seconds.
			extractOneFrame(filename, jpg0, duration/4*0);
			extractOneFrame(filename, jpg1, duration/4*1+1);
			extractOneFrame(filename, jpg2, duration/2+1);
			extractOneFrame(filename, jpg3, 3*duration/4+1);

			// Create 4 images large and then combine them into a 2x2 grid

			Vector<QImage> vimgs = new Vector<QImage>();
			// Each frame is scaled to exactly one grid cell, 320x240, matching the rectangles
			// drawn below; scaling to a QSize ignores aspect ratio by default.
			QImage img0 = new QImage(jpg0).scaled(new QSize( 320, 240));
			QImage img1 = new QImage(jpg1).scaled(new QSize( 320, 240));
			QImage img2 = new QImage(jpg2).scaled(new QSize( 320, 240));
			QImage img3 = new QImage(jpg3).scaled(new QSize( 320, 240));
			vimgs.add(img0);
			vimgs.add(img1);
			vimgs.add(img2);
			vimgs.add(img3);

			QImage bigImage = new QImage(640,480, QImage.Format.Format_ARGB32);
			QPainter p = new QPainter();
			QBrush b = new QBrush();
			p.begin(bigImage);
			p.save();
			p.setRenderHint(QPainter.RenderHint.SmoothPixmapTransform);
			p.setPen(QPen.NoPen);
			for( int x =0; x < 2 ; x++ ) {
				for( int y =0; y < 2 ; y++ ) {
					// Index y*2+x puts img0 top-left, img1 top-right, img2 bottom-left and img3
					// bottom-right, so the grid reads in time order. Each texture is exactly the
					// cell size, so its tiling from the painter origin fills each cell with one
					// whole copy.
					b.setTextureImage(vimgs.get(y*2+x));
					p.setBrush(b);
					p.drawRect(x * 320, y *240, 320, 240);
				}
			}

			p.restore();
			p.end();

			// The frames are already held in QImage objects, so the JPEG files can be removed
			// before returning.
			FileUtil.deleteAllRecursively(fTmpDir);
			return bigImage;
		}
	}

	/**
	 * Placing -ss after the input makes ffmpeg decode up to second i before writing the single
	 * frame that -vframes 1 asks for.
	 */
	private static void extractOneFrame(String filename, String jpg, int i) {
		String parameters = "-i \""
				+filename
				+ "\" -ss "+i+" -vframes 1 \""
				+jpg+"\"";
		ExternalAPI.executeFFmpeg(parameters);
	}

	/**
	 * Running ffmpeg with only an input makes it print stream information, including the Duration
	 * line, into the captured buffer. Returns 1 if the working directory cannot be made.
	 */
	private static int getDuration(String filename) {
		String tmpDir = IndexingAPI.getVideoDirFromFilename(filename);
		File fTmpDir = new File(tmpDir);
		if (!fTmpDir.exists()) {
			if( ! fTmpDir.mkdirs()) {
				System.out.println("IndexVideoTask: Could not create directory to process videos");
				return 1;
			}
		}
		String parameters = "-i \""
				+filename
				+ "\"";
		int duration = 1;
		try {
			// Any exception from running ffmpeg or parsing its text leaves the default of 1.
			duration = extractDurationFromFFmpegOutput(ExternalAPI.executeFFmpegWithIndirection(parameters, new StringBuilder()));
		} catch(Exception e) {

		}
		return duration;
	}

	/**
	 * Expected input Duration: 00:32:06.00, start: 0.000000, bitrate: 1504 kb/s
	 * @param ffmpegConsoleOut
	 * @return duration in seconds, 1 if none found
	 */
	public static int extractDurationFromFFmpegOutput(String ffmpegConsoleOut) {
		int duration = 1;
		String subStr = "Duration:";
		int idx = ffmpegConsoleOut.indexOf(subStr);
		// When the marker or a comma after it is missing, the result stays 1.
		if( idx > 0 ) {
			int posEndComma = ffmpegConsoleOut.indexOf(",", idx);
			if( posEndComma > 0 ) {
				String durationStr = ffmpegConsoleOut.substring(idx + subStr.length(), posEndComma).trim();
				String[] hhmmss = durationStr.split(":");
				// Example: for "Duration: 00:32:06.00, start: ..." the text before the comma is
				// "00:32:06.00", giving 0*3600 + 32*60 + 6 = 1926; fractional seconds are
				// truncated.
				duration = Integer.valueOf(hhmmss[0])*3600+Integer.valueOf(hhmmss[1])*60+Double.valueOf(hhmmss[2]).intValue();
			}
		}
		return duration;
	}

	/**
	 * Used during converting, indicates the current advance of the conversion
	 * @param ffmpegConsoleOut
	 * @return current time in seconds, 0 if none found
	 */
	public static int extractCurrentFromFFmpegOutput(String ffmpegConsoleOut) {
		String subStr = " time=";
		int durationSeconds = 0;
		// lastIndexOf picks the latest progress report in accumulated output; "... time=12.34
		// bitrate=..." yields "12.34" and then 12. A value that does not parse as a plain number,
		// such as hh:mm:ss, yields 0.
		int idx = ffmpegConsoleOut.lastIndexOf(subStr);
		if( idx > 0 ) {
			String durationStr = ffmpegConsoleOut.substring(idx + subStr.length());
			String[] split = durationStr.split(" ");
			try {
				Double valueOf = Double.valueOf(split[0]);
				durationSeconds = valueOf.intValue();
			}catch(NumberFormatException nfe) {

			}
		}
		return durationSeconds;
	}

	public static File extractOneThumbnailPerSecond(String movieFile) {
		String tmpDir = IndexingAPI.getVideoDirFromFilename(movieFile);
		File fTmpDir = new File(tmpDir);
		if (!fTmpDir.exists()) {
			if( ! fTmpDir.mkdirs()) {
				System.out.println("IndexVideoTask: Could not create directory to process videos");
				return fTmpDir;
			}
		}
		// -r 1 sets the output rate to one frame per second, so ffmpeg writes one numbered JPEG
		// per second of video into the working directory.
		final String executionParams = "-i \""
				+movieFile
				+ "\" -r 1 \""+tmpDir+"/%8d.jpg\"";
		ExternalAPI.executeFFmpeg(executionParams);


		return fTmpDir;
	}

	/**
	 * Extract thumbnails
	 * @param movie - path to the movie file
	 * @param frameStep - step between frames to grab
	 * @param nbFrames - number of frames to grab, all if not positive
	 * @return the directory holding the thumbnails
	 */
	public static File extractThumbnails(String movie, int frameStep, int width, int height, int nbFrames) {
		String tmpDir = IndexingAPI.getVideoDirFromFilename(movie);
		// first create temporary directory
		File fTmpDir = new File(tmpDir);
		if (!fTmpDir.exists()) {
			// The working directory is returned on both paths, including when mkdirs fails.
			if( ! fTmpDir.mkdirs()) {
				System.out.println("IndexVideoTask: Could not create directory to process videos");
				return fTmpDir;
			}
		}
		StringBuffer buf = new StringBuffer();
		buf.append(" -benchmark");
		buf.append(" -nosound -noautosub -quiet");
		// -frames limits output only when nbFrames is positive. The framestep filter keeps every
		// frameStep-th frame. -vo writes PNG on Mac and JPEG elsewhere, and -ao null discards
		// audio.
		if (nbFrames > 0) {
			buf.append(" -frames " + nbFrames);
		}
		buf.append(" -vf framestep=" + frameStep);
		if (Util.isMac()) {
			buf.append(" -vo png ");
		} else {
			buf.append(" -vo jpeg ");
		}
		buf.append(" -ao null \""+movie+"\"");
		ExternalAPI.executeMplayer(tmpDir, buf.toString());

		return fTmpDir;
	}

	/**
	 * List all categories 
	 * @param vpresets
	 * @return no duplicates
	 */
	public static List<String> getCategories(List<VideoPresets> vpresets) {
		// ignore
		String ignore[] = {
				"Rockbox",
				"Neuros OSD",
				"Palm",
				"Creative Zen",
				"LG",
				"walkman",
				"Tuna-Vids",
				"Bravia"
		};
		// Categories keep the order of first occurrence; the contains check drops duplicates, then
		// exact, case-sensitive matches against the ignore names are skipped.
		List<String> categories = new ArrayList<String>();
		for (VideoPresets preset : vpresets) {
			if( ! categories.contains(preset.category) ) {
				boolean ignored = false;
				for( String s : ignore ) {
					if( s.equals(preset.category) ) {
						ignored = true;
						break;
					}
				}
				if( ! ignored ) {
					categories.add(preset.category);
				}
			}
		}
		return categories;
	}

	public static List<String> getExtensions(List<VideoPresets> vpresets) {
		// ignore
		String ignore[] = {
				"Rockbox",
				"Neuros OSD",
				"Palm",
				"Creative Zen",
				"LG",
				"walkman",
				"Tuna-Vids",
				"Bravia"
		};
		// Same first-occurrence deduplication as getCategories, applied to extensions and checked
		// against the same ignore names.
		List<String> categories = new ArrayList<String>();
		for (VideoPresets preset : vpresets) {
			if( ! categories.contains(preset.extension) ) {
				boolean ignored = false;
				for( String s : ignore ) {
					if( s.equals(preset.extension) ) {
						ignored = true;
						break;
					}
				}
				if( ! ignored ) {
					categories.add(preset.extension);
				}
			}
		}
		return categories;
	}

	/**
	 * Exact category match with no ignore filtering; order follows vpresets.
	 */
	public static List<VideoPresets> getPresetsForCategory(String category, List<VideoPresets> vpresets) {
		List<VideoPresets> ret = new ArrayList<VideoPresets>();
		for (VideoPresets preset : vpresets) {
			if( preset.category.equals(category) ) {
				ret.add(preset);
			}
		}
		return ret;
	}

	public static List<String> getCategoriesForFormat(List<VideoPresets> vpresets, String format) {
		// ignore
		String ignore[] = {
				"Rockbox",
				"Neuros OSD",
				"Palm",
				"Creative Zen",
				"LG",
				"walkman",
				"Tuna-Vids",
				"Bravia"
		};
		List<String> categories = new ArrayList<String>();
		for (VideoPresets preset : vpresets) {
			// Only presets whose extension equals format contribute their category, deduplicated
			// and filtered as in getCategories.
			if( ! categories.contains(preset.category) && format.equals(preset.extension) ) {
				boolean ignored = false;
				for( String s : ignore ) {
					if( s.equals(preset.category) ) {
						ignored = true;
						break;
					}
				}
				if( ! ignored ) {
					categories.add(preset.category);
				}
			}
		}
		return categories;
	}

	public static List<VideoPresets> getPresetsForCategoryAndFormat(String category, String format, List<VideoPresets> vpresets) {
		List<VideoPresets> ret = new ArrayList<VideoPresets>();
		for (VideoPresets preset : vpresets) {
			// Both fields must match exactly; no ignore filtering here.
			if( preset.category.equals(category) && preset.extension.equals(format) ) {
				ret.add(preset);
			}
		}
		return ret;
	}

	public static List<VideoPresets> getPresetsForFormat(String format, List<VideoPresets> vpresets) {
		// ignore
		String ignore[] = {
				"Rockbox",
				"Neuros OSD",
				"Palm",
				"Creative Zen",
				"LG",
				"walkman",
				"Tuna-Vids",
				"Bravia"
		};

		List<VideoPresets> ret = new ArrayList<VideoPresets>();
		for (VideoPresets preset : vpresets) {
			// Every matching preset is kept, duplicates included, unless its category is in the
			// ignore list.
			if( preset.extension.equals(format) ) {
				boolean ignored = false;
				for( String s : ignore ) {
					if( s.equals(preset.category) ) {
						ignored = true;
						break;
					}
				}
				if( ! ignored ) {
					ret.add(preset);
				}
			}
		}
		return ret;
	}


	public static List<VideoPresets> getPresetsForFormatLargeMatch(String format, List<VideoPresets> vpresets) {
		// ignore
		String ignore[] = {
				"Rockbox",
				"Neuros OSD",
				"Palm",
				"Creative Zen",
				"LG",
				"walkman",
				"Tuna-Vids",
				"Bravia"
		};

		List<VideoPresets> ret = new ArrayList<VideoPresets>();
		// "h264" becomes "h.264" so it can occur inside lower-cased labels and names, e.g. "MP4
		// H.264" lowers to "mp4 h.264" and matches. The extension is still compared exactly, and
		// format itself is not lower-cased.
		if( "h264".equals(format) ) format = "h.264";
		for (VideoPresets preset : vpresets) {
			if( preset.extension.equals(format) || preset.label.toLowerCase().indexOf(format) >= 0 ||  preset.name .toLowerCase().indexOf(format) >= 0 ) {
				boolean ignored = false;
				for( String s : ignore ) {
					if( s.equals(preset.category) ) {
						ignored = true;
						break;
					}
				}
				if( ! ignored ) {
					ret.add(preset);
				}
			}
		}
		return ret;
	}

	public static ConvertAPI.ErrorCode convert(String inputFile, String outputFile,
			ConvertParams params, StringBuilder stdoutBuffer) {
		// Delegates with the ffmpeg argument string held in params.
		return convert(inputFile, outputFile, params.ffmpegParams, stdoutBuffer);
	}

	public static ConvertAPI.ErrorCode convert(String inputFile, String outputFile,
			String ffmpegParams, StringBuilder stdoutBuffer) {
		File toFile = new File(outputFile);
		// Removing any earlier output first makes the existence check below reflect only this run.
		toFile.delete();

		//ffmpeg -i input.avi -sameq output.flv
		String conversionParams = "-i \""+inputFile+"\" "+ffmpegParams+" \""+outputFile+"\"";
		// execute ffmpeg with the converting params, its output goes to stdoutBuffer
		try {
			ExternalAPI.executeFFmpegWithIndirection(conversionParams, stdoutBuffer );
			// Success needs a non-empty output file; an ExifToolException, or a missing or empty
			// file, gives CANNOT_WRITE.
			if( toFile.exists()
					&& toFile.length() > 0 ) {
				return ConvertAPI.ErrorCode.OK;
			}
		} catch (ExifToolException e) {
			e.printStackTrace();
		}

		return ConvertAPI.ErrorCode.CANNOT_WRITE;
	}

	public static void abortVideoConversion() {
	}

	public static ConvertAPI.ErrorCode clip(String filenameIn, String filenameOut, int startSecs, int endSecs) {

		File toFile = new File(filenameOut);
		toFile.delete();

		// E.g. startSecs 15 and endSecs 615 give -t of 600 seconds, both formatted by
		// Util.convertDurationInSecondsToString; streams are copied without re-encoding.
		int duration = endSecs - startSecs;

		String params = " -ss " + Util.convertDurationInSecondsToString(startSecs);
		params += " -t " + Util.convertDurationInSecondsToString(duration);

		//ffmpeg -i input.avi -ss 00:00:15 -t 00:10:00 -vcodec copy -acodec copy output.avi
		String conversionParams = "-i \""
				+filenameIn+"\" "+params
				+ " -vcodec copy -acodec copy \""+filenameOut+"\"";
		// execute ffmpeg with the converting params
		int retValue = ExternalAPI.executeFFmpeg(conversionParams);

		// Only the return value of executeFFmpeg decides success; the output file is not
		// inspected.
		if( retValue == 0 ) {
			return ConvertAPI.ErrorCode.OK;
		}

		return ConvertAPI.ErrorCode.CANNOT_WRITE;
	}

	public static void abortClip() {

	}

	/**
	 * Creates a slideshow
	 * @param folder containing jpg files to include in the video
	 * @param filename of output video file
	 * @param millisPerImage duration per image in the created video
	 * @param conversionParams - see ConvertParams
	 */
	public static ConvertAPI.ErrorCode makeSlideshow(String folder, String filename,
			int millisPerImage, String conversionParams) {
		String cmd = "ffmpeg -r 10 -b 1800 -i %03d.jpg test1800.mp4";

		// The input rate is 1000/millisPerImage images per second in float, e.g. 500 ms gives -r
		// 2.0. Images are read from folder as three-digit numbered JPEGs such as 001.jpg, and the
		// caller's options sit between input and quoted output.
		conversionParams = "-r "+(1000f/millisPerImage)+" -i \""+folder+"/%03d.jpg\" "+conversionParams+" \""+filename+"\"";
		// execute ffmpeg with the converting params
		int retValue = ExternalAPI.executeFFmpeg(conversionParams);
		if( retValue == 0 ) {
			return ConvertAPI.ErrorCode.OK;
		}

		return ConvertAPI.ErrorCode.CANNOT_WRITE;
	}

}
