package com.lanvevex.commons.api;

/**
 * The video and audio options of an ffmpeg parameter string, read back as indexes into the option
 * arrays that fill the combo boxes of the format chooser. The last entry of every array is "Same
 * as original": the option is left out, so the source keeps its value; the chooser selects it
 * when its profile list empties. Index 0 means the flag is absent or holds a value that the array
 * does not list, and the chooser then keeps its selection, so entry 0 is a value that no preset
 * sets.
 */
public class Preset {

    public static final String FLAG_SIZE = "-s";
    public static final String FLAG_BITRATE_VIDEO = "-b:v";
    public static final String FLAG_FRAMERATE_VIDEO = "-r";
    public static final String FLAG_CHANNELS = "-ac";
    public static final String FLAG_BITRATE = "-b:a";
    public static final String FLAG_SAMPLERATE = "-ar";

    public static String[] arrFramerateVideo = { "60 fps", "59.94 fps", "50 fps", "30 fps",
            "29.97 fps", "25 fps", "24 fps", "23.976 fps", "20 fps", "15 fps", "12 fps", "10 fps",
            "Same as original" };

    public static String[] arrBitrateVideo = { "10000 kbps", "8000 kbps", "5000 kbps", "4000 kbps",
            "3000 kbps", "2500 kbps", "2000 kbps", "1500 kbps", "1200 kbps", "1000 kbps", "768 kbps",
            "512 kbps", "384 kbps", "256 kbps", "128 kbps", "Same as original" };

    public static String[] arrChannels = { "6 - Surround 5.1", "2 - Stereo", "1 - Mono",
            "Same as original" };

    public static String[] arrBitrate = { "448 kbps", "384 kbps", "320 kbps", "256 kbps",
            "224 kbps", "192 kbps", "160 kbps", "128 kbps", "96 kbps", "64 kbps", "48 kbps",
            "32 kbps", "Same as original" };

    public static String[] arrSamplerate = { "96000 Hz", "48000 Hz", "44100 Hz", "32000 Hz",
            "22050 Hz", "16000 Hz", "11025 Hz", "8000 Hz", "Same as original" };

    private boolean hasResize;
    private int width;
    private int height;
    private int bitrateVideoIndex;
    private int framerateVideoIndex;
    private int channelsIndex;
    private int bitrateIndex;
    private int samplerateIndex;

    /**
     * "-s 320x240 -b:v 768k -r 25 -ac 2 -b:a 128k -ar 44100" gives a resize to 320x240 and the
     * indexes of "768 kbps", "25 fps", "2 - Stereo", "128 kbps" and "44100 Hz".
     */
    public static Preset buildFromParams(String ffmpegParams) {
        Preset p = new Preset();
        String size = flagValue(ffmpegParams, FLAG_SIZE);
        if (size != null) {
            String[] arr = size.split("x");
            if (arr.length == 2) {
                try {
                    p.width = Integer.parseInt(arr[0]);
                    p.height = Integer.parseInt(arr[1]);
                    p.hasResize = true;
                } catch (NumberFormatException e) {
                }
            }
        }
        p.bitrateVideoIndex = indexOf(arrBitrateVideo, flagValue(ffmpegParams, FLAG_BITRATE_VIDEO));
        p.framerateVideoIndex = indexOf(arrFramerateVideo, flagValue(ffmpegParams, FLAG_FRAMERATE_VIDEO));
        p.channelsIndex = indexOf(arrChannels, flagValue(ffmpegParams, FLAG_CHANNELS));
        p.bitrateIndex = indexOf(arrBitrate, flagValue(ffmpegParams, FLAG_BITRATE));
        p.samplerateIndex = indexOf(arrSamplerate, flagValue(ffmpegParams, FLAG_SAMPLERATE));
        return p;
    }

    /**
     * @return the token that follows the flag, or null when the flag is absent
     */
    static String flagValue(String params, String flag) {
        if (params == null)
            return null;
        String[] tokens = params.trim().split("\\s+");
        for (int i = 0; i < tokens.length - 1; i++) {
            if (tokens[i].equals(flag))
                return tokens[i + 1];
        }
        return null;
    }

    /**
     * The ffmpeg value of an array entry: its first word, with "k" added for bitrates ("768 kbps"
     * gives "768k", "25 fps" gives "25").
     */
    static String valueAt(String[] arr, int index) {
        String value = arr[index].split(" ")[0];
        if (arr[index].endsWith("kbps"))
            value += "k";
        return value;
    }

    /**
     * @return the entry whose ffmpeg value is the given one, or 0 when there is none
     */
    static int indexOf(String[] arr, String value) {
        if (value == null)
            return 0;
        for (int i = 1; i < arr.length; i++) {
            if (valueAt(arr, i).equals(value))
                return i;
        }
        return 0;
    }

    public boolean hasResize() {
        return hasResize;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public int bitrateVideoIndex() {
        return bitrateVideoIndex;
    }

    public int framerateVideoIndex() {
        return framerateVideoIndex;
    }

    public int channelsIndex() {
        return channelsIndex;
    }

    public int bitrateIndex() {
        return bitrateIndex;
    }

    public int samplerateIndex() {
        return samplerateIndex;
    }
}
