/*
 * Wraps the ffmpeg and mplayer command-line tools for video work: deciding how often to sample
 * frames, building a 2x2 preview image with Qt, reading duration and progress from ffmpeg's text
 * output, dumping frames into a per-video folder, converting, clipping and building slideshows.
 * Every external call goes through ExternalAPI with an argument string built here, with file paths
 * wrapped in double quotes. Results come back as files on disk, a folder, a QImage or a
 * ConvertAPI.ErrorCode. A second group of methods filters VideoPresets lists by extension,
 * category, device or label. All members are static and no state is kept between calls.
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
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * VideoAPI Indexer
 * 
 */
public class VideoAPI {

    /**
     * Used only by convert, to log ffmpeg's output at debug level.
     */
    private static final Logger logger = Logger.getLogger(VideoAPI.class);

    /**
     * Accepted video formats
     */
    private static final VideoFilter videoFilter = new VideoFilter();

    public static boolean isVideo(String filename) {
        // Hands the name to the shared filter with a null first argument, so the answer rests on
        // the filter's handling of the file name.
        return videoFilter.accept(null, filename);
    }

    /**
     * Choose the frame step from the size of the video file
     * 
     * @param filename
     * @return
     */
    public static int decideFrameStep(String filename) {
        // File.length() returns 0 for a missing file, so an unreadable path falls through to the
        // smaller step.
        File dirVideo = new File(filename);

        int intFramestep = 90;
        // Files over 1e8 bytes use a step eight times larger, so big videos yield fewer frames.
        // For example, a 250 MB file gets 720 and a 40 MB file gets 90.
        if (dirVideo.length() > 1e8)
            intFramestep = 720;

        return intFramestep;
    }

    /**
     * Extract one frame at the start, 1/4, 1/2 and 3/4 of the media length
     * using ffmpeg and combine them into a 2x2 image
     * 
     * @param filename
     * @return
     */
    public static QImage extractThumbFromVideo(String filename) {
        // a folder of its own: the video's folder holds its summary frames, and this one is deleted below
        String videoDir = IndexingAPI.getFilename(filename, "vidthumbs", "dir");
        File dirExecution = new File(videoDir);
        if (!dirExecution.exists() && !dirExecution.mkdirs()) {
            System.out
                    .println("IndexVideoTask: Could not create directory to process videos");
            return null;
        }

        String workFilename = videoDir;
        String workFilename1 = workFilename + "/00000001.jpg";
        String workFilename2 = workFilename + "/00000002.jpg";
        String workFilename3 = workFilename + "/00000003.jpg";
        String workFilename4 = workFilename + "/00000004.jpg";

        // getDuration falls back to 1 when it cannot read a duration, so unreadable videos take
        // the single-frame branch below.
        int intDuration = getDuration(filename);
        if (intDuration < 5) {
            // Short videos get one frame taken at 1 second, and it is returned unscaled. The work
            // folder is removed before the null check, so it is cleaned up either way.
            extractOneFrame(filename, workFilename1, 1);
            QImage img = new QImage(workFilename1);
            FileUtil.deleteAllRecursively(dirExecution);
            if (img.isNull())
                return null;
            else
                return img;
        }
        // Sample points are a quarter, a half and three quarters of the way through, each plus one
        // second. For a 100-second video they are 0, 26, 51 and 76.
        extractOneFrame(filename, workFilename1, 0);
        extractOneFrame(filename, workFilename2, intDuration / 4 + 1);
        extractOneFrame(filename, workFilename3, intDuration / 2 + 1);
        extractOneFrame(filename, workFilename4, intDuration * 3 / 4 + 1);

        Vector<QImage> vQImages = new Vector<QImage>();
        // Each frame is scaled to exactly one grid cell, 320x240, so the 640x480 canvas holds a
        // 2x2 grid.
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
        // Here i is the column and j the row, so index j*2+i puts frames 1 to 4 at top-left,
        // top-right, bottom-left and bottom-right. Because each texture is the same size as its
        // cell, the tiled brush pattern lines up with every cell's corner.
        for (int i = 0; i < 2; i++)
            for (int j = 0; j < 2; j++) {
                brush.setTextureImage(vQImages.get(j * 2 + i));
                p.setBrush(brush);
                p.drawRect(320 * i, 240 * j, 320, 240);
            }
        // The painter must be ended before the image is used or its folder deleted. The folder
        // goes only after all four frames have been read into memory.
        p.restore();
        p.end();

        FileUtil.deleteAllRecursively(dirExecution);

        return img;
    }

    /**
     * Extract one frame
     * 
     * @param filename
     * @param pathOut
     * @param seconds position in seconds
     */
    private static void extractOneFrame(String filename, String pathOut, int seconds) {
        // ffmpeg is given -ss after -i, so it seeks to the given second and writes one frame
        // (-vframes 1) to pathOut. The image format follows the output file's extension.
        String args = "-i \"" + filename + "\" -ss " + seconds + " -vframes 1"
                + " \"" + pathOut + "\"";
        ExternalAPI.executeFFmpeg(args);
    }

    /**
     * Get the duration of the video in seconds using ffmpeg, or 1 if not
     * available
     * 
     * @param filename
     * @return
     */
    private static int getDuration(String filename) {
        // Only makes sure the video's folder exists. ffmpeg writes nothing there for this query,
        // and a folder that cannot be made gives the fallback duration of 1.
        String videoDir = IndexingAPI.getVideoDirFromFilename(filename);
        File dirExecution = new File(videoDir);
        if (!dirExecution.exists() && !dirExecution.mkdirs()) {
            System.out
                    .println("IndexVideoTask: Could not create directory to process videos");
            return 1;
        }
        String args = "-i \"" + filename + "\"";
        try {
            StringBuilder buffer = new StringBuilder();
            // Running ffmpeg with only an input prints the stream information, including the
            // Duration line. Any exception, including a parse failure in
            // extractDurationFromFFmpegOutput, gives the fallback of 1.
            String res = ExternalAPI.executeFFmpegWithIndirection(args, buffer);
            return extractDurationFromFFmpegOutput(res);

        } catch (Exception e) {
            return 1;
        }
    }

    /**
     * Find the "Duration: 00:00:01.19, " section
     * 
     * @param res
     * @return
     */
    public static int extractDurationFromFFmpegOutput(String res) {
        int duration = 1;
        // The marker must lie past the first character, and a comma must follow it. Otherwise the
        // result stays 1.
        int pos1 = res.indexOf("Duration:");
        if (pos1 > 0) {
            int pos2 = res.indexOf(",", pos1);
            if (pos2 > 0) {
                int beginIndex = pos1 + "Duration:".length();
                int endIndex = pos2;
                String strDuration = res.substring(beginIndex, endIndex).trim();
                String[] arrDuration = strDuration.split(":");
                // Fractional seconds are cut off, not rounded. For example, " 00:01:05.50" gives
                // 0*3600 + 1*60 + 5 = 65. Fields that are not numbers throw NumberFormatException
                // to the caller.
                duration = Integer.valueOf(arrDuration[0]).intValue() * 3600
                        + Integer.valueOf(arrDuration[1]).intValue() * 60
                        + Double.valueOf(arrDuration[2]).intValue();
            }
        }
        return duration;
    }

    /**
     * Find the last " time=" value in the output, in seconds
     * 
     * @param bufferOutput
     * @return
     */
    public static int extractCurrentFromFFmpegOutput(String bufferOutput) {
        // ffmpeg keeps printing progress lines during a run, so the last " time=" is the most
        // recent position.
        int beginIndex = bufferOutput.lastIndexOf(" time=");
        if (beginIndex > 0) {
            String s = bufferOutput.substring(beginIndex
                    + " time=".length());
            // The value ends at the next space. "time=12.48 bitrate=..." gives 12, and text that
            // Double cannot parse gives 0.
            String[] arr = s.split(" ");
            int duration = 0;
            try {
                duration = Double.valueOf(arr[0]).intValue();
            } catch (NumberFormatException e) {
            }
            return duration;

        }
        return 0;
    }

    /**
     * Extract one thumbnail per second in a directory
     * 
     * @param pathIn
     * @return
     */
    public static File extractOneThumbnailPerSecond(String pathIn) {
        String videoDir = IndexingAPI.getVideoDirFromFilename(pathIn);
        File dirExecution = new File(videoDir);
        if (!dirExecution.exists() && !dirExecution.mkdirs()) {
            System.out
                    .println("IndexVideoTask: Could not create directory to process videos");
            // The folder is returned even when it could not be created, so callers get the same
            // File whether or not any frames were written.
            return dirExecution;
        }

        // The -r 1 option sets the output to one frame per second. %8d numbers the files in
        // sequence inside the video's folder.
        String pathOut = videoDir + "/%8d.jpg";
        String args = "-i \"" + pathIn + "\" -r 1 " + "\"" + pathOut + "\"";
        ExternalAPI.executeFFmpeg(args);

        return dirExecution;
    }

    /**
     * Extract some thumbnails in a directory using mplayer
     * 
     * @param filename
     * @param intFramestep
     * @param width
     * @param height
     * @param nbframes
     * @return
     */
    public static File extractThumbnails(String filename, int intFramestep,
            int width, int height, int nbframes) {
        String videoDir = IndexingAPI.getVideoDirFromFilename(filename);
        File dirExecution = new File(videoDir);
        if (!dirExecution.exists() && !dirExecution.mkdirs()) {
            System.out
                    .println("IndexVideoTask: Could not create directory to process videos");
            return dirExecution;
        }
        StringBuffer bufCmd = new StringBuffer();
        bufCmd.append(" -benchmark -nosound -noautosub -quiet");
        // A frame limit is added only for a positive nbframes. Zero or a negative value lets
        // mplayer run through the whole video.
        if (nbframes > 0)
            bufCmd.append(" -frames " + nbframes);
        // The framestep filter keeps every intFramestep-th frame, the value that decideFrameStep
        // chooses from file size.
        bufCmd.append(" -vf framestep=" + intFramestep);

        // On Mac, frames are written as PNG; elsewhere as JPEG. Audio is turned off with -nosound
        // and -ao null.
        if (Util.isMac())
            bufCmd.append(" -vo png ");
        else
            bufCmd.append(" -vo jpeg ");
        bufCmd.append(" -ao null \"" + filename + "\"");
        ExternalAPI.executeMplayer(videoDir, bufCmd.toString());
        return dirExecution;
    }

    // /////////////////////////////////////////////////////////////////////////////////
    //
    // The following section is for the conversion of videos using FFmpeg
    //
    // //////////////////////////////////////////////////////////////////////////////////

    /**
     * @param listPresets
     * @return the list of all distinct extensions of the presets
     */
    public static List<String> getExtensions(List<VideoPresets> listPresets) {
        // Keeps the first-seen order and drops repeats with a linear contains check.
        List<String> list = new ArrayList<String>();
        for (VideoPresets v : listPresets) {
            if (!list.contains(v.extension))
                list.add(v.extension);
        }
        return list;
    }

    /**
     * Categories of devices no longer offered to the user
     */
    private static final List<String> FORBIDDEN_CATEGORIES = java.util.Arrays.asList(
            "Rockbox", "Neuros OSD", "Palm", "Creative Zen", "LG", "walkman",
            "Tuna-Vids", "Bravia");

    /**
     * @param listPresets
     * @return the distinct categories of the presets, without the forbidden
     *         ones
     */
    public static List<String> getCategories(List<VideoPresets> listPresets) {
        return getCategoriesForFormat(listPresets, null);
    }

    /**
     * @param category
     * @param listPresets
     * @return the presets of the category
     */
    public static List<VideoPresets> getPresetsForCategory(String category,
            List<VideoPresets> listPresets) {
        List<VideoPresets> list = new ArrayList<VideoPresets>();
        for (VideoPresets v : listPresets) {
            if (v.category.equals(category))
                list.add(v);
        }
        return list;
    }

    /**
     * @param listPresets
     * @param format
     *            extension of the presets, null for all
     * @return the distinct categories of the presets having this extension,
     *         without the forbidden ones
     */
    public static List<String> getCategoriesForFormat(
            List<VideoPresets> listPresets, String format) {
        List<String> list = new ArrayList<String>();
        for (VideoPresets v : listPresets) {
            // A null format matches every preset. Each category is listed once, in first-seen
            // order, and forbidden ones are skipped.
            if ((format == null || format.equals(v.extension))
                    && !list.contains(v.category)
                    && !FORBIDDEN_CATEGORIES.contains(v.category))
                list.add(v.category);
        }
        return list;
    }

    /**
     * Return the presets whose extension or lower-cased device equals the
     * format
     * 
     * @param format
     * @return
     */
    public static List<VideoPresets> getPresetsForFormat(String format) {
        List<VideoPresets> list = new ArrayList<VideoPresets>();
        List<VideoPresets> listPresets = VideoPresets.getAll();
        for (VideoPresets v : listPresets) {
            // The two checks are independent, so a preset whose extension and lower-cased device
            // both equal the format is added twice.
            if (v.extension.equals(format))
                list.add(v);
            // Only the device is lower-cased, so a format in upper case can match only an
            // extension.
            if (v.device != null && v.device.toLowerCase().equals(format))
                list.add(v);
        }
        return list;
    }

    /**
     * Return the presets whose extension equals the format or whose label
     * contains it
     * 
     * @param format
     * @param listPresets
     * @return
     */
    public static List<VideoPresets> getPresetsForFormatLargeMatch(
            String format, List<VideoPresets> listPresets) {
        List<VideoPresets> list = new ArrayList<VideoPresets>();
        // "h264" is rewritten so that it matches labels written as "h.264". Labels are lower-cased
        // but the format is not, so only lower-case formats match labels.
        if ("h264".equals(format))
            format = "h.264";
        for (VideoPresets v : listPresets) {
            if (v.extension.equals(format)
                    || v.label.toLowerCase().indexOf(format) >= 0)
                list.add(v);
        }
        return list;
    }

    /**
     * 
     * @param pathIn
     * @param pathOut
     * @param p
     * @param buffer
     * @return
     */
    public static ConvertAPI.ErrorCode convert(String pathIn, String pathOut,
            ConvertParams p, StringBuilder buffer) {
        return convert(pathIn, pathOut, p.ffmpegParams, buffer);
    }

    static public ConvertAPI.ErrorCode convert(String pathIn, String pathOut,
            String params, StringBuilder buffer) {
        File f = new File(pathOut);
        // Deleting any old output first means the size check below reflects only this run.
        f.delete();

        // Handle mvi format
        String pathMvi = null;
        boolean isMvi = false;
        String outFormat = FileUtil.getExtension(pathOut).toLowerCase();
        // For an .mvi target, ffmpeg writes a sibling .m1v file, which is then moved to the .mvi
        // name. For example, "out/a.mvi" is encoded as "out/a.m1v".
        if ("mvi".equals(outFormat)) {
            isMvi = true;
            pathMvi = new String(pathOut);
            pathOut = new String(FileUtil.getPath(pathOut) + "/"
                    + FileUtil.getNameNoExtension(pathOut) + ".m1v");
        }

        // The user parameters go between input and output, so they act as output options.
        String args = "-i \"" + pathIn + "\" " + params + " \"" + pathOut
                + "\"";
        try {
            ExternalAPI.executeFFmpegWithIndirection(args, buffer);
            if (isMvi) {
                try {
                    FileUtil.moveFile(pathOut, pathMvi);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            System.out.println(args);
            System.out.println(buffer.toString());
            logger.debug(buffer.toString());
            // f was made from the path as first given, so for mvi the check looks at the moved
            // file. A failed move therefore ends in CANNOT_WRITE.
            if (f.exists() && f.length() > 0)
                return ConvertAPI.ErrorCode.OK;
        } catch (ExifToolException e) {
            e.printStackTrace();
        }
        return ConvertAPI.ErrorCode.CANNOT_WRITE;
    }

    /**
     * Clip using ffmpeg
     * 
     * @param pathIn
     * @param pathOut
     * @param begin
     * @param end
     * @return
     */
    static public ConvertAPI.ErrorCode clip(String pathIn, String pathOut,
            int begin, int end) {
        File f = new File(pathOut);
        f.delete();
        // Start and length are passed as duration strings. For example, begin 10 and end 25 give a
        // 15-second clip starting at 10 seconds.
        String params = " -ss " + Util.convertDurationInSecondsToString(begin);
        params += " -t " + Util.convertDurationInSecondsToString(end - begin);
        // Stream copy of both video and audio cuts without re-encoding. Success is judged only by
        // executeFFmpeg returning 0.
        String args = "-i \"" + pathIn + "\" " + params
                + " -vcodec copy -acodec copy \"" + pathOut + "\"";
        if (ExternalAPI.executeFFmpeg(args) == 0)
            return ConvertAPI.ErrorCode.OK;
        return ConvertAPI.ErrorCode.CANNOT_WRITE;
    }

    static public void abortClip() {
    }

    static public void abortVideoConversion() {

    }

    static public ConvertAPI.ErrorCode makeSlideshow(String folderIn,
            String pathOut, String fps, int duration, String pathMusic) {

        // A null fps means one image per second.
        if (fps == null)
            fps = "1"; // fps may be passed as null

        // Handle mvi format
        String pathMvi = null;
        boolean isMvi = false;
        String outFormat = FileUtil.getExtension(pathOut).toLowerCase();
        if ("mvi".equals(outFormat)) {
            isMvi = true;
            pathMvi = new String(pathOut);
            pathOut = new String(FileUtil.getPath(pathOut) + "/"
                    + FileUtil.getNameNoExtension(pathOut) + ".m1v");
        }

        String args;
        if (pathMusic != null && pathMusic.length() > 0) {
            // With music, -t comes before the music input, so it limits that input. Images are
            // read at fps, and the output is written at 24 frames per second.
            args = " -t " + duration + " -i \"" + pathMusic + "\" -r " + fps
                    + "  -i \"" + folderIn + "\" -r 24 \"" + pathOut + "\"";
        } else
            args = " -r " + fps + " -i \"" + folderIn + "\" -t " + duration
                    + " -r 24 \"" + pathOut + "\"";

        if (ExternalAPI.executeFFmpeg(args) != 0)
            return ConvertAPI.ErrorCode.CANNOT_WRITE;

        // The move happens only after ffmpeg succeeds. A failed move gives CANNOT_WRITE here,
        // while convert reaches that code only through its size check.
        if (isMvi) {
            try {
                FileUtil.moveFile(pathOut, pathMvi);
                pathOut = new String(pathMvi);
            } catch (IOException e) {
                e.printStackTrace();
                return ConvertAPI.ErrorCode.CANNOT_WRITE;
            }
        }
        return ConvertAPI.ErrorCode.OK;
    }

    static public String convertDelayToFps(int delay) {
        // Codes 1 to 4 slow the show down to one image every 2 to 5 seconds, and codes 5 to 9
        // speed it up. Any other code keeps 1 frame per second. The string form lets fractional
        // rates pass to ffmpeg's -r.
        String fps = "1";
        switch (delay) {
        case 1:
            fps = "1/2";
            break;
        case 2:
            fps = "1/3";
            break;
        case 3:
            fps = "1/4";
            break;
        case 4:
            fps = "1/5";
            break;
        case 5:
            fps = "2";
            break;
        case 6:
            fps = "3";
            break;
        case 7:
            fps = "4";
            break;
        case 8:
            fps = "24";
            break;
        case 9:
            fps = "30";
            break;
        }
        return fps;
    }

    static public double convertDelayToSec(int delay) {
        // Mirrors convertDelayToFps: each code's seconds per image is the reciprocal of its rate.
        // For example, code 3 gives "1/4" fps there and 4 seconds here. Unknown codes give 1.
        double delayInSec = 1;
        switch (delay) {
        case 1:
            delayInSec = 2;
            break;
        case 2:
            delayInSec = 3;
            break;
        case 3:
            delayInSec = 4;
            break;
        case 4:
            delayInSec = 5;
            break;
        case 5:
            delayInSec = 1 / 2.0;
            break;
        case 6:
            delayInSec = 0.3333;
            break;
        case 7:
            delayInSec = 1 / 4.0;
            break;
        case 8:
            delayInSec = 1 / 24.0f;
            break;
        case 9:
            delayInSec = 1 / 30.0f;
            break;
        }
        return delayInSec;
    }

    /*
     * Strip the version and build header that precedes the ffmpeg output,
     * cutting just after the "gcc:" marker.
     */
    static public String filterFFMPEGHeader(String ffmpegoutput) {
        if (ffmpegoutput == null)
            return null;
        // The text is cut only when the marker lies past the first character and more than 9
        // characters remain from it. The result starts 9 characters after the marker's start.
        // Otherwise the output is returned unchanged.
        int index = ffmpegoutput.indexOf("gcc:");
        if (index > 0 && index + 9 < ffmpegoutput.length())
            return ffmpegoutput.substring(index + 9);
        return ffmpegoutput;
    }

}
