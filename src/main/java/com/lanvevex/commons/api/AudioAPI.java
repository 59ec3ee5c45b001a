package com.lanvevex.commons.api;

import com.lanvevex.commons.api.tagging.ExifToolException;
import com.lanvevex.commons.filter.AudioFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * The audio counterpart of VideoAPI: recognises audio files and converts them with ffmpeg
 */
public class AudioAPI {

    private static final Logger logger = Logger.getLogger(AudioAPI.class);

    /**
     * Accepted audio formats
     */
    private static final AudioFilter audioFilter = new AudioFilter();

    public static boolean isAudio(String filename) {
        return audioFilter.accept(null, filename);
    }

    /**
     * @param listPresets
     * @return the list of all distinct extensions of the presets, in their order
     */
    public static List<String> getExtensions(List<AudioPresets> listPresets) {
        List<String> list = new ArrayList<String>();
        for (AudioPresets p : listPresets) {
            if (!list.contains(p.extension))
                list.add(p.extension);
        }
        return list;
    }

    /**
     * @param format an extension such as "mp3"
     * @param listPresets
     * @return the presets whose extension equals the format
     */
    public static List<AudioPresets> getPresetsForFormat(String format,
            List<AudioPresets> listPresets) {
        List<AudioPresets> list = new ArrayList<AudioPresets>();
        for (AudioPresets p : listPresets) {
            if (p.extension.equals(format))
                list.add(p);
        }
        return list;
    }

    /**
     * Convert an audio file with the ffmpeg parameters of p. Any existing output is deleted
     * first; ffmpeg writes its console output into buffer.
     * 
     * @return OK when the output file exists and is not empty
     */
    public static ConvertAPI.ErrorCode convert(String pathIn, String pathOut,
            ConvertParams p, StringBuilder buffer) {
        File f = new File(pathOut);
        f.delete();

        String params = p.ffmpegParams == null ? "" : p.ffmpegParams;
        String args = "-i \"" + pathIn + "\" " + params + " \"" + pathOut + "\"";
        try {
            ExternalAPI.executeFFmpegWithIndirection(args, buffer);
            logger.debug(args);
            logger.debug(buffer.toString());
            if (f.exists() && f.length() > 0)
                return ConvertAPI.ErrorCode.OK;
        } catch (ExifToolException e) {
            logger.debug(e.message);
        }
        return ConvertAPI.ErrorCode.CANNOT_WRITE;
    }
}
