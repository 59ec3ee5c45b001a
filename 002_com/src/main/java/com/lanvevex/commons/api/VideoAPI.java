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

import org.apache.log4j.Logger;

/**
 * All the API to manipulate video thanks to third party tools such as ffmpeg and
 * mplayer
 */
public class VideoAPI
{
	private static final Logger logger = Logger.getLogger(VideoAPI.class);

	private static final VideoFilter video_pif = new VideoFilter();
	
	public static boolean isVideo(String filename)
	{
		return video_pif.accept(null, filename);
	}
	
	/**
	 * Decide intelligenty of the step between two frames for the generated thumbnails
	 * @param filename
	 * @return the value to pass to mplayer such as 90
	 */
	public static int decideFrameStep(String filename)
	{
		File dirVideo = new File(filename);
		int intFramestep = 90;
		if (dirVideo.length() > 100000000)
		{
			intFramestep = 720;
		}
		return intFramestep;
	}
	
	/**
	 * Build a 2x2 mosaic of four frames taken across the video, or return the first
	 * frame alone for very short videos
	 * @param filename
	 * @return
	 */
	public static QImage extractThumbFromVideo(String filename)
	{
		String videoDir = IndexingAPI.getVideoDirFromFilename(filename);
		File dirExecution = new File(videoDir);
		if (!dirExecution.exists())
		{
			if (!dirExecution.mkdirs())
			{
				System.out.println("IndexVideoTask: Could not create directory to process videos");
				return null;
			}
		}
		
		String workFilename = IndexingAPI.getVideoDirFromFilename(filename);
		
		String workFilename1 = workFilename + "/00000001.jpg";
		String workFilename2 = workFilename + "/00000002.jpg";
		String workFilename3 = workFilename + "/00000003.jpg";
		String workFilename4 = workFilename + "/00000004.jpg";
		
		int intDuration = getDuration(filename);
		if (intDuration < 5)
		{
			extractOneFrame(filename, workFilename1, 1);
			QImage img = new QImage(workFilename1);
			FileUtil.deleteAllRecursively(dirExecution);
			return img;
		}

		extractOneFrame(filename, workFilename1, 0);
		extractOneFrame(filename, workFilename2, intDuration / 4 + 1);
		extractOneFrame(filename, workFilename3, intDuration / 2 + 1);
		extractOneFrame(filename, workFilename4, 3 * intDuration / 4 + 1);

		Vector<QImage> vQImages = new Vector<QImage>();
		vQImages.add(new QImage(workFilename1).scaled(new QSize(320, 240)));
		vQImages.add(new QImage(workFilename2).scaled(new QSize(320, 240)));
		vQImages.add(new QImage(workFilename3).scaled(new QSize(320, 240)));
		vQImages.add(new QImage(workFilename4).scaled(new QSize(320, 240)));
		QImage img = new QImage(640, 480, QImage.Format.Format_ARGB32);
		
		QPainter p = new QPainter();
		QBrush brush = new QBrush();
		p.begin(img);
		p.save();
		p.setRenderHint(QPainter.RenderHint.SmoothPixmapTransform);
		p.setPen(QPen.NoPen);
		for (int i = 0; i < 2; i++)
		{
			for (int j = 0; j < 2; j++)
			{
				brush.setTextureImage(vQImages.get(j * 2 + i));
				p.setBrush(brush);
				p.drawRect(320 * i, 240 * j, 320, 240);
			}
		}
		p.restore();
		p.end();

		FileUtil.deleteAllRecursively(dirExecution);

		return img;

	}

	private static void extractOneFrame(String filename, String pathOut, int i)
	{
		String args = "-i \"" + filename + "\" -ss " + i + " -vframes 1 \"" + pathOut + "\"";
		ExternalAPI.executeFFmpeg(args);
	}
	
	/**
	 * Extract the duration of the video using the output received from ffmpeg for the
	 * duration, so this code depends on the version of ffmpeg!
	 * @param filename
	 * @return
	 */
	private static int getDuration(String filename)
	{
			String videoDir = IndexingAPI.getVideoDirFromFilename(filename);
			File dirExecution = new File(videoDir);
			if (!dirExecution.exists())
			{
				if (!dirExecution.mkdirs())
				{
					System.out.println("IndexVideoTask: Could not create directory to process videos");
					return 1;
				}
			}
			String args = "-i \"" + filename + "\"";
			try
			{
				StringBuilder buffer = new StringBuilder();
				String res = ExternalAPI.executeFFmpegWithIndirection(args, buffer);
				int duration = extractDurationFromFFmpegOutput(res);
				return duration;
			} catch (Exception e)
			{
				return 1;
			}
	}
	
	/**
	 * Extract the duration from any form of output, looking only for some tokens to be present
	 * @param res
	 * @return
	 */
	public static int extractDurationFromFFmpegOutput(String res)
	{
		int duration = 1;
		int pos1 = res.indexOf("Duration:");
		if (pos1 > 0)
		{
			int pos2 = res.indexOf(",", pos1);
			if (pos2 > 0)
			{
				int beginIndex = pos1 + "Duration:".length();
				int endIndex = pos2;
				String strDuration = res.substring(beginIndex, endIndex).trim();
				String[] arrDuration = strDuration.split(":");
				duration = (Integer.valueOf(arrDuration[0])).intValue() * 3600 
				+ (Integer.valueOf(arrDuration[1])).intValue() * 60 + Double.valueOf(arrDuration[2]).intValue();
			}
		}
		return duration;
	}
	
	/**
	 * extract the value of the encoding process that is being performed and the output of ffmpeg is sent
	 * once and again, capture the last one which is the current one
	 * @param bufferOutput
	 * @return
	 */
	public static int extractCurrentFromFFmpegOutput(String bufferOutput)
	{
		int beginIndex = bufferOutput.lastIndexOf(" time=");
		if (beginIndex > 0)
		{
			String s = bufferOutput.substring(beginIndex + " time=".length());
			String[] arr = s.split(" ");
			int duration = 0;
			try
			{
				duration = Double.valueOf(arr[0]).intValue();
			} catch (NumberFormatException e)
			{
			}
			return duration;
		}
		return 0;
	}
	
	/**
	 * Extract one thumbnail for each second of the video
	 * 
	 * @param pathIn
	 * @return the folder where the thumbnails are located
	 */
	public static File extractOneThumbnailPerSecond(String pathIn)
	{
		String videoDir = IndexingAPI.getVideoDirFromFilename(pathIn);
		File dirExecution = new File(videoDir);

		if (!dirExecution.exists())
		{
			if (!dirExecution.mkdirs())
			{
				System.out.println("IndexVideoTask: Could not create directory to process videos");
				return dirExecution;
			}
		}

		String pathOut = videoDir + "/" + "%8d.jpg";   	
		String args = "-i \"" + pathIn + "\" -r 1 \"" + pathOut + "\"";
		ExternalAPI.executeFFmpeg(args);

		return dirExecution;
	}
	
	/**
	 * Extract many thumbnails
	 * 
	 * @param filename
	 * @return the folder where the thumbnails are located
	 */
	public static File extractThumbnails(String filename, int intFramestep, int width, int height, int nbframes)
	{
		String videoDir = IndexingAPI.getVideoDirFromFilename(filename);
		File dirExecution = new File(videoDir);
		if (!dirExecution.exists())
		{
			if (!dirExecution.mkdirs())
			{
				System.out.println("IndexVideoTask: Could not create directory to process videos");
				return dirExecution;
			}
		}
		StringBuffer bufCmd = new StringBuffer();
		bufCmd.append(" -benchmark -nosound -noautosub -quiet");

		if (nbframes > 0)
		{
			bufCmd.append(" -frames " + nbframes);
		}
		bufCmd.append(" -vf framestep=" + intFramestep);
		if (Util.isMac())
		{
			bufCmd.append(" -vo png ");
		} else
		{
			bufCmd.append(" -vo jpeg ");
		}
		bufCmd.append(" -ao null \"" + filename + "\"");
		ExternalAPI.executeMplayer(videoDir, bufCmd.toString());
		return dirExecution;
	}
	
	/**
	 * Return the list of extensions from the list of video presets
	 * @param listPresets
	 * @return
	 */
	public static List<String> getExtensions(List<VideoPresets> listPresets)
	{
		List<String> list = new ArrayList<String>();
		for (VideoPresets v : listPresets)
		{
			if (!list.contains(v.extension))
			{
				list.add(v.extension);
			}
		}
		return list;
	}
	
	/**
	 * Compute the presets to use for that target format
	 * @param format
	 * @return
	 */
	public static List<VideoPresets> getPresetsForFormat(String format)
	{
		List<VideoPresets> list = new ArrayList<VideoPresets>();
		List<VideoPresets> listPresets = VideoPresets.getAll();
		for (VideoPresets v : listPresets)
		{
			if (v.extension.equals(format))
			{
				list.add(v);
			}
			if (v.device != null)
			{
				if (v.device.toLowerCase().equals(format))
				{
					list.add(v);
				}
			}
		}
		return list;
	}
	
	public static List<VideoPresets> getPresetsForFormatLargeMatch(String format, List<VideoPresets> listPresets)
	{
		List<VideoPresets> list = new ArrayList<VideoPresets>();
		if ("h264".equals(format))
		{
			format = "h.264";
		}
		
		for (VideoPresets v : listPresets)
		{
			if (v.extension.equals(format)
			|| v.label.toLowerCase().indexOf(format) >= 0)
			{
				list.add(v);
			}
		}
		return list;
	}
	
	public static ConvertAPI.ErrorCode convert(String pathIn, String pathOut, ConvertParams p, 
		StringBuilder buffer)
	{
		return convert(pathIn, pathOut, p.ffmpegParams, buffer);
	}
	
	/**
	 * Convert from one format to another, do the options including video resolution changes
	 * video codec changes etc.
	 * @param pathIn
	 * @param pathOut
	 * @param params
	 * @param buffer
	 * @return
	 */
	public static ConvertAPI.ErrorCode convert(String pathIn, String pathOut, String params, 
		StringBuilder buffer)
	{
		File f = new File(pathOut);
		f.delete();
		
		String args = "-i \"" + pathIn + "\" " + params + " \"" + pathOut + "\"";
		try
		{
			ExternalAPI.executeFFmpegWithIndirection(args, buffer);
			System.out.println(args);
			System.out.println(buffer.toString());
			logger.debug(buffer.toString());
			
			
			if (f.exists())
			{
				if (f.length() > 0)
				{
					return ConvertAPI.ErrorCode.OK;
				}
			}
			
		} catch (ExifToolException e)
		{
			e.printStackTrace();
		}
		return ConvertAPI.ErrorCode.CANNOT_WRITE;
	}
	
	/**
	 * Clip a segment of a video
	 * @param pathIn
	 * @param pathOut
	 * @param begin
	 * @param end
	 * @return
	 */
	public static ConvertAPI.ErrorCode clip(String pathIn, String pathOut, int begin, int end)
	{
		File f = new File(pathOut);
		f.delete();

		String params = " -ss " + Util.convertDurationInSecondsToString(begin);
		params += " -t " + Util.convertDurationInSecondsToString(end - begin);
		params += " -vcodec copy -acodec copy";
		String args = "-i \"" + pathIn + "\" " + params + " \"" + pathOut + "\"";
		if (ExternalAPI.executeFFmpeg(args) == 0)
		{
			return ConvertAPI.ErrorCode.OK;
		}
		return ConvertAPI.ErrorCode.CANNOT_WRITE;
	}
	
	public static void abortClip()
	{
	}
	
	public static void abortVideoConversion()
	{

	}

	/**
	 * Generate a video for a slide show with images
	 * @param folderIn
	 * @param pathOut
	 * @param delay
	 * @param pathMusic
	 * @return
	 */
	public static ConvertAPI.ErrorCode makeSlideshow(String folderIn, String pathOut, int delay, String pathMusic)
	{
		String cmd = "ffmpeg -r 10 -b 1800 -i %03d.jpg test1800.mp4";
		String params = "";
		String args = "-i \"" + folderIn + "\" " + params + " \"" + pathOut + "\"";
		if (ExternalAPI.executeFFmpeg(args) == 0)
		{
			return ConvertAPI.ErrorCode.OK;
		}
		return ConvertAPI.ErrorCode.CANNOT_WRITE;
	}
	
	/**
	 * Cut the first part of the ffmpeg banner which is very nasty
	 * @param ffmpegoutput
	 * @return
	 */
	public static String filterFFMPEGHeader(String ffmpegoutput)
	{
		if (ffmpegoutput == null)
		{
			return null;
		}
		int index = ffmpegoutput.indexOf("gcc:");
		if (index > 0)
		{
			if ((index + 9) < ffmpegoutput.length())
			{
				return ffmpegoutput.substring(index + 9);
			}
		}
		return ffmpegoutput;
	}
}
